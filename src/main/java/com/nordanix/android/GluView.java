/*
 * Acts as both the GLSurfaceView and its own renderer. init picks an RGB565 config with GameLet's
 * depth and stencil sizes and registers this view as the renderer. The GL thread then calls
 * onSurfaceChanged, which initialises the engine, and onDrawFrame, which ticks it each frame.
 * Touch and key input reach the engine only once GameLet.instance.nativeNotReady() reports false.
 * Before that, touches are swallowed and keys go to the default handling.
 */
package com.nordanix.android;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game view: renders the engine and hands it touch and keys.
 */
public class GluView extends GLSurfaceView implements GLSurfaceView.Renderer {

    public GluView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init() {
        // setEGLConfigChooser must come before setRenderer, because GLSurfaceView throws
        // IllegalStateException when a chooser is set afterwards. The config asks for 5/6/5 colour
        // bits and no alpha.
        setEGLConfigChooser(5, 6, 5, 0, GameLet.GL_DEPTH_SIZE, GameLet.GL_STENCIL_SIZE);
        setRenderer(this);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The engine is initialised once, with the first surface's size.
        if(!GameLet.instance.m_JNIinit) {
            // Later surface changes, such as a rotation, are not passed to the engine, and this
            // renderer never calls glViewport.
            GluJNI.init(width, height, GameLet.m_locale);
            GameLet.instance.m_JNIinit = true;
        }
    }

    public void onDrawFrame(GL10 gl) {
        if(!GameLet.instance.nativeNotReady()) {
            // Runs on the GL thread, while touch and key calls arrive from the UI thread, so the
            // engine is called from both threads.
            GluJNI.tick();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(GameLet.instance.nativeNotReady()) {
            return true;
        }
        int x = (int) event.getX();
        int y = (int) event.getY();
        // getAction is not masked, so multi-touch pointer actions, which carry an index in the
        // high bits, match no case and are dropped, as is ACTION_CANCEL. Coordinates are truncated
        // to whole view pixels.
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN: GluJNI.pointerPressed(x, y);  break;
            case MotionEvent.ACTION_MOVE: GluJNI.pointerDragged(x, y);  break;
            case MotionEvent.ACTION_UP:   GluJNI.pointerReleased(x, y); break;
        }
        return true;
    }

    private boolean isEngineKey(int keyCode) {
        // With ONLY_PROCESS_MENU_AND_BACK_KEYS false every key goes to the engine. With it true
        // only MENU and BACK do.
        return !GameLet.ONLY_PROCESS_MENU_AND_BACK_KEYS ||
               keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(!isEngineKey(keyCode) || GameLet.instance.nativeNotReady()) {
            // Keys the engine does not take fall through to the default handling. Handled keys
            // return true, which stops the event from going further.
            return super.onKeyDown(keyCode, event);
        }
        GluJNI.keyPressed(keyCode);
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if(!isEngineKey(keyCode) || GameLet.instance.nativeNotReady()) {
            return super.onKeyUp(keyCode, event);
        }
        GluJNI.keyReleased(keyCode);
        return true;
    }
}
