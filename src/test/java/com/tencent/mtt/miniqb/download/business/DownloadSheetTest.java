package com.tencent.mtt.miniqb.download.business;

import static org.junit.Assert.*;

import com.tencent.mtt.miniqb.MiniQbHost;
import com.tencent.mtt.miniqb.base.MidPage;
import com.tencent.mtt.miniqb.base.MiniQbController;
import com.tencent.mtt.miniqb.download.engine.core.task.impl.model.DownloadTask;
import com.tencent.mtt.miniqb.download.engine.manager.DownloadTaskStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** A download from MidPage.onDownloadStart through the download sheet's button to the file. */
@RunWith(RobolectricTestRunner.class)
public class DownloadSheetTest {
    @Rule
    public final MiniQbHost host = new MiniQbHost();

    private DownloadTask task(String url) {
        for (DownloadTask t : DownloadTaskStore.getAllTasks()) {
            if (url.equals(t.getUrl())) {
                return t;
            }
        }
        return null;
    }

    @Test
    public void sheetButtonDownloadsTheFile() throws Exception {
        String url = host.url("/file.txt");
        host.start("download", url, host.url("/a.html"), "text/plain");
        assertTrue(MiniQbController.getInstance().isMidPageShowing());
        assertNotNull(host.find("file.txt"));
        host.tap("普通下载");
        host.waitFor(() -> task(url) != null && task(url).getStatus() == DownloadTask.STATUS_COMPLETED);
        assertEquals(MiniQbHost.TEXT, new String(Files.readAllBytes(task(url).getFile().toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void upgradeDialogFromAWebPageDownloadsFromTheGivenUrl() {
        String url = host.url("/file.txt");
        MidPage.startDownloadFromWebPage(host.activity, 1, url, "host", "qb.apk", null);
        host.idle();
        assertNotNull(host.find("升级专业版,查看更多精彩"));
        host.tap("下载");
        host.waitFor(() -> task(url) != null);
    }
}
