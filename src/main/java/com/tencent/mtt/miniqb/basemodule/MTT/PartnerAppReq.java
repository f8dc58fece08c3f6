/*
 * Holds a key string and a partner string in a message object that extends g. readFrom fills the
 * two fields and writeTo emits them, each under the numbers 0 and 1.
 */
package com.tencent.mtt.miniqb.basemodule.MTT;

import com.tbscommonbasemodule.a.e;
import com.tbscommonbasemodule.a.f;
import com.tbscommonbasemodule.a.g;

public final class PartnerAppReq extends g implements Cloneable {
    /**
     * Both fields start as empty strings, so a default-built object writes both entries.
     */
    public String sKey = "";
    public String sPartner = "";

    public void readFrom(e jceInputStream) {
        // Numbers 0 and 1 must match those in writeTo, or values land in the wrong field on a
        // round trip.
        this.sKey = jceInputStream.a(0, false);
        this.sPartner = jceInputStream.a(1, false);
    }

    public void writeTo(f jceOutputStream) {
        // A null field is skipped, so a null set through the constructor or a setter leaves that
        // entry out.
        if (this.sKey != null) {
            jceOutputStream.a(this.sKey, 0);
        }
        if (this.sPartner != null) {
            jceOutputStream.a(this.sPartner, 1);
        }
    }

    public PartnerAppReq() {
    }

    public PartnerAppReq(String sKey, String sPartner) {
        this.sKey = sKey;
        this.sPartner = sPartner;
    }

    /**
     * Both name methods return the same string.
     */
    public String className() {
        return "MTT.PartnerAppReq";
    }

    public String fullClassName() {
        return "MTT.PartnerAppReq";
    }

    public void setSKey(String sKey) {
        this.sKey = sKey;
    }

    public String getSKey() {
        return this.sKey;
    }

    public void setSPartner(String sPartner) {
        this.sPartner = sPartner;
    }

    public String getSPartner() {
        return this.sPartner;
    }
}
