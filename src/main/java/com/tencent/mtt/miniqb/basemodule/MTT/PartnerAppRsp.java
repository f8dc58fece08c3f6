/*
 * Holds a package string and a parameter string in a message object that extends g. Like the
 * request type, it reads both fields in readFrom and writes them in writeTo under the numbers 0
 * and 1.
 */
package com.tencent.mtt.miniqb.basemodule.MTT;

import com.tbscommonbasemodule.a.e;
import com.tbscommonbasemodule.a.f;
import com.tbscommonbasemodule.a.g;

public final class PartnerAppRsp extends g implements Cloneable {
    private static final long serialVersionUID = 1;
    /**
     * Empty-string defaults mean a freshly built object emits both entries.
     */
    public String sPackage = "";
    public String sParam = "";

    public void readFrom(e jceInputStream) {
        // The numbers here mirror writeTo: 0 for sPackage and 1 for sParam.
        this.sPackage = jceInputStream.a(0, false);
        this.sParam = jceInputStream.a(1, false);
    }

    public void writeTo(f jceOutputStream) {
        // Null fields are left out of the output instead of being written.
        if (this.sPackage != null) {
            jceOutputStream.a(this.sPackage, 0);
        }
        if (this.sParam != null) {
            jceOutputStream.a(this.sParam, 1);
        }
    }

    public PartnerAppRsp() {
    }

    public PartnerAppRsp(String sPackage, String sParam) {
        this.sPackage = sPackage;
        this.sParam = sParam;
    }

    public String className() {
        return "MTT.PartnerAppRsp";
    }

    public String fullClassName() {
        return "MTT.PartnerAppRsp";
    }

    /**
     * The accessor names say PackageName, but they read and write sPackage, the field numbered 0.
     */
    public void setSPackageName(String sPackage) {
        this.sPackage = sPackage;
    }

    public String getSPackageName() {
        return this.sPackage;
    }

    public void setSParam(String sParam) {
        this.sParam = sParam;
    }

    public String getSParam() {
        return this.sParam;
    }
}
