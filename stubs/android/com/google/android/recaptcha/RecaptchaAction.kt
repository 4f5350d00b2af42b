// Stand-in for Google reCAPTCHA Enterprise for Android (com.google.android.recaptcha): the client is not served by Maven Central here and needs Google's servers; this one hands out a local token that the backend stand-in accepts.
package com.google.android.recaptcha

class RecaptchaAction private constructor(val action: String) {
    companion object {
        @JvmField
        val LOGIN = RecaptchaAction("login")
    }
}
