// Stand-in for the base library's network-change listener (com.tbscommonbasemodule.tencent.base.net.receiver).
package com.tbscommonbasemodule.tencent.base.net.receiver;

import android.content.Intent;

public interface ConnectivityListener {
    void onReceive(Intent intent);
}
