/*
 * Holds one process-wide text size code from 1 to 4 and pushes the matching
 * IX5WebSettings.TextSize into page settings. setTextSize stores a new code and, only when it
 * differs from the current one, applies the mapped size to every tab and to the search page of the
 * controller's tab manager. applyTextSize applies the stored code to one given tab.
 */
package com.tencent.mtt.miniqb.base;

import com.tencent.smtt.export.external.interfaces.IX5WebSettings;

import java.util.List;

public class TextSizeManager {

    private static TextSizeManager instance;

    public static synchronized TextSizeManager getInstance() {
        if (null == instance) {
            instance = new TextSizeManager();
        }
        return instance;
    }

    // 字体大小 小(1) 中(2) 大(3) 超大(4)
    private byte   textSize = 2;

    private TextSizeManager() {
    }

    public void setTextSize(byte size) {
        // Setting the current value again returns early and nothing is reapplied. For example,
        // with the code at 2, setTextSize(3) stores 3 and gives LARGER to each tab and to the
        // search page; a second setTextSize(3) does nothing.
        if (this.textSize != size) {
            this.textSize = size;
            IX5WebSettings.TextSize tSize = IX5WebSettings.TextSize.NORMAL;
            // A code outside 1 to 4, such as 7, is still stored, but it maps to NORMAL because no
            // case changes the initial value.
            switch (this.textSize) {
            case 1:
                tSize = IX5WebSettings.TextSize.SMALLER;
                break;
            case 2:
                tSize = IX5WebSettings.TextSize.NORMAL;
                break;
            case 3:
                tSize = IX5WebSettings.TextSize.LARGER;
                break;
            case 4:
                tSize = IX5WebSettings.TextSize.LARGEST;
                break;
            }
            WebTabManager tabManager = MiniQbController.getInstance().getMiniQbHelper();

            // With no tab manager only the stored code changes.
            if (null != tabManager) {
                List<PageItem> tabList = tabManager.getTabs();
                if (null != tabList) {
                    int len = tabList.size();
                    for (int i = 0; i < len; i++) {
                        PageItem tab = tabList.get(i);
                        tab.getSettings().setTextSize(tSize);
                    }
                }
                tabManager.getSearchPage().getSettings().setTextSize(tSize);
            }
        }
    }

    /**
     * A null tab is ignored. The mapping must stay in step with the one in setTextSize.
     */
    public void applyTextSize(PageItem tab) {
        if (null != tab) {
            IX5WebSettings.TextSize tSize = IX5WebSettings.TextSize.NORMAL;
            switch (this.textSize) {
            case 1:
                tSize = IX5WebSettings.TextSize.SMALLER;
                break;
            case 2:
                tSize = IX5WebSettings.TextSize.NORMAL;
                break;
            case 3:
                tSize = IX5WebSettings.TextSize.LARGER;
                break;
            case 4:
                tSize = IX5WebSettings.TextSize.LARGEST;
                break;
            }
            tab.getSettings().setTextSize(tSize);
        }
    }

    public byte getTextSize() {
        return this.textSize;
    }

    public void resetTextSize() {
        // When the code is already 2, this leaves the tabs untouched, because setTextSize skips an
        // unchanged value.
        this.setTextSize((byte) 2);
    }
}
