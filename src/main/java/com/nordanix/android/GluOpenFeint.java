/*
 * Hands the game name, the OpenFeint key, secret and client id, and the running game instance to
 * OpenFeint's initializer in one static call.
 */
package com.nordanix.android;

import com.openfeint.api.OpenFeint;

/**
 * Starts OpenFeint for the game.
 */
public class GluOpenFeint {

    /**
     * Reuses the ads app name, so changing that constant also renames the game for OpenFeint.
     */
    private static final String OPENFEINT__GAME_NAME      = GameLet.ADS_APP_NAME;
    private static final String OPENFEINT__PRODUCT_KEY    = "YOUR_OPENFEINT_PRODUCT_KEY";
    private static final String OPENFEINT__PRODUCT_SECRET = "YOUR_OPENFEINT_PRODUCT_SECRET";
    private static final String OPENFEINT__CLIENT_ID      = "YOUR_OPENFEINT_CLIENT_ID";

    public static void initialize() {
        // Reads GameLet.instance at call time, so that instance should be set before this runs.
        OpenFeint.initialize(GameLet.instance, OPENFEINT__GAME_NAME, OPENFEINT__PRODUCT_KEY,
                             OPENFEINT__PRODUCT_SECRET, OPENFEINT__CLIENT_ID);
    }
}
