/*
 * Holds one shared SplashManager that decides from the start-logo feature switch whether to show
 * the splash, and builds the splash picture as a standalone bitmap. shouldShowSplash() reads the
 * switch on every call, and createSplash() needs no instance, so the two can be used in either
 * order.
 */
package com.tencent.mtt.miniqb.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

/**
 * The start-up logo of the mid page: whether to show it (the start-logo switch) and the
 * full-screen picture with the logo centred.
 */
public class SplashManager {
    /**
     * Created lazily by getInstance(); never reset once set.
     */
    private static SplashManager instance = null;

    public static class Splash {
        public Bitmap bitmap;
    }

    public static synchronized SplashManager getInstance() {
        if (instance == null) {
            instance = new SplashManager();
        }
        return instance;
    }

    /**
     * Asks FeatureSwitches on every call and keeps no copy, so a changed switch takes effect on
     * the next call.
     */
    public boolean shouldShowSplash(Context context) {
        return FeatureSwitches.getInstance(context).isStartQbLogoEnabled();
    }

    /** A width x height picture, white when opaque, with the logo centred (no logo: blank). */
    public static Splash createSplash(int width, int height, Bitmap logo, boolean opaque) {
        Splash splash = new Splash();
        // Each side is raised to at least 1 because Bitmap.createBitmap throws on a zero or
        // negative size; the width and height used for centring below are the unclamped values.
        splash.bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(splash.bitmap);
        canvas.drawColor(opaque ? Color.WHITE : Color.TRANSPARENT);
        if (logo != null) {
            // Centres the logo at its own size without scaling. For example, 1080x1920 with a
            // 300x300 logo draws its top-left corner at (390, 810).
            canvas.drawBitmap(logo, (width - logo.getWidth()) / 2f, (height - logo.getHeight()) / 2f, null);
        }
        return splash;
    }
}
