/*
 * Runs DownloadEngine end to end against a loopback HttpServer. The server sends 512 KiB in 16 KiB
 * chunks with a 10 ms pause after each and answers a Range header with 206. setUp fills the data,
 * starts the server, initialises the engine and adds a TaskListener to the event dispatcher.
 * tearDown removes the listener, releases DownloadStore and stops the server. Tests add a task,
 * block on latches that the listener counts down, then check the file, the store and the task's
 * status.
 */
package com.tencent.mtt.miniqb.download.engine;

import static org.junit.Assert.*;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;
import com.tbscommonbasemodule.tencent.base.task.core.TaskBase;
import com.tbscommonbasemodule.tencent.base.task.core.TaskListener;
import com.tencent.mtt.miniqb.download.engine.core.task.impl.model.DownloadEventDispatcher;
import com.tencent.mtt.miniqb.download.engine.core.task.impl.model.DownloadTask;
import com.tencent.mtt.miniqb.download.engine.manager.DownloadEngine;
import com.tencent.mtt.miniqb.download.engine.manager.DownloadTaskStore;
import com.tencent.mtt.miniqb.download.engine.store.DownloadStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class DownloadEngineTest {
    /**
     * The array is static and refilled in each setUp with i * 31 cut to a byte, so tests compare
     * whole files byte for byte.
     */
    static final byte[] DATA = new byte[512 * 1024];
    HttpServer server;
    Context ctx;
    /**
     * Written on the server thread when a request arrives, and read by the test after the done
     * latch opens.
     */
    volatile String seenBody, seenCookie;
    final AtomicInteger progress = new AtomicInteger();
    /**
     * Each latch opens once, and every test instance gets a new set.
     */
    final CountDownLatch done = new CountDownLatch(1);
    final CountDownLatch failed = new CountDownLatch(1);
    final CountDownLatch firstProgress = new CountDownLatch(1);

    // A TaskListener is what MidPageView registers; it hears the engine's events as a TaskObserver.
    final TaskListener listener = new TaskListener() {
        public void onTaskAdded(TaskBase t) {}
        public void onTaskProgress(TaskBase t) { progress.incrementAndGet(); firstProgress.countDown(); }
        public void onTaskRemoved(TaskBase t) {}
        public void onTaskUpdated(TaskBase t) {}
        public void onTaskFailed(TaskBase t) { failed.countDown(); }
        public void onTaskFinished(TaskBase t) { done.countDown(); }
    };

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < DATA.length; i++) DATA[i] = (byte) (i * 31);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/f.bin", ex -> {
            seenCookie = ex.getRequestHeaders().getFirst("Cookie");
            seenBody = new String(ex.getRequestBody().readAllBytes());
            String range = ex.getRequestHeaders().getFirst("Range");
            // All non-digits are stripped from the header, so "bytes=1000-" gives 1000, while no
            // header starts at 0.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            // The declared length is what remains from the offset; for example, a request from
            // 1000 gets 206 with 524288 − 1000 = 523288 bytes.
            ex.sendResponseHeaders(from > 0 ? 206 : 200, DATA.length - from);
            try (OutputStream os = ex.getResponseBody()) {
                // From offset 0 this is 32 chunks, about 320 ms in all, which gives the tests time
                // to act mid-download.
                for (int i = from; i < DATA.length; i += 16384) {
                    os.write(DATA, i, Math.min(16384, DATA.length - i));
                    os.flush();
                    Thread.sleep(10); // slow enough to pause in the middle
                }
            } catch (Exception e) {
            }
        });
        server.start();
        ctx = RuntimeEnvironment.getApplication();
        DownloadEngine.init(ctx);
        // The listener is added after init so that it hears every event from the tasks the tests
        // add.
        DownloadEventDispatcher.getInstance().addListener(listener);
    }

    @After
    public void tearDown() {
        DownloadEventDispatcher.getInstance().removeListener(listener);
        DownloadStore.release();
        server.stop(0);
    }

    DownloadTask add(String path) {
        // The file name is null here; the restart test shows the name is then taken from the URL,
        // as f.bin.
        DownloadTask t = new DownloadTask(ctx, -1, "http://127.0.0.1:" + server.getAddress().getPort() + path,
                null, null, 0L, 0L, true, null, null, false);
        // Adding the task to the store starts it: the tests only wait on latches afterwards.
        DownloadTaskStore.addTask(t);
        return t;
    }

    @Test
    public void downloadsCompletelyAndIsFoundAfterRestart() throws Exception {
        DownloadTask t = add("/f.bin");
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertTrue(progress.get() > 0);
        assertArrayEquals(DATA, Files.readAllBytes(t.getFile().toPath()));

        DownloadStore.release(); // restart: the store and the database are reopened
        DownloadTask again = DownloadTaskStore.getTask(t.getTaskId());
        // A different object shows the task was read back after the store was reopened.
        assertNotSame(t, again);
        assertEquals(DownloadTask.STATUS_COMPLETED, again.getStatus());
        assertEquals("f.bin", again.getFileName());
        assertEquals(DATA.length, again.getTotalSize());
    }

    @Test
    public void pauseThenResumeFinishesTheSameFile() throws Exception {
        DownloadTask t = add("/f.bin");
        // The pause comes only after the first progress event, so some bytes are already on disk.
        assertTrue(firstProgress.await(20, TimeUnit.SECONDS));
        t.performAction(DownloadTask.ACTION_PAUSE);
        assertEquals(2, DownloadTaskStore.getTaskState(t.getTaskId()));
        long partial = t.getDownloadedSize();
        assertTrue(partial > 0 && partial < DATA.length);
        // The pause did not count as a finish.
        assertEquals(1, done.getCount());

        t.performAction(DownloadTask.ACTION_RESUME);
        assertTrue(done.await(20, TimeUnit.SECONDS));
        // The whole file must equal DATA after resuming, so the part written before the pause is
        // kept.
        assertArrayEquals(DATA, Files.readAllBytes(t.getFile().toPath()));
    }

    @Test
    public void cancelWithDeleteRemovesFileAndTask() throws Exception {
        DownloadTask t = add("/f.bin");
        assertTrue(firstProgress.await(20, TimeUnit.SECONDS));
        t.performAction(DownloadTask.ACTION_DELETE);
        Thread.sleep(100); // the worker sees the cancel and stops writing
        assertFalse(t.getFile().exists());
        assertNull(DownloadTaskStore.getTask(t.getTaskId()));
        // The check repeats after release, so the deletion also reached the stored copy.
        DownloadStore.release();
        assertNull(DownloadTaskStore.getTask(t.getTaskId()));
    }

    @Test
    public void notFoundEndsAsFailure() throws Exception {
        DownloadTask t = add("/missing.bin");
        assertTrue(failed.await(20, TimeUnit.SECONDS));
        assertEquals(DownloadTask.STATUS_FAILED, t.getStatus());
        // The HTTP status of the failed answer becomes the task's error code.
        assertEquals(404, t.getErrorCode());
        assertEquals(1, done.getCount());
    }

    @Test
    public void postSendsItsDataAndCookie() throws Exception {
        DownloadTask t = new DownloadTask(ctx, -1, "http://127.0.0.1:" + server.getAddress().getPort() + "/f.bin",
                "p.bin", null, 0L, 0L, true, null, null, false);
        // With the POST flag, the post data is sent as the request body, which the handler records
        // in seenBody along with the Cookie header.
        t.setFlags(DownloadTask.FLAG_POST);
        t.setPostData("a=1&b=2");
        t.setCookie("sid=42");
        DownloadTaskStore.addTask(t);
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertEquals("a=1&b=2", seenBody);
        assertEquals("sid=42", seenCookie);
    }
}
