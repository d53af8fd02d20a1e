package serialization

import crypto.KeyParameters

interface ParametersParseFunction {
    fun parseParameters(p: ProtoParameters): KeyParameters
}
