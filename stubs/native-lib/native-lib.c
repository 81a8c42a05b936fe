/*
 * Stand-in for the game's native engine (libnative-lib), which is not part of this project.
 * Exports every native method the Java shell declares; each prints one line with its name and
 * arguments on stdout and returns a neutral value: native_isCompatible 1, native_onDrawFrame 1
 * (keep running), every other int 0. No game logic.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static void say(const char *format, ...)
{
    va_list args;
    va_start(args, format);
    printf("[native] ");
    vprintf(format, args);
    va_end(args);
    fflush(stdout);
}

static const char *str(JNIEnv *env, jstring s)
{
    return s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
}

static void rel(JNIEnv *env, jstring s, const char *c)
{
    if (s) (*env)->ReleaseStringUTFChars(env, s, c);
}

JNIEXPORT void JNICALL Java_com_dorrovo_qrevenge_rlxApplication_setSKU(JNIEnv *env, jclass cls, jint sku)
{
    say("setSKU(%d)\n", sku);
}

JNIEXPORT void JNICALL Java_com_dorrovo_v3x_AnalyticsAPI_nativeSetPushImpact(JNIEnv *env, jclass cls, jint value)
{
    say("nativeSetPushImpact(%d)\n", value);
}

JNIEXPORT void JNICALL Java_com_dorrovo_v3x_AppActivity_native_1onCreate(JNIEnv *env, jclass cls, jstring package_name, jstring version, jstring signature_key)
{
    const char *package_name_ = str(env, package_name);
    const char *version_ = str(env, version);
    const char *signature_key_ = str(env, signature_key);
    say("native_onCreate(%s, %s, %s)\n", package_name_, version_, signature_key_);
    rel(env, package_name, package_name_);
    rel(env, version, version_);
    rel(env, signature_key, signature_key_);
}

JNIEXPORT void JNICALL Java_com_dorrovo_v3x_AppActivity_native_1onSupportStereo(JNIEnv *env, jclass cls, jint supported)
{
    say("native_onSupportStereo(%d)\n", supported);
}

JNIEXPORT jint JNICALL Java_com_dorrovo_v3x_AppActivity_native_1onInitGameAPI(JNIEnv *env, jclass cls, jint store_type)
{
    say("native_onInitGameAPI(%d)\n", store_type);
    return 0;
}

JNIEXPORT void JNICALL Java_com_dorrovo_v3x_AppActivity_native_1onInitFS(JNIEnv *env, jclass cls, jstring resource_path, jstring base_path, jint api_level)
{
    const char *resource_path_ = str(env, resource_path);
    const char *base_path_ = str(env, base_path);
    say("native_onInitFS(%s, %s, %d)\n", resource_path_, base_path_, api_level);
    rel(env, resource_path, resource_path_);
    rel(env, base_path, base_path_);
}

JNIEXPORT void JNICALL Java_com_dorrovo_v3x_AppActivity_native_1onInitModel(JNIEnv *env, jclass cls, jstring phone_make)
{
    const char *phone_make_ = str(env, phone_make);
    say("native_onInitModel(%s)\n", phone_make_);
    rel(env, phone_make, phone_make_);
}

JNIEXPORT void JNICALL Java_com_dorrovo_v3x_AppActivity_native_1onInitOS(JNIEnv *env, jclass cls, jstring platform, jint api_level)
{
    const char *platform_ = str(env, platform);
    say("native_onInitOS(%s, %d)\n", platform_, api_level);
    rel(env, platform, platform_);
}

JNIEXPORT void JNICALL Java_com_dorrovo_v3x_AppActivity_native_1onInitUserName(JNIEnv *env, jclass cls, jstring username)
{
    const char *username_ = str(env, username);
    say("native_onInitUserName(%s)\n", username_);
    rel(env, username, username_);
}

JNIEXPORT void JNICALL Java_com_dorrovo_v3x_AppActivity_native_1onInitUUID(JNIEnv *env, jclass cls, jstring uuid)
{
    const char *uuid_ = str(env, uuid);
    say("native_onInitUUID(%s)\n", uuid_);
    rel(env, uuid, uuid_);
}

JNIEXPORT void JNICALL Java_com_dorrovo_v3x_AppActivity_native_1onInitLanguage(JNIEnv *env, jclass cls, jstring language, jstring country)
{
    const char *language_ = str(env, language);
    const char *country_ = str(env, country);
    say("native_onInitLanguage(%s, %s)\n", language_, country_);
    rel(env, language, language_);
    rel(env, country, country_);
}

JNIEXPORT void JNICALL Java_com_dorrovo_v3x_AppActivity_native_1onInitBillingAPI(JNIEnv *env, jclass cls, jint store_id)
{
    say("native_onInitBillingAPI(%d)\n", store_id);
}

JNIEXPORT jint JNICALL Java_com_dorrovo_v3x_AppActivity_native_1isCompatible(JNIEnv *env, jclass cls)
{
    say("native_isCompatible()\n");
    return 1;
}

JNIEXPORT void JNICALL Java_com_dorrovo_v3x_AppActivity_native_1onDestroy(JNIEnv *env, jclass cls)
{
    say("native_onDestroy()\n");
}

JNIEXPORT void JNICALL Java_com_dorrovo_v3x_AppActivity_native_1applicationDidFinishLaunching(JNIEnv *env, jclass cls, jstring main_file, jstring main_path)
{
    const char *main_file_ = str(env, main_file);
    const char *main_path_ = str(env, main_path);
    say("native_applicationDidFinishLaunching(%s, %s)\n", main_file_, main_path_);
    rel(env, main_file, main_file_);
    rel(env, main_path, main_path_);
}

JNIEXPORT void JNICALL Java_com_dorrovo_v3x_AppActivity_native_1onDisplayGeometryChanged(JNIEnv *env, jclass cls, jint width, jint height, jint density, jint size)
{
    say("native_onDisplayGeometryChanged(%d, %d, %d, %d)\n", width, height, density, size);
}

JNIEXPORT void JNICALL Java_com_dorrovo_v3x_AppActivity_native_1onSurfaceCreated(JNIEnv *env, jclass cls, jint count)
{
    say("native_onSurfaceCreated(%d)\n", count);
}

JNIEXPORT void JNICALL Java_com_dorrovo_v3x_AppActivity_native_1onTouchEvent(JNIEnv *env, jclass cls, jint pointer_id, jfloat x, jfloat y, jint action, jlong ts)
{
    say("native_onTouchEvent(%d, %g, %g, %d, %lld)\n", pointer_id, (double) x, (double) y, action, (long long) ts);
}

JNIEXPORT jint JNICALL Java_com_dorrovo_v3x_AppActivity_native_1onDrawFrame(JNIEnv *env, jclass cls)
{
    say("native_onDrawFrame()\n");
    return 1;
}

JNIEXPORT void JNICALL Java_com_dorrovo_v3x_AppActivity_native_1onPause(JNIEnv *env, jclass cls)
{
    say("native_onPause()\n");
}

JNIEXPORT void JNICALL Java_com_dorrovo_v3x_AppActivity_native_1onResume(JNIEnv *env, jclass cls, jobject context, jobject activity)
{
    say("native_onResume(%p, %p)\n", (void *) context, (void *) activity);
}

JNIEXPORT void JNICALL Java_com_dorrovo_v3x_AppActivity_native_1onStart(JNIEnv *env, jclass cls)
{
    say("native_onStart()\n");
}

JNIEXPORT void JNICALL Java_com_dorrovo_v3x_AppActivity_native_1onStop(JNIEnv *env, jclass cls)
{
    say("native_onStop()\n");
}

JNIEXPORT jint JNICALL Java_com_dorrovo_v3x_AppActivity_native_1onKeyEvent(JNIEnv *env, jclass cls, jint key_id, jint key_action)
{
    say("native_onKeyEvent(%d, %d)\n", key_id, key_action);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dorrovo_v3x_AppActivity_native_1onTrimMemory(JNIEnv *env, jclass cls, jint level)
{
    say("native_onTrimMemory(%d)\n", level);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dorrovo_v3x_AppActivity_native_1onQuitRequested(JNIEnv *env, jclass cls)
{
    say("native_onQuitRequested()\n");
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dorrovo_v3x_AppActivity_native_1onLicenseExpired(JNIEnv *env, jclass cls)
{
    say("native_onLicenseExpired()\n");
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dorrovo_v3x_AppActivity_native_1onEnterFullscreen(JNIEnv *env, jclass cls)
{
    say("native_onEnterFullscreen()\n");
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dorrovo_v3x_AppActivity_native_1onLowStorageSpace(JNIEnv *env, jclass cls)
{
    say("native_onLowStorageSpace()\n");
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dorrovo_v3x_AppActivity_native_1onJoystickSetup(JNIEnv *env, jclass cls)
{
    say("native_onJoystickSetup()\n");
    return 0;
}

JNIEXPORT void JNICALL Java_com_dorrovo_v3x_AppActivity_native_1onIabQueueCallback(JNIEnv *env, jclass cls, jint task_id, jint task_status, jstring task_userData)
{
    const char *task_userData_ = str(env, task_userData);
    say("native_onIabQueueCallback(%d, %d, %s)\n", task_id, task_status, task_userData_);
    rel(env, task_userData, task_userData_);
}

JNIEXPORT void JNICALL Java_com_dorrovo_v3x_AppActivity_native_1onJoystickBatteryStatus(JNIEnv *env, jclass cls, jint percentage)
{
    say("native_onJoystickBatteryStatus(%d)\n", percentage);
}

JNIEXPORT void JNICALL Java_com_dorrovo_v3x_AppActivity_native_1onJoystickAxisMoved(JNIEnv *env, jclass cls, jint controller_index, jint axis_index, jint axis_value)
{
    say("native_onJoystickAxisMoved(%d, %d, %d)\n", controller_index, axis_index, axis_value);
}

JNIEXPORT void JNICALL Java_com_dorrovo_v3x_AppActivity_native_1onJoystickButton(JNIEnv *env, jclass cls, jint controller_index, jint button_index)
{
    say("native_onJoystickButton(%d, %d)\n", controller_index, button_index);
}

JNIEXPORT void JNICALL Java_com_dorrovo_v3x_AppActivity_native_1onJoystickConnected(JNIEnv *env, jclass cls, jint controller_index, jint num_axis, jint num_buttons, jint num_pov, jint num_sliders)
{
    say("native_onJoystickConnected(%d, %d, %d, %d, %d)\n", controller_index, num_axis, num_buttons, num_pov, num_sliders);
}

JNIEXPORT void JNICALL Java_com_dorrovo_v3x_AppActivity_native_1onAccelerometerValues(JNIEnv *env, jclass cls, jint sensor_id, jfloat x, jfloat y, jfloat z)
{
    say("native_onAccelerometerValues(%d, %g, %g, %g)\n", sensor_id, (double) x, (double) y, (double) z);
}

JNIEXPORT void JNICALL Java_com_dorrovo_v3x_AppActivity_native_1onGyroscopeValues(JNIEnv *env, jclass cls, jint sensor_id, jfloat x, jfloat y, jfloat z, jfloat ts)
{
    say("native_onGyroscopeValues(%d, %g, %g, %g, %g)\n", sensor_id, (double) x, (double) y, (double) z, (double) ts);
}

JNIEXPORT void JNICALL Java_com_dorrovo_v3x_AppActivity_native_1onAttitudeValues(JNIEnv *env, jclass cls, jint sensor_id, jfloat yaw, jfloat pitch, jfloat roll)
{
    say("native_onAttitudeValues(%d, %g, %g, %g)\n", sensor_id, (double) yaw, (double) pitch, (double) roll);
}

JNIEXPORT jint JNICALL Java_com_dorrovo_v3x_AppActivity_native_1shouldAutoRotate(JNIEnv *env, jclass cls)
{
    say("native_shouldAutoRotate()\n");
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dorrovo_v3x_AppActivity_native_1hasAppNotifications(JNIEnv *env, jclass cls)
{
    say("native_hasAppNotifications()\n");
    return 0;
}

JNIEXPORT void JNICALL Java_com_dorrovo_v3x_AppActivity_native_1onPermissionGranted(JNIEnv *env, jclass cls, jstring permission, jint result)
{
    const char *permission_ = str(env, permission);
    say("native_onPermissionGranted(%s, %d)\n", permission_, result);
    rel(env, permission, permission_);
}

JNIEXPORT void JNICALL Java_com_dorrovo_v3x_InviteAPI_nativeAppInviteSent(JNIEnv *env, jclass cls, jstring event)
{
    const char *event_ = str(env, event);
    say("nativeAppInviteSent(%s)\n", event_);
    rel(env, event, event_);
}

JNIEXPORT void JNICALL Java_com_dorrovo_v3x_InviteAPI_nativeAppInviteReceived(JNIEnv *env, jclass cls, jstring event, jstring data)
{
    const char *event_ = str(env, event);
    const char *data_ = str(env, data);
    say("nativeAppInviteReceived(%s, %s)\n", event_, data_);
    rel(env, event, event_);
    rel(env, data, data_);
}
