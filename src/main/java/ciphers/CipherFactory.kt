package ciphers

import java.security.GeneralSecurityException
import javax.crypto.Cipher

// One AES-GCM-SIV cipher per thread (role 6); null where no provider has one.
class CipherFactory(role: Int) : ThreadLocal<Cipher?>() {
    override fun initialValue() = newCipher()

    companion object {
        @JvmStatic
        fun newCipher(): Cipher? = try {
            Cipher.getInstance("AES/GCM-SIV/NoPadding")
        } catch (e: GeneralSecurityException) {
            null
        }
    }
}
