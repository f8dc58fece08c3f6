/*
 * Holds a BrokerUserInfo, a byte type, three strings and an int flag at tags 0 to 5, read and
 * written in the same ascending order.
 */
package com.tencent.mtt.miniqb.basemodule.MTT;

import com.tbscommonbasemodule.a.e;
import com.tbscommonbasemodule.a.f;
import com.tbscommonbasemodule.a.g;

public final class BrokerSecurityRequest extends g
{
    static BrokerUserInfo cache_stUserInfo;
    public byte cType;
    public int iFlag;
    public String strReferfer;
    public String strSha1;
    public String strUrl;
    public BrokerUserInfo stUserInfo;

    public BrokerSecurityRequest()
    {
        this.stUserInfo = null;
        this.cType = 0;
        this.strUrl = "";
        this.strSha1 = "";
        this.strReferfer = "";
        this.iFlag = 0;
    }

    @Override
    public void readFrom(e jceInputStream)
    {
        // The user info prototype is made on the first read and then shared across all instances.
        if (cache_stUserInfo == null) {
            cache_stUserInfo = new BrokerUserInfo();
        }
        this.stUserInfo = (BrokerUserInfo) jceInputStream.a(cache_stUserInfo, 0, false);
        // cType is the only field read with the flag set to true, and writeTo always writes it.
        this.cType = jceInputStream.a(this.cType, 1, true);
        this.strUrl = jceInputStream.a(2, false);
        this.strSha1 = jceInputStream.a(3, false);
        this.strReferfer = jceInputStream.a(4, false);
        this.iFlag = jceInputStream.a(this.iFlag, 5, false);
    }

    @Override
    public void writeTo(f jceOutputStream)
    {
        if (this.stUserInfo != null) {
            jceOutputStream.a(this.stUserInfo, 0);
        }
        // The byte field is written with method b, the only call here not named a, while readFrom
        // reads it through a with the current byte value.
        jceOutputStream.b(this.cType, 1);
        if (this.strUrl != null) {
            jceOutputStream.a(this.strUrl, 2);
        }
        if (this.strSha1 != null) {
            jceOutputStream.a(this.strSha1, 3);
        }
        if (this.strReferfer != null) {
            jceOutputStream.a(this.strReferfer, 4);
        }
        // A default request has a null stUserInfo, so it writes tags 1 through 5 only, with the
        // three strings empty and iFlag as 0.
        jceOutputStream.a(this.iFlag, 5);
    }
}
