// Stand-in for Google reCAPTCHA Enterprise for Android (com.google.android.recaptcha): the client is not served by Maven Central here and needs Google's servers; this one hands out a local token that the backend stand-in accepts.
package com.google.android.recaptcha

import java.util.UUID

class RecaptchaClient(private val packageName: String) {
    /** A fresh token for each action, as the real client gives one per execute. */
    suspend fun execute(action: RecaptchaAction): Result<String> =
        Result.success("$packageName.${action.action}.${UUID.randomUUID()}")
}
