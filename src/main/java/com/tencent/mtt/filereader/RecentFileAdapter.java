/*
 * Feeds the recent-files list to a recycler view from a copy of ReaderSessionManager's recent
 * files, taken when the adapter is built. Each row is a FileItemView of fixed 64dp height. A click
 * closes the host's overlay and opens the file through changeFile, using originalPath when it is
 * set and filePath otherwise.
 */
package com.tencent.mtt.filereader;

import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.miniqb.uifw2.base.ui.recyclerview.RecyclerAdapterBase;
import com.tencent.mtt.miniqb.uifw2.base.ui.recyclerview.RecyclerViewBase;
import com.tencent.mtt.miniqb.uifw2.base.ui.recyclerview.ViewHolderWrapper;
import com.tencent.mtt.miniqb.utils.UiUtils;

import java.util.ArrayList;

public class RecentFileAdapter  extends RecyclerAdapterBase implements RecyclerAdapterBase.OnItemListener {
	/**
	 * With fixed heights the total is count × 64dp, e.g. 5 files give 320dp.
	 */
	static final int itemHeight = UiUtils.dipToPx(64f);
	ArrayList<FSFileInfo> fileList = new ArrayList<FSFileInfo>();

	FileReaderView host = null;

	public RecentFileAdapter(RecyclerViewBase recyclerView, FileReaderView host) {
		super(recyclerView);

		this.host = host;
		this.setOnItemListener(this);

		// ArrayList.clone is a shallow copy, so later changes to the session list do not change
		// these rows, but the FSFileInfo objects are shared.
		fileList = (ArrayList<FSFileInfo>) ReaderSessionManager.getInstance().getRecentFiles().clone();
	}

	@Override
	public int getTotalHeight() {
		// A null list reports one row's height; an empty list gives 0.
		if(fileList == null) {
			return itemHeight;
		}

		return fileList.size() * itemHeight;
	}

	@Override
	public int getItemHeight(int position) {
		return itemHeight;
	}

	@Override
	public ViewHolderWrapper createViewHolder(ViewGroup parent, int type) {
		ViewHolderWrapper holder = new ViewHolderWrapper();
		FileItemView item = new FileItemView(host, 1);
		item.setItemType((byte) 1);
		item.setItemFlags(new byte[]{12});
		item.initLayout();
		holder.contentView = item;
		return holder;
	}

	@Override
	public void onItemSelected(View v, int position, ViewHolderWrapper holder) {

	}

	@Override
	public void onItemStateChanged(View v, int position, boolean animDrawed) {

	}

	@Override
	public void bindViewHolder(ViewHolderWrapper holder, int position, int loadMore) {
		// Out-of-range positions and null entries leave the recycled view as it was.
		if(position >= 0 && position < fileList.size()) {
			FSFileInfo fileInfo = fileList.get(position);
			if(fileInfo != null) {
				FileItemView item = (FileItemView) holder.contentView;
				item.setFileInfo(fileInfo);
				item.refreshView();
			}
		}
	}

	@Override
	public boolean onItemLongClick(View v, int pos) {
		return false;
	}

	@Override
	public int getDataCount() {
		return fileList.size();
	}

	@Override
	public int getItemWidth(int position) {
		return 2147483543;
	}

	@Override
	public void onItemClick(View v, int position, ViewHolderWrapper holder) {
		if(position >= 0 && position < fileList.size()) {
			FSFileInfo recentFile = fileList.get(position);

			// The overlay is hidden before the file changes.
			host.hideOverlay();

			String fileName = recentFile.originalPath == null ?
					recentFile.filePath : recentFile.originalPath;
			host.changeFile(fileName);

		}
	}

	@Override
	public int getViewType(int position) {
		return 1;
	}

}
