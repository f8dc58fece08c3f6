/*
 * Runs download flows through the MiniQbHost rule, which starts the host activity with an action
 * and URLs and serves the test files. The helpers find a stored task by URL, drain the application
 * shadow's started activities to count matching intents, read the percentage from the dialog text
 * and find views by type. Tests tap labels, wait on the task store with waitFor, then idle before
 * checking views, so callbacks posted by download threads have run. The upgrade tests share the
 * DownloadManager2 instance and a system property, which is cleared in a finally block.
 */
package com.tencent.mtt.miniqb.download.business;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.miniqb.MiniQbHost;
import com.tencent.mtt.miniqb.base.MidPage;
import com.tencent.mtt.miniqb.base.MiniQbController;
import com.tencent.mtt.miniqb.basemodule.ui.BadgeImageView;
import com.tencent.mtt.miniqb.download.business.upgrade.DownloadManager2;
import com.tencent.mtt.miniqb.download.engine.core.task.impl.model.DownloadTask;
import com.tencent.mtt.miniqb.download.engine.core.utils.file.IconSizeHelper;
import com.tencent.mtt.miniqb.download.engine.manager.DownloadTaskStore;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.ProgressButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Downloads from MidPage.onDownloadStart through the download sheet, the list and the full browser app's upgrade. */
@RunWith(RobolectricTestRunner.class)
public class DownloadSheetTest {
    /**
     * This is the label of the sheet option that hands the file to the full app; several tests
     * both find it and tap it.
     */
    static final String FULL_APP = "用完整版浏览器打开";
    /**
     * This system property key chooses the download address that the menu's upgrade fetches.
     */
    static final String URL_PREF = "miniqb.pref.ANDROID_MIDPAGE_QB_DOWNLOAD_URL";

    @Rule
    public final MiniQbHost host = new MiniQbHost();

    /**
     * Scans all stored tasks in a linear pass and returns null when no task has that URL, so
     * callers check for null before reading the task.
     */
    private DownloadTask task(String url) {
        for (DownloadTask t : DownloadTaskStore.getAllTasks()) {
            if (url.equals(t.getUrl())) {
                return t;
            }
        }
        return null;
    }

    private boolean completed(String url) {
        // task(url) is looked up twice; the null check on the first lookup guards the second.
        return task(url) != null && task(url).getStatus() == DownloadTask.STATUS_COMPLETED;
    }

    /** How many of the activities started since the last call match. */
    private int started(Predicate<Intent> which) {
        int n = 0;
        // The loop drains the queue until getNextStartedActivity returns null, so each intent is
        // counted once and the next call starts from an empty queue.
        for (Intent i; (i = shadowOf(host.activity.getApplication()).getNextStartedActivity()) != null; ) {
            n += which.test(i) ? 1 : 0;
        }
        return n;
    }

    private static boolean installer(Intent i) {
        return "application/vnd.android.package-archive".equals(i.getType());
    }

    @Test
    public void sheetButtonDownloadsTheFileAndTheWindowStays() throws Exception {
        String url = host.url("/file.txt");
        host.start("download", url, host.url("/a.html"), "text/plain");
        assertTrue(MiniQbController.getInstance().isMidPageShowing());
        assertNotNull(host.find("file.txt"));
        assertNotNull(host.find(FULL_APP));
        host.tap("普通下载");
        // The test waits on the stored task rather than on views, since the download runs off the
        // main thread.
        host.waitFor(() -> completed(url));
        assertEquals(MiniQbHost.TEXT, new String(Files.readAllBytes(task(url).getFile().toPath()), StandardCharsets.UTF_8));
        // Both idles run before the check, so any close that the completion posted would already
        // have happened.
        host.idle();
        host.idle();
        assertTrue(MiniQbController.getInstance().isMidPageShowing());
    }

    @Test
    public void aTaskIconIsSavedBesideItsFileEvenAtTheIconSize() {
        host.start("url", host.url("/a.html"));
        // The helper's icon side and twice that side are both tried, covering a bitmap already at
        // the icon size and one that needs scaling.
        int side = IconSizeHelper.getIconSize(host.activity).a;
        for (int px : new int[] {side, side * 2}) {
            // The expected name is the apk name with a leading dot and a .png.icon suffix, in the
            // directory passed to scaleIcon; for example, px 48 gives .app48.apk.png.icon.
            File icon = new File(host.activity.getFilesDir(), ".app" + px + ".apk.png.icon");
            IconCache.scaleIcon(Bitmap.createBitmap(px, px, Bitmap.Config.ARGB_8888), "app" + px + ".apk", icon.getParent());
            assertTrue(icon.getName(), icon.exists());
        }
    }

    @Test
    public void upgradeFromAWebPageInstallsOnceThenTheSheetHandsTheFileOverOnce() {
        String url = host.url("/qb.apk");
        host.start("url", host.url("/a.html"));
        // Starts the upgrade download as a web page would, naming the file host.apk; the check
        // below shows the task keeps that name.
        MidPage.startDownloadFromWebPage(host.activity, 1, url, "host", "host.apk", null);
        host.idle();
        assertNotNull(host.find("升级专业版,查看更多精彩"));
        host.tap("下载");
        host.waitFor(() -> completed(url));
        host.idle();
        assertEquals("host.apk", task(url).getFileName());
        // Completion starts the package installer exactly once, and started() also empties the
        // queue for the next count.
        assertEquals(1, started(DownloadSheetTest::installer));

        // The package is there: the sheet's full-app option installs it at once. Two sheets wait while it is
        // installed over the old copy (three broadcasts back to back), and each hands its file over once.
        host.start("download", host.url("/file.txt"), host.url("/a.html"), "text/plain");
        host.tap(FULL_APP);
        assertNull(host.find("正在升级最新版QQ浏览器\n接入文件打开通道"));
        assertEquals(1, started(DownloadSheetTest::installer));
        host.start("download", host.url("/file.txt"), host.url("/a.html"), "text/plain");
        host.tap(FULL_APP);
        assertEquals(1, started(DownloadSheetTest::installer));
        for (String action : new String[] {Intent.ACTION_PACKAGE_REMOVED, Intent.ACTION_PACKAGE_ADDED,
                Intent.ACTION_PACKAGE_REPLACED}) {
            host.activity.sendBroadcast(packageIntent(action).putExtra(Intent.EXTRA_REPLACING, true));
        }
        host.idle();
        // Counting by package name keeps any installer intents out of this count: each of the two
        // waiting sheets starts the package once.
        assertEquals(2, started(i -> "com.tencent.mtt".equals(i.getPackage())));

        // A fresh install is one PACKAGE_ADDED.
        host.start("download", host.url("/file.txt"), host.url("/a.html"), "text/plain");
        host.tap(FULL_APP);
        assertEquals(1, started(DownloadSheetTest::installer));
        host.activity.sendBroadcast(packageIntent(Intent.ACTION_PACKAGE_ADDED));
        host.idle();
        // One waiting sheet gives one start.
        assertEquals(1, started(i -> "com.tencent.mtt".equals(i.getPackage())));
    }

    private static Intent packageIntent(String action) {
        return new Intent(action, Uri.parse("package:com.tencent.mtt"));
    }

    private int shownPercent() {
        // The pattern takes the digits just before "% " in the dialog text; text containing 已完成
        // counts as 100, and no match gives -1.
        Matcher m = Pattern.compile("(\\d+)% ").matcher(host.dialogText());
        return host.dialogText().contains("已完成") ? 100 : m.find() ? Integer.parseInt(m.group(1)) : -1;
    }

    private static <T> T first(View v, Class<T> type) {
        // Children are searched depth first before the view itself, so the first match in child
        // order wins; the method returns null when nothing matches.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = first(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return type.isInstance(v) ? type.cast(v) : null;
    }

    private boolean badgeDrawn() {
        // Searches the row that holds the 文件下载 label, starting from that label's parent, for the
        // badge icon.
        BadgeImageView icon = first((View) host.find("文件下载").getParent(), BadgeImageView.class);
        boolean[] drawn = new boolean[1];
        // The Canvas subclass records any drawCircle call, so the badge counts as drawn if the
        // icon draws any circle into the 100×100 bitmap.
        icon.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                drawn[0] = true;
            }
        });
        return drawn[0];
    }

    @Test
    public void downloadListFollowsARunningTaskAndTheBadgeGoesWithTheLastOne() {
        String url = host.url("/qb.apk");
        host.start("url", host.url("/a.html"));
        host.tap("菜单");
        host.tap("文件下载");
        // Feeds a download as the page's callback would, after the list is already open, so the
        // list has to follow the new task.
        MidPage.onDownloadStart(host.activity, url, null, null, "application/octet-stream", null, host.url("/a.html"), 0, null, null);
        host.idle();
        host.tap("普通下载");
        // The test waits on the store until progress reaches 50, then idles so that the list shows
        // the new value.
        host.waitFor(() -> task(url) != null && task(url).getProgress() >= 50);
        host.idle();
        assertTrue(host.dialogText(), shownPercent() >= 50);
        // Taps 删除 until no such label remains, so every task is gone before the menu is reopened
        // and the badge is checked.
        while (host.find("删除") != null) {
            host.tap("删除");
        }
        host.tap("菜单");
        assertFalse(badgeDrawn());
    }

    @Test
    public void upgradeFromTheMenuFetchesTheSetAddressAndShowsProgress() throws Exception {
        String url = host.url("/qb.apk");
        System.setProperty(URL_PREF, url);
        // Reads DownloadManager2's private listeners field through reflection; registered is the
        // list object itself, so later size reads see changes.
        Field listeners = DownloadManager2.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        List<?> registered = (List<?>) listeners.get(DownloadManager2.getInstance());
        try {
            host.start("url", host.url("/a.html"));
            host.tap("菜单");
            int before = registered.size();
            host.tap("升级");
            // Opening the upgrade page registers exactly one listener.
            assertEquals(before + 1, registered.size());
            // Closed with the back key, the upgrade page lets go of its download listener.
            ShadowDialog.getLatestDialog().onBackPressed();
            host.idle();
            assertEquals(before, registered.size());
            host.tap("菜单");
            host.tap("升级");
            // The ProgressButton is searched from the root view of the page that shows the
            // 'QQ浏览器最新版' label.
            ProgressButton button = first(host.find("QQ浏览器最新版").getRootView(), ProgressButton.class);
            button.performClick();
            host.idle();
            host.tap("下载");
            host.waitFor(() -> task(url) != null && task(url).getProgress() >= 20);
            host.idle();
            assertEquals(14, button.getState());
        } finally {
            // The property is cleared in finally so the address does not carry over to other tests
            // in the same JVM.
            System.clearProperty(URL_PREF);
        }
    }
}
