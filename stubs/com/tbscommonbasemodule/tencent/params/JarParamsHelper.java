// Stand-in for the base library's holder of the embedding app's parameter provider
// (com.tbscommonbasemodule.tencent.params.JarParamsHelper).
package com.tbscommonbasemodule.tencent.params;

public class JarParamsHelper {
    /** Keys the library asks the provider for; the ordinal is what a host lookup receives. */
    public enum AppInfoKey {
        APP_INFO_USER_AGENT,
        APP_INFO_QUA,
        APP_INFO_GUID
    }

    public interface IJarParams {
        String getAppInfo(AppInfoKey key);
    }

    private static IJarParams params;

    public static void setIJarParams(IJarParams p) {
        params = p;
    }
}
