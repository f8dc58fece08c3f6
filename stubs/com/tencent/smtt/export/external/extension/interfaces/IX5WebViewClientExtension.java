// Stand-in for the web engine's page client extension
// (com.tencent.smtt.export.external.extension.interfaces.IX5WebViewClientExtension); the code only names the type.
package com.tencent.smtt.export.external.extension.interfaces;

public interface IX5WebViewClientExtension {
}
