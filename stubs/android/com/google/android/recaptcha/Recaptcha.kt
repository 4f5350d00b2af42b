// Stand-in for Google reCAPTCHA Enterprise for Android (com.google.android.recaptcha): the client is not served by Maven Central here and needs Google's servers; this one hands out a local token that the backend stand-in accepts.
package com.google.android.recaptcha

import android.app.Application

object Recaptcha {
    suspend fun getClient(application: Application, siteKey: String): Result<RecaptchaClient> =
        Result.success(RecaptchaClient(application.packageName))
}
