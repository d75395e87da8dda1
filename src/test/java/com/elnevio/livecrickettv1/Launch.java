package com.elnevio.livecrickettv1;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The start: mvn -q test -Dtest=Launch -Durl=URL [-Dseconds=N]. Robolectric is the host: PlayerActivity
 * is started from its Intent and the main looper's clock moves one second at a time.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    private static String visibility(View view) {
        return view.getVisibility() == View.VISIBLE ? "shown" : "hidden";
    }

    // Runs the main looper's due tasks one at a time and prints each change of the screen and each
    // activity started, so that a reload's hide and the show that follows it are both seen.
    private static String runDueTasks(PlayerActivity activity, int second, String screen) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (true) {
            String now = "video view " + visibility(activity.findViewById(R.id.playerView))
                    + ", progress bar " + visibility(activity.findViewById(R.id.secondBar));
            if (!now.equals(screen))
                System.out.println(second + " s: " + (screen = now));
            // getNextStartedActivity removes the intent it returns, so each start is printed only
            // once.
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null)
                System.out.println(second + " s: started " + started.getComponent().getShortClassName());
            // The time is zero when nothing is queued. A task due after the shadow clock waits for
            // a later second.
            Duration next = looper.getNextScheduledTaskTime();
            if (next.isZero() || next.toMillis() > SystemClock.uptimeMillis())
                return screen;
            looper.runOneTask();
        }
    }

    @Test
    public void run() throws Exception {
        // The default of 200 seconds covers reloads at 80 and 160 seconds and the ad at 180.
        int seconds = Integer.parseInt(System.getProperty("seconds", "200"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putExtra("url", System.getProperty("url", ""));
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, intent).create().start().resume();
        PlayerActivity activity = controller.get();
        String screen = "";
        // The loop makes seconds + 1 passes. The clock is not moved after the last pass, so tasks
        // due exactly at the end still run.
        for (int second = 0; second <= seconds; second++) {
            // This first run takes tasks already due. The run after the sleep picks up what the
            // connection thread posted meanwhile.
            screen = runDueTasks(activity, second, screen);
            // gives the player's connection thread real time to report within this second
            Thread.sleep(50);
            screen = runDueTasks(activity, second, screen);
            if (second < seconds)
                ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        }
        // Back is pressed before the lifecycle ends, so the printout reports isFinishing from the
        // back press itself.
        activity.onBackPressed();
        // the finished screen goes through the rest of its lifecycle, as on a device
        controller.pause().stop().destroy();
        System.out.println(seconds + " s: back pressed, screen " + (activity.isFinishing() ? "closed" : "still open"));
    }
}
