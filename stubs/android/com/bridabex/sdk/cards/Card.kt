// Stand-in for the com.bridabex (Virgil e3kit-style) kit, not served: a user's published public key, and the plain in-process
// registry of cards that stands in for the kit's card service.
package com.bridabex.sdk.cards

import java.security.PublicKey

class Card(val identity: String, val publicKey: PublicKey)

object CardRegistry {
    private val cards = HashMap<String, Card>()

    @Synchronized
    fun publish(card: Card) {
        cards[card.identity] = card
    }

    @Synchronized
    fun find(identity: String): Card? = cards[identity]

    @Synchronized
    fun remove(identity: String) {
        cards.remove(identity)
    }
}
