/*
 * Shared helpers for the Robolectric tests, all static and used from the test thread. startBackend
 * launches backend.BackendServer once per JVM and routes the JVM's http traffic to it through the
 * proxy properties, so the app's requests to any http host reach it. The other helpers replay what
 * Robolectric only records: runStartedServices runs the services the app started, next builds the
 * activity a screen started, and waitFor lets worker threads finish while the main looper is
 * drained. describe turns a view tree into text for comparisons, and apk builds a minimal package
 * with aapt for install tests.
 */
package org.jz.virtual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/**
 * What the tests share: the backend stand-in on a free local port reached through the JVM's http
 * proxy setting, waiting for the app's worker threads, and following the screens it starts.
 */
public final class TestSupport {

    /**
     * Stays null until the first startBackend call, so it also marks that the server is running;
     * later calls return the same folder.
     */
    private static File reports;

    private TestSupport() {
    }

    /** Starts the backend stand-in once per JVM on stubs/backend/data; returns its report folder. */
    public static synchronized File startBackend() throws Exception {
        // Together with the synchronized method, this check keeps it to one server and one proxy
        // setting per JVM.
        if (reports == null) {
            int port;
            // Port 0 asks the OS for a free port. The socket closes at the end of this block, so
            // the server can bind that port itself.
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            reports = Files.createTempDirectory("reports").toFile();
            // Port, data folder and report folder are passed as strings, in that order.
            backend.BackendServer.main(new String[]{String.valueOf(port), "stubs/backend/data", reports.getPath()});
            // HttpURLConnection-based clients read these properties, so a request to any http host
            // name in the tests goes to this local server.
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(port));
        }
        return reports;
    }

    /** Runs each service that the app has started, as the system would. */
    public static void runStartedServices(Application app) throws Exception {
        Intent intent;
        // Each call takes the next recorded service intent, so the loop also runs services started
        // by an onStartCommand inside it, until none are left.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Only explicit intents work here, because an implicit one has no component to name
            // the class.
            Class<? extends Service> service = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            // Every service gets flags 0 and start id 1.
            Robolectric.buildService(service, intent).create().startCommand(0, 1);
        }
    }

    /** Runs the main looper, and gives the worker threads time, until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // The deadline is 15 s. With 20 ms sleeps, that allows roughly 750 checks.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Idle the looper before checking, so callbacks that worker threads posted to the main
            // thread have run and can satisfy the condition.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // Real time passes here for threads that the looper does not drive.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt is wrapped as an unchecked exception, so callers need not declare
                // it.
                throw new RuntimeException(e);
            }
        }
        // Reached only when the condition never held. fail throws, and the message names what was
        // awaited.
        fail("timed out waiting for " + what);
    }

    /** Builds the activity that the given one started last, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        // Reading the intent removes it from the shadow, so a second call returns the activity
        // started after it, or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        // Class names are compared rather than Class objects, so the failure message says which
        // screen was actually started.
        if (!expected.getName().equals(intent.getComponent().getClassName())) {
            fail("started " + intent.getComponent().getClassName());
        }
        // The activity is built from the recorded intent, so it sees the same data and extras.
        // setup() takes it to the resumed state.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** The texts a screen shows, one line per visible view that has an id or a text. */
    public static String describe(View view) {
        StringBuilder out = new StringBuilder();
        describe(view, "", out);
        return out.toString();
    }

    /**
     * Called recursively, adding two spaces of indent per level, e.g. "Banner #banner" with its
     * children below at two spaces.
     */
    private static void describe(View view, String indent, StringBuilder out) {
        // A view that is not visible is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // getResourceEntryName gives the bare id name, without package or type.
        String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? String.valueOf(((TextView) view).getText()) : "";
        // Views that have neither an id nor a text print nothing, but their children are still
        // visited.
        if (!id.isEmpty() || !text.isEmpty()) {
            out.append(indent).append(view.getClass().getSimpleName()).append(id.isEmpty() ? "" : " #" + id)
                    .append(text.isEmpty() ? "" : " \"" + text + "\"").append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), indent + "  ", out);
            }
        }
    }

    /** An APK made by aapt from a manifest naming only the package and its label. */
    public static File apk(String pkg) throws Exception {
        // Each call makes a new temp folder, so two packages never overwrite each other's files.
        File dir = Files.createTempDirectory("apk").toFile();
        File manifest = new File(dir, "AndroidManifest.xml");
        // pkg is put into the XML unescaped, so it must be a plain package name.
        Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\""
                + pkg + "\"><application android:label=\"" + pkg + "\"/></manifest>").getBytes());
        File apk = new File(dir, pkg + ".apk");
        // inheritIO shows aapt's output in the test log. The framework resource APK lets the
        // android: attributes resolve.
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(),
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).inheritIO().start();
        // A nonzero exit fails the test here, rather than later at install time.
        assertEquals(0, aapt.waitFor());
        return apk;
    }
}
