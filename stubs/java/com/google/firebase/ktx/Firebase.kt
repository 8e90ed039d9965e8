/* Stand-in for Firebase common KTX: the Firebase object that the KTX extensions hang on. */
package com.google.firebase.ktx

object Firebase
