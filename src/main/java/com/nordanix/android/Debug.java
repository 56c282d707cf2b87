package com.nordanix.android;

import android.content.Context;
import android.util.Log;

import java.io.File;

/**
 * Debug output, printed only when GenSettings.DEBUG is set.
 */
public class Debug {

    public static void log(String message) {
        if(GenSettings.DEBUG) {
            Log.d("SKOB2", message);
        }
    }

    /** Lists the app's save files with their sizes. */
    public static void printPathFiles(Context context) {
        if(GenSettings.DEBUG) {
            File[] files = context.getFilesDir().listFiles();
            for(int i = 0; files != null && i < files.length; i++) {
                log(files[i].getAbsolutePath() + " " + files[i].length());
            }
        }
    }
}
