/*
 * Converts a BaseKey into its serialized ProtoKey form, the reverse of parsing.
 */
package serialization

import keys.BaseKey

interface KeySerializeFunction {
    fun serializeKey(proto: BaseKey): ProtoKey
}
