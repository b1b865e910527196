/*
 * Streams a theme GIF from the theme server into a .part file beside ThemeManager's file for the
 * theme id, reporting whole percentages, then renames the .part file onto that file. download
 * subscribes on Schedulers.io with no observeOn, so every callback, progress included, runs on an
 * io thread. A caller that touches views must switch threads itself. Any IOException, including a
 * failed rename, ends in onDownloadFailed. Success passes the final file. Nothing here touches
 * ThemeManager's downloading set.
 */
package g.c;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.inject.Inject;

import app.common.AppPreferences;
import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Downloads a theme's GIF to ThemeManager's file for it, on a worker thread. The file appears only
 * once complete.
 */
public class ThemeDownloader {

    public interface DownloadCallback {
        void onDownloadSuccess(File file);

        /**
         * 0..100
         */
        void onDownloadProgress(int progress);

        void onDownloadFailed();
    }

    private final ThemeManager mThemeManager;

    @Inject
    public ThemeDownloader(ThemeManager themeManager) {
        mThemeManager = themeManager;
    }

    public void download(String url, int themeId, DownloadCallback callback) {
        // getThemeFile is called inside the callable, so it too runs on the io thread.
        Observable.fromCallable(() -> fetch(url, mThemeManager.getThemeFile(themeId), callback))
                .subscribeOn(Schedulers.io())
                .subscribe(callback::onDownloadSuccess, throwable -> {
                    throwable.printStackTrace();
                    callback.onDownloadFailed();
                });
    }

    private File fetch(String url, File target, DownloadCallback callback) throws IOException {
        // A .part left by a run that stopped without an IOException is overwritten next time,
        // because FileOutputStream truncates.
        File part = new File(target.getPath() + ".part");
        // The result of mkdirs is ignored. If the folder can't be made, opening the output stream
        // throws and the download fails.
        target.getParentFile().mkdirs();
        // The address is resolved against the theme-server setting, as ImageLoader does.
        HttpURLConnection connection = (HttpURLConnection) new URL(new URL(AppPreferences.getThemeServer()), url).openConnection();
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
            // getContentLength returns -1 when the server sends no length. Progress is then never
            // reported.
            int length = connection.getContentLength();
            byte[] buffer = new byte[8192];
            long done = 0;
            int percent = -1;
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                done += n;
                // done is a long, so done * 100 can't overflow. Progress fires only when the whole
                // percent changes. For example, with length 200000, the first 8192 bytes report 4
                // and the next chunk (16384) reports 8.
                if (length > 0 && done * 100 / length != percent) {
                    percent = (int) (done * 100 / length);
                    callback.onDownloadProgress(percent);
                }
            }
        } catch (IOException e) {
            // The streams are already closed when this catch runs, so deleting the .part file
            // works before the exception is rethrown to download's error path.
            part.delete();
            throw e;
        } finally {
            // Runs on success and failure alike, including when getInputStream itself throws.
            connection.disconnect();
        }
        if (!part.renameTo(target)) {
            // renameTo reports failure by returning false, so the failure is turned into an
            // IOException to reach onDownloadFailed. The .part file stays in that case.
            throw new IOException("cannot keep " + target);
        }
        return target;
    }
}
