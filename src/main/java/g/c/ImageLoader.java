/*
 * Every loader except loadGif goes through load, which opens the address inside a callable,
 * decodes one bitmap and sets it on the view, with threading from RxHelper.applySchedulers.
 * Addresses beginning with ThemeManager.ASSET_PREFIX are read from the app's assets. Any other
 * address is resolved against the theme-server setting, so a relative path joins it and a full URL
 * is used as is. loadGif instead decodes a local file into a drawable on the calling thread.
 */
package g.c;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import app.common.AppPreferences;
import app.core.RxHelper;
import pl.droidsonroids.gif.GifImageView;
import rx.Observable;

/**
 * Shows theme images: from the app's assets (file:///android_asset/...) or from the theme server
 * (an address relative to the theme-server setting, or a full one), decoded off the main thread.
 */
public class ImageLoader {

    public static void loadBackground(Context context, String url, ImageView view) {
        load(context, url, view);
    }

    public static void loadAvatar(Context context, String url, ImageView view) {
        load(context, url, view);
    }

    public static void loadRejectIcon(Context context, String url, ImageView view) {
        load(context, url, view);
    }

    public static void loadAcceptIcon(Context context, String url, ImageView view) {
        load(context, url, view);
    }

    /**
     * A downloaded GIF file.
     */
    public static void loadGif(Context context, String path, GifImageView view) {
        // Runs on the caller's thread. A null drawable from createFromPath clears the view.
        view.setImageDrawable(Drawable.createFromPath(path));
    }

    /**
     * The built-in theme's bundled GIF.
     */
    public static void loadDefaultGif(Context context, String path, GifImageView view) {
        // Goes through BitmapFactory like the other images, so the view gets a single still frame.
        load(context, path, view);
    }

    private static void load(Context context, String url, ImageView view) {
        // A null or empty address returns without touching the view, which keeps whatever image it
        // had.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The callable captures the application context rather than the context passed in.
        Context appContext = context.getApplicationContext();
        Observable.fromCallable(() -> {
            // try-with-resources closes the stream whether decoding succeeds or throws. An
            // IOException reaches printStackTrace and leaves the view unchanged.
            try (InputStream in = open(appContext, url)) {
                return BitmapFactory.decodeStream(in);
            }
        }).compose(RxHelper.applySchedulers())
                .subscribe(view::setImageBitmap, Throwable::printStackTrace);
    }

    private static InputStream open(Context context, String url) throws IOException {
        if (url.startsWith(ThemeManager.ASSET_PREFIX)) {
            // Strips the prefix, so the prefix followed by theme/bg.png opens theme/bg.png in the
            // assets.
            return context.getAssets().open(url.substring(ThemeManager.ASSET_PREFIX.length()));
        }
        // java.net.URL resolves a relative path against the setting, replacing its last path
        // segment unless the setting ends with a slash. A full URL in url replaces the base
        // entirely.
        return new URL(new URL(AppPreferences.getThemeServer()), url).openStream();
    }
}
