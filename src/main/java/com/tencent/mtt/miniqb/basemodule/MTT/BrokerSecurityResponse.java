/*
 * Holds one response record of twenty-three public fields, each with a getter and setter, and
 * moves it to and from a stream through readFrom and writeTo. Both methods use the same number for
 * each field, 0 through 22, in declaration order. Both constructors first set every field to zero,
 * an empty string or null, and the full constructor then overwrites them with its arguments.
 * readFrom replaces each field in turn, and writeTo emits every primitive field but skips any
 * reference field that is null. equals compares all fields, while hashCode returns the same value
 * for every instance.
 */
package com.tencent.mtt.miniqb.basemodule.MTT;

import com.tbscommonbasemodule.a.e;
import com.tbscommonbasemodule.a.f;
import com.tbscommonbasemodule.a.g;
import com.tbscommonbasemodule.a.i;

public final class BrokerSecurityResponse extends g {
	public int iSecurityLevel;
	public String strSecurityType;
	public byte[] vDetailDescription;
	public int iSecuritySubLevel;
	public String strSiteDesc;
	public String strApkUrl;
	public int iApkCode;
	public String strYybApkUrl;
	public int iYybApkSize;
	public String strYybApkName;
	public String strAppPkgName;
	public String strAppVersion;
	public int iPkgType;
	public String strOriginalAppVersion;
	public String strMarketPkgName;
	public String strBackupUrl;
	/**
	 * The only long field; readFrom passes its current long value for number 16, and writeTo
	 * writes it with no check.
	 */
	public long iPkgSize;
	public int iSecurityFlag;
	public String sSecurityInfoUrl;
	public int iPkgSwitch;
	public String sProxyResp;
	public String apkIconUrl;
	public String appName;
	/**
	 * One-byte array shared by all instances and filled once in the static initializer; readFrom
	 * passes it, not the current vDetailDescription, when reading number 2.
	 */
	static byte[] cache_vDetailDescription;

	/**
	 * Leaves vDetailDescription null while every String starts empty, so a fresh instance written
	 * by writeTo includes every number except 2.
	 */
	public BrokerSecurityResponse() {
		this.iSecurityLevel = 0;
		this.strSecurityType = "";
		this.vDetailDescription = null;
		this.iSecuritySubLevel = 0;
		this.strSiteDesc = "";
		this.strApkUrl = "";
		this.iApkCode = 0;
		this.strYybApkUrl = "";
		this.iYybApkSize = 0;
		this.strYybApkName = "";
		this.strAppPkgName = "";
		this.strAppVersion = "";
		this.iPkgType = 0;
		this.strOriginalAppVersion = "";
		this.strMarketPkgName = "";
		this.strBackupUrl = "";
		this.iPkgSize = 0L;
		this.iSecurityFlag = 0;
		this.sSecurityInfoUrl = "";
		this.iPkgSwitch = 0;
		this.sProxyResp = "";
		this.apkIconUrl = "";
		this.appName = "";
	}

	/**
	 * Argument order follows field numbers 0 to 22.
	 */
	public BrokerSecurityResponse(int iSecurityLevel, String strSecurityType, byte[] vDetailDescription,
								  int iSecuritySubLevel, String strSiteDesc, String strApkUrl, int iApkCode, String strYybApkUrl,
								  int iYybApkSize, String strYybApkName, String strAppPkgName, String strAppVersion,
								  int iPkgType, String strOriginalAppVersion, String strMarketPkgName, String strBackupUrl,
								  long iPkgSize, int iSecurityFlag, String sSecurityInfoUrl, int iPkgSwitch, String sProxyResp,
								  String apkIconUrl, String appName) {
		this.iSecurityLevel = 0;
		this.strSecurityType = "";
		this.vDetailDescription = null;
		this.iSecuritySubLevel = 0;
		this.strSiteDesc = "";
		this.strApkUrl = "";
		this.iApkCode = 0;
		this.strYybApkUrl = "";
		this.iYybApkSize = 0;
		this.strYybApkName = "";
		this.strAppPkgName = "";
		this.strAppVersion = "";
		this.iPkgType = 0;
		this.strOriginalAppVersion = "";
		this.strMarketPkgName = "";
		this.strBackupUrl = "";
		this.iPkgSize = 0L;
		this.iSecurityFlag = 0;
		this.sSecurityInfoUrl = "";
		this.iPkgSwitch = 0;
		this.sProxyResp = "";
		this.apkIconUrl = "";
		this.appName = "";
		// Arguments are stored as given, with no null check and no array copy, so a null String
		// here replaces the empty default and writeTo then omits that field; for example, passing
		// null for strApkUrl drops number 5 from the output.
		this.iSecurityLevel = iSecurityLevel;
		this.strSecurityType = strSecurityType;
		this.vDetailDescription = vDetailDescription;
		this.iSecuritySubLevel = iSecuritySubLevel;
		this.strSiteDesc = strSiteDesc;
		this.strApkUrl = strApkUrl;
		this.iApkCode = iApkCode;
		this.strYybApkUrl = strYybApkUrl;
		this.iYybApkSize = iYybApkSize;
		this.strYybApkName = strYybApkName;
		this.strAppPkgName = strAppPkgName;
		this.strAppVersion = strAppVersion;
		this.iPkgType = iPkgType;
		this.strOriginalAppVersion = strOriginalAppVersion;
		this.strMarketPkgName = strMarketPkgName;
		this.strBackupUrl = strBackupUrl;
		this.iPkgSize = iPkgSize;
		this.iSecurityFlag = iSecurityFlag;
		this.sSecurityInfoUrl = sSecurityInfoUrl;
		this.iPkgSwitch = iPkgSwitch;
		this.sProxyResp = sProxyResp;
		this.apkIconUrl = apkIconUrl;
		this.appName = appName;
	}

	@Override
	public Object clone() {
		// Returns whatever the superclass clone returns; if that throws
		// CloneNotSupportedException, the assert raises an AssertionError when assertions are
		// enabled, and otherwise null is returned.
		Object o = null;
		try {
			o = super.clone();
		}catch (CloneNotSupportedException ex) {
			assert false;
		}
		return o;
	}

	@Override
	public boolean equals(Object o) {
		// instanceof is false for null, so equals(null) returns false without reading any field.
		if(!(o instanceof BrokerSecurityResponse)) {
			return false;
		} else {
			BrokerSecurityResponse other = (BrokerSecurityResponse)o;
			// Checks all 23 fields with i.a in number order, and the && chain stops at the first
			// pair that fails; a new field must be added here as well as in readFrom, writeTo and
			// both constructors.
			return i.a(this.iSecurityLevel, other.iSecurityLevel) && i.a(this.strSecurityType, other.strSecurityType) && i.a(this.vDetailDescription, other.vDetailDescription) && i.a(this.iSecuritySubLevel, other.iSecuritySubLevel) && i.a(this.strSiteDesc, other.strSiteDesc) && i.a(this.strApkUrl, other.strApkUrl) && i.a(this.iApkCode, other.iApkCode) && i.a(this.strYybApkUrl, other.strYybApkUrl) && i.a(this.iYybApkSize, other.iYybApkSize) && i.a(this.strYybApkName, other.strYybApkName) && i.a(this.strAppPkgName, other.strAppPkgName) && i.a(this.strAppVersion, other.strAppVersion) && i.a(this.iPkgType, other.iPkgType) && i.a(this.strOriginalAppVersion, other.strOriginalAppVersion) && i.a(this.strMarketPkgName, other.strMarketPkgName) && i.a(this.strBackupUrl, other.strBackupUrl) && i.a(this.iPkgSize, other.iPkgSize) && i.a(this.iSecurityFlag, other.iSecurityFlag) && i.a(this.sSecurityInfoUrl, other.sSecurityInfoUrl) && i.a(this.iPkgSwitch, other.iPkgSwitch) && i.a(this.sProxyResp, other.sProxyResp) && i.a(this.apkIconUrl, other.apkIconUrl) && i.a(this.appName, other.appName);
		}
	}

	@Override
	public int hashCode() {
		// The exception is thrown and caught at once, so this always returns 0; equal objects
		// therefore share a hash, but every instance lands in the same bucket of a hash-based
		// collection.
		try {
			throw new Exception("Need define key first!");
		} catch (Exception ex) {
			return 0;
		}
	}

	@Override
	public void readFrom(e jceInputStream) {
		// Numeric fields pass their current value along with the number, while String fields pass
		// only the number; every call here passes false as the last argument.
		this.iSecurityLevel = jceInputStream.a(this.iSecurityLevel, 0, false);
		this.strSecurityType = jceInputStream.a( 1, false);
		// The result is cast to byte[] and stored directly as vDetailDescription.
		this.vDetailDescription = (byte[])jceInputStream.a(cache_vDetailDescription, 2, false);
		this.iSecuritySubLevel = jceInputStream.a(this.iSecuritySubLevel, 3, false);
		this.strSiteDesc = jceInputStream.a( 4, false);
		this.strApkUrl = jceInputStream.a( 5, false);
		this.iApkCode = jceInputStream.a(this.iApkCode, 6, false);
		this.strYybApkUrl = jceInputStream.a( 7, false);
		this.iYybApkSize = jceInputStream.a(this.iYybApkSize, 8, false);
		this.strYybApkName = jceInputStream.a( 9, false);
		this.strAppPkgName = jceInputStream.a( 10, false);
		this.strAppVersion = jceInputStream.a( 11, false);
		this.iPkgType = jceInputStream.a(this.iPkgType, 12, false);
		this.strOriginalAppVersion = jceInputStream.a( 13, false);
		this.strMarketPkgName = jceInputStream.a( 14, false);
		this.strBackupUrl = jceInputStream.a( 15, false);
		// Passing the long field makes Java pick the long overload of a for number 16.
		this.iPkgSize = jceInputStream.a(this.iPkgSize, 16, false);
		this.iSecurityFlag = jceInputStream.a(this.iSecurityFlag, 17, false);
		this.sSecurityInfoUrl = jceInputStream.a( 18, false);
		this.iPkgSwitch = jceInputStream.a(this.iPkgSwitch, 19, false);
		this.sProxyResp = jceInputStream.a( 20, false);
		this.apkIconUrl = jceInputStream.a( 21, false);
		this.appName = jceInputStream.a( 22, false);
	}

	@Override
	public void writeTo(f jceOutputStream) {
		// Primitive fields at numbers 0, 3, 6, 8, 12, 16, 17 and 19 are written on every call.
		jceOutputStream.a(this.iSecurityLevel, 0);
		// For example, after setStrSecurityType(null) the output has no number 1 at all, rather
		// than an empty string.
		if(this.strSecurityType != null) {
			jceOutputStream.a(this.strSecurityType, 1);
		}

		if(this.vDetailDescription != null) {
			jceOutputStream.a(this.vDetailDescription, 2);
		}

		jceOutputStream.a(this.iSecuritySubLevel, 3);
		if(this.strSiteDesc != null) {
			jceOutputStream.a(this.strSiteDesc, 4);
		}

		if(this.strApkUrl != null) {
			jceOutputStream.a(this.strApkUrl, 5);
		}

		jceOutputStream.a(this.iApkCode, 6);
		if(this.strYybApkUrl != null) {
			jceOutputStream.a(this.strYybApkUrl, 7);
		}

		jceOutputStream.a(this.iYybApkSize, 8);
		if(this.strYybApkName != null) {
			jceOutputStream.a(this.strYybApkName, 9);
		}

		if(this.strAppPkgName != null) {
			jceOutputStream.a(this.strAppPkgName, 10);
		}

		if(this.strAppVersion != null) {
			jceOutputStream.a(this.strAppVersion, 11);
		}

		jceOutputStream.a(this.iPkgType, 12);
		if(this.strOriginalAppVersion != null) {
			jceOutputStream.a(this.strOriginalAppVersion,13);
		}

		if(this.strMarketPkgName != null) {
			jceOutputStream.a(this.strMarketPkgName, 14);
		}

		if(this.strBackupUrl != null) {
			jceOutputStream.a(this.strBackupUrl, 15);
		}

		jceOutputStream.a(this.iPkgSize, 16);
		jceOutputStream.a(this.iSecurityFlag, 17);
		if(this.sSecurityInfoUrl != null) {
			jceOutputStream.a(this.sSecurityInfoUrl, 18);
		}

		jceOutputStream.a(this.iPkgSwitch, 19);
		if(this.sProxyResp != null) {
			jceOutputStream.a(this.sProxyResp, 20);
		}

		if(this.apkIconUrl != null) {
			jceOutputStream.a(this.apkIconUrl, 21);
		}

		if(this.appName != null) {
			jceOutputStream.a(this.appName, 22);
		}
	}

	/**
	 * Fixed name that differs from this class's Java package, so a name taken from getClass()
	 * would not match it.
	 */
	public String fullClassName() {
		return "com.qq.MTT.BrokerSecurityResponse";
	}

	/**
	 * Same as fullClassName without its leading com.qq. segment.
	 */
	public String className() {
		return "MTT.BrokerSecurityResponse";
	}

	public int getISecurityLevel() {
		return this.iSecurityLevel;
	}

	public void setISecurityLevel(int iSecurityLevel) {
		this.iSecurityLevel = iSecurityLevel;
	}

	public String getStrSecurityType() {
		return this.strSecurityType;
	}

	public void setStrSecurityType(String strSecurityType) {
		this.strSecurityType = strSecurityType;
	}

	/**
	 * Returns the stored array itself, so changes made by the caller show up in this object and in
	 * the next writeTo.
	 */
	public byte[] getVDetailDescription() {
		return this.vDetailDescription;
	}

	/**
	 * Keeps the caller's array reference; passing null makes writeTo skip number 2.
	 */
	public void setVDetailDescription(byte[] vDetailDescription) {
		this.vDetailDescription = vDetailDescription;
	}

	public int getISecuritySubLevel() {
		return this.iSecuritySubLevel;
	}

	public void setISecuritySubLevel(int iSecuritySubLevel) {
		this.iSecuritySubLevel = iSecuritySubLevel;
	}

	public String getStrSiteDesc() {
		return this.strSiteDesc;
	}

	public void setStrSiteDesc(String strSiteDesc) {
		this.strSiteDesc = strSiteDesc;
	}

	public String getStrApkUrl() {
		return this.strApkUrl;
	}

	public void setStrApkUrl(String strApkUrl) {
		this.strApkUrl = strApkUrl;
	}

	public int getIApkCode() {
		return this.iApkCode;
	}

	public void setIApkCode(int iApkCode) {
		this.iApkCode = iApkCode;
	}

	public String getStrYybApkUrl() {
		return this.strYybApkUrl;
	}

	public void setStrYybApkUrl(String strYybApkUrl) {
		this.strYybApkUrl = strYybApkUrl;
	}

	public int getIYybApkSize() {
		return this.iYybApkSize;
	}

	public void setIYybApkSize(int iYybApkSize) {
		this.iYybApkSize = iYybApkSize;
	}

	public String getStrYybApkName() {
		return this.strYybApkName;
	}

	public void setStrYybApkName(String strYybApkName) {
		this.strYybApkName = strYybApkName;
	}

	public String getStrAppPkgName() {
		return this.strAppPkgName;
	}

	public void setStrAppPkgName(String strAppPkgName) {
		this.strAppPkgName = strAppPkgName;
	}

	public String getStrAppVersion() {
		return this.strAppVersion;
	}

	public void setStrAppVersion(String strAppVersion) {
		this.strAppVersion = strAppVersion;
	}

	public int getIPkgType() {
		return this.iPkgType;
	}

	public void setIPkgType(int iPkgType) {
		this.iPkgType = iPkgType;
	}

	public String getStrOriginalAppVersion() {
		return this.strOriginalAppVersion;
	}

	public void setStrOriginalAppVersion(String strOriginalAppVersion) {
		this.strOriginalAppVersion = strOriginalAppVersion;
	}

	public String getStrMarketPkgName() {
		return this.strMarketPkgName;
	}

	public void setStrMarketPkgName(String strMarketPkgName) {
		this.strMarketPkgName = strMarketPkgName;
	}

	public String getStrBackupUrl() {
		return this.strBackupUrl;
	}

	public void setStrBackupUrl(String strBackupUrl) {
		this.strBackupUrl = strBackupUrl;
	}

	public long getIPkgSize() {
		return this.iPkgSize;
	}

	public void setIPkgSize(long iPkgSize) {
		this.iPkgSize = iPkgSize;
	}

	public int getISecurityFlag() {
		return this.iSecurityFlag;
	}

	public void setISecurityFlag(int iSecurityFlag) {
		this.iSecurityFlag = iSecurityFlag;
	}

	public String getSSecurityInfoUrl() {
		return this.sSecurityInfoUrl;
	}

	public void setSSecurityInfoUrl(String sSecurityInfoUrl) {
		this.sSecurityInfoUrl = sSecurityInfoUrl;
	}

	public int getIPkgSwitch() {
		return this.iPkgSwitch;
	}

	public void setIPkgSwitch(int iPkgSwitch) {
		this.iPkgSwitch = iPkgSwitch;
	}

	public String getSProxyResp() {
		return this.sProxyResp;
	}

	public void setSProxyResp(String sProxyResp) {
		this.sProxyResp = sProxyResp;
	}

	public String getApkIconUrl() {
		return this.apkIconUrl;
	}

	public void setApkIconUrl(String apkIconUrl) {
		this.apkIconUrl = apkIconUrl;
	}

	public String getAppName() {
		return this.appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	static {
		// Runs once when the class loads, so the array holds a single zero byte before any
		// readFrom call uses it.
		cache_vDetailDescription = new byte[1];
		cache_vDetailDescription[0] = 0;
	}
}
