/*
 * Builds and runs a mini browser shown as a full-window dialog over the host activity. showPage()
 * must run first: it builds a vertical layout of top bar, prompt bar, content area (update banner
 * plus a page container holding the web tab container and the search tab container) and navigation
 * bar, then shows it in a MyDialog. History callbacks switch between the search (home) state and
 * the web state by swapping which tab container is visible. Download, task and connectivity
 * listeners registered by the constructor refresh the update banner, reload the search page or
 * queue messages for the main-looper handler. Closing runs close(), an optional slide-out,
 * exitMiniQb(), releaseResources() and dismissDialog(), which restores day mode, image loading and
 * orientation.
 */
package com.tencent.mtt.miniqb.base.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tbscommonbasemodule.tencent.base.net.receiver.ConnectivityListener;
import com.tbscommonbasemodule.tencent.base.net.receiver.ConnectivityReceiver;
import com.tbscommonbasemodule.tencent.base.task.core.TaskBase;
import com.tbscommonbasemodule.tencent.base.task.core.TaskListener;
import com.tbscommonbasemodule.tencent.common.http.Apn;
import com.tbscommonbasemodule.tencent.common.utils.ScreenUtils;
import com.tencent.mtt.miniqb.base.AppState;
import com.tencent.mtt.miniqb.base.FeatureSwitches;
import com.tencent.mtt.miniqb.base.MidPageModel;
import com.tencent.mtt.miniqb.base.MiniQbController;
import com.tencent.mtt.miniqb.base.PageContainerBase;
import com.tencent.mtt.miniqb.base.PageItem;
import com.tencent.mtt.miniqb.base.SplashManager;
import com.tencent.mtt.miniqb.base.WebTabManager;
import com.tencent.mtt.miniqb.base.ui.addressbar.HistoryItem;
import com.tencent.mtt.miniqb.base.ui.addressbar.HistoryModel;
import com.tencent.mtt.miniqb.base.ui.addressbar.PageProgressBar;
import com.tencent.mtt.miniqb.base.ui.addressbar.PageStateInfo;
import com.tencent.mtt.miniqb.base.ui.addressbar.SuggestionPopup;
import com.tencent.mtt.miniqb.base.ui.addressbar.TopBar;
import com.tencent.mtt.miniqb.base.ui.addressbar.TopBarContent;
import com.tencent.mtt.miniqb.base.ui.bubble.AdPushBubble;
import com.tencent.mtt.miniqb.base.ui.bubble.BubbleTexts;
import com.tencent.mtt.miniqb.base.ui.menu.BrowserMenu;
import com.tencent.mtt.miniqb.base.ui.navigation.NavigationBar;
import com.tencent.mtt.miniqb.base.ui.overlay.OverlayManager;
import com.tencent.mtt.miniqb.base.ui.popup.PopupMenuView;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceLoader;
import com.tencent.mtt.miniqb.basemodule.stat.MiniQbLoginManager;
import com.tencent.mtt.miniqb.basemodule.stat.StatManager;
import com.tencent.mtt.miniqb.basemodule.ui.UiHelper;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.base.DialogManager;
import com.tencent.mtt.miniqb.basemodule.utils.DeviceUtils;
import com.tencent.mtt.miniqb.basemodule.utils.PackageUtils;
import com.tencent.mtt.miniqb.download.business.DownloadKeys;
import com.tencent.mtt.miniqb.download.business.DownloadManager;
import com.tencent.mtt.miniqb.download.business.DownloadPageOpener;
import com.tencent.mtt.miniqb.download.business.upgrade.DownloadLauncher;
import com.tencent.mtt.miniqb.download.business.upgrade.DownloadListener2;
import com.tencent.mtt.miniqb.download.business.upgrade.DownloadParams;
import com.tencent.mtt.miniqb.download.business.upgrade.DownloadManager2;
import com.tencent.mtt.miniqb.download.engine.store.DownloadStore;
import com.tencent.mtt.miniqb.download.engine.task.impl.file.apk.ApkDownloadTask;
import com.tencent.mtt.miniqb.download.engine.task.util.install.ApkInstaller;
import com.tencent.mtt.miniqb.log.DebugLog;
import com.tencent.mtt.miniqb.utils.MidPageSettings;
import com.tencent.mtt.miniqb.utils.UiUtils;
import com.tencent.mtt.prompt.PromptBar;
import com.tencent.smtt.export.external.interfaces.IX5WebHistoryItem;
import com.tencent.smtt.export.external.interfaces.IX5WebSettings;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("deprecation")
public class MidPageView implements SearchManager.OnDismissListener, View.OnClickListener, View.OnFocusChangeListener, View.OnTouchListener,
        TaskListener, DownloadNotifier.Listener {
    /**
     * Drawable state sets shared by the UI classes; a negative attribute in a set means that state
     * must be absent, following the Android StateListDrawable convention.
     */
    public static int[] statePressedEnabled = {android.R.attr.state_pressed, android.R.attr.state_enabled};

    /**
     * Matches only views that are not enabled, because the attribute is negated.
     */
    public static int[] stateDisabled = {-android.R.attr.state_enabled};
    public static int[] stateEnabled = {android.R.attr.state_enabled};

    public static int[] stateSelectedEnabled = {android.R.attr.state_selected, android.R.attr.state_enabled};

    /**
     * Day mode of the current page at construction time. It is static, so the last constructed
     * view's capture wins, and dismissDialog() pushes it back into the page's web view if the
     * menu's mode has changed since.
     */
    private static boolean savedDayMode = true;
    /**
     * Created in showPage() and set to null at the end of dismissDialog(); isShowing() and
     * getDialog() both read it.
     */
    private MyDialog dialog = null;

    private Context context = null;

    /**
     * Created lazily by showFullscreenButton() and added to contentContainer, so it floats over
     * the pages.
     */
    private FullscreenButton fullscreenButton = null;

    private LinearLayout contentLayout = null;

    private LinearLayout toolBar = null;

    /**
     * Holds the current web page; it is visible in the web state and made invisible by
     * showHomeState().
     */
    public TabContainer urlBar;

    /**
     * Holds the search page; it is visible in the home state, and isHomeMode() reads its
     * visibility.
     */
    public TabContainer searchBar;

    /**
     * Outermost view set as the dialog content; it is the view slid by animateIn() and by the
     * close animation.
     */
    private QBFrameLayout rootLayout = null;

    private TopBar topBar = null;

    private PromptBar promptBar = null;

    private NavigationBar navigationBar = null;

    private PopupMenuView popupMenu = null;

    private boolean fullScreen = false;

    private boolean confirmPending = false;

    private boolean pendingClose = false;

    /**
     * Statistics tag that onHistoryNavigate() hands on to openHistoryItemWithTag();
     * setPendingTag() and a back press in MyDialog set it, and it is kept until it is set again.
     */
    private String pendingTag = null;

    /**
     * When true, the next home-page history update neither shows the home state nor records the
     * visit stat; that update resets it to false, and so does showHomeState().
     */
    private boolean urlTyped = false;

    private HistoryModel historyModel = null;

    /**
     * User mode from showPage(). In mode 0 the top bar and navigation bar are used and full screen
     * is allowed; any other mode hides them and shows the prompt bar instead.
     */
    private int mode = 0;

    private UpdateBanner updateBanner;

    /**
     * Orientation the host activity requested before this view changed it; -1 means the context
     * was not an Activity, and dismissDialog() then skips the restore.
     */
    private int savedOrientation = -1;

    private PageContainer pageContainer;

    /**
     * Bubble created lazily by showHintView(); clearHintView() drops the reference so the next
     * call builds a new one.
     */
    private AdPushBubble hintView = null;

    /**
     * Area below the top and prompt bars that takes all the remaining height; besides
     * contentLayout it holds the overlays, the hint bubble and the fullscreen button.
     */
    private FrameLayout contentContainer;

    private ConnectivityListener connectivityListener = null;

    /**
     * Shared receiver instance; releaseResources() unregisters it again with the same context.
     */
    private ConnectivityReceiver connectivityReceiver = null;

    /**
     * 构造函数
     */
    public MidPageView(Context ctx, String aUrl) {
        context = ctx;
        urlTyped = false;

        // The host activity's requested orientation is stored first, so that dismissDialog() can
        // put it back after the dialog has forced SCREEN_ORIENTATION_BEHIND.
        if (ctx instanceof Activity) {
            savedOrientation = ((Activity) ctx).getRequestedOrientation();
            OrientationManager.getInstance().setOrientation((Activity) ctx, ActivityInfo.SCREEN_ORIENTATION_BEHIND, 2);
        }
        // Both the helper and its current page may be absent; savedDayMode then keeps its previous
        // value, which starts as true.
        if (null != MiniQbController.getInstance().getMiniQbHelper() && null != MiniQbController.getInstance().getMiniQbHelper().getCurrentPage()) {
            savedDayMode = MiniQbController.getInstance().getMiniQbHelper().getCurrentPage().isDayMode();
        }
        // The history model is loaded here so that getHistoryItems() queries loaded data for the
        // address-bar suggestions.
        historyModel = HistoryModel.getInstance();
        historyModel.load();

        // Both branches register this view as a task listener. Only when the manager already
        // existed does it also clean the cache (behind a feature switch) and load the download
        // store; otherwise the manager is only reached through getInstance().
        if (DownloadManager.isInstanceCreated()) {
            DownloadManager.getInstance().addListener(this);

            if (FeatureSwitches.getInstance(context).isCleanCacheEnabled()) {
                DownloadManager.getInstance().cleanupCache();
            }

            DownloadStore.getInstance(context).load();
        } else {
            DownloadManager.getInstance().addListener(this);
        }

        // Registers for onDownloadPaused() and onDownloadFinished(), which cancel and schedule the
        // delayed hide done by handler message 10.
        DownloadNotifier.getInstance().addListener(this);

        initConnectivityListener();
    }

    /**
     * On a connectivity-change broadcast with a network available, the search page is reloaded, so
     * a search page that failed offline is fetched again. Any exception from that reload is
     * swallowed. The listener is registered only when a context exists.
     */
    private void initConnectivityListener() {
        connectivityListener = new ConnectivityListener() {
            @Override
            public void onReceive(Intent intent) {

                if (intent == null) {
                    return;
                }

                if (ConnectivityManager.CONNECTIVITY_ACTION.equalsIgnoreCase(intent.getAction())) {
                    // 收到网络切换的广播
                    Apn.isNetworkConnected();
                    try {
                        if (Apn.isNetworkConnected()) {
                            WebTabManager mgr = MiniQbController.getInstance().getMiniQbHelper();
                            if (null != mgr) {
                                PageItem searchPage = mgr.getSearchPage();
                                if (searchPage != null) {
                                    searchPage.reload();
                                }
                            }
                        }
                    } catch (Exception e) {
                    }

                }
            }
        };

        if (context != null) {
            connectivityReceiver = ConnectivityReceiver.getInstance();
            connectivityReceiver.addListener(connectivityListener);
            connectivityReceiver.register(context);
        }
    }

    /**
     * Requires showPage() to have built topBar.
     */
    public void refreshToolbar() {
        topBar.refresh();
    }

    /**
     * Below API 16 the button is hidden through alpha 0 and keeps its visibility; from API 16 on
     * it is set INVISIBLE. showFullscreenButton() reverses each case the same way.
     */
    private void hideFullscreenButton() {
        if (fullscreenButton != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                fullscreenButton.setAlpha(0);
            } else {
                if (fullscreenButton != null) {
                    if (fullscreenButton.getVisibility() == View.VISIBLE) {
                        fullscreenButton.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }

    }

    /**
     * A new bubble is created the first time; a bubble already shown is detached from its parent
     * first, because adding a view that still has a parent throws IllegalStateException. It is
     * then attached through addOverlayView(), which does nothing until showPage() has built
     * contentContainer.
     */
    private synchronized void showHintView() {
        if (hintView == null) {
            if (context != null) {
                hintView = new AdPushBubble(context);
            }
        } else {
            if (hintView.getParent() != null) {
                ((ViewGroup) hintView.getParent()).removeView(hintView);
            }
        }
        if (hintView != null) {
            addOverlayView(hintView, hintView.getBubbleLayoutParams());
        }
    }

    /**
     * Builds a horizontal toast body of a fixed message followed by a clickable link text, both
     * colored after the day/night state of BrowserMenu. Tapping the link records a stat, opens the
     * download page, and reapplies the fullscreen or normal bar layout of the current mid page
     * view.
     */
    public static View createDownloadToast(final Context context) {

        final LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.setGravity(Gravity.CENTER);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setBackgroundColor(Color.WHITE);
        layout.setBackgroundDrawable(ResourceLoader.getDrawable("theme_notification_toast_bkg_normal"));

        // Padding of 12 dp left and right and 9 dp top and bottom, converted to pixels.
        final int padH = UiUtils.dipToPx(12);
        final int padV = UiUtils.dipToPx(9);

        layout.setPadding(padH, padV, padH, padV);

        final int fontSize = UiUtils.dipToPx(14);

        LinearLayout.LayoutParams textLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView tx = new TextView(context);
        tx.setLayoutParams(textLp);
        // Size is given in pixels from a dp conversion, so the text follows screen density but not
        // the user's font scale.
        tx.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

        if (null != BrowserMenu.getInstance() && BrowserMenu.getInstance().getDayOrNight()) {
            tx.setTextColor(ResourceLoader.getColor("x5_midpage_theme_common_color_a5"));
        } else {
            tx.setTextColor(ResourceLoader.getColor("x5_midpage_theme_night_color_a5"));
        }

        tx.setText("已加入下载任务，");
        tx.setClickable(false);
        tx.setFocusable(false);

        layout.addView(tx);

        TextView tx2 = new TextView(context);
        tx2.setLayoutParams(textLp);
        tx2.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

        if (null != BrowserMenu.getInstance() && BrowserMenu.getInstance().getDayOrNight()) {
            tx2.setTextColor(0xff4c9afa);
        } else {
            tx2.setTextColor(0xff395c86);
        }
        tx2.setText("点击查看");
        tx2.setClickable(true);
        tx2.setFocusable(true);

        // The mid page view is looked up through the window provider at click time, not captured,
        // so the toast works even though this method is static.
        tx2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                StatManager.getInstance().addToDB("AWTQB20");

                new DownloadPageOpener(context).open();
                MidPageView mpv = MainWindowProvider.getInstance().getMidPageView();
                if (mpv != null) {
                    if (mpv.isFullScreen()) {
                        mpv.showFullscreenMode();
                    } else {
                        mpv.showNormalMode();
                    }
                }

            }
        });

        layout.addView(tx2);

        return layout;
    }

    /**
     * If the external browser package is installed and no upgrade is required, it is started with
     * the given launch intent or through the controller's default start. Otherwise the
     * download-and-start path is used, with the launch intent and bundle passed along. A null
     * context does nothing.
     */
    public static void openOrDownloadQb(Context ctx, final String aDownloadUrl, String aUrlForTaskList, Intent launchIntent, Bundle aBundle) {

        if (ctx == null) {
            return;
        }

        // qq浏览器是否已安装
        Object qbInfo = PackageUtils.getPackageInfo("com.tencent.mtt", ctx.getApplicationContext(), 0);

        if (null != qbInfo && !AppState.getInstance().isUpgradeRequired()) {
            if (launchIntent != null) {
                ctx.startActivity(launchIntent);
            } else {
                MiniQbController.getInstance().startMainApp(ctx);
            }

        } else {
            DownloadManager2.getInstance().downloadAndStart(ctx, aDownloadUrl, aUrlForTaskList, "正在下载最新版QQ浏览器", null,
                    launchIntent, aBundle);
        }
    }

    /**
     * Teardown runs in one try block: dialogs tied to this context, the provider's dialog when it
     * shares this context's application, the download store, releaseResources() and the login
     * manager. A failure skips the remaining steps but still notifies the web status and sends the
     * exit broadcast.
     */
    private void exitMiniQb(String tag) {

        try {
            DialogManager.getInstance().dismissForContext(context);
            // The provider's dialog is dismissed only when both contexts resolve to the same
            // application context.
            if (MainWindowProvider.getInstance().getDialog() != null && context != null
                    && MainWindowProvider.getInstance().getDialog().getContext() != null
                    && context.getApplicationContext() == MainWindowProvider.getInstance().getDialog().getContext().getApplicationContext()) {
                MainWindowProvider.getInstance().getDialog().dismiss();
            }
            DownloadStore.release();

            releaseResources();

            // 释放登录管理器资源
            MiniQbLoginManager.getInstance().release();
        } catch (Exception e) {
        }

        MiniQbController.getInstance().notifyWebStatus("closeMiniQb", tag);
        Context hostContext = MainWindowProvider.getInstance().getActivity();
        if (null != hostContext) {
            String hostPackage = hostContext.getPackageName();

            Intent exitIntent = new Intent(MiniQbController.exitBroadcastAction);
            exitIntent.setPackage(hostPackage);
            // The exit broadcast is limited to the host package and requires receivers to hold the
            // permission named by innerBroadcastAction.
            hostContext.sendBroadcast(exitIntent, MiniQbController.innerBroadcastAction);

        }
        DebugLog.logEvent(29999, null);
    }

    /**
     * Makes sure the bubble exists and is attached before showing the text; nothing is shown when
     * no context was available to build it.
     */
    private void showHintText(final String hint) {
        showHintView();
        if (hintView != null) {
            hintView.showBubble(2, hint);
        }
    }

    /**
     * Does nothing without a tab manager. Otherwise it builds the statistics bundle with the
     * current position id and shows the upgrade dialog on top of the controller's current mid page
     * dialog, then records the show stat.
     */
    public void promptUpgradeDownload() {
        WebTabManager mgr = MiniQbController.getInstance().getMiniQbHelper();
        if (null != mgr) {
            Bundle ar = new Bundle();
            ar.putString("param_key_positionid", Integer.toString(mgr.getPositionId()));
            ar.putString("param_key_featureid", "MiniQB");
            ar.putString("param_key_functionid", "0206");

            DownloadManager.getInstance().showUpdateDialog(context, "退出将暂停未完成的下载任务，\n升级QQ浏览器实现后台下载？", null, "升级", null, true, true,
                    DownloadKeys.UPGRADE_DIALOG_OK,
                    DownloadKeys.UPGRADE_DIALOG_CANCEL,
                    DownloadKeys.UPGRADE_DIALOG_CLOSE,
                    ar, MiniQbController.midPageView.getDialog(), null, false);

            StatManager.getInstance().addToDB(DownloadKeys.UPGRADE_DIALOG_SHOW);
        }
    }

    /**
     * 是否为日间模式
     * 
     * @return
     */
    public boolean isDayMode() {
        if (null != BrowserMenu.getInstance()) {
            return BrowserMenu.getInstance().getDayOrNight();
        }
        return true;
    }

    /**
     * Reports true when there is no current page or web view, so callers treat image loading as on
     * by default.
     */
    public boolean isImageLoadingEnabled() {
        PageItem pi = MiniQbController.getInstance().getMiniQbHelper().getCurrentPage();

        if (pi != null && pi.getWebView() != null) {
            return pi.getSettings().getLoadsImagesAutomatically();
        }

        return true;
    }

    /**
     * True only when the web tab container is visible and a current page exists.
     */
    public boolean isUrlBarVisible() {
        WebTabManager mgr = MiniQbController.getInstance().getMiniQbHelper();
        PageItem ui = null;
        if (null != mgr) {
            ui = mgr.getCurrentPage();
        }

        if (urlBar != null && ui != null && urlBar.getVisibility() == View.VISIBLE) {
            return true;
        }

        return false;
    }

    /**
     * True only when the search tab container is visible and a search page exists.
     */
    public boolean isHomeMode() {
        WebTabManager mgr = MiniQbController.getInstance().getMiniQbHelper();
        PageItem ui = null;
        if (null != mgr) {
            ui = mgr.getSearchPage();
        }

        if (searchBar != null && ui != null && searchBar.getVisibility() == View.VISIBLE) {
            return true;
        }

        return false;
    }

    /**
     * Focus is cleared from the top bar and the page only when a current page exists.
     */
    public void clearPageFocus() {
        PageItem ui = null;
        WebTabManager mgr = MiniQbController.getInstance().getMiniQbHelper();
        if (null != mgr) {
            ui = mgr.getCurrentPage();
        }

        if (ui != null) {
            topBar.clearFocus();
            ui.clearFocus();

        }
    }

    /**
     * Null when there is no tab manager, no current page, or the page has no URL yet.
     */
    public String getCurrentUrl() {
        String url = null;
        PageItem ui = null;
        WebTabManager mgr = MiniQbController.getInstance().getMiniQbHelper();
        if (null != mgr) {
            ui = mgr.getCurrentPage();
        }

        if (ui != null) {
            url = ui.getUrl();
        }

        return url;
    }

    public String getCurrentTitle() {
        String title = null;
        PageItem ui = null;
        WebTabManager mgr = MiniQbController.getInstance().getMiniQbHelper();
        if (null != mgr) {
            ui = mgr.getCurrentPage();
        }

        if (ui != null) {
            title = ui.getTitle();
        }

        return title;
    }

    /**
     * URL of the search page, not of the current web page; null under the same conditions as
     * getCurrentUrl().
     */
    public String getSecondaryUrl() {
        String url = null;
        PageItem ui = null;
        WebTabManager mgr = MiniQbController.getInstance().getMiniQbHelper();
        if (null != mgr) {
            ui = mgr.getSearchPage();
        }

        if (ui != null) {
            url = ui.getUrl();
        }

        return url;
    }

    public int getViewState() {
        return mode;
    }

    /**
     * Acts only when the current page's day mode differs from the menu's setting. The page then
     * refreshes its skin and gets the day fast-scroller drawable if it is in day mode or its solar
     * flag is off, otherwise the night one; for example, a night page with the flag on gets the
     * night drawable.
     */
    public void updateNightModeIcons() {
        boolean dayOrNight = true;

        if (null != BrowserMenu.getInstance()) {
            dayOrNight = BrowserMenu.getInstance().getDayOrNight();
        }

        PageItem ui = null;
        if (null != MiniQbController.getInstance().getMiniQbHelper() && null != MiniQbController.getInstance().getMiniQbHelper().getCurrentPage()) {
            ui = MiniQbController.getInstance().getMiniQbHelper().getCurrentPage();
        }

        if (ui != null && ui.getWebView() != null && ui.isDayMode() != dayOrNight) {

            ui.refreshSkin();

            Drawable icon = null;

            if (null != ui) {
                if (ui.isDayMode() || !ui.getWebView().getPageSolarEnableFlag()) {
                    icon = ResourceLoader.getDrawable("x5_fast_scroller");
                } else {
                    icon = ResourceLoader.getDrawable("x5_fast_scroller_nightmode");
                }

                if (null != ui && null != icon) {
                    ui.setFastScrollerDrawable(icon);
                }
            }

        }
    }

    public PageContainerBase getPageContainer() {
        return pageContainer;
    }

    /**
     * closeAnimator is non-null only from startCloseAnimation() until that animation ends or is
     * cancelled.
     */
    public boolean isAnimating() {
        return (closeAnimator != null);
    }

    /**
     * Cancelling fires the animator's cancel listener, which already clears the field, so the
     * close callback is not run; the field is cleared again here as well.
     */
    @SuppressLint("NewApi")
    public void cancelAnimation() {
        if (closeAnimator != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                closeAnimator.cancel();
            }
            closeAnimator = null;
        }
    }

    public void hideMenu() {
        if (popupMenu != null && popupMenu.isShowing()) {
            popupMenu.dismiss(true);
        }
    }

    public void hideNavigationBar() {
        if (navigationBar != null) {
            navigationBar.hide();
        }
    }

    public void showNavigationBar() {
        if (navigationBar != null) {
            navigationBar.show();
        }
    }

    /**
     * 将子视图前置
     */
    public void bringChildrenToFront() {
        if (hintView != null && hintView.getParent() != null) {
            hintView.bringToFront();
        }
        if (fullscreenButton != null && fullscreenButton.getParent() != null) {
            fullscreenButton.bringToFront();
        }
    }

    public void clearHintView() {
        hintView = null;
    }

    /**
     * Delegates to the history model loaded by the constructor; filter and limit are passed
     * through as they are.
     */
    public ArrayList<HistoryItem> getHistoryItems(String filter, int limit) {
        return historyModel.query(filter, limit);
    }

    /**
     * Drops any pending message 10, so a paused download does not lead to the delayed hide
     * scheduled by onDownloadFinished().
     */
    @Override
    public void onDownloadPaused() {
        handler.removeMessages(10);
    }

    /**
     * Runs on the main looper, so posts from download or other threads reach the views safely.
     * Message 10 hides the mid page only when no download is still active, 11 shows it again, 12
     * shows obj as hint text, and 13 shows an error page for obj with arg1 as the message type.
     * Messages 12 and 13 with a null obj are ignored.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    if (!DownloadManager.getInstance().hasActiveTasks()) {
                        MiniQbController.getInstance().hideMidPage(false);
                    }

                    break;
                case 11:
                    MiniQbController.getInstance().setMidPageVisible(true, "fromNativeCall", false);
                    break;

                case 12:
                    if (msg.obj != null) {
                        String hint = (String) msg.obj;
                        showHintText(hint);
                    }
                    break;
                case 13:
                    if (msg.obj != null) {
                        String destUrl = (String) msg.obj;
                        showLoadError(destUrl, msg.arg1);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The hide waits 1000 ms and checks for active tasks only when it runs, so a download started
     * or paused in between keeps the page open.
     */
    @Override
    public void onDownloadFinished() {
        handler.sendEmptyMessageDelayed(10, 1000);
    }

    /**
     * Only a switch to mode 0 changes views: the top and navigation bars are shown and, when
     * leaving mode 1, the prompt bar is hidden. Other switches only record the mode.
     */
    public void setViewState(int mode) {
        if (mode == 0) {
            if (topBar != null) {
                topBar.setVisibility(View.VISIBLE);
            }

            if (navigationBar != null) {
                navigationBar.setVisibility(View.VISIBLE);
            }

            if (this.mode == 1) {
                promptBar.setVisibility(View.GONE);
            }
        }

        this.mode = mode;
    }

    /**
     * Queues message 12, so the bubble is shown on the main thread whatever thread calls this.
     */
    public void postHintMessage(int delay, final String hint) {
        final Message msg = new Message();
        msg.what = 12;
        msg.obj = hint;
        handler.sendMessage(msg);
    }

    /**
     * remove Overlay View
     */
    public void removeOverlayView(View v) {
        // Does nothing before showPage() has created rootLayout; afterwards the bubble and
        // fullscreen button are raised again.
        if (rootLayout != null) {
            rootLayout.removeView(v);

            bringChildrenToFront();
        }
    }

    /**
     * The layout is updated only when v is a direct child of contentContainer; in any case the
     * floating children are raised again.
     */
    public void updateOverlayView(View v, ViewGroup.LayoutParams lp) {
        if (contentContainer != null) {
            if (v.getParent() == contentContainer) {
                contentContainer.updateViewLayout(v, lp);
            }

            bringChildrenToFront();
        }
    }

    /**
     * While loading, the top bar gets the page URL only for a page that is not one of the home
     * addresses and not the search page, and only when the bar is still empty, so existing text is
     * kept. When the title arrives, the top bar is shown and gets the title.
     */
    public void updateForTab(PageItem uiTabWeb) {
        PageStateInfo stateInfo = uiTabWeb.getStateInfo();

        if (stateInfo.state == PageStateInfo.STATE_LOADING) {
            if (uiTabWeb != null && uiTabWeb.getUrl() != null
                    && (uiTabWeb.getUrl().equalsIgnoreCase("miniqb://home") || uiTabWeb.getUrl().equalsIgnoreCase("http://res.example/TES/simple_qb_page.html"))) {
                return;
            }

            WebTabManager mgr = MiniQbController.getInstance().getMiniQbHelper();
            if (null != mgr && uiTabWeb == mgr.getSearchPage()) {
                return;
            }

            final String url = topBar.getUrlText();

            if (!TextUtils.isEmpty(url)) {
                return;
            }

            topBar.setText(uiTabWeb.getUrl());
        }

        if (stateInfo.state == PageStateInfo.STATE_TITLE) {
            setTopBarVisible(true);

            topBar.setText(uiTabWeb.getTitle());
        }
    }

    /**
     * Same as a tagged open with no statistics tag.
     */
    public void onHistoryAdded(IX5WebHistoryItem item) {
        openHistoryItemWithTag(item, null);
    }

    public void openHistoryItemWithTag(IX5WebHistoryItem item, String tag) {
        onHistoryUpdated(item, tag, true);
    }

    /**
     * setTopBarVisible(false) collapses the navigation bar and clears page focus without showing
     * the top bar. A home address switches to the home state (unless urlTyped), the test page
     * address changes no state, and any other URL switches to the web state.
     */
    public void onHistoryUpdated(IX5WebHistoryItem item, String tag, boolean statForIntent) {
        setTopBarVisible(false);

        hideHintView();

        if (item != null) {
            String url = item.getUrl();
            if (!TextUtils.isEmpty(url)) {
                // Lowercasing with Locale.ENGLISH keeps the comparisons from changing under
                // locales with other case rules, such as Turkish.
                String lowerCaseUrl = url.toLowerCase(Locale.ENGLISH);

                if (lowerCaseUrl.equals("miniqb://home") || lowerCaseUrl.equalsIgnoreCase("http://res.example/TES/simple_qb_page.html") || lowerCaseUrl.equals("miniqb://home")) {
                    // 代表qb首页
                    if (!urlTyped) {
                        showHomeState(true);
                    }

                    if (!TextUtils.isEmpty(tag)) {
                        StatManager.getInstance().addToDB(tag);
                    }

                    // urlTyped holds for one home-page visit only. It is reset here and again in
                    // showHomeState().
                    if (!urlTyped) {
                        StatManager.getInstance().addToDB("AWTQB31");
                    } else {
                        // 重置urlTyped状态
                        urlTyped = false;
                    }
                } else if (lowerCaseUrl.equalsIgnoreCase("http://x5.example/test/miniqb.html")) {
                } else {
                    // 当前加载某个url页面
                    showWebState(true);
                }

                // 判断是否是qb下载的地址
                if (BubbleTexts.isQbDownloadUrl(lowerCaseUrl) && statForIntent) {
                    String hintStr = BubbleTexts.HINT_NOT_INSTALLED;
                    // 判断当前qb是否已经安装了
                    boolean isInstalledFlag = AppState.getInstance().isQbInstalled();

                    if (isInstalledFlag) {
                        hintStr = BubbleTexts.HINT_INSTALLED;
                    }

                    MiniQbController.midPageView.postHintMessage(12, hintStr);
                }
            }
        }
    }

    public void onMessageReceived(String aMsg) {

    }

    public void setTopBarIcon(String iconUrl, Drawable iconDrawable) {
        topBar.setDisplayText(iconUrl, iconDrawable);
    }

    /**
     * Lets showPage() hear size changes of rootLayout without subclassing it again.
     */
    protected static interface SizeChangedListener {
        public void onSizeChanged(QBFrameLayout layout);
    }

    /**
     * FrameLayout that forwards every size change to its listener after the normal handling, so
     * the fullscreen button can be told the new bounds.
     */
    protected static class QBFrameLayout extends FrameLayout {
        private SizeChangedListener sizeChangedListener = null;

        public void setSizeChangedListener(SizeChangedListener listener) {
            sizeChangedListener = listener;
        }

        public QBFrameLayout(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        public QBFrameLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public QBFrameLayout(Context context) {
            super(context);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);

            if (sizeChangedListener != null) {
                sizeChangedListener.onSizeChanged(this);
            }

        }
    }

    /**
     * Run by startCloseAnimation() once the slide-out finishes on its own, or straight away below
     * API 11.
     */
    public interface Callback {
        void onComplete();
    }

    @SuppressLint("NewApi")
    public void showPage(boolean aFullScreen, String urlLine, int aUserMode, boolean animate) {
        // Full screen is honored only in mode 0; other modes always start with the bars layout.
        mode = aUserMode;

        if (mode == 0) {
            fullScreen = aFullScreen;
        } else {
            fullScreen = false;
        }

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        rootLayout = new QBFrameLayout(context);

        // From API 14 the root keeps clear of the system bars and paints black behind the content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            rootLayout.setFitsSystemWindows(true);
            rootLayout.setBackgroundColor(Color.BLACK);
        }

        rootLayout.setLayoutParams(lp);

        // On every layout pass the fullscreen button re-places itself; the size listener below
        // gives it the new parent size first when the size changes.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if (fullscreenButton != null) {
                    if (rootLayout != null) {
                        fullscreenButton.relayout();
                    }
                }
            }

        });

        rootLayout.setSizeChangedListener(new SizeChangedListener() {

            @Override
            public void onSizeChanged(QBFrameLayout layout) {
                if (fullscreenButton != null) {
                    if (rootLayout != null) {
                        fullscreenButton.setParentSize(rootLayout.getWidth(), rootLayout.getHeight());
                    }
                }
            }

        });

        // Vertical stack filled later in order: top bar, prompt bar, content container with weight
        // 1, navigation bar.
        LinearLayout baseLayout = new LinearLayout(context);
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        baseLayout.setLayoutParams(p);
        baseLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.addView(baseLayout);

        // The no-title feature has to be requested before setContentView, because Android rejects
        // window features once content is set.
        dialog = new MyDialog(context, ResourceLoader.getIdentifier("x5_dialogTheme", "style"));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (DeviceUtils.getSdkVersion() >= Build.VERSION_CODES.GINGERBREAD_MR1) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

        // The transparent window background lets the root layout's own background show, and
        // adjust-pan moves the window instead of resizing it when the keyboard opens.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // The splash is shown only when the splash manager allows it and the mode is not 1. It is
        // added after baseLayout, so it covers the page, fades out over 250 ms after a 1000 ms
        // delay, and is then removed. If building the bitmap fails, a plain white view is used.
        boolean showStartUpLogo = SplashManager.getInstance().shouldShowSplash(context);

        if (showStartUpLogo && mode != 1) {
            final FrameLayout splash = new FrameLayout(context);
            ImageView iv = new ImageView(context);
            iv.setBackgroundColor(Color.WHITE);

            try {
                iv.setImageBitmap(SplashManager.createSplash(DeviceUtils.getScreenWidth(context), DeviceUtils.getScreenHeight(context),
                        ResourceLoader.getBitmap("miniqb_logo"), true).bitmap);
            } catch (Throwable t) {
            }

            splash.addView(iv);

            AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
            aa.setStartOffset(1000);
            aa.setDuration(250);
            aa.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    rootLayout.removeView(splash);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });

            splash.startAnimation(aa);
            rootLayout.addView(splash);
        }

        // The content is set before show(), and the window attributes are changed after it: a 0.75
        // dim amount and a size that fills the screen.
        dialog.getWindow().setContentView(rootLayout);
        dialog.show();

        MainWindowProvider.getInstance().setRootView(rootLayout);

        WindowManager.LayoutParams attr = dialog.getWindow().getAttributes();
        attr.dimAmount = 0.75f;
        attr.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attr.height = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(attr);

        // toolbar
        topBar = new TopBar(context, fullScreen, urlLine);
        baseLayout.addView(topBar);

        // prompt bar
        promptBar = new PromptBar(context, urlLine, "");
        baseLayout.addView(promptBar);

        contentContainer = new FrameLayout(context);

        // Height 0 with weight 1 gives the content container all the height left between the bars.
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
        baseLayout.addView(contentContainer, lp1);

        MainWindowProvider.getInstance().setRootContainer(contentContainer);

        contentLayout = new LinearLayout(context);
        p = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        contentLayout.setLayoutParams(p);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentContainer.addView(contentLayout);

        // navigationBar does not exist yet, so these calls only affect the top bar and the
        // fullscreen button; the navigation bar's visibility is set after it is created below.
        if (fullScreen) {
            showFullscreenMode();

            showFullscreenButton();
        } else {
            showNormalMode();

            hideFullscreenButton();
        }

        // A nonzero mode uses the prompt bar instead of the top bar; mode 0 keeps the top bar and
        // hides the prompt bar.
        if (mode != 0) {
            topBar.setVisibility(View.GONE);
        } else {
            promptBar.setVisibility(View.GONE);
        }

        // update bar
        updateBanner = new UpdateBanner(context);
        updateBanner.setText("发现新版本，零流量安装。");
        // If the package is already downloaded, the install is started and recorded; otherwise the
        // download is started. Both go through this dialog and a bundle whose position id is -1
        // when no tab manager exists.
        updateBanner.setOnInstallClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Bundle ar = new Bundle();
                final int pid = (MiniQbController.getInstance().getMiniQbHelper() != null) ? MiniQbController.getInstance().getMiniQbHelper().getPositionId() : -1;
                ar.putString("param_key_positionid", Integer.toString(pid));
                ar.putString("param_key_featureid", "MiniQB");
                ar.putString("param_key_functionid", "0104");

                if (DownloadManager2.getInstance().isDownloaded()) {
                    DownloadManager2.getInstance().installWithLauncher(context, "AATQB65", "AATQB66", dialog, ar);
                    StatManager.getInstance().addToDB("AATQB64");

                } else {
                    DownloadManager2.getInstance().downloadWithLauncher(context, "AATQB65", "AATQB66", null, null,
                            dialog, ar);
                }
            }

        });

        // The banner's visibility is decided before it is added, so it appears already shown or
        // hidden.
        refreshUpdateBanner();
        contentLayout.addView(updateBanner);

        // page container
        pageContainer = new PageContainer(context);
        pageContainer.setBackgroundColor(0xffaaaaaa);
        pageContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        contentLayout.addView(pageContainer);

        FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        urlBar = new TabContainer(context);
        searchBar = new TabContainer(context);

        // Both are inserted at index 0, so the order becomes searchBar then urlBar, and
        // setCurrentPage(0) in showHomeState() selects the search container.
        pageContainer.addView(urlBar, 0, lp2);
        pageContainer.addView(searchBar, 0, lp2);

        // The search container starts invisible, so the view opens in the web state until a
        // home-page history update arrives.
        searchBar.setVisibility(View.INVISIBLE);

        // navigation bar
        navigationBar = new NavigationBar(context, aFullScreen);
        baseLayout.addView(navigationBar);

        // Uses the requested aFullScreen rather than the mode-adjusted fullScreen flag; any
        // nonzero mode also hides the bar.
        if (mode != 0 || aFullScreen) {
            navigationBar.setVisibility(View.GONE);
        }

        refreshToolbar();

        // The slide-in is skipped while the splash is up, since the splash already covers the
        // start.
        if (animate && !showStartUpLogo) {
            animateIn();
        }
    }

    /**
     * Returns false only for a null callback, in which case nothing happens. From API 11, any
     * running close animation is cancelled (its callback is skipped), and a new one slides
     * rootLayout right over 200 ms. Below API 11 the callback runs at once.
     */
    @SuppressLint("NewApi")
    public boolean startCloseAnimation(final Callback callback) {
        if (callback == null) {
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (null != closeAnimator) {
                closeAnimator.cancel();
            }
            closeAnimator = ValueAnimator.ofFloat(0, 1f);
            closeAnimator.setDuration(200);
            closeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // The offset is the animated fraction times the current width; for example,
                    // 0.5 on a 1080 px wide layout moves it 540 px.
                    float value = (Float) animation.getAnimatedValue();

                    if (null != rootLayout) {
                        rootLayout.setTranslationX(value * rootLayout.getWidth());
                    }
                }

            });

            closeAnimator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationCancel(Animator animation) {
                    closeAnimator = null;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // When cancel() runs, ValueAnimator calls onAnimationCancel before
                    // onAnimationEnd. The cancel listener has already cleared closeAnimator by
                    // then, so this null check keeps a cancelled close animation from running the
                    // callback. Only an animation that finishes on its own reaches onComplete.
                    if (closeAnimator != null && callback != null) {
                        callback.onComplete();
                    }

                    closeAnimator = null;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationStart(Animator animation) {
                }

            });

            closeAnimator.start();
        } else {
            if (callback != null) {
                callback.onComplete();
            }

            closeAnimator = null;
        }

        return true;
    }

    /**
     * Running close animation, or null; see isAnimating().
     */
    private ValueAnimator closeAnimator = null;

    @Override
    public void onTaskAdded(TaskBase aTaskBase) {
    }

    @Override
    public void onTaskProgress(TaskBase aTaskBase) {
        // The banner is refreshed on every fifth progress callback: calls one to four only count,
        // and the fifth resets the counter to 0 and schedules a refresh.
        counter++;

        if (counter >= 5) {
            counter = 0;
            scheduleRefresh();
        }
    }

    @Override
    public void onTaskRemoved(TaskBase aTaskBase) {
    }

    @Override
    public void onTaskUpdated(TaskBase aTaskBase) {
    }

    @Override
    public void onTaskFailed(TaskBase aTaskBase) {
    }

    @Override
    public void onTaskFinished(final TaskBase aTaskBase) {
        // The banner is refreshed for every finished task. An APK task that asks for it is then
        // installed from its folder joined with its file name.
        scheduleRefresh();

        if (aTaskBase instanceof ApkDownloadTask) {
            ApkDownloadTask dt = (ApkDownloadTask) aTaskBase;
            if (null != dt && dt.shouldInstall()) {
                File downloadFile = new File(dt.getFileFolder() + File.separator + dt.getFileName());
                ApkInstaller.install(downloadFile, context);
            }
        }
    }

    /**
     * Reuses the last pending tag, for example the one set by a back press, as the statistics tag
     * of the page reached.
     */
    public void onHistoryNavigate(IX5WebHistoryItem item) {
        openHistoryItemWithTag(item, pendingTag);
    }

    public void setTopBarTitle(String aTitle) {
        topBar.setDisplayText(aTitle, null);
    }

    /**
     * Queues message 13 so the error page is shown on the main thread; msgType travels in arg1.
     */
    public void postShowMessage(String msgContent, int msgType) {
        final Message msg = new Message();
        msg.what = 13;
        msg.arg1 = msgType;
        msg.obj = msgContent;
        handler.sendMessage(msg);
    }

    /**
     * The title goes to both the top bar and the prompt bar, because which one is visible depends
     * on the mode.
     */
    public void setTitle(String title) {
        topBar.setDisplayText(title, null);
        promptBar.setText(title);
    }

    /**
     * Only message type 0 shows an error page, and only for the current page; other types are
     * ignored.
     */
    public void showLoadError(String destUrl, int msgType) {
        if (msgType == 0) {
            if (null != MiniQbController.getInstance().getMiniQbHelper()) {
                PageItem ui = MiniQbController.getInstance().getMiniQbHelper().getCurrentPage();
                if (ui != null) {
                    ui.showErrorPage(destUrl);
                }
            }
        }
    }

    /**
     * Makes the search container visible, focuses it, shows the search page and puts the search
     * icon with empty text in the top bar. With fill, the current page is hidden and its id added
     * to the closed tab ids. Then the navigation bar collapses, page 0 (the search container) is
     * selected and urlTyped is reset. Requires showPage() to have run.
     */
    public void showHomeState(boolean fill) {
        if (urlBar != null && urlBar.getVisibility() != View.INVISIBLE) {
            urlBar.setVisibility(View.INVISIBLE);
        }

        if (searchBar != null && searchBar.getVisibility() != View.VISIBLE) {
            searchBar.setVisibility(View.VISIBLE);
        }

        searchBar.requestFocus();

        WebTabManager mgr = MiniQbController.getInstance().getMiniQbHelper();
        if (null != mgr) {
            PageItem ui = mgr.getSearchPage();
            if (ui != null) {
                ui.onShow();
                topBar.setDisplayText("", ResourceLoader.getDrawable("x5_midpage_search_icon"));
                ui.getView().postInvalidate();
            }

            if (fill) {
                PageItem uiTo = mgr.getCurrentPage();
                if (uiTo != null) {
                    uiTo.onHide();
                    int oldIndex = uiTo.getId();
                    mgr.getClosedTabIds().add(oldIndex);
                }
            }
        }

        if (null != navigationBar) {
            navigationBar.collapse();
        }

        pageContainer.setCurrentPage(0);

        urlTyped = false;
    }

    /**
     * From API 11, the root starts one screen width to the right and slides to 0 over 200 ms after
     * a 200 ms delay. The runnable at 500 ms, later than the 400 ms the animation needs, leaves
     * the layout at 0 even if the animation did not finish.
     */
    @SuppressLint("NewApi")
    public void animateIn() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            int width = ScreenUtils.getScreenWidth(MainWindowProvider.getInstance().getActivity());
            rootLayout.setTranslationX(width);
            rootLayout.animate().setDuration(200).setStartDelay(200).translationX(0).start();

            Runnable r = new Runnable() {

                @Override
                public void run() {
                    if (null != rootLayout) {
                        rootLayout.setTranslationX(0);
                    }
                }

            };

            rootLayout.postDelayed(r, 500);
        }
    }

    /**
     * Progress callbacks counted since the last refresh; see onTaskProgress().
     */
    private int counter = 0;

    /**
     * The refresh always runs on the main looper, whatever thread the download callback came from.
     */
    public void scheduleRefresh() {
        handler.post(refreshTask);
    }

    /**
     * Refreshes the banner only while the dialog is showing; a hidden or dismissed dialog is left
     * alone.
     */
    Runnable refreshTask = new Runnable() {

        @Override
        public void run() {

            if (isShowing()) {
                refreshUpdateBanner();

            }
        }

    };

    public void setPendingTag(String aPendingTag) {
        pendingTag = aPendingTag;
    }

    /**
     * Runs on the current page's view thread: it refreshes the banner and, when the install-block
     * dialog switch is on, shows the prompt and clears the controller's fullscreenMode flag.
     */
    public void checkUpdate() {
        PageItem ui = MiniQbController.getInstance().getMiniQbHelper().getCurrentPage();
        ui.getView().post(new Runnable() {

            @Override
            public void run() {
                refreshUpdateBanner();

                if (FeatureSwitches.getInstance(context).isInstallBlockDlgEnabled()) {
                    showPrompt(context);
                    MiniQbController.getInstance().fullscreenMode = false;
                }
            }
        });
    }

    /**
     * The first time (stored time -1) the dialog always shows. After that it needs a network: on
     * Wi-Fi 86400000 ms (24 hours) must have passed since the last show, on other networks
     * 259200000 ms (72 hours); offline it never shows. For example, last shown 30 hours ago shows
     * on Wi-Fi but not on mobile. Each show stores the new time and records a stat.
     */
    public void showPrompt(Context context) {

        long currentTs = System.currentTimeMillis();

        boolean notInstalledOverOneDay = false;

        Long lastShowTime = MidPageSettings.getLastInstBlockDialogShowTime(context);

        if (lastShowTime.longValue() == -1) {
            notInstalledOverOneDay = true;
        } else {
            if (Apn.isNetworkConnected()) {
                if (Apn.isWifiMode()) {
                    if ((currentTs - MidPageSettings.getLastInstBlockDialogShowTime(context)) >= 86400000L) {
                        notInstalledOverOneDay = true;
                    }
                } else {
                    if ((currentTs - MidPageSettings.getLastInstBlockDialogShowTime(context)) >= 259200000L) {
                        notInstalledOverOneDay = true;
                    }
                }
            }
        }

        if (notInstalledOverOneDay) {

            Bundle ar = new Bundle();
            int pid = (MiniQbController.getInstance().getMiniQbHelper() != null) ? MiniQbController.getInstance().getMiniQbHelper().getPositionId() : -1;
            ar.putString("param_key_positionid", Integer.toString(pid));
            ar.putString("param_key_featureid", "MiniQB");
            ar.putString("param_key_functionid", "0105");

            DownloadManager.getInstance().showUpdateDialog(this.context, "上网提速60％！", "升级最新版QQ浏览器，零流量安装。", "极速安装",
                    ResourceLoader.getDrawable("x5_midpage_update_dlg_banner"), false,
                    false, "AATQB60",
                    "AATQB61",
                    null,
                    ar, getDialog(), null, false);

            // 记住该时间戳
            MidPageSettings.setLastInstBlockDialogShowTime(context, currentTs);

            StatManager.getInstance().addToDB("AATQB59");
        }
    }

    /**
     * Overlays go into contentContainer, so they sit below the top bar; nothing is added before
     * showPage() has built it.
     */
    public void addOverlayView(View v, ViewGroup.LayoutParams lp) {
        if (contentContainer != null) {
            contentContainer.addView(v, lp);
            bringChildrenToFront();
        }
    }

    /**
     * Mirror of showHomeState(): the web container is shown and focused, the current page shows in
     * it with its title and the URL icon in the top bar, and the search page is hidden. With fill,
     * the page id is handed to remove() on the closed tab ids, the counterpart of the add() in
     * showHomeState().
     */
    public void showWebState(boolean fill) {
        if (searchBar != null && searchBar.getVisibility() != View.INVISIBLE) {
            searchBar.setVisibility(View.INVISIBLE);
        }

        if (urlBar != null && urlBar.getVisibility() != View.VISIBLE) {
            urlBar.setVisibility(View.VISIBLE);
        }

        urlBar.requestFocus();

        WebTabManager mgr = MiniQbController.getInstance().getMiniQbHelper();
        if (null != mgr) {
            PageItem ui = mgr.getCurrentPage();
            if (ui != null) {
                urlBar.showTab(ui);

                ui.onShow();

                topBar.setDisplayText(MiniQbController.getInstance().getMiniQbHelper().getCurrentPage().getTitle(),
                        ResourceLoader.getDrawable("x5_midpage_url_icon"));

                ui.getView().postInvalidate();

                if (fill) {
                    int oldIndex = ui.getId();
                    mgr.getClosedTabIds().remove(oldIndex);
                }
            }

            PageItem uiTo = mgr.getSearchPage();
            if (uiTo != null) {
                uiTo.onHide();
            }

        }
    }

    /**
     * Clears the context and top bar reference, so methods that use topBar without a check, such
     * as refreshToolbar() and setTitle(), must not run afterwards; showFullscreenButton() returns
     * early without a context.
     */
    public void destroy() {

        context = null;

        if (topBar != null) {
            topBar.destroy();
            topBar = null;
        }

        if (navigationBar != null) {
            navigationBar.destroy();
        }
    }

    /**
     * Loads into a tab through the tab manager; nothing happens without one.
     */
    public void loadUrl(String aUrl) {
        WebTabManager mgr = MiniQbController.getInstance().getMiniQbHelper();
        if (null != mgr) {
            mgr.loadUrlInTab(aUrl, context);
        }
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onDismiss() {
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
    }

    /**
     * Returns false, so touch events are never consumed here.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return false;
    }

    public boolean isShowing() {
        return (dialog != null && dialog.isShowing());
    }

    /**
     * Requires showPage() to have built topBar.
     */
    public TopBarContent getTopBar() {
        return topBar.getContent();
    }

    /**
     * Hides only a bubble that is currently shown on screen.
     */
    public void hideHintView() {
        if (hintView != null && hintView.isShown()) {
            hintView.hide();
        }
    }

    /**
     * Creates and attaches the bubble on first use, so callers get the same instance that hint
     * messages use; it can still be null without a context.
     */
    public AdPushBubble getAdPushBubble() {
        if (hintView == null) {
            showHintView();
        }
        return hintView;
    }

    /**
     * Order matters: the pending hide message is dropped and the download listeners removed before
     * the notifier is marked released and reset, then connectivity is unregistered, and finally
     * the dialog is dismissed, which also tears down a dialog hidden by moveToBackground().
     */
    public void releaseResources() {
        handler.removeMessages(10);

        DownloadManager.getInstance().removeListener(this);

        DownloadNotifier manager = DownloadNotifier.getInstance();
        if (manager != null) {
            manager.removeListener(this);
            manager.setReleased(true);
            manager.reset();
        }

        if (connectivityReceiver != null) {
            connectivityReceiver.unregister(context);
        }

        // A page moved to the background (dialog hidden) is torn down as well.
        if (dialog != null) {
            dismissDialog();
        }
    }

    /**
     * After dismissing, it writes savedDayMode back into the current page's web view if the menu's
     * mode differs, turns automatic image loading back on for the other web views, and restores
     * the host's orientation when one was saved.
     */
    protected void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        boolean dayMode = isDayMode();

        PageItem ui;
        if (MiniQbController.getInstance().getMiniQbHelper() != null) {
            ui = MiniQbController.getInstance().getMiniQbHelper().getCurrentPage();
        } else {
            ui = null;
        }

        if (savedDayMode != dayMode && ui != null && ui.getWebView() != null) {
            ui.getWebView().setDayOrNight(savedDayMode);
        }

        // 恢复其他网页的自动加载图片
        if (MiniQbController.getInstance().getWebViewWrapper() != null) {
            List<WeakReference<IX5WebViewBase>> allWebViews = MiniQbController.getInstance().getWebViewWrapper().getAllWebViewIgnoreMiniQB();
            if (allWebViews != null) {
                for (WeakReference<IX5WebViewBase> weakRef : allWebViews) {
                    if (weakRef != null && weakRef.get() != null) {
                        IX5WebSettings settings = weakRef.get().getSettings();
                        if (settings != null) {
                            settings.setLoadsImagesAutomatically(true);
                        }
                    }
                }
            }
        }

        if (context instanceof Activity && savedOrientation != -1) {
            OrientationManager.getInstance().setOrientation((Activity) context, savedOrientation, 2);
        }

        // A page closed because a newer one replaced it does not tear down the newer one.
        if (MiniQbController.midPageView == this) MiniQbController.getInstance().closeMiniQb();
        // Once the dialog is null, isShowing() is false and getDialog() returns null.
        dialog = null;
    }

    /**
     * Downloads are paused first. The slide-out is used only when animate is requested and a host
     * activity exists; a second close while the slide is running cancels it and exits at once, so
     * exitMiniQb() runs once. The non-animated path cancels any running slide first, which keeps
     * its callback from exiting again.
     */
    public void close(String msg, boolean animate) {
        DownloadManager.getInstance().pauseDownloadingTasks();

        Activity activity = MainWindowProvider.getInstance().getActivity();
        if (animate && activity != null) {
            if (isAnimating()) {
                cancelAnimation();
                exitMiniQb(msg);
            } else {
                startCloseAnimation(new Callback() {

                    @Override
                    public void onComplete() {
                        exitMiniQb(msg);
                    }

                });
            }
        } else {
            cancelAnimation();
            exitMiniQb(msg);
        }
    }

    /**
     * The parameter decides whether the top bar is shown; in every case the navigation bar
     * collapses and the current page loses focus.
     */
    public void setTopBarVisible(boolean animate) {
        if (null != navigationBar) {
            navigationBar.collapse();
        }

        WebTabManager mgr = MiniQbController.getInstance().getMiniQbHelper();
        PageItem ui = null;

        if (null != mgr) {
            ui = mgr.getCurrentPage();
        }

        if (ui != null) {
            ui.clearFocus();
        }

        if (topBar != null && animate) {
            topBar.show();
        }
    }

    /**
     * Null before showPage() and after dismissDialog().
     */
    public MyDialog getDialog() {
        return dialog;
    }

    /** Hides the window while downloads go on; message 10 closes it once they are done. */
    public void moveToBackground() {
        // A hidden dialog reports isShowing() false but stays non-null, so releaseResources()
        // still dismisses it later.
        if (dialog != null) {
            dialog.hide();
        }
    }

    /**
     * Snapshot of the current page's URL and title; either may be null.
     */
    public MidPageModel getModel() {
        return new MidPageModel(getCurrentUrl(), getCurrentTitle());
    }

    /** Closes what floats over the page before another tab is shown. */
    public void prepareTabSwitch() {
        hideHintView();
        hideMenu();
    }

    /**
     * Closes the share popup and the address-bar suggestion popup.
     */
    public void dismissPopups() {
        hideMenu();
        if (SuggestionPopup.getInstance().isShowing()) {
            SuggestionPopup.getInstance().dismiss();
        }
    }

    /** The share popup (the menu hideMenu() closes). */
    public boolean isMenuShowing() {
        return popupMenu != null && popupMenu.isShowing();
    }

    /** Button 12 is the navigation bar's home button; a special page shows the named image on it. */
    public void updateButton(int id, String name) {
        if (id == 12 && navigationBar != null) {
            navigationBar.setHomeIcon(ResourceLoader.getDrawable(name));
        }
    }

    /**
     * Null before showPage() and after destroy().
     */
    public PageProgressBar getProgressBar() {
        return topBar != null ? topBar.getProgressBar() : null;
    }

    /** A finished load changes what back and forward can do. */
    public void setLoadFinished(boolean finished) {
        if (finished && navigationBar != null) {
            navigationBar.reset();
        }
    }

    public void notifyMenuShown() {
        hideHintView();
    }

    public void notifyMenuHidden() {
        if (navigationBar != null) {
            navigationBar.reset();
        }
    }

    /**
     * A current page with a non-home URL is reloaded and nothing else changes. A null or home URL
     * is treated as home: the search page is reloaded and the search container made visible.
     * Without a current page nothing happens.
     */
    public void goHome() {
        PageItem ui = null;
        if (null != MiniQbController.getInstance().getMiniQbHelper()) {
            ui = MiniQbController.getInstance().getMiniQbHelper().getCurrentPage();
        }

        if (ui != null) {
            String url = ui.getUrl();
            if (url != null && !url.equalsIgnoreCase("miniqb://home")) {
                ui.reload();
            } else {
                url = "miniqb://home";
            }

            if (!TextUtils.isEmpty(url) && url.equalsIgnoreCase("miniqb://home")) {
                MiniQbController.getInstance().getMiniQbHelper().getSearchPage().reload();

                if (searchBar != null) {
                    searchBar.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Closes the navigation menu and the bubble, then hides the mid page with animation.
     */
    public void stopLoading() {
        if (navigationBar != null) {
            navigationBar.hideMenu();
        }

        hideHintView();

        MiniQbController.getInstance().hideMidPage(true);
    }

    /**
     * A new popup is built on each call, and the field keeps only the latest one for hideMenu()
     * and isMenuShowing().
     */
    public void showPopupMenu() {
        popupMenu = new PopupMenuView(context);
        popupMenu.show();
    }

    /**
     * Switches the menu to the opposite of its current mode, repaints the bars and the bubble, and
     * updates the search page and every tab whose day mode differs from !dayMode. For example, if
     * the menu was in day mode, the search page gets setDayOrNight(false) and a black background.
     * Requires showPage() to have built the bars.
     */
    public void toggleNightMode() {
        boolean dayMode = true;

        if (null != BrowserMenu.getInstance()) {
            dayMode = BrowserMenu.getInstance().getDayOrNight();
        }

        BrowserMenu.getInstance().switchNightMode(!dayMode);

        PageItem ui = null;
        if (null != MiniQbController.getInstance().getMiniQbHelper() && null != MiniQbController.getInstance().getMiniQbHelper().getSearchPage()) {
            ui = MiniQbController.getInstance().getMiniQbHelper().getSearchPage();
        }

        topBar.invalidate();

        updateBanner.invalidate();

        navigationBar.invalidate();

        if (hintView != null) {
            hintView.refreshTheme();
        }

        if (ui != null && ui.isDayMode() != !dayMode) {
            ui.getWebView().setPageSolarEnableFlag(true);
            ui.getWebView().setDayOrNight(!dayMode);

            if (!dayMode) {
                ui.getView().setBackgroundColor(0xffffffff);
            } else {
                ui.getView().setBackgroundColor(0xff000000);
            }

            ui.getView().postInvalidate();
        }

        List<PageItem> list = null;
        if (null != MiniQbController.getInstance().getMiniQbHelper()) {
            list = MiniQbController.getInstance().getMiniQbHelper().getTabs();
        }

        if (list != null && list.size() > 0) {
            for (PageItem node : list) {
                // Each tab gets its skin refreshed and the fast-scroller drawable chosen as in
                // updateNightModeIcons(); the same drawable is also applied to the search page.
                if (node != null && node.getWebView() != null && node.isDayMode() != !dayMode) {
                    node.refreshSkin();

                    Drawable icon = null;

                    if (null != node) {
                        if (node.isDayMode() || !node.getWebView().getPageSolarEnableFlag()) {
                            icon = ResourceLoader.getDrawable("x5_fast_scroller");
                        } else {
                            icon = ResourceLoader.getDrawable("x5_fast_scroller_nightmode");
                        }

                        if (null != node && null != icon) {
                            node.setFastScrollerDrawable(icon);
                        }

                    }

                    if (null != ui && null != icon) {
                        ui.setFastScrollerDrawable(icon);
                    }
                }
            }
        }
    }

    /**
     * Every web view flips its own automatic-image flag, so views with mixed flags stay mixed.
     * imageLoadEnabled ends as the previous flag of the last view visited, the search page when it
     * has settings. For example, if all were true, all become false and the toast reports that
     * no-image mode is on.
     */
    public void toggleImageLoading() {
        WebTabManager mgr = MiniQbController.getInstance().getMiniQbHelper();
        if (null != mgr) {
            List<PageItem> list = mgr.getTabs();
            // 切换前的自动加载图片状态
            boolean imageLoadEnabled = true;

            if (list != null) {
                int size = list.size();

                for (int i = 0; i < size; ++i) {
                    PageItem w = list.get(i);
                    if (w != null) {
                        IX5WebSettings settings = w.getSettings();

                        if (settings != null) {
                            boolean flag = settings.getLoadsImagesAutomatically();

                            settings.setLoadsImagesAutomatically(!flag);

                            imageLoadEnabled = flag;
                        }
                    }
                }
            }

            if (MiniQbController.getInstance().getWebViewWrapper() != null) {
                List<WeakReference<IX5WebViewBase>> allWebViews = MiniQbController.getInstance().getWebViewWrapper().getAllWebViewIgnoreMiniQB();
                if (allWebViews != null) {
                    for (WeakReference<IX5WebViewBase> weakRef : allWebViews) {
                        if (weakRef == null || weakRef.get() == null) {
                            continue;
                        }
                        IX5WebSettings settings = weakRef.get().getSettings();
                        if (settings != null) {
                            boolean flag = settings.getLoadsImagesAutomatically();

                            settings.setLoadsImagesAutomatically(!flag);

                            imageLoadEnabled = flag;
                        }
                    }
                }
            }

            PageItem w = mgr.getSearchPage();
            if (w != null) {
                IX5WebSettings settings = w.getSettings();

                if (settings != null) {
                    boolean flag = settings.getLoadsImagesAutomatically();

                    settings.setLoadsImagesAutomatically(!flag);

                    imageLoadEnabled = flag;
                }
            }

            if (imageLoadEnabled) {
                final String disableImageHint = "无图模式已开启";
                UiHelper.showToast(disableImageHint, Toast.LENGTH_SHORT);
            } else {
                final String enableImageHint = "无图模式已关闭";
                UiHelper.showToast(enableImageHint, Toast.LENGTH_SHORT);
            }

            // The menu state is set to the opposite of the recorded previous flag, matching the
            // new state of the last view flipped.
            BrowserMenu.getInstance().switchAutoImage(!imageLoadEnabled);
        }
    }

    /**
     * The flag is changed between the layout switch and the button update, so each pair of calls
     * sees one consistent state.
     */
    public void toggleFullScreen() {
        if (!fullScreen) {
            showFullscreenMode();

            fullScreen = true;

            showFullscreenButton();
        } else {
            showNormalMode();

            fullScreen = false;

            hideFullscreenButton();
        }

    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    /**
     * The fullscreen button is made visible only if it already exists; showFullscreenButton()
     * creates it.
     */
    public void showFullscreenMode() {
        if (navigationBar != null && navigationBar.getVisibility() != View.GONE) {
            navigationBar.setVisibility(View.GONE);
        }

        if (topBar != null && topBar.getVisibility() != View.GONE) {
            topBar.setVisibility(View.GONE);
        }

        if (toolBar != null && toolBar.getVisibility() != View.GONE) {
            toolBar.setVisibility(View.GONE);
        }

        if (fullscreenButton != null && fullscreenButton.getVisibility() != View.VISIBLE) {
            fullscreenButton.setVisibility(View.VISIBLE);
        }
    }

    public void showNormalMode() {
        if (topBar != null && topBar.getVisibility() != View.VISIBLE) {
            topBar.setVisibility(View.VISIBLE);
        }

        if (navigationBar != null && navigationBar.getVisibility() != View.VISIBLE) {
            navigationBar.setVisibility(View.VISIBLE);
        }

        if (toolBar != null && toolBar.getVisibility() != View.VISIBLE) {
            toolBar.setVisibility(View.VISIBLE);
        }

        // Normal mode removes the button from layout with GONE, while hideFullscreenButton() uses
        // INVISIBLE or alpha.
        if (fullscreenButton != null && fullscreenButton.getVisibility() != View.GONE) {
            fullscreenButton.setVisibility(View.GONE);
        }
    }

    /**
     * On first use a 38 by 38 dp button is created and added to contentContainer. Its parent size
     * starts as 0 if rootLayout has not been laid out yet; the size listener set in showPage()
     * updates it later. Nothing happens once destroy() has cleared the context.
     */
    @SuppressLint("NewApi")
    public void showFullscreenButton() {
        if (fullscreenButton == null) {
            if (context == null) {
                return;
            }

            fullscreenButton = new FullscreenButton(context, this);

            fullscreenButton.setBackgroundDrawable(ResourceLoader.getDrawable("x5_midpage_fullscreen_btn_normal"));
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(UiUtils.dipToPx(38), UiUtils.dipToPx(38));
            fullscreenButton.setLayoutParams(lp);

            if (null != rootLayout) {
                fullscreenButton.setParentSize(rootLayout.getWidth(), rootLayout.getHeight());
            }

            fullscreenButton.setFocusable(true);

            if (contentContainer != null) {
                contentContainer.addView(fullscreenButton);
            }
        }

        // Below API 16 the button is shown through alpha, as hideFullscreenButton hides it. From
        // API 16 on it is shown through visibility.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            fullscreenButton.setAlpha(1);
        } else {
            if (fullscreenButton.getVisibility() != View.VISIBLE) {
                fullscreenButton.setVisibility(View.VISIBLE);
            }
        }

        if (fullscreenButton != null && fullscreenButton.getParent() != null) {
            fullscreenButton.bringToFront();
        }
    }

    public NavigationBar getNavigationBar() {
        return navigationBar;
    }

    /**
     * Requires showPage() to have built the navigation bar.
     */
    public void resetNavigationBar() {
        navigationBar.reset();
    }

    /**
     * Inner dialog that hosts the whole view tree and serves as the download launcher; being
     * non-static, it reads the outer view's bars, popups and handler.
     */
    public class MyDialog extends Dialog implements DownloadLauncher {
        Context ownerContext = null;

        DownloadListener2 downloadListener = null;

        DownloadParams installListener = null;

        /**
         * Set by onAttachedToWindow() and cleared by onDetachedFromWindow(); dismiss() uses it to
         * reach a dialog that is attached but hidden.
         */
        boolean attached = false;

        public MyDialog(Context context) {
            super(context);
            this.ownerContext = context;
        }

        public MyDialog(Context context, int theme) {
            super(context, theme);
            this.ownerContext = context;

            // From KitKat the translucent status flag the theme may set is cleared, so content
            // does not draw under the status bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }

            // Only the one-argument-plus-theme constructor registers these listeners; the plain
            // constructor leaves both null.
            downloadListener = new DownloadListener2() {
                public void onDownloadFailed(boolean speedUp, Bundle bundle) {
                }

                public void onDownloadPause(boolean speedUp, int errorCode) {
                }

                public void onDownloadProgress(boolean speedUp, int progress) {
                }

                public void onDownloadResume(boolean speedUp, int progress) {
                }

                public void onDownloadStart(boolean speedUp) {
                }

                public void onDownloadSucess(boolean speedUp, String path, Bundle bundle) {
                    // A successful sped-up download runs checkUpdate(), which refreshes the banner
                    // and may show the install prompt.
                    if (speedUp) {
                        checkUpdate();
                    }
                }
            };

            installListener = new DownloadParams() {
                // A finished install hides the mid page without animation; every callback returns
                // false.
                public boolean onInstallFinished() {
                    MiniQbController.getInstance().hideMidPage(false);
                    return false;
                }

                public boolean onInstalling() {
                    return false;
                }

                public boolean onUninstallFinished() {
                    return false;
                }
            };

            // The download and install listeners are registered when the dialog is built. dismiss() removes them.
            DownloadManager2.getInstance().addListener(downloadListener);
            DownloadManager2.getInstance().addInstallListener(installListener);
        }

        // 解除窗口回调对对话框的引用
        void clearWindowCallback() {
            Window window = getWindow();
            if (window != null && window.getCallback() == this) {
                window.setCallback(null);
            }
        }

        /**
         * Unregisters from the download manager only when an owner context exists, and calls the
         * platform dismiss only when the dialog is attached or showing, which also covers a dialog
         * hidden by moveToBackground(). Errors are swallowed. The window callback is cleared 500
         * ms later on the outer handler.
         */
        @Override
        public void dismiss() {
            try {
                if (ownerContext != null) {
                    DownloadManager2.getInstance().detachDialog(ownerContext, this);
                    DownloadManager2.getInstance().removeListener(downloadListener);
                    DownloadManager2.getInstance().removeInstallListener(installListener);
                    downloadListener = null;
                    installListener = null;
                }

                try {
                    if (isAttached() || isShowing()) {
                        super.dismiss();
                    }
                } catch (Throwable t) {
                }
            } catch (Exception e) {
            }

            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    clearWindowCallback();
                }

            }, 500L);
        }

        /**
         * An empty or null URL and the mini home address are both reported as the browser home
         * address; any other URL is returned as it is.
         */
        public String getCurrentUrl() {
            String url = null;
            PageItem ui;
            if (MiniQbController.getInstance().getMiniQbHelper() != null) {
                ui = MiniQbController.getInstance().getMiniQbHelper().getCurrentPage();
            } else {
                ui = null;
            }

            if (ui != null) {
                url = ui.getUrl();
            }

            return TextUtils.isEmpty(url) || url != null && url.equalsIgnoreCase("miniqb://home") ? "qb://home" : url;
        }

        public boolean isAttached() {
            return attached;
        }

        @Override
        public void onAttachedToWindow() {
            super.onAttachedToWindow();
            attached = true;
        }

        /**
         * Back is handled in priority order: browser menu, overlay, share popup and suggestion
         * popup are each closed if showing, and only with none of them open is page navigation
         * handled.
         */
        @Override
        public void onBackPressed() {
            if (BrowserMenu.isShowing()) {
                if (navigationBar != null) {
                    navigationBar.hideMenu();
                }
            } else if (OverlayManager.getInstance().isShowing()) {
                OverlayManager.getInstance().hide(false);
            } else if (popupMenu != null && popupMenu.isShowing()) {
                popupMenu.dismiss(true);
            } else if (SuggestionPopup.getInstance().isShowing()) {
                topBar.clearFocus();
                SuggestionPopup.getInstance().dismiss();
                clearPageFocus();
            } else {
                PageItem ui;
                if (MiniQbController.getInstance().getMiniQbHelper() != null) {
                    ui = MiniQbController.getInstance().getMiniQbHelper().getCurrentPage();
                } else {
                    ui = null;
                }

                if (ui != null) {
                    int positionId = -1;
                    if (MiniQbController.getInstance().getMiniQbHelper() != null) {
                        positionId = MiniQbController.getInstance().getMiniQbHelper().getPositionId();
                    }

                    // A page opened in mode 1 goes back only when the feature switch for its
                    // position id allows it; otherwise the mid page is hidden. The long-click
                    // night-mode position instead shows a toast and sends message 11 after 1200
                    // ms.
                    if (ui.canGoBack()) {
                        // This tag is what onHistoryNavigate() passes for the page reached by
                        // going back.
                        pendingTag = "AATQB43";

                        if (ui.getOpenMode() == 1) {
                            // The position id is compared with the enum constant's ordinal, so the
                            // two numbering schemes must stay aligned.
                            if (positionId == MiniQbController.OpenPosition.POSITION_ID_OPEN_MINIQB_LONGCLICK_NIGHTMODE.ordinal()) {
                                UiHelper.showToast("正在退出夜间全屏阅读", Toast.LENGTH_SHORT);
                                handler.sendEmptyMessageDelayed(11, 1200L);
                            } else if (FeatureSwitches.getInstance(ownerContext).isSubtypeEnabled(Integer.toString(positionId))) {
                                ui.goBack();
                            } else {
                                MiniQbController.getInstance().hideMidPage(true);
                            }
                        } else {
                            ui.goBack();
                        }
                    } else {
                        // With no history to go back to, the mid page is hidden with animation,
                        // except at the long-click night-mode position, which shows a toast and
                        // sends message 11.
                        if (positionId == MiniQbController.OpenPosition.POSITION_ID_OPEN_MINIQB_LONGCLICK_NIGHTMODE.ordinal()) {
                            UiHelper.showToast("正在退出夜间全屏阅读", Toast.LENGTH_SHORT);
                            handler.sendEmptyMessageDelayed(11, 1200L);
                        } else {
                            MiniQbController.getInstance().hideMidPage(true);
                        }
                    }
                }
            }
        }

        @Override
        public void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            attached = false;
        }

        @Override
        public void show() {
            super.show();
        }
    }

    /**
     * The banner is shown only when the install-tips switch is on and the package is already
     * downloaded; every such refresh also records the show stat, so repeated refreshes record it
     * again. In any other case it is hidden.
     */
    public void refreshUpdateBanner() {
        if (updateBanner != null) {
            if (FeatureSwitches.getInstance(context).isInstallQbTipsEnabled()) {
                if (DownloadManager2.getInstance().isDownloaded()) {
                    updateBanner.showBanner();
                    StatManager.getInstance().addToDB("AATQB63");
                } else {
                    updateBanner.hideBanner();
                }
            } else {
                updateBanner.hideBanner();
            }
        }
    }
}
