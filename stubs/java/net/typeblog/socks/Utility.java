// Stand-in for SocksDroid's Utility: startVpn only starts the app's own VpnService. The real library
// also forwards the tunnel's packets through a native tun2socks, which can't be had here and is left
// out; not the real library.
package net.typeblog.socks;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.VpnService;
import android.util.Log;

import java.util.List;

public final class Utility {

    private Utility() {
    }

    public static void startVpn(Context context) {
        Intent intent = new Intent(VpnService.SERVICE_INTERFACE);
        intent.setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        if (services == null || services.isEmpty() || services.get(0).serviceInfo == null) {
            Log.w("Utility", "no VpnService in " + context.getPackageName());
            return;
        }
        intent.setComponent(new ComponentName(services.get(0).serviceInfo.packageName, services.get(0).serviceInfo.name));
        context.startService(intent);
    }
}
