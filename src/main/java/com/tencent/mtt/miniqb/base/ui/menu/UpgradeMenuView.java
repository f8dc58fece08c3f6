/*
 * Shows a full-screen dialog that offers to download, install or open a companion app, and drives
 * a progress button from the shared DownloadManager2 singleton. configure must run first: it
 * stores texts and margins, builds the view tree, syncs progress and creates the download
 * listener. bindUpgradeAction then sets the button's click logic, and showDialog puts this view in
 * a dialog and registers the listener. Download callbacks are posted to a main-looper handler
 * before they touch views. release and dialog dismissal both unregister the listener, and in night
 * mode the whole view is dimmed by an overlay drawn after its children.
 */
package com.tencent.mtt.miniqb.base.ui.menu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tbscommonbasemodule.tencent.common.http.Apn;
import com.tencent.mtt.miniqb.base.AppState;
import com.tencent.mtt.miniqb.base.MiniQbController;
import com.tencent.mtt.miniqb.base.ui.MainWindowProvider;
import com.tencent.mtt.miniqb.basemodule.utils.PackageUtils;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceLoader;
import com.tencent.mtt.miniqb.basemodule.stat.StatManager;
import com.tencent.mtt.miniqb.basemodule.ui.UiHelper;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.ConfirmDialog;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.base.BaseDialog;
import com.tencent.mtt.miniqb.download.business.upgrade.DownloadLauncher;
import com.tencent.mtt.miniqb.download.business.upgrade.DownloadListener2;
import com.tencent.mtt.miniqb.download.business.upgrade.DownloadManager2;
import com.tencent.mtt.miniqb.download.business.upgrade.DownloadParams;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.ProgressButton;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.ToggleSwitch;
import com.tencent.mtt.miniqb.utils.DrawableHelper;
import com.tencent.mtt.miniqb.utils.MidPageSettings;
import com.tencent.mtt.miniqb.utils.UiUtils;

/**
 * Implements ToggleSwitch.OnToggleListener so the optional Wi-Fi switch reports changes back
 * through onWifiToggled.
 */
public class UpgradeMenuView extends LinearLayout implements ToggleSwitch.OnToggleListener {
    /**
     * Label whose text drawing is limited to a rectangle, which a ProgressButton sets through the
     * ClipTarget method setClipRect. Two of these, in different theme colors, are stacked over the
     * button by buildLayout and bound to it with bindTextViews.
     */
    public static class ClippedTextView extends TextView implements ProgressButton.ClipTarget {

        /**
         * Starts as an empty rectangle, and onDraw clips to it, so the text draws nothing until
         * setClipRect supplies a non-empty area.
         */
        public Rect clipRect = new Rect(0, 0, 0, 0);

        public ClippedTextView(Context context) {
            super(context);
        }

        /**
         * The canvas argument is ignored. Only the rectangle is copied, and it takes effect on the
         * next onDraw, which is why setProgress invalidates both labels.
         */
        public void setClipRect(Canvas canvas, Rect r) {
            clipRect.set(r);
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {

            super.dispatchDraw(canvas);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The save and restore pair keeps this clip from affecting anything drawn after the
            // label's own text.
            canvas.save();
            if (clipRect != null) {
                canvas.clipRect(clipRect);
            }
            super.onDraw(canvas);
            canvas.restore();
        }

    }

    /**
     * Returns null when the controller has no helper. Otherwise it fills the same three keys as
     * createStatBundle, with the helper's position id as a decimal string and fixed feature and
     * function ids.
     */
    public static Bundle createDefaultStatBundle() {
        Bundle bundle = null;
        if (MiniQbController.getInstance().getMiniQbHelper() != null) {
            bundle = new Bundle();
            bundle.putString("param_key_positionid", Integer.toString(MiniQbController.getInstance().getMiniQbHelper().getPositionId()));
            bundle.putString("param_key_featureid", "MiniQB");
            bundle.putString("param_key_functionid", "0101");
        }
        return bundle;
    }

    /**
     * Each value is stored as a string, so a position id of 5 is stored as "5".
     */
    public static Bundle createStatBundle(int positionID, String featureID, String functionID) {
        Bundle bundle = new Bundle();
        bundle.putString("param_key_positionid", Integer.toString(positionID));
        bundle.putString("param_key_featureid", featureID);
        bundle.putString("param_key_functionid", functionID);
        return bundle;
    }

    private Context context;
    /**
     * Tied to the main looper, so listener callbacks can arrive on any thread and still update
     * views on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set true only when the user confirms a download on mobile data. Every click that reaches the
     * download branch resets it, and retryDownloadIfNeeded reads and clears it after a failure.
     */
    private boolean waitingForDownload = false;
    /**
     * Created in configure by initDownloadListener, registered by showDialog or
     * registerDownloadListener, and set to null by release.
     */
    private DownloadListener2 downloadListener = null;
    private DownloadParams downloadParams = null;

    private Bundle bundle = null;
    public ProgressButton progressButton;
    private TextView titleView;
    private ImageView closeButton;
    private FrameLayout buttonContainer;
    public ClippedTextView baseText;
    public ClippedTextView overlayText;
    private BaseDialog dialog;
    /**
     * When set, downloadLauncher selects the launcher variants of the DownloadManager2 calls.
     * intent takes priority over it, and with neither set the plain startDownload with listener
     * and params is used.
     */
    private DownloadLauncher downloadLauncher = null;
    private Intent intent = null;

    /**
     * Default button label. configure replaces it with the open label when the app is installed
     * and no upgrade is required.
     */
    String buttonText = "升级";
    String downloadingText = "升级中...";

    String title;
    String subtitle;
    String[] tips;
    Drawable icon;
    int subtitleTopMargin;
    int subtitleBottomMargin;
    int tipTopMargin;
    int buttonTopMargin;
    int buttonBottomMargin;
    int iconWidth;
    int extraHeight;
    boolean showWifiOption;
    /**
     * configure forces this to false when the device is not on Wi-Fi at that moment.
     */
    boolean autoDownload = false;
    Drawable dimDrawable;
    private TextView wifiLabel;
    public ToggleSwitch wifiSwitch;

    public UpgradeMenuView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Does nothing unless on Wi-Fi. The intent and launcher branches pass the field this.bundle
     * while the last branch passes the parameter; from bindUpgradeAction both are the same object,
     * because the field is assigned before any call.
     */
    private void startDownload(final Bundle bundle, final String url, final String fileName) {
        if (Apn.isWifiMode()) {
            if (intent != null) {
                DownloadManager2.getInstance().downloadWithIntent(MiniQbController.appContext, url, fileName, null, null, intent, this.bundle);
            } else if (downloadLauncher != null) {
                DownloadManager2.getInstance().downloadWithLauncher(MiniQbController.appContext, url, fileName, null, null, downloadLauncher, this.bundle);
            } else {
                DownloadManager2.getInstance().startDownload(context, url, fileName, "", downloadListener, downloadParams, bundle);
            }
        }
    }

    /**
     * Unlike startDownload, this makes no network check. With an intent or a launcher it calls the
     * install variants for an already downloaded file; otherwise it falls back to the same plain
     * startDownload.
     */
    private void startDownloadDirect(final Bundle bundle, final String url, final String fileName) {
        if (intent != null) {
            DownloadManager2.getInstance().installWithIntent(MiniQbController.appContext, url, fileName, this.intent, this.bundle);
        } else if (downloadLauncher != null) {
            DownloadManager2.getInstance().installWithLauncher(MiniQbController.appContext, url, fileName, downloadLauncher, this.bundle);
        } else {
            DownloadManager2.getInstance().startDownload(context, url, fileName, "", downloadListener, downloadParams, bundle);
        }
    }

    /**
     * Reads the fields stored by configure, so it must run after they are set. It builds a 48dp
     * white bar with a close icon and title, a white column with icon, optional subtitle, tips and
     * the button stack, and then either the Wi-Fi row with dividers or a white filler.
     */
    private void buildLayout() {

        setBackgroundColor(Color.parseColor("#fff2f2f2"));
        setOrientation(LinearLayout.VERTICAL);

        int navHeight = UiUtils.dipToPx(48);

        FrameLayout navBar = new FrameLayout(getContext());
        LinearLayout.LayoutParams navParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, navHeight);
        addView(navBar, navParams);
        navBar.setBackgroundColor(Color.WHITE);

        closeButton = new ImageView(getContext());
        closeButton.setImageDrawable(DrawableHelper.createResourceStateDrawable(
                "x5_midpage_update_qb_back_normal",
                "x5_midpage_update_qb_back_pressed",
                "x5_midpage_update_qb_back_pressed"));
        closeButton.setScaleType(ScaleType.CENTER);
        FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(
                UiUtils.dipToPx(32), ViewGroup.LayoutParams.MATCH_PARENT);
        closeParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        closeParams.leftMargin = UiUtils.dipToPx(16);
        navBar.addView(closeButton, closeParams);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // dialog is the field set by showDialog. Dismissing it fires the dismiss listener
                // that unregisters downloadListener.
                dialog.dismiss();
            }
        });

        titleView = new TextView(getContext());
        titleView.setText(title);
        titleView.setTextColor(Color.parseColor("#ff242424"));
        titleView
                .setTextSize(TypedValue.COMPLEX_UNIT_PX, UiUtils.dipToPx(18));
        FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.gravity = Gravity.CENTER;
        navBar.addView(titleView, titleParams);

        LinearLayout middle = new LinearLayout(getContext());
        LinearLayout.LayoutParams middleParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        middle.setBackgroundColor(Color.WHITE);
        middle.setGravity(Gravity.CENTER_HORIZONTAL);
        middle.setOrientation(LinearLayout.VERTICAL);
        addView(middle, middleParams);

        ImageView iconView = new ImageView(getContext());
        iconView.setScaleType(ScaleType.CENTER);
        iconView.setBackgroundDrawable(icon);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
                iconWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        iconParams.gravity = Gravity.CENTER_HORIZONTAL;
        middle.addView(iconView, iconParams);

        TextView subtitleView = new TextView(getContext());
        subtitleView.setText(subtitle);
        subtitleView.setTextColor(Color.parseColor("#ff242424"));
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                UiUtils.dipToPx(18));
        LinearLayout.LayoutParams subtitleParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        subtitleParams.gravity = Gravity.CENTER_HORIZONTAL;
        subtitleParams.topMargin = subtitleTopMargin;
        subtitleParams.bottomMargin = subtitleBottomMargin;
        // The subtitle view is always built but only added when subtitle is non-null. Otherwise
        // the icon takes subtitleBottomMargin, so the gap below it stays the same.
        if (subtitle != null) {
            middle.addView(subtitleView, subtitleParams);
        } else {
            iconParams.bottomMargin = subtitleBottomMargin;
        }

        // The loop stops at the first null or empty entry, so tips of {"a", "", "b"} show only
        // "a".
        if (tips != null && tips.length > 0) {
            for (int i = 0; i < tips.length; i++) {
                TextView tip = new TextView(getContext());
                if (TextUtils.isEmpty(tips[i])) {
                    break;
                }
                tip.setText(tips[i]);
                tip.setTextColor(Color.parseColor("#ff8f8f8f"));
                tip.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        UiUtils.dipToPx(15));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER_HORIZONTAL;
                params.topMargin = tipTopMargin;
                middle.addView(tip, params);
            }
        }

        int buttonHeight = UiUtils.dipToPx(40);
        int buttonTextSize = UiUtils.dipToPx(16);

        buttonContainer = new FrameLayout(getContext());
        LinearLayout.LayoutParams buttonContainerParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, buttonHeight);
        buttonContainerParams.topMargin = buttonTopMargin;
        buttonContainerParams.bottomMargin = buttonBottomMargin;
        buttonContainerParams.leftMargin = UiUtils.dipToPx(40);
        buttonContainerParams.rightMargin = UiUtils.dipToPx(40);
        middle.addView(buttonContainer, buttonContainerParams);

        // 11 when the manager has a task that is not paused, otherwise 13. The same condition
        // picks the downloading label for the button and both labels below.
        int initialState = DownloadManager2.getInstance().hasDownloadTask() && !DownloadManager2.getInstance().isPaused() ? 11 : 13;

        progressButton = new ProgressButton(getContext(), initialState);

        FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // buttonParams is one LayoutParams object shared by the button and both labels, so changing it
        // changes all three.
        buttonParams.gravity = Gravity.CENTER_HORIZONTAL;
        progressButton.setLayoutParams(buttonParams);

        progressButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
        if (DownloadManager2.getInstance().hasDownloadTask() && !DownloadManager2.getInstance().isPaused()) {
            progressButton.setText(downloadingText);
        } else {
            progressButton.setText(buttonText);
        }
        // The FrameLayout draws children in the order they are added, so overlayText, added last,
        // sits above baseText, which sits above the button.
        buttonContainer.addView(progressButton);

        baseText = new ClippedTextView(context);
        baseText.setLayoutParams(buttonParams);
        baseText.setGravity(Gravity.CENTER);
        baseText.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
        baseText.setTextColor(ResourceLoader.getColor("theme_common_color_b1"));
        if (DownloadManager2.getInstance().hasDownloadTask() && !DownloadManager2.getInstance().isPaused()) {
            baseText.setText(downloadingText);
        } else {
            baseText.setText(buttonText);
        }
        // Hidden until onDownloadStart makes it visible. overlayText is shown at once only when a
        // download is already running.
        baseText.setVisibility(View.INVISIBLE);
        buttonContainer.addView(baseText);

        overlayText = new ClippedTextView(context);
        overlayText.setLayoutParams(buttonParams);
        overlayText.setGravity(Gravity.CENTER);
        overlayText.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
        overlayText.setText(buttonText);
        overlayText.setTextColor(ResourceLoader.getColor("theme_common_color_a5"));
        if (DownloadManager2.getInstance().hasDownloadTask() && !DownloadManager2.getInstance().isPaused()) {
            overlayText.setText(downloadingText);
            overlayText.setVisibility(View.VISIBLE);
        } else {
            overlayText.setVisibility(View.INVISIBLE);
        }

        // Links the two labels to the button, overlay first and base second, so the button can set
        // their clip rectangles.
        progressButton.bindTextViews(overlayText, baseText);

        buttonContainer.addView(overlayText);

        // Adds a 0.33dp divider, a second divider 16dp below it, a 48dp row with the label and
        // switch, and a closing divider.
        if (showWifiOption) {
            LinearLayout line1 = new LinearLayout(getContext());
            LinearLayout.LayoutParams params_line1 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    UiUtils.dipToPx(0.33f));

            line1.setBackgroundColor(0xffd5d5d5);
            addView(line1, params_line1);

            LinearLayout line2 = new LinearLayout(getContext());

            line2.setBackgroundColor(0xffd5d5d5);

            LinearLayout.LayoutParams params_line2 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    UiUtils.dipToPx(0.33f));
            params_line2.setMargins(0, UiUtils.dipToPx(16), 0, 0);
            addView(line2, params_line2);

            LinearLayout wifiRow = new LinearLayout(getContext());
            LinearLayout.LayoutParams wifiRowParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, UiUtils.dipToPx(48));

            wifiRow.setOrientation(LinearLayout.HORIZONTAL);
            wifiRow.setBackgroundColor(Color.WHITE);
            addView(wifiRow, wifiRowParams);

            wifiLabel = new TextView(getContext());
            LinearLayout.LayoutParams wifiLabelParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            wifiLabelParams.gravity = Gravity.CENTER_VERTICAL;
            wifiLabel
                    .setTextColor(DrawableHelper.createColorStateList(
                            Color.parseColor("#ff333333"),
                            Color.parseColor("#ff4c9afa"), Color
                                    .parseColor("#ff4c9afa"), Color
                                    .parseColor("#80333333")));
            wifiLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    UiUtils.dipToPx(16));
            wifiLabel.setText("Wi-Fi下自动下载升级安装包");
            wifiLabel.setPadding(
                    DrawableHelper.dipToPx(24, getContext()), 0,
                    UiUtils.dipToPx(24), 0);
            wifiRow.addView(wifiLabel, wifiLabelParams);
            wifiSwitch = new ToggleSwitch(getContext());
            LinearLayout.LayoutParams wifiSwitchParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            wifiSwitchParams.gravity = Gravity.CENTER_VERTICAL;
            wifiSwitchParams.rightMargin = UiUtils.dipToPx(24);
            wifiSwitch.setLayoutParams(wifiSwitchParams);
            wifiRow.addView(wifiSwitch);
            wifiSwitch.setId(getId());
            wifiSwitch.setOnToggleListener(this);
            // The switch starts from the stored setting, and onWifiToggled writes changes back to
            // it.
            boolean opened = MidPageSettings.getWifiControlStatus(context);
            wifiSwitch.setChecked(opened);

            LinearLayout line3 = new LinearLayout(getContext());
            LinearLayout.LayoutParams params_line3 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    UiUtils.dipToPx(0.33f));

            line3.setBackgroundColor(0xffd5d5d5);
            addView(line3, params_line3);
        } else {
            // Without the Wi-Fi row, a white MATCH_PARENT filler takes the remaining height below
            // the middle column.
            LinearLayout extra = new LinearLayout(getContext());
            LinearLayout.LayoutParams params_extra = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            extra.setBackgroundColor(Color.WHITE);
            addView(extra, params_extra);
        }

    }

    /**
     * Does nothing while the download is paused. It shows 100 once the file is downloaded and the
     * manager's current progress otherwise, but setProgress ignores both unless the button is in
     * state 14.
     */
    private void updateProgressState() {
        if (!DownloadManager2.getInstance().isPaused()) {
            if (DownloadManager2.getInstance().isDownloaded()) {
                setProgress(100);
            } else {
                setProgress(DownloadManager2.getInstance().getProgress());
            }

        }
    }

    private void initDownloadListener() {
        // Each callback only posts a Runnable to mainHandler, so all view changes happen on the
        // main thread in arrival order.
        downloadListener = new DownloadListener2() {

            // Fills the button to 100 and then releases, which unregisters this listener and
            // dismisses the dialog.
            public void onDownloadSucess(final boolean autoStart,
                    final String targetFilePathname, final Bundle bundle) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setProgress(100);
                        release();
                    }
                });
            }

            // Disables the button and switches the button and both labels to the downloading text,
            // making both labels visible.
            public void onDownloadStart(final boolean autoStart) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (progressButton != null) {
                            progressButton.setEnabled(false);
                        }

                        progressButton.setText(downloadingText);
                        overlayText.setText(downloadingText);
                        overlayText.setVisibility(View.VISIBLE);
                        baseText.setText(downloadingText);
                        baseText.setVisibility(View.VISIBLE);
                    }
                });

            }

            public void onDownloadResume(final boolean autoStart,
                    final int oldProgress) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (progressButton != null) {
                            progressButton.setEnabled(false);
                        }
                    }
                });
            }

            // Acts only on events that are not auto-started, with progress from 1 to 100. It
            // switches to state 14 first so setProgress is not ignored; for example, progress 40
            // sets state 14 and fills 40, while progress 0 changes nothing. At 100 it releases.
            public void onDownloadProgress(final boolean autoStart,
                    final int progress) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (autoStart == false && progress == 0) {

                        }
                        if (autoStart == false && progress > 0 && progress <= 100) {
                            if (getButtonState() != 14) {
                                setButtonState(14);
                            }
                            setProgress(progress);
                            if (progress == 100) {
                                release();
                            }
                        }

                    }
                });

            }

            // Re-enables the button so the user can click it again after a pause.
            public void onDownloadPause(final boolean autoStart,
                    final int progress) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (progressButton != null) {
                            progressButton.setEnabled(true);
                        }
                    }
                });

            }

            // Failure handling is handed to retryDownloadIfNeeded, which either retries once or
            // releases.
            public void onDownloadFailed(final boolean autoStart,
                    final Bundle bundle) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        retryDownloadIfNeeded();
                    }
                });

            }
        };
    }

    /**
     * Only acts in state 14. It re-applies the button's current background and invalidates the
     * button and both labels so the new clip regions are redrawn.
     */
    public void setProgress(int progress) {
        if (progressButton.getState() == 14) {
            progressButton.setProgress(progress);

            Drawable drawable = progressButton.getBackground();
            progressButton.setBackgroundDrawable(drawable);
            progressButton.postInvalidate();
            overlayText.postInvalidate();
            baseText.postInvalidate();
        }
    }

    /**
     * Stores bundle for later download calls. If auto download is on and nothing is downloaded
     * yet, it queues startDownload; it then sets a click handler with three branches: open the
     * installed app, install the downloaded file, or start a download.
     */
    public void bindUpgradeAction(final Bundle bundle, final String url,
            final String fileName, final String clickDownloadStatString,
            final String clickActiveStatString) {

        this.bundle = bundle;
        // The value is captured once, so the click handler uses the state at bind time.
        final boolean isDownloaded = DownloadManager2.getInstance().isDownloaded();
        if (autoDownload && !isDownloaded) {
            // new Handler() binds to the calling thread's looper, so this method needs a thread
            // with a Looper, and the download starts after the current message finishes.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    startDownload(bundle, url, fileName);
                }
            });
        }

        setButtonClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the same check configure uses to choose the open label, so the branch
                // matches the label shown.
                if (PackageUtils.getPackageInfo(
                        "com.tencent.mtt",
                        MiniQbController.appContext, 0) != null
                        && !AppState.getInstance().isUpgradeRequired()) {

                    if (!TextUtils.isEmpty(clickActiveStatString)) {
                        StatManager.getInstance().logEvent(clickActiveStatString);
                    }

                    // Releasing first dismisses the dialog and unregisters the listener before the
                    // app is launched.
                    release();

                    if (intent != null) {
                        MiniQbController.getInstance().launchIntent(
                                MiniQbController.appContext,
                                intent);
                    } else {
                        MiniQbController.getInstance().startMainApp(
                                MiniQbController.appContext);
                    }

                } else if (isDownloaded) {
                    // The file is already downloaded, so the listener is dropped and the install
                    // or fallback call runs without a network check.
                    release();
                    startDownloadDirect(bundle, url, fileName);
                } else {
                    // Offline shows a toast, Wi-Fi downloads at once, and mobile data asks for
                    // confirmation first.
                    waitingForDownload = false;
                    if (!TextUtils.isEmpty(clickDownloadStatString)) {
                        StatManager.getInstance().logEvent(clickDownloadStatString);
                    }

                    if (!Apn.isNetworkConnected()) {
                        UiHelper.showToast("网络已断开", Toast.LENGTH_SHORT);
                    } else if (Apn.isWifiMode()) {
                        startDownload(bundle, url, fileName);
                    } else {
                        final ConfirmDialog dialog = new ConfirmDialog(
                                getContext(),
                                ResourceLoader.getDialogStyle(), false);
                        dialog.setMessage("当前处于移动数据网络，确定下载？");
                        dialog.setNegativeButton("取消", new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.setPositiveButton("下载", 0xfff44837, new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Marks a confirmed mobile-data download so that a later failure
                                // on Wi-Fi is retried by retryDownloadIfNeeded. These calls skip
                                // the Wi-Fi check in startDownload, which would otherwise do
                                // nothing on mobile data.
                                waitingForDownload = true;
                                if (intent != null) {
                                    DownloadManager2
                                            .getInstance()
                                            .downloadWithIntent(MiniQbController.appContext,
                                                    url, fileName, null, null,
                                                    intent, UpgradeMenuView.this.bundle);
                                } else if (downloadLauncher != null) {
                                    DownloadManager2.getInstance().downloadWithLauncher(
                                            MiniQbController.appContext, url,
                                            fileName, null, null,
                                            downloadLauncher, UpgradeMenuView.this.bundle);
                                } else {
                                    DownloadManager2.getInstance().startDownload(context, url,
                                            fileName, "", downloadListener,
                                            downloadParams, bundle);
                                }

                                // The button is disabled only while still connected, so a dropped
                                // connection leaves it clickable.
                                if (progressButton != null && Apn.isNetworkConnected()) {
                                    progressButton.setEnabled(false);
                                }

                                dialog.dismiss();
                            }
                        });

                        // A touch outside the dialog does not dismiss it, so the user has to pick
                        // one of its buttons.
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setDayMode(MainWindowProvider.getInstance().isDayMode());
                        dialog.show();
                    }
                }

            }
        });
    }

    /**
     * Does nothing before configure has built progressButton.
     */
    public void setButtonClickListener(OnClickListener listener) {
        if (progressButton != null) {
            progressButton.setOnClickListener(listener);
        }
    }

    @Override
    public void onWifiToggled(View v, boolean isOn) {
        MidPageSettings
                .setWifiControlStatus(context, isOn);
        if (isOn) {
            wifiSwitch.setChecked(true);
        } else {
            wifiSwitch.setChecked(false);
        }
    }

    /**
     * Stores the params for the plain startDownload branch and also passes them to the manager
     * singleton.
     */
    public void setDownloadParams(DownloadParams params) {
        downloadParams = params;
        DownloadManager2.getInstance().setDownloadParams(downloadParams);
    }

    /**
     * Must be called before bindUpgradeAction, showDialog and setProgress, since it creates
     * progressButton and downloadListener. buttonText becomes the open label when the app is
     * installed and no upgrade is required, becomes the upgrade label when the file is downloaded,
     * and otherwise keeps its default.
     */
    public void configure(String title, String subtitle, String[] tips,
            Drawable icon, int subtitleTopMargin, int subtitleBottomMargin,
            int tipTopMargin, int buttonTopMargin, int buttonBottomMargin,
            int iconWidth, int extraHeight, boolean showWifiOption,
            boolean autoDownload, DownloadLauncher launcher, Intent intent) {

        this.title = title;
        this.subtitle = subtitle;
        this.tips = tips;
        this.icon = icon;
        this.subtitleTopMargin = subtitleTopMargin;
        this.subtitleBottomMargin = subtitleBottomMargin;
        this.tipTopMargin = tipTopMargin;

        this.buttonTopMargin = buttonTopMargin;
        this.buttonBottomMargin = buttonBottomMargin;

        this.extraHeight = extraHeight;
        this.iconWidth = iconWidth;
        this.showWifiOption = showWifiOption;
        this.autoDownload = !Apn.isWifiMode() ? false : autoDownload;

        downloadLauncher = launcher;
        this.intent = intent;

        if (PackageUtils.getPackageInfo(
                "com.tencent.mtt",
                MiniQbController.appContext, 0) != null
                && !AppState.getInstance().isUpgradeRequired()) {
            buttonText = "打开";
        } else if (DownloadManager2.getInstance().isDownloaded()) {
            buttonText = "升级";
        }

        // 构造布局
        buildLayout();
        // Runs after buildLayout because it needs progressButton; the listener is only created
        // after these steps.
        updateProgressState();
        initDownloadListener();
    }

    /**
     * Adds the listener that configure created; after release it is null.
     */
    public void registerDownloadListener() {
        DownloadManager2.getInstance().addListener(downloadListener);
    }

    /**
     * Does nothing before configure has built progressButton.
     */
    public void setButtonState(int state) {
        if (progressButton != null) {
            progressButton.setState(state);
        }
    }

    /**
     * Only acts once the file is downloaded. It requests a full bar, applied only in state 14, and
     * sets the button text to the upgrade label while leaving the labels unchanged.
     */
    public void refreshState() {
        if (DownloadManager2.getInstance().isDownloaded()) {
            setProgress(100);
            progressButton.setText("升级");
        }
    }

    /**
     * Wraps this view in a title-less, full-screen dialog with a transparent window background,
     * using a themed context. Soft input does not resize it. The listener is registered after show
     * and removed on dismissal.
     */
    @SuppressLint("NewApi")
    public void showDialog() {
        Context dialogContext = ResourceLoader.getThemedContext(getContext(),
                "x5_dialogTheme");
        dialog = new BaseDialog(dialogContext) {

            @Override
            public boolean onKeyUp(int keyCode, KeyEvent event) {
                return super.onKeyUp(keyCode, event);
            }
        };

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        // fitsSystemWindows is used on API 14 and above so the content is padded to stay clear of
        // the system bars.
        if (VERSION.SDK_INT >= VERSION_CODES.ICE_CREAM_SANDWICH) {
            setFitsSystemWindows(true);
            setBackgroundColor(Color.parseColor("#fff2f2f2"));
        }
        dialog.getWindow().setContentView(this);

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(params);

        dialog.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Closed by the back key or the close button too: the manager lets go of this view.
                DownloadManager2.getInstance().removeListener(downloadListener);
            }
        });

        dialog.setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        dialog.show();

        // Registers after showing, and the dismiss listener removes it again. The downloaded check
        // then repeats refreshState's update.
        DownloadManager2.getInstance().addListener(downloadListener);
        if (DownloadManager2.getInstance().isDownloaded()) {
            setProgress(100);
            progressButton.setText("升级");
        }
    }

    /**
     * In night mode it paints black at alpha 0x80, about half opacity, over the whole view after
     * the children draw. The drawable is created once and reused.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!MainWindowProvider.getInstance().isDayMode()) {
            if (dimDrawable == null) {
                dimDrawable = new ColorDrawable(0x80000000);
            }
            dimDrawable.setBounds(0, 0, getWidth(), getHeight());
            dimDrawable.draw(canvas);
        }
    }

    /**
     * Retries only on Wi-Fi when a confirmed mobile-data download was pending. The flag is cleared
     * first so this happens at most once per confirmation; any result other than 1, a missing
     * bundle or midPageView, or any other case ends in release.
     */
    protected void retryDownloadIfNeeded() {
        if (Apn.isWifiMode() && waitingForDownload) {

            waitingForDownload = false;
            if (bundle != null && MiniQbController.midPageView != null) {
                int result = DownloadManager2.getInstance().downloadWithLauncher(
                        MiniQbController.appContext,
                        "AWTQB07", "AWTQB08", null, null,
                        downloadLauncher, bundle);
                if (1 != result) {
                    release();
                }
            } else {
                release();
            }

        } else {
            release();
        }
    }

    /**
     * Unregisters the listener and dismisses the dialog only when the stored context and the
     * current context share one application context. downloadListener is set to null in every
     * case, so later calls have no listener to add or remove.
     */
    public void release() {
        if (context != null
                && getContext() != null
                && context.getApplicationContext() == getContext().getApplicationContext()) {
            if (downloadListener != null) {
                DownloadManager2.getInstance().removeListener(downloadListener);
            }
            if (dialog != null) {
                dialog.dismiss();
            }
        }
        downloadListener = null;
    }

    /**
     * Returns 1 when the button has not been built, otherwise the button's own state.
     */
    public int getButtonState() {
        return progressButton == null ? 1 : progressButton.getState();
    }
}
