/*
 * Compile-time switches for debug logging and ads, plus the file names of the game's three
 * resource files.
 */
package com.nordanix.android;

public class GenSettings {
    public static final boolean DEBUG = false;
    public static final boolean ADS_ENABLED = false;
    
    public static final String RESOURCE_FILENAME = "skob2.big";
    public static final String RESOURCE_FILENAME_ATITC = "skob2_atitc.big";
    public static final String RESOURCE_FILENAME_NONE = "skob2_none.big";
}
