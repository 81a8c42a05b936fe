// Stand-in for the game-service library's ImageManager: loads the images of the in-process game
// service (player images) by their content URI and hands them to the listener on the main looper;
// the drawable is null when the service has no such image.
package com.google.android.gms.common.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import client.GameService;

public final class ImageManager {

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private ImageManager(Context context) {
        mContext = context;
    }

    public static ImageManager create(Context context) {
        return new ImageManager(context);
    }

    public void loadImage(final OnImageLoadedListener listener, final Uri uri) {
        Bitmap bitmap = GameService.get().getImage(uri);
        final Drawable drawable = bitmap != null ? new BitmapDrawable(mContext.getResources(), bitmap) : null;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onImageLoaded(uri, drawable, true);
            }
        });
    }

    public interface OnImageLoadedListener {
        void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable);
    }
}
