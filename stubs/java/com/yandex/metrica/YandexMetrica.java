// Stand-in for the Yandex Metrica SDK: activation only logs and sends nothing anywhere; not the
// real SDK.
package com.yandex.metrica;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public final class YandexMetrica {

    private static YandexMetricaConfig config;

    private YandexMetrica() {
    }

    public static void activate(Context context, YandexMetricaConfig config) {
        YandexMetrica.config = config;
        Log.d("YandexMetrica", "activated");
    }

    public static void enableActivityAutoTracking(Application application) {
        Log.d("YandexMetrica", "activity auto tracking enabled");
    }
}
