/*
 * Two outcomes of a WUP request: success with its decoded response, or failure with only the
 * request.
 */
package com.tencent.mtt.miniqb.basemodule.wup;

/**
 * Told by WUPTaskProxy.handleWUPCallback how a WUPRequest ended.
 */
public interface IWUPRequestCallBack {
	void onWUPTaskSuccess(WUPRequest request, WUPResponse response);

	void onWUPTaskFail(WUPRequest request);
}
