package com.welvelio.callshow;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import app.common.AppPreferences;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

/** Shared test helpers: the theme server folder served over HTTP, synchronous I/O work, looper idling. */
public final class TestSupport {
    public static final File THEME_FOLDER = new File("stubs/themeserver");
    /** What the app asks for to show calls, read the call log and contacts, and end a call. */
    public static final String[] PHONE_PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_CONTACTS, Manifest.permission.ANSWER_PHONE_CALLS};

    private TestSupport() {
    }

    /** Serves the files of a folder on a free port of this machine, as a plain static file server. */
    public static HttpServer serve(File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            File file = new File(folder, exchange.getRequestURI().getPath().substring(1));
            if (file.isFile()) {
                byte[] body = Files.readAllBytes(file.toPath());
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    /** A copy of the theme server's folder, for a test that changes what the server holds. */
    public static File copyThemeFolder(File dest) throws IOException {
        try (Stream<Path> files = Files.walk(THEME_FOLDER.toPath())) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = dest.toPath().resolve(THEME_FOLDER.toPath().relativize(file).toString());
                if (!Files.exists(target)) {
                    Files.copy(file, target);
                }
            }
        }
        return dest;
    }

    /** Points the app's theme-server setting at the given server. */
    public static void useThemeServer(Context context, HttpServer server) {
        context.getSharedPreferences("callshow", Context.MODE_PRIVATE).edit()
                .putString(AppPreferences.THEME_SERVER, "http://localhost:" + server.getAddress().getPort() + "/")
                .commit();
    }

    /** Runs Schedulers.io() work on the calling thread, so that a test sees its results in order. */
    public static void runIoInline() {
        RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.immediate());
    }

    /** The windows the app has added through its WindowManager (overlays, the call screen). */
    public static List<View> windowViews(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
    }

    /** Answers the activity's last permission request as the user would: all granted or all denied. */
    public static void answerPermissions(Activity activity, int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, result);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
