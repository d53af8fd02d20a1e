package components

import java.security.GeneralSecurityException

// Builds a primitive from key material and a key.
interface PrimitiveFactory {
    @Throws(GeneralSecurityException::class)
    fun create(material: Any?, key: Any?): Any?
}
