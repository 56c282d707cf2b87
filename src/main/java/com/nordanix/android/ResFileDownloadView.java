/*
 * Works as a small state machine whose state is the message id and button list set by show. choose
 * maps a button to its next step, and download starts a worker whose fetch result returns to the
 * UI thread through post. There downloadEnded picks the failure screen, the app's end or the game.
 * m_done and m_total are written by the worker and read by onDraw for the percentage. m_fileName
 * and m_done outlive a restart through GluUtil's status file and TEMP_FILENAME. init must run
 * before the first draw, since it sets the layout size and the first message.
 */
package com.nordanix.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.nordanix.android.skob2.R;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The resource file's screen: one message and its buttons at a time, drawn on the canvas and
 * chosen by touch or DPAD/ENTER. It asks for the download (or the upgrade, or to resume an
 * unfinished one), downloads the file through TEMP_FILENAME and then starts the game.
 */
public class ResFileDownloadView extends View {

    // The download: file name, bytes in TEMP_FILENAME and the whole size.
    String m_fileName;
    /**
     * volatile so onDraw on the UI thread sees the worker's progress. During a fetch only the
     * worker changes it.
     */
    volatile long m_done = 0;
    /**
     * Stays 0 until the response length is known, and onDraw shows no percentage while it is 0.
     */
    volatile long m_total = 0;
    /**
     * DownloadTest reads it to wait for the worker. Each download replaces it with a new thread.
     */
    Thread m_downloadThread = null;

    // The screen: its message, its buttons (string ids) and the selected button.
    int m_messageId;
    /**
     * Starts empty, so touches and ENTER do nothing before init. buttonRect is reached only from
     * loops over this array, so an empty list never divides by zero there.
     */
    int[] m_buttonIds = {};
    int m_selected = 0;

    /**
     * Set by init rather than by size callbacks, so the layout follows the size passed to init.
     */
    private int m_width;
    private int m_height;
    private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ResFileDownloadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public static boolean resourceFileV1Exists() {
        // The V1 file has one fixed name, whereas resourceFileName chooses the V2 name by the
        // GPU's texture compression.
        return new File(GluUtil.getLocalSaveDirectory() + GenSettings.RESOURCE_FILENAME).exists();
    }

    private static String resourceFileName() {
        // Follows supportsAtitcCompression, which ClearRenderer sets from GL_EXTENSIONS. Before
        // that has run, the uncompressed name is chosen.
        return GameLet.supportsAtitcCompression ? GenSettings.RESOURCE_FILENAME_ATITC : GenSettings.RESOURCE_FILENAME_NONE;
    }

    public static boolean resourceFileExists() {
        return new File(GluUtil.getLocalSaveDirectory() + resourceFileName()).exists();
    }

    public void init(int width, int height) {
        m_width = width;
        m_height = height;
        m_fileName = resourceFileName();
        // An unfinished download (saved by GluUtil.saveDownloadResumeStatus) is offered first.
        try (DataInputStream dis = new DataInputStream(new FileInputStream(GluUtil.getLocalSaveDirectory() + GameLet.DOWNLOAD_STATUS_FILENAME))) {
            // The saved name replaces the compression-based one, so a resume continues the same
            // file.
            m_fileName = dis.readUTF();
            // File.length() is 0 for a missing temp file, so Resume then starts from zero.
            m_done = new File(GluUtil.getLocalSaveDirectory() + GameLet.TEMP_FILENAME).length();
            show(R.string.IDS_DOWNLOAD_RESUME_PROMPT, R.string.IDS_RESUME, R.string.IDS_RESTART);
        } catch(IOException e) {
            if(GameLet.buildV1) {
                // In choose, Yes downloads, while Not Now and Never record the choice and start
                // the game.
                show(R.string.IDS_UPGRADE_RECOMMENDED, R.string.IDS_YES, R.string.IDS_NOTNOW, R.string.IDS_NEVER);
            } else {
                show(R.string.IDS_DOWNLOAD_PROMPT, R.string.IDS_YES, R.string.IDS_NO);
            }
        }
    }

    private void show(int messageId, int... buttonIds) {
        m_messageId = messageId;
        m_buttonIds = buttonIds;
        // The selection goes back to the first button on each new screen, so ENTER right after
        // show picks the first button.
        m_selected = 0;
        invalidate();
    }

    private void choose(int buttonId) {
        Debug.log("resource view choice: " + getContext().getString(buttonId));
        switch(buttonId) {
            case R.string.IDS_RESTART:
                // Zeroing m_done makes fetch send no Range header and open TEMP_FILENAME without
                // append, which truncates the old partial bytes.
                m_done = 0;
                download();
                break;
            case R.string.IDS_YES:
            case R.string.IDS_RESUME:
            case R.string.IDS_RETRY:
                // Retry and Resume keep m_done, so they continue from the bytes already saved.
                download();
                break;
            case R.string.IDS_NOTNOW:
            case R.string.IDS_NEVER:
                // Both choices are stored and counted before the game starts, so loadUpgradeStatus
                // can read them on a later start.
                GameLet.lastUpgradeChoice = buttonId == R.string.IDS_NEVER ? GameLet.CHOICE_NEVER : GameLet.CHOICE_NOT_NOW;
                GameLet.incrementTimesAskedForUpgrade();
                GluUtil.saveUpgradeStatus();
                GameLet.instance.startGame();
                break;
            default: // No, Exit
                GameLet.instance.finishApp();
        }
    }

    /** Downloads on its own thread; from m_done on when it is not 0. */
    private void download() {
        // The downloading screen has no buttons, so touch and ENTER can choose nothing while the
        // worker runs, and no second download can begin from this view.
        show(R.string.IDS_DOWNLOADING);
        m_downloadThread = new Thread() {
            @Override
            public void run() {
                final int failure = fetch();
                // post hands the result to the UI thread, because show and the game start work on
                // views.
                post(new Runnable() {
                    public void run() {
                        downloadEnded(failure);
                    }
                });
            }
        };
        m_downloadThread.start();
    }

    /** Returns 0 when the file is saved, else the failure's message id. */
    private int fetch() {
        File temp = new File(GluUtil.getLocalSaveDirectory() + GameLet.TEMP_FILENAME);
        String url = GameLet.instance.m_nativeProperties.get(GameLet.RES_FILE_URL_PROPERTY_KEY) + m_fileName;
        // failure always names the step in progress: connecting, opening the file, reading or
        // writing. Whichever IOException ends the try therefore returns the matching message.
        int failure = R.string.IDS_DOWNLOAD_FAILED_CONNECTION_FAILED;
        InputStream in = null;
        OutputStream out = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if(m_done > 0) {
                // Asks only for the bytes from m_done on. With 1000 bytes saved the header is
                // "bytes=1000-", and the reply's length covers only the rest.
                connection.setRequestProperty("Range", "bytes=" + m_done + "-");
            }
            in = connection.getInputStream();
            // Adds the bytes already held to the reply's length. For a 50000-byte file resumed at
            // 1000, that is 1000 + 49000 = 50000.
            m_total = m_done + connection.getContentLengthLong();
            failure = R.string.IDS_DOWNLOAD_FAILED_COULD_NOT_SAVE;
            // Appends when resuming and truncates otherwise.
            out = new FileOutputStream(temp, m_done > 0);
            byte[] buffer = new byte[8192];
            while(true) {
                failure = R.string.IDS_DOWNLOAD_FAILED_CONNECTION_DROPPED;
                int n = in.read(buffer);
                if(n < 0) {
                    break;
                }
                failure = R.string.IDS_DOWNLOAD_FAILED_COULD_NOT_SAVE;
                out.write(buffer, 0, n);
                m_done += n;
                // postInvalidate can be called off the UI thread and asks for a redraw that shows
                // the new percentage.
                postInvalidate();
            }
            out.close();
            // A connection that closes before the promised length ends read with -1 rather than an
            // exception. This check turns that into a dropped-connection failure and keeps the
            // partial bytes for a resume.
            if(m_done < m_total) {
                return R.string.IDS_DOWNLOAD_FAILED_CONNECTION_DROPPED;
            }
            // The temp file is renamed only after all bytes have arrived, so resourceFileExists
            // stays false until the file is whole.
            if(!temp.renameTo(new File(GluUtil.getLocalSaveDirectory() + m_fileName))) {
                return R.string.IDS_DOWNLOAD_FAILED_COULD_NOT_SAVE;
            }
            // Zero marks that no download is pending, which makes saveDownloadResumeStatus delete
            // the status file.
            m_done = 0;
            return 0;
        } catch(IOException e) {
            Debug.log("download of " + url + " failed: " + e);
            return failure;
        } finally {
            // Closes both streams on every exit. Closing out a second time is allowed, and errors
            // while closing are ignored.
            try {
                if(in != null) in.close();
                if(out != null) out.close();
            } catch(IOException e) {
            }
        }
    }

    private void downloadEnded(int failure) {
        // Runs on the UI thread through post.
        if(failure != 0) {
            // The failure's message id becomes the screen's message, and Retry resumes from the
            // bytes already saved.
            show(failure, R.string.IDS_RETRY, R.string.IDS_EXIT);
        } else if(GameLet.buildV1) {
            // The V2 library links only at the next start, so the upgraded app ends here.
            new File(GluUtil.getLocalSaveDirectory() + GenSettings.RESOURCE_FILENAME).delete();
            GameLet.instance.finishApp();
        } else {
            GameLet.instance.startGame();
        }
    }

    private Rect buttonRect(int i) {
        // Splits the width evenly and leaves 1/8 of each slot as margin on both sides. At 800x480
        // with two buttons, each slot is 400 wide and the top is 320, so button 1 spans x 450 to
        // 750 and y 320 to 380.
        int width = m_width / m_buttonIds.length;
        int top = m_height * 2 / 3;
        return new Rect(i * width + width / 8, top, (i + 1) * width - width / 8, top + m_height / 8);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String message = getContext().getString(m_messageId);
        if(m_messageId == R.string.IDS_DOWNLOADING && m_total > 0) {
            // The percentage is integer arithmetic in long, so 25000 of 50000 shows 50%, and 100 *
            // m_done does not overflow for large files.
            message += " " + (100 * m_done / m_total) + "%";
        }
        canvas.drawColor(Color.BLACK);
        m_paint.setTextAlign(Paint.Align.CENTER);
        // Text size follows the width given to init, so 800 gives 25 px.
        m_paint.setTextSize(m_width / 32f);
        m_paint.setColor(Color.WHITE);
        canvas.drawText(message, m_width / 2f, m_height / 3f, m_paint);
        for(int i = 0; i < m_buttonIds.length; i++) {
            Rect r = buttonRect(i);
            // The selected button is orange with black text, the others grey with white text.
            m_paint.setColor(i == m_selected ? Color.rgb(255, 160, 0) : Color.DKGRAY);
            canvas.drawRect(r, m_paint);
            m_paint.setColor(i == m_selected ? Color.BLACK : Color.WHITE);
            // Adding a third of the text size to the centre lowers the baseline, so the text sits
            // roughly mid-button.
            canvas.drawText(getContext().getString(m_buttonIds[i]), r.exactCenterX(), r.exactCenterY() + m_paint.getTextSize() / 3, m_paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_UP) {
            for(int i = 0; i < m_buttonIds.length; i++) {
                // Buttons act on release only, inside the same rectangles onDraw drew. A release
                // outside them does nothing, and every touch is consumed.
                if(buttonRect(i).contains((int) event.getX(), (int) event.getY())) {
                    choose(m_buttonIds[i]);
                    break;
                }
            }
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Left and right stop at the ends instead of wrapping. With no buttons the right limit is
        // -1, so the selection cannot move.
        if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT && m_selected > 0) {
            m_selected--;
        } else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && m_selected < m_buttonIds.length - 1) {
            m_selected++;
        } else if((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) && m_buttonIds.length > 0) {
            choose(m_buttonIds[m_selected]);
        } else {
            // Other keys, BACK among them, go to the default handling and are not consumed here.
            return super.onKeyDown(keyCode, event);
        }
        invalidate();
        return true;
    }
}
