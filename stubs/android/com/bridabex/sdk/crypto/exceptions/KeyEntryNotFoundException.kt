// Stand-in for the com.bridabex (Virgil e3kit-style) kit, not served: no key entry under that name.
package com.bridabex.sdk.crypto.exceptions

class KeyEntryNotFoundException(name: String) : RuntimeException("No key entry: $name")
