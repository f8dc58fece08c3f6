/*
 * Describes one entry of the lists in AssociationalRsp: seven strings, four ints and a nested
 * AssWordRichMediaData bound to tags 0 to 11. readFrom reads them in ascending tag order, using a
 * single static AssWordRichMediaData as the prototype for tag 9, and writeTo writes the same tags
 * in the same order. Ints are always written, while the strings and the nested object are skipped
 * when null. A default-constructed entry has a null sRichMediaData, so it writes eleven of its
 * twelve tags.
 */
package com.tencent.mtt.miniqb.basemodule.MTT;

import com.tbscommonbasemodule.a.e;
import com.tbscommonbasemodule.a.f;
import com.tbscommonbasemodule.a.g;

public final class AssociationalWordInfo extends g
{
    static AssWordRichMediaData cache_sRichMediaData;
    static int cache_uiButtonRGBNum;
    public int iPriority;
    public int iType;
    public int iUrlType;
    public int uiButtonRGBNum;
    public String sAssociationalWordName;
    public String sActUrl;
    public String sButtonName;
    public String sIconURL;
    public String sTagName;
    public String sUpdateInfo;
    public String sUrl;
    public AssWordRichMediaData sRichMediaData;

    /**
     * The rich media prototype is built at class load, unlike the caches in ApkInfoReportReq and
     * BrokerSecurityRequest, which are created on first read. This one instance is shared by all
     * reads.
     */
    static
    {
        cache_sRichMediaData = new AssWordRichMediaData();
        cache_uiButtonRGBNum = 0;
    }

    public AssociationalWordInfo()
    {
        this.sAssociationalWordName = "";
        this.iType = 0;
        this.sUrl = "";
        this.iUrlType = 0;
        this.iPriority = 0;
        this.sButtonName = "";
        this.sTagName = "";
        this.sUpdateInfo = "";
        this.sIconURL = "";
        this.sRichMediaData = null;
        this.uiButtonRGBNum = 0;
        this.sActUrl = "";
    }

    @Override
    public void readFrom(e jceInputStream)
    {
        // Strings pass only their tag, while the ints pass their current value, which after the
        // default constructor is 0 for all four.
        this.sAssociationalWordName = jceInputStream.a(0, false);
        this.iType = jceInputStream.a(this.iType, 1, false);
        this.sUrl = jceInputStream.a(2, false);
        this.iUrlType = jceInputStream.a(this.iUrlType, 3, false);
        this.iPriority = jceInputStream.a(this.iPriority, 4, false);
        this.sButtonName = jceInputStream.a(5, false);
        this.sTagName = jceInputStream.a(6, false);
        this.sUpdateInfo = jceInputStream.a(7, false);
        this.sIconURL = jceInputStream.a(8, false);
        // The result is cast to AssWordRichMediaData, so any other type returned for tag 9 would
        // throw ClassCastException.
        this.sRichMediaData = (AssWordRichMediaData) jceInputStream.a(cache_sRichMediaData, 9, false);
        this.uiButtonRGBNum = jceInputStream.a(this.uiButtonRGBNum, 10, false);
        this.sActUrl = jceInputStream.a(11, false);
    }

    @Override
    public void writeTo(f jceOutputStream)
    {
        if (this.sAssociationalWordName != null) {
            jceOutputStream.a(this.sAssociationalWordName, 0);
        }
        jceOutputStream.a(this.iType, 1);
        if (this.sUrl != null) {
            jceOutputStream.a(this.sUrl, 2);
        }
        jceOutputStream.a(this.iUrlType, 3);
        jceOutputStream.a(this.iPriority, 4);
        if (this.sButtonName != null) {
            jceOutputStream.a(this.sButtonName, 5);
        }
        if (this.sTagName != null) {
            jceOutputStream.a(this.sTagName, 6);
        }
        if (this.sUpdateInfo != null) {
            jceOutputStream.a(this.sUpdateInfo, 7);
        }
        if (this.sIconURL != null) {
            jceOutputStream.a(this.sIconURL, 8);
        }
        // sRichMediaData is the only non-string reference here, and a null value leaves tag 9 out.
        if (this.sRichMediaData != null) {
            jceOutputStream.a(this.sRichMediaData, 9);
        }
        jceOutputStream.a(this.uiButtonRGBNum, 10);
        if (this.sActUrl != null) {
            jceOutputStream.a(this.sActUrl, 11);
        }
    }

    /**
     * Takes all twelve fields in tag order. Each field is first reset to its default and then
     * overwritten, so the argument values, including nulls, are what writeTo later sees.
     */
    public AssociationalWordInfo(String sAssociationalWordName, int iType, String sUrl, int iUrlType, int iPriority, String sButtonName, String sTagName, String sUpdateInfo, String sIconURL, AssWordRichMediaData sRichMediaData, int uiButtonRGBNum, String sActUrl)
    {
        this.sAssociationalWordName = "";
        this.iType = 0;
        this.sUrl = "";
        this.iUrlType = 0;
        this.iPriority = 0;
        this.sButtonName = "";
        this.sTagName = "";
        this.sUpdateInfo = "";
        this.sIconURL = "";
        this.sRichMediaData = null;
        this.uiButtonRGBNum = 0;
        this.sActUrl = "";
        this.sAssociationalWordName = sAssociationalWordName;
        this.iType = iType;
        this.sUrl = sUrl;
        this.iUrlType = iUrlType;
        this.iPriority = iPriority;
        this.sButtonName = sButtonName;
        this.sTagName = sTagName;
        this.sUpdateInfo = sUpdateInfo;
        this.sIconURL = sIconURL;
        this.sRichMediaData = sRichMediaData;
        this.uiButtonRGBNum = uiButtonRGBNum;
        this.sActUrl = sActUrl;
    }
}
