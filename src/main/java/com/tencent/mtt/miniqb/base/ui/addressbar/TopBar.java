/*
 * Builds the top bar as a frame holding a 48 dp content row and a 3 dp progress line pinned to its
 * bottom edge. It registers itself in ViewRegistry.cache under "topbar" when created and removes
 * that entry in destroy(). Colours come from the day flag of MainWindowProvider; refresh() records
 * which theme it applied so that invalidate() recolours only after the flag has changed. show()
 * slides a hidden bar in unless the mid page is full screen or in a non-zero view state.
 */
package com.tencent.mtt.miniqb.base.ui.addressbar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.mtt.miniqb.base.ui.MainWindowProvider;
import com.tencent.mtt.miniqb.base.ui.MidPageView;
import com.tencent.mtt.miniqb.base.ui.ViewRegistry;
import com.tencent.mtt.miniqb.utils.UiUtils;

import java.lang.ref.WeakReference;

/**
 * The bar at the top of the mid page. It shows the page url while loading and the title once
 * known, with a search or page icon and a load progress line; colours follow the day/night flag.
 */
public class TopBar extends FrameLayout {
    private TopBarContent content;
    private PageProgressBar progressBar;
    /**
     * The theme last applied, compared with the current day flag in invalidate(); null only before
     * the constructor's refresh().
     */
    private Boolean themedDay = null;

    /** urlLine is the text shown first; fullScreen bars start hidden. */
    public TopBar(Context context, boolean fullScreen, String urlLine) {
        super(context);
        content = new TopBarContent(context);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, UiUtils.dipToPx(48)));
        content.text.setText(urlLine);
        progressBar = new PageProgressBar(context);
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, UiUtils.dipToPx(3), Gravity.BOTTOM));
        if (fullScreen) {
            setVisibility(View.GONE);
        }
        ViewRegistry.cache.put("topbar", new WeakReference<View>(this));
        refresh();
    }

    /** Applies the day or night colours. */
    public void refresh() {
        boolean day = MainWindowProvider.getInstance().isDayMode();
        themedDay = day;
        setBackgroundColor(day ? 0xfff7f7f7 : 0xff22262b);
        content.text.setTextColor(day ? 0xff222222 : 0xff8a9099);
    }

    /** The page view invalidates the bar after a night-mode switch; the colours follow. */
    @Override
    public void invalidate() {
        // content is checked because the override can run when invalidate() is called before the
        // constructor has set the fields; Boolean.equals makes a null themedDay count as a change.
        if (content != null && !Boolean.valueOf(MainWindowProvider.getInstance().isDayMode()).equals(themedDay)) {
            refresh();
        }
        super.invalidate();
    }

    public String getUrlText() {
        return content.text.getText().toString();
    }

    /** Replaces the text and keeps the icon. */
    public void setText(String text) {
        content.text.setText(text);
    }

    /** Replaces text and icon; a null icon hides it. */
    public void setDisplayText(String text, Drawable icon) {
        content.text.setText(text);
        content.setIcon(icon);
    }

    /** Shows the bar, sliding it down from above, unless the window's mode (full screen, prompt bar) hides it. */
    public void show() {
        MidPageView page = MainWindowProvider.getInstance().getMidPageView();
        if (page != null && (page.isFullScreen() || page.getViewState() != 0)) {
            return;
        }
        // Only a bar that is not already visible is moved 48 dp above and animated down over 200
        // ms, so repeated calls don't restart the slide.
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
            setTranslationY(-UiUtils.dipToPx(48));
            animate().translationY(0).setDuration(200).start();
        }
    }

    public PageProgressBar getProgressBar() {
        return progressBar;
    }

    public TopBarContent getContent() {
        return content;
    }

    public void destroy() {
        ViewRegistry.cache.remove("topbar");
        clearAnimation();
        removeAllViews();
    }
}
