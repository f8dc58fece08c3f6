/*
 * Supplies a list of PDFOutlineData entries to a recycler view as fixed-height OutlineItemView
 * rows. A tap on a row becomes a page jump on the OutlineMenuView given to setListener.
 * setOutlines keeps a shallow copy of the caller's list. Each row is bound with whether its entry
 * is the current outline, and long clicks, selection and state notifications are turned off.
 */
package com.tencent.mtt.filereader;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.external.reader.PDFOutlineData;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceLoader;
import com.tencent.mtt.miniqb.uifw2.base.ui.recyclerview.RecyclerAdapterBase;
import com.tencent.mtt.miniqb.uifw2.base.ui.recyclerview.RecyclerViewBase;
import com.tencent.mtt.miniqb.uifw2.base.ui.recyclerview.ViewHolderWrapper;

import java.util.ArrayList;

public class OutlineAdapter extends RecyclerAdapterBase implements RecyclerAdapterBase.OnItemListener {
    private OutlineMenuView listener;
    private ArrayList<PDFOutlineData> outlines = new ArrayList<>();
    final int introItemHeight = ResourceLoader.getDimensionPixelSize("novel_chapter_intro_item_height");
    final int itemHeight = ResourceLoader.getDimensionPixelSize("novel_chapter_item_height");

    public OutlineAdapter(Context context, RecyclerViewBase recyclerView) {
        super(recyclerView);
        setOnItemListener(this);
    }

    public void onItemStateChanged(View itemView, int position, boolean pressed) {
    }

    /**
     * Number of entries times the row height. For example, 12 entries give 12 × itemHeight, and an
     * empty list gives 0.
     */
    public int getTotalHeight() {
        return this.outlines == null ? this.itemHeight : this.outlines.size() * this.itemHeight;
    }

    public void onItemSelected(View itemView, int position, ViewHolderWrapper holder) {
    }

    public ViewHolderWrapper createViewHolder(ViewGroup viewgroup, int itemtype) {
        ViewHolderWrapper holder = new ViewHolderWrapper();
        holder.contentView = new OutlineItemView(viewgroup.getContext());
        return holder;
    }

    /**
     * Every row uses the same view type, so any recycled OutlineItemView can be bound to any
     * position.
     */
    public int getViewType(int position) {
        return 1;
    }

    public int getItemHeight(int position) {
        return this.itemHeight;
    }

    public void setListener(OutlineMenuView l) {
        this.listener = l;
    }

    /**
     * setOutline must run before bindOutline, which reads the stored entry to set the text and
     * colours.
     */
    public void bindViewHolder(ViewHolderWrapper holder, int position, int itemtype) {
        super.bindViewHolder(holder, position, itemtype);
        PDFOutlineData outline = this.outlines.get(position);
        if (holder.contentView instanceof OutlineItemView) {
            OutlineItemView outlineView = (OutlineItemView) holder.contentView;
            outlineView.setOutline(outline.isCurrOutline(), outline);
            outlineView.bindOutline();
            holder.setLongClickable(false);
            holder.setSelectable(false);
            holder.setStateNotified(false);
        }
    }

    /**
     * clone copies the list but not the entries, so changes to the caller's list later do not
     * change this adapter's rows.
     */
    public void setOutlines(ArrayList<PDFOutlineData> chapters) {
        this.outlines = (ArrayList) chapters.clone();
    }

    public boolean onItemLongClick(View v, int position) {
        return false;
    }

    public int getDataCount() {
        return this.outlines.size();
    }

    public int getItemWidth(int position) {
        return 2147483543;
    }

    /**
     * Positions out of range and null entries are ignored. setListener must be called before the
     * first tap. The page is passed on exactly as stored.
     */
    public void onItemClick(View itemView, int position, ViewHolderWrapper holder) {
        if (position >= 0 && position < this.outlines.size()) {
            PDFOutlineData outline = this.outlines.get(position);
            if (outline != null) {
                this.listener.jumpToPage(outline.getPage());
            }
        }
    }
}
