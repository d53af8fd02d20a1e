/*
 * AES-EAX AEAD whose ciphertexts carry the given output prefix.
 */
package subtle

import com.google.crypto.tink.subtle.AesEaxJce

class EaxCipher(ivSize: Int, key: ByteArray, prefix: ByteArray) : CompositeAead(AesEaxJce(key, ivSize), prefix)
