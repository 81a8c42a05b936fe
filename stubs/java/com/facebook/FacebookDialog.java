// Stand-in for the Facebook SDK's FacebookDialog (the SDK can't be reached): a dialog that shows
// content and reports its result to a callback.
package com.facebook;

public interface FacebookDialog<CONTENT, RESULT> {
    void show(CONTENT content);

    void registerCallback(CallbackManager callbackManager, FacebookCallback<RESULT> callback);
}
