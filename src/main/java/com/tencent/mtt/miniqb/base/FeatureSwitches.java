/*
 * Answers feature-flag questions for the current host app by layering three sources: a debug
 * override, a stored preference read through SmttServiceProxy, and a built-in table of per-host
 * defaults. The constructor maps the app's package name to a host index in hostPackages, and
 * buildKey joins a flag name, a version string and that index into a map key. Getters usually call
 * getBoolPref or getStringPref with a default taken from getConfigBool or getConfigString. Those
 * two fill the static default maps once on first use and try the current-version key before the
 * fixed fallback-version key. getInstance also refreshes the static isDebugEnv, which makes most
 * boolean getters return true.
 */
package com.tencent.mtt.miniqb.base;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mtt.miniqb.utils.MiniQbInfoUtils;

import java.util.HashMap;
import java.util.Map;

public class FeatureSwitches {

    /**
     * Position in this array is the host index. A package name that matches no entry keeps index
     * 0, whose entry is empty, so it shares slot 0's defaults.
     */
    public static final String[] hostPackages = new String[]{"", "com.tencent.mm", "com.tencent.mobileqq", "com.qzone", "com.tencent.x5sdk.demo", "com.tencent.mtt"};
    private static FeatureSwitches instance = null;
    /**
     * Zero-length array used only as the monitor for creating the singleton.
     */
    private static byte[] lock = new byte[0];
    private Context appContext = null;
    private String packageName = "";
    /**
     * Stays within 0..5 because it is an index into hostPackages; buildKey still clamps it.
     */
    private int hostIndex = 0;
    /**
     * Computed once when the class loads; it forms the first key that getConfigBool and
     * getConfigString try.
     */
    private static final String miniQbVersion = MiniQbInfoUtils.getWholeMiniQbVersion();

    private FeatureSwitches(Context context) {
        // The application context is kept rather than the caller's, so the singleton does not hold
        // the shorter-lived context it was given.
        this.appContext = context.getApplicationContext();
        this.packageName = this.appContext.getPackageName();
        this.hostIndex = 0;

        // Linear scan where the first match wins, e.g. a package equal to hostPackages[4] gives
        // hostIndex 4.
        for (int i = 0; i < hostPackages.length; ++i) {
            if (hostPackages[i].equals(this.packageName)) {
                this.hostIndex = i;
                break;
            }
        }

    }

    private int getIntPref(String key, int defaultValue) {
        // SmttServiceProxy returns defaultValue when the key is empty, the service is unavailable
        // or it does not answer with an Integer.
        return SmttServiceProxy.getInstance().getPreferenceInt(key, defaultValue);
    }

    /**
     * The context argument only matters on the call that creates the instance; later calls ignore
     * it.
     */
    public static FeatureSwitches getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new FeatureSwitches(context);
                }
            }
        }

        // Runs on every call, not just the first, so the static isDebugEnv follows the service's
        // latest answer each time a caller fetches the instance. It stays false while the service
        // is unavailable.
        isDebugEnv = SmttServiceProxy.getInstance().isDebugMiniQbEnv();
        return instance;
    }

    private String getStringPref(String key, String defaultValue) {
        String ret = SmttServiceProxy.getInstance().getPreference(key);
        // An empty or null stored value counts as unset and yields defaultValue; any non-empty
        // stored value overrides the built-in table.
        return !TextUtils.isEmpty(ret) ? ret : defaultValue;
    }

    /**
     * Key format is name_version_index. For example, buildKey("ANDROID_MIDPAGE_START_QBLOGO", "",
     * 7) gives ANDROID_MIDPAGE_START_QBLOGO_01011000_0, since an empty version becomes the
     * fallback string and 7 is out of range.
     */
    private static String buildKey(String prefName, String version, int hostIndex) {
        int index = hostIndex;
        // Indices outside 0..5, the positions of hostPackages, fall back to slot 0.
        if (hostIndex > 5 || hostIndex < 0) {
            index = 0;
        }

        return prefName + "_" + (TextUtils.isEmpty(version) ? "01011000" : version) + "_" + String.valueOf(index);
    }

    // Stored value 0/1 maps to false/true; anything else falls back to the default.
    private boolean getBoolPref(String key, boolean defaultValue) {
        // -1 is requested as the fallback, so an unavailable service or a missing key lands in the
        // default branch.
        int value = this.getIntPref(key, -1);
        switch (value) {
            case 0:
                return false;
            case 1:
                return true;
            default:
                return defaultValue;
        }
    }

    /**
     * Set once loadTestDefaults has put its entries into stringConfig; only that synchronized
     * method reads or writes it.
     */
    private static boolean testConfigLoaded = false;

    /**
     * Shared by all instances; loadTestDefaults and loadSwitchDefaults fill it, and after that it
     * is only read.
     */
    private static Map<String, String> stringConfig = new HashMap<String, String>();

    /**
     * Returns "" rather than null when the name is empty or no entry exists for this host. For
     * example, ANDROID_MIDPAGE_EXIT_HOMEPAGE has no slot 5 entry, so host index 5 gets "".
     */
    private String getConfigString(String prefName) {
        String ret = null;
        if (!TextUtils.isEmpty(prefName)) {
            // Both loaders run before the lookup because stringConfig gets entries from each;
            // their flags make repeat calls do nothing.
            loadTestDefaults();
            loadSwitchDefaults();
            // Defaults are stored only under the fallback version, so this first lookup hits only
            // when miniQbVersion is empty or equal to that string. Otherwise the second lookup
            // supplies the value.
            String key = buildKey(prefName, miniQbVersion, this.hostIndex);
            ret = stringConfig.get(key);
            if (ret == null) {
                key = buildKey(prefName, "01011000", this.hostIndex);
                ret = stringConfig.get(key);
            }
        }
        return ret == null ? "" : ret;
    }

    /**
     * Guards loadSwitchDefaults so that its puts happen only once.
     */
    private static boolean switchConfigLoaded = false;

    /**
     * Per-host boolean defaults keyed by buildKey; a key that is missing reads as false in
     * getConfigBool.
     */
    private static Map<String, Boolean> boolConfig = new HashMap<String, Boolean>();

    /**
     * Unlike getConfigString, this loads only the switch table, because that method is the only
     * one that puts into boolConfig.
     */
    private boolean getConfigBool(String prefName) {
        Boolean ret = null;
        if (!TextUtils.isEmpty(prefName)) {
            loadSwitchDefaults();
            String key = buildKey(prefName, miniQbVersion, hostIndex);
            if (boolConfig.containsKey(key)) {
                ret = boolConfig.get(key);
            }
            if (ret == null) {
                // If neither key exists, e.g. a name that was never registered, ret stays null and
                // the method returns false.
                key = buildKey(prefName, "01011000", hostIndex);
                ret = boolConfig.get(key);
            }
        }

        return ret == null ? false : ret.booleanValue();
    }

    /**
     * Static and synchronized on the class, so concurrent first calls from any instance fill the
     * maps once; the flag is set only after all the puts.
     */
    private static synchronized void loadSwitchDefaults() {
        if (!switchConfigLoaded) {
            //feature silent download
            boolConfig.put(buildKey("TBS_GENERAL_FEATURE_SWITCH_QB_SILENT_DOWNLOAD", "01011000", 0), false);
            boolConfig.put(buildKey("TBS_GENERAL_FEATURE_SWITCH_QB_SILENT_DOWNLOAD", "01011000", 1), false);
            boolConfig.put(buildKey("TBS_GENERAL_FEATURE_SWITCH_QB_SILENT_DOWNLOAD", "01011000", 2), true);
            boolConfig.put(buildKey("TBS_GENERAL_FEATURE_SWITCH_QB_SILENT_DOWNLOAD", "01011000", 3), false);
            boolConfig.put(buildKey("TBS_GENERAL_FEATURE_SWITCH_QB_SILENT_DOWNLOAD", "01011000", 4), true);
            boolConfig.put(buildKey("TBS_GENERAL_FEATURE_SWITCH_QB_SILENT_DOWNLOAD", "01011000", 5), false);

            boolConfig.put(buildKey("ANDROID_MIDPAGE_INST_BLOCK_DLG", "01011000", 0), false);
            boolConfig.put(buildKey("ANDROID_MIDPAGE_INST_BLOCK_DLG", "01011000", 1), false);
            boolConfig.put(buildKey("ANDROID_MIDPAGE_INST_BLOCK_DLG", "01011000", 2), false);
            boolConfig.put(buildKey("ANDROID_MIDPAGE_INST_BLOCK_DLG", "01011000", 3), false);
            boolConfig.put(buildKey("ANDROID_MIDPAGE_INST_BLOCK_DLG", "01011000", 4), true);
            boolConfig.put(buildKey("ANDROID_MIDPAGE_INST_BLOCK_DLG", "01011000", 5), false);

            boolConfig.put(buildKey("ANDROID_MIDPAGE_DOWNLOAD_DATA_SHARE", "01011000", 0), true);
            boolConfig.put(buildKey("ANDROID_MIDPAGE_DOWNLOAD_DATA_SHARE", "01011000", 1), true);
            boolConfig.put(buildKey("ANDROID_MIDPAGE_DOWNLOAD_DATA_SHARE", "01011000", 2), true);
            boolConfig.put(buildKey("ANDROID_MIDPAGE_DOWNLOAD_DATA_SHARE", "01011000", 3), true);
            boolConfig.put(buildKey("ANDROID_MIDPAGE_DOWNLOAD_DATA_SHARE", "01011000", 4), true);
            boolConfig.put(buildKey("ANDROID_MIDPAGE_DOWNLOAD_DATA_SHARE", "01011000", 5), true);

            boolConfig.put(buildKey("ANDROID_MIDPAGE_INSTALL_QB_TIPS", "01011000", 0), false);
            boolConfig.put(buildKey("ANDROID_MIDPAGE_INSTALL_QB_TIPS", "01011000", 1), false);
            boolConfig.put(buildKey("ANDROID_MIDPAGE_INSTALL_QB_TIPS", "01011000", 2), false);
            boolConfig.put(buildKey("ANDROID_MIDPAGE_INSTALL_QB_TIPS", "01011000", 3), false);
            boolConfig.put(buildKey("ANDROID_MIDPAGE_INSTALL_QB_TIPS", "01011000", 4), false);
            boolConfig.put(buildKey("ANDROID_MIDPAGE_INSTALL_QB_TIPS", "01011000", 5), false);

            boolConfig.put(buildKey("TBS_GENERAL_FEATURE_SWITCH_MINIQB_CLIPBOARD", "01011000", 0), false);
            boolConfig.put(buildKey("TBS_GENERAL_FEATURE_SWITCH_MINIQB_CLIPBOARD", "01011000", 1), true);
            boolConfig.put(buildKey("TBS_GENERAL_FEATURE_SWITCH_MINIQB_CLIPBOARD", "01011000", 2), true);
            boolConfig.put(buildKey("TBS_GENERAL_FEATURE_SWITCH_MINIQB_CLIPBOARD", "01011000", 3), true);
            boolConfig.put(buildKey("TBS_GENERAL_FEATURE_SWITCH_MINIQB_CLIPBOARD", "01011000", 4), true);
            boolConfig.put(buildKey("TBS_GENERAL_FEATURE_SWITCH_MINIQB_CLIPBOARD", "01011000", 5), false);

            // String entries cover only slots 0..4, so with no slot 5 entry getConfigString gives
            // "" there. The slot 4 value uses the [subtype:flag|...] format that isSubtypeEnabled
            // parses.
            stringConfig.put(buildKey("ANDROID_MIDPAGE_EXIT_HOMEPAGE", "01011000", 0), "");
            stringConfig.put(buildKey("ANDROID_MIDPAGE_EXIT_HOMEPAGE", "01011000", 1), "");
            stringConfig.put(buildKey("ANDROID_MIDPAGE_EXIT_HOMEPAGE", "01011000", 2), "");
            stringConfig.put(buildKey("ANDROID_MIDPAGE_EXIT_HOMEPAGE", "01011000", 3), "");
            stringConfig.put(buildKey("ANDROID_MIDPAGE_EXIT_HOMEPAGE", "01011000", 4), "[1:0|2:1|3:0|13:0]");

            boolConfig.put(buildKey("ANDROID_MIDPAGE_AUTO_DESTORY", "01011000", 0), true);
            boolConfig.put(buildKey("ANDROID_MIDPAGE_AUTO_DESTORY", "01011000", 1), true);
            boolConfig.put(buildKey("ANDROID_MIDPAGE_AUTO_DESTORY", "01011000", 2), true);
            boolConfig.put(buildKey("ANDROID_MIDPAGE_AUTO_DESTORY", "01011000", 3), true);
            boolConfig.put(buildKey("ANDROID_MIDPAGE_AUTO_DESTORY", "01011000", 4), true);
            boolConfig.put(buildKey("ANDROID_MIDPAGE_AUTO_DESTORY", "01011000", 5), true);

            boolConfig.put(buildKey("ANDROID_MIDPAGE_CAN_OPEN_FILE_READER", "01011000", 0), true);
            boolConfig.put(buildKey("ANDROID_MIDPAGE_CAN_OPEN_FILE_READER", "01011000", 1), true);
            boolConfig.put(buildKey("ANDROID_MIDPAGE_CAN_OPEN_FILE_READER", "01011000", 2), false);
            boolConfig.put(buildKey("ANDROID_MIDPAGE_CAN_OPEN_FILE_READER", "01011000", 3), false);
            boolConfig.put(buildKey("ANDROID_MIDPAGE_CAN_OPEN_FILE_READER", "01011000", 4), true);
            boolConfig.put(buildKey("ANDROID_MIDPAGE_CAN_OPEN_FILE_READER", "01011000", 5), true);

            stringConfig.put(buildKey("ANDROID_MIDPAGE_OPEN_MINIQB_SUBTYPE", "01011000", 0), "");
            // Same [subtype:flag|...] format, set for slots 1 and 4; slot 5 is absent.
            stringConfig.put(buildKey("ANDROID_MIDPAGE_OPEN_MINIQB_SUBTYPE", "01011000", 1), "[100:1|101:1|102:0|103:0]");
            stringConfig.put(buildKey("ANDROID_MIDPAGE_OPEN_MINIQB_SUBTYPE", "01011000", 2), "");
            stringConfig.put(buildKey("ANDROID_MIDPAGE_OPEN_MINIQB_SUBTYPE", "01011000", 3), "");
            stringConfig.put(buildKey("ANDROID_MIDPAGE_OPEN_MINIQB_SUBTYPE", "01011000", 4), "[100:1|101:1|102:0|103:0]");

            boolConfig.put(buildKey("ANDROID_MIDPAGE_ALLOW_SILENT_DOWNLOAD_QB", "01011000", 0), true);
            boolConfig.put(buildKey("ANDROID_MIDPAGE_ALLOW_SILENT_DOWNLOAD_QB", "01011000", 1), false);
            boolConfig.put(buildKey("ANDROID_MIDPAGE_ALLOW_SILENT_DOWNLOAD_QB", "01011000", 2), false);
            boolConfig.put(buildKey("ANDROID_MIDPAGE_ALLOW_SILENT_DOWNLOAD_QB", "01011000", 3), false);
            boolConfig.put(buildKey("ANDROID_MIDPAGE_ALLOW_SILENT_DOWNLOAD_QB", "01011000", 4), true);
            boolConfig.put(buildKey("ANDROID_MIDPAGE_ALLOW_SILENT_DOWNLOAD_QB", "01011000", 5), true);

            boolConfig.put(buildKey("ANDROID_FILE_READER_NONSUPPORT_GRAY", "01011000", 0), true);
            boolConfig.put(buildKey("ANDROID_FILE_READER_NONSUPPORT_GRAY", "01011000", 1), false);
            boolConfig.put(buildKey("ANDROID_FILE_READER_NONSUPPORT_GRAY", "01011000", 2), false);
            boolConfig.put(buildKey("ANDROID_FILE_READER_NONSUPPORT_GRAY", "01011000", 3), false);
            boolConfig.put(buildKey("ANDROID_FILE_READER_NONSUPPORT_GRAY", "01011000", 4), true);
            boolConfig.put(buildKey("ANDROID_FILE_READER_NONSUPPORT_GRAY", "01011000", 5), true);

            boolConfig.put(buildKey("ANDROID_FILE_READER_EDIT_BUTTON_GRAY", "01011000", 0), false);
            boolConfig.put(buildKey("ANDROID_FILE_READER_EDIT_BUTTON_GRAY", "01011000", 1), false);
            boolConfig.put(buildKey("ANDROID_FILE_READER_EDIT_BUTTON_GRAY", "01011000", 2), false);
            boolConfig.put(buildKey("ANDROID_FILE_READER_EDIT_BUTTON_GRAY", "01011000", 3), false);
            boolConfig.put(buildKey("ANDROID_FILE_READER_EDIT_BUTTON_GRAY", "01011000", 4), true);
            boolConfig.put(buildKey("ANDROID_FILE_READER_EDIT_BUTTON_GRAY", "01011000", 5), false);

            boolConfig.put(buildKey("ANDROID_MIDPAGE_START_QBLOGO", "01011000", 0), false);
            boolConfig.put(buildKey("ANDROID_MIDPAGE_START_QBLOGO", "01011000", 1), false);
            boolConfig.put(buildKey("ANDROID_MIDPAGE_START_QBLOGO", "01011000", 2), false);
            boolConfig.put(buildKey("ANDROID_MIDPAGE_START_QBLOGO", "01011000", 3), false);
            boolConfig.put(buildKey("ANDROID_MIDPAGE_START_QBLOGO", "01011000", 4), true);
            boolConfig.put(buildKey("ANDROID_MIDPAGE_START_QBLOGO", "01011000", 5), false);

            boolConfig.put(buildKey("ANDROID_MIDPAGE_ALLOW_AD_PUSH", "01011000", 0), false);
            boolConfig.put(buildKey("ANDROID_MIDPAGE_ALLOW_AD_PUSH", "01011000", 1), false);
            boolConfig.put(buildKey("ANDROID_MIDPAGE_ALLOW_AD_PUSH", "01011000", 2), false);
            boolConfig.put(buildKey("ANDROID_MIDPAGE_ALLOW_AD_PUSH", "01011000", 3), false);
            boolConfig.put(buildKey("ANDROID_MIDPAGE_ALLOW_AD_PUSH", "01011000", 4), true);
            boolConfig.put(buildKey("ANDROID_MIDPAGE_ALLOW_AD_PUSH", "01011000", 5), false);

            // Each listed slot defaults to "3"; slot 5 has no entry and reads as "".
            stringConfig.put(buildKey("ANDROID_MIDPAGE_MENU_SHOW_REDSPOT", "01011000", 0), "3");
            stringConfig.put(buildKey("ANDROID_MIDPAGE_MENU_SHOW_REDSPOT", "01011000", 1), "3");
            stringConfig.put(buildKey("ANDROID_MIDPAGE_MENU_SHOW_REDSPOT", "01011000", 2), "3");
            stringConfig.put(buildKey("ANDROID_MIDPAGE_MENU_SHOW_REDSPOT", "01011000", 3), "3");
            stringConfig.put(buildKey("ANDROID_MIDPAGE_MENU_SHOW_REDSPOT", "01011000", 4), "3");

            switchConfigLoaded = true;
        }
    }

    /**
     * Static, so every instance sees the value most recently fetched by getInstance. When it is
     * true, most boolean getters return true without reading any preference.
     */
    public static boolean isDebugEnv = false;

    /**
     * Puts sample entries under the flag name midpage_test_str_pref0 into stringConfig. It is
     * called before every string lookup but does work only the first time.
     */
    private static synchronized void loadTestDefaults() {
        if (!testConfigLoaded) {
            stringConfig.put(buildKey("midpage_test_str_pref0", "01011000", 0), "test0_0");
            stringConfig.put(buildKey("midpage_test_str_pref0", "01011000", 1), "test0_1");
            stringConfig.put(buildKey("midpage_test_str_pref0", "01011000", 2), "test0_2");
            stringConfig.put(buildKey("midpage_test_str_pref0", "01011000", 3), "test0_3");
            stringConfig.put(buildKey("midpage_test_str_pref0", "01011000", 4), "test0_5");
            stringConfig.put(buildKey("midpage_test_str_pref0", "01011000", 5), "test0_4");
            testConfigLoaded = true;
        }
    }

    public boolean isClipboardEnabled() {
        // Precedence for getters of this shape is debug mode, then a stored 0/1 preference, then
        // the per-host default. For example, host index 0 with nothing stored and debug off gives
        // false from the table.
        return isDebugEnv ? true : getBoolPref("TBS_GENERAL_FEATURE_SWITCH_MINIQB_CLIPBOARD", getConfigBool("TBS_GENERAL_FEATURE_SWITCH_MINIQB_CLIPBOARD"));
    }

    // Looks up "<subtype>:<flag>" in a config like "[1:0|2:1|3:0]"; flag "0" disables.
    public boolean isSubtypeEnabled(String subtype) {
        // An empty subtype, an empty config, a subtype that is not listed, or no character after
        // the colon all yield true, so only an explicit "0" disables. This method ignores
        // isDebugEnv.
        if (!TextUtils.isEmpty(subtype)) {
            // A stored value overrides the per-host default; for host index 4 the default is
            // [1:0|2:1|3:0|13:0].
            String pref = this.getStringPref("ANDROID_MIDPAGE_EXIT_HOMEPAGE", getConfigString("ANDROID_MIDPAGE_EXIT_HOMEPAGE"));

            if (!TextUtils.isEmpty(pref)) {
                int i = -1;
                // Matching with the leading [ or | stops subtype 3 from matching inside 13:. In
                // the example above, "|3:" sits at index 8.
                if (pref.contains("[" + subtype + ":")) {
                    i = pref.indexOf("[" + subtype + ":");
                } else if (pref.contains("|" + subtype + ":")) {
                    i = pref.indexOf("|" + subtype + ":");
                }

                if (i >= 0) {
                    String res = null;

                    try {
                        // Reads the one character after the delimiter, the subtype and the colon.
                        // For index 8 and subtype "3" this is substring(11, 12) = "0", so the
                        // method returns false. A flag longer than one character is cut to its
                        // first character, and a colon at the very end throws, leaving res null.
                        res = pref.substring(i + 2 + subtype.length(), i + 2 + subtype.length() + 1);
                    } catch (Exception ex) {
                    }

                    if (!TextUtils.isEmpty(res)) {
                        return !res.equalsIgnoreCase("0");
                    }
                }
            }
        }

        return true;
    }

    public boolean isInstallBlockDlgEnabled() {
        return isDebugEnv ? true : this.getBoolPref("ANDROID_MIDPAGE_INST_BLOCK_DLG", getConfigBool("ANDROID_MIDPAGE_INST_BLOCK_DLG"));
    }

    /**
     * Ignores isDebugEnv and has no built-in table entry, so it is true only when the stored value
     * is 1.
     */
    public boolean isMidPageTestEnabled() {
        return this.getBoolPref("ANDROID_MIDPAGE_TEST_MINIQB_GRAY", false);
    }

    public boolean isFileReaderAdvFeatureEnabled() {
        // Debug mode forces true. Otherwise there is no per-host table entry for this name, so it
        // is false unless 1 is stored.
        return isDebugEnv ? true : this.getBoolPref("ANDROID_FILE_READER_ADV_FEATURE_GRAY", false);
    }

    public boolean isUpgradeMenuEnabled() {
        // With nothing stored this defaults to true, unlike the false-default getters around it.
        return !isDebugEnv ? this.getBoolPref("ANDROID_FILE_READER_UPGRADE_MENU_GRAY", true) : true;
    }

    public boolean isUpgradeRedBubbleEnabled() {
        return !isDebugEnv ? this.getBoolPref("ANDROID_FILE_READER_UPGRADE_MENU_RED_BUBBLE_GRAY", true) : true;
    }

    public boolean isRecentListMenuEnabled() {
        return !isDebugEnv ? this.getBoolPref("ANDROID_FILE_READER_RECENT_LIST_MENU_GRAY", true) : true;
    }

    public boolean isMiniFeedbackEnabled() {
        return isDebugEnv ? true : this.getBoolPref("ANDROID_FILE_READER_MINI_FEEDBACK_GRAY", false);
    }

    public boolean isUpgradeEnabled() {
        return isDebugEnv ? true : this.getBoolPref("ANDROID_FILE_READER_UPGRADE_GRAY", false);
    }

    public boolean isEndEnabled() {
        return isDebugEnv ? true : this.getBoolPref("ANDROID_FILE_READER_END_GRAY", false);
    }

    public boolean isFileReaderEditButtonGray() {
        // Reads the same flag as isEditButtonGrayEnabled but falls back to false instead of the
        // per-host table. At host index 4 with nothing stored and debug off, this returns false
        // while the other returns true.
        return isDebugEnv ? true : this.getBoolPref("ANDROID_FILE_READER_EDIT_BUTTON_GRAY", false);
    }

    public boolean isStartQbLogoEnabled() {
        return isDebugEnv ? true : getBoolPref("ANDROID_MIDPAGE_START_QBLOGO", getConfigBool("ANDROID_MIDPAGE_START_QBLOGO"));
    }

    public boolean isNonSupportGrayEnabled() {
        return isDebugEnv ? true : getBoolPref("ANDROID_FILE_READER_NONSUPPORT_GRAY", getConfigBool("ANDROID_FILE_READER_NONSUPPORT_GRAY"));
    }

    public boolean isSilentDownloadGrayEnabled() {
        // The per-host table registers TBS_GENERAL_FEATURE_SWITCH_QB_SILENT_DOWNLOAD, not this
        // name, so with nothing stored this is false.
        return isDebugEnv ? true : getBoolPref("ANDROID_FILE_READER_SILENT_DOWNLOAD_GRAY", false);
    }

    public boolean isListAllFileEnabled() {
        return !isDebugEnv ? getBoolPref("ANDROID_FILE_READER_LIST_ALL_FILE_GRAY", true) : true;
    }

    public boolean isInstallQbTipsEnabled() {
        return isDebugEnv ? true : getBoolPref("ANDROID_MIDPAGE_INSTALL_QB_TIPS", getConfigBool("ANDROID_MIDPAGE_INSTALL_QB_TIPS"));
    }

    public boolean isDownloadDataShareEnabled() {
        return isDebugEnv ? true : getBoolPref("ANDROID_MIDPAGE_DOWNLOAD_DATA_SHARE", getConfigBool("ANDROID_MIDPAGE_DOWNLOAD_DATA_SHARE"));
    }

    public boolean isAutoDestroyEnabled() {
        return isDebugEnv ? true : getBoolPref("ANDROID_MIDPAGE_AUTO_DESTORY", getConfigBool("ANDROID_MIDPAGE_AUTO_DESTORY"));
    }

    /** Whether the download cache is cleaned when the mid page opens; off unless stored. */
    public boolean isCleanCacheEnabled() {
        // Unaffected by isDebugEnv, unlike most getters here.
        return this.getBoolPref("ANDROID_MIDPAGE_CLEAN_CACHE", false);
    }

    public boolean isAllowSilentDownloadQb() {
        return isDebugEnv ? true : getBoolPref("ANDROID_MIDPAGE_ALLOW_SILENT_DOWNLOAD_QB", getConfigBool("ANDROID_MIDPAGE_ALLOW_SILENT_DOWNLOAD_QB"));
    }

    public boolean canOpenFileReader() {
        // With nothing stored and debug off, the table default is false only at host indices 2 and
        // 3.
        return isDebugEnv ? true : getBoolPref("ANDROID_MIDPAGE_CAN_OPEN_FILE_READER", getConfigBool("ANDROID_MIDPAGE_CAN_OPEN_FILE_READER"));
    }

    public boolean isAllowAdPush() {
        return isDebugEnv ? true : getBoolPref("ANDROID_MIDPAGE_ALLOW_AD_PUSH", getConfigBool("ANDROID_MIDPAGE_ALLOW_AD_PUSH"));
    }

    public String getMenuRedspotConfig() {
        // Returns the stored string if it is non-empty, else the per-host default: "3" for slots
        // 0..4 and "" for slot 5. isDebugEnv has no effect here.
        return getStringPref("ANDROID_MIDPAGE_MENU_SHOW_REDSPOT", getConfigString("ANDROID_MIDPAGE_MENU_SHOW_REDSPOT"));
    }

    public boolean isEditButtonGrayEnabled() {
        return isDebugEnv ? true : getBoolPref("ANDROID_FILE_READER_EDIT_BUTTON_GRAY", getConfigBool("ANDROID_FILE_READER_EDIT_BUTTON_GRAY"));
    }
}
