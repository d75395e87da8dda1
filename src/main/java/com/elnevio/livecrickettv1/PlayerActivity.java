/*
 * Plays one network stream, whose URL comes from the launching intent, full screen through the veg
 * MediaPlayer SDK. Each onResume calls initPlayer, which binds the views, opens the stream with
 * Play and starts a reload timer, and displayAd, which starts a timer that opens AdsActivity. The
 * SDK reports player events through Status, which queues them on the handler; the handler updates
 * player_state and shows or hides the player view. onPause, onStop, onBackPressed and onDestroy
 * close the player and cancel both timers, so each resume rebuilds the session from scratch.
 */
package com.elnevio.livecrickettv1;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.nio.ByteBuffer;

import veg.mediaplayer.sdk.MediaPlayer;
import veg.mediaplayer.sdk.MediaPlayerConfig;

/**
 * The activity is also the SDK callback: Play passes it to player.Open, so Status and
 * OnReceiveData receive this player's events.
 */
@SuppressLint({"HandlerLeak", "ClickableViewAccessibility"})
public class PlayerActivity extends AppCompatActivity implements MediaPlayer.MediaPlayerCallback {


    public static final float MAX_ZOOM = 1.0f;

    public static final float MIN_ZOOM = 0.7f;
    public static ArrayAdapter<String> edtIpAddressAdapter;
    public float scaleFactor = 1.f;
    public boolean zoom = false;
    // displayAd replaces this on each call, so it always holds the newest timer, which is the one
    // the lifecycle methods cancel.
    CountDownTimer adTimer;
    // reloadPlayer replaces this on each call, so cancelling it stops the current reload chain.
    CountDownTimer reloadTimer;
    ProgressBar progressbar;
    private SharedPreferences.Editor editor;
    // Set true by Play and false by setUIDisconnected.
    private boolean playing = false;
    private MediaPlayer player = null;
    private PlayerActivity activity = null;
    private WifiManager.MulticastLock multicastLock = null;
    // Busy while a connect, close or surface setup is under way; the disconnect and stop cases
    // read it before they close the player.
    private PlayerStates player_state = PlayerStates.ReadyForUse;
    private PlayerConnectType reconnect_type = PlayerConnectType.Normal;
    private int mOldMsg = 0;
    private Toast toastShot = null;
    private Boolean is_play = false;
    private String urlStream;
    private SharedPreferences settings;

    // The no-argument Handler binds to the looper of the thread that builds the activity, which is
    // normally the main thread, so the view changes below run there.
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Status is the one sender in this class, and it always sets obj to a non-null
            // PlayerNotifyCodes, so the cast and the switch do not see null.
            MediaPlayer.PlayerNotifyCodes status = (MediaPlayer.PlayerNotifyCodes) msg.obj;
            switch (status) {
                // Player status changed
                case PLP_BUILD_FAILED:
                    player_state = PlayerStates.ReadyForUse;
                    showStatusView();
                    setUIDisconnected();
                    break;
                // Success sets only the state and title; the video view becomes visible later,
                // when VRP_NEED_SURFACE arrives.
                case PLP_PLAY_SUCCESSFUL:
                    player_state = PlayerStates.ReadyForUse;
                    setTitle(R.string.app_name);
                    break;
                case PLP_PLAY_FAILED:
                    player_state = PlayerStates.ReadyForUse;

                    showStatusView();
                    setUIDisconnected();
                    break;

                case PLP_CLOSE_STARTING:
                    player_state = PlayerStates.Busy;
                    showStatusView();
                    setUIDisconnected();
                    break;
                case PLP_CLOSE_SUCCESSFUL:
                    player_state = PlayerStates.ReadyForUse;
                    showStatusView();
                    // Asks the runtime for a collection once the session has closed; the call is
                    // only a hint.
                    System.gc();
                    setUIDisconnected();
                    break;

                case PLP_CLOSE_FAILED:
                    player_state = PlayerStates.ReadyForUse;
                    showStatusView();
                    setUIDisconnected();
                    break;

                case PLP_ERROR:
                    player_state = PlayerStates.ReadyForUse;
                    showStatusView();
                    setUIDisconnected();
                    break;

                // Connection event codes
                case CP_CONNECT_STARTING:
                    player_state = PlayerStates.Busy;
                    showStatusView();

                    // Each new connection resets reconnect_type to Normal.
                    reconnect_type = PlayerConnectType.Normal;

                    break;
                case CP_CONNECT_FAILED:
                    player_state = PlayerStates.ReadyForUse;

                    showStatusView();
                    setUIDisconnected();
                    break;
                case CP_INTERRUPTED:
                    player_state = PlayerStates.ReadyForUse;
                    showStatusView();
                    setUIDisconnected();

                    break;
                case CP_ERROR_DISCONNECTED:
                    // The Busy guard lets only one close run per disconnect. Note that every start
                    // code also sets Busy, so stop codes are ignored until a later code sets
                    // ReadyForUse.
                    if (player_state != PlayerStates.Busy) {
                        player_state = PlayerStates.Busy;
                        if (toastShot != null)
                            toastShot.cancel();

                        player.Close();
                        showStatusView();
                        player_state = PlayerStates.ReadyForUse;
                        setUIDisconnected();
                    }
                    break;

                case CP_STOPPED:
                case VDP_STOPPED:
                case VRP_STOPPED:
                case ADP_STOPPED:
                case ARP_STOPPED:
                    if (player_state != PlayerStates.Busy) {
                        player_state = PlayerStates.Busy;
                        if (toastShot != null)
                            toastShot.cancel();

                        player.Close();

                        showStatusView();
                        player_state = PlayerStates.ReadyForUse;
                        setUIDisconnected();

                    }
                    break;


                // Video renderer event codes
                case VRP_NEED_SURFACE:
                    // This also sets Busy, so after the surface is shown a later stop code is
                    // skipped unless some other code has first set ReadyForUse.
                    player_state = PlayerStates.Busy;
                    showVideoView();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public int OnReceiveData(ByteBuffer buffer, int size, long timestamp) {
        // Received data is ignored and 0 is returned.
        return 0;
    }

    @Override
    public int Status(int status) {
        MediaPlayer.PlayerNotifyCodes _status = MediaPlayer.PlayerNotifyCodes.forValue(status);

        if (handler != null && _status != null) {
            // The enum ordinal is unique per status, so it serves as the message's what key.
            int state = _status.ordinal();

            // msg.what carries the status, so removeMessages drops only an older copy of the same
            // status still queued, and every other status is handled in turn.
            Message msg = new Message();
            msg.what = state;
            msg.obj = _status;
            // For example, if two VRP_NEED_SURFACE reports arrive before the handler runs, only
            // the second one stays in the queue.
            handler.removeMessages(state);
            mOldMsg = msg.what;
            handler.sendMessage(msg);
        }
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, which comes later at the layout
        // step.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow()
                .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        // The lock is reference counted, so each acquire needs its own release: onDestroy releases
        // the hold that this onCreate adds.
        multicastLock = ((WifiManager) getSystemService(Context.WIFI_SERVICE)).createMulticastLock("multicastLock");
        multicastLock.setReferenceCounted(true);
        multicastLock.acquire();


        // requestFeature throws if it runs after setContentView, so it has to stay above the
        // layout call.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);


        setContentView(R.layout.activity_player);
        // If the intent has no extras or no "url" string, this line throws NullPointerException,
        // so callers must always supply the URL.
        urlStream = getIntent().getExtras().getString("url").toString();
        activity = this;

        settings = PreferenceManager.getDefaultSharedPreferences(this);
        // This local shadows the settings field: the field keeps the default SharedPreferences,
        // while this code loads and saves the SharedSettings singleton.
        SharedSettings settings = SharedSettings.getInstance(this);
        settings.loadPrefSettings();
        SharedSettings.getInstance().savePrefSettings();

        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    // Runs on each onResume; onPause has already cancelled the previous reload timer, so only one
    // reload chain runs at a time.
    public void initPlayer() {

        player = findViewById(R.id.playerView);
        progressbar = findViewById(R.id.secondBar);
        player.getSurfaceView().setZOrderOnTop(false);
        player.getSurfaceView().getHolder().setFormat(PixelFormat.TRANSPARENT);
        Play();

        reloadPlayer();

    }

    // The buffer must hold at least width*height*4 bytes from its position; a 1280x720 frame needs
    // 3,686,400 bytes, or copyPixelsFromBuffer throws.
    public Bitmap getFrameAsBitmap(final ByteBuffer _frame, final int width, final int height) {
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp.copyPixelsFromBuffer(_frame);
        return bmp;
    }


    public void Play() {
        // The bar is shown before the early returns and is hidden only by showVideoView, so it
        // stays visible if nothing opens.
        progressbar.setVisibility(View.VISIBLE);

        final SharedSettings settings = SharedSettings.getInstance();
        settings.loadPrefSettings();

        if (player == null)
            return;

        player.getConfig().setConnectionUrl(urlStream);

        if (player.getConfig().getConnectionUrl().isEmpty())
            return;

        // Any running session is closed before the new config is opened, so a reload replaces the
        // stream instead of adding a second one.
        player.Close();
        // In portrait, aspect-ratio mode is forced to 1 whatever the setting; in landscape, the
        // stored setting applies.
        final boolean bPort = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        final int rendererEnableAspectRatio = bPort ? 1 : settings.rendererEnableAspectRatio;

        final MediaPlayerConfig config = new MediaPlayerConfig();
        // The view stays hidden until the handler calls showVideoView on VRP_NEED_SURFACE.
        player.setVisibility(View.INVISIBLE);
        config.setConnectionUrl(player.getConfig().getConnectionUrl());

        config.setConnectionNetworkProtocol(settings.connectionProtocol);
        config.setConnectionDetectionTime(settings.connectionDetectionTime);
        config.setConnectionBufferingTime(settings.connectionBufferingTime);

        config.setDecodingType(settings.decoderType);
        config.setRendererType(settings.rendererType);

        config.setSynchroEnable(settings.synchroEnable);
        config.setSynchroNeedDropVideoFrames(settings.synchroNeedDropVideoFrames);
        config.setEnableColorVideo(settings.rendererEnableColorVideo);

        config.setEnableAspectRatio(rendererEnableAspectRatio);

        config.setDataReceiveTimeout(30000);

        config.setNumberOfCPUCores(0);
        player.Open(config, activity);
        playing = true;
        is_play = true;
    }

    public void reloadPlayer() {
        // Reopens the stream every 80 seconds
        reloadTimer = new CountDownTimer(80000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {

                // Each finish calls Play, which closes and reopens the stream, then builds a new
                // timer, so reloads continue until a lifecycle method cancels reloadTimer.
                reloadTimer.cancel();
                is_play = false;
                Play();
                reloadPlayer();
            }
        };

        reloadTimer.start();
    }

    public void displayAd() {
        // Shows the ad screen every 3 minutes
        adTimer = new CountDownTimer(180000, 1000) {


            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                adTimer.cancel();
                // The finishing check ends the chain once the activity is closing. Opening
                // AdsActivity pauses this activity, and onPause cancels the timer that was just
                // restarted; when the user returns, onResume starts a fresh 180-second countdown.
                if (!isFinishing()) {
                    displayAd();
                    startActivity(new Intent(PlayerActivity.this, AdsActivity.class));
                }
            }
        };

        adTimer.start();

    }


    protected void onPause() {
        Log.e("SDL", "onPause()");
        super.onPause();

        // onResume reopens the stream through initPlayer, so each pause and resume starts a new
        // connection.
        if (player != null)
            player.Close();
        if (adTimer != null)
            adTimer.cancel();
        if (reloadTimer != null)
            reloadTimer.cancel();


    }

    protected void onResume() {
        super.onResume();
        initPlayer();
        displayAd();
    }

    protected void onStart() {
        super.onStart();

        // On the first start, player is still null because initPlayer runs only in onResume, so
        // only later starts reach the player.
        if (player != null)
            player.onStart();
    }

    protected void onStop() {
        super.onStop();


        // The timers are usually cancelled already by onPause; cancelling a stopped CountDownTimer
        // again does nothing.
        if (player != null)
            player.onStop();
        if (adTimer != null)
            adTimer.cancel();
        if (reloadTimer != null)
            reloadTimer.cancel();

    }

    @Override
    public void onBackPressed() {

        if (player != null)
            player.Close();
        if (adTimer != null)
            adTimer.cancel();
        if (reloadTimer != null)
            reloadTimer.cancel();

        // The flag is set before super.onBackPressed runs.
        CommonUtilities.is_back = true;
        super.onBackPressed();

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (player != null)
            player.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        if (player != null)
            player.onLowMemory();
    }

    @Override
    protected void onDestroy() {

        if (player != null) {
            player.Close();
        }
        if (adTimer != null)
            adTimer.cancel();
        if (reloadTimer != null)
            reloadTimer.cancel();
        // Releases the single hold that onCreate took on the multicast lock.
        if (multicastLock != null)
            multicastLock.release();
        super.onDestroy();

    }

    // Only the playing flag changes; the view is left as it is.
    protected void setUIDisconnected() {
        playing = false;
    }

    // Only the player view is hidden; the progress bar keeps its current visibility.
    private void showStatusView() {
        player.setVisibility(View.INVISIBLE);


    }

    // Hides the progress bar that Play showed, once the renderer asks for its surface.
    private void showVideoView() {
        player.setVisibility(View.VISIBLE);
        player.getSurfaceView().getHolder().setFormat(PixelFormat.TRANSPARENT);
        progressbar.setVisibility(View.GONE);
    }



    // Busy and ReadyForUse are the only two values player_state takes.
    private enum PlayerStates {Busy, ReadyForUse}

    private enum PlayerConnectType {Normal, Reconnecting}
}
