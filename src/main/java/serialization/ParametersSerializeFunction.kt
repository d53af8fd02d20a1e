/*
 * Converts KeyParameters into ProtoParameters that wrap a key template.
 */
package serialization

import crypto.KeyParameters

interface ParametersSerializeFunction {
    fun serializeParameters(proto: KeyParameters): ProtoParameters
}
