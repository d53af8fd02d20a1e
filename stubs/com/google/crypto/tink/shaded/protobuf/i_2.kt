// Stand-in for the shaded protobuf runtime's byte string: an immutable run of serialized message bytes.
package com.google.crypto.tink.shaded.protobuf

class i_2(bytes: ByteArray) {
    val bytes: ByteArray = bytes.clone()
}
