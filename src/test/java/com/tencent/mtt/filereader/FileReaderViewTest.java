/*
 * Opens local files through MiniQbHost as a host would, then checks the reader dialog, its host
 * callbacks, its menu, and the find, recent-file, annotation, open-with and upgrade flows. Menu
 * switches and the download URL are passed as system properties named miniqb.pref. plus the
 * preference name, and each test clears them in finally so later tests see the defaults.
 */
package com.tencent.mtt.filereader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ListView;

import com.tencent.mtt.miniqb.MiniQbHost;
import com.tencent.mtt.miniqb.base.MidPage;
import com.tencent.mtt.miniqb.base.MiniQbController;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/** A local document through MidPage.startMiniQB with local=true, as a host opens one. */
@RunWith(RobolectricTestRunner.class)
public class FileReaderViewTest {
    @Rule
    public final MiniQbHost host = new MiniQbHost();

    /**
     * Writes the same two UTF-8 lines into the activity's files directory and returns the absolute
     * path; reusing a name overwrites the file.
     */
    private String file(String name) throws Exception {
        File f = new File(host.activity.getFilesDir(), name);
        Files.write(f.toPath(), "第一行\n第二行\n".getBytes(StandardCharsets.UTF_8));
        return f.getAbsolutePath();
    }

    @Test
    public void textDocumentOpensAndClosesWithCallbacks() throws Exception {
        // A result of 0 means the document opened; the reader then shows, and fileReaderOpened is
        // the only callback.
        assertEquals(0, host.start("doc", file("notes.txt")));
        assertTrue(MiniQbController.getInstance().fileReaderDialog.isShowing());
        assertEquals(Arrays.asList("fileReaderOpened"), host.callbacks());
        // A second document replaces the first, whose closing takes its menu and leaves the new reader alone.
        host.tap("\u22ef");
        assertEquals(0, host.start("doc", file("other.txt")));
        FileReaderView second = MiniQbController.getInstance().fileReaderDialog;
        assertTrue(second.isShowing());
        // The annotation item belonged to the first reader's open menu, and it is gone, so
        // replacing the reader also dismissed that menu.
        assertNull(host.find("文档批注"));
        assertEquals(Arrays.asList("fileReaderOpened", "fileReaderOpened"), host.callbacks());
        MidPage.closeFileReader();
        // Closing completes through posted work, so the looper is idled before fileReaderDialog is
        // expected to be null and the closed callback recorded.
        host.idle();
        assertNull(MiniQbController.getInstance().fileReaderDialog);
        assertFalse(second.isShowing());
        assertEquals(Arrays.asList("fileReaderOpened", "fileReaderOpened", "fileReaderClosed"), host.callbacks());
    }

    @Test
    public void findCountsTheFirstWordTyped() throws Exception {
        File f = new File(host.activity.getFilesDir(), "fruit.txt");
        Files.write(f.toPath(), "apple, Apple and APPLE".getBytes(StandardCharsets.UTF_8));
        assertEquals(0, host.start("doc", f.getAbsolutePath()));
        // As the bottom bar's find button opens it.
        FindInPageDialog.showDialog(host.activity, MiniQbController.getInstance().fileReaderDialog.createFindListener());
        FindInPageDialog.getInstance().show();
        FindInPageDialog.getInstance().findBar.getInputField().setText("apple");
        host.idle();
        // Matching ignores case here: three matches, with the first current.
        assertNotNull(host.find("1/3"));
    }

    @Test
    public void fileOpenedFromRecentListIsRecordedAndKeepsItsNote() throws Exception {
        String first = file("first.txt");
        assertEquals(0, host.start("doc", first));
        MidPage.closeFileReader();
        assertEquals(0, host.start("doc", file("second.txt")));
        host.tap("\u22ef");
        host.tap("最近打开文件");
        // The recent list is a ListView: its rows answer item clicks.
        View row = host.find("first.txt");
        // performItemClick needs the list's own child, so the loop climbs from the label to the
        // view whose parent is the ListView.
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        ((ListView) row.getParent()).performItemClick(row, ((ListView) row.getParent()).getPositionForView(row), 0);
        host.idle();
        // Opening from the recent list puts the first file at the head of the recent files.
        assertEquals(first, ReaderSessionManager.getInstance().getRecentFiles().get(0).filePath);
        host.tap("\u22ef");
        host.tap("文档批注");
        ((EditText) host.find("")).setText("看过");
        MidPage.closeFileReader();
        host.idle();
        assertEquals("看过", ReaderPrefs.getInstance().getString("annotation_" + first, ""));
    }

    @Test
    public void menuLeavesOutTheItemsWhoseSwitchIsOff() throws Exception {
        assertEquals(0, host.start("doc", file("notes.txt")));
        host.tap("\u22ef");
        String menu = host.dialogText();
        assertFalse(menu, menu.contains("编辑"));
        assertTrue(menu, menu.contains("最近打开文件") && menu.contains("升级文件服务"));
        // Each NAME=value pair is split into the property suffix and its value; they are set after
        // the first menu is shown, so the second menu shows the change.
        String[] switches = { "EDIT_BUTTON_GRAY=1", "RECENT_LIST_MENU_GRAY=0", "UPGRADE_MENU_GRAY=0" };
        for (String s : switches) {
            System.setProperty("miniqb.pref.ANDROID_FILE_READER_" + s.split("=")[0], s.split("=")[1]);
        }
        try {
            host.tap("\u22ef");
            menu = host.dialogText();
            assertTrue(menu, menu.contains("编辑"));
            assertFalse(menu, menu.contains("最近打开文件") || menu.contains("升级文件服务"));
        } finally {
            for (String s : switches) {
                System.clearProperty("miniqb.pref.ANDROID_FILE_READER_" + s.split("=")[0]);
            }
        }
    }

    @Test
    public void jsonPathWithTokenIsTitledByItsFileName() throws Exception {
        assertEquals(0, host.start("doc", "{\"path\":\"" + file("notes.txt") + "\",\"token\":\"t\"}"));
        // The JSON form is accepted, and the reader is still titled with just the file's name.
        assertNotNull(host.find("notes.txt"));
    }

    @Test
    public void openWithOffersTheAppsForTheFilesMimeTypeAndAsksAgainNextTime() throws Exception {
        // The platform's map answers for the bare extension, whatever its case.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("TXT", "text/plain");
        ComponentName viewer = new ComponentName("com.example.viewer", "com.example.viewer.Viewer");
        shadowOf(host.activity.getPackageManager()).addActivityIfNotPresent(viewer).nonLocalizedLabel = "文本查看器";
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataType("text/plain");
        shadowOf(host.activity.getPackageManager()).addIntentFilterForActivity(viewer, filter);
        String notes = file("NOTES.TXT");
        assertEquals(0, host.start("doc", notes));
        host.tap("\u22ef");
        host.tap("其他应用打开");
        host.tap("文本查看器");
        // The app chosen in the chooser receives the started intent.
        assertEquals(viewer, shadowOf(host.activity.getApplication()).getNextStartedActivity().getComponent());
        // The chooser has no "always" choice here, so the app picked once is not made the default.
        assertEquals(0, host.start("doc", notes));
        host.tap("\u22ef");
        host.tap("其他应用打开");
        assertNotNull(host.find("文本查看器"));
    }

    @Test
    public void upgradeStripFillsAsThePackageDownloads() throws Exception {
        // Turns on the upgrade strip and points its download at host.url("/qb.apk").
        System.setProperty("miniqb.pref.ANDROID_FILE_READER_ADV_FEATURE_GRAY", "1");
        System.setProperty("miniqb.pref.ANDROID_MIDPAGE_QB_DOWNLOAD_URL", host.url("/qb.apk"));
        try {
            assertEquals(0, host.start("doc", file("notes.txt")));
            View strip = host.find("立即升级");
            // Climbs from the button's label to the ProgressUpgradeView that holds it, which is
            // kept so its progress field can be read.
            while (!(strip instanceof ProgressUpgradeView)) {
                strip = (View) strip.getParent();
            }
            host.tap("立即升级");
            final ProgressUpgradeView shown = (ProgressUpgradeView) strip;
            // Passes once any download progress has been recorded on the strip.
            MiniQbHost.waitFor(() -> shown.progress > 0);
        } finally {
            System.clearProperty("miniqb.pref.ANDROID_FILE_READER_ADV_FEATURE_GRAY");
            System.clearProperty("miniqb.pref.ANDROID_MIDPAGE_QB_DOWNLOAD_URL");
        }
    }

    @Test
    public void unsupportedFileIs2003() throws Exception {
        // 2003 is returned for an extension the reader does not take; no reader is created and no
        // callback is sent.
        assertEquals(2003, host.start("doc", file("data.xyz")));
        assertNull(MiniQbController.getInstance().fileReaderDialog);
        assertTrue(host.callbacks().isEmpty());
    }
}
