/*
 * Tink AES-CTR with a caller-chosen IV size; it encrypts but does not authenticate.
 */
package subtle

import com.google.crypto.tink.subtle.AesCtrJceCipher
import com.google.crypto.tink.subtle.IndCpaCipher

class CtrCipher(ivSize: Int, key: ByteArray) : IndCpaCipher by AesCtrJceCipher(key, ivSize)
