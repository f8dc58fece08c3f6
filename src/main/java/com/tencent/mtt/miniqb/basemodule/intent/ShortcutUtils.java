/*
 * createShortcut broadcasts a launcher install request whose tap intent opens the target URI, then
 * adds that target to a string set in preferences. isShortcutExist only checks membership in that
 * set, so it knows about shortcuts made through createShortcut, not about what the launcher
 * actually holds.
 */
package com.tencent.mtt.miniqb.basemodule.intent;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;

import java.util.HashSet;
import java.util.Set;

/**
 * Launcher shortcuts that reopen a page in the mini browser. Each shortcut's target
 * ("mttbrowser://miniqb/ch=icon?url=<url>") is recorded in the shared preferences file
 * "miniqb_shortcut", which is what isShortcutExist looks up.
 */
public class ShortcutUtils {
    private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
    private static final String PREFS = "miniqb_shortcut";
    private static final String KEY_TARGETS = "targets";

    public static void createShortcut(Context context, String title, String url, Bitmap icon) {
        String target = "mttbrowser://miniqb/ch=icon?url=" + url;
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
        Intent install = new Intent(ACTION_INSTALL_SHORTCUT);
        install.putExtra(Intent.EXTRA_SHORTCUT_INTENT, open);
        install.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
        if (icon != null) {
            install.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
        }
        // Asks the launcher not to add a second icon for the same intent.
        install.putExtra("duplicate", false);
        context.sendBroadcast(install);

        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // The set returned by getStringSet must not be changed in place, so it is copied before
        // adding; a repeated target is stored once.
        Set<String> targets = new HashSet<>(sp.getStringSet(KEY_TARGETS, new HashSet<String>()));
        targets.add(target);
        sp.edit().putStringSet(KEY_TARGETS, targets).apply();
    }

    /**
     * target must be the full URI string built in createShortcut, not the bare page url.
     */
    public static boolean isShortcutExist(Context context, String target) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getStringSet(KEY_TARGETS, new HashSet<String>()).contains(target);
    }
}
