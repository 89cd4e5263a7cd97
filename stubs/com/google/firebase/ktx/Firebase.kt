// Stand-in for Firebase's Kotlin entry point (com.google.firebase:firebase-common-ktx), which no
// Maven registry serves. Extensions such as Firebase.analytics hang off this object.
package com.google.firebase.ktx

object Firebase
