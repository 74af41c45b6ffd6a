package com.drataro.wallpaperslive3d;

// What ProxyActivity asks the running ProxyService through its binder.
interface IVpnService {
    boolean isRunning();
    void stop();
}
