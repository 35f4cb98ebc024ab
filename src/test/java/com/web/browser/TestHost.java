package com.web.browser;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import server.Server;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: starting a screen the way the system does, letting the app's background
 * work and main-thread messages settle, and the replacement server on the config URL's port.
 */
public final class TestHost {

    private TestHost() {
    }

    /** Runs the main looper until it has stayed idle for a while; background threads run meanwhile. */
    public static void settle() {
        int quiet = 0;
        for (int i = 0; i < 200 && quiet < 8; i++) {
            boolean idle = shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            quiet = idle ? quiet + 1 : 0;
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Starts a screen. The support library's LocalBroadcastManager keeps its instance in a static
     * field bound to the first test's application; it is dropped so that this test's app gets its
     * own, as a device's single app does.
     */
    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    /** A copy of the replacement server's data (stubs/server) that a test may edit before it starts. */
    public static Path backendData() throws IOException {
        Path copy = Files.createTempDirectory("backend");
        Path source = Paths.get("stubs/server");
        try (Stream<Path> files = Files.walk(source)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = copy.resolve(source.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else if (!file.toString().endsWith(".java")) {
                    Files.copy(file, target);
                }
            }
        }
        return copy;
    }

    /** The replacement server on the config URL's port (80), serving the given data. */
    public static Server startBackend(Path data) throws IOException {
        return Server.start(data, 80);
    }
}
