package com.garnovex.net;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.garnovex.stubserver.CloudServer;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/**
 * Test helper: one replacement server per test run on a free local port, with the app's server
 * setting pointed at it (or at a closed port, for a server that cannot be reached).
 */
public final class LocalCloud {
    public static final String USER = "surveyor";
    public static final String PASSWORD = "secret";
    private static CloudServer server;
    private static File root;

    public static synchronized File start(Context context) throws IOException {
        if (server == null) {
            root = Files.createTempDirectory("cloud").toFile();
            server = new CloudServer(root, USER, PASSWORD, 0);
        }
        pointAt(context, server.url());
        return root;
    }

    public static void pointAtClosedPort(Context context) throws IOException {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        pointAt(context, "http://127.0.0.1:" + port + "/");
    }

    private static void pointAt(Context context, String url) {
        context.getSharedPreferences(HttpManager.PREFERENCE_FILE, Context.MODE_PRIVATE).edit()
                .putString(HttpManager.KEY_SERVER_URL, url).commit();
        HttpManager.getInstance(context);
    }

    /** Runs the main looper until done answers true (answers arrive there), at most 10 s. */
    public static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
