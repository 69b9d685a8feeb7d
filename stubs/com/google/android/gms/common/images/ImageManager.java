/*
 * Stand-in for the Play services ImageManager (no registry serves it): loads the image that a Uri
 * names (a resource, file or content Uri) and hands it over on the main thread, to an ImageView or
 * to a listener. A Uri that names no image gives a null drawable.
 */
package com.google.android.gms.common.images;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;

public final class ImageManager {

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ImageManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ImageManager create(Context context) {
        return new ImageManager(context);
    }

    public interface OnImageLoadedListener {
        void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable);
    }

    public void loadImage(final ImageView imageView, final Uri uri) {
        final Drawable drawable = load(uri);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                imageView.setImageDrawable(drawable);
            }
        });
    }

    public void loadImage(final OnImageLoadedListener listener, final Uri uri) {
        final Drawable drawable = load(uri);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onImageLoaded(uri, drawable, drawable != null);
            }
        });
    }

    private Drawable load(Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return Drawable.createFromStream(in, uri.toString());
        } catch (Exception e) {
            return null;
        }
    }
}
