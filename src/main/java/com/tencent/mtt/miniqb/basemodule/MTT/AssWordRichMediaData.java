/*
 * Bundles an int type, a byte array, two remark strings and a list of WordLabel at tags 0 to 4,
 * and is itself nested inside AssociationalWordInfo at that class's tag 9. readFrom reads the
 * fields in tag order, passing the static cache objects for the byte array and the list, and
 * writeTo writes them in the same order, skipping null references.
 */
package com.tencent.mtt.miniqb.basemodule.MTT;

import com.tbscommonbasemodule.a.e;
import com.tbscommonbasemodule.a.f;
import com.tbscommonbasemodule.a.g;

import java.util.ArrayList;

public final class AssWordRichMediaData extends g
{
    static int cache_eType;
    static byte[] cache_vData;
    static ArrayList<WordLabel> cache_vecLabel;
    public int eType = 0;
    public byte[] vData;
    public String sRemark1 = "";
    public String sRemark2 = "";
    public ArrayList<WordLabel> vecLabel;

    /**
     * Seeds the shared prototypes once at class load: a one-byte zero array and a list holding one
     * default WordLabel. readFrom passes these same objects on every call and casts what comes
     * back.
     */
    static
    {
        cache_eType = 0;
        cache_vData = new byte[1];
        cache_vData[0] = 0;
        cache_vecLabel = new ArrayList<WordLabel>();
        cache_vecLabel.add(new WordLabel());
    }

    public AssWordRichMediaData()
    {
        this.vData = null;
        this.sRemark1 = "";
        this.sRemark2 = "";
        this.vecLabel = null;
    }

    @Override
    public void readFrom(e jceInputStream)
    {
        // eType is the only field read with the flag set to true, and writeTo matches this by
        // writing it with no null check.
        this.eType = jceInputStream.a(this.eType, 0, true);
        this.vData = (byte[]) jceInputStream.a(cache_vData, 1, false);
        this.sRemark1 = jceInputStream.a(2, false);
        this.sRemark2 = jceInputStream.a(3, false);
        this.vecLabel = (ArrayList) jceInputStream.a((Object) cache_vecLabel, 4, false);
    }

    @Override
    public void writeTo(f jceOutputStream)
    {
        jceOutputStream.a(this.eType, 0);
        if (this.vData != null) {
            jceOutputStream.a(this.vData, 1);
        }
        if (this.sRemark1 != null) {
            jceOutputStream.a(this.sRemark1, 2);
        }
        if (this.sRemark2 != null) {
            jceOutputStream.a(this.sRemark2, 3);
        }
        if (this.vecLabel != null) {
            jceOutputStream.a(this.vecLabel, 4);
        }
    }

    /**
     * Resets every field to its default before copying the arguments, so a null argument stays
     * null and writeTo then leaves that tag out.
     */
    public AssWordRichMediaData(int eType, byte[] vData, String sRemark1, String sRemark2, ArrayList<WordLabel> vecLabel)
    {
        this.eType = 0;
        this.vData = null;
        this.sRemark1 = "";
        this.sRemark2 = "";
        this.vecLabel = null;
        this.eType = eType;
        this.vData = vData;
        this.sRemark1 = sRemark1;
        this.sRemark2 = sRemark2;
        this.vecLabel = vecLabel;
    }
}
