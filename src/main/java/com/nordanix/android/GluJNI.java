/*
 * Declares the static native calls through which the Java shell drives the engine: linking the
 * game library, a one-time init with the surface size and locale, a per-frame tick, and system
 * events, keys, touch and accelerometer input. None of them has a Java body, so what each does is
 * decided wholly in native code.
 */
package com.nordanix.android;

/**
 * The native engine's entry points, held by libglujni and the game library that it links.
 */
public class GluJNI {
    public static native int initJNILinkJ(byte[] libraryName, int buildV1);
    public static native void init(int width, int height, String locale);
    public static native void tick();
    public static native void systemEvent(int event);
    public static native void keyPressed(int keyCode);
    public static native void keyReleased(int keyCode);
    public static native void pointerPressed(int x, int y);
    public static native void pointerDragged(int x, int y);
    public static native void pointerReleased(int x, int y);
    public static native void reportAccelerometerPosition(int x, int y, int z);
    public static native void setLowEndBuild();
    public static native void setAdEnabled(int enabled);
}
