/*
 * Builds a one-row find-in-page bar and passes each typed keyword to a
 * FindInPageDialog.FindListener, then shows the result as an "index/count" counter with previous
 * and next buttons. The listener is attached in the constructor, and every edit of the text field
 * calls listener.search. The controlling code reports results back through setMatch, which stores
 * a 1-based index and redraws through updateViews. Previous and next clicks call the listener and
 * then step the local index with navigate, so the counter moves without waiting for a new
 * setMatch. When the dialog is dismissed, onDismiss clears the keyword, the counts and the
 * listener, so later edits reach no listener.
 */
package com.tencent.mtt.filereader;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tbscommonbasemodule.tencent.common.utils.y;
import com.tencent.mtt.miniqb.base.ui.FindInPageEditText;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceLoader;
import com.tencent.mtt.miniqb.basemodule.utils.DeviceUtils;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.ImageTextButton;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.WidgetConstants;
import com.tencent.mtt.miniqb.utils.UiUtils;

/**
 * A single row holding the cancel button, an input container (search icon, text field, match
 * count) and the previous and next buttons.
 */
public class FindInPageBar extends QBLinearLayout implements DialogInterface.OnDismissListener, View.OnClickListener, TextView.OnEditorActionListener {
    private QBLinearLayout inputContainer = null;
    private ThemeTextView cancelButton = null;
    private FindInPageEditText inputField = null;
    private int buttonAlpha = 127;
    /**
     * Width of countView. The constructor sets it for an empty counter, and updateViews recomputes
     * it from the current "index/count" text.
     */
    private int countWidth = 0;
    private int countTextSize = ResourceLoader.getDimensionPixelSize("textsize_13");
    /**
     * These dp-converted sizes feed the width sum in both the constructor and updateViews, so
     * changing one resizes the input container.
     */
    private int cancelWidth = UiUtils.dipToPx(44.0F);
    private int buttonHeight = UiUtils.dipToPx(31.0F);
    private int barHeight = ResourceLoader.getDimensionPixelSize("x5_midpage_addressbar_height");
    private int smallMargin = UiUtils.dipToPx(8.0F);
    private int inputLeftMargin = UiUtils.dipToPx(10.0F);
    private int prevButtonMargin = UiUtils.dipToPx(8.0F);
    private int nextButtonMargin = UiUtils.dipToPx(8.0F);
    private int buttonWidth = UiUtils.dipToPx(31.0F);
    private int inputVerticalInset = UiUtils.dipToPx(7.0F);
    private int textColor = ResourceLoader.getColor("theme_adrbar_text_input_normal");
    private FindInPageDialog.FindListener listener = null;
    /**
     * Last keyword passed to the listener. It is stored only while a listener is set, and
     * reapplyKeyword sends it again.
     */
    private String keyword;
    private Paint paint = new Paint();
    private ImageTextButton searchIcon;
    private ThemeTextView countView;
    private ImageTextButton prevButton;
    private ImageTextButton nextButton;
    private Drawable background;
    /**
     * 1-based position shown in the counter, or 0 when setMatch reports no matches.
     */
    private int matchIndex;
    /**
     * Value from setMatch. -1 blanks the counter, 0 dims it, and only values above 1 make the
     * previous and next buttons clickable.
     */
    private int matchCount;

    public void clearInputFocus() {
        this.inputField.clearFocus();
    }

    /**
     * Children are added in row order: cancel, input container, previous, next. A LinearLayout
     * lays them out in addView order, so moving an addView call moves that part of the row. attach
     * runs before any child view exists, so an attach implementation that calls back into the bar
     * would meet null fields.
     */
    public FindInPageBar(Context context, ViewGroup container, FindInPageDialog.FindListener listener) {
        super(context);
        this.listener = listener;
        this.listener.attach(this);
        setGravity(Gravity.CENTER_VERTICAL);
        Drawable searchInputBg = ResourceLoader.getDrawable("theme_titlebar_bkg_normal");
        // Alpha 242 out of 255 makes the bar background slightly see-through.
        searchInputBg.setAlpha(242);
        setBackgroundDrawable(searchInputBg);
        // FindInPageDialog.show replaces these params with MATCH_PARENT in both directions once
        // the bar is added to its container.
        setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, this.barHeight));
        this.cancelButton = new ThemeTextView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(this.cancelWidth, this.buttonHeight);
        params.leftMargin = this.smallMargin;
        this.cancelButton.setGravity(Gravity.CENTER);
        this.cancelButton.setLayoutParams(params);
        this.cancelButton.setText("\u53d6\u6d88");
        this.cancelButton.setTextSize(ResourceLoader.getDimensionPixelSize("textsize_15"));
        this.cancelButton.setTextColorKeys("theme_adrbar_btn_cancel_text_normal", "theme_adrbar_btn_cancel_text_pressed");
        this.cancelButton.setClickable(true);
        this.cancelButton.setOnClickListener(this);
        addView(this.cancelButton);
        this.inputContainer = new QBLinearLayout(context);
        this.inputContainer.setGravity(Gravity.CENTER_VERTICAL);
        this.inputContainer.setBackgroundDrawable(ResourceLoader.getDrawable("theme_adrbar_input_bkg"));
        // The container gets whatever getScreenWidth(getContext()) leaves after the other parts of the row.
        // Before conversion by dipToPx these are 8·2 + 44 + 10 + 8 + 8 + 31·2 = 148. updateViews
        // repeats this sum, so both places must change together.
        params = new LinearLayout.LayoutParams(DeviceUtils.getScreenWidth(getContext()) - this.smallMargin * 2 - this.cancelWidth - this.inputLeftMargin - this.prevButtonMargin - this.nextButtonMargin - this.buttonWidth * 2, this.barHeight - (this.inputVerticalInset * 2));
        params.leftMargin = this.inputLeftMargin;
        this.inputContainer.setLayoutParams(params);
        this.inputContainer.setPadding(0, 0, 0, 0);
        addView(this.inputContainer);
        this.searchIcon = new ImageTextButton(context);
        this.searchIcon.setImageDrawable(ResourceLoader.getDrawable("theme_icon_search_normal"));
        this.searchIcon.setAlpha(255);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        iconParams.leftMargin = this.smallMargin;
        iconParams.rightMargin = this.smallMargin;
        this.searchIcon.setLayoutParams(iconParams);
        // The search icon is only decoration inside the field, so it takes no clicks.
        this.searchIcon.setClickable(false);
        this.inputContainer.addView(this.searchIcon);
        FindInPageEditText input = new FindInPageEditText(context);
        // A weight of 1 lets the field fill the space between the icon and the counter. This holds
        // only until updateViews replaces these params with a fixed width.
        iconParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        iconParams.weight = 1.0f;
        iconParams.setMargins(UiUtils.dipToPx(8.0F), 0, 0, 0);
        iconParams.gravity = Gravity.CENTER_VERTICAL;
        input.setLayoutParams(iconParams);
        input.setFocusable(true);
        input.setHint("\u8f93\u5165\u67e5\u627e\u5185\u5bb9");
        input.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceLoader.getDimensionPixelSize("x5_midpage_menu_txt_size"));
        input.setTextColor(-13421773);
        input.setHighlightColor(Color.parseColor("#ff4c9afa"));
        input.setPadding(0, 0, 0, 0);
        input.setMaxLines(1);
        input.setSingleLine(true);
        input.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        // Focusing the field selects its current text, so typing replaces the old keyword instead
        // of appending to it.
        input.setSelectAllOnFocus(true);
        input.setBackgroundDrawable(null);
        input.setOnEditorActionListener(this);
        // onEditorAction returns false, so the platform's default handling for that action still
        // runs.
        input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        this.inputField = input;
        this.inputContainer.addView(input);
        this.countView = new ThemeTextView(context);
        this.countView.setClickable(false);
        this.countView.setGravity(Gravity.CENTER);
        this.countView.setPadding(0, 0, UiUtils.dipToPx(3.0F), 0);
        this.countView.setTextSize(this.countTextSize);
        this.countView.setTextColor(ResourceLoader.getColor("theme_adrbar_text_input_normal"));
        // The starting width is the one measureCount gives for an empty string, which it treats as
        // "0/0", plus 3 dp to match the right padding set above.
        this.countWidth = measureCount("") + UiUtils.dipToPx(3.0F);
        params = new LinearLayout.LayoutParams(this.countWidth, UiUtils.dipToPx(28.0F));
        params.rightMargin = UiUtils.dipToPx(4.0F);
        this.countView.setLayoutParams(params);
        this.inputContainer.addView(this.countView);
        this.prevButton = new ImageTextButton(context);
        this.prevButton.setIconIds("theme_find_within_page_backforward", "theme_color_adrbar_btn_normal", WidgetConstants.NONE, "theme_toolbar_item_pressed", WidgetConstants.NONE, 127);
        params = new LinearLayout.LayoutParams(this.buttonWidth, LayoutParams.WRAP_CONTENT);
        params.leftMargin = this.prevButtonMargin;
        this.prevButton.setLayoutParams(params);
        this.prevButton.setOnClickListener(this);
        // Both navigation buttons start unclickable. updateViews enables them once setMatch
        // reports more than one match.
        this.prevButton.setClickable(false);
        addView(this.prevButton);
        this.nextButton = new ImageTextButton(context);
        this.nextButton.setIconIds("theme_find_within_page_forward", "theme_color_adrbar_btn_normal", WidgetConstants.NONE, "theme_toolbar_item_pressed", WidgetConstants.NONE, 127);
        params = new LinearLayout.LayoutParams(this.buttonWidth, LayoutParams.WRAP_CONTENT);
        params.leftMargin = this.nextButtonMargin;
        this.nextButton.setLayoutParams(params);
        this.nextButton.setOnClickListener(this);
        this.nextButton.setClickable(false);
        addView(this.nextButton);
        this.background = ResourceLoader.getDrawable("theme_titlebar_bkg_normal");
        // The watcher fires on every change to the text, including setText("") in onDismiss, so
        // clearing the field also sends an empty search to a listener that is still set.
        this.inputField.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                String keyword = s.toString();
                FindInPageBar.this.onKeywordChanged(keyword);
                FindInPageBar.this.requestLayout();
                FindInPageBar.this.invalidate();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (FindInPageBar.this.inputField != null) {
                    // Each edit sets the field's text colour to a fixed value before the change is
                    // applied.
                    FindInPageBar.this.inputField.setTextColor(Color.parseColor("#ff333333"));
                }
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    /**
     * search's return value is ignored. Results are expected back through setMatch. Once onDismiss
     * has cleared the listener, neither the search nor the stored keyword changes.
     */
    private void onKeywordChanged(String keyword) {
        if (this.listener != null) {
            this.listener.search(keyword);
            this.keyword = keyword;
        }
    }

    /**
     * An empty or null count falls back to "0/0", so the width reserved for a blank counter is the
     * one computed for "0/0" and not for an empty string.
     */
    private int measureCount(String count) {
        if (TextUtils.isEmpty(count)) {
            return y.a("0/0", this.countTextSize);
        }
        return y.a(count, this.countTextSize);
    }

    private void updateViews() {
        // The string is built before the visibility check because its width is used below even
        // when the view shows nothing. For example, setMatch(2, 5) gives matchIndex 3, so the text
        // is "3/5".
        String count = this.matchIndex + "/" + this.matchCount;
        if (this.matchCount == -1 || TextUtils.isEmpty(this.keyword)) {
            this.countView.setText("");
        } else {
            this.countView.setText(count);
        }
        // The screen width is read again on every call, so calling refresh after a size change
        // resizes the container to match.
        int containerWidth = DeviceUtils.getScreenWidth(getContext()) - this.smallMargin * 2 - this.cancelWidth - this.inputLeftMargin - this.prevButtonMargin - this.nextButtonMargin - this.buttonWidth * 2;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(containerWidth, this.barHeight - (this.inputVerticalInset * 2));
        params.leftMargin = this.inputLeftMargin;
        this.inputContainer.setLayoutParams(params);
        this.inputContainer.setGravity(Gravity.CENTER_VERTICAL);
        this.countWidth = measureCount(count) + UiUtils.dipToPx(3.0F);
        params = new LinearLayout.LayoutParams(this.countWidth, UiUtils.dipToPx(28.0F));
        params.rightMargin = UiUtils.dipToPx(4.0F);
        this.countView.setGravity(Gravity.CENTER);
        this.countView.setLayoutParams(params);
        this.countView.setPadding(0, 0, 0, 0);
        // The field gets what remains of the container after the counter, the icon, the icon's two
        // margins (16 dp), its own left margin (2 dp) and the counter's right margin (4 dp).
        // Before the first layout pass, searchIcon.getWidth() is 0.
        int inputFieldWidth = containerWidth - this.countWidth - this.searchIcon.getWidth() - (this.smallMargin * 2) - UiUtils.dipToPx(2.0F) - UiUtils.dipToPx(4.0F);
        params = new LinearLayout.LayoutParams(inputFieldWidth, UiUtils.dipToPx(28.0F));
        params.leftMargin = UiUtils.dipToPx(2.0F);
        this.inputField.setLayoutParams(params);
        // Zero matches shows the counter in the disabled colour. Any other count uses the normal
        // input colour.
        if (this.matchCount == 0) {
            this.countView.setTextColor(ResourceLoader.getColor("find_within_page_inputbox_count_disable"));
        } else {
            this.countView.setTextColor(ResourceLoader.getColor("theme_adrbar_text_input_normal"));
        }
        // With exactly one match, stepping would stay on "1/1", so the buttons need at least two
        // matches.
        if (this.matchCount > 1) {
            this.nextButton.setClickable(true);
            this.prevButton.setClickable(true);
        } else {
            this.nextButton.setClickable(false);
            this.prevButton.setClickable(false);
        }
        requestLayout();
        invalidate();
    }

    /**
     * The listener reports a 0-based index, which is shown 1-based. For example, setMatch(0, 4)
     * shows "1/4", and any count of 0 or less sets the index to 0. The forward flag is not read.
     */
    public void setMatch(int index, int count, boolean forward) {
        this.matchCount = count;
        this.matchIndex = this.matchCount > 0 ? index + 1 : 0;
        updateViews();
    }

    // Moves the 1-based match index, wrapping around at both ends
    public void navigate(boolean isNext) {
        if (isNext) {
            this.matchIndex++;
        } else {
            this.matchIndex--;
        }
        // Example with matchCount 3: next from 3 gives 4, which wraps to 1. Previous from 1 gives
        // 0, which wraps to 3.
        if (this.matchIndex > this.matchCount) {
            this.matchIndex = 1;
        } else if (this.matchIndex < 1) {
            this.matchIndex = this.matchCount;
        }
        updateViews();
    }

    @Override
    public void onSkinChanged() {
        super.onSkinChanged();
    }

    /**
     * FindInPageDialog calls this after moving or resizing its window, so the bar's widths follow
     * the new screen width.
     */
    public void refresh() {
        updateViews();
    }

    /**
     * Selecting all the text lets the next keystroke replace the previous keyword.
     */
    public void focusInput() {
        this.inputField.requestFocus();
        this.inputField.selectAll();
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    public FindInPageEditText getInputField() {
        return this.inputField;
    }

    /**
     * Runs the last search again through onKeywordChanged. A null or empty keyword sends nothing.
     */
    public void reapplyKeyword() {
        if (!TextUtils.isEmpty(this.keyword)) {
            onKeywordChanged(this.keyword);
        }
    }

    /**
     * Cancel goes through FindInPageDialog.hide, which dismisses the dialog. This bar is
     * registered as the dismiss listener, so onDismiss also resets it. For previous and next, the
     * listener is called first and then the local counter steps. With no listener, neither
     * happens.
     */
    public void onClick(View view) {
        if (view == this.cancelButton) {
            onActionDone();
            if (FindInPageDialog.getInstance() != null) {
                FindInPageDialog.getInstance().hide();
                if (this.listener != null) {
                    this.listener.cancel();
                    return;
                }
                return;
            }
            return;
        } else if (view == this.prevButton) {
            if (this.listener != null) {
                this.listener.previous();
                navigate(false);
            }
            onActionDone();
            return;
        } else if (view == this.nextButton) {
            if (this.listener != null) {
                this.listener.next();
                navigate(true);
            }
            onActionDone();
            return;
        } else {
            return;
        }
    }

    public void onActionDone() {
    }

    /**
     * setText("") runs first, while the listener is still set, so the watcher sends search("") and
     * stores "" before the fields are reset. After listener.cancel the listener is dropped, so
     * this bar sends no more searches.
     */
    public void onDismiss(DialogInterface dialog) {
        this.inputField.setText("");
        this.keyword = null;
        this.matchCount = 0;
        this.matchIndex = 0;
        this.nextButton.setClickable(false);
        this.prevButton.setClickable(false);
        if (this.listener != null) {
            this.listener.cancel();
            this.listener = null;
        }
    }

    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        return false;
    }
}
