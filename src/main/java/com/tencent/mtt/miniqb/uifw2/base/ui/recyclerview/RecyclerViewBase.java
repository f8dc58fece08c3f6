/*
 * Displays a RecyclerAdapterBase's rows in a ListView and forwards the list's click, long-click
 * and selection events to the adapter's listener, passing the row holder's content view. Events
 * reach the listener only after setListAdapter, because rowOf yields null while adapter is unset.
 * The divider's state lives in two fields, and applyDivider pushes them to the ListView whenever
 * either setter runs. onMeasure replaces a height the parent does not fix with the adapter's total
 * row height.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.recyclerview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tencent.mtt.miniqb.basemodule.ui.skin.SkinResources;

/**
 * A vertical list of rows from a RecyclerAdapterBase.
 */
public class RecyclerViewBase extends ListView {
    /** A divider line: its height, colour key and left/right insets, in px. */
    public static class DividerInfo {
        final int height;
        final String colorKey;
        final int leftMargin;
        final int rightMargin;

        public DividerInfo(int height, String colorKey, int leftMargin, int rightMargin) {
            this.height = height;
            this.colorKey = colorKey;
            this.leftMargin = leftMargin;
            this.rightMargin = rightMargin;
        }
    }

    protected RecyclerAdapterBase adapter;
    private boolean dividerEnabled = false;
    /**
     * The default divider is 1 px with no insets; it only shows once setDividerEnabled(true) is
     * called, since dividerEnabled starts false.
     */
    private DividerInfo dividerInfo = new DividerInfo(1, "theme_common_color_item_line", 0, 0);

    public RecyclerViewBase(Context context) {
        super(context);
        applyDivider();
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RecyclerAdapterBase.Row row = rowOf(view);
                // rowOf returns null when adapter is unset, so adapter is non-null past the row
                // check; the listener itself may still be missing.
                if (row != null && adapter.listener != null) {
                    adapter.listener.onItemClick(row.holder.contentView, position, row.holder);
                }
            }
        });
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                RecyclerAdapterBase.Row row = rowOf(view);
                // Returns true, consuming the long press, only when the row allows long clicks and
                // the listener reports it handled; any false lets the ListView treat the press as
                // unhandled.
                return row != null && row.holder.longClickable && adapter.listener != null
                        && adapter.listener.onItemLongClick(row.holder.contentView, position);
            }
        });
        setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                RecyclerAdapterBase.Row row = rowOf(view);
                if (row != null && row.holder.selectable && adapter.listener != null) {
                    adapter.listener.onItemSelected(row.holder.contentView, position, row.holder);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private RecyclerAdapterBase.Row rowOf(View view) {
        return adapter != null && view instanceof RecyclerAdapterBase.Row ? (RecyclerAdapterBase.Row) view : null;
    }

    /**
     * The wrapper is kept for its listener and total height, while the ListView itself gets the
     * wrapper's listAdapter; a null argument throws here.
     */
    public void setListAdapter(RecyclerAdapterBase adapter) {
        this.adapter = adapter;
        setAdapter(adapter.listAdapter);
    }

    public void setSelectionIndex(int index) {
        setSelection(index);
    }

    public void setDividerEnabled(boolean enabled) {
        dividerEnabled = enabled;
        applyDivider();
    }

    public void setDividerInfo(DividerInfo info) {
        dividerInfo = info;
        applyDivider();
    }

    private void applyDivider() {
        if (dividerEnabled) {
            // The inset drawable narrows the line by the left and right margins without changing
            // its height; the colour is resolved now, so a later skin change shows only after the
            // divider is applied again.
            setDivider(new InsetDrawable(new ColorDrawable(SkinResources.getColor(dividerInfo.colorKey)),
                    dividerInfo.leftMargin, 0, dividerInfo.rightMargin, 0));
            setDividerHeight(dividerInfo.height);
        } else {
            setDivider(null);
            setDividerHeight(0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without a fixed height the list is as tall as its rows, within what the parent allows.
        if (adapter != null && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            // Example: AT_MOST 800 with rows totalling 1200 measures 800, and UNSPECIFIED with
            // 1200 measures 1200; an EXACTLY spec skips this block and keeps the parent's size.
            int total = adapter.getTotalHeight();
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                total = Math.min(total, MeasureSpec.getSize(heightMeasureSpec));
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(total, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
