/*
 * Builds a white menu panel that shows up to eight icon-and-label cells, four per row, and turns a
 * cell click into an action on the mid page view. The constructor loads dimensions and a fixed
 * list of item ids, and refresh() then builds the grid and assigns icons. updateItemStates() later
 * re-tints the night, no-image and fullscreen cells from the mid page view's state and sets the
 * download and upgrade badges, so it only has effect after refresh() has created the cells.
 * onClick first hides the menu and dismisses the current page's menu controller, then switches on
 * the clicked view's id, which is the item id. In night mode, dispatchDraw lays a translucent dark
 * layer over the whole panel.
 */
package com.tencent.mtt.miniqb.base.ui.menu;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mtt.miniqb.basemodule.utils.DeviceUtils;
import com.tencent.mtt.miniqb.base.MiniQbController;
import com.tencent.mtt.miniqb.base.PageItem;
import com.tencent.mtt.miniqb.base.ui.MainWindowProvider;
import com.tencent.mtt.miniqb.base.ui.MidPageView;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceLoader;
import com.tencent.mtt.miniqb.basemodule.stat.StatManager;
import com.tencent.mtt.miniqb.basemodule.ui.BadgeImageView;
import com.tencent.mtt.miniqb.basemodule.ui.UiHelper;
import com.tencent.mtt.miniqb.download.business.DownloadListMenu;
import com.tencent.mtt.miniqb.download.business.upgrade.DownloadManager2;
import com.tencent.mtt.miniqb.download.core.task.DownloadTaskManager;
import com.tencent.mtt.miniqb.utils.DrawableHelper;
import com.tencent.mtt.miniqb.utils.MidPageSettings;
import com.tencent.mtt.miniqb.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical LinearLayout that holds one MenuGridLayout child and is the click listener of every
 * cell it creates.
 */
public class MidPageMenu extends LinearLayout implements View.OnClickListener
{
    /**
     * Counts upgrade-cell clicks for this instance only, starting at 0; it is pre-incremented
     * before being stored, so the first stored value is 1.
     */
    private int clickCount = 0;
    private Context context;
    /**
     * initDimensions fixes pageTopOffset at 1 and pageBaseHeight at 0; getPageHeight adds both to
     * lowerPageHeight.
     */
    private int pageTopOffset;
    private int lowerPageHeight;
    private int lowerPageItemHeight;
    private int pageBaseHeight;
    /**
     * The smaller of screen width and height, in the units DeviceUtils returns; set once in
     * initDimensions.
     */
    private int screenMinSize;
    /**
     * Pixel sizes read from dimen resources in initDimensions; createItem and
     * MenuItemView.buildViews read them when sizing cells and icons.
     */
    private int normalImgLength;
    private int gridImgHeight;
    private int gridImgWidth;
    private int gridImgTextMargin;
    /**
     * Item ids in display order; a cell's position in the grid follows its index, so indices 0–3
     * fill the first row and 4–7 the second.
     */
    private List<Integer> menuItemIds;
    /**
     * Cells made by the latest buildGrid that had at least one id; null until then, and
     * applyItemIcons and updateItemStates do nothing while it is null.
     */
    private List<MenuItemView> menuItemViews;
    /**
     * Night-mode overlay, created on the first night-mode draw and reused after that.
     */
    private Drawable dimBackground;
    /**
     * The current grid child; buildGrid removes it and puts a new instance in its place on each
     * call.
     */
    MenuGridLayout menuGrid;
    /**
     * Resources come from ResourceLoader's context rather than the view context, which matches the
     * ids that ResourceLoader.getIdentifier returns.
     */
    Resources resources;

    
    /**
     * resources must be assigned before initDimensions, which reads every dimension through it; no
     * cells exist until refresh() is called.
     */
    public MidPageMenu(Context context)
    {
        super(context);
        this.context = context;
        resources = ResourceLoader.getContext().getResources();
        initDimensions();
    }

    /**
     * StateListDrawable uses the first state set that matches, in the order added. A view that is
     * pressed and enabled but not focused skips the first entry and gets the focus drawable from
     * the second. The empty set added last matches any state, so normal is the fallback.
     */
    private void setItemIconStates(MenuItemView item, Drawable normal, Drawable focus, Drawable selected)
    {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]
        { android.R.attr.state_enabled, android.R.attr.state_focused }, selected);
        drawable.addState(new int[]
        { android.R.attr.state_pressed, android.R.attr.state_enabled }, focus);
        drawable.addState(new int[]
        { android.R.attr.state_focused }, selected);
        drawable.addState(new int[]
        { android.R.attr.state_pressed }, focus);
        drawable.addState(new int[]
        { android.R.attr.state_enabled }, normal);
        drawable.addState(new int[]
        {}, normal);// default
        item.setIcon(drawable);
    }
    

    /**
     * Both are set to 8dp in buildGrid and passed to the MenuGridLayout constructor.
     */
    int gridCellWidth;
    int gridCellHeight;

    /**
     * Drops the old grid and makes a new 4-column grid with id 11 that fills this view. It adds
     * one type-2 cell for each id, up to eight. Each cell's id and label come from menuItemIds.
     */
    @SuppressWarnings("deprecation")
    private void buildGrid(boolean buildLowerPage)
    {
        int colCount = 4;
        gridCellWidth = DrawableHelper.dipToPx(8, context);
        gridCellHeight = DrawableHelper.dipToPx(8, context);
        // Taking out the previous grid first keeps repeated refresh() calls from stacking grids
        // inside this layout.
        removeView(menuGrid);
        menuGrid = new MenuGridLayout(context, gridCellWidth, gridCellHeight, colCount);
        menuGrid.setId(11);
        LayoutParams gridLp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        menuGrid.setLayoutParams(gridLp);
        menuGrid.setGravity(Gravity.CENTER_VERTICAL);
        // An opaque white background under the cells; a cell's own background is transparent until
        // it is pressed or focused.
        menuGrid.setBackgroundColor(0xffffffff);

        // content:
        int itemCount = menuItemIds.size();
        // The list is only replaced when there are ids, so an empty id list leaves the previous
        // cells, or null, in place.
        if (itemCount > 0)
        {
            menuItemViews = new ArrayList<MenuItemView>();
        }
        MenuItemView item = null;

        int maxItemCount = 8;

        // The number of cells is capped at eight; the eight ids from initItemIds all fit, and any
        // id past index 7 would not be shown.
        int count = itemCount < maxItemCount ? itemCount : maxItemCount;
        for (int i = 0; i < count; ++i)
        {
            // createItem returns a view for types 1 and 2 and null for any other type, so this
            // null check only matters if the type argument changes.
            item = createItem(2);
            if (item != null)
            {
                menuItemViews.add(item);
                // The same four padding values are read for every cell and differ only by row.
                int firstLineTopMargin = resources.getDimensionPixelSize(ResourceLoader.getIdentifier("x5_midpage_menu_lower_page_top_padding", "dimen"));
                int firstLineBottomMargin = resources
                        .getDimensionPixelSize(ResourceLoader.getIdentifier("x5_midpage_menu_lower_page_bottom_padding", "dimen"));
                int secondLineTopMargin = resources
                        .getDimensionPixelSize(ResourceLoader.getIdentifier("x5_midpage_menu_lower_page_top_padding2", "dimen"));
                int secondLineBottomMargin = resources
                        .getDimensionPixelSize(ResourceLoader.getIdentifier("x5_midpage_menu_lower_page_bottom_padding2", "dimen"));

                // Index 0–3 is the first row because the grid has 4 columns. For example, i = 5
                // lands in the second row and gets the second-row padding.
                if (i < 4)
                {
                    item.setPadding(0, firstLineTopMargin, 0, firstLineBottomMargin);
                }
                else
                {
                    item.setPadding(0, secondLineTopMargin, 0, secondLineBottomMargin);
                }

                // The id must be set before setLabel, because getItemTitle reads it back through
                // item.getId(). The same id is the key that applyItemIcons, updateItemStates and
                // onClick switch on.
                item.setId(menuItemIds.get(i));
                item.setLabel(getItemTitle(item.getId()));
                menuGrid.addItem(item);
            }
        }

        // Each call replaces the grid of the call before.
        addView(menuGrid);
    }

    /**
     * Width 0 with weight 1 makes the cells share their row's width equally, so four cells each
     * take a quarter. Type 1 uses normalImgLength as the height and type 2 uses
     * lowerPageItemHeight. Any other type returns null.
     */
    private MenuItemView createItem(int type)
    {
        MenuItemView v = null;
        if ((type == 1) || (type == 2))
        {
            LinearLayout.LayoutParams menuItemParams = null;
            if (type == 1)
            {
                v = new MenuItemView(context, 1);
                menuItemParams = new LinearLayout.LayoutParams(0, normalImgLength, 1.0f);
            }
            else
            {
                v = new MenuItemView(context, 2);
                menuItemParams = new LinearLayout.LayoutParams(0, lowerPageItemHeight, 1.0f);
            }
            v.setLayoutParams(menuItemParams);
            v.setClickable(true);
            v.setFocusable(true);
            v.setOnClickListener(this);

        }
        return v;
    }

    /**
     * Maps an item id to its label text; ids outside 101–112 return null, and setLabel then passes
     * null to the TextView.
     */
    private String getItemTitle(int id)
    {
        String text = null;
        switch (id)
        {
        case 101:
        {
            // 夜间模式
            text = "夜间模式";
            break;
        }
        case 102:
        {
            // 无图模式
            text = "无图模式";
            break;
        }
        case 103:
        {
            // 全屏
            text = "全屏模式";
            break;
        }
        case 104:
        {
            // 升级
            text = "升级";
            break;
        }
        case 105:
        {
            // 添加书签
            text = "添加书签";
            break;
        }
        case 106:
        {
            // 书签历史
            text = "书签历史";
            break;
        }
        case 107:
        {
            // 下载
            text = "文件下载";
            break;
        }
        case 108:
        {
            // 刷新
            text = "刷新";
            break;
        }
        case 109:
        {
            // 设置
            text = "设置";
            break;
        }
        case 110:
        {
            // 分享
            text = "分享";
            break;
        }
        case 111:
        {
            // 工具箱
            text = "工具箱";
            break;
        }
        case 112:
        {
            // 退出
            text = "退出";
            break;
        }
        }

        return text;
    }

    private void initDimensions()
    {
        // Stacks the grid child vertically inside this layout.
        setOrientation(LinearLayout.VERTICAL);

        screenMinSize = Math.min(DeviceUtils.getScreenWidth(context), DeviceUtils.getScreenHeight(context));
        pageTopOffset = 1;
        pageBaseHeight = 0;

        // Each dimen is looked up by name through ResourceLoader.getIdentifier and resolved to
        // whole pixels by getDimensionPixelSize.
        normalImgLength = resources
                .getDimensionPixelSize(ResourceLoader.getIdentifier("x5_midpage_menu_grid_type_norm_only_img_length", "dimen"));
        lowerPageHeight = resources.getDimensionPixelSize(ResourceLoader.getIdentifier("x5_midpage_menu_lower_page_height", "dimen"));
        lowerPageItemHeight = resources
                .getDimensionPixelSize(ResourceLoader.getIdentifier("x5_midpage_menu_lower_page_item_height", "dimen"));
        gridImgHeight = resources.getDimensionPixelSize(ResourceLoader.getIdentifier("x5_midpage_menu_grid_type_norm_img_height", "dimen"));
        gridImgWidth = resources.getDimensionPixelSize(ResourceLoader.getIdentifier("x5_midpage_menu_grid_type_norm_img_width", "dimen"));
        gridImgTextMargin = resources.getDimensionPixelSize(ResourceLoader.getIdentifier("x5_midpage_menu_grid_type_norm_img_txt_margin",
                "dimen"));

        // The ids are filled last, after every dimension is known; the cells themselves are built
        // later, in buildGrid.
        initItemIds();
    }

    /**
     * Gives the first row 101, 102, 103 and 104, and the second row 107, 110, 108 and 112. Ids
     * 105, 106, 109 and 111 have titles, icons and click handlers but are not added here.
     */
    private void initItemIds()
    {
        menuItemIds = new ArrayList<Integer>();
        menuItemIds.add(101);
        menuItemIds.add(102);
        menuItemIds.add(103);
        menuItemIds.add(104);
        menuItemIds.add(107);
        menuItemIds.add(110);
        menuItemIds.add(108);
        menuItemIds.add(112);
    }

    /**
     * Sets one fixed drawable per id, with no state list, and adds a count badge to the download
     * cell. refresh() runs this right after buildGrid so the new cells get images. Ids 101–103 are
     * loaded via resources.getDrawable with a looked-up identifier; the others via
     * ResourceLoader.getDrawable by name.
     */
    private void applyItemIcons()
    {
        if (menuItemViews != null)
        {
            int size = menuItemViews.size();
            for (int i = 0; i < size; ++i)
            {
                MenuItemView item = menuItemViews.get(i);
                switch (item.getId())
                {
                case 101:
                {
                    item.setIcon(resources.getDrawable(ResourceLoader.getIdentifier("x5_midpage_menu_night_mode_normal", "drawable")));
                    break;
                }
                case 102:
                {
                    item.setIcon(resources.getDrawable(ResourceLoader.getIdentifier("x5_midpage_menu_no_pic_normal", "drawable")));
                    break;
                }
                case 103:
                {
                    item.setIcon(resources.getDrawable(ResourceLoader.getIdentifier("x5_midpage_menu_full_screen_normal", "drawable")));
                    break;
                }
                case 109:
                {
                    item.setIcon(ResourceLoader.getDrawable("x5_midpage_menu_btn_setting_fg_normal"));
                    break;
                }
                case 104:
                {
                    item.setIcon(ResourceLoader.getDrawable("x5_midpage_menu_btn_update_fg_normal"));
                    break;
                }
                case 110:
                {
                    item.setIcon(ResourceLoader.getDrawable("x5_midpage_menu_btn_share_fg_normal"));
                    break;
                }
                case 108:
                {
                    item.setIcon(ResourceLoader.getDrawable("x5_midpage_menu_refresh_fg_normal"));
                    break;
                }
                case 105:
                {
                    item.setIcon(ResourceLoader.getDrawable("x5_midpage_menu_btn_add_bookmark_normal"));
                    break;
                }
                case 106:
                {
                    item.setIcon(ResourceLoader.getDrawable("x5_midpage_menu_btn_bookmark_normal"));
                    break;
                }
                case 107:
                {
                    item.setIcon(ResourceLoader.getDrawable("x5_midpage_menu_btn_download_fg_normal"));
                    // The badge is only turned on here, never off; updateItemStates also hides it
                    // when the count drops to zero.
                    int unfinished = DownloadTaskManager.getUnfinishedTasks(false).size();
                    if (unfinished > 0)
                    {
                        item.setShowBadge(true);
                        item.setBadgeOffset(UiUtils.dipToPx(7));
                        item.setBadgeCount(unfinished);
                    }
                    break;
                }
                case 111:
                {
                    item.setIcon(ResourceLoader.getDrawable("x5_midpage_menu_toolbox_fg_normal"));
                    break;
                }
                case 112:
                {
                    item.setIcon(ResourceLoader.getDrawable("x5_midpage_menu_btn_quit_fg_normal"));
                    break;
                }
                }
            }
        }
    }
    

    /**
     * 按照传入类型计算菜单页的总高度。
     * 
     */
    public int getPageHeight(int type)
    {
        int h = 0;
        // Types 1, 2 and 3 give the same sum, which with the fixed offsets is lowerPageHeight + 1;
        // any other type gives 0.
        switch (type)
        {
        case 1:
        case 2:
        case 3:
        {
            h = pageTopOffset + pageBaseHeight + lowerPageHeight;
            break;
        }
        }
        return h;
    }
    

    /**
     * menuItemIds is set in the constructor, so this always rebuilds the grid and resets icons;
     * any earlier state tinting is lost until updateItemStates runs again.
     */
    public void refresh()
    {
        if (menuItemIds != null)
        {
            buildGrid(false);
            applyItemIcons();
        }
    }

    
    /**
     * Clearing the list first means a focus search started here sees only this menu's focusable
     * views, discarding whatever the caller had already collected.
     */
    @Override
    public void addFocusables(ArrayList<View> views, int direction, int focusableMode)
    {
        views.clear();
        super.addFocusables(views, direction, focusableMode);
    }
    


    /**
     * Each toggle cell works in one of two ways. When its mode is active, it gets the pressed
     * drawable and a blue label (0xff4c9afa). Otherwise it gets a state list that uses the normal
     * drawable for every state, plus a grey label (0xff555555). If midPageView is null, all three
     * toggle cells take the inactive branch.
     */
    public void updateItemStates()
    {
        if (menuItemViews != null)
        {
            int size = menuItemViews.size();
            for (int i = 0; i < size; ++i)
            {
                MenuItemView item = menuItemViews.get(i);
                if (item == null)
                {
                    continue;
                }
                switch (item.getId())
                {
                case 101:
                {
                    // Night mode counts as active when the mid page view reports that it is not in
                    // day mode.
                    if (MiniQbController.getInstance().midPageView != null
                            && !MiniQbController.getInstance().midPageView.isDayMode())
                    {
                        Drawable pressed = ResourceLoader.getDrawable("x5_midpage_menu_night_mode_pressed");
                        item.setIcon(pressed);
                        item.setLabelColor(0xff4c9afa);
                    }
                    else
                    {
                        Drawable normal = ResourceLoader.getDrawable("x5_midpage_menu_night_mode_normal");
                        setItemIconStates(item, normal, ResourceLoader.getDrawable("x5_midpage_menu_night_mode_normal"),
                                ResourceLoader.getDrawable("x5_midpage_menu_night_mode_normal"));
                        item.setLabelColor(0xff555555);
                    }
                    break;
                }
                case 102:
                {
                    // "No image" counts as active when image loading is disabled.
                    if (MiniQbController.getInstance().midPageView != null
                            && MiniQbController.getInstance().midPageView.isImageLoadingEnabled() == false)
                    {
                        Drawable normal = ResourceLoader.getDrawable("x5_midpage_menu_no_pic_pressed");
                        item.setIcon(normal);
                        item.setLabelColor(0xff4c9afa);
                    }
                    else
                    {
                        Drawable normal = ResourceLoader.getDrawable("x5_midpage_menu_no_pic_normal");
                        setItemIconStates(item, normal, ResourceLoader.getDrawable("x5_midpage_menu_no_pic_normal"),
                                ResourceLoader.getDrawable("x5_midpage_menu_no_pic_normal"));
                        item.setLabelColor(0xff555555);
                    }

                    break;
                }
                case 103:
                {
                    if (MiniQbController.getInstance().midPageView != null
                            && MiniQbController.getInstance().midPageView.isFullScreen())
                    {
                        Drawable pressed = ResourceLoader.getDrawable("x5_midpage_menu_full_screen_pressed");
                        item.setIcon(pressed);
                        item.setLabelColor(0xff4c9afa);
                    }
                    else
                    {
                        Drawable normal = ResourceLoader.getDrawable("x5_midpage_menu_full_screen_normal");
                        setItemIconStates(item, normal, ResourceLoader.getDrawable("x5_midpage_menu_full_screen_normal"),
                                ResourceLoader.getDrawable("x5_midpage_menu_full_screen_normal"));
                        item.setLabelColor(0xff555555);
                    }

                    break;
                }
                case 104:
                {
                    // The upgrade badge is turned on with no count set, whatever the download
                    // state.
                    item.setShowBadge(true);
                    break;
                }
                case 107:
                {
                    // Unlike applyItemIcons, this hides the badge when no unfinished tasks remain.
                    // For example, 3 tasks give a badge reading 3, and 0 give no badge.
                    int unfinished = DownloadTaskManager.getUnfinishedTasks(false).size();
                    if (unfinished > 0)
                    {
                        item.setShowBadge(true);
                        item.setBadgeOffset(UiUtils.dipToPx(7));
                        item.setBadgeCount(unfinished);
                    }
                    else
                    {
                        item.setShowBadge(false);
                    }
                    break;
                }
                }
            }
        }
    }
    

    /**
     * Children are drawn first and the overlay after, so the 0x80000000 half-transparent black
     * dims every cell as well as the background.
     */
    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        super.dispatchDraw(canvas);

        if (MiniQbController.getInstance().midPageView != null
                && MiniQbController.getInstance().midPageView.isDayMode() == false)
        {
            if (dimBackground == null)
            {
                dimBackground = new ColorDrawable(0x80000000);
            }
            // Bounds are reset on each draw so the overlay follows the current size of the view.
            dimBackground.setBounds(0, 0, getWidth(), getHeight());
            dimBackground.draw(canvas);
        }
    }
    

    /**
     * While BrowserMenu reports it is showing, BACK and MENU are consumed: the menu is hidden
     * through the navigation bar if one exists, and true is returned even when it does not. No
     * check is made on the key action, so both key-down and key-up go through this branch. Every
     * other key goes to the normal dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        boolean dispatched = false;
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_MENU) && BrowserMenu.isShowing())
        {
            if (MiniQbController.midPageView != null
                    && MiniQbController.midPageView.getNavigationBar() != null)
            {
                MiniQbController.midPageView.getNavigationBar().hideMenu();
            }
            dispatched = true;
        }
        else
        {
            dispatched = super.dispatchKeyEvent(event);
        }
        return dispatched;
    }
    

    /**
     * The menu is hidden and the page's menu controller dismissed before the action runs, so
     * actions that open dialogs show them with the menu already closed. After most actions,
     * fullscreen or normal mode is re-applied according to isFullScreen().
     */
    @Override
    public void onClick(View v)
    {
        if (MiniQbController.midPageView != null
                && MiniQbController.midPageView.getNavigationBar() != null)
        {
            MiniQbController.midPageView.getNavigationBar().hideMenu();
        }
        PageItem item = null;
        if (MiniQbController.getInstance().getMiniQbHelper() != null
                && MiniQbController.getInstance().getMiniQbHelper().getCurrentPage() != null)
        {
            item = MiniQbController.getInstance().getMiniQbHelper().getCurrentPage();
        }
        if (item != null && item.getMenuController() != null)
        {
            item.getMenuController().dismiss();
        }

        switch (v.getId())
        {
        case 101:
        {
            // The toast reads isDayMode after the toggle, so it reports the new state. For
            // example, a page in day mode leaves the toggle with isDayMode false and shows the
            // "on" message.
            MainWindowProvider.getInstance().toggleNightMode();
            if (MainWindowProvider.getInstance().getMidPageView() != null)
            {
                if (MainWindowProvider.getInstance().getMidPageView().isFullScreen())
                {
                    MainWindowProvider.getInstance().getMidPageView().showFullscreenMode();
                }
                else
                {
                    MainWindowProvider.getInstance().getMidPageView().showNormalMode();
                }
            }

            if (item != null)
            {
                if (item.isDayMode() == false)
                {
                    UiHelper.showToast("夜间模式已开启", Toast.LENGTH_SHORT);
                }
                else
                {
                    UiHelper.showToast("夜间模式已关闭", Toast.LENGTH_SHORT);
                }
            }

            // 上报StatManager
            StatManager.getInstance().reportEvent("AATQB1");

            break;
        }
        case 102:
        {
            if (MainWindowProvider.getInstance().getMidPageView() != null)
            {
                MainWindowProvider.getInstance().getMidPageView().toggleImageLoading();
                if (MainWindowProvider.getInstance().getMidPageView().isFullScreen())
                {
                    MainWindowProvider.getInstance().getMidPageView().showFullscreenMode();
                }
                else
                {
                    MainWindowProvider.getInstance().getMidPageView().showNormalMode();
                }

            }

            // 上报StatManager
            StatManager.getInstance().reportEvent("AATQB2");

            break;
        }
        case 103:
        {
            if (MainWindowProvider.getInstance().getMidPageView() != null)
            {

                // The toast is chosen from isFullScreen after the toggle, so it reports the state
                // just entered.
                MainWindowProvider.getInstance().getMidPageView().toggleFullScreen();
                if (MainWindowProvider.getInstance().getMidPageView().isFullScreen())
                {
                    UiHelper.showToast("全屏模式已开启", Toast.LENGTH_SHORT);
                }
                else
                {
                    UiHelper.showToast("全屏模式已关闭", Toast.LENGTH_SHORT);
                }
            }

            // 上报StatManager
            StatManager.getInstance().reportEvent("AATQB3");

            break;
        }
        case 112:
        {
            // This id only stops the current page loading; it does not re-apply the screen mode.
            if (MainWindowProvider.getInstance().getMidPageView() != null)
            {
                MainWindowProvider.getInstance().getMidPageView().stopLoading();
            }

            // 上报StatManager
            StatManager.getInstance().reportEvent("AATQB22");

            break;
        }
        case 109:
        {
            // onMenuGrayBtnPressed receives two event codes that differ from the one reported
            // below; ids 105, 106 and 111 use the same pattern.
            BrowserMenu.getInstance().onMenuGrayBtnPressed("AATQB16", "AATQB17");
            if (MainWindowProvider.getInstance().getMidPageView() != null)
            {
                if (MainWindowProvider.getInstance().getMidPageView().isFullScreen())
                {
                    MainWindowProvider.getInstance().getMidPageView().showFullscreenMode();
                }
                else
                {
                    MainWindowProvider.getInstance().getMidPageView().showNormalMode();
                }

            }

            // 上报StatManager
            StatManager.getInstance().reportEvent("AATQB15");

            break;
        }
        case 110:
        {
            if (MainWindowProvider.getInstance().getMidPageView() != null)
            {
                MainWindowProvider.getInstance().getMidPageView().showPopupMenu();
                if (MainWindowProvider.getInstance().getMidPageView().isFullScreen())
                {
                    MainWindowProvider.getInstance().getMidPageView().showFullscreenMode();
                }
                else
                {
                    MainWindowProvider.getInstance().getMidPageView().showNormalMode();
                }
            }

            // 上报StatManager
            StatManager.getInstance().reportEvent("AATQB18");

            break;
        }
        case 105:
        {
            BrowserMenu.getInstance().onMenuGrayBtnPressed("AATQB8", "AATQB9");
            if (MainWindowProvider.getInstance().getMidPageView() != null)
            {

                if (MainWindowProvider.getInstance().getMidPageView().isFullScreen())
                {
                    MainWindowProvider.getInstance().getMidPageView().showFullscreenMode();
                }
                else
                {
                    MainWindowProvider.getInstance().getMidPageView().showNormalMode();
                }

            }

            // 上报StatManager
            StatManager.getInstance().reportEvent("AATQB7");

            break;
        }
        case 106:
        {
            BrowserMenu.getInstance().onMenuGrayBtnPressed("AATQB11", "AATQB12");
            if (MainWindowProvider.getInstance().getMidPageView() != null)
            {

                if (MainWindowProvider.getInstance().getMidPageView().isFullScreen())
                {
                    MainWindowProvider.getInstance().getMidPageView().showFullscreenMode();
                }
                else
                {
                    MainWindowProvider.getInstance().getMidPageView().showNormalMode();
                }
            }

            // 上报StatManager
            StatManager.getInstance().reportEvent("AATQB10");

            break;
        }
        case 107:
        {
            // Each click builds and shows a new DownloadListMenu.
            DownloadListMenu downloadListMenu = new DownloadListMenu(getContext());
            downloadListMenu.show();

            MidPageView midPageView = MainWindowProvider.getInstance().getMidPageView();

            if (midPageView != null)
            {
                if (midPageView.isFullScreen())
                {
                    midPageView.showFullscreenMode();
                }
                else
                {
                    midPageView.showNormalMode();
                }
            }

            StatManager.getInstance().reportEvent("AWTQB19");
            break;
        }
        case 104:
        {
            // When the bundle is null the click does nothing beyond hiding the menu: no count is
            // stored and no event is reported.
            Bundle bundle = UpgradeMenuView.createDefaultStatBundle();
            // 上报StatManager
            if (bundle != null)
            {
                // The pre-increment means the stored value counts this click.
                MidPageSettings.setUpdateClickNum(context, ++clickCount);
                StatManager.getInstance().reportEvent("AWTQB06");
                // If DownloadManager2 is ready, the upgrade starts directly; otherwise an
                // UpgradeMenuView dialog is configured with the same two event codes and the
                // bundle, then shown.
                if (DownloadManager2.getInstance().isReady())
                {
                    DownloadManager2.getInstance().startUpgrade(context, "AATQB69", "AATQB70",
                    		MiniQbController.getInstance().midPageView.getDialog(), bundle);
                }
                else
                {
                    UpgradeMenuView upgradeview;
                    String[] desc = new String[]
                    { "上网提速60%，资讯、视频、", "小说、游戏精彩享不停。" };
                    Drawable logo = ResourceLoader.getDrawable("x5_midpage_update_qb_log");
                    upgradeview = new UpgradeMenuView(getContext());
                    upgradeview.configure("升级", "QQ浏览器最新版", desc, logo, UiUtils.dipToPx(8), UiUtils.dipToPx(28), UiUtils
                            .dipToPx(4), UiUtils.dipToPx(32), UiUtils.dipToPx(27), UiUtils.dipToPx(152), UiUtils.dipToPx(152), true,
                            false, MiniQbController.midPageView.getDialog(), null);
                    upgradeview.bindUpgradeAction(bundle, "AATQB69", "AATQB70", null, null);
                    upgradeview.showDialog();
                }

                if (MainWindowProvider.getInstance().getMidPageView() != null)
                {
                    if (MainWindowProvider.getInstance().getMidPageView().isFullScreen())
                    {
                        MainWindowProvider.getInstance().getMidPageView().showFullscreenMode();
                    }
                    else
                    {
                        MainWindowProvider.getInstance().getMidPageView().showNormalMode();
                    }

                }

                StatManager.getInstance().reportEvent("AATQB68");
            }

            break;
        }
        case 108:
        {
            if (MainWindowProvider.getInstance().getMidPageView() != null)
            {
                // This id calls goHome on the mid page view.
                MainWindowProvider.getInstance().getMidPageView().goHome();

                if (MainWindowProvider.getInstance().getMidPageView().isFullScreen())
                {
                    MainWindowProvider.getInstance().getMidPageView().showFullscreenMode();
                }
                else
                {
                    MainWindowProvider.getInstance().getMidPageView().showNormalMode();
                }
            }

            // 上报StatManager
            StatManager.getInstance().reportEvent("AWTQB104");

            break;
        }
        case 111:
        {
            BrowserMenu.getInstance().onMenuGrayBtnPressed("AATQB20", "AATQB21");
            if (MainWindowProvider.getInstance().getMidPageView() != null)
            {

                if (MainWindowProvider.getInstance().getMidPageView().isFullScreen())
                {
                    MainWindowProvider.getInstance().getMidPageView().showFullscreenMode();
                }
                else
                {
                    MainWindowProvider.getInstance().getMidPageView().showNormalMode();
                }
            }

            // 上报StatManager
            StatManager.getInstance().reportEvent("AATQB19");
            break;
        }
        // An id with no case here only gets the menu hide and controller dismiss done above.
        default:
            break;
        }
    }

    /**
     * A vertical, centred cell. Type 1 holds a square icon only. Type 2 holds an icon, a label
     * beneath it, and a background that changes when the cell is pressed or focused.
     */
    private class MenuItemView extends LinearLayout
    {
        private BadgeImageView icon;
        private TextView label;
        private Context context;
        private int itemType;
        

        public MenuItemView(Context context, int type)
        {
            super(context);
            this.context = context;
            itemType = type;
            setOrientation(LinearLayout.VERTICAL);
            setGravity(Gravity.CENTER);
            
            // The background is transparent normally and light grey (0xfff2f2f2) when pressed or
            // focused. The state order matches setItemIconStates, and the empty set gives the
            // fallback.
            if (itemType == 2)
            {
                // 设置背景
                StateListDrawable bg = new StateListDrawable();
                ColorDrawable drawable = new ColorDrawable(0x00000000);
                ColorDrawable drawablePressed = new ColorDrawable(0xfff2f2f2);
                bg.addState(new int[]
                { android.R.attr.state_enabled, android.R.attr.state_focused }, drawablePressed);
                bg.addState(new int[]
                { android.R.attr.state_pressed, android.R.attr.state_enabled }, drawablePressed);
                bg.addState(new int[]
                { android.R.attr.state_focused }, drawablePressed);
                bg.addState(new int[]
                { android.R.attr.state_pressed }, drawablePressed);
                bg.addState(new int[]
                { android.R.attr.state_enabled }, drawable);
                bg.addState(new int[]
                {}, drawable);

                setBackgroundDrawable(bg);
            }
            // Child views are built after the background and orientation are set, and use the
            // outer class's dimension fields, which initDimensions fills first.
            buildViews();
        }

        @SuppressWarnings("deprecation")
        private void buildViews()
        {
            if (itemType == 1)
            {
                int imgLength = normalImgLength;

                icon = new BadgeImageView(context);
                LayoutParams iconParams = new LayoutParams(imgLength, imgLength);
                icon.setLayoutParams(iconParams);
                icon.setScaleType(ImageView.ScaleType.FIT_XY);
                addView(icon);

            }
            else if (itemType == 2)
            {
                int imgHeight = gridImgHeight;
                int imgWidth = gridImgWidth;

                icon = new BadgeImageView(context);

                LayoutParams iconParams = new LayoutParams(imgWidth, imgHeight);
                icon.setLayoutParams(iconParams);
                // The default badge offset is 3dp; the download cell overrides it to 7dp when its
                // badge is shown.
                icon.setBadgeOffset(UiUtils.dipToPx(3));
                icon.setScaleType(ImageView.ScaleType.CENTER);
                addView(icon);

                label = new TextView(context);
                LayoutParams labelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                labelParams.topMargin = gridImgTextMargin;
                labelParams.gravity = Gravity.CENTER;
                label.setLayoutParams(labelParams);
                label.setGravity(Gravity.CENTER);
                label.setTextColor(0xff555555);
                // The size is set in pixels computed from 11dp, so it scales with screen density
                // but not with the user's font scale.
                label.setTextSize(TypedValue.COMPLEX_UNIT_PX, DrawableHelper.dipToPx(11, context));
                addView(label);
            }
        }

        /**
         * Each setter does nothing when its target view is missing; type-1 cells have no label, so
         * setLabel and setLabelColor are no-ops for them.
         */
        public void setBadgeOffset(int offset)
        {
            if (icon != null)
            {
                icon.setBadgeOffset(offset);
            }
        }

        public void setIcon(Drawable icon)
        {
            if (this.icon != null)
            {
                this.icon.setImageDrawable(icon);
            }
        }

        public void setLabel(String s)
        {
            if (label != null)
            {
                label.setText(s);
            }
        }

        public void setShowBadge(boolean show)
        {
            if (icon != null)
            {
                icon.setShowBadge(show);
            }
        }

        public void setBadgeCount(int count)
        {
            if (icon != null)
            {
                icon.setBadgeCount(count);
            }
        }

        public void setLabelColor(int color)
        {
            if (label != null)
            {
                label.setTextColor(color);
            }
        }
    }

    /**
     * Stacks horizontal rows vertically and puts each item into the row picked from the running
     * item count.
     */
    private class MenuGridLayout extends LinearLayout
    {
        int columnCount;
        int itemCount;
        List<LinearLayout> rows;
        LinearLayout.LayoutParams rowParams;
        private Context context;

        /**
         * Only the context and column count are stored; rows start empty and are created by
         * addItem.
         */
        public MenuGridLayout(Context context, int columnWidth, int rowHeight, int columnCount)
        {
            super(context);
            this.context = context;
            this.columnCount = columnCount;
            setOrientation(LinearLayout.VERTICAL);
            rows = new ArrayList<LinearLayout>();
        }

        /**
         * Built once, then the same LayoutParams instance is used for every row. Height 0 with
         * weight 1 splits the grid's height equally, so two rows each get half.
         */
        @SuppressWarnings("deprecation")
        private LinearLayout.LayoutParams getRowParams()
        {
            if (rowParams == null)
            {
                rowParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0, 1.0f);
            }
            return rowParams;
        }

        // Places the item in the row given by the running item count; a new row is created when needed.
        public void addItem(MenuItemView item)
        {
            // With 4 columns, the fifth item (itemCount 4) gives rowPos 1 while rows.size() is 1,
            // so a second row is created. If items arrive one at a time, rowPos never passes
            // rows.size(). Were it larger, the item would be skipped and itemCount left unchanged.
            int rowPos = itemCount / columnCount;
            int rowCount = rows.size();
            if (rowPos <= rowCount)
            {
                LinearLayout row = null;
                if (rowPos < rowCount)
                {
                    row = rows.get(rowPos);
                }
                if (row == null)
                {
                    row = new LinearLayout(context);
                    row.setLayoutParams(getRowParams());
                    row.setOrientation(LinearLayout.HORIZONTAL);
                    row.setGravity(Gravity.TOP);
                    addView(row);
                    // rowPos equals rows.size() whenever a row is created here, so the insert
                    // appends and the list index matches the child order.
                    rows.add(rowPos, row);
                }
                row.addView(item);

                ++itemCount;
            }
        }
    }
}
