/*
 * Collects what one WUP call needs: servant and function names, named parameters, and transport
 * flags read by WUPTaskProxy. Parameters go into two parallel lists through putRequestParam, which
 * also fixes the class-name prefix shared by all parameter types. getPostDataFromWUPRequest then
 * writes names, values, prefix, encoding and request id into a UniPacket and returns its encoded
 * bytes. The prefix and class loader set here are reused when WUPTaskProxy decodes the reply.
 */
package com.tencent.mtt.miniqb.basemodule.wup;

import android.text.TextUtils;

import com.tbscommonbasemodule.wup.UniPacket;

import java.util.ArrayList;
import java.util.Iterator;

public class WUPRequest {
	protected String mServerName = "";
	protected String mFuncName = "";

	/**
	 * Parallel to mRequestParams: index i of each list holds one parameter's name and value.
	 */
	protected ArrayList<String> mRequestParamNames = null;

	protected ArrayList<Object> mRequestParams = null;
	
	protected byte mType = 0x00;
	public byte getType() {
		return mType;
	}
	public void setType(byte mType) {
		this.mType = mType;
	}

	/**
	 * Integer.MIN_VALUE means unset, so the packet takes the id supplied to
	 * getPostDataFromWUPRequest instead.
	 */
	protected int mRequestID = Integer.MIN_VALUE;
	protected Object mBindObject = null;
	protected boolean mNeedRetry = false;
	protected boolean mIsFromService = false;
	protected boolean mNeedNotifyIfCancled = false;
	protected boolean mNeedCloseConnection = false;
	/**
	 * Defaults to true; WUPTaskProxy.send reads it and copies it into the request bundle.
	 */
	protected boolean mNeedEncrypt = true;

	public WUPRequest(){
	}

	public WUPRequest(String serverName, String funcName){
		mServerName = serverName;
		mFuncName = funcName;
	}

	public WUPRequest(String serverName, String funcName, IWUPRequestCallBack reqCB){
		mServerName = serverName;
		mFuncName = funcName;
		mRequestCallBack = reqCB;
	}

	protected String mUrl = "";

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String mUrlString) {
		this.mUrl = mUrlString;
	}

	protected boolean mNeedStatFlow = false;

	public boolean getNeedStatFlow() {
		return mNeedStatFlow;
	}

	public void setNeedStatFlow(boolean mNeedStatFlow) {
		this.mNeedStatFlow = mNeedStatFlow;
	}

	public void setEncodeName(String encodeName)
	{
		mEncodeName = encodeName;
	}

	public String getEncodeName()
	{
		return mEncodeName;
	}

	protected boolean mIsPacketRequest = false;

	public boolean getIsPacketRequest() {
		return mIsPacketRequest;
	}

	public void setIsPacketRequest(boolean mIsPacketRequest) {
		this.mIsPacketRequest = mIsPacketRequest;
	}

	protected byte[] mPostData = null;

	public byte[] getPostData() {
		return mPostData;
	}

	public void setPostData(byte[] mPostData) {
		this.mPostData = mPostData;
	}

	protected int mPacketSize = 1;

	public int getPackageSize() {
		return mPacketSize;
	}

	public void setPackageSize(int mPackageSize) {
		this.mPacketSize = mPackageSize;
	}

	protected boolean mIsBackgroudTask = false;

	public boolean getIsBackGroudTask() {
		return mIsBackgroudTask;
	}

	public void setIsBackgroudTask(boolean b) {
		this.mIsBackgroudTask = b;
	}
	
	/**
	 * Encoding of the request packet only; replies are always decoded as UTF-8 regardless.
	 */
	protected String mEncodeName = "UTF-8";
	protected int mNetworkStatus = -1;
	public int getNetworkStatus() {
		return mNetworkStatus;
	}

	public void setNetworkStatus(int mNetworkStatus) {
		this.mNetworkStatus = mNetworkStatus;
	}
	
	protected String mFailedReason = null;
	/**
	 * Never returns null; an unset reason reads as the empty string.
	 */
	public String getFailedReason() {
		if(mFailedReason != null){
			return mFailedReason;
		}
		return "";
	}

	public void setFailedReason(String mFailedReason) {
		this.mFailedReason = mFailedReason;
	}
	
	protected String mRequestName = "";

	public void setRequestName(String requestName)
	{
		mRequestName = requestName;
	}
	
	public String getRequestName(){
		return mRequestName;
	}
	
	protected boolean mHasReplied = false;
	public boolean getHasReplied() {
		return mHasReplied;
	}
	public void setHasReplied(boolean mHasReplied) {
		this.mHasReplied = mHasReplied;
	}
	
	public long mRequestTime = 0;

	protected IWUPRequestCallBack mRequestCallBack = null;

	/**
	 * Lists are created on the first call even when the parameter is then rejected. A null name, a
	 * null value or a name already present is ignored silently, so the first value for a name
	 * wins.
	 */
	public void putRequestParam(String name, Object value)
	{
		if(mRequestParamNames == null)
		{
			mRequestParamNames = new ArrayList<String>();
		}
		if(mRequestParams == null)
		{
			mRequestParams = new ArrayList<Object>();
		}
		if(name == null || mRequestParamNames.contains(name) || value == null)
		{
			return;
		}
		// Runs before either add, so a parameter from a conflicting package throws without leaving
		// the two lists out of step.
		checkPackageName(value);
		mRequestParamNames.add(name);
		mRequestParams.add(value);
	}

	// All params outside the MTT, TIRI and circle packages must share one package
	private void checkPackageName(Object obj) {
		if (obj != null) {
			String strPackageName = "";
			// A class with no Package makes getPackage return null; the exception is swallowed and
			// the empty name skips the check.
			try {
				strPackageName = obj.getClass().getPackage().getName();
			} catch (Exception e) {
			}
			if (!TextUtils.isEmpty(strPackageName)
					&& !strPackageName.equalsIgnoreCase("MTT")
					&& !strPackageName.equalsIgnoreCase("TIRI")
					&& !strPackageName.equalsIgnoreCase("circle")) {
				// The first qualifying package becomes the prefix; e.g. after a value from package
				// a.b, a value from c.d throws, while one from A.B passes because the match
				// ignores case.
				if (TextUtils.isEmpty(mClassNamePrefs)) {
					mClassNamePrefs = strPackageName;
				} else if (!mClassNamePrefs.equalsIgnoreCase(strPackageName)) {
					throw new RuntimeException("protocol exeption: all wup params must be in same package");
				}
			}
		}
	}

	public void put(String name, Object value) {
		this.putRequestParam(name, value);
	}

	public String getServerName()
	{
		return mServerName;
	}

	public String getFuncName()
	{
		return mFuncName;
	}

	public ArrayList<String> getRequestParamNames()
	{
		return mRequestParamNames;
	}

	public ArrayList<Object> getRequestParams()
	{
		return mRequestParams;
	}

	/**
	 * Returns null when building or encoding fails, including on OutOfMemoryError, so callers must
	 * handle a missing body.
	 */
	public byte[] getPostDataFromWUPRequest(int requestid) {
		byte[] data = null;
		try {
			UniPacket wupPacket = new UniPacket();
			wupPacket.setEncodeName(mEncodeName);
			wupPacket.setClassNamePrefs(mClassNamePrefs);

			if (this.getRequstID() != Integer.MIN_VALUE) {
				wupPacket.setRequestId(mRequestID);
			} else {
				wupPacket.setRequestId(requestid);
			}

			wupPacket.setFuncName(mFuncName);
			wupPacket.setServantName(mServerName);

			// Walks both lists in step and stops at the shorter one; with no parameters the packet
			// carries only ids, names, prefix and encoding.
			if (mRequestParamNames != null && mRequestParams != null) {
				Iterator<String> nameIt = mRequestParamNames.iterator();
				Iterator<Object> valueIt = mRequestParams.iterator();

				while (nameIt.hasNext() && valueIt.hasNext()) {
					String key = nameIt.next();
					Object value = valueIt.next();
					wupPacket.put(key, value);
				}
			}

			data = wupPacket.encode();

		} catch (Exception  e) {

		} catch (OutOfMemoryError e) {

		}
		return data;
	}

	/**
	 * When set, replies are read through this loader, and a failed read then propagates instead of
	 * returning no response.
	 */
	protected ClassLoader mClassLoader = null;
	public ClassLoader getClassLoader() {
		return mClassLoader;
	}
	public void setClassLoader(ClassLoader cl) {
		this.mClassLoader = cl;
	}

	protected boolean mIsEmergencyRequest = false;  //此任务是否是紧急任务
	public void setEmergencyTag(boolean isEmergency) {
		this.mIsEmergencyRequest = isEmergency;
	}
	public boolean isEmergencyRequest() {
		return this.mIsEmergencyRequest;
	}

	/**
	 * Empty until checkPackageName records the first qualifying parameter package; passed to
	 * UniPacket on encode and decode.
	 */
	protected String mClassNamePrefs = "";
	protected String getClassNamePrefs() {
		return mClassNamePrefs;
	}
	public IWUPRequestCallBack getRequestCallBack() {
		return mRequestCallBack;
	}

	public void setRequstID(int id) {
		this.mRequestID = id;
	}

	public int getRequstID() {
		return this.mRequestID;
	}

	public Object getBindObject() {
		return mBindObject;
	}

	public void setBindObject(Object mBindObject) {
		this.mBindObject = mBindObject;
	}

	public boolean getNeedRetry() {
		return mNeedRetry;
	}

	public void setNeedRetry(boolean mNeedRetry) {
		this.mNeedRetry = mNeedRetry;
	}

	public boolean getIsFromService() {
		return mIsFromService;
	}

	public void setIsFromService(boolean mIsFromService) {
		this.mIsFromService = mIsFromService;
	}

	public boolean getNeedCloseConnection() {
		return mNeedCloseConnection;
	}

	public void setNeedCloseConnection(boolean mNeedCloseConnection) {
		this.mNeedCloseConnection = mNeedCloseConnection;
	}

	public boolean getNeedEncrypt() {
		return mNeedEncrypt;
	}

	public void setNeedEncrypt(boolean mNeedEncrypt) {
		this.mNeedEncrypt = mNeedEncrypt;
	}
}
