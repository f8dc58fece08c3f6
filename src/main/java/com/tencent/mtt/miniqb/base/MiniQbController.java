/*
 * Opens a small in-app browser page (the mid page) inside an Activity, opens local files in a
 * reader dialog, and sends downloads to a download sheet. Every public URL entry point fills in
 * defaults and ends in startMiniQb, which checks the context and URL, closes any page already
 * showing, builds a new MidPageView, sets up the shared WebTabManager and loads the page. The page
 * view, tab manager, web view wrapper and the singleton itself are static fields shared by all
 * calls, and closeMiniQb releases most of them. An optional ValueCallback receives the status
 * strings "openMiniQb", "fileReaderOpened", "fileReaderClosed" and "closeMiniQb". Results come
 * back as int codes: 0 for success, 1001 or -1 for rejected input, 1002 for a failure while
 * building the page, and 2002 to 2005 for file reader failures.
 */
package com.tencent.mtt.miniqb.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.tbscommonbasemodule.tencent.common.http.Apn;
import com.tbscommonbasemodule.tencent.common.utils.FileSizeUtils;
import com.tbscommonbasemodule.tencent.common.utils.UrlUtils;
import com.tencent.mtt.filereader.FileReaderView;
import com.tencent.mtt.miniqb.base.ui.AutoDestroyManager;
import com.tencent.mtt.miniqb.base.ui.MainWindowProvider;
import com.tencent.mtt.miniqb.base.ui.MidPageView;
import com.tencent.mtt.miniqb.base.ui.ViewRegistry;
import com.tencent.mtt.miniqb.base.ui.ViewResources;
import com.tencent.mtt.miniqb.base.ui.menu.BrowserMenu;
import com.tencent.mtt.miniqb.basemodule.file.FileNameUtils;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceLoader;
import com.tencent.mtt.miniqb.basemodule.stat.MiniQbLoginManager;
import com.tencent.mtt.miniqb.basemodule.stat.StatManager;
import com.tencent.mtt.miniqb.basemodule.ui.UiHelper;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.ButtonDialog;
import com.tencent.mtt.miniqb.basemodule.ui.skin.SkinResources;
import com.tencent.mtt.miniqb.download.business.DownloadCallbacks;
import com.tencent.mtt.miniqb.download.business.DownloadInfo;
import com.tencent.mtt.miniqb.download.business.DownloadManager;
import com.tencent.mtt.miniqb.download.business.DownloadPreparer;
import com.tencent.mtt.miniqb.download.business.DownloadSheetController;
import com.tencent.mtt.miniqb.download.business.QBDownloadSheet;
import com.tencent.mtt.miniqb.download.business.upgrade.DownloadManager2;
import com.tencent.mtt.miniqb.download.core.io.file.util.FileTypeChecker;
import com.tencent.mtt.miniqb.log.DebugLog;
import com.tencent.mtt.miniqb.log.EventLog;
import com.tencent.mtt.miniqb.utils.MiniQbInfoUtils;
import com.tencent.mtt.miniqb.utils.UrlParamUtils;
import com.tencent.mtt.reader.FileReaderHelper;
import com.tencent.smtt.export.external.interfaces.IX5WebSettings;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;

import dalvik.system.DexClassLoader;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class MiniQbController {
    /**
     * Reset to the application context of whichever Context the latest entry point or
     * initWebViewWrapper received.
     */
    public static Context appContext = null;
    /**
     * Created lazily by getInstance and set to null by closeMiniQb. startMiniQb also sets it back
     * to this when it replaces a page.
     */
    private static MiniQbController instance = null;
    /**
     * Created by the first startMiniQb and reused by later opens. closeMiniQb releases it and sets
     * it to null, so the next open builds a fresh one.
     */
    private static WebTabManager miniQbHelper = null;
    public static String innerBroadcastAction = "com.tencent.qqsecure.INNER_BROCAST";
    public static String exitBroadcastAction = "qqpimsecure.action.miniqb.exit";
    /**
     * Only ever cleared here, by closeMiniQb.
     */
    public static Bitmap snapshot = null;
    /**
     * Position id sent to the login and stat managers each time showFileReader is called.
     */
    public static int fileReaderPosId = 35;
    /**
     * The page currently shown. Each startMiniQb replaces it, and closeMiniQb destroys it and sets
     * it to null.
     */
    public static MidPageView midPageView = null;
    /**
     * Set once by initWebViewWrapper and not cleared by closeMiniQb. Calls to miniQBStart and
     * notifyWebStatus are skipped while it is null.
     */
    private static MidPageWebViewWrapper webViewWrapper = null;
    public static boolean sessionActive = false;
    /**
     * The normalised URL of the last page opened. startMainApp sends it to the full browser.
     */
    private String currentUrl = null;
    /**
     * Stored by startMiniQb and by the local-file branch of openUrlWithParamsCallback. Only
     * notifyFileReaderClosed clears it, so "closeMiniQb" still reaches it after a page has been
     * opened.
     */
    private ValueCallback<String> resultCallback = null;
    public boolean nightModeEnabled = true;
    public boolean fullscreenMode = false;
    public boolean visible = true;
    public FileReaderView fileReaderDialog = null;
    public FileReaderHelper fileReaderHelper = null;
    /**
     * Cleared by markUnavailable and read by isAvailable. No shown method sets it back to true.
     */
    public boolean available = true;
    /**
     * Stored by initWebViewWrapper and not read anywhere in this class.
     */
    private String pluginPath = null;
    FrameLayout container = null;

    /**
     * Entry positions. Their ordinals are compared with the int posId, for example SEARCH is 1,
     * TRANSLATE 2, DOWNLOAD 5, SHORTICON 6 and HEADSUP 11.
     */
    public enum OpenPosition {
        POSITION_ID_OPEN_MINIQB_NONE,
        POSITION_ID_OPEN_MINIQB_SEARCH,
        POSITION_ID_OPEN_MINIQB_TRANSLATE,
        POSITION_ID_OPEN_MINIQB_LONGCLICK,
        POSITION_ID_OPEN_MINIQB_LONGCLICK_NIGHTMODE,
        POSITION_ID_OPEN_MINIQB_DOWNLOAD,
        POSITION_ID_OPEN_MINIQB_SHORTICON,
        POSITION_ID_OPEN_MINIQB_QBLOG,
        POSITION_ID_OPEN_MINIQB_LOADURL,
        POSITION_ID_OPEN_MINIQB_SPLICE,
        POSITION_ID_OPEN_MINIQB_BUBBLE,
        POSITION_ID_OPEN_MINIQB_HEADSUP,
        POSITION_ID_OPEN_MINIQB_LONGCLICK_URL,
        POSITION_ID_OPEN_MINIQB_91DESK_HOTWORD,
        POSITION_ID_OPEN_MINIQB_91DESK_SEARCH,
        POSITION_ID_OPEN_MINIQB_91DESK_SECOND_PAGE
    }

    private MiniQbController() {
    }

    /**
     * Synchronized lazy creation. closeMiniQb sets instance to null, so the next call returns a
     * new object, and any reference held to the old one keeps its old per-instance fields.
     */
    public static synchronized MiniQbController getInstance() {
        if (instance == null) {
            instance = new MiniQbController();
        }
        return instance;
    }

    /**
     * Shared path behind every page open. It validates the input, forces the window type for entry
     * ids 100 to 127, falls back to a fixed page for bad URLs, closes a page already showing,
     * builds and shows the new view, loads the URL, reports stats and notifies the wrapper and the
     * callback. It returns 0, 1001 for a bad context or empty URL, or 1002 if an exception is
     * thrown during setup.
     */
    private int startMiniQb(Context context, Object settings, String url, boolean fullscreen, boolean nightMode, String from, int posId, int windowType, ValueCallback<String> callback) {
        EventLog.report(20001, "url:%s, full:%b, from:%s, posid:%d, wintype:%d", url, Boolean.valueOf(fullscreen), from, Integer.valueOf(posId), Integer.valueOf(windowType));
        // Only an Activity passes this check. Anything else, null included, is logged as event
        // 28001 and returns 1001 before any state changes.
        if (context == null || !(context instanceof Activity)) {
            EventLog.report(28001, "context=%s", String.valueOf(context));
            return 1001;
        } else if (TextUtils.isEmpty(url)) {
            EventLog.report(28002, "URL=%s", url);
            return 1001;
        } else {
            // entry ids 100..127 always open with window type 1
            if (posId >= 100 && posId <= 127) {
                windowType = 1;
            }
            String pageUrl;
            // An invalid or restricted URL is not an error: it is replaced by the fixed simple
            // page. Later steps see that page, so it loads with isRealPage false and the AATQB67
            // and AWTQB31 stats are skipped.
            if (UrlUtils.isValidUrl(url) && !UrlUtils.isRestrictedUrl(url)) {
                pageUrl = url;
            } else {
                pageUrl = "http://static.browser.example/TES/simple_qb_page.html";
            }
            // The old page is closed with the download check off, so it is fully closed even while
            // downloads run, rather than moved to the background.
            if (midPageView != null && (midPageView.isShowing() || MainWindowProvider.getInstance().isShowing())) {
                setMidPageVisible(false, from, false);
                // The replaced page's teardown closed this controller; it stays the instance for the new page.
                instance = this;
            }
            // The window provider is attached to the new Activity before any view is built for it.
            MainWindowProvider.getInstance().attach(context);
            try {
                if (miniQbHelper == null) {
                    miniQbHelper = new WebTabManager(context);
                }
                // The view is built with the previous currentUrl, because currentUrl only takes
                // the new value two lines later. On the very first open it receives null.
                midPageView = new MidPageView(context, this.currentUrl);
                this.resultCallback = callback;
                this.currentUrl = pageUrl;
                MainWindowProvider.getInstance().setMidPageView(midPageView);
                if (nightMode) {
                    BrowserMenu.getInstance().switchNightMode(false);
                }
                // The view is shown first because initialize takes this view's urlBar and
                // searchBar. Text size is then applied to the helper's current page before loadUrl
                // runs.
                midPageView.showPage(fullscreen, pageUrl, windowType, true);
                miniQbHelper.initialize((IX5WebSettings) settings, posId, midPageView.urlBar, midPageView.searchBar, pageUrl);
                TextSizeManager.getInstance().applyTextSize(miniQbHelper.getCurrentPage());
                String statUrl = null;
                boolean isRealPage = !pageUrl.equalsIgnoreCase("http://static.browser.example/TES/simple_qb_page.html");
                miniQbHelper.loadUrl(pageUrl, context, isRealPage);
                // The stat URL is sent only for real pages that are not opened from the search,
                // translate, headsup or download positions. For example, posId 1 (SEARCH) opening
                // any page reports null.
                if (!pageUrl.equalsIgnoreCase("miniqb://home") && posId != OpenPosition.POSITION_ID_OPEN_MINIQB_SEARCH.ordinal()
                        && posId != OpenPosition.POSITION_ID_OPEN_MINIQB_TRANSLATE.ordinal()
                        && posId != OpenPosition.POSITION_ID_OPEN_MINIQB_HEADSUP.ordinal()
                        && posId != OpenPosition.POSITION_ID_OPEN_MINIQB_DOWNLOAD.ordinal()) {
                    statUrl = pageUrl;
                }
                if (!pageUrl.equalsIgnoreCase("http://static.browser.example/TES/simple_qb_page.html")) {
                    StatManager.getInstance().stat("AATQB67");
                    StatManager.getInstance().stat("AWTQB31");
                }
                StatManager.getInstance().stat("AATZ2");
                if (FeatureSwitches.getInstance(context).isMidPageTestEnabled()) {
                    StatManager.getInstance().stat("BONT001");
                }
                // Exceptions from these two reporting calls are dropped, so a stats failure does
                // not turn into 1002.
                try {
                    MiniQbLoginManager.getInstance().reportOpen(Integer.toString(posId), statUrl);
                    StatManager.getInstance().statOpen(Integer.toString(posId), statUrl);
                } catch (Exception e) {
                }
                if (webViewWrapper != null) {
                    webViewWrapper.miniQBStart();
                }
                // An empty source is reported to the web view as "fromNativeCall".
                if (TextUtils.isEmpty(from)) {
                    notifyWebStatus("openMiniQb", "fromNativeCall");
                } else {
                    notifyWebStatus("openMiniQb", from);
                }
                if (this.resultCallback != null) {
                    this.resultCallback.onReceiveValue("openMiniQb");
                }
                return 0;
            } catch (Exception e) {
                EventLog.report(28004, "error=%s", e.getMessage());
                return 1002;
            }
        }
    }

    /**
     * Picks the sheet layout from the file type. An unsupported file name gives sheet type 0 and
     * mode 1. A supported file whose sheet type is 1 gives mode 2. Any other supported file keeps
     * its sheet type with mode 0. The download environment is prepared before the sheet is shown.
     */
    private void showDownloadSheet(Context context, DownloadInfo info, String fileName, String sizeText) {
        int mode = 0;
        int sheetType;
        if (FileTypeChecker.isSupported(fileName)) {
            sheetType = QBDownloadSheet.getSheetType(info);
            if (sheetType == 1) {
                mode = 2;
            }
        } else {
            sheetType = 0;
            mode = 1;
        }
        new DownloadPreparer(context).prepare();
        new DownloadSheetController(context).show(sheetType, mode, info, sizeText);
    }

    /**
     * Shows the sheet with a listener instead of picking a layout directly. Both callbacks are
     * posted to the root view, so they run on the UI thread. If there is no root view, the
     * callback is dropped without a message.
     */
    private void startDownloadWithCallback(Context context, String fileName, DownloadInfo info, String sizeText) {
        new DownloadSheetController(context).showWithListener(fileName, info, sizeText, new DownloadCallbacks.Listener() {
            @Override
            public void onOpenUrl(final Context callbackContext, final String url) {
                if (MainWindowProvider.getInstance().getRootView() != null) {
                    MainWindowProvider.getInstance().getRootView().post(new Runnable() {
                        @Override
                        public void run() {
                            // The helper is checked when the Runnable runs, not when it is posted,
                            // because closeMiniQb may have set it to null in between.
                            if (miniQbHelper != null) {
                                miniQbHelper.loadUrlInTab(url, callbackContext);
                            }
                        }
                    });
                }
            }

            @Override
            public void onStartDownload(final Context callbackContext, final String callbackFileName, final DownloadInfo callbackInfo, final String callbackSizeText) {
                if (MainWindowProvider.getInstance().getRootView() != null) {
                    MainWindowProvider.getInstance().getRootView().post(new Runnable() {
                        @Override
                        public void run() {
                            // A start request from the listener ends in the same sheet logic that
                            // startDownload uses when the view state is not 1.
                            MiniQbController.this.showDownloadSheet(callbackContext, callbackInfo, callbackFileName, callbackSizeText);
                        }
                    });
                }
            }
        });
    }

    /**
     * Sets the view state back to 0. startDownload reads the old state before calling this.
     */
    private void resetMidPageState() {
        if (midPageView != null && midPageView.getViewState() != 0) {
            midPageView.setViewState(0);
        }
    }

    /**
     * Uses the simplest defaults: no source, position 0, auto-destroy allowed, not fullscreen, no
     * night mode, window type 0.
     */
    public int openUrl(Context context, String url) {
        appContext = context.getApplicationContext();
        return openUrlAtPosition(context, url, null, 0);
    }

    /**
     * Opens fullscreen in night mode with auto-destroy allowed. The toast is shown only when the
     * open returns 0.
     */
    public int openUrlNightMode(Context context, String url, int posId) {
        appContext = context.getApplicationContext();
        int result = openUrlWithOptions(context, url, null, posId, true, true, true, 0);
        if (result == 0)
            UiHelper.showToast("已进入夜间全屏阅读", Toast.LENGTH_SHORT);
        return result;
    }

    public int openUrlWithJsonArgs(Context context, String from, String jsonArgs) {
        appContext = context.getApplicationContext();
        if (TextUtils.isEmpty(jsonArgs)) {
            return openUrlWithOptions(context, "miniqb://home", from, -1, true, false, false, 0);
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonArgs);
        } catch (Exception e) {
        }
        if (jsonObject == null) {
            return openUrlWithOptions(context, "miniqb://home", from, -1, true, false, false, 0);
        }
        int entryId = 0;
        boolean allowAutoDestroy = true;
        boolean defaultFullscreen = false;
        String localPath = "";
        String url = "miniqb://home";
        int windowType = 0;
        boolean local = false;
        boolean fullscreen;
        try {
            if (!jsonObject.isNull("url")) {
                url = jsonObject.optString("url");
                // localPath is taken only from a non-empty url. It is the path the file reader
                // gets when "local" is true.
                if (!TextUtils.isEmpty(url)) {
                    localPath = url;
                }
            } else {
                url = "miniqb://home";
            }
            if (!jsonObject.isNull("entryId")) {
                entryId = Integer.parseInt(jsonObject.optString("entryId"));
            }
            if (!jsonObject.isNull("allowAutoDestroy")) {
                allowAutoDestroy = Boolean.parseBoolean(jsonObject.optString("allowAutoDestroy"));
            }
            if (!jsonObject.isNull("windowType")) {
                windowType = Integer.parseInt(jsonObject.optString("windowType"));
            } else {
                windowType = 0;
            }
            local = !jsonObject.isNull("local") ? Boolean.parseBoolean(jsonObject.optString("local")) : false;
            fullscreen = !jsonObject.isNull("fullscreen") ? Boolean.parseBoolean(jsonObject.optString("fullscreen")) : defaultFullscreen;
        } catch (Exception e) {
            fullscreen = false;
        }
        // Every JSON key is copied as a string into the map the file reader receives, including
        // keys this method does not use.
        HashMap<String, String> hashMap = new HashMap<>();
        if (jsonObject != null) {
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = String.valueOf(keys.next());
                hashMap.put(key, jsonObject.optString(key));
            }
        }
        // A local request goes to the file reader before the URL is validated, so the url value is
        // treated as a file path.
        if (local) {
            return showFileReader(context, localPath, hashMap);
        }
        // Entry ids 100 to 127 force window type 1. For example, entryId 110 with windowType 0
        // opens with type 1.
        int resolvedWindowType = entryId >= 100 && entryId <= 127 ? 1 : windowType;
        if (UrlUtils.isValidUrl(url)) {
            return openUrlWithOptions(context, url, from, entryId, allowAutoDestroy, fullscreen, false, resolvedWindowType);
        }
        // Only URLs that UrlUtils rejects get here. They are logged as event 28003 and return
        // 1001.
        EventLog.report(28003, "URL=%s", url);
        return 1001;
    }

    public int openUrlAtPosition(Context context, String url, String from, int posId) {
        return openUrlWithOptions(context, url, from, posId, true, false, false, 0);
    }

    public int openUrlWithOptions(Context context, String url, String from, int posId, boolean allowAutoDestroy, boolean fullscreen, boolean nightMode, int windowType) {
        return openUrlWithCallback(context, url, from, posId, allowAutoDestroy, fullscreen, nightMode, windowType, null);
    }

    public int openUrlWithCallback(Context context, String url, String from, int posId, boolean allowAutoDestroy, boolean fullscreen, boolean nightMode, int windowType, ValueCallback<String> callback) {
        if (context == null || !(context instanceof Activity)) {
            EventLog.report(28001, "context=%s", String.valueOf(context));
            return 1001;
        }
        appContext = context.getApplicationContext();
        int result = startMiniQb(context, null, TextUtils.isEmpty(url) || "miniqb://home".equals(url) || "qb://home".equals(url) ? "miniqb://home" : url, fullscreen, nightMode, from, posId, windowType, callback);
        if (result != 0) {
            return result;
        }
        if (AutoDestroyManager.getInstance() != null) {
            AutoDestroyManager.getInstance().setAllowAutoDestroy(allowAutoDestroy);
        }
        // Opens from the "shorticon" source are counted per caller package. If reading the package
        // name throws, "unknown" is used.
        if (!TextUtils.isEmpty(from) && from.equalsIgnoreCase("shorticon")) {
            String packageName = "unknown";
            try {
                packageName = context.getApplicationInfo().packageName;
            } catch (Exception e) {
            }
            StatManager.getInstance().stat("AZTQB12_" + packageName);
        }
        StatManager.getInstance().stat("AATQB40");
        StatManager.getInstance().stat(DownloadManager2.getInstance().isQbInstalled() ? "AWTQB37" : "AWTQB38");
        return 0;
    }

    public int openUrlWithParams(Context context, String url, String from, Map<String, String> map) {
        return openUrlWithParamsCallback(context, url, from, map, null);
    }

    /**
     * Reads the open options from a string map. Each key is parsed in its own try block, so one
     * bad value only keeps that option's default. For example, entryId "x" leaves posId at 0, or
     * at 6 (SHORTICON) when the source is "shorticon".
     */
    public int openUrlWithParamsCallback(Context context, String url, String from, Map<String, String> map, ValueCallback<String> callback) {
        DebugLog.log("miniqb", "startQBWeb, url=%s", url);
        appContext = context.getApplicationContext();
        int posId = (!TextUtils.isEmpty(from) && from.equalsIgnoreCase("shorticon")) ? OpenPosition.POSITION_ID_OPEN_MINIQB_SHORTICON.ordinal() : 0;
        // The caller's StatKey is reported first, so it is counted even if the open then fails.
        if (map != null && map.containsKey("StatKey")) {
            String statKey = map.get("StatKey");
            if (statKey != null) {
                StatManager.getInstance().stat(statKey);
            }
        }
        try {
            if (map != null && map.containsKey("entryId")) {
                posId = Integer.parseInt(map.get("entryId"));
            }
        } catch (Exception e) {
        }
        int windowType = 0;
        try {
            if (map != null && map.containsKey("windowType")) {
                windowType = Integer.parseInt(map.get("windowType"));
            }
        } catch (Exception e) {
        }
        boolean allowAutoDestroy = true;
        try {
            if (map != null && map.containsKey("allowAutoDestroy")) {
                allowAutoDestroy = Boolean.parseBoolean(map.get("allowAutoDestroy"));
            }
        } catch (Exception e) {
        }
        boolean local = false;
        try {
            if (map != null && map.containsKey("local")) {
                local = Boolean.parseBoolean(map.get("local"));
            }
        } catch (Exception e) {
        }
        boolean fullscreen = false;
        try {
            if (map != null && map.containsKey("fullscreen")) {
                fullscreen = Boolean.parseBoolean(map.get("fullscreen"));
            }
        } catch (Exception e) {
        }
        if (local) {
            // The callback is stored first, so it hears fileReaderOpened and fileReaderClosed.
            this.resultCallback = callback;
            return showFileReader(context, url, map);
        }
        // Entry ids 100 to 127 force window type 1 here as well. startMiniQb applies the same rule
        // again.
        if (posId >= 100 && posId <= 127) {
            windowType = 1;
        }
        // Unlike the other entry points, this one returns -1 for an invalid URL.
        return UrlUtils.isValidUrl(url) ? openUrlWithCallback(context, url, from, posId, allowAutoDestroy, fullscreen, false, windowType, callback) : -1;
    }

    /**
     * Opens a local file in a FileReaderView dialog. It returns 2002 for a non-Activity context or
     * an empty path, 2003 for an unsupported file, 2005 when the reader is switched off, 2004 if
     * building or showing the dialog throws, and 0 on success. Open stats are reported before any
     * of these checks.
     */
    public int showFileReader(Context context, String path, Map<String, String> map) {
        StatManager.getInstance().stat("AHNG700");
        DebugLog.log("FileReaderView", "showFileReaderView:%s", path);
        EventLog.report(20002, "file=%s, args=%s", path, String.valueOf(map));
        try {
            MiniQbLoginManager.getInstance().reportOpen(Integer.toString(fileReaderPosId), null);
            StatManager.getInstance().statOpen(Integer.toString(fileReaderPosId), null);
        } catch (Exception e) {
        }
        // A reader that is still open is destroyed before the new one is built. This case is also
        // counted as AHNG710.
        if (this.fileReaderDialog != null) {
            closeFileReader();
            DebugLog.log("FileReaderView", "show error");
            StatManager.getInstance().stat("AHNG710");
        }
        if (context == null || !(context instanceof Activity)) {
            EventLog.report(28005, "context=%s", String.valueOf(context));
            return 2002;
        } else if (TextUtils.isEmpty(path)) {
            EventLog.report(28006, "filepath=%s", path);
            return 2002;
        } else {
            // An unsupported path is still allowed when the gray switch is on and the extended
            // check accepts it. Otherwise the result is 2003.
            if (!FileReaderView.isSupported(context, path)) {
                EventLog.report(28007, "filepath=%s", path);
                if (!FeatureSwitches.getInstance(context).isNonSupportGrayEnabled() || !FileReaderView.isExtendedSupported(context, path)) {
                    return 2003;
                }
            }
            // context is known to be an Activity at this point, so this only checks the reader
            // switch.
            if (context != null ? !FeatureSwitches.getInstance(context).canOpenFileReader() : false) {
                EventLog.report(28008, "config=false");
                return 2005;
            }
            try {
                this.fileReaderDialog = new FileReaderView(context, path, map);
                // When the dialog is dismissed, the field is cleared and "fileReaderClosed" is
                // sent, which also drops resultCallback.
                this.fileReaderDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        DebugLog.log("FileReaderView", "showFileReaderView::recover");
                        MiniQbController.this.fileReaderDialog = null;
                        MiniQbController.this.notifyFileReaderClosed();
                    }
                });
                this.fileReaderDialog.setPreview(null);
                // "fileReaderOpened" is sent before show, so the callback hears it even if show
                // then throws and the result is 2004.
                notifyFileReaderOpened();
                this.fileReaderDialog.show();
                return 0;
            } catch (Exception e) {
                DebugLog.log("FileReaderView", "showFileReaderView with exception: " + e);
                this.fileReaderDialog = null;
                EventLog.report(28009, "error=%s", e.getMessage());
                return 2004;
            }
        }
    }

    @SuppressLint({"NewApi"})
    public void startMainApp(Context context) {
        try {
            if (this.currentUrl != null && !TextUtils.isEmpty(this.currentUrl)) {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(this.currentUrl));
                intent.setClassName("com.tencent.mtt", "com.tencent.mtt.MainActivity");
                context.startActivity(intent);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Asks for confirmation only when the full browser is not installed and the network is not
     * Wi-Fi. In every other case the download starts at once. Type 2 swaps in the non-Wi-Fi
     * warning with a continue button, and any other type keeps the default message and button.
     */
    public void showUpgradeDialog(final Context context, int type, final String label, final String downloadUrl, final String referer, final Bundle extras) {
        final String defaultName = ResourceLoader.getString("x5_qb_download_upgrade_to_qqbrowser", "string");
        String message = "升级专业版,查看更多精彩";
        String buttonText = "下载";
        if (!DownloadManager2.getInstance().isQbInstalled() && !Apn.isWifiMode()) {
            switch (type) {
                case 1:
                    message = "升级专业版,查看更多精彩";
                    buttonText = "下载";
                    break;
                case 2:
                    message = "您当前处于非wifi环境,是否继续下载?";
                    buttonText = "继续";
                    break;
                default:
                    break;
            }
            final ButtonDialog dialog = new ButtonDialog(context, 2);
            dialog.setMessage(message);
            // The dialog cannot be dismissed from outside, so the user has to tap download or
            // cancel.
            dialog.setDismissible(false);
            dialog.addButton(0, buttonText, -11756806, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // The dialog closes before downloadQb runs, using the same arguments as the
                    // direct path below.
                    DownloadManager2.getInstance().downloadQb(context, downloadUrl, referer, defaultName, label, extras);
                }
            });
            dialog.setButton(1, "取消");
            dialog.setAnchor(MainWindowProvider.getInstance().getDialogAnchor());
            dialog.show();
            return;
        }
        DownloadManager2.getInstance().downloadQb(context, downloadUrl, referer, defaultName, label, extras);
    }

    public void launchIntent(Context context, Intent intent) {
        context.startActivity(intent);
    }

    /**
     * Builds the wrapper only on the first call. Later calls only update appContext and
     * pluginPath.
     */
    public void initWebViewWrapper(Context context, DexClassLoader dexClassLoader, String path) {
        if (webViewWrapper == null) {
            webViewWrapper = new MidPageWebViewWrapper(context, dexClassLoader);
            // MidPage.getMiniQBUA answers the user agent the engine's web views load pages with.
            IX5WebViewBase webView = webViewWrapper.creatWebView(context);
            if (webView != null) {
                MiniQbInfoUtils.setMiniQBUA(webView.getSettings().getUserAgentString());
                webView.destroy();
            }
        }
        appContext = context.getApplicationContext();
        this.pluginPath = path;
    }

    /**
     * The openMidPage methods fill in defaults, ending with night mode off and no callback. They
     * drop the result code from startMiniQb.
     */
    public void openMidPage(Context context, Object settings, String url, boolean fullscreen) {
        openMidPageWithSource(context, settings, url, fullscreen, null, 0);
    }

    public void openMidPageWithSource(Context context, Object settings, String url, boolean fullscreen, String from, int posId) {
        openMidPageWithWindowType(context, settings, url, fullscreen, from, posId, 0);
    }

    public void openMidPageWithWindowType(Context context, Object settings, String url, boolean fullscreen, String from, int posId, int windowType) {
        startMiniQb(context, settings, url, fullscreen, false, from, posId, windowType, null);
    }

    /**
     * Sends a download to a sheet, opening a page first if none is showing.
     */
    public void startDownload(Context context, String pageUrl, String fileName, DownloadInfo info, String sizeText) {
        // The view state is read before opening or resetting the page, because resetMidPageState
        // sets it to 0. For example, a page showing with state 1 is reset to 0, but the saved 1
        // still picks the listener path.
        int viewState = midPageView != null ? midPageView.getViewState() : 0;
        if (!isMidPageShowing()) {
            openMidPageWithSource(context, null, pageUrl, false, null, OpenPosition.POSITION_ID_OPEN_MINIQB_DOWNLOAD.ordinal());
            StatManager.getInstance().stat("AZTQB14");
        } else {
            resetMidPageState();
        }
        if (viewState == 1) {
            startDownloadWithCallback(context, fileName, info, sizeText);
        } else {
            showDownloadSheet(context, info, fileName, sizeText);
        }
    }

    /**
     * Turns a raw download request into a DownloadInfo and passes it to startDownload. A context
     * that is not an Activity is ignored without a message.
     */
    public void startByteDownload(Context context, String url, String method, byte[] postData, String mimeType, String contentDisposition, String reserved, long fileSize, String extraInfo, String pageUrl) {
        if (context != null && (context instanceof Activity)) {
            MainWindowProvider.getInstance().attach(context);
            if ("miniqb://home".equals(url)) {
                url = "http://static.browser.example/TES/simple_qb_page.html";
            }
            String resolvedPageUrl;
            if (!"miniqb://home".equals(pageUrl) && !TextUtils.isEmpty(pageUrl)) {
                resolvedPageUrl = pageUrl;
            } else {
                resolvedPageUrl = "http://static.browser.example/TES/simple_qb_page.html";
            }
            DownloadInfo info = new DownloadInfo();
            info.extraInfo = extraInfo;
            info.url = url;
            String fileName = info.fileName = FileNameUtils.sanitize(UrlUtils.guessFileName(url, contentDisposition, mimeType));
            info.fileSize = fileSize;
            info.pageUrl = resolvedPageUrl;
            info.mimeType = mimeType;
            info.downloadType = 4;
            if (!TextUtils.isEmpty(method) && method.equalsIgnoreCase("post")) {
                // marks the download as a POST request
                info.flags |= 0x20000;
                if (postData != null && postData.length > 0) {
                    // The POST body is turned into text with the platform default charset.
                    info.postData = new String(postData);
                }
            }
            String sizeText = FileSizeUtils.formatSize(info.fileSize);
            // A file size of 0 is shown as the "unknown size" text resource instead of the
            // formatted size.
            startDownload(context, resolvedPageUrl, fileName, info,
                    info.fileSize == 0L
                    ? ResourceLoader.getString("x5_midpage_download_file_size_unknown_des", "string")
                    : sizeText);
        }
    }

    /**
     * Passes the status to the wrapper's current main web view. Nothing is sent if there is no
     * wrapper or it returns no reference.
     */
    public void notifyWebStatus(String status, String from) {
        WeakReference<IX5WebViewBase> currentMainWebview;
        if (webViewWrapper != null && (currentMainWebview = webViewWrapper.getCurrentMainWebview()) != null) {
            webViewWrapper.notifyTbsMiniQbStatus(currentMainWebview, status, from);
        }
    }

    /**
     * Hides the page with the download check on, so running downloads move it to the background
     * instead of closing it.
     */
    public void hideMidPage(boolean immediately) {
        setMidPageVisible(immediately, "fromNativeCall", true);
    }

    /**
     * Never shows the page, whatever the name suggests: it either closes it or moves it to the
     * background. It moves to the background only when checkDownloads is true and DownloadManager
     * has active tasks. Nothing happens when there is no view.
     */
    public void setMidPageVisible(boolean immediately, String from, boolean checkDownloads) {
        if (midPageView != null) {
            if (checkDownloads) {
                if (DownloadManager.getInstance().hasActiveTasks()) {
                    midPageView.moveToBackground();
                } else {
                    midPageView.close(from, immediately);
                }
            } else {
                midPageView.close(from, immediately);
            }
        }
    }

    /**
     * Returns true only when the URL's ad_params query value starts with "gdt|" or "gtd,". For
     * example, "...?ad_params=gdt|1" returns true and "...?ad_params=x" returns false.
     */
    public boolean isAdUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            Map<String, String> params = UrlParamUtils.parseQuery(url);
            if (!TextUtils.isEmpty(params.get("ad_params"))) {
                String adParams = params.get("ad_params");
                if (!TextUtils.isEmpty(adParams) && (adParams.startsWith("gdt|") || adParams.startsWith("gtd,"))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sends the status and then drops the callback, so later events, including "closeMiniQb", are
     * not delivered to it.
     */
    public void notifyFileReaderClosed() {
        if (this.resultCallback != null) {
            this.resultCallback.onReceiveValue("fileReaderClosed");
            this.resultCallback = null;
        }
    }

    public void hideMidPageWithSource(String from) {
        setMidPageVisible(false, from, true);
    }

    /**
     * Applies the same support rules as showFileReader without opening anything. A supported path
     * depends on the reader switch, and an unsupported one needs both the gray switch and extended
     * support. A null context or empty path gives false.
     */
    public boolean canOpenInFileReader(Context context, String path) {
        boolean canOpen = false;
        if (context != null && !TextUtils.isEmpty(path)) {
            if (!FileReaderView.isSupported(context, path)) {
                if (FeatureSwitches.getInstance(context).isNonSupportGrayEnabled() && FileReaderView.isExtendedSupported(context, path)) {
                    canOpen = true;
                }
            } else {
                canOpen = FeatureSwitches.getInstance(context).canOpenFileReader();
            }
        }
        return canOpen;
    }

    /**
     * The callback is kept, so the matching "fileReaderClosed" can still reach it.
     */
    public void notifyFileReaderOpened() {
        if (this.resultCallback != null) {
            this.resultCallback.onReceiveValue("fileReaderOpened");
        }
    }

    /**
     * Loads the URL in a tab of the shared helper. It does nothing after closeMiniQb has released
     * the helper.
     */
    public void sendWebStatus(String url) {
        if (miniQbHelper != null) {
            miniQbHelper.loadUrlInTab(url, null);
        }
    }

    /**
     * Tears down the page session under this object's lock. The callback hears "closeMiniQb"
     * first. The helper and view are released and set to null, then instance is cleared so
     * getInstance builds a new controller. webViewWrapper, appContext and resultCallback are not
     * cleared here.
     */
    public void closeMiniQb() {
        synchronized (this) {
            if (this.resultCallback != null) {
                this.resultCallback.onReceiveValue("closeMiniQb");
            }
            if (miniQbHelper != null) {
                miniQbHelper.releaseAll();
                miniQbHelper = null;
            }
            if (midPageView != null) {
                midPageView.destroy();
                midPageView = null;
            }
            snapshot = null;
            instance = null;
            MainWindowProvider.release();
            BrowserMenu.releaseMemory();
            ViewResources.release();
            SkinResources.release();
            ViewRegistry.cache.clear();
            StatManager.getInstance().stat(DownloadManager2.getInstance().isQbInstalled() ? "AATQB74" : "AATQB75");
        }
    }

    public void onResume() {
    }

    public MidPageWebViewWrapper getWebViewWrapper() {
        return webViewWrapper;
    }

    public boolean isMidPageShowing() {
        return midPageView != null && midPageView.isShowing();
    }

    public void hideMidPageFromNative() {
        setMidPageVisible(false, "fromNativeCall", true);
    }

    public WebTabManager getMiniQbHelper() {
        return miniQbHelper;
    }

    /**
     * Returns null while no page view exists, for example after closeMiniQb.
     */
    public MidPageModel getMidPageModel() {
        if (midPageView != null) {
            return midPageView.getModel();
        }
        return null;
    }

    /**
     * Destroys the dialog directly and clears the field. It does not call notifyFileReaderClosed
     * itself.
     */
    public void closeFileReader() {
        if (this.fileReaderDialog != null) {
            this.fileReaderDialog.destroy();
            this.fileReaderDialog = null;
        }
    }

    public boolean isAvailable() {
        return this.available;
    }

    public void markUnavailable() {
        this.available = false;
    }

    public String getCurrentUrl() {
        return this.currentUrl;
    }
}
