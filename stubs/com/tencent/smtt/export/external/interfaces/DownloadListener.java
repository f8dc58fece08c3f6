// Stand-in for the web engine's download callback (com.tencent.smtt.export.external.interfaces.DownloadListener).
package com.tencent.smtt.export.external.interfaces;

public interface DownloadListener {
  void onDownloadStart(String url, String userAgent, byte[] postData, String mimetype,
      String contentDisposition, String webIp, long contentLength, String title, String referer);

  void onDownloadStart(String url, String userAgent, String mimetype, String contentDisposition,
      long contentLength);

  void onDownloadVideo(String url, long contentLength, int downloadIndex);
}
