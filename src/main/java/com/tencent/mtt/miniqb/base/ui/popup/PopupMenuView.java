/*
 * Builds a bottom PopupWindow with three 50 dp rows: share, copy link and cancel. show() reads the
 * mid page's current URL and title once, and both actions use those values even if the page
 * changes while the popup is open. Every action dismisses the window first, and dismiss(animate)
 * picks the exit animation just before closing. Colours follow the day flag as it stood when
 * show() ran.
 */
package com.tencent.mtt.miniqb.base.ui.popup;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mtt.miniqb.base.ui.MainWindowProvider;
import com.tencent.mtt.miniqb.base.ui.MidPageView;
import com.tencent.mtt.miniqb.basemodule.ui.UiHelper;
import com.tencent.mtt.miniqb.utils.UiUtils;

/**
 * The share popup at the bottom of the mid page: send the page to another app, copy its link.
 */
public class PopupMenuView {
    private final Context context;
    private PopupWindow window = null;

    public PopupMenuView(Context context) {
        this.context = context;
    }

    public void show() {
        MidPageView mpv = MainWindowProvider.getInstance().getMidPageView();
        View anchor = MainWindowProvider.getInstance().getRootView();
        // showAtLocation needs an anchor attached to a window; without a window token the popup is
        // not shown at all.
        if (mpv == null || anchor == null || anchor.getWindowToken() == null) {
            return;
        }
        final String url = mpv.getCurrentUrl();
        final String title = mpv.getCurrentTitle();
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(MainWindowProvider.getInstance().isDayMode() ? 0xffffffff : 0xff2b2f35);
        addItem(list, "分享给好友", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss(false);
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("text/plain");
                send.putExtra(Intent.EXTRA_SUBJECT, title);
                send.putExtra(Intent.EXTRA_TEXT, url);
                Intent chooser = Intent.createChooser(send, "分享");
                // The context may not be an activity, and starting an activity from a non-activity
                // context needs FLAG_ACTIVITY_NEW_TASK.
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // If starting the chooser throws, a toast appears instead of the exception
                // reaching the click handler.
                try {
                    context.startActivity(chooser);
                } catch (Exception e) {
                    UiHelper.showToast("没有可以分享的应用", Toast.LENGTH_SHORT);
                }
            }
        });
        addItem(list, "复制链接", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss(false);
                ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // The title becomes the clip's label and the URL its text.
                cm.setPrimaryClip(ClipData.newPlainText(title, url));
                UiHelper.showToast("已复制到剪贴板", Toast.LENGTH_SHORT);
            }
        });
        addItem(list, "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss(true);
            }
        });
        // The true argument makes the window focusable, so it receives key events such as back
        // while it is open.
        window = new PopupWindow(list, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable is set so that outside touches can dismiss the window on platform
        // versions that need one for that.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setOutsideTouchable(true);
        window.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    private void addItem(LinearLayout list, String text, View.OnClickListener listener) {
        TextView item = new TextView(context);
        item.setText(text);
        item.setGravity(Gravity.CENTER);
        item.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        item.setTextColor(MainWindowProvider.getInstance().isDayMode() ? 0xff222222 : 0xff8a9099);
        item.setOnClickListener(listener);
        list.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiUtils.dipToPx(50)));
    }

    public boolean isShowing() {
        return window != null && window.isShowing();
    }

    /** animate: fade out rather than vanish. */
    public void dismiss(boolean animate) {
        if (window != null) {
            // 0 means no animation, so share and copy close at once while cancel uses the system
            // toast animation.
            window.setAnimationStyle(animate ? android.R.style.Animation_Toast : 0);
            window.dismiss();
            window = null;
        }
    }
}
