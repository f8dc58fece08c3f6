package com.tencent.mtt.filereader;

import static org.junit.Assert.*;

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

    private String file(String name) throws Exception {
        File f = new File(host.activity.getFilesDir(), name);
        Files.write(f.toPath(), "第一行\n第二行\n".getBytes(StandardCharsets.UTF_8));
        return f.getAbsolutePath();
    }

    @Test
    public void textDocumentOpensAndClosesWithCallbacks() throws Exception {
        assertEquals(0, host.start("doc", file("notes.txt")));
        assertTrue(MiniQbController.getInstance().fileReaderDialog.isShowing());
        assertEquals(Arrays.asList("fileReaderOpened"), host.callbacks());
        MidPage.closeFileReader();
        host.idle();
        assertNull(MiniQbController.getInstance().fileReaderDialog);
        assertEquals(Arrays.asList("fileReaderOpened", "fileReaderClosed"), host.callbacks());
    }

    @Test
    public void unsupportedFileIs2003() throws Exception {
        assertEquals(2003, host.start("doc", file("data.xyz")));
        assertNull(MiniQbController.getInstance().fileReaderDialog);
        assertTrue(host.callbacks().isEmpty());
    }
}
