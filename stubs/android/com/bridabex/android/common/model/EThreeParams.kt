// Stand-in for the com.bridabex (Virgil e3kit-style) kit, not served: what an EThree is built with.
package com.bridabex.android.common.model

import android.content.Context

class EThreeParams(val identity: String?, val tokenCallback: () -> String?, val context: Context?)
