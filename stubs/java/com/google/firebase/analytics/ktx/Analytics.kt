// Stand-in for Firebase Analytics' ktx extension: Firebase.analytics gives the one FirebaseAnalytics;
// not the real SDK.
package com.google.firebase.analytics.ktx

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.ktx.Firebase

private val analyticsInstance by lazy { FirebaseAnalytics() }

val Firebase.analytics: FirebaseAnalytics
    get() = analyticsInstance
