// Stand-in for Firebase's ktx entry point: the object that the analytics and remoteConfig
// extensions hang on; not the real SDK.
package com.google.firebase.ktx

object Firebase
