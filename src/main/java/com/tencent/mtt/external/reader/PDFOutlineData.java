/*
 * An immutable value holder that travels as a Parcel. writeToParcel writes the title, level, page
 * and current flag in that order, and CREATOR reads them back in the same order, so the two must
 * always change together.
 */
package com.tencent.mtt.external.reader;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of a document's outline (table of contents), as the reader sends it: title, nesting
 * level, 0-based page, and whether the reader is currently inside it.
 */
public class PDFOutlineData implements Parcelable {
    private final String title;
    private final int outlineLevel;
    private final int page;
    private final boolean currOutline;

    public PDFOutlineData(String title, int outlineLevel, int page, boolean currOutline) {
        this.title = title;
        this.outlineLevel = outlineLevel;
        this.page = page;
        this.currOutline = currOutline;
    }

    public String getTitle() {
        return title;
    }

    public int getOutlineLevel() {
        return outlineLevel;
    }

    public int getPage() {
        return page;
    }

    public boolean isCurrOutline() {
        return currOutline;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(title);
        out.writeInt(outlineLevel);
        out.writeInt(page);
        // The flag travels as an int, 1 or 0; on reading, any non-zero value becomes true.
        out.writeInt(currOutline ? 1 : 0);
    }

    public static final Creator<PDFOutlineData> CREATOR = new Creator<PDFOutlineData>() {
        @Override
        public PDFOutlineData createFromParcel(Parcel in) {
            return new PDFOutlineData(in.readString(), in.readInt(), in.readInt(), in.readInt() != 0);
        }

        @Override
        public PDFOutlineData[] newArray(int size) {
            return new PDFOutlineData[size];
        }
    };
}
