/*
 * Builds and runs a bottom-sheet dialog that offers one file download. A file-info block (name,
 * size, a non-Wi-Fi notice, a safety badge) sits above a high-speed row, which setState shows or
 * hides, and a plain-download row. Callers must call setTaskInfo before show, before setFileName
 * with empty text and before any click, because those read its fields. show can start a
 * SafetyCheckManager check, and onCheckResult applies the result to the badge on the main thread.
 * The high-speed row either opens the task directly or goes through DownloadManager2, whose
 * listeners close the upgrade dialog and open the task after install. The plain row hands the task
 * to DownloadManager, and every dismissal reports the task URL to DownloadSheetManager.
 */
package com.tencent.mtt.miniqb.download.business;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tbscommonbasemodule.tencent.common.http.Apn;
import com.tbscommonbasemodule.tencent.common.utils.ad;
import com.tbscommonbasemodule.tencent.common.utils.m;
import com.tbscommonbasemodule.tencent.common.utils.p;
import com.tencent.mtt.miniqb.base.AppState;
import com.tencent.mtt.miniqb.base.CookieHelper;
import com.tencent.mtt.miniqb.base.MiniQbController;
import com.tencent.mtt.miniqb.base.ui.MidPageView;
import com.tencent.mtt.miniqb.base.ui.MainWindowProvider;
import com.tencent.mtt.miniqb.basemodule.MTT.SoftAnalyseInfo;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceLoader;
import com.tencent.mtt.miniqb.basemodule.stat.StatManager;
import com.tencent.mtt.miniqb.basemodule.ui.TipsPopup;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.BottomSheetDialog;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.UpgradeProgressDialog;
import com.tencent.mtt.miniqb.basemodule.utils.PackageUtils;
import com.tencent.mtt.miniqb.download.business.upgrade.DownloadListener2;
import com.tencent.mtt.miniqb.download.business.upgrade.DownloadManager2;
import com.tencent.mtt.miniqb.download.business.upgrade.DownloadParams;
import com.tencent.mtt.miniqb.download.engine.core.common.utils.ApkFileUtils;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.ProgressButton;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBTextView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBView;
import com.tencent.mtt.miniqb.utils.DrawableHelper;

public class QBDownloadSheet implements DialogInterface.OnDismissListener, SafetyCheckManager.Callback {

    private Context context;

    private LinearLayout rootLayout;

    private LinearLayout fileInfoLayout;

    private LinearLayout buttonLayout;

    private QBView divider;

    /**
     * Must be set through setTaskInfo before show, a button click or dismissal, all of which
     * dereference it.
     */
    DownloadInfo taskInfo;
    private QBTextView fileNameView;
    private QBTextView fileSizeView;
    /**
     * Created only if the network is not Wi-Fi when the sheet is built; otherwise it stays null.
     */
    private QBTextView notWifiView;
    /**
     * Safety badge. It keeps the label set in initFileInfo until onCheckResult restyles it.
     */
    private ProgressButton safetyView;
    private QBTextView highDownloadDesc;

    private ProgressButton highDownloadText;

    private FrameLayout highDownloadContainer;

    private ProgressButton originalDownloadText;

    /**
     * Holds the last value setState accepted. Only 2 makes openTask act, and only 2 adds an extra
     * stat to plain-download clicks.
     */
    private int state = 0;

    /**
     * Set to true, under the sheet's own lock, when either row is tapped.
     */
    public boolean clicked = false;

    /**
     * Assigned in startHighSpeedDownload on the not-installed path before downloadListener is
     * registered, so that listener's callbacks find it set.
     */
    private UpgradeProgressDialog upgradeDialog;

    /**
     * Holds rootLayout as its content. Its dismissal reaches onDismiss below.
     */
    BottomSheetDialog dialog;

    /**
     * The view tree is built in order, file info first and then the action rows, so rootLayout
     * stacks them top to bottom. The state field starts at 0, but every row stays visible until
     * setState is called.
     */
    public QBDownloadSheet(Context context,String title)
    {
        this.context = context;
        rootLayout = new LinearLayout(context);
        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        rootLayout.setBackgroundColor(ResourceLoader.getColor("x5_midpage_theme_common_color_c7"));
        dialog = new BottomSheetDialog(this.context);
        dialog.setOnDismissListener(this);
        dialog.setSheetContent(rootLayout);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        initFileInfo();
        initActions();
    }

    /**
     * Returns 1 only for a non-null task with bit 0 of flags clear, a non-empty filePath and
     * status 1, 10001, 10002 or 10003. Anything else, including null, gives 0. For example, flags
     * 2, status 10002 and a filePath give 1, while flags 3 gives 0.
     */
    public static int canDownload(DownloadInfo taskInfo) // 是否可下载
    {
        if ((taskInfo == null || (taskInfo.flags & 1) == 0) && taskInfo != null && !TextUtils.isEmpty(taskInfo.filePath)
                && (taskInfo.status == 1
                || taskInfo.status == 10001
                || taskInfo.status == 10002
                || taskInfo.status == 10003))
            return 1;
        else
            return 0;
    }

    /** 1 when the sheet offers the full browser app (state 2): a task the sheet may download (bit 0 of flags clear). */
    public static int getSheetType(DownloadInfo taskInfo) {
        // For example, flags 4 gives 1, flags 5 gives 0, and a null task gives 0.
        return taskInfo != null && (taskInfo.flags & 1) == 0 ? 1 : 0;
    }

    //高级下载
    private class DownloadSheetQBDownloadListener implements DownloadListener2
    {

        /**
         * Success and failure only close the progress dialog. Removing this listener is left to
         * that dialog's dismiss handler set up in startHighSpeedDownload.
         */
        @Override
        public void onDownloadSucess(boolean speedUp, String filePath, Bundle bundle) {
            upgradeDialog.dismiss();
        }

        @Override
        public void onDownloadProgress(boolean speedUp,final int progress) {
            // Each progress value is captured in its own Runnable, so the dialog sees the updates
            // in the order they were posted.
            new Handler(Looper.getMainLooper()).post(new Runnable()//在主线程上运行
            {
                @Override
                public void run() {
                    upgradeDialog.updateProgress(progress);//显示进度条
                }
            });
        }

        @Override
        public void onDownloadFailed(boolean speedUp, Bundle bundle) {
            upgradeDialog.dismiss();
        }

        /**
         * Start, pause and resume are ignored; only progress, success and failure touch the
         * dialog.
         */
        @Override
        public void onDownloadStart(boolean speedUp) {

        }

        @Override
        public void onDownloadPause(boolean speedUp, int errorCode) {

        }

        @Override
        public void onDownloadResume(boolean speedUp, int progress) {

        }
    }

    //高级下载
    private class DownloadSheetQBInstallListener implements DownloadParams {

        @Override
        public boolean onInstalling() {
            return false;
        }

        @Override
        public boolean onInstallFinished() {
            StatManager.getInstance().report(DownloadStatKeys.QB_INSTALL_FINISHED);
            // openTask switches on the current state, so the task is opened only if setState(2)
            // was applied.
            openTask();
            // Posting delays the removal until after this callback returns. new Handler() binds to
            // the calling thread's looper, so this callback needs a thread that has one.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    DownloadManager2.getInstance().removeInstallListener(installListener);
                }
            });
            return true;
        }

        @Override
        public boolean onUninstallFinished() {
            return false;
        }
    }

    /**
     * One instance of each listener per sheet, so the same objects passed to DownloadManager2 can
     * later be removed by reference.
     */
    private DownloadSheetQBDownloadListener downloadListener = new DownloadSheetQBDownloadListener();
    private DownloadSheetQBInstallListener installListener = new DownloadSheetQBInstallListener();


    //初始化下载按钮
    private void initActions() {
        // Builds the action column: high-speed container, divider, plain-download button, second
        // divider. setState later toggles only the first two.
        buttonLayout = new LinearLayout(context);
        buttonLayout.setOrientation(LinearLayout.VERTICAL);

        // Both rows are 56dp tall, converted to pixels for the screen density.
        int itemHeight = DrawableHelper.dipToPx(56.0F, context);
        highDownloadContainer = new FrameLayout(context);
        //设置背景颜色
        Drawable d;
        // Only the pressed-and-enabled state has a colour. In every other state no entry matches,
        // nothing is drawn and the sheet background shows through.
        StateListDrawable stateDrawable = new StateListDrawable();
        d = new ColorDrawable(ResourceLoader.getColor("x5_midpage_theme_dialog_btn_pressed"));
        stateDrawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, d);
        highDownloadContainer.setBackgroundDrawable(stateDrawable);
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight);
        highDownloadContainer.setLayoutParams(containerParams);
        highDownloadContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //高级下载点击事件
                synchronized (QBDownloadSheet.this) {
                    clicked = true;
                }
                StatManager.getInstance().report(DownloadStatKeys.HIGH_DOWNLOAD_CLICK);
                // The high-speed path is started before dismiss, so onDismiss runs after the
                // download or open has begun.
                startHighSpeedDownload(QBDownloadSheet.this);
                dismiss();
            }
        });
        //新建的竖直的 LinearLayout
        LinearLayout llDesc = new LinearLayout(context);
        llDesc.setOrientation(LinearLayout.VERTICAL);

        FrameLayout.LayoutParams descParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Centres the two-line text block vertically inside the fixed-height container.
        descParams.gravity = Gravity.CENTER_VERTICAL;
        llDesc.setLayoutParams(descParams);

        highDownloadText = new ProgressButton(context, 1);
        highDownloadText.setSingleLine(true);
        FrameLayout.LayoutParams highTextParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        highDownloadText.setLayoutParams(highTextParams);
        highDownloadText.setTextSize(ResourceLoader.getDimension("x5_midpage_textsize_20"));
        // Initial label only; each setState(2) replaces it with the open string.
        highDownloadText.setText(
                ResourceLoader.getString("x5_midpage_download_high_download", "string"));

        highDownloadDesc = new QBTextView(context);
        highDownloadDesc.setGravity(Gravity.CENTER);
        highDownloadDesc.setTextColor(Color.BLACK);
        highDownloadDesc.setSingleLine(true);
        FrameLayout.LayoutParams highDescParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        highDownloadDesc.setLayoutParams(highDescParams);
        highDownloadDesc.setTextSize(ResourceLoader.getDimension("x5_midpage_uifw_textsize_14"));
        highDownloadDesc.setText(
                ResourceLoader.getString("x5_midpage_download_high_des_download", "string"));

        //添加两个 textView
        llDesc.addView(highDownloadText);
        llDesc.addView(highDownloadDesc);
        highDownloadContainer.addView(llDesc);

        buttonLayout.addView(highDownloadContainer);

        //中间分割线
        divider = new QBView(context);
        // Dividers are 2 raw pixels high, not dp, so their thickness does not scale with density.
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
        divider.setLayoutParams(dividerParams);
        divider.setBackgroundColor(ResourceLoader.getColor("x5_midpage_theme_common_color_c8"));

        buttonLayout.addView(divider);

        //下面一行的按钮
        originalDownloadText = new ProgressButton(context, 3);
        originalDownloadText.setSingleLine(true);
        originalDownloadText.setEllipsize(TextUtils.TruncateAt.END);
        originalDownloadText.setFocusable(true);
        LinearLayout.LayoutParams originalParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight);
        originalDownloadText.setLayoutParams(originalParams);
        originalDownloadText.setTextSize(ResourceLoader.getDimension("x5_midpage_textsize_20"));
        originalDownloadText.setText(
                ResourceLoader.getString("x5_midpage_download_original_download", "string"));
        originalDownloadText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //点击原速下载
                StatManager.getInstance().report("AWTQB02");
                synchronized (QBDownloadSheet.this) {
                    clicked = true;
                }
                // The extra stat is sent only when the high-speed option was on offer, so those
                // clicks can be counted apart.
                if (state == 2)
                    StatManager.getInstance().report(DownloadStatKeys.OPEN_STATE_ORIGINAL_DOWNLOAD_CLICK);
                // The plain row always starts a normal download, whatever the state.
                startDownload();
                dismiss();
            }
        });

        buttonLayout.addView(originalDownloadText);

        //分割线
        QBView divider2 = new QBView(context);
        LinearLayout.LayoutParams divider2Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
        divider2.setLayoutParams(divider2Params);
        divider2.setBackgroundColor(ResourceLoader.getColor("x5_midpage_theme_common_color_c8"));

        buttonLayout.addView(divider2);


        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonLayout.setLayoutParams(buttonLayoutParams);

        rootLayout.addView(buttonLayout);
    }

    //设置文件名、文件大小及安全标识
    private void initFileInfo() {
        // Builds the top block: a name row, then a size row with the optional non-Wi-Fi notice and
        // the safety badge, then a divider.
        fileInfoLayout = new LinearLayout(context);
        fileInfoLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        fileInfoLayout.setLayoutParams(layoutParams);

        //文件名
        LinearLayout infoContainerName = new LinearLayout(context);
        infoContainerName.setOrientation(LinearLayout.HORIZONTAL);
        layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                ResourceLoader.getDimensionPixelSize("x5_midpage_dl_input_box_height"));
        layoutParams.setMargins(
                ResourceLoader.getDimensionPixelSize("x5_midpage_dl_file_listitem_right_margin"),
                ResourceLoader.getDimensionPixelSize("x5_midpage_dl_height_margin"),
                ResourceLoader.getDimensionPixelSize("x5_midpage_dl_file_listitem_right_margin"),
                ResourceLoader.getDimensionPixelSize("x5_midpage_dl_checkbox_bottom_height")
        );
        infoContainerName.setLayoutParams(layoutParams);

        fileNameView = new QBTextView(context);
        // Weight 1 lets the name take the width left in its row.
        layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT,
                1.0F);
        layoutParams.setMargins(0, 0, 0, 0);
        fileNameView.setLayoutParams(layoutParams);
        fileNameView.setTextColor(ResourceLoader.getColor("x5_midpage_theme_common_color_c1"));
        fileNameView.setTextSize(ResourceLoader.getDimension("x5_midpage_textsize_20"));
        fileNameView.setSingleLine(true);
        // Ellipsizing in the middle keeps both ends of a long name visible, including its
        // extension.
        fileNameView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        fileNameView.setGravity(Gravity.CENTER_VERTICAL);
        infoContainerName.addView(fileNameView);
        fileInfoLayout.addView(infoContainerName);

        //文件大小详情
        LinearLayout infoContainer = new LinearLayout(context);
        infoContainer.setOrientation(LinearLayout.HORIZONTAL);
        layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(
                ResourceLoader.getDimensionPixelSize("x5_midpage_dl_file_listitem_right_margin"),
                0,
                ResourceLoader.getDimensionPixelSize("x5_midpage_dl_file_listitem_right_margin"),
                ResourceLoader.getDimensionPixelSize("x5_midpage_dl_height_margin")
        );
        infoContainer.setLayoutParams(layoutParams);

        fileSizeView = new QBTextView(context);
        layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, 0);
        fileSizeView.setLayoutParams(layoutParams);
        fileSizeView.setTextColor(ResourceLoader.getColor("x5_midpage_theme_common_color_c2"));
        fileSizeView.setTextSize(ResourceLoader.getDimension("x5_midpage_uifw_textsize_14"));
        fileSizeView.setSingleLine(true);

        infoContainer.addView(fileSizeView);

        // Wi-Fi is checked once, when the sheet is built; the notice is not added or removed if
        // the network changes later.
        if (!Apn.isWifiMode()) {
            notWifiView = new QBTextView(context);
            notWifiView.setTextSize(ResourceLoader.getDimension("x5_midpage_uifw_textsize_14"));
            notWifiView.setTextColor(ResourceLoader.getColor("x5_midpage_theme_common_color_b2"));
            layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(DrawableHelper.dipToPx(4.0F, context), 0, 0, 0);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            notWifiView.setLayoutParams(layoutParams);
            notWifiView.setText(
                    ResourceLoader.getString("x5_midpage_download_not_wifi_in_dialog", "string"));
            infoContainer.addView(notWifiView);
        }
        // 显示安全
        safetyView = new ProgressButton(context);
        safetyView.setStyle(8);
        // Same style and text as the safeTypeID 0 case in onCheckResult.
        safetyView.setText("未知");
        safetyView.setPadding(DrawableHelper.dipToPx(4.0F, context), 0, DrawableHelper.dipToPx(4.0F, context), 0);
        layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(DrawableHelper.dipToPx(8.0F, context), 0, DrawableHelper.dipToPx(8.0F, context), 0);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        safetyView.setLayoutParams(layoutParams);
        safetyView.setTextSize(DrawableHelper.dipToPx(10.0F, context));
        infoContainer.addView(safetyView);
        fileInfoLayout.addView(infoContainer);

        layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        fileInfoLayout.setLayoutParams(layoutParams);

        //文件名位置分割线
        LinearLayout.LayoutParams divider1Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
        QBView divider1 = new QBView(context);
        divider1.setLayoutParams(divider1Params);
        divider1.setBackgroundColor(ResourceLoader.getColor("x5_midpage_theme_common_color_c8"));

        fileInfoLayout.addView(divider1);
        rootLayout.addView(fileInfoLayout);
    }


    /**
     * Acts only in state 2. An empty pageUrl is replaced with a fixed default written into
     * taskInfo itself, and that value is then passed on with the task URL, file name, referer and
     * this app's package name.
     */
    private void openTask() {
        switch (state) {
            case 2:
                String packageName = context.getApplicationInfo().packageName;
                if (TextUtils.isEmpty(taskInfo.pageUrl))
                    taskInfo.pageUrl = "qb://home";
                m.b(context, false, taskInfo.pageUrl, taskInfo.url, "", taskInfo.fileName, taskInfo.referer, "APTX1", packageName, "9");
                break;
        }
    }

    /**
     * The tip is shown only if both the tip view and the root container exist. The task is then
     * handed to DownloadManager either way.
     */
    private void startDownload() {
        View downloadTip = MidPageView.createDownloadToast(context);
        //下载提示
        if (downloadTip != null && MainWindowProvider.getInstance().getRootContainer() != null) {
            new TipsPopup(MainWindowProvider.getInstance().getRootContainer(), downloadTip).show(0);
        }
        // The cookie is read at click time, so it reflects the session when the user taps, not
        // when the sheet was built.
        taskInfo.cookie = CookieHelper.getInstance().getCookie(taskInfo.url);
        DownloadManager.getInstance().startDownload(taskInfo);
    }

    private void startHighSpeedDownload(final QBDownloadSheet downloadActionSheet) {
        //满足条件时直接打开，否则走高级下载流程
        if ((PackageUtils.getPackageInfo("com.tencent.mtt", context, 0) != null) && p.c(context)
                && AppState.getInstance().isDirectOpenDisabled() == false) {
            // openTask still switches on state, so this direct-open branch does nothing unless
            // state is 2.
            openTask();
        } else {
            Bundle bundle = new Bundle();
            // Falls back to -1 when there is no MiniQb helper, and is stored as a string, so
            // position 7 becomes "7".
            bundle.putString("param_key_positionid", Integer.toString(MiniQbController.getInstance().getMiniQbHelper() != null ?
                    MiniQbController.getInstance().getMiniQbHelper().getPositionId() : -1));
            bundle.putString("param_key_featureid", "MiniQB");
            bundle.putString("param_key_functionid", "0205");

            if (!DownloadManager2.getInstance().isQbInstalled()) {//未安装高级版本
                StatManager.getInstance().report(DownloadStatKeys.QB_NOT_INSTALLED);
                //提示更新弹窗
                upgradeDialog = new UpgradeProgressDialog(context);
                upgradeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // This is the only place downloadListener is unregistered, and the removal
                        // is posted to run after the dismiss callback returns.
                        new Handler().post(new Runnable()
                        {
                            @Override
                            public void run() {
                                DownloadManager2.getInstance().removeListener(downloadListener);
                            }
                        });
                    }
                });
                upgradeDialog.setTipText("正在升级最新版QQ浏览器\n接入文件打开通道");
                upgradeDialog.show();
                // downloadListener drives the progress dialog, and installListener opens the task
                // once installation finishes.
                DownloadManager2.getInstance().startDownload(context,
                        "AWTQB14",
                        "AWTQB15",
                        "",
                        downloadListener,  //DownloadListener2下载监听
                        installListener, //下载安装监听
                        bundle     //下载业务参数
                );

            } else {
                // When already installed, no dialog or progress listener is used. Only
                // installListener is passed, so finishing still leads to openTask.
                StatManager.getInstance().report(DownloadStatKeys.QB_INSTALLED);
                //启动下载
                DownloadManager2.getInstance().startDownload(context,
                        "AWTQB14",
                        "AWTQB15",
                        installListener, //下载安装监听
                        bundle //下载业务参数
                );
            }
        }
    }


    /**
     * Nothing changes when a check begins; the badge keeps its current label.
     */
    @Override
    public void onCheckStart() {

    }


    /**
     * Unknown values are ignored and keep the previous state. States 0 and 1 hide the high-speed
     * row and its divider; state 2 shows it with the "open" text, which openTask and the
     * plain-download stat rely on.
     */
    public void setState(int state) {
        switch (state) {
            case 0:
                this.state = 0;
                highDownloadText.setVisibility(View.GONE);
                highDownloadContainer.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                break;
            case 1:
                this.state = 1;
                highDownloadText.setVisibility(View.GONE);
                highDownloadContainer.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                break;
            case 2:
                this.state = 2;
                highDownloadText.setVisibility(View.VISIBLE);
                highDownloadContainer.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
                // Every switch to state 2 resets this label. Moving to 0 or 1 only hides the row,
                // so the open text stays if state 2 comes back.
                highDownloadText.setText(
                        ResourceLoader.getString("x5_midpage_download_open", "string"));
                break;

        }
    }

    public void setTaskInfo(DownloadInfo taskInfo) {
        // Stores the caller's object itself, so openTask's pageUrl default and startDownload's
        // cookie are written into it.
        this.taskInfo = taskInfo;
    }

    //安全检测结果回调
    @Override
    public void onCheckResult(SafetyCheckManager.CheckRequest request, boolean success) {
        // Posting to the main looper lets a result from any thread update the badge. The analyse
        // info is looked up again by the request URL, and the success flag is not consulted.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                SoftAnalyseInfo info = SafetyCheckManager.getInstance().getAnalyseInfo(request.url);
                // A missing entry or a negative safeTypeID leaves the badge as it was. Values 1
                // and 2 share one look, 0 and values above 3 share another, and only 0 and 3
                // report stats; every case resets the 4dp side padding.
                if (info != null && info.safeTypeID >= 0) {
                    switch (info.safeTypeID) {
                        case 0:
                            StatManager.getInstance().report(DownloadStatKeys.SAFETY_UNKNOWN);
                            safetyView.setStyle(8);
                            safetyView.setText("未知");
                            safetyView.setPadding(DrawableHelper.dipToPx(4.0F, context), 0, DrawableHelper.dipToPx(4.0F, context), 0);
                            break;
                        case 1:
                            safetyView.setStyle(10);
                            safetyView.setText("安全");
                            safetyView.setPadding(DrawableHelper.dipToPx(4.0F, context), 0, DrawableHelper.dipToPx(4.0F, context), 0);
                            break;
                        case 2:
                            safetyView.setStyle(10);
                            safetyView.setText("安全");
                            safetyView.setPadding(DrawableHelper.dipToPx(4.0F, context), 0, DrawableHelper.dipToPx(4.0F, context), 0);
                            break;
                        case 3:
                            StatManager.getInstance().report(DownloadStatKeys.SAFETY_HIGH_RISK);
                            safetyView.setStyle(12);
                            safetyView.setText("高风险");
                            safetyView.setPadding(DrawableHelper.dipToPx(4.0F, context), 0, DrawableHelper.dipToPx(4.0F, context), 0);
                            break;
                        default:
                            safetyView.setStyle(8);
                            safetyView.setText("未知");
                            safetyView.setPadding(DrawableHelper.dipToPx(4.0F, context), 0, DrawableHelper.dipToPx(4.0F, context), 0);
                            break;
                    }
                }
            }
        });
    }

    /**
     * An empty name falls back to ad.a on the task URL, so taskInfo must already be set.
     */
    public void setFileName(String text) {
        if (TextUtils.isEmpty(text)) {
            text = ad.a(taskInfo.url, null, null);
        }
        if (null != fileNameView) {
            fileNameView.setText(text);
        }
    }


    /**
     * The dim mask is off in night mode and on otherwise, including when no theme provider exists.
     */
    public void show(boolean check) {
        if (MainWindowProvider.getInstance().getThemeProvider() != null && MainWindowProvider.getInstance().getThemeProvider().isNightMode())
        {
            dialog.setMaskEnabled(false);
        }
        else
        {
            dialog.setMaskEnabled(true);
        }
        dialog.show();
        StatManager.getInstance().report("AWTQB01");
        // The check uses type 2 when ApkFileUtils.isApk accepts the file name and 1 otherwise. Its
        // result comes back to this sheet through onCheckResult.
        if (check)
        {
            int type = 1;
            if (ApkFileUtils.isApk(taskInfo.fileName)) {
                type = 2;
            }
            SafetyCheckManager.getInstance().check(taskInfo.url, taskInfo.pageUrl, taskInfo.fileName, type, this, false);
        }
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void setFileSize(String text) {
        if (null != fileSizeView) {
            fileSizeView.setText(text);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs on every dismissal, from a button or from the user closing the sheet, and needs
        // taskInfo to be set.
        DownloadSheetManager.getInstance().onSheetDismissed(taskInfo.url);
    }
}
