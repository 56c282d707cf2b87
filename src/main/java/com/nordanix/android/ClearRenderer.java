package com.nordanix.android;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Clears the screen while the GPU's texture compression is checked. On its first surface it reads
 * GL_EXTENSIONS, then starts the game when the resource file for this GPU exists, else shows the
 * resource view.
 */
public class ClearRenderer implements GLSurfaceView.Renderer {

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        if(GameLet.extensionsQueried) {
            return;
        }
        String extensions = gl.glGetString(GL10.GL_EXTENSIONS);
        Debug.log("GL extensions: " + extensions);
        GameLet.supportsAtitcCompression = extensions != null &&
            (extensions.contains("GL_ATI_texture_compression_atitc") || extensions.contains("GL_AMD_compressed_ATC_texture"));
        GameLet.extensionsQueried = true;
        if(ResFileDownloadView.resourceFileExists() && !GameLet.buildV1) {
            GameLet.instance.startGame();
        } else {
            GameLet.instance.showResView();
        }
    }

    public void onSurfaceChanged(GL10 gl, int width, int height) {
        gl.glViewport(0, 0, width, height);
    }

    public void onDrawFrame(GL10 gl) {
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
    }
}
