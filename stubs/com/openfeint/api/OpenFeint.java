package com.openfeint.api;

import android.content.Context;

/**
 * STAND-IN for the OpenFeint SDK, a sign-in service that is not rebuilt here: initialize only
 * keeps the game's settings, and no player is ever signed in.
 */
public class OpenFeint {
    private static Context sm_context;
    private static String sm_gameName;

    public static void initialize(Context context, String gameName, String productKey,
                                  String productSecret, String clientId) {
        sm_context = context;
        sm_gameName = gameName;
    }
}
