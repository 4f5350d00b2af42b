// Stand-in for the com.bridabex (Virgil e3kit-style) kit, not served: the cards found for identities, by identity.
package com.bridabex.android.common.model

import com.bridabex.sdk.cards.Card

class FindUsersResult : HashMap<String, Card>()
