// Stand-in for the Facebook SDK's ShareDialog (the SDK can't be reached): shows the share screen
// (a plain intent) for result; RESULT_OK there means the post was accepted, reported with a
// locally made post id.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookDialog;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

import java.util.UUID;

public class ShareDialog implements FacebookDialog<ShareContent, Sharer.Result> {

    public static final String ACTION_SHARE = "com.facebook.SHARE";

    public enum Mode {
        AUTOMATIC
    }

    private final Activity mActivity;

    public ShareDialog(Activity activity) {
        mActivity = activity;
    }

    /** The local share service takes every kind of content. */
    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return true;
    }

    @Override
    public void show(ShareContent content) {
        show(content, Mode.AUTOMATIC);
    }

    public void show(ShareContent content, Mode mode) {
        Intent intent = new Intent(ACTION_SHARE);
        intent.putExtra("mode", mode.name());
        content.writeTo(intent);
        mActivity.startActivityForResult(intent, CallbackManager.REQUEST_SHARE);
    }

    @Override
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerCallback(CallbackManager.REQUEST_SHARE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK) {
                callback.onSuccess(new Sharer.Result(UUID.randomUUID().toString()));
            } else if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else {
                callback.onError(new FacebookException("Share failed: result " + resultCode));
            }
            return true;
        });
    }
}
