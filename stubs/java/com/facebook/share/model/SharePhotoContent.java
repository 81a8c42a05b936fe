// Stand-in for the Facebook SDK's SharePhotoContent (the SDK can't be reached): pictures to share.
package com.facebook.share.model;

import android.content.Intent;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public final class SharePhotoContent extends ShareContent {

    private final List<SharePhoto> mPhotos;

    private SharePhotoContent(Builder builder) {
        mPhotos = new ArrayList<>(builder.mPhotos);
    }

    @Override
    public void writeTo(Intent intent) {
        ArrayList<Bitmap> bitmaps = new ArrayList<>();
        for (SharePhoto photo : mPhotos) {
            bitmaps.add(photo.mBitmap);
        }
        intent.putParcelableArrayListExtra("photos", bitmaps);
    }

    public static final class Builder {
        private final List<SharePhoto> mPhotos = new ArrayList<>();

        public Builder addPhoto(SharePhoto photo) {
            mPhotos.add(photo);
            return this;
        }

        /**
         * An empty photo list is taken here; the SDK rejects it with a FacebookException when the
         * dialog is shown.
         */
        public SharePhotoContent build() {
            return new SharePhotoContent(this);
        }
    }
}
