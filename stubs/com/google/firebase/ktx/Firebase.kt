// Stand-in for com.google.firebase.ktx.Firebase (firebase-common-ktx): the receiver of the
// per-product extensions such as Firebase.messaging.
package com.google.firebase.ktx

object Firebase
