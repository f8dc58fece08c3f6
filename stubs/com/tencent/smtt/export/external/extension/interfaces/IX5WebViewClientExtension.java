// Stand-in for the web engine's interface (the engine is loaded from the host); members the project calls.
package com.tencent.smtt.export.external.extension.interfaces;

public interface IX5WebViewClientExtension {
}
