/*
 * Holds six analysis fields, which readFrom fills and writeTo emits under matching numeric tags 0
 * to 5.
 */
package com.tencent.mtt.miniqb.basemodule.MTT;

import com.tbscommonbasemodule.a.e;
import com.tbscommonbasemodule.a.f;
import com.tbscommonbasemodule.a.g;

public final class SoftAnalyseInfo extends g
{
  public int safeTypeID = 0;
  public String safeTypeDesc = "";
  public String checkAdvise = "";
  public String checkDesc = "";
  public String softSha1 = "";
  public int analyseState = 0;

  public final void readFrom(e input)
  {
    // Tags 0–3 pass true and tags 4–5 pass false; the int reads also pass the field's current
    // value.
    safeTypeID = input.a(safeTypeID, 0, true);
    safeTypeDesc = input.a(1, true);
    checkAdvise = input.a(2, true);
    checkDesc = input.a(3, true);
    softSha1 = input.a(4, false);
    analyseState = input.a(analyseState, 5, false);
  }

  public final void writeTo(f output)
  {
    output.a(safeTypeID, 0);
    output.a(safeTypeDesc, 1);
    output.a(checkAdvise, 2);
    output.a(checkDesc, 3);
    // Tag 4 is written only for non-null softSha1; the other tags are always written.
    if (softSha1 != null)
      output.a(softSha1, 4);
    output.a(analyseState, 5);
  }
}
