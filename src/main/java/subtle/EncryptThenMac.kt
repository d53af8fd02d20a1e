/*
 * AEAD combining AES-CTR with a PRF-based MAC; its ciphertexts carry the given prefix.
 */
package subtle

import com.google.crypto.tink.subtle.EncryptThenAuthenticate

class EncryptThenMac(cipher: CtrCipher, mac: PrfTagMac, tagSize: Int, prefix: ByteArray) :
    CompositeAead(EncryptThenAuthenticate(cipher, mac, tagSize), prefix)
