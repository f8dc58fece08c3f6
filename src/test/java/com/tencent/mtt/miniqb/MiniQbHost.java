/*
 * JUnit rule that starts a loopback HTTP server and a fresh HostActivity before each test, and
 * closes the mini browser, the file reader and the server afterwards. Tests drive the host through
 * start and read activity.callbacks. Because the server answers on its own threads, the idle and
 * waitFor helpers alternate advancing the paused main looper with real sleeps. The text helpers
 * walk visible view trees, topmost showing dialog first, to read or tap views by their exact text.
 */
package com.tencent.mtt.miniqb;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.tencent.mtt.miniqb.base.MiniQbController;
import com.tencent.mtt.miniqb.base.ui.ViewRegistry;
import com.tencent.mtt.miniqb.basemodule.env.AppContext;
import com.tencent.mtt.miniqb.download.business.upgrade.DownloadManager2;
import com.tencent.mtt.miniqb.example.HostActivity;

import dalvik.system.DexClassLoader;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's start for the tests (example's HostActivity: MidPage.init with a DexClassLoader and a
 * folder holding miniqbres.apk) and a loopback server with pages A (linking to B) and B, a page with a picture, a text
 * file, a redirect to a tel: link and a package (/qb.apk) sent slowly in 40 parts (1.6 s).
 */
public class MiniQbHost extends ExternalResource {
    /**
     * Body of /file.txt; it is public so download tests can compare the received content with it.
     */
    public static final String TEXT = "下载的内容\n";
    public HostActivity activity;
    private HttpServer server;

    @Override
    protected void before() throws Exception {
        // Port 0 lets the system pick a free port, and url() reads it back from the server's
        // address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        serve(server, "/a.html", "text/html; charset=utf-8", "<html><head><title>页面 A</title></head><body><p>A</p><a href=\"b.html?x=1&amp;y=2\">B</a></body></html>");
        serve(server, "/b.html", "text/html; charset=utf-8", "<html><head><title>页面 B</title></head><body>B</body></html>");
        serve(server, "/file.txt", "text/plain; charset=utf-8", TEXT);
        serve(server, "/pic.html", "text/html; charset=utf-8", "<html><head><title>图片</title></head><body><img src=\"pic.png\"></body></html>");
        serve(server, "/pic.png", "image/png", "png");
        // Replies 302 with a Location header and no body (length -1), so a client following it
        // meets a tel: address.
        server.createContext("/dial", ex -> {
            ex.getResponseHeaders().set("Location", "tel:10086");
            ex.sendResponseHeaders(302, -1);
            ex.close();
        });
        server.createContext("/qb.apk", ex -> {
            // Declares 40 × 4096 = 163840 bytes up front. Each chunk is flushed and followed by a
            // 40 ms sleep, which spreads the body over about 1.6 s so progress can be watched
            // mid-transfer.
            ex.sendResponseHeaders(200, 40 * 4096);
            try (OutputStream os = ex.getResponseBody()) {
                for (int i = 0; i < 40; i++) {
                    os.write(new byte[4096]);
                    os.flush();
                    sleep(40);
                }
            } catch (Exception e) {
                // the client went away
            }
        });
        // The server must be running before the activity starts, because the tests load pages
        // straight away.
        server.start();
        // DownloadManager2 keeps its package task and address for the process: each test starts with a new one.
        Field instance = DownloadManager2.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // setup() runs the activity through create, start and resume before initMiniQb is called
        // on it.
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        activity.initMiniQb();
    }

    /** The engine stand-in as MidPage.init loads it, for a test without the host activity. */
    public static Context initEngine() {
        // Prepares the application context and hands the controller a DexClassLoader whose parent
        // is the test's class loader, so the engine's classes resolve from the test classpath.
        Context context = RuntimeEnvironment.getApplication();
        AppContext.initialize(context);
        DexClassLoader loader = new DexClassLoader("", context.getCacheDir().getPath(), null, MiniQbHost.class.getClassLoader());
        MiniQbController.getInstance().initWebViewWrapper(context, loader, null);
        return context;
    }

    @Override
    protected void after() {
        // The mini browser is closed only if a page view is still open; the file reader is closed
        // in every case.
        if (MiniQbController.midPageView != null) {
            MiniQbController.getInstance().closeMiniQb();
        }
        MiniQbController.getInstance().closeFileReader();
        server.stop(0);
    }

    /** Answers path with this body (UTF-8) and content type. */
    public static void serve(HttpServer server, String path, final String type, String body) {
        // The body is encoded once, outside the handler, so the declared length always equals the
        // bytes written.
        final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        server.createContext(path, ex -> {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, bytes.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        });
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** HostActivity's entry points, e.g. start("url", url(...)); callbacks land in activity.callbacks. */
    public int start(String... args) {
        // Returns the host's result code after letting the start settle; tests treat 0 as success.
        int code = activity.start(args);
        idle();
        return code;
    }

    public List<String> callbacks() {
        return activity.callbacks;
    }

    /** Lets the main looper and the background fetches run a little. */
    public void idle() {
        // Each round advances the looper by 100 ms and sleeps 20 ms of real time, about 1 s of
        // looper time and 200 ms of wall time in total, so server threads and background fetches
        // can answer between rounds.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sleep(20);
        }
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier done) {
        // The deadline is wall-clock time. Each round advances the looper by 50 ms and sleeps 20
        // ms, and the final assert fails the test if the condition still does not hold after 10 s.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Turns InterruptedException into an unchecked exception so lambdas and helpers need no throws
     * clause.
     */
    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** All text of the top bar. */
    public String topBar() {
        // The top bar is held by a weak reference. When the reference is missing or cleared,
        // collect receives null and the result is empty.
        WeakReference<View> ref = ViewRegistry.cache.get("topbar");
        StringBuilder sb = new StringBuilder();
        collect(ref != null ? ref.get() : null, null, sb);
        return sb.toString();
    }

    /** Taps the shown view with this text, in the topmost window that has one. */
    public void tap(String text) {
        // Text views inside buttons often have no click listener, so the tap climbs to the nearest
        // ancestor that has one. If none has one, the tap lands on the top ancestor reached.
        View v = find(text);
        assertTrue("no view: " + text, v != null);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        idle();
    }

    /** All shown text of the topmost dialog. */
    public String dialogText() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        StringBuilder sb = new StringBuilder();
        // Walks from the newest dialog back and stops at the first showing dialog that yields any
        // text.
        for (int i = dialogs.size() - 1; i >= 0 && sb.length() == 0; i--) {
            if (dialogs.get(i).isShowing()) {
                collect(dialogs.get(i).getWindow().getDecorView(), null, sb);
            }
        }
        return sb.toString();
    }

    /**
     * Showing dialogs are searched newest first, so a dialog covering the activity wins; the
     * activity window is searched only when no dialog matches.
     */
    public View find(String text) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                View v = collect(dialogs.get(i).getWindow().getDecorView(), text, new StringBuilder());
                if (v != null) {
                    return v;
                }
            }
        }
        return collect(activity.getWindow().getDecorView(), text, new StringBuilder());
    }

    /**
     * Depth-first walk that skips any view that is not VISIBLE, together with its subtree. Every
     * TextView reached adds its text and a space to sb, and the first one whose text equals text
     * exactly is returned. With a null text nothing matches, so the walk only collects.
     */
    private static View collect(View v, String text, StringBuilder sb) {
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            sb.append(t).append(' ');
            return t.toString().equals(text) ? v : null;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = collect(((ViewGroup) v).getChildAt(i), text, sb);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
