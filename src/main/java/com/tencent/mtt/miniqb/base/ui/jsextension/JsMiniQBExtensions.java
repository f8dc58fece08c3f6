/*
 * Bridges a web page to the native mini browser. Methods marked @JavascriptInterface are called
 * from page script, parse a JSON string argument, and hand the work to a Handler bound to the main
 * looper, because WebView calls such methods on a background thread and views must be touched on
 * the main thread. downloadQB fills the dialog fields that the handler reads later, so those
 * fields are shared between the two threads. The handler shows the upgrade download dialog, swaps
 * in a banner image once it loads, pops the ad push bubble, or sends the main page's URL and title
 * back to script through callJs.
 */
package com.tencent.mtt.miniqb.base.ui.jsextension;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;

import com.tencent.mtt.miniqb.log.DebugLog;
import com.tencent.mtt.miniqb.base.MiniQbController;
import com.tencent.mtt.miniqb.base.ui.BitmapLoader;
import com.tencent.mtt.miniqb.base.ui.MainWindowProvider;
import com.tencent.mtt.miniqb.base.ui.bubble.AdPushBubble;
import com.tencent.mtt.miniqb.base.ui.adpush.WebEvaluator;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceLoader;
import com.tencent.mtt.miniqb.basemodule.stat.StatManager;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.DownloadDialog;
import com.tencent.mtt.miniqb.download.business.DownloadManager;
import com.tencent.mtt.miniqb.download.business.upgrade.DownloadLauncher;

import org.json.JSONException;
import org.json.JSONObject;

/** Javascript 访问扩展接口类 */
public class JsMiniQBExtensions implements DownloadLauncher {

    private final String TAG = "JsMiniQBExtensions";
    //提示主框架由于js回调调用显示bubble
    public static final int MSG_SHOW_AD_PUSH_BUBBLE = 2;

    //用来更新框架入口的广告位
    public static final int MSG_REFRESH_BANNER = 1;

    //用来传输MainWebView的url, title
    public static final int MSG_GET_MAINWEBVIEW_INFO = 3;

    //下载
    public static final int MSG_SHOW_DOWNLOAD_DIALOG = 0;

    /**
     * Runs on the main looper and handles every message kind below, so callers on any thread post
     * to it instead of touching views directly.
     */
    private Handler handler = null;

    //Config Key
    private static final String KEY_TITLE = "title";

    private static final String KEY_MESSAGE = "message";

    private static final String KEY_INSTALLING_KEY = "installingkey";

    private static final String KEY_INSTALLED_KEY = "installedkey";

    private static final String KEY_FUNCTION_ID = "functionid";

    private static final String KEY_DOWNLOAD_EXPOSURE_KEY = "exposurekey";

    private static final String KEY_BANNER_URL = "bannerurl";

    //广告页
    private static final String KEY_TARGET_URL = "targeturl";

    //目标
    private static final String KEY_TARGET_ID = "targetid";

    // Js Context
    private String mTitle = null;

    private String mDesc = "升级最新版QQ浏览器，零流量安装。";

    private String mAct = "升级";

    private Drawable mDefaultBanner = ResourceLoader
            .getDrawable("x5_midpage_update_dlg_banner");

    /**
     * Banner reused by later dialogs. It is seeded from the controller snapshot when still empty,
     * and replaced by each banner that finishes loading while a dialog exists.
     */
    private Drawable mCachedBanner = null;

    private String mInstallingKey = "AATQB60";

    private String mInstalledKey = "AATQB61";

    private String mFunctionId = "0105";

    private String mExposureKey = "AATQB59";

    private String mTargetUrl = "qb://home";

    /**
     * Kept across downloadQB calls; it is only overwritten when a config supplies a non-empty
     * bannerurl.
     */
    private String mBannerUrl = null;

    /**
     * Callback id from the page, passed through to the download dialog unchanged.
     */
    private String mCallbackId = null;

    /**
     * Dialog returned by the last showUpdateDialog call. A late banner load is applied to the
     * screen only if its owner is still this dialog.
     */
    private DownloadDialog mDownDialog = null;

    public JsMiniQBExtensions() {
        super();
        handler =  new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                String url = null;
                switch(msg.what) {
                // obj is the banner to open with, and arg1 is 0 only when downloadQB found an
                // http(s) banner URL. In that case the real banner is fetched after the dialog
                // exists, with the dialog as owner so the result can be matched to it.
                case MSG_SHOW_DOWNLOAD_DIALOG:
                    if (msg.obj != null) {
                        DebugLog.log('m', 2000, "receive download message");
                        doDownload((Drawable) msg.obj, mTitle, mDesc, mAct,
                                mFunctionId, mInstallingKey, mInstalledKey,
                                mExposureKey, mCallbackId);
                    }
                    if (msg.arg1 == 0) {
                        doUpdateBanner(mBannerUrl, mDownDialog);
                    }
                    break;
                case MSG_REFRESH_BANNER:
                    // Posted by doUpdateBanner's callback as {drawable, owner}.
                    Object[] objs = (Object[])msg.obj;
                    updateBanner((Drawable) objs[0], objs[1]);
                    break;
                case MSG_SHOW_AD_PUSH_BUBBLE:
                    // The URL is only used for the log line below. The bubble is shown whenever
                    // the mid page has one, and each show is reported to stats.
                    if (msg.obj != null) {
                        url = (String) msg.obj;
                    }
                    if (MiniQbController.midPageView != null) {
                        AdPushBubble bubble = MiniQbController.midPageView.getAdPushBubble();
                        DebugLog.log(20001, "[JsShowBubble] url: %s ", url);
                        if (bubble != null) {
                            bubble.setVisibility(View.VISIBLE);
                            bubble.show();
                            StatManager.getInstance().report("AWTQB100");
                        }
                    }
                    break;
                case MSG_GET_MAINWEBVIEW_INFO:
                    // obj is the script function text sent to getMainWebViewInfo; without it, or
                    // without a mid page, there is nothing to answer.
                    if (msg.obj != null) {
                        url = (String) msg.obj;
                    }
                    if (!TextUtils.isEmpty(url) && MiniQbController.midPageView != null) {
                        String urlOfMainView = MiniQbController.midPageView.getCurrentUrl();
                        String titleOfMainView = MiniQbController.midPageView.getCurrentTitle();
                        notifyToWeb(url, urlOfMainView, titleOfMainView);
                    }
                    break;
                }
            }
        };
    }

    /**
     * Builds a javascript: URL that calls func with this as receiver and appends each argument as
     * a literal. Strings are quoted and escaped by JSONObject.quote, and other objects use
     * toString, so a JSONObject becomes an object literal. For example, callJs("cb", "a\"b") gives
     * javascript:(cb).call(this,"a\"b"). The script runs only through the ad push bubble's
     * WebEvaluator; if the mid page, bubble or evaluator is missing, the call is dropped.
     */
    private void callJs(String func, Object... args) {
        StringBuilder js = new StringBuilder();
        js.append("javascript:");
        js.append("(").append(func).append(")").append(".call(this");

        for (Object object : args) {
            js.append(",");
            if (object instanceof String) {
                js.append(JSONObject.quote((String) object));
            } else {
                js.append(object);
            }
        }
        js.append(")");
        if(MiniQbController.midPageView != null && MiniQbController.midPageView.getAdPushBubble() != null) {
            WebEvaluator webEvaluator = MiniQbController.midPageView.getAdPushBubble().getWebEvaluator();
            if (webEvaluator != null) {
                webEvaluator.evaluate(js.toString());
            }
        }
    }

    /**
     * Runs on the main thread. The position id comes from the controller's helper, or is -1 when
     * there is none. The dialog gets this object as its DownloadLauncher and is kept in
     * mDownDialog so a banner loaded later can find it. The exposure key is reported once per
     * dialog shown.
     */
    private void doDownload(Drawable banner, String title, String msg,
            String act, String funcId, String installingKey,
            String installedKey, String exposureKey, String callbackId) {
        Bundle bundle = new Bundle();
        bundle.putString(
                "param_key_positionid",
                Integer.toString(MiniQbController.getInstance().getMiniQbHelper() != null ? MiniQbController
                        .getInstance().getMiniQbHelper().getPositionId() : -1));
        bundle.putString("param_key_featureid", "MiniQB");
        bundle.putString("param_key_functionid", funcId);
        mDownDialog = DownloadManager
                .getInstance()
                .showUpdateDialog(
                        MainWindowProvider.getInstance().getActivity(), title,
                        msg, act, banner, false, false, installingKey,
                        installedKey, null, bundle, JsMiniQBExtensions.this,
                        null, false, callbackId);
        DebugLog.log('m', 2000, "doDownload");
        StatManager.getInstance().report(exposureKey);
    }

    /**
     * Posts the loaded bitmap back as MSG_REFRESH_BANNER, so updateBanner runs on the main thread
     * with the same owner the load was requested for, whatever thread the callback arrives on.
     */
    private void doUpdateBanner(String url, Object owner) {
        BitmapLoader.load(url, owner, new BitmapLoader.BitmapLoadCallback() {
            @Override
            public void onLoaded(Bitmap bmp, Object owner) {
                Object[] objs = {null, null};
                Message msg = new Message();
                msg.what = MSG_REFRESH_BANNER;
                objs[0] = new BitmapDrawable(bmp);
                objs[1] = owner;
                msg.obj = objs;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * js is the function text the page sent. The main page's url and title are wrapped in one JSON
     * object and passed as its single argument; an empty js or a failed put sends nothing.
     */
    private void notifyToWeb(String js, String url, String title) {
        if (!TextUtils.isEmpty(js)) {
            JSONObject json = new JSONObject();
            try {
                json.put("url", url);
                json.put("title", title);
            } catch (JSONException e) {
                return;
            }
            callJs(js, json);
        }
    }

    /**
     * owner is the dialog the load was started for. The cached banner is updated whenever any
     * dialog exists, but the visible dialog changes only if it is still that same dialog, so a
     * slow load cannot paint a newer one.
     */
    private void updateBanner(Drawable drawable, Object owner) {
        if (mDownDialog != null && drawable != null) {
            mCachedBanner = drawable;
            DownloadDialog dialog = (DownloadDialog) owner;
            if (dialog == mDownDialog) {
                mDownDialog.setBanner(mCachedBanner);
            }
        }
    }



    /**
     * Called from page script with a JSON config and a callback id. Fields are reset to their
     * defaults first, so keys missing from this config do not keep values from an earlier call.
     * optString yields an empty string for a missing key, which the isEmpty checks treat as
     * absent. A config that fails to parse leaves every default in place.
     */
    @JavascriptInterface
    public void downloadQB(String config, String callback) {
        String bannerUrl = null;
        DebugLog.log('m', 2000, "%s", "JS downloadQB");

        mTitle = null;
        mDesc = "升级最新版QQ浏览器，零流量安装。";
        mAct = "升级";
        mInstallingKey = "AATQB60";
        mInstalledKey = "AATQB61";
        mFunctionId = "0105";
        mExposureKey = "AATQB59";
        mTargetUrl = "qb://home";
        mCallbackId = callback;

        if (!TextUtils.isEmpty(config)) {
            JSONObject json = null;
            try {
                json = new JSONObject(config);
            } catch (JSONException e) {
                DebugLog.log(e.getStackTrace().toString());
            }
            if (json != null) {
                bannerUrl = json.optString(KEY_BANNER_URL);
                String title = json.optString(KEY_TITLE);
                String message = json.optString(KEY_MESSAGE);
                String installingKey = json.optString(KEY_INSTALLING_KEY);
                String installedKey = json.optString(KEY_INSTALLED_KEY);
                String functionId = json.optString(KEY_FUNCTION_ID);
                String exposureKey = json.optString(KEY_DOWNLOAD_EXPOSURE_KEY);
                String targetUrl = json.optString(KEY_TARGET_URL);

                if (!TextUtils.isEmpty(bannerUrl)) {
                    mBannerUrl = bannerUrl;
                }
                if (!TextUtils.isEmpty(title)) {
                    mTitle = title;
                }
                if (!TextUtils.isEmpty(message)) {
                    mDesc = message;
                }
                if (!TextUtils.isEmpty(installingKey)) {
                    mInstallingKey = installingKey;
                }
                if (!TextUtils.isEmpty(installedKey)) {
                    mInstalledKey = installedKey;
                }
                if (!TextUtils.isEmpty(functionId)) {
                    mFunctionId = functionId;
                }
                if (!TextUtils.isEmpty(exposureKey)) {
                    mExposureKey = exposureKey;
                }
                if (!TextUtils.isEmpty(targetUrl)) {
                    mTargetUrl = targetUrl;
                }
            }
        }
        // The snapshot is only a fallback banner. It seeds the cache once and is used below only
        // when a valid banner URL is also present.
        if (MiniQbController.snapshot != null
                && mCachedBanner == null) {
            mCachedBanner = new BitmapDrawable(MiniQbController.snapshot);
        }
        // Only http and https URLs count. For example, "not a url" gives false, so the default
        // banner is shown and no load is started.
        boolean bannerUrlValid = false;
        if (!TextUtils.isEmpty(bannerUrl) &&
                URLUtil.isValidUrl(bannerUrl) &&
                (URLUtil.isHttpsUrl(bannerUrl) || URLUtil.isHttpUrl(bannerUrl))) {
            bannerUrlValid = true;
        }
        DebugLog.log('m', 2000, "download init bannerurl is valid: %s", bannerUrlValid);
        Message msg = new Message();
        msg.what = MSG_SHOW_DOWNLOAD_DIALOG;
        // Example: a valid URL with a cached banner opens with the cached image, then swaps to the
        // loaded one. A valid URL with no cache opens with the default banner. An invalid URL
        // always opens with the default and sets arg1 to 1, so no load follows.
        if (bannerUrlValid && mCachedBanner != null) {
            msg.obj = mCachedBanner;
        } else {
            msg.obj = mDefaultBanner;
        }
        if (bannerUrlValid)
            msg.arg1 = 0;
        else
            msg.arg1 = 1;
        handler.sendMessage(msg);
    }

    public String getCurrentUrl() {
        return mTargetUrl;
    }

    /**
     * message is the script function to call back. It goes to the main thread unchanged, and the
     * answer there is the main page's url and title sent through notifyToWeb.
     */
    @JavascriptInterface
    public void getMainWebViewInfo(String message) {
        Message msg = new Message();
        msg.what = MSG_GET_MAINWEBVIEW_INFO;
        msg.obj = message;
        handler.sendMessage(msg);
    }

    /**
     * Loads targeturl from the JSON config in the mid page and reports the click. An empty or
     * unparsable config, or a missing URL, does nothing.
     */
    @JavascriptInterface
    public void openADPushUrl(String config) {
        if (!TextUtils.isEmpty(config)) {
            JSONObject json = null;
            try {
                json = new JSONObject(config);
            } catch (JSONException e) {
                DebugLog.log(e.getStackTrace().toString());
            }
            if (json == null) {
                return;
            }
            String url = json.optString(KEY_TARGET_URL);
            String targetId = json.optString(KEY_TARGET_ID);
            if (!TextUtils.isEmpty(url)) {
                if (TextUtils.isEmpty(targetId))
                    targetId = "0";
                StatManager.getInstance().report("AWTQB101");
                if (MiniQbController.midPageView != null) {
                    MiniQbController.midPageView.loadUrl(url); // the page has one target: its current tab
                }
            }
        }
    }

    /**
     * Parses the JSON message only to pull targeturl, which may be empty, and posts it so the
     * bubble is shown on the main thread.
     */
    @JavascriptInterface
    public void showADPushBubble(String message) {
        if (!TextUtils.isEmpty(message)) {
            JSONObject json = null;
            try {
                json = new JSONObject(message);
            } catch (JSONException e) {
                DebugLog.log(e.getStackTrace().toString());
            }
            if (json == null) {
                return;
            }
            String url =  json.optString(KEY_TARGET_URL);
            Message msg = new Message();
            msg.what = MSG_SHOW_AD_PUSH_BUBBLE;
            msg.obj = url;
            handler.sendMessage(msg);
        }
    }

}
