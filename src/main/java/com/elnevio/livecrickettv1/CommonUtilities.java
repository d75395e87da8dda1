package com.elnevio.livecrickettv1;

import android.content.Context;
import android.content.Intent;

/**
 * Shared constants and helpers for GCM messaging.
 */
public final class CommonUtilities {

    /**
     * Server endpoint used to register the device token.
     */

  
	 static final String SERVER_URL= "http://livetv.example/mobile_app/android/livetv/notification/app/hdjson.php?function=devicetoken";


	static final String SENDER_ID= "YOUR_GCM_SENDER_ID"; 
   
    /**
     * Tag used on log messages.
     */
    static final String TAG = "Makka App GCM";

    /**
     * Intent used to display a message in the screen.
     */
    static final String DISPLAY_MESSAGE_ACTION =
            "com.videoapp.DISPLAY_MESSAGE";

    /**
     * Intent's extra that contains the message to be displayed.
     */
    static final String EXTRA_MESSAGE = "message";

    // Shared back-navigation flag.
    public static Boolean is_back =false;

    /**
     * Notifies UI to display a message.
     *
     * @param context application's context.
     * @param message message to be displayed.
     */
    static void displayMessage(Context context, String message) {
        // The action string must match the intent filter of any receiver that shows the message,
        // or the broadcast reaches no one.
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        // Receivers read the text under EXTRA_MESSAGE. A null message is stored as a null extra.
        intent.putExtra(EXTRA_MESSAGE, message);
        // No receiver permission is given, so every receiver registered for this action gets the
        // message.
        context.sendBroadcast(intent);
    } 
}
