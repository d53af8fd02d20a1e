package crypto

import com.google.crypto.tink.Aead

// The project's AEAD: encrypt(plaintext, associatedData) and decrypt(ciphertext, associatedData).
interface AeadPrimitive : Aead
