/*
 * Tests the resource view against real HTTP. A GameServer serves a 50000-byte random file from a
 * temporary folder, and a raw socket server fakes a reply that stops early. Each test points the
 * download URL property at one of them, drives the view with DPAD and ENTER keys, joins the worker
 * thread and drains the main looper. It then checks the screen's message and buttons, the saved
 * file, and whether the game started or the app finished. Resume is checked both through the
 * server's log and by comparing the downloaded bytes with the source.
 */
package com.nordanix.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.nordanix.android.skob2.R;
import com.nordanix.android.skob2.SKOB2;
import com.nordanix.server.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

public class DownloadTest extends AppTestBase {

    private final byte[] m_data = new byte[50000];
    private final ByteArrayOutputStream m_log = new ByteArrayOutputStream();
    private GameServer m_server;
    private String m_url;

    @Before
    public void startServer() throws Exception {
        // Seed 7 gives the same file content on every run, so failures repeat.
        new Random(7).nextBytes(m_data);
        File folder = Files.createTempDirectory("www").toFile();
        Files.write(new File(folder, GenSettings.RESOURCE_FILENAME_NONE).toPath(), m_data);
        // Port 0 asks for any free port, and the URL uses the one getPort returns. m_log collects
        // the server's output for the resume check.
        m_server = new GameServer(0, folder, new PrintStream(m_log, true));
        m_url = "http://localhost:" + m_server.getPort() + "/";
    }

    @After
    public void stopServer() {
        m_server.stop();
    }

    private static ResFileDownloadView resourceView(SKOB2 activity, String url) {
        // The URL needs its trailing slash, because fetch appends the file name to it directly.
        activity.m_nativeProperties.put(GameLet.RES_FILE_URL_PROPERTY_KEY, url);
        activity.makeJNILink();
        activity.loadResourceMenu();
        return activity.initialMenuView;
    }

    /** Selects button `index` by DPAD and presses ENTER, then lets a download it starts end. */
    private static void press(ResFileDownloadView view, int index) throws InterruptedException {
        // Each DPAD_RIGHT moves the selection one button, so index 1 on a Yes/No screen is No.
        for(int i = 0; i < index; i++) {
            view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        }
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // m_downloadThread stays null until a download starts, so choices that start none skip the
        // join. The 20 s join bounds a hung worker, and idle then runs the posted downloadEnded.
        if(view.m_downloadThread != null) {
            view.m_downloadThread.join(20000);
        }
        idle();
    }

    private byte[] downloaded(GameLet activity) throws Exception {
        return Files.readAllBytes(new File(activity.getFilesDir(), GenSettings.RESOURCE_FILENAME_NONE).toPath());
    }

    /** A server that promises the whole file, sends `head` and drops the connection. */
    private String cutOff(final byte[] head) throws Exception {
        final ServerSocket socket = new ServerSocket(0);
        new Thread(() -> {
            try(Socket client = socket.accept()) {
                InputStream in = client.getInputStream();
                // Reads the request one byte at a time until a CRLF with nothing more buffered,
                // taken as the end of the headers. The reply is written only after that.
                for(int last = 0, c; (c = in.read()) >= 0 && !(c == '\n' && last == '\r' && in.available() == 0); last = c) {
                }
                OutputStream out = client.getOutputStream();
                // Promises all 50000 bytes but sends only head, so the client's read reaches end
                // of stream before m_total.
                out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + m_data.length + "\r\n\r\n").getBytes());
                out.write(head);
                // Closing the listener stops any further request from being served, and
                // try-with-resources then closes the client connection, which cuts the reply
                // short.
                socket.close();
            } catch(Exception e) {
            }
        }).start();
        return "http://localhost:" + socket.getLocalPort() + "/";
    }

    @Test
    public void downloadFetchesTheFileThenStartsTheGameFailureOffersRetryAndNoEnds() throws Exception {
        SKOB2 activity = start().get();
        ResFileDownloadView view = resourceView(activity, m_url);
        assertEquals(R.string.IDS_DOWNLOAD_PROMPT, view.m_messageId);
        assertArrayEquals(new int[] { R.string.IDS_YES, R.string.IDS_NO }, view.m_buttonIds);
        // Index 1 is No, and choose finishes the app for it.
        press(view, 1);
        assertTrue(activity.isFinishing());

        activity = start().get();
        // Binding and then closing a socket gives a local port with no listener, so the connection
        // is refused and fetch reports a connection failure.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        view = resourceView(activity, "http://localhost:" + closed.getLocalPort() + "/");
        press(view, 0);
        assertEquals(R.string.IDS_DOWNLOAD_FAILED_CONNECTION_FAILED, view.m_messageId);
        assertArrayEquals(new int[] { R.string.IDS_RETRY, R.string.IDS_EXIT }, view.m_buttonIds);
        // fetch reads the URL property on each attempt, so changing it here sends the Retry to the
        // real server.
        activity.m_nativeProperties.put(GameLet.RES_FILE_URL_PROPERTY_KEY, m_url);
        press(view, 0);
        // A fresh download starts with m_done at 0, so m_total equals the content length alone.
        assertEquals(m_data.length, view.m_total);
        assertArrayEquals(m_data, downloaded(activity));
        // The temp file is gone because fetch renamed it to the final name.
        assertFalse(new File(activity.getFilesDir(), GameLet.TEMP_FILENAME).exists());
        assertNotNull(activity.gameView);
    }

    /** Cuts a download off after 1000 bytes, destroys the activity and shows the next resource view. */
    private ResFileDownloadView afterCutOff(byte[] head) throws Exception {
        ActivityController<SKOB2> controller = start();
        ResFileDownloadView view = resourceView(controller.get(), cutOff(head));
        press(view, 0);
        assertEquals(R.string.IDS_DOWNLOAD_FAILED_CONNECTION_DROPPED, view.m_messageId);
        // After pause, stop and destroy, the status file is expected to exist, because a partial
        // download is still pending.
        controller.pause().stop().destroy();
        assertTrue(new File(controller.get().getFilesDir(), GameLet.DOWNLOAD_STATUS_FILENAME).exists());
        // A new activity reads that status in init, so its view offers Resume and Restart instead
        // of the first prompt.
        view = resourceView(start().get(), m_url);
        assertArrayEquals(new int[] { R.string.IDS_RESUME, R.string.IDS_RESTART }, view.m_buttonIds);
        return view;
    }

    @Test
    public void cutOffDownloadResumesFromWhereItStoppedOrRestartsFromZero() throws Exception {
        // Resumes with the true first 1000 bytes. The server log is expected to mention "from
        // 1000", and the joined file must equal the source.
        press(afterCutOff(Arrays.copyOf(m_data, 1000)), 0);
        assertTrue(m_log.toString().contains("from 1000"));
        assertArrayEquals(m_data, downloaded(GameLet.instance));
        assertNotNull(GameLet.instance.gameView);

        // Here the first 1000 bytes are zeros, so only Restart, which sends no Range and truncates
        // the temp file, gives back the exact source. This checks that the partial bytes are
        // discarded.
        press(afterCutOff(new byte[1000]), 1);
        assertArrayEquals(m_data, downloaded(GameLet.instance));
    }

    @Test
    public void v1BuildAsksToUpgradeSavesNotNowAndYesReplacesTheV1File() throws Exception {
        SKOB2 activity = start().get();
        File v1File = new File(activity.getFilesDir(), GenSettings.RESOURCE_FILENAME);
        // An empty file is enough, because resourceFileV1Exists only checks that the file exists.
        v1File.createNewFile();
        ResFileDownloadView view = resourceView(activity, m_url);
        assertEquals(R.string.IDS_UPGRADE_RECOMMENDED, view.m_messageId);
        assertArrayEquals(new int[] { R.string.IDS_YES, R.string.IDS_NOTNOW, R.string.IDS_NEVER }, view.m_buttonIds);
        press(view, 1);
        assertNotNull(activity.gameView);
        // Setting both fields to -1 before loading shows that the asserted values come from the
        // file and not from memory.
        GameLet.lastUpgradeChoice = -1;
        GameLet.numTimesAskedForUpgrade = -1;
        assertTrue(GluUtil.loadUpgradeStatus());
        assertEquals(GameLet.CHOICE_NOT_NOW, GameLet.lastUpgradeChoice);
        // resetStatics set the count to 0, so 1 means exactly one ask was recorded.
        assertEquals(1, GameLet.numTimesAskedForUpgrade);

        activity = start().get();
        // Yes on this start downloads the V2 file. downloadEnded then deletes the V1 file and
        // finishes the app instead of starting the game.
        press(resourceView(activity, m_url), 0);
        assertArrayEquals(m_data, downloaded(activity));
        assertFalse(v1File.exists());
        assertTrue(activity.isFinishing());
    }
}
