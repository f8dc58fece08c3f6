/*
 * Runs a single GET of its URL when run() is called, keeps the body for getResponseData, then
 * notifies the observer on that same thread.
 */
package com.tencent.mtt.miniqb.base.ui.image;

import com.tbscommonbasemodule.tencent.a.a.a.a;
import com.tencent.mtt.miniqb.basemodule.task.SimpleTaskObserver;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Fetches an image's bytes over HTTP and tells its observer. */
public class ImageRequestTask extends a {
    private final String url;
    private final SimpleTaskObserver observer;
    private byte[] data;

    public ImageRequestTask(String url, SimpleTaskObserver observer) {
        this.url = url;
        this.observer = observer;
    }

    public byte[] getResponseData() {
        return data;
    }

    /** Keeps the body of a 200 answer to a GET of the URL; none on any other answer or a failure. */
    @Override
    public void run() {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Both 15 s limits bound how long a stalled server holds the thread; a timeout lands
            // in the catch and counts as a failure.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                try (InputStream in = conn.getInputStream()) {
                    data = in.readAllBytes();
                }
            }
        } catch (Exception e) {
            // No image.
        } finally {
            if (conn != null) conn.disconnect();
        }
        if (observer != null) {
            // The outcome is judged by data alone: a 200 with an empty body gives a zero-length
            // array and still reports completion, while any exception or non-200 code reports
            // failure.
            if (data != null) observer.onTaskCompleted(this);
            else observer.onTaskFailed(this);
        }
    }
}
