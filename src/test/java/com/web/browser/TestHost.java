/*
 * Each helper that waits alternates running the main looper's queued messages with real sleeps,
 * because the app's background threads and the local HTTP server deliver results from outside the
 * looper. A test usually copies and edits the server data with backendData, starts it with
 * startBackend, calls LaterStart.begin when that is the application, starts a screen with start,
 * then waits with await or settle and reads app objects with provided. recorded only answers once
 * a server is running.
 */
package com.web.browser;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.web.browser.ui.activity.HomeActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Stream;

import javax.inject.Provider;

import iron.web.jalepano.browser.R;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import rx.Observable;
import server.Server;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: starting a screen the way the system does, or the app itself once a test
 * has laid out an earlier run's state; letting the app's background work and main-thread messages
 * settle, or waiting for a condition; the replacement server on the config URL's port and what it
 * recorded; the app's singletons from its own graph.
 */
public final class TestHost {

    private TestHost() {
    }

    /** Runs the main looper until it has stayed idle for a while; background threads run meanwhile. */
    public static void settle() {
        // quiet counts consecutive rounds that began with an empty queue; eight such rounds, about
        // 200 ms, end the wait, any new message resets the count to zero, and 200 rounds is the
        // cap.
        int quiet = 0;
        for (int i = 0; i < 200 && quiet < 8; i++) {
            // Idleness is read before idle() runs, so a round that still had messages to run never
            // counts as quiet.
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
        // This has to come before the activity is built, so that its receivers register with the
        // fresh instance.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Settling after setup lets the start-up work the screen posted finish before the test
        // looks at it.
        settle();
        return activity;
    }

    /** A copy of the replacement server's data (stubs/server) that a test may edit before it starts. */
    public static Path backendData() throws IOException {
        Path copy = Files.createTempDirectory("backend");
        Path source = Paths.get("stubs/server");
        try (Stream<Path> files = Files.walk(source)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                // The root itself relativizes to an empty path and resolves to the copy, which
                // createDirectories leaves as it is.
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

    /**
     * The app, started by the test once the state of an earlier run is in place (the app's start
     * reads it).
     */
    public static class LaterStart extends App {
        /**
         * The framework's call does nothing; begin() runs App's real start later, so a test calls
         * begin before it starts a screen.
         */
        @Override
        public void onCreate() {
        }

        public void begin() {
            super.onCreate();
        }
    }

    public static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    public static void idle(long ms) throws InterruptedException {
        // Runs for the given wall-clock time, then once more so that messages posted during the
        // last sleep are handled too.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void await(Callable<Boolean> condition) throws Exception {
        // Up to 500 rounds of 20 ms, about ten seconds; the condition is called again for the
        // assert, so it must give the same answer when repeated.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("condition not reached", condition.call());
    }

    /**
     * Config loads that earlier tests' apps left running (1 s delay, 3 retries) end against a closed
     * port before a test that counts requests starts its server.
     */
    public static void quiet() throws InterruptedException {
        idle(5000);
    }

    /** The next service the app started of this class (those of other classes before it are passed), or null. */
    public static Intent startedService(Class<?> service) {
        // Each call takes services off the shadow's queue, so a second call for the same class
        // returns its next start, and skipped services are gone for later calls.
        for (Intent i; (i = shadowOf(App.getInstance()).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(service.getName())) return i;
        }
        return null;
    }

    public static JSONObject recorded() throws Exception {
        // Asks the replacement server, on the default port 80, for what it has recorded, and
        // parses the body as one JSON object.
        return new JSONObject(new OkHttpClient().newCall(new Request.Builder()
                .url("http://127.0.0.1/recorded").build()).execute().body().string());
    }

    public static JSONObject readJson(Path dir, String name) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(dir.resolve(name)), StandardCharsets.UTF_8));
    }

    public static void write(Path dir, String name, String text) throws Exception {
        Files.write(dir.resolve(name), text.getBytes(StandardCharsets.UTF_8));
    }

    public static List<String> tiles(HomeActivity home) {
        List<String> out = new ArrayList<>();
        collect(home.findViewById(R.id.home_view), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // Pre-order walk, so titles come in layout order; a view with the title id is cast to
        // TextView directly.
        if (view.getId() == R.id.home_view_item_title) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** The app's singleton behind the named provider field of its component. */
    @SuppressWarnings("unchecked")
    public static <T> T provided(String provider) {
        try {
            // The field is looked up on the component's runtime class, so the name must match it
            // exactly; a wrong name fails the test as an AssertionError.
            Field field = App.getInstance().appComponent.getClass().getDeclaredField(provider);
            field.setAccessible(true);
            return ((Provider<T>) field.get(App.getInstance().appComponent)).get();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The first value the observable gives, once it has come. */
    public static <T> T await(Observable<T> observable) throws Exception {
        AtomicReference<T> value = new AtomicReference<>();
        // Each emission overwrites the reference and the wait ends at the first non-null one, so
        // an observable that only emits null makes the await time out.
        observable.subscribe(value::set);
        await(() -> value.get() != null);
        return value.get();
    }
}
