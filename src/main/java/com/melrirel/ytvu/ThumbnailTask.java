/*
 * The static load is the only way in: it clears the view, tags it with the URL and starts a task
 * on the shared pool. The task decodes the image in the background, and onPostExecute shows it
 * only if the view still carries that tag.
 */
package com.melrirel.ytvu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads a list row's thumbnail off the main thread. A thumbnail that can't be had leaves the
 * image empty, and a row that was reused for another item keeps its own.
 */
public class ThumbnailTask extends AsyncTask<Void, Void, Bitmap> {
    private final ImageView imageView;
    private final String thumbUrl;

    public static void load(ImageView imageView, String thumbUrl) {
        // Clearing first keeps a recycled row from showing the previous item's picture while this
        // one loads.
        imageView.setImageDrawable(null);
        imageView.setTag(thumbUrl);
        // The shared pool lets many rows load at once instead of waiting in the default serial
        // queue.
        new ThumbnailTask(imageView, thumbUrl).executeOnExecutor(THREAD_POOL_EXECUTOR);
    }

    private ThumbnailTask(ImageView imageView, String thumbUrl) {
        this.imageView = imageView;
        this.thumbUrl = thumbUrl;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        try (InputStream in = new URL(thumbUrl).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // A reused row is retagged by a later load call, so an older task that finds a different
        // tag leaves the row alone.
        if (bitmap != null && thumbUrl.equals(imageView.getTag())) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
