/*
 * Persists small flags, counters and timestamps for menus, update popups and dialogs in one
 * private SharedPreferences file named tbs_mid_page_setting. Each setter and getter pair reads and
 * writes the same key. Every method reopens the file from the given Context, so the class keeps no
 * state of its own. Setters use commit, which writes synchronously on the calling thread, and its
 * success result is discarded. Getters fall back to a per-key default when nothing has been stored
 * yet.
 */
package com.tencent.mtt.miniqb.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class MidPageSettings {
    /**
     * Stored as an int; getMenuClickNum returns 0 until this has been called.
     */
    public static void setMenuClickNum(Context context, int num) {
        SharedPreferences preferences = context.getSharedPreferences(
                "tbs_mid_page_setting", Context.MODE_PRIVATE);
        preferences.edit().putInt("key_menu_click_num", num).commit();
    }

    public static int getMenuClickNum(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                "tbs_mid_page_setting", Context.MODE_PRIVATE);
        return preferences.getInt("key_menu_click_num", 0);
    }

    public static void setMenuShowTime(Context context, long time) {
        SharedPreferences preferences = context.getSharedPreferences(
                "tbs_mid_page_setting", Context.MODE_PRIVATE);
        preferences.edit().putLong("key_menu_show_time", time).commit();
    }

    public static long getMenuShowTime(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                "tbs_mid_page_setting", Context.MODE_PRIVATE);
        // -1 means the menu show time has never been recorded, so callers can tell an unset time
        // from a stored one as long as -1 is never stored.
        return preferences.getLong("key_menu_show_time", -1);
    }

    /**
     * 更新相关的
     */
    public static void setWifiControlStatus(Context context, boolean status) {
        // Key key_update_qb_wifi_control_status; the matching getter treats a missing value as
        // true, so the flag is on until false is explicitly stored.
        SharedPreferences preferences = context.getSharedPreferences(
                "tbs_mid_page_setting", Context.MODE_PRIVATE);
        preferences.edit().putBoolean("key_update_qb_wifi_control_status", status)
                .commit();
    }

    public static boolean getWifiControlStatus(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                "tbs_mid_page_setting", Context.MODE_PRIVATE);
        return preferences.getBoolean("key_update_qb_wifi_control_status", true);
    }

    public static void setWifiControlFileReaderStatus(Context context,
            boolean status) {
        SharedPreferences preferences = context.getSharedPreferences(
                "tbs_mid_page_setting", Context.MODE_PRIVATE);
        // Uses a separate key from the general flag above; both default to true, and changing one
        // does not affect the other.
        preferences.edit().putBoolean(
                "key_update_qb_wifi_control_file_reader_status",
                status).commit();
    }

    public static boolean getWifiControlFileReaderStatus(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                "tbs_mid_page_setting", Context.MODE_PRIVATE);
        return preferences.getBoolean(
                "key_update_qb_wifi_control_file_reader_status",
                true);
    }

    public static void setPopupShowFileReaderStatus(Context context,
            boolean status) {
        SharedPreferences preferences = context.getSharedPreferences(
                "tbs_mid_page_setting", Context.MODE_PRIVATE);
        preferences.edit().putBoolean(
                "key_update_qb_popup_show_file_reader_status", status)
                .commit();
    }

    public static boolean getPopupShowFileReaderStatus(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                "tbs_mid_page_setting", Context.MODE_PRIVATE);
        // Unlike the two control flags, this one defaults to false until set.
        return preferences.getBoolean(
                "key_update_qb_popup_show_file_reader_status", false);
    }

    public static void setUpdateClickNum(Context context, int num) {
        SharedPreferences preferences = context.getSharedPreferences(
                "tbs_mid_page_setting", Context.MODE_PRIVATE);
        // Writes key_update_click_num; a later write replaces the earlier count rather than adding
        // to it.
        preferences.edit().putInt("key_update_click_num", num).commit();
    }

    public static void setLastUpdateQbPopupShowedTime(Context context,
            long time) {
        SharedPreferences preferences = context.getSharedPreferences(
                "tbs_mid_page_setting", Context.MODE_PRIVATE);
        preferences.edit().putLong("key_update_last_time_updateqb_popup_showed",
                time).commit();
    }

    public static long getLastUpdateQbPopupShowedTime(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                "tbs_mid_page_setting", Context.MODE_PRIVATE);
        // Defaults to 0, while the menu and block-dialog times default to -1, so a caller checking
        // for "never set" must compare against the default of that particular key.
        return preferences.getLong("key_update_last_time_updateqb_popup_showed",
                0);
    }

    public static void setXlsSwitchFirstTimeOpen(Context context,
            boolean firsttimeopen) {
        SharedPreferences preferences = context.getSharedPreferences(
                "tbs_mid_page_setting", Context.MODE_PRIVATE);
        preferences.edit().putBoolean("key_update_xls_switch_firsttime_open",
                firsttimeopen).commit();
    }

    public static boolean getXlsSwitchFirstTimeOpen(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                "tbs_mid_page_setting", Context.MODE_PRIVATE);
        // Defaults to true, so a fresh install reads true until a setter stores false.
        return preferences.getBoolean("key_update_xls_switch_firsttime_open",
                true);
    }

    public static void setLastInstBlockDialogShowTime(Context context,
                                                                       long time) {
        SharedPreferences preferences = context.getSharedPreferences(
                "tbs_mid_page_setting", Context.MODE_PRIVATE);
        preferences.edit().putLong("key_last_inst_block_dialog_show_time",
                time).commit();
    }

    public static long getLastInstBlockDialogShowTime(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                "tbs_mid_page_setting", Context.MODE_PRIVATE);
        // Returns -1 when no block-dialog time has been stored.
        return preferences.getLong("key_last_inst_block_dialog_show_time",
                -1);
    }
}
