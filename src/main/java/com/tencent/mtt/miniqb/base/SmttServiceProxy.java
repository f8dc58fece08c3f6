/*
 * Forwards calls by reflection to a service object obtained from the web view wrapper held by
 * MiniQbController, and hands callers typed results. Public methods call invokeService, which
 * first retries initialization. They then check the type of the returned Object and fall back to a
 * default (an empty string, an empty list, null or false) when the service is absent or answers
 * with another type. Lookup of the service is lazy and is repeated on each call until one is
 * obtained.
 */
package com.tencent.mtt.miniqb.base;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.tbscommonbasemodule.tencent.common.utils.ReflectionUtils;
import com.tencent.mtt.miniqb.basemodule.env.AppContext;

import java.util.ArrayList;

public class SmttServiceProxy
{

	private static SmttServiceProxy instance = null;
	private byte[] lock = new byte[0];
	/**
	 * Volatile so that the unlocked null check in initService sees a fully set service published
	 * by another thread.
	 */
	private volatile Object service = null;

	private SmttServiceProxy()
	{
		initService();
	}

	/**
	 * The whole method is synchronized, so the constructor and its first initService attempt run
	 * once.
	 */
	public synchronized static SmttServiceProxy getInstance()
	{
		if (instance == null)
		{
			instance = new SmttServiceProxy();
		}

		return instance;
	}

	// Calls the named method on the service object via reflection.
	private Object invokeService(String methodName, Class<?>[] params, Object... vals)
	{
		// Retried on every call, so a service becomes usable as soon as the wrapper can create it.
		initService();
		if (service != null)
			return ReflectionUtils.invokeInstance(service, methodName, params, vals);

		return null;
	}

	private void initService()
	{
		if (service == null)
		{
			synchronized (lock)
			{
				if (service == null)
				{
					MidPageWebViewWrapper wrapper = MiniQbController.getInstance().getWebViewWrapper();
					if (wrapper != null)
					{
						// If this returns null, the next call tries again. setContext runs only on
						// the call that obtains a service, before other threads can see it.
						Object created = wrapper.createSmttService((byte) 1);
						if (created != null)
						{
							Class<?>[] classes = new Class<?>[] { Context.class };
							ReflectionUtils.invokeInstance(created, "setContext", classes, AppContext.getAppContext());
						}
						service = created;
					}
				}
			}
		}
	}

	public int getPreferenceInt(String key, int defValue)
	{
		if (!TextUtils.isEmpty(key))
		{
			// defValue is also passed to the service. A non-Integer or null result leaves it
			// unchanged, e.g. getPreferenceInt(key, -1) with no service returns -1.
			Object obj = invokeService("getPreferenceInt", new Class<?>[] { String.class, int.class }, key, defValue);
			if (obj instanceof Integer)
			{
				defValue = (Integer) obj;
			}
		}

		return defValue;
	}

	public String getPreference(String key)
	{
		String ret = "";
		if (TextUtils.isEmpty(key))
			return ret;
		else
		{
			Object obj = invokeService("getPreference", new Class<?>[] { String.class }, key);
			if (obj instanceof String)
				ret = (String) obj;
		}

		return ret;
	}

	public ArrayList<String> getDomainList(int type)
	{
		ArrayList<String> ret = new ArrayList<String>();
		Object obj = invokeService("getDomainList", new Class<?>[] { int.class }, type);
		if (obj instanceof ArrayList<?>)
		{
			try
			{
				// The contents are copied into a new list, so the caller does not receive the
				// service's own list. The cast is unchecked, and the catch drops anything thrown
				// here.
				ArrayList<String> list = (ArrayList<String>) obj;
				ret.addAll(list);
			}
			catch (Throwable tr)
			{
			}
		}

		return ret;
	}

	public void reportUserBehavior(String key, int addTo, boolean doubleCheck)
	{
		try
		{
			invokeService("userBehaviorStatistics", new Class<?>[] { String.class, int.class, boolean.class }, key, addTo, doubleCheck);
		}
		catch (Throwable tr)
		{
		}
	}

	public boolean sendWupRequest(Object provider, Object protocol, byte[] data, Bundle badges)
	{
		// Reports false only when invokeService throws; the service's own return value is ignored.
		boolean ret = true;
		try
		{
			invokeService("sendWUPRequest", new Class<?>[] { Object.class, Object.class, byte[].class, Bundle.class }, provider, protocol, data, badges);
		}
		catch (Throwable tr)
		{
			ret = false;
		}

		return ret;
	}

	public byte[] getByteGuid()
	{
		byte[] ret = null;
		Object obj = invokeService("getByteGuid", new Class<?>[] {}, new Object[] {});
		if (obj instanceof byte[])
			ret = (byte[]) obj;

		return ret;
	}

	public void runMultiWupRequest()
	{
		try
		{
			invokeService("doMultiWupRequest", new Class<?>[] {}, new Object[] {});
		}
		catch (Throwable tr)
		{
		}
	}

	public String getQua()
	{
		String ret = "";
		Object obj = invokeService("getQUA2", new Class<?>[] {}, new Object[] {});
		if (obj instanceof String)
			ret = (String) obj;

		return ret;
	}
	
	public boolean isDebugMiniQbEnv()
	{
		boolean ret = false;
		
		Object obj = invokeService("isDebugMiniQBEnv", new Class<?>[] {}, new Object[] {});
		if (obj instanceof Boolean)
		{
			ret = (Boolean)obj;
		}
		
		return ret;
	}

	public ArrayList<String> getSocketServerList()
	{
		ArrayList<String> ret = null;

		Object obj = invokeService("getSocketServerList", new Class<?>[] {}, new Object[] {});
		// Unlike getDomainList, this returns the service's list itself. It returns null when there
		// is no service or the result is not an ArrayList.
		if (obj instanceof ArrayList<?>)
			ret = (ArrayList<String>) obj;

		return ret;
	}
}
