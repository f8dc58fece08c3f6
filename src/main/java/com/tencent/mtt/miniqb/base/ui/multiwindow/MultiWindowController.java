/*
 * A single, lazily created controller builds a dialog whose scrolling list has one row per tab,
 * each with a title button and a close button, and a fixed new-tab button below. show() always
 * discards any earlier dialog first, and dismiss() clears both dialog and list, so refresh() acts
 * only while a list exists. Row buttons switch or close by page id through the WebTabManager,
 * fetched afresh from MiniQbController on each action. Closing a tab keeps the dialog open and
 * rebuilds the rows; switching and opening a new tab close it first.
 */
package com.tencent.mtt.miniqb.base.ui.multiwindow;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tencent.mtt.miniqb.base.MiniQbController;
import com.tencent.mtt.miniqb.base.PageItem;
import com.tencent.mtt.miniqb.base.WebTabManager;
import com.tencent.mtt.miniqb.base.ui.MainWindowProvider;
import com.tencent.mtt.miniqb.base.ui.MidPageView;
import com.tencent.mtt.miniqb.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 多窗口：列出当前的页面标签，点击切换，点 × 关闭，"新建窗口" 打开主页标签。
 * The tabs are those of the controller's WebTabManager; the list is rebuilt on every change.
 */
public class MultiWindowController {
    private static MultiWindowController sInstance;
    private Dialog dialog;
    private LinearLayout list;

    public static synchronized MultiWindowController getInstance() {
        if (sInstance == null) {
            sInstance = new MultiWindowController();
        }
        return sInstance;
    }

    private static WebTabManager getHelper() {
        return MiniQbController.getInstance().getMiniQbHelper();
    }

    /** Opens the tab list over the page (the navigation bar's tabs button). */
    public void show() {
        dismiss();
        Context context = MainWindowProvider.getInstance().getActivity();
        // Without an activity there is nothing to host the dialog, so the call ends with no dialog
        // open.
        if (context == null) {
            return;
        }
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // An outside tap closes the dialog through Dialog itself, which leaves dialog and list set
        // until the next show().
        dialog.setCanceledOnTouchOutside(true);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(list);
        // Height 0 with weight 1 gives the scrolling list the space above the new-tab button,
        // which stays visible however many tabs there are.
        root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        TextView newTab = createText(context, "新建窗口", Gravity.CENTER);
        newTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebTabManager helper = getHelper();
                dismiss();
                if (helper != null) {
                    helper.openHome(v.getContext());
                }
            }
        });
        root.addView(newTab);

        dialog.setContentView(root);
        refresh();
        dialog.show();
    }

    private void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        list = null;
    }

    /** A tab was added elsewhere (long-press menu "新窗口打开", "后台打开"): the open list and the tab button show it. */
    public void onNewWindowOpened() {
        // With no list open, refresh() returns at once and only the navigation bar's tab count
        // changes.
        refresh();
        MidPageView mpv = MainWindowProvider.getInstance().getMidPageView();
        if (mpv != null) {
            mpv.resetNavigationBar();
        }
    }

    private void refresh() {
        WebTabManager helper = getHelper();
        if (list == null || helper == null || helper.getTabs() == null) {
            return;
        }
        // Rows are rebuilt from scratch each time; a tab with an empty title shows its URL
        // instead.
        list.removeAllViews();
        Context context = list.getContext();
        // A copy: closing a tab changes the manager's list.
        List<PageItem> tabs = new ArrayList<PageItem>(helper.getTabs());
        for (final PageItem page : tabs) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            String title = page.getTitle();
            TextView name = createText(context, TextUtils.isEmpty(title) ? page.getUrl() : title,
                    Gravity.LEFT | Gravity.CENTER_VERTICAL);
            // Compared by reference, so only the exact PageItem the manager reports as current is
            // coloured blue.
            if (page == helper.getCurrentPage()) {
                name.setTextColor(0xff4c9afa);
            }
            name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebTabManager h = getHelper();
                    dismiss();
                    if (h != null) {
                        h.switchToTab(page.getId(), false);
                    }
                }
            });
            row.addView(name, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            TextView close = createText(context, "×", Gravity.CENTER);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebTabManager h = getHelper();
                    if (h != null) {
                        // The dialog stays open, and refresh() rebuilds from the manager's list
                        // after the close, so the row disappears.
                        h.closeTab(page.getId());
                        refresh();
                    }
                }
            });
            row.addView(close, new LinearLayout.LayoutParams(UiUtils.dipToPx(48), LinearLayout.LayoutParams.WRAP_CONTENT));
            list.addView(row);
        }
    }

    private static TextView createText(Context context, String text, int gravity) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(gravity);
        view.setSingleLine(true);
        view.setEllipsize(TextUtils.TruncateAt.END);
        view.setTextColor(0xff555555);
        view.setTextSize(16);
        int pad = UiUtils.dipToPx(12);
        view.setPadding(pad, pad, pad, pad);
        return view;
    }
}
