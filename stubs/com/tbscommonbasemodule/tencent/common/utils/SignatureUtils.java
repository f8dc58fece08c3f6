// Stand-in for the outside base library's signature check (com.tbscommonbasemodule.tencent.common.utils).
package com.tbscommonbasemodule.tencent.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.util.Arrays;

public class SignatureUtils {
    /** 1: the installed package has the archive's signatures, 0: it has others, -1: cannot tell. */
    public static int checkSignature(PackageInfo archive, Context context) {
        if (archive == null || archive.signatures == null || context == null) {
            return -1;
        }
        try {
            Signature[] installed = context.getPackageManager()
                    .getPackageInfo(archive.packageName, PackageManager.GET_SIGNATURES).signatures;
            if (installed == null) {
                return -1;
            }
            return Arrays.equals(installed, archive.signatures) ? 1 : 0;
        } catch (Exception e) {
            return -1;
        }
    }
}
