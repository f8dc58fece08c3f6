/*
 * Sends WUPRequests through AppState and turns raw reply bytes back into callbacks. send picks a
 * request id, encodes the request and copies its flags into a Bundle. handleWUPCallback later
 * routes the reply either to notifySuccess, which decodes it with decode and calls
 * onWUPTaskSuccess, or to notifyFailure. Callback and request arrive as plain Objects and are cast
 * only when they have the expected types.
 */
package com.tencent.mtt.miniqb.basemodule.wup;

import android.os.Bundle;

import com.tbscommonbasemodule.wup.FeaturePacket;
import com.tbscommonbasemodule.wup.UniPacket;
import com.tencent.mtt.miniqb.base.AppState;

public class WUPTaskProxy {
	/**
	 * Static sequence for requests without their own id; incremented after use, so the first is 0.
	 */
	private static int requestIdCounter = 0;
	
	private static void notifyFailure(Object wupRequestObj, Object callBackObj)
	{
		if(callBackObj != null)
		{
			try
			{
				// A callback of another type is ignored, and a request of another type is passed
				// on as null.
				IWUPRequestCallBack callBack = callBackObj instanceof IWUPRequestCallBack ? (IWUPRequestCallBack)callBackObj : null;
				WUPRequest wupRequest = wupRequestObj instanceof WUPRequest ? (WUPRequest)wupRequestObj : null;
				if(callBack != null)
				{
					callBack.onWUPTaskFail(wupRequest);
				}
			}
			catch (Exception excep)
			{

			}
		}
	}
	
	private static void notifySuccess(Object wupRequestObj, Object callBackObj, byte[] body)
	{
		if(callBackObj != null)
		{
			try
			{
				IWUPRequestCallBack callBack = callBackObj instanceof IWUPRequestCallBack ? (IWUPRequestCallBack)callBackObj : null;
				WUPRequest wupRequest = wupRequestObj instanceof WUPRequest ? (WUPRequest)wupRequestObj : null;
				// A decoding exception, or one thrown by the success callback, is reported through
				// onWUPTaskFail.
				WUPResponse response = decode(body, wupRequest);
				if(callBack != null)
				{
					callBack.onWUPTaskSuccess(wupRequest, response);
				}
			}
			catch (Exception e)
			{
				notifyFailure(wupRequestObj, callBackObj);
			}
		}
	}
	
	/**
	 * Returns null for a null body or one of four bytes or fewer; notifySuccess still passes that
	 * null to onWUPTaskSuccess.
	 */
	public static WUPResponse decode(byte[] body, WUPRequest wupRequest)
	{
		WUPResponse ret = null;
		if(body != null && body.length > 4){			
			UniPacket packet = new UniPacket();
			// A body that does not decode throws out of here: it is no reply, and the caller reports a failure.
			try{
				packet.setEncodeName("UTF-8");
				packet.setClassNamePrefs(wupRequest.getClassNamePrefs());
				packet.decode(body);
			}catch (OutOfMemoryError e) {
		
			}
	
			// The return code is the value stored under the empty key; without a class loader a
			// failed read yields null, with one the exception reaches the caller.
			Integer returnValue = 0;
			ClassLoader cl = wupRequest.getClassLoader();
			if(cl == null){
				try {
					returnValue = (Integer) packet.get("");
				} catch (Exception e) {
					return ret;
				}
			} else {
				returnValue = (Integer) packet.get("", false, cl);
			}
						
			if(cl != null) {
				ret = new WUPResponse(packet, cl);
			} else {
				ret = new WUPResponse(packet);
			}
			
			// The body is decoded a second time as a FeaturePacket; the context feature is copied
			// only when that packet's own return code is 0, and any failure here leaves the
			// response without it.
			FeaturePacket pkRetFeature = new FeaturePacket();
			
			try{
				pkRetFeature.setEncodeName("utf8");
				pkRetFeature.decode(body);
	
				Integer tempRet = 0;
				if(cl == null) {
					tempRet = (Integer) pkRetFeature.get("");
				}
				else {
					tempRet = (Integer) pkRetFeature.get("", false, cl);
				}
				
				if (tempRet != null && tempRet.intValue() == 0) {
					ret.setContextFeature(pkRetFeature.getString("CMD_FEATURE"));
				}
			}catch(Exception e){

			}catch (OutOfMemoryError e) {
			
			}
			
			ret.setReturnCode(returnValue);
		}
		return ret;
	}
	
	public static void handleWUPCallback(Object wupRequestObj, Object callBackObj, byte[] body, boolean success)
	{
		if(callBackObj != null)
		{
			// Success needs a request, a body and the success flag; missing any one reports
			// failure, and nothing happens without a callback.
			if(wupRequestObj != null && body != null && success)
			{
				notifySuccess(wupRequestObj, callBackObj, body);
			}
			else
			{
				notifyFailure(wupRequestObj, callBackObj);
			}
		}
	}
	
	public static boolean send(WUPRequest request) 
	{
		boolean bRet = false;
		if (request == null) {
			return bRet;
		}
		
		IWUPRequestCallBack callBack = request.getRequestCallBack();
		int requestID = 0;
		if(request.getRequstID() != Integer.MIN_VALUE) {
			requestID = request.getRequstID();
		} else {
			requestID = WUPTaskProxy.requestIdCounter;
			WUPTaskProxy.requestIdCounter++;
		}
		byte[] postData = request.getPostDataFromWUPRequest(requestID);
		Bundle bundle = new Bundle();		
		bundle.putString("EncodeName", request.getEncodeName());
		bundle.putString("FailedReason", request.getFailedReason());
		bundle.putString("FuncName", request.getFuncName());
		bundle.putString("RequestName", request.getRequestName());
		bundle.putString("ServerName", request.getServerName());
		bundle.putString("Url", request.getUrl());
		bundle.putBoolean("HasReplied", request.getHasReplied());
		bundle.putBoolean("IsBackGroudTask", request.getIsBackGroudTask());
		bundle.putBoolean("IsFromService", request.getIsFromService());
		bundle.putBoolean("IsPacketRequest", request.getIsPacketRequest());
		bundle.putBoolean("NeedCloseConnection", request.getNeedCloseConnection());
		bundle.putBoolean("NeedEncrypt", request.getNeedEncrypt());
		bundle.putBoolean("NeedRetry", request.getNeedRetry());
		bundle.putBoolean("NeedStatFlow", request.getNeedStatFlow());
		bundle.putInt("NetworkStatus", request.getNetworkStatus());
		bundle.putInt("PackageSize", request.getPackageSize());
		// Holds the request's own id, which stays Integer.MIN_VALUE when the counter supplied the
		// packet id.
		bundle.putInt("RequstID", request.getRequstID());
		bundle.putByte("Type", request.getType());
 		// postData may be null when encoding failed; it is handed to AppState unchanged, together
 		// with the callback.
 		bRet = AppState.getInstance().sendWUPRequest(request, callBack, postData, bundle);
		
		return bRet;
	}
}
