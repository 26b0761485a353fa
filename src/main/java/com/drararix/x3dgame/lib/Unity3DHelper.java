package com.drararix.x3dgame.lib;

import android.content.Context;

import java.io.File;

/**
 * Keeps the game activity's context for the helpers that need the app's folders.
 */
public class Unity3DHelper {

    private static Context sContext;

    /**
     * The context lasts as long as the process; a later call replaces it.
     */
    public static void init(Context context) {
        sContext = context;
    }

    /**
     * The app's external cache folder, made if missing. It ends with a separator, so a file name
     * can be appended directly.
     */
    public static String getSdcardCachePath() {
        // Needs init first. Example: a cache folder /x/cache gives /x/cache/.
        File dir = sContext.getExternalCacheDir();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }
}
