/*
 * Keeps one process-wide Resources object and the package name to look names up in.
 * loadResourceApk fills them, and every getter turns a name into an id through getIdentifier and
 * then reads that id. Before any load, resources is null, so ids are 0 and the getters give "",
 * null or 0. Contexts from getThemedContext read the static resources each time they are asked, so
 * they follow a later load.
 */
package com.tencent.mtt.miniqb.basemodule.resource;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import java.lang.reflect.Method;

/**
 * Loads the mini browser's resource apk (miniqbres.apk) and answers its resources by name.
 * Until an apk is loaded, names are looked up in the host context's own package.
 */
public class ResourceLoader {
    private static Context context = null;
    private static Resources resources = null;
    private static String packageName = null;

    public static void loadResourceApk(Context ctx, String apkPath) {
        // The host's values are set first, so any failure below leaves lookups working against the
        // host package.
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        resources = context.getResources();
        packageName = context.getPackageName();
        try {
            AssetManager assets = AssetManager.class.newInstance();
            Method addAssetPath = AssetManager.class.getMethod("addAssetPath", String.class);
            // addAssetPath returns a cookie, which is 0 when the apk could not be added; only a
            // non-zero cookie replaces the host values.
            if ((Integer) addAssetPath.invoke(assets, apkPath) != 0) {
                Resources host = context.getResources();
                resources = new Resources(assets, host.getDisplayMetrics(), host.getConfiguration());
                // The archive's own package name is needed because getIdentifier searches by
                // package; the literal is used when the archive cannot be parsed.
                PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
                packageName = info != null ? info.packageName : "com.tencent.mtt.miniqb";
            }
        } catch (Exception e) {
        }
    }

    /** A context that answers getResources() with the loaded apk's resources. */
    public static Context getContext() {
        // Returns null until loadResourceApk has stored a context.
        return getThemedContext(context, null);
    }

    public static Resources getResources() {
        return resources;
    }

    public static int getIdentifier(String name, String type) {
        // 0 means not found, and every getter below maps it to its empty value.
        return resources == null ? 0 : resources.getIdentifier(name, type, packageName);
    }

    public static String getString(String name) {
        return getString(name, "string");
    }

    /** The string named name of the given resource type ("string"). */
    public static String getString(String name, String type) {
        int id = getIdentifier(name, type);
        return id == 0 ? "" : resources.getString(id);
    }

    public static Drawable getDrawable(String name) {
        int id = getIdentifier(name, "drawable");
        return id == 0 ? null : resources.getDrawable(id, null);
    }

    public static Bitmap getBitmap(String name) {
        int id = getIdentifier(name, "drawable");
        return id == 0 ? null : BitmapFactory.decodeResource(resources, id);
    }

    public static int getColor(String name) {
        int id = getIdentifier(name, "color");
        return id == 0 ? 0 : resources.getColor(id, null);
    }

    public static float getDimension(String name) {
        int id = getIdentifier(name, "dimen");
        return id == 0 ? 0 : resources.getDimension(id);
    }

    public static int getDimensionPixelSize(String name) {
        int id = getIdentifier(name, "dimen");
        return id == 0 ? 0 : resources.getDimensionPixelSize(id);
    }

    public static int getDialogStyle() {
        return getIdentifier("x5_dialogTheme", "style");
    }

    public static int getDialogTheme() {
        // Returns the same id as getDialogStyle.
        return getDialogStyle();
    }

    /**
     * Wraps base so that its resources and theme come from the resource apk, with the named
     * style applied (null for none).
     */
    public static Context getThemedContext(Context base, final String styleName) {
        if (base == null) {
            return null;
        }
        return new ContextWrapper(base) {
            private Resources.Theme theme;

            @Override
            public Resources getResources() {
                return resources != null ? resources : super.getResources();
            }

            @Override
            public AssetManager getAssets() {
                // Assets follow the overridden resources, so the apk's assets come with its
                // resources.
                return getResources().getAssets();
            }

            @Override
            public Resources.Theme getTheme() {
                // The theme is built once, on first use, from whichever resources are current
                // then. A style name that resolves to 0 leaves the plain theme, and force true
                // lets the style override attributes that are already set.
                if (theme == null) {
                    theme = getResources().newTheme();
                    int id = styleName == null ? 0 : getIdentifier(styleName, "style");
                    if (id != 0) {
                        theme.applyStyle(id, true);
                    }
                }
                return theme;
            }
        };
    }
}
