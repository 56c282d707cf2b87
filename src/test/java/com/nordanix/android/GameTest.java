/*
 * Robolectric tests that start the SKOB2 activity, drive it through Android callbacks or direct
 * calls, and compare the ordered strings in jni with the engine calls it should make. They cover
 * the GPU check, the game view, launch reports to a local GameServer, tilt, lifecycle, links, ads,
 * the navigation slide and the locale code. Static fields on GameLet and GluAds outlive one check,
 * so some tests reset them before a second pass.
 */
package com.nordanix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.nordanix.android.skob2.R;
import com.nordanix.android.skob2.SKOB2;
import com.nordanix.server.GameServer;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Locale;

public class GameTest extends AppTestBase {

    /**
     * Loads the extensions view and reads the private mRenderer of its GLSurfaceView by
     * reflection. It then calls onSurfaceCreated on the test thread with a GL that reports the
     * given extensions, and idle() runs any work the check posted.
     */
    private static void gpuCheck(GameLet activity, String extensions) {
        activity.loadExtensionsView();
        GLSurfaceView view = (GLSurfaceView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(view, "mRenderer");
        renderer.onSurfaceCreated(gl(extensions), null);
        idle();
    }

    /**
     * With the ATC extension advertised and no resource marker file, the check sets both static
     * flags and shows the initial menu instead of the game. Advertising no ATC and creating the
     * RESOURCE_FILENAME_NONE file makes the same check load the game view.
     */
    @Test
    public void gpuCheckShowsResourceViewWithoutTheFileAndGameWithIt() throws Exception {
        SKOB2 activity = start().get();
        gpuCheck(activity, "GL_OES_texture GL_AMD_compressed_ATC_texture");
        assertTrue(GameLet.extensionsQueried && GameLet.supportsAtitcCompression);
        assertNotNull(activity.initialMenuView);
        assertNull(activity.gameView);

        // extensionsQueried is static and is still true from the first check, so it is cleared
        // before the second one.
        GameLet.extensionsQueried = false;
        new File(activity.getFilesDir(), GenSettings.RESOURCE_FILENAME_NONE).createNewFile();
        gpuCheck(activity, "GL_OES_texture");
        assertFalse(GameLet.supportsAtitcCompression);
        assertNotNull(activity.gameView);
    }

    /**
     * Two size changes give a single init, with the first size, 800 by 480, and locale en. Of the
     * keys, DPAD_UP is dropped, MENU down becomes keyPressed 82 and BACK up becomes keyReleased 4,
     * which are their Android key codes.
     */
    @Test
    public void gameViewInitsEngineOnceTicksAndPassesTouchAndOnlyMenuAndBackKeys() {
        SKOB2 activity = start().get();
        activity.loadGame();
        GluView view = activity.gameView;
        assertEquals(view, activity.findViewById(R.id.gameview));
        view.onSurfaceChanged(gl(""), 800, 480);
        view.onSurfaceChanged(gl(""), 480, 800);
        view.onDrawFrame(gl(""));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(Arrays.asList("setAdEnabled 0", "init 800 480 en", "tick", "pointerPressed 10 20",
                                   "keyPressed 82", "keyReleased 4"), jni);
        assertTrue(activity.m_JNIinit);
    }

    /**
     * Polls the log every 50 ms, at most 200 times or about ten seconds, until it holds the text.
     * It returns the log either way, so a failed assertion can print what did arrive.
     */
    private static String waitFor(ByteArrayOutputStream log, String text) throws InterruptedException {
        for(int i = 0; i < 200 && !log.toString().contains(text); i++) {
            Thread.sleep(50);
        }
        return log.toString();
    }

    /**
     * Reads the launch count as the big-endian int in the first four bytes of aa.dat in the files
     * directory. A shorter file throws EOFException.
     */
    private static int launches(GameLet activity) throws Exception {
        DataInputStream in = new DataInputStream(new FileInputStream(new File(activity.getFilesDir(), "aa.dat")));
        int count = in.readInt();
        in.close();
        return count;
    }

    /**
     * Port 0 lets the system pick a free port. The PrintStream flushes on each println, so each
     * report the server prints reaches log at once.
     */
    @Test
    public void launchesAreCountedAndReportedToTheServer() throws Exception {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        GameServer server = new GameServer(0, new File("."), new PrintStream(log, true));
        try {
            SKOB2 activity = start().get();
            activity.m_nativeProperties.put(GameLet.AA_URL, "http://localhost:" + server.getPort() + "/aa");
            activity.loadGame();
            assertEquals(1, launches(activity));
            // The comma after the number keeps sessionId 1 from matching a later id such as 10.
            // Each loadGame raises the count in aa.dat and reports it as the session id.
            String report = waitFor(log, "\"sessionId\":1,");
            assertTrue(report, report.contains("\"gameCode\":\"skob2\"") && report.contains("\"gameSkuVersion\":\"1.0.0\""));
            activity.loadGame();
            assertEquals(2, launches(activity));
            assertTrue(waitFor(log, "\"sessionId\":2,").contains("\"sessionId\":2,"));
        } finally {
            server.stop();
        }
    }

    /**
     * A reading taken before engineReady records nothing. After it, the values 0, 45, -60 become
     * tilt -21845 16384 0, which fits 65536 per 180 degrees: -60 gives -21845 and 45 gives 16384.
     * The readings with 120 and -120 give mirrored pairs, and the last number stays 0.
     */
    @Test
    public void tiltReachesTheEngineAsFixedPointOnlyWhenItIsReady() {
        SKOB2 activity = start().get();
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        SensorEventBuilder flat = SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] { 0, 45, -60 });
        activity.onSensorChanged(flat.build());
        assertTrue(jni.isEmpty());
        engineReady(activity);
        activity.onSensorChanged(flat.build());
        activity.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] { 0, 120, -60 }).build());
        activity.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] { 0, -120, 60 }).build());
        assertEquals(Arrays.asList("tilt -21845 16384 0", "tilt -43690 43690 0", "tilt 43690 -43690 0"), jni);
    }

    /**
     * A pause gives systemEvent 1, and a second direct onPause adds nothing. A resume gives 2, and
     * the closing pause, stop and destroy give 1 then 3. After queueDestroy and onNativeDestroyed,
     * the activity finishes and its later lifecycle sends nothing.
     */
    @Test
    public void lifecycleSendsEachSystemEventOnceAndNoneAfterEngineExit() {
        ActivityController<SKOB2> controller = start();
        SKOB2 activity = controller.get();
        engineReady(activity);
        controller.pause();
        activity.onPause();
        controller.resume();
        assertEquals(0, GluAds.m_currentAdState);
        controller.pause().stop().destroy();
        assertEquals(Arrays.asList("systemEvent 1", "systemEvent 2", "systemEvent 1", "systemEvent 3"), jni);

        controller = start();
        activity = controller.get();
        engineReady(activity);
        activity.queueDestroy();
        assertTrue(activity.nativeNotReady());
        activity.onNativeDestroyed();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        assertTrue(jni.isEmpty());
    }

    @Test
    public void linksOpenTheSettingsUrlsAndAMissingUrlDoesNothing() {
        SKOB2 activity = start().get();
        activity.moreGamesLaunch();
        // getNextStartedActivity removes the intent it returns, so each later call sees only what
        // the next launch started, and null when nothing was started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(activity.m_nativeProperties.get(GameLet.MORE_GAMES_URL), intent.getDataString());
        activity.upgradeLaunch();
        assertEquals(activity.m_nativeProperties.get(GameLet.UPGRADE_URL), shadowOf(activity).getNextStartedActivity().getDataString());
        activity.m_nativeProperties.remove(GameLet.UPGRADE_URL);
        activity.upgradeLaunch();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * createAdSpec is called twice with the same size, but setAdEnabled 0 is recorded only once. A
     * large-ad event then leaves the state at ADSTATE_NONE.
     */
    @Test
    public void adsOffAreToldOnceAndAdEventsLeaveStateZero() {
        SKOB2 activity = start().get();
        GluAds.createAdSpec(800, 480);
        GluAds.createAdSpec(800, 480);
        assertEquals(Arrays.asList("setAdEnabled 0"), jni);
        activity.onAdEvent(GameLet.AD_EVENT_SHOW_LARGE);
        assertEquals(GluAds.ADSTATE_NONE, GluAds.m_currentAdState);
    }

    private static void navigationHidden(ActivityController<SKOB2> controller, int hidden) {
        Configuration config = new Configuration(controller.get().getResources().getConfiguration());
        config.navigationHidden = hidden;
        controller.configurationChange(config);
    }

    @Test
    public void xperiaPlaySlideSendsKeyAndOtherDevicesNothing() {
        ShadowBuild.setManufacturer("Sony Ericsson");
        ShadowBuild.setDevice("R800i");
        ActivityController<SKOB2> controller = start();
        navigationHidden(controller, Configuration.NAVIGATIONHIDDEN_YES);
        navigationHidden(controller, Configuration.NAVIGATIONHIDDEN_NO);
        assertEquals(Arrays.asList("keyReleased -1337", "keyPressed -1337"), jni);

        ShadowBuild.setManufacturer("Samsung");
        // xperia_verified is static, so it is set back to false and jni is cleared. This half then
        // records only what a device from another manufacturer triggers.
        ReflectionHelpers.setStaticField(GameLet.class, "xperia_verified", false);
        jni.clear();
        navigationHidden(controller, Configuration.NAVIGATIONHIDDEN_YES);
        assertTrue(jni.isEmpty());
    }

    @Test
    public void localeCodeIsPtbrForBrazilElseTheLanguage() {
        SKOB2 activity = start().get();
        Locale.setDefault(new Locale("pt", "BR"));
        assertEquals("ptbr", activity.getDeviceLocale());
        Locale.setDefault(new Locale("pt", "PT"));
        assertEquals("pt", activity.getDeviceLocale());
        // The default locale is JVM-wide, so it is put back to US, because other tests expect the
        // engine init to carry en.
        Locale.setDefault(Locale.US);
    }
}
