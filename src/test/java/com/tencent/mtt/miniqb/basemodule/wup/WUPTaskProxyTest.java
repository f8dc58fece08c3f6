/*
 * Round-trips WUPRequest and WUPTaskProxy.handleWUPCallback through UniPacket. apkReport builds a
 * reportApkInfo request that carries an ApkInfoReportReq under the key "req" and a Recorder
 * callback. The tests encode the request and decode it as a server would. They then build a reply
 * packet by hand and pass its bytes to handleWUPCallback. Finally they check which Recorder method
 * fired and what WUPResponse it received.
 */
package com.tencent.mtt.miniqb.basemodule.wup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.tbscommonbasemodule.wup.UniPacket;
import com.tencent.mtt.miniqb.basemodule.MTT.ApkInfoReportReq;
import com.tencent.mtt.miniqb.basemodule.MTT.DistReqHeader;
import com.tencent.mtt.miniqb.basemodule.MTT.SoftAnalyseInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WUPTaskProxyTest {

	/**
	 * Keeps the last request given to each callback; a null field means that callback never fired,
	 * which the tests assert on.
	 */
	static class Recorder implements IWUPRequestCallBack {
		WUPRequest succeeded;
		WUPRequest failed;
		WUPResponse response;

		public void onWUPTaskSuccess(WUPRequest request, WUPResponse response) {
			this.succeeded = request;
			this.response = response;
		}

		public void onWUPTaskFail(WUPRequest request) {
			this.failed = request;
		}
	}

	private static WUPRequest apkReport(Recorder cb) {
		ApkInfoReportReq req = new ApkInfoReportReq();
		req.header = new DistReqHeader("860000000000001");
		req.packageName = "com.example.app";
		req.versionCode = 70000;
		req.segmentSize = 4096;
		req.segmentMd5 = "9e107d9d372bb6826bd81d3542a419d6";
		WUPRequest request = new WUPRequest("appdistribution", "reportApkInfo", cb);
		request.put("req", req);
		return request;
	}

	@Test
	public void apkReportEncodesAndReplyReachesCallback() {
		Recorder cb = new Recorder();
		WUPRequest request = apkReport(cb);
		// The argument 5 becomes the packet's request id, which is read back from the decoded
		// packet below.
		byte[] post = request.getPostDataFromWUPRequest(5);
		assertNotNull(post);

		UniPacket sent = new UniPacket();
		sent.decode(post);
		assertEquals("appdistribution", sent.getServantName());
		assertEquals("reportApkInfo", sent.getFuncName());
		assertEquals(5, sent.getRequestId());
		// The stored struct is read back by passing an empty ApkInfoReportReq of the same type.
		ApkInfoReportReq got = sent.get("req", new ApkInfoReportReq());
		assertEquals("860000000000001", got.header.sIMEI);
		assertEquals("com.example.app", got.packageName);
		assertEquals(70000, got.versionCode);
		assertEquals("9e107d9d372bb6826bd81d3542a419d6", got.segmentMd5);

		SoftAnalyseInfo info = new SoftAnalyseInfo();
		info.safeTypeID = 3;
		info.safeTypeDesc = "高风险";
		info.softSha1 = "da39a3ee";
		UniPacket reply = new UniPacket();
		reply.setRequestId(5);
		// The tests rely on the value under the empty key being the return code: the 2 put here
		// comes back from getReturnCode.
		reply.put("", 2);
		reply.put("rsp", info);
		// The last argument marks the transport as successful; with a body that decodes, the call
		// reaches onWUPTaskSuccess with the decoded response.
		WUPTaskProxy.handleWUPCallback(request, cb, reply.encode(), true);

		assertSame(request, cb.succeeded);
		assertNull(cb.failed);
		assertEquals(Integer.valueOf(2), cb.response.getReturnCode());
		SoftAnalyseInfo back = (SoftAnalyseInfo) cb.response.get("rsp");
		assertEquals(3, back.safeTypeID);
		assertEquals("高风险", back.safeTypeDesc);
		assertEquals("da39a3ee", back.softSha1);
	}

	@Test
	public void replyCodeIsReadWithTheRequestsClassLoader() {
		Recorder cb = new Recorder();
		WUPRequest request = apkReport(cb);
		// With the request's class loader set, the value under the empty key must still decode to
		// the return code 2.
		request.setClassLoader(getClass().getClassLoader());
		UniPacket reply = new UniPacket();
		reply.put("", 2);
		WUPTaskProxy.handleWUPCallback(request, cb, reply.encode(), true);
		assertEquals(Integer.valueOf(2), cb.response.getReturnCode());
	}

	@Test
	public void failedOrUndecodableReplyReachesOnWUPTaskFail() {
		Recorder cb = new Recorder();
		WUPRequest request = apkReport(cb);
		UniPacket reply = new UniPacket();
		reply.put("", 0);
		// A false transport flag sends the call to onWUPTaskFail even though the body decodes.
		WUPTaskProxy.handleWUPCallback(request, cb, reply.encode(), false);
		assertSame(request, cb.failed);
		assertNull(cb.succeeded);

		// A body that is no packet, with or without the request's class loader.
		for (ClassLoader cl : new ClassLoader[] {null, getClass().getClassLoader()}) {
			// Each pass uses a new Recorder and request, so the assertions see only that pass's
			// callback.
			cb = new Recorder();
			request = apkReport(cb);
			request.setClassLoader(cl);
			WUPTaskProxy.handleWUPCallback(request, cb, new byte[] {0, 0, 0, 9, 1, 2, 3, 4, 5}, true);
			assertSame(request, cb.failed);
			assertNull(cb.succeeded);
		}
	}
}
