/*
 * Holds an MD5 string, a keyword and two lists of AssociationalWordInfo at tags 0 to 3, making it
 * the top of a tree that continues through AssociationalWordInfo into AssWordRichMediaData and
 * WordLabel. readFrom fills the lists by passing shared one-element prototype lists and casting
 * the result. writeTo sends each field only when it is non-null.
 */
package com.tencent.mtt.miniqb.basemodule.MTT;

import com.tbscommonbasemodule.a.e;
import com.tbscommonbasemodule.a.f;
import com.tbscommonbasemodule.a.g;

import java.util.ArrayList;

public final class AssociationalRsp extends g
{
    public String sKeyWord;
    public String sMd5;
    public ArrayList<AssociationalWordInfo> vAssociationalBottomList;
    public ArrayList<AssociationalWordInfo> vAssociationalWordsList;
    static ArrayList<AssociationalWordInfo> cache_vAssociationalWordsList;
    static ArrayList<AssociationalWordInfo> cache_vAssociationalBottomList;

    /**
     * Both prototypes are separate one-element lists created once at class load; the list reads at
     * tags 1 and 3 each get their own.
     */
    static
    {
        cache_vAssociationalWordsList = new ArrayList<AssociationalWordInfo>();
        cache_vAssociationalWordsList.add(new AssociationalWordInfo());
        cache_vAssociationalBottomList = new ArrayList<AssociationalWordInfo>();
        cache_vAssociationalBottomList.add(new AssociationalWordInfo());
    }

    public AssociationalRsp()
    {
        this.sMd5 = "";
        // Lists start null rather than empty, so a default response writes only its two strings,
        // at tags 0 and 2.
        this.vAssociationalWordsList = null;
        this.sKeyWord = "";
        this.vAssociationalBottomList = null;
    }

    @Override
    public void readFrom(e jceInputStream)
    {
        this.sMd5 = jceInputStream.a(0, false);
        this.vAssociationalWordsList = (ArrayList<AssociationalWordInfo>) jceInputStream.a((Object) cache_vAssociationalWordsList, 1, false);
        this.sKeyWord = jceInputStream.a(2, false);
        this.vAssociationalBottomList = (ArrayList<AssociationalWordInfo>) jceInputStream.a((Object) cache_vAssociationalBottomList, 3, false);
    }

    @Override
    public void writeTo(f jceOutputStream)
    {
        if (this.sMd5 != null) {
            jceOutputStream.a(this.sMd5, 0);
        }
        if (this.vAssociationalWordsList != null) {
            jceOutputStream.a(this.vAssociationalWordsList, 1);
        }
        if (this.sKeyWord != null) {
            jceOutputStream.a(this.sKeyWord, 2);
        }
        if (this.vAssociationalBottomList != null) {
            jceOutputStream.a(this.vAssociationalBottomList, 3);
        }
    }

    /**
     * Defaults are assigned and then overwritten by the arguments, so a null list argument leaves
     * that tag out of writeTo.
     */
    public AssociationalRsp(String sMd5, ArrayList<AssociationalWordInfo> vAssociationalWordsList, String sKeyWord, ArrayList<AssociationalWordInfo> vAssociationalBottomList)
    {
        this.sMd5 = "";
        this.vAssociationalWordsList = null;
        this.sKeyWord = "";
        this.vAssociationalBottomList = null;
        this.sMd5 = sMd5;
        this.vAssociationalWordsList = vAssociationalWordsList;
        this.sKeyWord = sKeyWord;
        this.vAssociationalBottomList = vAssociationalBottomList;
    }
}
