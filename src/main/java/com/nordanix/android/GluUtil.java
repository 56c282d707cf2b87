/*
 * Gathers static helpers for a shared random generator, fixed-point conversion, path tidying and
 * stream copying, and for the small files in which the shell keeps the native settings, the
 * upgrade prompt counters and an unfinished download's name. The four save files it handles are
 * each named by appending a GameLet file name to getLocalSaveDirectory(), which is why that
 * directory is given its trailing slash. Read and write failures are logged through Debug and
 * turned into false, null or a quiet return instead of being thrown.
 */
package com.nordanix.android;

import com.nordanix.android.skob2.R;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Random;

/**
 * File, number and settings helpers; the context is GameLet.instance.
 */
public class GluUtil {

    /**
     * Starts null, so createRandomizer must run before any call to getRandomInt.
     */
    private static Random sm_random = null;

    public static void createRandomizer() {
        sm_random = new Random();
    }

    /** Returns 0..n-1. */
    public static int getRandomInt(int n) {
        // n must be positive, because Random.nextInt throws IllegalArgumentException for zero or a
        // negative bound.
        return sm_random.nextInt(n);
    }

    public static byte[] stringToByteArray(String s) {
        // Encodes with the platform's default charset, so the bytes for non-ASCII text follow that
        // setting.
        return s.getBytes();
    }

    /** 16.16 fixed point. */
    public static int floatToFixed(float f) {
        // Scales by 2^16 and truncates toward zero: 1.5f gives 98304 and -0.75f gives -49152. The
        // cast saturates, so values beyond about ±32768 become Integer.MAX_VALUE or MIN_VALUE.
        return (int) (f * 65536);
    }

    public static String getLocalSaveDirectory() {
        // Every save file path is made by concatenating a name onto this result, so the trailing
        // slash added here is what separates directory and file.
        return filePathWithEnder(GameLet.instance.getFilesDir().getAbsolutePath());
    }

    /** The app's data directory, which holds the local save directory. */
    public static String getOldLocalSaveDirectory() {
        return GameLet.instance.getApplicationInfo().dataDir;
    }

    public static String filePathWithEnder(String path) {
        // Adds a slash only when one is missing, so "/data/files" and "/data/files/" both become
        // "/data/files/".
        return path.endsWith("/") ? path : path + "/";
    }

    public static String getRelativeFilename(String path) {
        // Keeps the text after the last slash, so "a/b.dat" gives "b.dat". With no slash,
        // lastIndexOf returns -1 and the whole string comes back.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static boolean copyFile(File from, File to) {
        try {
            // The source stream is opened here and closed by copyStream. A missing source throws
            // before copyStream runs and ends in false.
            copyStream(new FileInputStream(from), to);
            return true;
        } catch(Exception e) {
            Debug.log("copyFile: " + e);
            return false;
        }
    }

    private static void copyStream(InputStream from, File to) throws Exception {
        // Both streams close even when a read or write throws, and the exception still reaches the
        // caller. The destination is truncated on open, so a failure mid-copy leaves a partly
        // written file.
        try (InputStream in = from; OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[4096];
            // Copies in 4096-byte chunks until read reports the end of the stream.
            for(int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
    }

    /** Copies the build's settings (res/raw/properties) to properties.dat in the local save directory. */
    public static void copyPropertiesFileToCache() {
        try {
            // copyStream takes ownership of the raw resource's stream and closes it. A failure is
            // only logged, and properties.dat is left as it was or partly written.
            copyStream(GameLet.instance.getResources().openRawResource(R.raw.properties),
                       new File(getLocalSaveDirectory() + GameLet.NATIVE_PROPERTIES_FILENAME));
        } catch(Exception e) {
            Debug.log("copyPropertiesFileToCache: " + e);
        }
    }

    /** Reads the "Key: value" lines of properties.dat; null when it can't be read. */
    public static Hashtable<String, String> getNativeProperties() {
        Hashtable<String, String> properties = new Hashtable<String, String>();
        // The reader closes on every path, including the exception path that returns null.
        try (BufferedReader reader = new BufferedReader(new FileReader(getLocalSaveDirectory() + GameLet.NATIVE_PROPERTIES_FILENAME))) {
            for(String line; (line = reader.readLine()) != null; ) {
                int colon = line.indexOf(':');
                if(colon > 0) {
                    properties.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
                }
            }
            return properties;
        } catch(Exception e) {
            Debug.log("getNativeProperties: " + e);
            return null;
        }
    }

    public static boolean loadUpgradeStatus() {
        // Reads two big-endian ints in the order saveUpgradeStatus writes them. A missing file
        // returns false. A file cut after four bytes also returns false, but lastUpgradeChoice has
        // already been updated.
        try (DataInputStream dis = new DataInputStream(new FileInputStream(getLocalSaveDirectory() + GameLet.UPGRADE_STATUS_FILENAME))) {
            GameLet.lastUpgradeChoice = dis.readInt();
            GameLet.numTimesAskedForUpgrade = dis.readInt();
            return true;
        } catch(Exception e) {
            Debug.log("no upgrade status: " + e);
            return false;
        }
    }

    public static void saveUpgradeStatus() {
        // Overwrites the file with exactly eight bytes: the choice first, then the count.
        try (DataOutputStream dos = new DataOutputStream(new FileOutputStream(getLocalSaveDirectory() + GameLet.UPGRADE_STATUS_FILENAME))) {
            dos.writeInt(GameLet.lastUpgradeChoice);
            dos.writeInt(GameLet.numTimesAskedForUpgrade);
        } catch(Exception e) {
            Debug.log("Error saving upgrade status: " + e);
        }
    }

    /**
     * Saves the name of the resource view's unfinished download (its bytes stay in TEMP_FILENAME);
     * removes the status when the view has none.
     */
    public static void saveDownloadResumeStatus() {
        File status = new File(getLocalSaveDirectory() + GameLet.DOWNLOAD_STATUS_FILENAME);
        ResFileDownloadView view = GameLet.instance.initialMenuView;
        // Returns before touching the file when no resource view exists, so any status file
        // already there stays.
        if(view == null) {
            return;
        }
        // m_done is 0 when no partial bytes are pending, which includes the moment after fetch
        // completes and after Restart. The status file is then removed, so the next resource view
        // asks afresh.
        if(view.m_done == 0) {
            status.delete();
            return;
        }
        // Only the name is stored. On the next start ResFileDownloadView.init reads it back with
        // readUTF and takes the byte count from TEMP_FILENAME's length.
        try (DataOutputStream dos = new DataOutputStream(new FileOutputStream(status))) {
            dos.writeUTF(view.m_fileName);
        } catch(Exception e) {
            Debug.log("Error saving download status: " + e);
        }
    }
}
