package com.verizon.vcast.apps;

import android.content.Context;

/**
 * STAND-IN for the V CAST Apps licence client, which can't be had here. Like a licence server
 * that is not reached, it always refuses: the application is not purchased.
 */
public class LicenseClient {
    public static final int LICENSED = 0;
    public static final int DEMO = 1;
    public static final int NOT_PURCHASED = 2;
    public static final int EXPIRED = 3;
    public static final int NOT_AVAILABLE = 4;

    public LicenseClient(Context context) {
    }

    public int checkLicense(String keyword) {
        return NOT_PURCHASED;
    }
}
