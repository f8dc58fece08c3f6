/*
 * Holds four strings, five ints, a boolean and a byte array under tags 0 to 10. readFrom and
 * writeTo walk the tags in the same ascending order, and only the strings and the byte array can
 * be left out of writeTo, which happens when they are null.
 */
package com.tencent.mtt.miniqb.basemodule.MTT;

import com.tbscommonbasemodule.a.e;
import com.tbscommonbasemodule.a.f;
import com.tbscommonbasemodule.a.g;

public final class AssociationalReq extends g
{
    static byte[] cache_sGUID;
    public int iFrom;
    public int iItemRoom;
    public int iNum;
    public int iSeqNo;
    public int iType;
    public boolean bFromBatchReq;
    public String sKeyWord;
    public String sMd5;
    public String sQua;
    public String sQua2;

    public AssociationalReq()
    {
        this.sMd5 = "";
        this.iType = 0;
        this.sQua = "";
        this.sKeyWord = "";
        this.iNum = 0;
        this.sGUID = null;
        // iItemRoom is the one int that defaults to -1 instead of 0, so a default request writes
        // -1 at tag 6.
        this.iItemRoom = -1;
        this.iFrom = 0;
        this.bFromBatchReq = false;
        this.iSeqNo = 0;
        this.sQua2 = "";
    }
    public byte[] sGUID;

    @Override
    public void readFrom(e jceInputStream)
    {
        // String fields pass only their tag, whereas the int and boolean fields below also pass
        // their current value.
        this.sMd5 = jceInputStream.a(0, false);
        this.iType = jceInputStream.a(this.iType, 1, false);
        this.sQua = jceInputStream.a(2, false);
        this.sKeyWord = jceInputStream.a(3, false);
        this.iNum = jceInputStream.a(this.iNum, 4, false);
        // The prototype byte array is built on the first read, one zero byte long, and reused by
        // all later reads.
        if (cache_sGUID == null) {
            cache_sGUID = new byte[1];
            cache_sGUID[0] = 0;
        }
        this.sGUID = (byte[]) jceInputStream.a(cache_sGUID, 5, false);
        this.iItemRoom = jceInputStream.a(this.iItemRoom, 6, false);
        this.iFrom = jceInputStream.a(this.iFrom, 7, false);
        this.bFromBatchReq = jceInputStream.a(this.bFromBatchReq, 8, false);
        this.iSeqNo = jceInputStream.a(this.iSeqNo, 9, false);
        this.sQua2 = jceInputStream.a(10, false);
    }

    @Override
    public void writeTo(f jceOutputStream)
    {
        if (this.sMd5 != null) {
            jceOutputStream.a(this.sMd5, 0);
        }
        jceOutputStream.a(this.iType, 1);
        if (this.sQua != null) {
            jceOutputStream.a(this.sQua, 2);
        }
        if (this.sKeyWord != null) {
            jceOutputStream.a(this.sKeyWord, 3);
        }
        jceOutputStream.a(this.iNum, 4);
        // sGUID starts null in the default constructor, so unless it is set, a request never
        // writes tag 5.
        if (this.sGUID != null) {
            jceOutputStream.a(this.sGUID, 5);
        }
        jceOutputStream.a(this.iItemRoom, 6);
        jceOutputStream.a(this.iFrom, 7);
        jceOutputStream.a(this.bFromBatchReq, 8);
        jceOutputStream.a(this.iSeqNo, 9);
        if (this.sQua2 != null) {
            jceOutputStream.a(this.sQua2, 10);
        }
    }
}
