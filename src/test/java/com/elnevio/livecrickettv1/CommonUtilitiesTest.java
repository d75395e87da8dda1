/*
 * Checks that CommonUtilities.displayMessage broadcasts its text under EXTRA_MESSAGE with the
 * DISPLAY_MESSAGE_ACTION action, caught by a receiver registered on Robolectric's application.
 */
package com.elnevio.livecrickettv1;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilitiesTest {

    @Test
    public void displayMessageBroadcastsTheText() {
        Application application = RuntimeEnvironment.getApplication();
        // A one-element array lets the anonymous receiver store the text.
        String[] received = new String[1];
        application.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received[0] = intent.getStringExtra(CommonUtilities.EXTRA_MESSAGE);
            }
        }, new IntentFilter(CommonUtilities.DISPLAY_MESSAGE_ACTION), Context.RECEIVER_NOT_EXPORTED);

        CommonUtilities.displayMessage(application, "Match starts");
        // Robolectric queues the broadcast on the paused main looper; without idling it,
        // received[0] would still be null.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Match starts", received[0]);
    }
}
