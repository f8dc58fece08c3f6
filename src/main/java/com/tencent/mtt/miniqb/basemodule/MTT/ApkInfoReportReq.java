/*
 * Holds a DistReqHeader, a package name, a version code, a segment size and a segment MD5 string,
 * each bound to one tag from 0 to 4. readFrom and writeTo use the same tag for each field in the
 * same ascending order, so a tag must be changed in both methods together.
 */
package com.tencent.mtt.miniqb.basemodule.MTT;

import com.tbscommonbasemodule.a.e;
import com.tbscommonbasemodule.a.f;
import com.tbscommonbasemodule.a.g;

public final class ApkInfoReportReq extends g
{
    /**
     * Created on the first readFrom call and then shared by every instance as the object passed to
     * the header read.
     */
    static DistReqHeader cache_header;
    public DistReqHeader header;
    public int segmentSize;
    public String packageName;

    public ApkInfoReportReq()
    {
        this.header = null;
        this.packageName = "";
        this.versionCode = 0;
        this.segmentSize = 0;
        this.segmentMd5 = "";
    }
    public String segmentMd5;
    public int versionCode;

    @Override
    public void readFrom(e jceInputStream)
    {
        if (cache_header == null) {
            cache_header = new DistReqHeader();
        }
        this.header = (DistReqHeader) jceInputStream.a(cache_header, 0, false);
        this.packageName = jceInputStream.a(1, false);
        this.versionCode = jceInputStream.a(this.versionCode, 2, false);
        this.segmentSize = jceInputStream.a(this.segmentSize, 3, false);
        this.segmentMd5 = jceInputStream.a(4, false);
    }

    @Override
    public void writeTo(f jceOutputStream)
    {
        // Reference fields are written only when non-null, while the two ints always are; a
        // default-constructed request has a null header, so it writes tags 1 to 4 only.
        if (this.header != null) {
            jceOutputStream.a(this.header, 0);
        }
        if (this.packageName != null) {
            jceOutputStream.a(this.packageName, 1);
        }
        jceOutputStream.a(this.versionCode, 2);
        jceOutputStream.a(this.segmentSize, 3);
        if (this.segmentMd5 != null) {
            jceOutputStream.a(this.segmentMd5, 4);
        }
    }
}
