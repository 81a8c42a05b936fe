// Stand-in for the Facebook SDK's ShareContent (the SDK can't be reached): what a share dialog posts.
package com.facebook.share.model;

import android.content.Intent;

public abstract class ShareContent {

    /** Puts this content on the share screen's intent. */
    public abstract void writeTo(Intent intent);
}
