package com.nordanix.android;

import com.verizon.vcast.apps.LicenseClient;

/**
 * Asks the V CAST Apps licence client whether this game may run.
 */
public class GluVCAST {
    private String m_keyword;
    private GameLet m_gameLet;

    public GluVCAST(String keyword, GameLet gameLet) {
        m_keyword = keyword;
        m_gameLet = gameLet;
    }

    /**
     * Returns 0 when licensed, 1 for demo mode, 50 when not purchased or expired, 51 when not
     * available, else the client's error code.
     */
    public int validateLicense() {
        int result = new LicenseClient(m_gameLet).checkLicense(m_keyword);
        Debug.log("V CAST licence: " + result);
        switch(result) {
            case LicenseClient.LICENSED:      return 0;
            case LicenseClient.DEMO:          return 1;
            case LicenseClient.NOT_PURCHASED:
            case LicenseClient.EXPIRED:       return 50;
            case LicenseClient.NOT_AVAILABLE: return 51;
            default:                          return result;
        }
    }
}
