/*
 * Saves a download's icon as a resized PNG file. loadIcon first looks the URL up in the shared
 * ImageCache and saves a hit right away. On a miss it queues an ImageRequestTask on the
 * TaskEngine. When that task completes, onIconDownloaded puts the bytes into ImageCache, reads
 * them back as a bitmap and passes it to scaleIcon, which resizes it to the size IconSizeHelper
 * gives for the app context and writes it through saveIcon. A failed request reaches
 * onIconDownloaded with null data, so nothing is written.
 */
package com.tencent.mtt.miniqb.download.business;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.tbscommonbasemodule.tencent.a.a.a.a;
import com.tbscommonbasemodule.tencent.common.utils.q;
import com.tencent.mtt.miniqb.base.MiniQbController;
import com.tencent.mtt.miniqb.base.ui.image.ImageRequestTask;
import com.tencent.mtt.miniqb.base.ui.image.cache.CachedImage;
import com.tencent.mtt.miniqb.base.ui.image.cache.ImageCache;
import com.tencent.mtt.miniqb.basemodule.task.SimpleTaskObserver;
import com.tencent.mtt.miniqb.basemodule.task.TaskEngine;
import com.tencent.mtt.miniqb.basemodule.utils.FileUtils;
import com.tencent.mtt.miniqb.download.engine.core.utils.file.IconSizeHelper;

import java.io.File;

public class IconCache {
    public static Bitmap scaleIcon(Bitmap src, String fileId, String saveDir) {
        q size = IconSizeHelper.getIconSize(MiniQbController.appContext);
        // An icon already at the target size is saved untouched; a null src is returned as null.
        if (src != null && (src.getWidth() != size.a || src.getHeight() != size.b)) {
            try {
                src = Bitmap.createScaledBitmap(src, size.a, size.b, true);
            } catch (OutOfMemoryError e) {
                // 内存不足时保留原图
            }
        }
        if (src != null)
            saveIcon(fileId, saveDir, src);
        // Returns the scaled bitmap, the unscaled one if scaling ran out of memory, or null.
        return src;
    }

    /**
     * The file is hidden in saveDir: a dot, the fileId, then ".png.icon", so fileId "42" gives
     * ".42.png.icon". An empty or null fileId, or a null bitmap, writes nothing.
     */
    static void saveIcon(String fileId, String saveDir, Bitmap scaled) {
        if (!TextUtils.isEmpty(fileId) && scaled != null)
            FileUtils.saveImage(new File(saveDir, "." + fileId + ".png.icon"), scaled);
    }

    //缓存中没有图标时从网络加载
    public static void loadIcon(final String URL, final String fileId, final String saveDir) {
        if (!TextUtils.isEmpty(URL)) {
            Bitmap bitmap = null;
            // A cache hit is saved as it is and skips scaleIcon, so it keeps whatever size the
            // cache holds.
            CachedImage img = ImageCache.getInstance().get(URL);
            if (img != null) {
                bitmap = img.getBitmap();
            }
            if (bitmap != null) {
                saveIcon(fileId, saveDir, bitmap);
            } else {
                SimpleTaskObserver listener = new SimpleTaskObserver() {
                    @Override
                    public void onTaskCompleted(a request) {
                        super.onTaskCompleted(request);
                        // The cast relies on this listener being attached only to the
                        // ImageRequestTask created below.
                        onIconDownloaded(fileId, saveDir, ((ImageRequestTask) request).getResponseData(), URL);
                    }

                    @Override
                    public void onTaskFailed(a request) {
                        super.onTaskFailed(request);
                        onIconDownloaded(fileId, saveDir, null, URL);
                    }
                };
                ImageRequestTask request = new ImageRequestTask(URL, listener);
                TaskEngine.getInstance().addTask(request);
            }
        }
    }



    private static void onIconDownloaded(String fileId, String saveDir, byte[] data, String URL) {
        if (data != null) {
            ImageCache imageCache = ImageCache.getInstance();
            // The put and get round trip turns the raw bytes into a bitmap and leaves them cached,
            // so a later loadIcon for the same URL takes the direct save path.
            imageCache.put(URL, data);
            CachedImage image = imageCache.get(URL);
            Bitmap bmp = null;
            if (image != null)
                bmp = image.getBitmap();
            if (bmp != null) {
                scaleIcon(bmp, fileId, saveDir);
            }
        }
    }


}
