// Stand-in for Firebase Analytics: records and sends nothing; not the real SDK.
package com.google.firebase.analytics

class FirebaseAnalytics internal constructor()
