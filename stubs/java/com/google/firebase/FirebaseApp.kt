// Stand-in for Firebase's FirebaseApp: makes the default app and talks to no server; not the real
// SDK.
package com.google.firebase

import android.content.Context

class FirebaseApp private constructor(val applicationContext: Context) {

    companion object {
        private var instance: FirebaseApp? = null

        /** Makes the default app once; later calls return the same app. */
        @JvmStatic
        fun initializeApp(context: Context): FirebaseApp =
            instance ?: FirebaseApp(context.applicationContext ?: context).also { instance = it }
    }
}
