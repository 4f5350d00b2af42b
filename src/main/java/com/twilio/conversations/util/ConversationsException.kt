/*
 * Exception carrying an ErrorInfo, whose string form becomes its message.
 */
package com.twilio.conversations.util

import com.twilio.conversations.ErrorInfo

class ConversationsException(val errorInfo: ErrorInfo, cause: Throwable? = null) :
    Exception(errorInfo.toString(), cause)
