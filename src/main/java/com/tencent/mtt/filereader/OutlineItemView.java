/*
 * Shows one outline row: an indented title, a page number in a fixed-width column on the right,
 * and a divider line underneath. setOutline only stores the entry and whether it is the current
 * one. bindOutline then writes the text and colours from them, so the two must be called in that
 * order, as OutlineAdapter.bindViewHolder does.
 */
package com.tencent.mtt.filereader;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.tencent.mtt.external.reader.PDFOutlineData;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceLoader;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.WidgetConstants;

public class OutlineItemView extends QBLinearLayout {
    private Context context;
    private boolean current = false;
    PDFOutlineData outline = null;
    int lineHeight = ResourceLoader.getDimensionPixelSize("novel_content_line_height");
    private QBView divider;
    private ThemeTextView pageView;
    private ThemeTextView titleView;

    public OutlineItemView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // Uses the same height resource as OutlineAdapter.itemHeight, so the row matches the
        // height the adapter reports.
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ResourceLoader.getDimensionPixelSize("novel_chapter_item_height")));
        // The content row sits on top and the divider below it.
        setOrientation(LinearLayout.VERTICAL);
        QBLinearLayout content = new QBLinearLayout(this.context);
        LinearLayout.LayoutParams contentLayout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Weight 1 gives the content row all the height that the divider does not take.
        contentLayout.weight = 1.0f;
        addView(content, contentLayout);
        this.titleView = new ThemeTextView(this.context);
        this.titleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        this.titleView.setTextSize(ResourceLoader.getDimensionPixelSize("textsize_16"));
        this.titleView.setTextColorKeys("novel_nav_content_source_item_text", "novel_nav_content_source_cur_item_text");
        // Middle ellipsizing keeps the start and end of a long title, including the indentation
        // spaces.
        this.titleView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        this.titleView.setSingleLine();
        this.titleView.setEnabled(false);
        LinearLayout.LayoutParams titleLayout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        titleLayout.leftMargin = ResourceLoader.getDimensionPixelSize("list_item_icon_margin_left");
        titleLayout.rightMargin = ResourceLoader.getDimensionPixelSize("list_item_icon_margin_left");
        // Weight 1 lets the title take the width left over after the fixed-width page column.
        titleLayout.weight = 1.0f;
        titleLayout.gravity = Gravity.LEFT;
        content.addView(this.titleView, titleLayout);
        this.pageView = new ThemeTextView(this.context);
        this.pageView.setTextSize(ResourceLoader.getDimensionPixelSize("textsize_14"));
        this.pageView.setTextColorKey("novel_nav_chapter_intro_author_text_normal");
        this.pageView.setSingleLine();
        this.pageView.setGravity(Gravity.CENTER);
        this.pageView.setEnabled(false);
        LinearLayout.LayoutParams pageLayout = new LinearLayout.LayoutParams(ResourceLoader.getDimensionPixelSize("novel_chapter_item_payment_width"), LayoutParams.MATCH_PARENT);
        pageLayout.gravity = Gravity.RIGHT;
        content.addView(this.pageView, pageLayout);
        this.divider = new QBView(this.context);
        this.divider.setBackgroundIds(WidgetConstants.NONE, "novel_nav_content_item_line");
        LinearLayout.LayoutParams dividerLayout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, this.lineHeight);
        dividerLayout.gravity = Gravity.BOTTOM;
        addView(this.divider, dividerLayout);
    }

    public void bindOutline() {
        // A null entry leaves the row exactly as it was last bound.
        if (this.outline != null) {
            int level = this.outline.getOutlineLevel();
            // The level is capped at 8, so indentation is at most 8 × 3 = 24 spaces. For example,
            // level 2 puts 6 spaces before the title.
            if (level > 8) {
                level = 8;
            }
            // Indent the title by its outline level
            String outlineText = "";
            for (int i = 0; i < level; i++) {
                outlineText = outlineText + "   ";
            }
            outlineText = outlineText + this.outline.getTitle();
            // The title is always set, so a recycled row never keeps the text it was last bound with.
            this.titleView.setText(outlineText);
            this.titleView.requestLayout();
            // The page is stored 0-based and shown 1-based: getPage() 0 shows "1".
            this.pageView.setText(String.valueOf(this.outline.getPage() + 1));
            // Both branches set both colours, so a recycled row never keeps the highlight from its
            // previous entry.
            if (this.current) {
                this.titleView.setTextColorKey("novel_nav_content_source_cur_item_text");
                this.pageView.setTextColorKey("novel_nav_content_source_cur_item_text");
                return;
            }
            this.titleView.setTextColorKey("novel_nav_content_source_item_text");
            this.pageView.setTextColorKey("novel_nav_chapter_intro_author_text_normal");
        }
    }

    /**
     * Only stores the values. Nothing is redrawn until bindOutline runs.
     */
    public void setOutline(boolean current, PDFOutlineData outline) {
        this.current = current;
        this.outline = outline;
    }
}
