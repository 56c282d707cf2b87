/*
 * Gives the Robolectric tests a shared setup. A shadow replaces GluJNI's natives with methods that
 * append a readable line to jni, so tests compare engine calls as strings, and linkResult sets
 * what the link call returns. GameLet and GluAds keep static fields that outlive each activity, so
 * resetStatics puts them back before every test. The helpers start the launcher activity, drain
 * the main looper, fake a GL10 and bring the engine to its ready state.
 */
package com.nordanix.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.nordanix.android.skob2.SKOB2;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Starts the app as it ships (the licence stand-in refuses) and records what reaches the engine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestBase.ShadowGluJNI.class)
public abstract class AppTestBase {

    /**
     * Static so the shadow's static methods and the tests share it. It is cleared before each test
     * and again by engineReady.
     */
    static final List<String> jni = new ArrayList<String>();
    static int linkResult;

    @Implements(GluJNI.class)
    public static class ShadowGluJNI {
        @Implementation
        protected static int initJNILinkJ(byte[] libraryName, int buildV1) {
            // Records lines such as "link libx 0", turning the library name bytes back into text
            // with the default charset.
            jni.add("link " + new String(libraryName) + " " + buildV1);
            return linkResult;
        }
        @Implementation protected static void init(int w, int h, String locale) { jni.add("init " + w + " " + h + " " + locale); }
        @Implementation protected static void tick() { jni.add("tick"); }
        @Implementation protected static void systemEvent(int e) { jni.add("systemEvent " + e); }
        @Implementation protected static void keyPressed(int k) { jni.add("keyPressed " + k); }
        @Implementation protected static void keyReleased(int k) { jni.add("keyReleased " + k); }
        @Implementation protected static void pointerPressed(int x, int y) { jni.add("pointerPressed " + x + " " + y); }
        /**
         * Accelerometer calls are recorded as "tilt x y z".
         */
        @Implementation protected static void reportAccelerometerPosition(int x, int y, int z) { jni.add("tilt " + x + " " + y + " " + z); }
        @Implementation protected static void setAdEnabled(int e) { jni.add("setAdEnabled " + e); }
    }

    @Before
    public void resetStatics() {
        jni.clear();
        linkResult = 0;
        // These fields keep the previous test's values otherwise. For example, a leftover
        // extensionsQueried of true would make ClearRenderer skip reading the extensions.
        GameLet.buildV1 = false;
        GameLet.supportsAtitcCompression = false;
        GameLet.extensionsQueried = false;
        GameLet.lastUpgradeChoice = 0;
        GameLet.numTimesAskedForUpgrade = 0;
        // These two fields are reset by reflection rather than by direct assignment.
        ReflectionHelpers.setStaticField(GameLet.class, "xperia_verified", false);
        ReflectionHelpers.setStaticField(GluAds.class, "adSpecCreated", false);
    }

    static void idle() {
        // Runs every task queued on the paused main looper, such as Runnables posted by the
        // download view.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Creates the launcher activity; with the shipped settings the licence check refuses. */
    static ActivityController<SKOB2> start() {
        // setup takes the activity through create, start, post-create, resume and visible.
        ActivityController<SKOB2> controller = Robolectric.buildActivity(SKOB2.class).setup();
        idle();
        return controller;
    }

    /** The GL host's part: a GL10 whose glGetString answers the extension list. */
    static GL10 gl(final String extensions) {
        // Every call other than glGetString returns null. That suits void methods, but a method
        // with a primitive return type would throw a NullPointerException when the proxy's result
        // is unboxed.
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
            (proxy, method, args) -> method.getName().equals("glGetString") ? extensions : null);
    }

    /** Shows the game view and plays its first surface, so the engine is ready. */
    static void engineReady(GameLet activity) {
        activity.loadGame();
        // The surface callback is called by hand with 800x480, which becomes the engine's init
        // size. Clearing jni afterwards leaves only the calls the test itself causes.
        activity.gameView.onSurfaceChanged(gl(""), 800, 480);
        jni.clear();
    }
}
