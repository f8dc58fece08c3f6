package com.tencent.mtt.filereader;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.external.reader.PDFOutlineData;

import java.util.ArrayList;

public class OutlineAdapter extends com.tencent.mtt.miniqb.uifw2.base.ui.b.h implements com.tencent.mtt.miniqb.uifw2.base.ui.b.h.b {
    private OutlineMenuView listener;
    private ArrayList<PDFOutlineData> outlines = new ArrayList<>();
    final int introItemHeight = com.tencent.mtt.miniqb.basemodule.c.e.b("novel_chapter_intro_item_height");
    final int itemHeight = com.tencent.mtt.miniqb.basemodule.c.e.b("novel_chapter_item_height");

    public OutlineAdapter(Context context, com.tencent.mtt.miniqb.uifw2.base.ui.b.i recyclerView) {
        super(recyclerView);
        a(this);
    }

    public void a(View itemView, int position, boolean flag) {
    }

    public int a() {
        // The total height is the item count times itemHeight, so 10 outlines give 10 ×
        // itemHeight. A null list counts as one item.
        return this.outlines == null ? this.itemHeight : this.outlines.size() * this.itemHeight;
    }

    public void a(View itemView, int itemViewtype, com.tencent.mtt.miniqb.uifw2.base.ui.b.e userdata) {
    }

    public com.tencent.mtt.miniqb.uifw2.base.ui.b.e a(ViewGroup viewgroup, int itemtype) {
        com.tencent.mtt.miniqb.uifw2.base.ui.b.e userdata = new com.tencent.mtt.miniqb.uifw2.base.ui.b.e();
        userdata.b = new OutlineItemView(viewgroup.getContext());
        return userdata;
    }

    public int c(int position) {
        return 1;
    }

    public int a(int position) {
        return this.itemHeight;
    }

    public void setListener(OutlineMenuView l) {
        this.listener = l;
    }

    public void a(com.tencent.mtt.miniqb.uifw2.base.ui.b.e userdata, int position, int itemtype) {
        super.a(userdata, position, itemtype);
        // There is no range check here. position must be below outlines.size().
        PDFOutlineData outline = this.outlines.get(position);
        if (userdata.b instanceof OutlineItemView) {
            OutlineItemView outlineView = (OutlineItemView) userdata.b;
            outlineView.setOutline(outline.isCurrOutline(), outline);
            outlineView.bindOutline();
            userdata.c(false);
            userdata.b(false);
            userdata.d(false);
        }
    }

    public void setOutlines(ArrayList<PDFOutlineData> chapters) {
        // The list is copied shallowly. Later adds or removes on the caller's list do not reach
        // the adapter, but the PDFOutlineData objects are shared. A null argument throws.
        this.outlines = (ArrayList) chapters.clone();
    }

    public boolean a(View v, int position) {
        return false;
    }

    public int b() {
        return this.outlines.size();
    }

    public int b(int position) {
        return 2147483543;
    }

    public void b(View itemView, int position, com.tencent.mtt.miniqb.uifw2.base.ui.b.e userdata) {
        // Out-of-range positions and null entries are ignored. setListener must have been called
        // before a valid item is clicked.
        if (position >= 0 && position < this.outlines.size()) {
            PDFOutlineData outline = this.outlines.get(position);
            if (outline != null) {
                this.listener.jumpToPage(outline.getPage());
            }
        }
    }
}
