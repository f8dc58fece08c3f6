/*
 * Exposes rows through listAdapter, a plain BaseAdapter. Its getView asks the subclass for the
 * row's type, builds a holder only when no recycled row of that type is at hand, then sizes the
 * row and binds it. Each holder's content sits inside a Row frame, which remembers its last bound
 * position and turns pressed-state changes into listener calls.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.recyclerview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

/**
 * Feeds rows to a RecyclerViewBase: the subclass counts, creates and binds the rows, and the
 * item listener hears clicks, long presses, selection and press state.
 */
public abstract class RecyclerAdapterBase {
    public interface OnItemListener {
        void onItemClick(View v, int position, ViewHolderWrapper holder);

        boolean onItemLongClick(View v, int position);

        void onItemSelected(View v, int position, ViewHolderWrapper holder);

        void onItemStateChanged(View v, int position, boolean pressed);
    }

    protected final RecyclerViewBase recyclerView;
    OnItemListener listener;

    final BaseAdapter listAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return getDataCount();
        }

        @Override
        public Object getItem(int position) {
            // No item objects are exposed: rows are known only by position, which also serves as
            // the id.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Assumes every recycled view came from this adapter and is therefore a Row.
            Row row = (Row) convertView;
            int type = getViewType(position);
            // A recycled row of another type is dropped and a new holder is built, so a holder is
            // only ever rebound to its own type.
            if (row == null || row.holder.viewType != type) {
                ViewHolderWrapper holder = createViewHolder(parent, type);
                holder.viewType = type;
                row = new Row(parent.getContext(), holder);
            }
            // Updated on every bind, so a recycled row reports its current position in press
            // callbacks.
            row.position = position;
            int width = getItemWidth(position);
            // Layout params are set again on each bind because width and height can differ by
            // position, and a list's children need AbsListView.LayoutParams.
            row.setLayoutParams(new AbsListView.LayoutParams(width == 2147483543 ? ViewGroup.LayoutParams.MATCH_PARENT : width, getItemHeight(position)));
            bindViewHolder(row.holder, position, 0);
            return row;
        }
    };

    /** Holds one row's content and reports its pressed state. */
    class Row extends FrameLayout {
        final ViewHolderWrapper holder;
        int position;

        Row(Context context, ViewHolderWrapper holder) {
            super(context);
            this.holder = holder;
            // Content that already has a parent is left where it is and is not added to this row.
            if (holder.contentView.getParent() == null) {
                addView(holder.contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }

        @Override
        public void setPressed(boolean pressed) {
            // Pressed state is read before the super call, so only a real change reaches the
            // listener, and only for holders with stateNotified set.
            boolean changed = pressed != isPressed();
            super.setPressed(pressed);
            if (changed && holder.stateNotified && listener != null) {
                listener.onItemStateChanged(holder.contentView, position, pressed);
            }
        }
    }

    public RecyclerAdapterBase(RecyclerViewBase recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setOnItemListener(OnItemListener listener) {
        this.listener = listener;
    }

    public void notifyDataChanged() {
        listAdapter.notifyDataSetChanged();
    }

    /** The height of all rows together, which a list of unbounded height takes. */
    public abstract int getTotalHeight();

    public abstract int getItemHeight(int position);

    /** 2147483543 fills the list's width. */
    public abstract int getItemWidth(int position);

    public abstract int getDataCount();

    public abstract int getViewType(int position);

    public abstract ViewHolderWrapper createViewHolder(ViewGroup parent, int type);

    public void bindViewHolder(ViewHolderWrapper holder, int position, int loadMore) {
    }
}
