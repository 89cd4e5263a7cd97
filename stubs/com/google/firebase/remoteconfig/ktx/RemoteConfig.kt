// Stand-in for com.google.firebase:firebase-config-ktx (not served by any Maven registry):
// Firebase.remoteConfig is the one FirebaseRemoteConfig instance.
package com.google.firebase.remoteconfig.ktx

import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

val Firebase.remoteConfig: FirebaseRemoteConfig
    get() = FirebaseRemoteConfig.getInstance()
