/*
 * Keeps nine integer player settings in public fields and copies them to and from the app's
 * default SharedPreferences, each under a key spelled like its field. A caller gets an instance
 * from getInstance(Context), fills it with loadPrefSettings(), may change fields, then writes all
 * nine back with savePrefSettings().
 */
package com.elnevio.livecrickettv1;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The player settings, kept in the default SharedPreferences, each under its own name.
 */
public class SharedSettings {

    /**
     * Replaced by each getInstance(Context) call and null before the first, which the no-argument
     * getInstance() then returns.
     */
    private static SharedSettings instance = null;
    private final SharedPreferences settings;

    public int connectionProtocol;
    public int connectionDetectionTime;
    public int connectionBufferingTime;
    public int decoderType;
    public int rendererType;
    public int synchroEnable;
    public int synchroNeedDropVideoFrames;
    public int rendererEnableColorVideo;
    public int rendererEnableAspectRatio;

    private SharedSettings(Context context) {
        settings = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static SharedSettings getInstance(Context context) {
        // A new object on each call, so unsaved field changes on an earlier instance are not seen
        // by later getInstance() callers.
        instance = new SharedSettings(context);
        return instance;
    }

    public static SharedSettings getInstance() {
        return instance;
    }

    /**
     * Absent keys take these defaults, e.g. on a first run both times become 1000 and
     * connectionProtocol 0.
     */
    public void loadPrefSettings() {
        connectionProtocol = settings.getInt("connectionProtocol", 0);
        connectionDetectionTime = settings.getInt("connectionDetectionTime", 1000);
        connectionBufferingTime = settings.getInt("connectionBufferingTime", 1000);
        decoderType = settings.getInt("decoderType", 1);
        rendererType = settings.getInt("rendererType", 1);
        synchroEnable = settings.getInt("synchroEnable", 1);
        synchroNeedDropVideoFrames = settings.getInt("synchroNeedDropVideoFrames", 0);
        rendererEnableColorVideo = settings.getInt("rendererEnableColorVideo", 1);
        rendererEnableAspectRatio = settings.getInt("rendererEnableAspectRatio", 1);
    }

    public void savePrefSettings() {
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        settings.edit()
                .putInt("connectionProtocol", connectionProtocol)
                .putInt("connectionDetectionTime", connectionDetectionTime)
                .putInt("connectionBufferingTime", connectionBufferingTime)
                .putInt("decoderType", decoderType)
                .putInt("rendererType", rendererType)
                .putInt("synchroEnable", synchroEnable)
                .putInt("synchroNeedDropVideoFrames", synchroNeedDropVideoFrames)
                .putInt("rendererEnableColorVideo", rendererEnableColorVideo)
                .putInt("rendererEnableAspectRatio", rendererEnableAspectRatio)
                .apply();
    }
}
