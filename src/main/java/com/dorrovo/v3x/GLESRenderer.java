/*
 * Base GLSurfaceView renderer that reports surface events to the native side of AppActivity and
 * gates drawing frame by frame. onSurfaceCreated reads the preferred renderer from
 * AppFeatures.json, records the GL strings and decides whether the EGL context is preserved. On
 * the first creation only, it passes the screen size class, the preservation flag and the GL major
 * version to native code. onSurfaceChanged marks the renderer valid and reports geometry, and
 * onDrawFrame then forwards an increasing frame counter to AppActivity.
 */
package com.dorrovo.v3x;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Build;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GLESRenderer implements GLSurfaceView.Renderer
{
	/**
	 * Returns false until onSurfaceChanged sets mValid; since both surface callbacks reset mFrame
	 * to -1, the first frame drawn after either is number 0.
	 */
	public Boolean canDrawFrame(GL10 gl)
	{
		if ( !mValid )
			return false;
		
		mFrame++;
		
		return true;
	}
	
	private void checkRenderer(GL10 gl, EGLConfig config)
	{
		mRendererName = gl.glGetString(GL10.GL_RENDERER);
		mVersion = gl.glGetString(GL10.GL_VERSION);
	}

	public int getGLMajorVersion()
	{
		// Devices below KitKat, and any preferred renderer other than "GL3", always report 2.
		if ( android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT )
			return 2;

		if ( !mPreferredRenderer.equals(RENDERER_GL3) )
			return 2;
		
		int major = 2;
		// Takes the third space-separated token of GL_VERSION and the digits before its first dot:
		// "OpenGL ES 3.2 build" gives "3.2", so major is 3; fewer tokens or no dot keep 2.
		String[] versions = mVersion.split(" ");
		if (versions.length >= 3)
		{
			String[] tmp = versions[2].split("\\.");
			
			if (tmp.length >= 2)
			{
				major = Integer.parseInt(tmp[0]);
				tmp[1] = tmp[1].replaceAll("([^0-9].+)", "");
			}
		}
		
		return major;
	}

	public boolean isDirectToTV(AppActivity inAppActivity)
	{
		// TV detection needs Lollipop or later; either the television feature or the leanback
		// feature counts.
		if ( android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP )
			return false;

		return inAppActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEVISION)
			|| inAppActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
	}

	// GLSurfaceView.Renderer
	@Override
	public void onDrawFrame(GL10 gl)
	{
		if ( !canDrawFrame(gl) )
			return;
		
		AppActivity.mSingleton.onDrawFrame(mFrame);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h)
	{
		mFrame = -1;
		mValid = true;
		
		int auto_orientation = AppActivity.mSingleton.getWindowManager().getDefaultDisplay().getRotation();
		// Display rotation, size in pixels and density in dpi go to native code on every surface
		// change, including each orientation change.
		AppActivity.native_onDisplayGeometryChanged(auto_orientation, w, h, AppActivity.mSingleton.getResources().getDisplayMetrics().densityDpi);
		
		AppActivity.mSingleton.OnSurfaceRotated(auto_orientation);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		parsePresentationJson(AppActivity.mSingleton, "AppFeatures.json");

		mFrame = -1;
		
		// mRefCount counts creations on this renderer instance; a re-creation is only logged.
		if ( ++mRefCount > 1 )
			Logger.w(TAG, "Renderer has been re-created " + mRefCount + " times ");

		if ( GLESSurfaceView.mSingleton == null )
		{
			Logger.w(TAG, "No GLESSurfaceView!");
			return;
		}

		checkRenderer(gl, config);

		// A new surface while preservation is still set counts as a failed preserve; the static
		// flag then stops later creations from enabling it again.
		if (GLESSurfaceView.mSingleton.mPreserveGLContext)
		{
			GLESSurfaceView.mRendererIsLyingAboutPreserving = true;
			GLESSurfaceView.mSingleton.mPreserveGLContext = false;
			Logger.w(TAG, "PreserveEGLContextOnPause failed!");
		}
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && !GLESSurfaceView.mRendererIsLyingAboutPreserving)
			GLESSurfaceView.mSingleton.mPreserveGLContext = GLESSurfaceView.mSingleton.getPreserveEGLContextOnPause();
		else
			GLESSurfaceView.mSingleton.mPreserveGLContext = false;

		Logger.w(TAG, "PreserveEGLContextOnPause: " + GLESSurfaceView.mSingleton.mPreserveGLContext);
				
		int layout_size = AppActivity.mSingleton.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		if ( isDirectToTV(AppActivity.mSingleton) )
			layout_size = SCREENLAYOUT_SIZE_TV;
		if (android.os.Build.MODEL.startsWith("AFT"))
			layout_size = SCREENLAYOUT_SIZE_TV; // FireTV
		
		// Packs three fields: bit 0 holds preservation, bits 8 and up the layout size, bits 16 and
		// up the GL major version; a TV with preservation and GL 3 gives (0x20 << 8) | 1 | (3 <<
		// 16) = 0x32001.
		if ( ++AppActivity.mSurfaceCreationCount == 1 )
			AppActivity.native_onSurfaceCreated((layout_size << 8) | (GLESSurfaceView.mSingleton.mPreserveGLContext ? 1 : 0) | (getGLMajorVersion() << 16)); // Note, SurfaceChanged is called for every screen orientation, not SurfaceCreated
	}

	// Constants
	private static final String TAG = "GLESRenderer";
	public static final String RENDERER_GL2 = "GL2";
	public static final String RENDERER_GL3 = "GL3";
	public static final String RENDERER_VULKAN1 = "Vulkan";
	/**
	 * Replaced by parsePresentationJson on each surface creation; getGLMajorVersion compares it
	 * with RENDERER_GL3.
	 */
	public String mPreferredRenderer = RENDERER_GL3;			//Default is OpenGL 3

	// OpenGL captures
	public String mRendererName;
	public String mVersion;
	
	// Misc
	public int mFrame;
	public int mRefCount;
	public boolean mValid;
	public static final int SCREENLAYOUT_SIZE_TV = 0x20;

	public void parsePresentationJson(Context context, String filename) {

		String json;
		try {
			InputStream is = context.getAssets().open(filename);
			// available() is taken as the whole asset size and read is called once; an IOException
			// leaves mPreferredRenderer unchanged.
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			json = new String(buffer, "UTF-8");
		}
		catch (IOException ex) {
			ex.printStackTrace();
			return;
		}

		try {
			JSONObject root = new JSONObject(json);
			JSONObject presentation = root.getJSONObject("presentation");
			if (presentation != null) {
				// A presentation object without a renderer entry falls back to "GL3"; a missing
				// presentation object makes getJSONObject throw, which is printed and leaves the
				// previous value.
				mPreferredRenderer = presentation.optString("renderer", RENDERER_GL3);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
