/*
 * Robolectric tests of start-up: the licence refusal and its exit, moving save files out of the
 * old data directory, and which engine library gets linked. Each test starts SKOB2 and checks the
 * dialog, the files on disk or the link calls recorded in jni.
 */
package com.nordanix.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.nordanix.android.skob2.SKOB2;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

public class StartTest extends AppTestBase {

    /**
     * LicenseClient in this build always answers NOT_PURCHASED, so start-up stops at the refusal
     * dialog. An empty jni shows that no engine call is made past the check, and pressing Ok
     * finishes the activity.
     */
    @Test
    public void licenceRefusalShowsCode50AndItsOkEndsTheApp() {
        SKOB2 activity = start().get();
        assertEquals("skob2", activity.m_nativeProperties.get("Glu-VCAST-Keyword"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("You have not purchased this application"));
        assertTrue("nothing behind the check runs", jni.isEmpty());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    /**
     * Plain files in the old data directory move into the files directory with their bytes intact.
     * The .big file is gone from the old directory, and subdirectories stay where they are.
     */
    @Test
    public void oldSaveFilesMoveAndResourceFilesThereAreDeleted() throws Exception {
        File oldDir = new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir);
        Files.write(new File(oldDir, "save.dat").toPath(), new byte[] { 1, 2, 3 });
        new File(oldDir, "old.big").createNewFile();
        new File(oldDir, "folder").mkdir();
        SKOB2 activity = start().get();
        assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(new File(activity.getFilesDir(), "save.dat").toPath()));
        assertFalse(new File(oldDir, "save.dat").exists());
        assertFalse(new File(oldDir, "old.big").exists());
        assertTrue(new File(oldDir, "folder").isDirectory());
        // A fresh install, where the old directory doesn't exist, starts too.
        activity.getApplicationInfo().dataDir = new File(oldDir, "missing").getPath();
        assertEquals("skob2", start().get().m_nativeProperties.get("Glu-VCAST-Keyword"));
    }

    /**
     * Without the RESOURCE_FILENAME file the link uses LIBRARY with flag 0, and once the file
     * exists it uses LIBRARY_V1 with flag 1. Setting linkResult to 2 makes the next link fail, and
     * makeJNILink must then throw a RuntimeException.
     */
    @Test
    public void engineLinksV1LibraryWhenV1FileExistsElseV2AndFailureThrows() throws Exception {
        SKOB2 activity = start().get();
        activity.makeJNILink();
        new File(activity.getFilesDir(), GenSettings.RESOURCE_FILENAME).createNewFile();
        activity.makeJNILink();
        assertEquals(Arrays.asList("link " + GameLet.LIBRARY + " 0", "link " + GameLet.LIBRARY_V1 + " 1"), jni);
        linkResult = 2;
        try {
            activity.makeJNILink();
            fail("a failed link must throw");
        } catch(RuntimeException expected) {
        }
    }
}
