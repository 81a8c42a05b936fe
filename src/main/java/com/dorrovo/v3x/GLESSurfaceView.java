package com.dorrovo.v3x;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * The game's GL surface: an ES 3 context kept on pause, drawn by a GLESRenderer. Touches go to
 * AppActivity.onTouch. Native pause and resume are left to AppActivity.
 */
public class GLESSurfaceView extends GLSurfaceView {

    public static GLESSurfaceView mSingleton;

    public static boolean mRendererIsLyingAboutPreserving = false;

    public boolean mPreserveGLContext;

    /**
     * Called once per frame on the GL thread; frames_count starts at 0.
     */
    public interface Callback {
        void onDrawFrame(int frames_count);
    }

    public GLESSurfaceView(Context context) {
        super(context);
        mSingleton = this;
        setEGLContextClientVersion(3);
        setPreserveEGLContextOnPause(true);
        setRenderer(new GLESRenderer() {
        });
        // The context is the Application, so the activity is reached through its singleton.
        setOnTouchListener(AppActivity.mSingleton);
    }

    /**
     * 0 none, 1 please wait, 2 installing (see AppActivity.showProgressHUD).
     */
    public int getAppNotification() {
        return AppActivity.native_hasAppNotifications();
    }
}
