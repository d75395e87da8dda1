/*
 * Drives PlayerActivity under Robolectric against a loopback ServerSocket that plays the stream
 * server: the player opens a TCP connection to the URL's host and port, so an accepted socket
 * shows an Open and a read of -1 on it shows a Close. The main looper is paused, so posted status
 * reports and the activity's reload and ad timers run only when a test idles it, and idleFor moves
 * its clock without real waiting. Reports come from a background connection thread, so tests sleep
 * real time before idling.
 */
package com.elnevio.livecrickettv1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import veg.mediaplayer.sdk.MediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    // Stands for the stream server.
    private ServerSocket server;
    private String url;

    @Before
    public void listen() throws Exception {
        // Port 0 lets the system pick a free port; binding to loopback keeps the server local.
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        // A test that waits for a connection that never comes fails with SocketTimeoutException
        // after 5 s instead of hanging.
        server.setSoTimeout(5000);
        url = "rtsp://127.0.0.1:" + server.getLocalPort() + "/live";
    }

    @After
    public void stop() throws Exception {
        server.close();
    }

    private static ActivityController<PlayerActivity> start(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class).putExtra("url", url);
        // setup() runs the whole start of the lifecycle through resume, which is where the player
        // is opened.
        return Robolectric.buildActivity(PlayerActivity.class, intent).setup();
    }

    private static void idle(Duration duration) {
        // Moves the paused looper's clock forward by the duration and runs every task that falls
        // due, so an 80-second or 3-minute timer fires at once.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    // Runs the main looper until the player's connection thread has reported what is awaited.
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 100 rounds of 50 ms real sleep and 100 ms looper time, about 5 s real and 10 s
        // simulated; it returns quietly on timeout, so callers assert afterwards.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle(Duration.ofMillis(100));
        }
    }

    private static boolean shown(PlayerActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static void assertClosed(Socket connection) throws Exception {
        connection.setSoTimeout(5000);
        // -1 means the player closed its end; if it is still open the read throws after 5 s.
        assertEquals(-1, connection.getInputStream().read());
    }

    // Neither the reload nor the ad timer fires any more.
    private void assertNoTimerFires(PlayerActivity activity) throws Exception {
        // A short timeout so the expected SocketTimeoutException comes quickly.
        server.setSoTimeout(500);
        // 200 s passes both the 80-second reload and the 180-second ad timer.
        idle(Duration.ofSeconds(200));
        // A reload would reopen the player and make accept return instead of timing out.
        assertThrows(SocketTimeoutException.class, server::accept);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void playsTheStreamUntilTheServerEndsIt() throws Exception {
        PlayerActivity activity = start(url).get();
        // Blocks until the player's connection thread has connected.
        Socket connection = server.accept();
        idleUntil(() -> shown(activity, R.id.playerView));
        assertTrue(shown(activity, R.id.playerView));
        assertEquals(View.GONE, activity.findViewById(R.id.secondBar).getVisibility());

        idle(Duration.ofMillis(500));
        // The player's read then ends, it reports a stop, and the activity hides the video view as
        // INVISIBLE, not GONE.
        connection.close();
        idleUntil(() -> !shown(activity, R.id.playerView));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.playerView).getVisibility());
    }

    // The player reports a surface request and play success together.
    @Test
    public void showsTheVideoWhenStatusesArriveAtOnce() {
        PlayerActivity activity = start("").get();
        // Called straight on the main thread with both codes back to back; idle(Duration.ZERO)
        // then runs whatever the activity posted without moving the clock.
        activity.Status(24); // VRP_NEED_SURFACE
        activity.Status(2); // PLP_PLAY_SUCCESSFUL
        idle(Duration.ZERO);
        assertTrue(shown(activity, R.id.playerView));
        assertEquals(View.GONE, activity.findViewById(R.id.secondBar).getVisibility());
    }

    @Test
    public void refusedOrEmptyUrlShowsNoVideo() throws Exception {
        // With the server closed the connection is refused, so the player reports a failed
        // connect.
        server.close();
        PlayerActivity refused = start(url).get();
        // Real time for the connection thread to fail, then looper time to deliver its report; the
        // empty-URL screen is checked right after setup.
        Thread.sleep(200);
        idle(Duration.ofSeconds(1));
        PlayerActivity empty = start("").get();
        for (PlayerActivity activity : new PlayerActivity[] {refused, empty}) {
            assertEquals(View.INVISIBLE, activity.findViewById(R.id.playerView).getVisibility());
            assertTrue(shown(activity, R.id.secondBar));
        }
    }

    @Test
    public void reopensTheStreamEvery80Seconds() throws Exception {
        start(url);
        Socket first = server.accept();
        // 81 s passes the 80-second reload once: a second connection arrives and the first is
        // closed.
        idle(Duration.ofSeconds(81));
        server.accept();
        assertClosed(first);
    }

    @Test
    public void pauseClosesThePlayerAndResumeOpensItAgain() throws Exception {
        ActivityController<PlayerActivity> controller = start(url);
        Socket first = server.accept();
        // Pausing must close the open connection and stop both timers.
        controller.pause();
        assertClosed(first);
        assertNoTimerFires(controller.get());

        // Restores the timeout that assertNoTimerFires lowered to 500 ms.
        server.setSoTimeout(5000);
        controller.resume();
        server.accept();
    }

    @Test
    public void backClosesTheScreen() throws Exception {
        ActivityController<PlayerActivity> controller = start(url);
        PlayerActivity activity = controller.get();
        WifiManager wifi = (WifiManager) activity.getSystemService(android.content.Context.WIFI_SERVICE);
        // The activity holds one Wi-Fi lock while open; it must be released by the time the screen
        // is destroyed.
        assertEquals(1, shadowOf(wifi).getActiveLockCount());
        Socket connection = server.accept();
        activity.onBackPressed();
        assertClosed(connection);
        // Static flag that the back press sets.
        assertTrue(CommonUtilities.is_back);
        assertTrue(activity.isFinishing());
        assertNoTimerFires(activity);
        // Runs the rest of the lifecycle, as a device would after finish, before checking the lock
        // count.
        controller.pause().stop().destroy();
        assertEquals(0, shadowOf(wifi).getActiveLockCount());
    }

    @Test
    public void showsTheAdScreenEvery3MinutesUntilFinishing() {
        PlayerActivity activity = start("").get();
        // 181 s passes the 3-minute ad timer once.
        idle(Duration.ofSeconds(181));
        Intent ad = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdsActivity.class.getName(), ad.getComponent().getClassName());
        AdsActivity ads = Robolectric.buildActivity(AdsActivity.class, ad).setup().get();
        // The ad layout's root view is expected to be a visible TextView reading Advertisement.
        TextView placeholder = (TextView) ((ViewGroup) ads.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Advertisement", placeholder.getText().toString());
        assertEquals(View.VISIBLE, placeholder.getVisibility());

        // Once finishing, another 181 s must start no ad.
        activity.finish();
        idle(Duration.ofSeconds(181));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void opensThePlayerWithTheSavedSettings() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // commit() writes synchronously, so the value is saved before the activity reads its
        // settings.
        preferences.edit().putInt("rendererEnableAspectRatio", 0).commit();

        // Qualifiers apply to activities built afterwards; in landscape the saved 0 reaches the
        // player config, while in portrait below it reads 1 despite the saved 0.
        RuntimeEnvironment.setQualifiers("land");
        MediaPlayer landscape = start(url).get().findViewById(R.id.playerView);
        assertEquals(0, landscape.getConfig().getEnableAspectRatio());
        // All nine keys exist after start, so the activity saved its settings back.
        assertTrue(preferences.getAll().keySet().containsAll(java.util.Arrays.asList("connectionProtocol",
                "connectionDetectionTime", "connectionBufferingTime", "decoderType", "rendererType", "synchroEnable",
                "synchroNeedDropVideoFrames", "rendererEnableColorVideo", "rendererEnableAspectRatio")));

        RuntimeEnvironment.setQualifiers("port");
        MediaPlayer portrait = start(url).get().findViewById(R.id.playerView);
        assertEquals(1, portrait.getConfig().getEnableAspectRatio());
    }

    @Test
    public void turnsAnArgbFrameIntoABitmap() {
        byte f = (byte) 0xFF;
        // Two pixels of four bytes each: the first all 0xFF, the second all 0.
        ByteBuffer frame = ByteBuffer.wrap(new byte[] {f, f, f, f, 0, 0, 0, 0});
        Bitmap bitmap = start("").get().getFrameAsBitmap(frame, 2, 1);
        assertEquals(Bitmap.Config.ARGB_8888, bitmap.getConfig());
        // Four 0xFF bytes give opaque white and four zero bytes give transparent, whatever the
        // channel order.
        assertEquals(Color.WHITE, bitmap.getPixel(0, 0));
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(1, 0));
    }
}
