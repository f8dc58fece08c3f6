// Stand-in for the outside base library's obfuscated request task (com.tbscommonbasemodule.tencent.a.a.a.a):
// a unit of work that TaskEngine runs on a worker thread.
package com.tbscommonbasemodule.tencent.a.a.a;

public abstract class a implements Runnable {
}
