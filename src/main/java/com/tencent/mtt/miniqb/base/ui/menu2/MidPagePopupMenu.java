/*
 * Builds a long-press popup menu for a web page as a borderless Dialog and runs the action chosen
 * from it. One constructor picks the menu kind from a WebView hit-test result; the other is given
 * the kind directly, as the font-size submenu is. Both load pixel dimensions first, then build the
 * item rows into a LinearLayout. While the rows are built, createItemView adds up the menu width,
 * which showAt later uses to center the window on the touch point. onClick dismisses the menu and
 * then opens links, copies, selects, pastes, changes text size, saves an image to storage, or
 * shows an upgrade dialog.
 */
package com.tencent.mtt.miniqb.base.ui.menu2;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tbscommonbasemodule.tencent.common.utils.UrlUtils;
import com.tbscommonbasemodule.tencent.task.core.base.Task;
import com.tbscommonbasemodule.tencent.task.core.base.TaskObserver;
import com.tencent.mtt.miniqb.base.ClipboardHelper;
import com.tencent.mtt.miniqb.base.MiniQbController;
import com.tencent.mtt.miniqb.base.PageItem;
import com.tencent.mtt.miniqb.base.TextSizeManager;
import com.tencent.mtt.miniqb.base.WebTabManager;
import com.tencent.mtt.miniqb.base.ui.MainWindowProvider;
import com.tencent.mtt.miniqb.base.ui.multiwindow.MultiWindowController;
import com.tencent.mtt.miniqb.basemodule.file.FileUtils;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceLoader;
import com.tencent.mtt.miniqb.basemodule.stat.StatManager;
import com.tencent.mtt.miniqb.basemodule.ui.UiHelper;
import com.tencent.mtt.miniqb.download.business.DownloadManager;
import com.tencent.mtt.miniqb.download.business.DownloadInfo;
import com.tencent.mtt.miniqb.download.engine.core.storage.path.StorageDirs;
import com.tencent.mtt.miniqb.download.engine.core.task.impl.model.DownloadTask;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener for every item row; each row's view id is one of the itemId
 * constants, and onClick switches on that id.
 */
public class MidPagePopupMenu extends Dialog implements View.OnClickListener {

    /**
     * Menu layouts built by buildMenu; each kind fixes the item order, the orientation and the
     * statistics reported when the menu is built.
     */
    private enum MenuKind {
        TYPE_TEXT_LINK,
        TYPE_OTHER,
        TYPE_PIC_LINK,
        TYPE_PIC,
        TYPE_EDIT_TEXT, TYPE_FONTSIZE
    }

    /**
     * Last point passed to showAt, in page-view coordinates; null leaves the window at its default
     * position.
     */
    private Point touchPoint;
    /**
     * Set only by the hit-result constructor and null for menus built from a MenuKind, so
     * URL-based actions then fall back to the page URL or the home address.
     */
    private IX5WebViewBase.HitTestResult hitResult;
    /**
     * Page the menu acts on; it may be null, and most actions then do nothing.
     */
    private PageItem page;


    /**
     * 菜单背景包含的样式<br>
     * 单体<br>垂直方向（首，中，尾）<br>水平方向（左，中，右）
     */
    private enum ItemStyle {
        // 单个项
        TYPE_FULL,
        // 垂直方向
        TYPE_VER_TOP, TYPE_VER_MID, TYPE_VER_BOTTOM,
        // 水平方向
        TYPE_HOR_LEFT, TYPE_HOR_MID, TYPE_HOR_RIGHT
    }

    /**
     * These are compile-time constants so they can serve as case labels in getItemText and
     * onClick; each value must be unique, since a repeated value is a duplicate case label and
     * does not compile.
     */
    private final int itemIdOpenBackground = 1;
    private final int itemIdOpenNewWindow = 2;
    private final int itemIdCopyLink = 3;
    private final int itemIdSelectCopy = 4;
    private final int itemIdToolbox = 5;
    private final int itemIdSaveOffline = 6;
    private final int itemIdFontSize = 7;
    private final int itemIdSaveImage = 8;

    // 粘贴
    private final int itemIdPaste = 10;

    // 选择、全选
    private final int itemIdSelect = 11;
    private final int itemIdSelectAll = 12;

    private final int itemIdFontSmall = 13;
    private final int itemIdFontMedium = 14;
    private final int itemIdFontLarge = 15;
    private final int itemIdFontXLarge = 16;

    // 菜单文字的大小
    private final int menuTextSize;
    /**
     * Pixel sizes read once per menu from resources; createItemView reads them for every row, so
     * they must be set before setup runs.
     */
    private final int itemMinHeight;
    private final int itemHorPadding;
    private final int itemIconLen;
    private final int itemIconRightMargin;
    private final int itemBgPadding;
    private Context context;
    /**
     * Holder of the currently shown menu; passed on to the font-size submenu so that it registers
     * there as well.
     */
    private PopupMenuHolder menuHolder;

    // 主容器（可垂直或水平排列菜单项）
    private LinearLayout container;

    // 菜单主容器（弹层中）的宽度
    private int menuWidth;

    /**
     * Builds a menu of a given kind with no hit-test result, so hitResult stays null and URL
     * actions use their fallbacks.
     */
    public MidPagePopupMenu(Context context, PageItem item, MenuKind kind, PopupMenuHolder holder) {
        super(context);

        menuTextSize = ResourceLoader.getDimensionPixelSize("x5_midpage_popup_menu_item_text_size");
        itemMinHeight = ResourceLoader.getDimensionPixelSize("x5_midpage_popup_menu_item_min_height");
        itemHorPadding = ResourceLoader.getDimensionPixelSize("x5_midpage_popup_menu_item_hor_padding");
        itemIconLen = ResourceLoader.getDimensionPixelSize("x5_midpage_popup_menu_item_icon_len");
        itemIconRightMargin = ResourceLoader.getDimensionPixelSize("x5_midpage_popup_menu_item_icon_right_margin");
        itemBgPadding = ResourceLoader.getDimensionPixelSize("x5_midpage_popup_menu_item_bg_padding");

        // setup must come after the dimension fields are loaded, because buildMenu measures each
        // row with them.
        setup(context, item, kind);
        menuHolder = holder;
        // dismissMenu is called before setMenu(this); reversing the order would pass the new menu
        // to dismissMenu.
        if (menuHolder != null) {
            menuHolder.dismissMenu();
            menuHolder.setMenu(this);
        }

        // Both tapping outside and the back key close the menu without choosing an item.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    /**
     * Builds a menu whose kind and actions depend on the hit-test result; a null result gives the
     * TYPE_OTHER menu.
     */
    public MidPagePopupMenu(Context context, PageItem item, IX5WebViewBase.HitTestResult result, PopupMenuHolder holder) {
        super(context);

        menuTextSize = ResourceLoader.getDimensionPixelSize("x5_midpage_popup_menu_item_text_size");
        itemMinHeight = ResourceLoader.getDimensionPixelSize("x5_midpage_popup_menu_item_min_height");
        itemHorPadding = ResourceLoader.getDimensionPixelSize("x5_midpage_popup_menu_item_hor_padding");
        itemIconLen = ResourceLoader.getDimensionPixelSize("x5_midpage_popup_menu_item_icon_len");
        itemIconRightMargin = ResourceLoader.getDimensionPixelSize("x5_midpage_popup_menu_item_icon_right_margin");
        itemBgPadding = ResourceLoader.getDimensionPixelSize("x5_midpage_popup_menu_item_bg_padding");

        // Stores the hit result and then runs the shared setup, so hitResult is already set when
        // buildMenu runs.
        setupFromHitResult(context, item, result);
        menuHolder = holder;
        if (menuHolder != null) {
            menuHolder.dismissMenu();
            menuHolder.setMenu(this);
        }

        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    /**
     * Creates one row and grows menuWidth as a side effect: vertical styles keep the widest row,
     * horizontal styles add each row's width. Width counts the background padding on the padded
     * sides, the measured text plus padding on both sides, and the icon plus its margin. Example:
     * text measuring 100 px with itemHorPadding 10 and itemBgPadding 6 in TYPE_HOR_LEFT gives 6 +
     * 120 = 126 px.
     */
    private LinearLayout createItemView(int itemId, ItemStyle style, String iconName, View.OnClickListener clickListener) {
        LinearLayout item = new LinearLayout(context);
        item.setId(itemId);
        item.setOrientation(LinearLayout.HORIZONTAL);

        // Height starts at the minimum row height and grows only on padded sides: TYPE_FULL adds
        // padding top and bottom, TYPE_VER_TOP and TYPE_VER_BOTTOM add it once, other styles add
        // nothing.
        int itemHeight = itemMinHeight;
        int itemWidth = 0;
        boolean vertical = true;
        // Padding is applied on the same sides as the width or height it adds, so the content area
        // keeps the measured size.
        switch (style) {
            case TYPE_FULL:
                vertical = false;
                item.setGravity(Gravity.CENTER);
                item.setPadding(itemBgPadding, itemBgPadding, itemBgPadding, itemBgPadding);
                item.setBackgroundDrawable(ResourceLoader.getDrawable("x5_midpage_popup_menu_item_bg_full"));
                // Shifting left by one doubles the padding, once for each side.
                itemWidth += (itemBgPadding << 1);
                itemHeight += (itemBgPadding << 1);
                break;
            case TYPE_VER_TOP:
                item.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                item.setPadding(0, itemBgPadding, 0, 0);
                item.setBackgroundDrawable(ResourceLoader.getDrawable("x5_midpage_popup_menu_item_bg_top"));
                itemHeight += itemBgPadding;
                break;
            case TYPE_VER_MID:
                item.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                item.setBackgroundDrawable(ResourceLoader.getDrawable("x5_midpage_popup_menu_item_bg_mid"));
                break;
            case TYPE_VER_BOTTOM:
                item.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                item.setPadding(0, 0, 0, itemBgPadding);
                item.setBackgroundDrawable(ResourceLoader.getDrawable("x5_midpage_popup_menu_item_bg_bottom"));
                itemHeight += itemBgPadding;
                break;
            case TYPE_HOR_LEFT:
                vertical = false;
                item.setGravity(Gravity.CENTER);
                item.setPadding(itemBgPadding, 0, 0, 0);
                item.setBackgroundDrawable(ResourceLoader.getDrawable("x5_midpage_popup_menu_item_bg_left"));
                itemWidth += itemBgPadding;
                break;
            case TYPE_HOR_MID:
                vertical = false;
                item.setGravity(Gravity.CENTER);
                item.setBackgroundDrawable(ResourceLoader.getDrawable("x5_midpage_popup_menu_item_bg_mid"));
                break;
            case TYPE_HOR_RIGHT:
                vertical = false;
                item.setGravity(Gravity.CENTER);
                item.setPadding(0, 0, itemBgPadding, 0);
                item.setBackgroundDrawable(ResourceLoader.getDrawable("x5_midpage_popup_menu_item_bg_right"));
                itemWidth += itemBgPadding;
                break;
        }

        // Rows given no listener are neither clickable nor focusable, so they show but ignore
        // taps; buildMenu always passes this.
        if (clickListener != null) {
            item.setClickable(true);
            item.setFocusable(true);
            item.setOnClickListener(clickListener);
        } else {
            item.setClickable(false);
            item.setFocusable(false);
        }

        // An id with no label gets null, so the row has no text view and its width counts only
        // padding and icon.
        String text = getItemText(itemId);
        if (!TextUtils.isEmpty(text)) {
            TextView textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setIncludeFontPadding(false);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, menuTextSize);
            textView.setTextColor(Color.WHITE);
            textView.setText(text);
            item.addView(textView);

            // Text width is measured with the view's own paint after the pixel text size is set,
            // so the fixed layout width fits the label exactly.
            int textWidth = (int) textView.getPaint().measureText(text);
            textWidth += (itemHorPadding << 1);

            itemWidth += textWidth;
            textView.setLayoutParams(new LinearLayout.LayoutParams(textWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        // A missing drawable is skipped quietly and adds no width, so an unknown icon name leaves
        // the row plain.
        if (!TextUtils.isEmpty(iconName)) {
            Drawable drawable = ResourceLoader.getDrawable(iconName);
            if (null != drawable) {
                ImageView imageView = new ImageView(context);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemIconLen, itemIconLen);
                layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                layoutParams.rightMargin = itemIconRightMargin;
                imageView.setLayoutParams(layoutParams);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setImageDrawable(drawable);
                item.addView(imageView);
                itemWidth += (itemIconLen + itemIconRightMargin);
            }
        }

        // Vertical rows fill the container width, so all rows take the widest row's width once the
        // container is sized to menuWidth.
        if (vertical) {
            item.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, itemHeight));

            // 比较各子项宽度
            if (itemWidth > menuWidth) {
                menuWidth = itemWidth;
            }
        } else {
            // Horizontal rows get a fixed width, and their sum becomes the container width.
            item.setLayoutParams(new LinearLayout.LayoutParams(
                    itemWidth, itemHeight));
            menuWidth += itemWidth;
        }

        return item;
    }

    /**
     * 获取菜单项的文字描述
     */
    private String getItemText(int itemId) {
        // Returns null for any id not listed, which createItemView treats as a row without text.
        String text = null;
        switch (itemId) {
            case itemIdOpenBackground:
                text = "后台打开";
                break;
            case itemIdOpenNewWindow:
                text = "新窗口打开";
                break;
            case itemIdCopyLink:
                text = "复制链接地址";
                break;
            case itemIdSelectCopy:
                text = "选择复制";
                break;
            case itemIdToolbox:
                text = "工具箱";
                break;
            case itemIdSaveOffline:
                text = "保存离线网页";
                break;
            case itemIdFontSize:
                text = "字体大小";
                break;
            case itemIdSaveImage:
                text = "保存图片";
                break;
            case itemIdPaste:
                text = "粘贴";
                break;
            case itemIdSelect:
                text = "选择";
                break;
            case itemIdSelectAll:
                text = "全选";
                break;
            case itemIdFontSmall:
                text = "小号";
                break;
            case itemIdFontMedium:
                text = "中号";
                break;
            case itemIdFontLarge:
                text = "大号";
                break;
            case itemIdFontXLarge:
                text = "超大号";
                break;
        }
        return text;
    }

    /**
     * Picks the URL that link actions use from a hit result: the image's own URL for IMAGE_TYPE,
     * the extra string for SRC_ANCHOR_TYPE, and mAHref for type 8. Null result, any other type, or
     * data of an unexpected class returns null.
     */
    public static String getHitUrl(IX5WebViewBase.HitTestResult result) {
        String url = null;

        if (result == null) {
            return null;
        }

        // The instanceof checks below return null instead of throwing when the data does not match
        // the type.
        switch (result.getType()) {
            case IX5WebViewBase.HitTestResult.IMAGE_TYPE: {
                Object infos = result.getData();
                if (infos instanceof IX5WebViewBase.HitTestResult.ImageData) {
                    IX5WebViewBase.HitTestResult.ImageData imageInfo = (IX5WebViewBase.HitTestResult.ImageData) infos;
                    url = imageInfo.mPicUrl;
                }

                break;
            }

            case IX5WebViewBase.HitTestResult.SRC_ANCHOR_TYPE: {
                url = result.getExtra();
                break;
            }

            // Type 8 is also mapped to TYPE_PIC_LINK in setupFromHitResult.
            case 8: {

                Object infos = result.getData();
                if (infos instanceof IX5WebViewBase.HitTestResult.ImageAnchorData) {
                    IX5WebViewBase.HitTestResult.ImageAnchorData imageInfo = (IX5WebViewBase.HitTestResult.ImageAnchorData) infos;

                    url = imageInfo.mAHref;
                }

                break;
            }
        }

        return url;
    }

    /**
     * Copies the hit URL or, when there is none, the page URL; the confirmation toast appears in
     * both cases, and nothing happens without a page.
     */
    private void copyToClipboard() {
        if (page != null) {
            Context context = this.context.getApplicationContext();

            String url = getHitUrl(hitResult);
            // A text menu built with no hit result reaches the else branch and copies the page's
            // own URL.
            if (!TextUtils.isEmpty(url)) {
                ClipboardHelper.getInstance().setText(context, url);
            } else {
                ClipboardHelper.getInstance().setText(context, page.getUrl());
            }

            UiHelper.showToast("已复制到剪贴板", Toast.LENGTH_SHORT);
        }
    }


    /**
     * Shared setup for both constructors; it must run before show because it sets the content
     * view.
     */
    private void setup(Context context, PageItem item, MenuKind kind) {
        // Android only accepts window features before content is added, so this precedes
        // setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.context = context;
        this.page = item;

        // A transparent window background leaves only the item backgrounds visible around the
        // rows.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // buildMenu creates container, so it must run before setContentView uses it.
        buildMenu(kind);
        setContentView(container);

    }


    /**
     * Maps the hit type to a menu kind; a null result or any type not listed keeps TYPE_OTHER.
     */
    private void setupFromHitResult(Context context, PageItem item, IX5WebViewBase.HitTestResult result) {
        hitResult = result;

        // Default when nothing more specific is found, such as a press on plain page content.
        MenuKind kind = MenuKind.TYPE_OTHER;

        if (hitResult != null) {
            switch (hitResult.getType()) {
                case IX5WebViewBase.HitTestResult.SRC_ANCHOR_TYPE:
                    kind = MenuKind.TYPE_TEXT_LINK;
                    break;
                case 8:
                    kind = MenuKind.TYPE_PIC_LINK;
                    StatManager.getInstance().stat("AWTQB75");
                    break;
                case IX5WebViewBase.HitTestResult.IMAGE_TYPE:
                    kind = MenuKind.TYPE_PIC;
                    StatManager.getInstance().stat("AWTQB74");
                    break;
                case 9:
                    kind = MenuKind.TYPE_EDIT_TEXT;
                    break;
            }
        }

        setup(context, item, kind);
    }

    /**
     * Rebuilds container from scratch for a kind and sizes it from the widths createItemView adds
     * up.
     */
    private void buildMenu(MenuKind kind) {
        // Reset because createItemView only adds to or raises this value; a stale width would
        // widen the new menu.
        menuWidth = 0;
        // Subclassed so the overlay is drawn after the children and covers them.
        container = new LinearLayout(context) {
            @Override
            protected void dispatchDraw(Canvas canvas) {
                super.dispatchDraw(canvas);

                // 非日间模式下在菜单上叠加半透明遮罩
                if (MiniQbController.midPageView != null && !MiniQbController.midPageView.isDayMode()) {
                    // Made once on first use at night and reused on later draws.
                    if (dimOverlay == null) {
                        dimOverlay = new ColorDrawable(0x80000000);
                    }
                    // Bounds are set on every draw so the overlay follows the current container
                    // size.
                    dimOverlay.setBounds(0, 0, getWidth(), getHeight());
                    dimOverlay.draw(canvas);
                }
            }
        };

        switch (kind) {
            case TYPE_TEXT_LINK:
                container.setOrientation(LinearLayout.VERTICAL);
                container.addView(createItemView(itemIdOpenBackground, ItemStyle.TYPE_VER_TOP, null, this));
                container.addView(createItemView(itemIdOpenNewWindow, ItemStyle.TYPE_VER_MID, null, this));
                container.addView(createItemView(itemIdCopyLink, ItemStyle.TYPE_VER_MID, null, this));
                container.addView(createItemView(itemIdSelectCopy, ItemStyle.TYPE_VER_BOTTOM, null, this));

                StatManager.getInstance().stat("AWTQB35");
                StatManager.getInstance().stat("AWTQB106");
                StatManager.getInstance().stat("AWTQB128");
                StatManager.getInstance().stat("AWTQB129");
                StatManager.getInstance().stat("AWTQB130");
                break;
            case TYPE_PIC_LINK:
                container.setOrientation(LinearLayout.VERTICAL);
                container.addView(createItemView(itemIdOpenBackground, ItemStyle.TYPE_VER_TOP, null, this));
                container.addView(createItemView(itemIdOpenNewWindow, ItemStyle.TYPE_VER_MID, null, this));
                container.addView(createItemView(itemIdSaveImage, ItemStyle.TYPE_VER_BOTTOM, null, this));

                StatManager.getInstance().stat("AWTQB36");
                StatManager.getInstance().stat("AWTQB128");
                StatManager.getInstance().stat("AWTQB129");
                StatManager.getInstance().stat("AWTQB131");
                break;
            case TYPE_PIC:
                container.setOrientation(LinearLayout.VERTICAL);
                container.addView(createItemView(itemIdSaveImage, ItemStyle.TYPE_VER_TOP, null, this));
                container.addView(createItemView(itemIdSaveOffline, ItemStyle.TYPE_VER_MID, null, this));
                container.addView(createItemView(itemIdToolbox, ItemStyle.TYPE_VER_BOTTOM, null, this));

                StatManager.getInstance().stat("AWTQB36");
                StatManager.getInstance().stat("AWTQB83");
                StatManager.getInstance().stat("AWTQB76");
                StatManager.getInstance().stat("AWTQB131");
                break;
            case TYPE_OTHER:
                container.setOrientation(LinearLayout.VERTICAL);
                container.addView(createItemView(itemIdSelectCopy, ItemStyle.TYPE_VER_TOP, null, this));
                container.addView(createItemView(itemIdToolbox, ItemStyle.TYPE_VER_MID, null, this));
                container.addView(createItemView(itemIdSaveOffline, ItemStyle.TYPE_VER_MID, null, this));
                container.addView(createItemView(itemIdFontSize, ItemStyle.TYPE_VER_BOTTOM, null, this));

                StatManager.getInstance().stat("AWTQB36");
                StatManager.getInstance().stat("AWTQB76");
                StatManager.getInstance().stat("AWTQB83");
                StatManager.getInstance().stat("AWTQB106");
                StatManager.getInstance().stat("AWTQB107");
                break;

            case TYPE_EDIT_TEXT: {
                container.setOrientation(LinearLayout.HORIZONTAL);

                List<Integer> itemIds = new ArrayList<Integer>(3);
                // Paste is offered only when the clipboard holds text at the time the menu is
                // built.
                if (!TextUtils.isEmpty(ClipboardHelper.getInstance().getText(context.getApplicationContext()))) {
                    itemIds.add(itemIdPaste);
                }
                // Select and select-all are offered only when the page has edit text and is not
                // already selecting; they are always added as a pair.
                if (page != null && !page.isInSelection() && !TextUtils.isEmpty(page.getEditText())) {
                    itemIds.add(itemIdSelect);
                    itemIds.add(itemIdSelectAll);
                }

                int itemCount = itemIds.size();
                // The style depends on position; a single item gets TYPE_FULL. With no clipboard
                // text and no selectable text, no items are added and menuWidth stays 0.
                for (int i = 0; i < itemCount; i++) {
                    if (i == 0) {
                        container.addView(createItemView(itemIds.get(i), itemCount == 1 ? ItemStyle.TYPE_FULL : ItemStyle.TYPE_HOR_LEFT, null, this));
                    } else if (i == itemCount - 1) {
                        container.addView(createItemView(itemIds.get(i), ItemStyle.TYPE_HOR_RIGHT, null, this));
                    } else {
                        container.addView(createItemView(itemIds.get(i), ItemStyle.TYPE_HOR_MID, null, this));
                    }
                }

                break;
            }
            case TYPE_FONTSIZE: {
                container.setOrientation(LinearLayout.VERTICAL);

                // Only the row whose level equals the current text size gets the check icon.
                // Levels 1 to 4 match the values passed to setTextSize in onClick. Any other
                // value leaves every row unmarked.
                int textSize = TextSizeManager.getInstance().getTextSize();

                String smallIcon = textSize == 1 ? "x5_popup_item_selected_normal" : null;
                container.addView(createItemView(itemIdFontSmall, ItemStyle.TYPE_VER_TOP, smallIcon, this));

                String mediumIcon = textSize == 2 ? "x5_popup_item_selected_normal" : null;
                container.addView(createItemView(itemIdFontMedium, ItemStyle.TYPE_VER_MID, mediumIcon, this));

                String largeIcon = textSize == 3 ? "x5_popup_item_selected_normal" : null;
                container.addView(createItemView(itemIdFontLarge, ItemStyle.TYPE_VER_MID, largeIcon, this));

                String xlargeIcon = textSize == 4 ? "x5_popup_item_selected_normal" : null;
                container.addView(createItemView(itemIdFontXLarge, ItemStyle.TYPE_VER_BOTTOM, xlargeIcon, this));

                break;
            }
        }

        // The width is the widest row for vertical kinds and the sum of the rows for horizontal
        // ones; height wraps the rows.
        container.setLayoutParams(new ViewGroup.LayoutParams(menuWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Overlay for non-day mode, created lazily in the container's dispatchDraw.
     */
    private ColorDrawable dimOverlay;

    /**
     * Shows the upgrade dialog only when both the mid-page view and an activity exist; otherwise
     * it does nothing and reports nothing. The function id depends on which item was tapped, and
     * the extra statistic after the dialog depends on the click statistic id.
     */
    private void showUpgradeDownload(String resId, String clickStatId, String successStatId, int itemId) {
        if (MiniQbController.midPageView != null && MainWindowProvider.getInstance().getActivity() != null) {
            Bundle bundle = new Bundle();
            // The position id comes from the controller's helper, so that helper must be non-null
            // whenever this runs.
            bundle.putString("param_key_positionid", Integer.toString(MiniQbController.getInstance().getMiniQbHelper().getPositionId()));
            bundle.putString("param_key_featureid", "MiniQB");
            // Only the toolbox and offline-save items set a function id; any other itemId leaves
            // the key out of the bundle.
            if (itemId == itemIdToolbox) {
                bundle.putString("param_key_functionid", "0103");
            } else if (itemId == itemIdSaveOffline) {
                bundle.putString("param_key_functionid", "0102");
            }

            DownloadManager.getInstance().showUpdateDialog(
                    MainWindowProvider.getInstance().getActivity(),
                    "升级最新版QQ浏览器",
                    "1. 页内查找、整页截图，更便捷；\n" +
                            "2. 快捷翻译、护眼色，更舒心；\n" +
                            "3. 保存离线网页功能，省流量；\n" +
                            "4. 汇聚全网热门视频，尽情看；\n" +
                            "5. 百万小说一搜就有，追新快；\n" +
                            "6. 热门手机游戏，免安装，送礼包。",
                    "立即升级",
                    ResourceLoader.getDrawable(resId),
                    false, false, clickStatId, successStatId, null,
                    bundle, MiniQbController.midPageView.getDialog(), null, false);

            // The follow-up statistic is chosen by the click statistic id passed in, not by
            // itemId.
            if ("AATQB57".equals(clickStatId)) {
                StatManager.getInstance().stat("AWTQB89");
            } else if ("AATQB54".equals(clickStatId)) {
                StatManager.getInstance().stat("AWTQB90");
            }
        }
    }

    /**
     * Starts text selection on the page; selectAll chooses whether everything is selected. It is a
     * no-op without a page.
     */
    private void applySelection(boolean selectAll) {
        if (page != null) {
            page.enterSelection(selectAll);
        }
    }

    /**
     * Returns mPicUrl for both image data classes without checking the hit type, so for an image
     * link this gives the image address, where getHitUrl gives the link address.
     */
    private String getHitPicUrl(IX5WebViewBase.HitTestResult result) {
        String url = null;

        if (result != null) {
            Object data = result.getData();
            if (data instanceof IX5WebViewBase.HitTestResult.ImageAnchorData) {
                url = ((IX5WebViewBase.HitTestResult.ImageAnchorData) data).mPicUrl;
            } else if (data instanceof IX5WebViewBase.HitTestResult.ImageData) {
                url = ((IX5WebViewBase.HitTestResult.ImageData) data).mPicUrl;
            }
        }

        return url;
    }

    /**
     * Reads the clipboard at click time, not when the menu was built, and passes whatever it holds
     * to the page.
     */
    private void pasteText() {
        if (page != null) {
            Context context = this.context.getApplicationContext();
            CharSequence text = ClipboardHelper.getInstance().getText(context);

            page.pasteText(text);
        }
    }

    /**
     * Returns the bitmap already held in the hit data, or null; the caller must check that it is
     * not recycled.
     */
    private Bitmap getHitBitmap(IX5WebViewBase.HitTestResult result) {
        Bitmap bmp = null;

        if (result != null) {
            Object data = result.getData();
            if (data instanceof IX5WebViewBase.HitTestResult.ImageAnchorData) {
                bmp = ((IX5WebViewBase.HitTestResult.ImageAnchorData) data).mBmp;
            } else if (data instanceof IX5WebViewBase.HitTestResult.ImageData) {
                bmp = ((IX5WebViewBase.HitTestResult.ImageData) data).mBmp;
            }
        }

        return bmp;
    }

    /**
     * Places the window so its top edge is at the touch point and it is centered horizontally on
     * it.
     */
    public void showAt(Point pt) {
        touchPoint = pt;

        // A null point leaves the window attributes unchanged.
        if (touchPoint != null) {
            int[] locs = new int[2];
            // Adding the page view's window position turns the page-relative touch point into
            // window coordinates; this call needs page to be non-null.
            page.getView().getLocationInWindow(locs);
            locs[0] += touchPoint.x;
            locs[1] += touchPoint.y;

            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.gravity = Gravity.TOP | Gravity.LEFT;
            // Half the menu width is subtracted to center it; for example, a view at (0, 200), a
            // touch at (300, 50) and a width of 240 give x = 180 and y = 250.
            lp.x = locs[0] - (menuWidth >> 1);
            lp.y = locs[1];
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

            // Pushes the changed attributes to the window through its callback, when it has one.
            if (getWindow().getCallback() != null) {
                getWindow().getCallback().onWindowAttributesChanged(lp);
            }
        }
    }


    /**
     * Every branch dismisses the menu before it acts, so dialogs, toasts and new menus do not
     * appear under it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case itemIdOpenBackground: {
                dismiss();

                WebTabManager helper = MiniQbController.getInstance().getMiniQbHelper();
                if (helper != null) {
                    String url = getHitUrl(hitResult);
                    if (!TextUtils.isEmpty(url)) {
                        helper.openInBackground(url, context);
                    } else {
                        // With no hit URL the new background tab opens the home address instead.
                        helper.openInBackground("miniqb://home", context);
                    }

                    if (MiniQbController.midPageView != null) {
                        MultiWindowController.getInstance().onNewWindowOpened();
                    }
                }

                StatManager.getInstance().stat("AATQB47");
                break;
            }
            case itemIdOpenNewWindow: {
                dismiss();

                WebTabManager helper = MiniQbController.getInstance().getMiniQbHelper();
                if (helper != null) {
                    String url = getHitUrl(hitResult);
                    if (!TextUtils.isEmpty(url)) {
                        helper.openTab(url, context, false);
                    } else {
                        helper.openTab("miniqb://home", context, false);
                    }

                    MultiWindowController.getInstance().onNewWindowOpened();
                }

                StatManager.getInstance().stat("AATQB50");
                break;
            }
            // Saves the pressed image into a folder under the download directory: from the bitmap
            // in the hit data when one is usable, otherwise from the image URL. Files are written
            // locally where possible, with a download as the last resort.
            case itemIdSaveImage: {
                dismiss();

                StatManager.getInstance().stat("AWTQB85");

                // For a type-8 hit this is the image address from getHitPicUrl, not the link
                // address.
                String imageUrl = getHitPicUrl(hitResult);
                if (imageUrl != null) {
                    String fileName = null;

                    // The normalized URL doubles as the file name; if normalizing fails, the
                    // branch returns without a message.
                    try {
                        fileName = UrlUtils.normalizeUrl(imageUrl);
                    } catch (MalformedURLException e) {
                        return;
                    }

                    // A recycled bitmap cannot be written, so it falls through to the URL path
                    // like a missing one.
                    Bitmap bitmap = getHitBitmap(hitResult);
                    if (bitmap != null && !bitmap.isRecycled()) {
                        // Storage is checked before any folder is created.
                        if (!FileUtils.hasSdcard()) {
                            UiHelper.showToast("请插入SD卡", Toast.LENGTH_SHORT);
                            return;
                        }

                        File dir = StorageDirs.getDownloadDir(context.getApplicationContext());
                        dir = FileUtils.createDir(dir, "图片收藏");
                        String saveDir = dir.getAbsolutePath();
                        if (!TextUtils.isEmpty(saveDir)) {
                            // The false flag is passed to FileUtils.createFile unchanged; the
                            // bitmap path and the cached-image path use the same call.
                            File file = FileUtils.createFile(saveDir, fileName, false);
                            int saveRet = FileUtils.saveImage(file, bitmap);
                            // On success a media-scan broadcast is sent for the new file and the
                            // folder path is shown.
                            if (saveRet == FileUtils.SAVE_SUCCESS) {
                                context.getApplicationContext().sendBroadcast(
                                        new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                                UiHelper.showToast("图片保存在" + saveDir, Toast.LENGTH_SHORT);

                                StatManager.getInstance().stat("AWTQB86");

                            } else if (saveRet == FileUtils.SAVE_NO_SDCARD) {
                                UiHelper.showToast("请插入SD卡", Toast.LENGTH_SHORT);
                            } else if (saveRet == FileUtils.SAVE_FAILED) {
                                UiHelper.showToast("图片保存失败", Toast.LENGTH_SHORT);
                            }
                        } else {
                            UiHelper.showToast("图片保存失败", Toast.LENGTH_SHORT);
                        }
                    } else if (fileName != null) {

                        // Reached when the hit carries no usable bitmap; the image must then be
                        // copied, read from the page cache or downloaded.
                        if (!FileUtils.hasSdcard()) {
                            UiHelper.showToast("请插入SD卡", Toast.LENGTH_SHORT);
                            return;
                        }

                        File dir = StorageDirs.getDownloadDir(context.getApplicationContext());
                        dir = FileUtils.createDir(dir, "图片收藏");
                        String saveDir = dir.getAbsolutePath();
                        if (!TextUtils.isEmpty(saveDir)) {
                            // When FileUtils.canCopyDirectly accepts the name, copyImage handles
                            // the save and no result code is checked here.
                            if (FileUtils.canCopyDirectly(fileName)) {
                                FileUtils.copyImage(context, saveDir, fileName, true);

                                StatManager.getInstance().stat("AWTQB86");
                            } else {
                                File file = FileUtils.createFile(saveDir, fileName, false);
                                // saveRet stays -1 when there is no page to read a cached image
                                // from.
                                int saveRet = -1;
                                if (page != null) {
                                    saveRet = FileUtils.saveImage(file, page.getCachedImage(fileName, false));
                                }
                                if (saveRet == FileUtils.SAVE_SUCCESS) {
                                    context.getApplicationContext().sendBroadcast(
                                            new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                                    UiHelper.showToast("图片保存在" + saveDir, Toast.LENGTH_SHORT);

                                    StatManager.getInstance().stat("AWTQB86");

                                } else if (saveRet == FileUtils.SAVE_NO_SDCARD) {
                                    UiHelper.showToast("请插入SD卡", Toast.LENGTH_SHORT);
                                } else if (saveRet == FileUtils.SAVE_FAILED) {
                                    // Only web URLs can be downloaded, so a failed save of any
                                    // other name ends with a failure toast.
                                    if (!UrlUtils.isWebUrl(fileName)) {
                                        UiHelper.showToast("图片保存失败", Toast.LENGTH_SHORT);
                                    } else {

                                        // 本地缓存保存失败时改为下载图片
                                        if (!TextUtils.isEmpty(saveDir)) {
                                            // The download targets the same folder and the same
                                            // file name as the failed local save, so the scan
                                            // broadcast below points at that file.
                                            DownloadInfo taskInfo = new DownloadInfo();
                                            taskInfo.url = fileName;
                                            taskInfo.fileName = file.getName();
                                            taskInfo.fileFolderPath = saveDir;
                                            // The bit and the disabled notification are set on the
                                            // request and passed to startDownload as is.
                                            taskInfo.flags |= (1 << 5);
                                            taskInfo.needNotify = false;

                                            DownloadManager dMgr = DownloadManager.getInstance();
                                            // The returned task is kept so the listener can pick
                                            // out this download among all events sent to it.
                                            final DownloadTask task = dMgr.startDownload(taskInfo);
                                            dMgr.addListener(new TaskObserver() {
                                                @Override
                                                public void onTaskCreated(Task taskBase) {

                                                }

                                                @Override
                                                public void onTaskStarted(Task taskBase) {

                                                }

                                                @Override
                                                public void onTaskProgress(Task taskBase) {

                                                }

                                                @Override
                                                public void onTaskCompleted(Task taskBase) {
                                                    // Identity comparison ignores completions of other
                                                    // downloads that reach the same listener.
                                                    if (taskBase == task) {
                                                        context.getApplicationContext().sendBroadcast(
                                                                new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                                                        UiHelper.showToast("图片保存在" + task.getFileFolderPath() + File.separator + task.getFileName(), Toast.LENGTH_SHORT);

                                                        StatManager.getInstance().stat("AWTQB86");
                                                    }
                                                }

                                                @Override
                                                public void onTaskFailed(Task taskBase) {
                                                    if (taskBase == task) {
                                                        UiHelper.showToast("图片保存失败", Toast.LENGTH_SHORT);
                                                    }
                                                }

                                                @Override
                                                public void onTaskExtEvent(Task taskBase) {

                                                }
                                            });
                                        }
                                    }
                                }
                            }
                        } else {
                            UiHelper.showToast("图片保存失败", Toast.LENGTH_SHORT);
                        }
                    }
                }
                break;
            }
            case itemIdCopyLink: {
                dismiss();
                copyToClipboard();

                StatManager.getInstance().stat("AWTQB82");

                break;
            }
            case itemIdSelectCopy: {
                dismiss();
                applySelection(false);

                StatManager.getInstance().stat("AWTQB81");

                break;
            }
            case itemIdToolbox: {
                dismiss();
                showUpgradeDownload("x5_midpage_plugin_promote_banner", "AATQB57", "AATQB58", itemIdToolbox);

                StatManager.getInstance().stat("AATQB56");

                break;
            }
            case itemIdSaveOffline: {
                dismiss();
                showUpgradeDownload("x5_midpage_plugin_promote_banner", "AATQB54", "AATQB55", itemIdSaveOffline);

                StatManager.getInstance().stat("AATQB53");

                break;
            }
            // Replaces this menu with the four-row font-size menu at the same place.
            case itemIdFontSize: {
                dismiss();

                // The new menu gets the same holder, so its constructor registers it there.
                MidPagePopupMenu menu = new MidPagePopupMenu(context, page, MenuKind.TYPE_FONTSIZE, menuHolder);
                if (page != null) {
                    // A single press or a missing hit uses the page's last touch point; otherwise
                    // the hit-test point is used. The menu is shown only with a page, because
                    // showAt needs one.
                    menu.showAt(hitResult == null || hitResult.isFromSinglePress() ? page.getLastTouchPoint() : hitResult.getHitTestPoint());
                    menu.show();
                }

                StatManager.getInstance().stat("AWTQB80");

                break;
            }

            case itemIdPaste: {
                dismiss();
                pasteText();
                break;
            }
            case itemIdSelect: {
                dismiss();
                applySelection(false);
                break;
            }
            case itemIdSelectAll: {
                dismiss();
                applySelection(true);
                break;
            }

            // Levels 1 to 4 here must stay in step with the checks in buildMenu that put the
            // selected icon on the current row.
            case itemIdFontSmall: {
                dismiss();
                TextSizeManager.getInstance().setTextSize((byte) 1);
                break;
            }
            case itemIdFontMedium: {
                dismiss();
                TextSizeManager.getInstance().setTextSize((byte) 2);
                break;
            }
            case itemIdFontLarge: {
                dismiss();
                TextSizeManager.getInstance().setTextSize((byte) 3);
                break;
            }
            case itemIdFontXLarge: {
                dismiss();
                TextSizeManager.getInstance().setTextSize((byte) 4);
                break;
            }
        }
    }
}
