package com.dorrovo.qrevenge;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.opengl.GLSurfaceView;

import com.dorrovo.v3x.GLESSurfaceView;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays the host's part that Robolectric lacks, for LaunchApp and the tests: a signed package on
 * a device with OpenGL ES 3.2 and mounted external storage, and the GL thread (surface created, surface changed, frames) driven by hand with
 * a GL10 stand-in that answers glGetString.
 */
public final class GameHost {

    public static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class},
            (proxy, method, args) -> {
                if (method.getName().equals("glGetString")) {
                    return (Integer) args[0] == GL10.GL_VERSION ? "OpenGL ES 3.2 stand-in" : "GL10 stand-in";
                }
                return method.getReturnType() == int.class ? 0 : method.getReturnType() == boolean.class ? false : null;
            });

    /** The manifest's launcher activity built, created, started and resumed, as the launcher starts it. */
    public static QRevengeActivity launch() throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends QRevengeActivity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(QRevengeActivity.class);
        return launch(cls, intent, 0x30002);
    }

    /** As launch(), with a given activity class (a test's subclass) on a device with the given OpenGL ES version. */
    public static <T extends QRevengeActivity> T launch(Class<T> cls, Intent intent, int reqGlEsVersion) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        shadowOf(controller.get().getPackageManager()).getInternalMutablePackageInfo(controller.get().getPackageName())
                .signatures = new Signature[]{new Signature("30820122300d06092a864886f70d0101")};
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Each test has its own data folder, but FileProvider keeps the first one's roots in a static cache.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = reqGlEsVersion;
        shadowOf(controller.get().getSystemService(ActivityManager.class)).setDeviceConfigurationInfo(info);
        return controller.setup().get();
    }

    /** The renderer that GLESSurfaceView handed to GLSurfaceView.setRenderer. */
    public static GLSurfaceView.Renderer renderer() throws ReflectiveOperationException {
        Field field = GLSurfaceView.class.getDeclaredField("mRenderer");
        field.setAccessible(true);
        return (GLSurfaceView.Renderer) field.get(GLESSurfaceView.mSingleton);
    }

    /** What the GL thread does: creates and sizes the surface, then draws the given frames. */
    public static void drawFrames(int frames) throws ReflectiveOperationException {
        GLSurfaceView.Renderer renderer = renderer();
        renderer.onSurfaceCreated(GL, null);
        renderer.onSurfaceChanged(GL, 1280, 720);
        for (int i = 0; i < frames; i++) {
            renderer.onDrawFrame(GL);
        }
        ShadowLooper.idleMainLooper();
    }
}
