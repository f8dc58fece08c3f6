/*
 * Shows an icon either centred by hand in onDraw (style 0) or as the left compound drawable beside
 * the label (any other style). The icon setters load named resources, tint mutated copies with
 * skin colour keys, combine the pressed and default copies in a StateListDrawable and pass it to
 * setImageDrawable. setImageDrawable applies the stored alpha, then either sizes and redraws the
 * view or hands the icon to TextView. In style 0 TextView does not know the icon, so
 * drawableStateChanged forwards the pressed state to it. iconAlpha is shared by setAlpha and the
 * icon setters and applies to every later icon.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;

import com.tencent.mtt.miniqb.basemodule.resource.ResourceLoader;
import com.tencent.mtt.miniqb.basemodule.ui.skin.SkinResources;

/**
 * A button showing an icon, optionally with a label: style 0 is the icon alone, centred; style 1
 * puts the icon left of the label. Icons are named resources, tinted by a colour key ("mask") per state.
 */
public class ImageTextButton extends QBTextView {
    private final int style;
    private Drawable icon;
    private int iconAlpha = 255;

    public ImageTextButton(Context context) {
        this(context, 0);
    }

    public ImageTextButton(Context context, int style) {
        super(context);
        this.style = style;
        setGravity(Gravity.CENTER);
        setClickable(true);
    }

    /**
     * Normal and pressed show the same icon, tinted by mask and pressedMask. imageId and
     * pressedImageId are background images (NONE for none).
     */
    public void setIconIds(String iconName, String mask, int imageId, String pressedMask, int pressedImageId, int alpha) {
        // This call comes first so that, when pressedImageId is given, the state-list background
        // built below replaces the plain imageId background this call set.
        setPressedIconIds(iconName, mask, iconName, pressedMask, imageId, alpha);
        if (pressedImageId != WidgetConstants.NONE && ResourceLoader.getResources() != null) {
            StateListDrawable background = new StateListDrawable();
            // The pressed entry is added before the empty state set because a StateListDrawable
            // uses the first entry that matches, and an empty set matches every state.
            background.addState(new int[]{android.R.attr.state_pressed}, ResourceLoader.getResources().getDrawable(pressedImageId, null));
            if (imageId != WidgetConstants.NONE) {
                background.addState(new int[]{}, ResourceLoader.getResources().getDrawable(imageId, null));
            }
            setBackground(background);
        }
    }

    public void setPressedIconIds(String iconName, String mask, String pressedIconName, String pressedMask, int imageId, int alpha) {
        iconAlpha = alpha;
        StateListDrawable states = new StateListDrawable();
        Drawable pressed = tinted(pressedIconName, pressedMask);
        Drawable normal = tinted(iconName, mask);
        if (pressed != null) {
            states.addState(new int[]{android.R.attr.state_pressed}, pressed);
        }
        if (normal != null) {
            states.addState(new int[]{}, normal);
        }
        if (imageId != WidgetConstants.NONE) {
            QBView.applyBackground(this, imageId, null);
        }
        // Without a normal icon nothing is shown, even when a pressed icon loaded.
        setImageDrawable(normal == null ? null : states);
    }

    public void setIcon(String iconName) {
        setImageDrawable(ResourceLoader.getDrawable(iconName));
    }

    public void setImageDrawable(Drawable drawable) {
        icon = drawable;
        if (icon != null) {
            icon.setAlpha(iconAlpha);
            // Bounds start at the intrinsic size so setCompoundDrawables has a size to lay out; in
            // style 0, onDraw moves them to the centre.
            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        }
        if (style == 0) {
            setMinimumWidth(icon == null ? 0 : icon.getIntrinsicWidth());
            setMinimumHeight(icon == null ? 0 : icon.getIntrinsicHeight());
            invalidate();
        } else {
            setCompoundDrawables(icon, null, null, null);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // setState returns true only when the drawable's look changed, so the view is redrawn only
        // then.
        if (style == 0 && icon != null && icon.setState(getDrawableState())) {
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (style == 0 && icon != null) {
            // Example: a 48 px icon in a 100 x 60 view gets left 26 and top 6.
            int left = (getWidth() - icon.getIntrinsicWidth()) / 2;
            int top = (getHeight() - icon.getIntrinsicHeight()) / 2;
            icon.setBounds(left, top, left + icon.getIntrinsicWidth(), top + icon.getIntrinsicHeight());
            icon.draw(canvas);
        }
    }

    /** The icon's alpha, 0..255. */
    public void setAlpha(int alpha) {
        // Stored as well, so icons passed to setImageDrawable later get the same alpha.
        iconAlpha = alpha;
        if (icon != null) {
            icon.setAlpha(alpha);
        }
    }

    public void setLabel(String label) {
        setText(label);
    }

    public void setLabelSize(float px) {
        setTextSize(px);
    }

    public void setIconSpacing(int px) {
        setCompoundDrawablePadding(px);
    }

    public void setLabelColorKeys(String normalKey, String pressedKey) {
        setTextColor(ThemeTextView.pressedColors(normalKey, pressedKey));
    }

    private static Drawable tinted(String iconName, String maskKey) {
        Drawable d = iconName == null ? null : ResourceLoader.getDrawable(iconName);
        if (d == null) {
            return null;
        }
        // mutate gives this drawable its own state, so the colour filter does not spread to other
        // drawables loaded from the same resource; SRC_ATOP then paints the skin colour over the
        // icon's opaque pixels and keeps its shape.
        d = d.mutate();
        if (maskKey != null) {
            d.setColorFilter(SkinResources.getColor(maskKey), PorterDuff.Mode.SRC_ATOP);
        }
        return d;
    }
}
