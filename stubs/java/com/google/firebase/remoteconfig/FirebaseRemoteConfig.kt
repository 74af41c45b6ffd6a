// Stand-in for Firebase Remote Config: keeps the settings and the defaults' resource id in memory
// and fetches nothing; not the real SDK.
package com.google.firebase.remoteconfig

class FirebaseRemoteConfig internal constructor() {

    private var settings = FirebaseRemoteConfigSettings.Builder().build()
    private var defaultsResource = 0

    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings) {
        this.settings = settings
    }

    fun setDefaultsAsync(resId: Int) {
        defaultsResource = resId
    }
}
