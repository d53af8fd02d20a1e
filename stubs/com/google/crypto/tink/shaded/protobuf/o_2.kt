// Stand-in for the shaded protobuf runtime's extension registry: the empty one, a() returns it.
package com.google.crypto.tink.shaded.protobuf

object o_2 {
    fun a() = this
}
