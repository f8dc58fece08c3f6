/*
 * Drives HostActivity end to end without a device. main passes the arguments on through a system
 * property, runs the single JUnit method and turns its outcome into the exit code. run starts the
 * stub WUP server, creates and initialises the activity, calls start, then advances the main
 * looper so that posted work completes. Afterwards it reads the browser's singletons (main window
 * provider, controller, view registry) to print the page state, and snapshots the topmost window
 * into a PNG.
 */
package com.tencent.mtt.miniqb.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tbscommonbasemodule.wup.server.WUPServer;
import com.tencent.mtt.miniqb.base.MiniQbController;
import com.tencent.mtt.miniqb.base.WebTabManager;
import com.tencent.mtt.miniqb.base.ui.MainWindowProvider;
import com.tencent.mtt.miniqb.base.ui.MidPageView;
import com.tencent.mtt.miniqb.base.ui.ViewRegistry;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

/**
 * Runs the host activity under Robolectric: main(args) -> the entry point asked for, lets the
 * main looper run, prints what the window shows and writes a PNG of it (miniqb.png, default
 * target/miniqb-window.png); -Dminiqb.log=true also prints the log. Not a test; JUnit is only how Robolectric is started.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    public static void main(String[] args) {
        // Robolectric runs its own copy of this class, so the arguments go over as a property.
        System.setProperty("miniqb.args", String.join("\n", args.length > 0 ? args : new String[]{"url", "http://127.0.0.1:8000/a.html"}));
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure f : result.getFailures()) {
            System.out.println("failed: " + f.getMessage());
            System.out.println(f.getTrace());
        }
        // Any failure, including an exception thrown inside run, gives exit status 1.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // The WUP request server (stubs/) the download sheet's security check asks; hosts listed in
        // -Dminiqb.risky=a.example,b.example are answered as risky.
        String risky = System.getProperty("miniqb.risky", "");
        // An empty property means no risky hosts; otherwise the value is split on commas, and the
        // names are not trimmed.
        WUPServer wup = new WUPServer(risky.isEmpty() ? Collections.<String>emptyList() : Arrays.asList(risky.split(",")));
        System.out.println("wup server: " + wup.start());
        // setup() takes the activity through create, start and resume, so it has a window before
        // initMiniQb and start need one.
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        activity.initMiniQb();
        if (Boolean.getBoolean("miniqb.log")) {
            // This is set after initMiniQb, so only log lines written from here on are printed to
            // stdout.
            ShadowLog.stream = System.out;
        }
        int code = activity.start(System.getProperty("miniqb.args").split("\n"));
        System.out.println("return code: " + code);
        // Each of the 50 rounds advances the main looper's clock by 100 ms (5 s in total) and runs
        // what falls due. The 40 ms real sleep gives other threads time to post their results.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(40);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        // Each of these getters can return null when the entry point opened nothing of that kind,
        // hence the guards below.
        MidPageView mpv = MainWindowProvider.getInstance().getMidPageView();
        Dialog reader = MiniQbController.getInstance().fileReaderDialog;
        System.out.println("mid page open: " + (mpv != null && mpv.isShowing()));
        if (mpv != null) {
            System.out.println("page url: " + mpv.getCurrentUrl());
            System.out.println("page title: " + mpv.getCurrentTitle());
            // The top bar is looked up by the "topbar" key in ViewRegistry's cache of weak
            // references; text() copes with a missing or collected entry.
            System.out.println("top bar: " + text(ViewRegistry.cache.get("topbar")));
            System.out.println("full screen: " + mpv.isFullScreen());
        }
        WebTabManager tabs = MiniQbController.getInstance().getMiniQbHelper();
        System.out.println("tabs: " + (tabs != null && tabs.getTabs() != null ? tabs.getTabs().size() : 0));
        System.out.println("document reader open: " + (reader != null && reader.isShowing()));
        System.out.println("callbacks: " + activity.callbacks);
        // The picture is of the topmost window: the last dialog still showing, else the activity.
        View window = activity.getWindow().getDecorView();
        // Dialogs are visited in the order they were shown, so the last one still showing wins.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                System.out.println("open dialog: " + d.getClass().getName());
                window = d.getWindow().getDecorView();
            }
        }
        File png = new File(System.getProperty("miniqb.png", "target/miniqb-window.png"));
        writePng(window, png);
        System.out.println("window picture: " + png.getAbsolutePath());
        wup.stop();
    }

    /** All text of a view and its children, e.g. the top bar's url or title. */
    private static String text(WeakReference<View> ref) {
        // A missing entry or a view that has been collected yields an empty string.
        View v = ref != null ? ref.get() : null;
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString().trim();
    }

    /**
     * Walks the tree depth-first. Each TextView's text (EditText and Button included, as TextView
     * subclasses) is followed by a space, and other leaf views add nothing.
     */
    private static void collect(View v, StringBuilder sb) {
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append(' ');
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    private static void writePng(View view, File file) throws Exception {
        // The display size sets the picture size. Measuring with EXACTLY and laying out at 0,0
        // gives the view that size even if it has never been laid out.
        int w = view.getResources().getDisplayMetrics().widthPixels;
        int h = view.getResources().getDisplayMetrics().heightPixels;
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // getAbsoluteFile comes first, so a bare file name still has a parent directory to create.
        file.getAbsoluteFile().getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }
}
