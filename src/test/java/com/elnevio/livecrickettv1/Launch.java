package com.elnevio.livecrickettv1;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: mvn -q test -Dtest=Launch -Durl=URL [-Dseconds=N]. Robolectric is the host: PlayerActivity
 * is started from its Intent and the main looper runs one second at a time.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    private static String visibility(View view) {
        return view.getVisibility() == View.VISIBLE ? "shown" : "hidden";
    }

    @Test
    public void run() throws Exception {
        int seconds = Integer.parseInt(System.getProperty("seconds", "200"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putExtra("url", System.getProperty("url", ""));
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, intent).create().start().resume().get();
        String screen = "";
        for (int second = 0; second <= seconds; second++) {
            String now = "video view " + visibility(activity.findViewById(R.id.playerView))
                    + ", progress bar " + visibility(activity.findViewById(R.id.secondBar));
            if (!now.equals(screen))
                System.out.println(second + " s: " + (screen = now));
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null)
                System.out.println(second + " s: started " + started.getComponent().getShortClassName());
            if (second < seconds) {
                // gives the player's connection thread real time to report
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
        }
        activity.onBackPressed();
        System.out.println(seconds + " s: back pressed, screen " + (activity.isFinishing() ? "closed" : "still open"));
    }
}
