/*
 * Loads the resource package named by the miniqb.res system property, builds a FeedbackButton and
 * inspects the ImageView that is its first child. One test reads the top-left pixel of the art for
 * day and night mode, and the other reads the layout size that scaleToFit gives the image. NATIVE
 * graphics mode gives real bitmaps, so getPixel reads actual image data.
 */
package com.tencent.mtt.miniqb.base.ui.menu;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.tencent.mtt.miniqb.basemodule.resource.ResourceLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The menu's feedback button: its art follows day/night, and it scales to fit the row. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedbackButtonTest {
    private FeedbackButton button;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        ResourceLoader.loadResourceApk(app, System.getProperty("miniqb.res"));
        button = new FeedbackButton(app);
    }

    /**
     * Assumes child 0 is an ImageView holding a BitmapDrawable; if it is anything else, the cast
     * throws and the test fails.
     */
    private int shownPixel() {
        ImageView image = (ImageView) button.getChildAt(0);
        Bitmap bmp = ((BitmapDrawable) image.getDrawable()).getBitmap();
        return bmp.getPixel(0, 0);
    }

    @Test
    public void nightModeSwapsTheArtAndDayModeRestoresIt() {
        int day = shownPixel();
        button.setDayMode(false);
        int night = shownPixel();
        // Switching back before the asserts means the restore is checked against the day pixel
        // captured at the start.
        button.setDayMode(true);
        assertEquals(0xffe8e8e8, day);
        assertEquals(0xff444444, night);
        assertEquals(day, shownPixel());
    }

    @Test
    public void scaleToFitKeepsTheAspectRatioInsideTheBox() {
        // The 96x40 art in a 48x40 box: width limits, so the scale is one half.
        button.scaleToFit(48, 40);
        ImageView image = (ImageView) button.getChildAt(0);
        assertEquals(48, image.getLayoutParams().width);
        // 48 / 96 gives 0.5, and 40 × 0.5 gives 20, which stays under the 40 height limit.
        assertEquals(20, image.getLayoutParams().height);
    }
}
