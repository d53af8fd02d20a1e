/*
 * Converts serialized ProtoParameters, which wrap a key template, into KeyParameters.
 */
package serialization

import crypto.KeyParameters

interface ParametersParseFunction {
    fun parseParameters(serialization: ProtoParameters): KeyParameters
}
