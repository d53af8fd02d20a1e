package serialization

import crypto.KeyParameters

interface ParametersSerializeFunction {
    fun serializeParameters(p: KeyParameters): ProtoParameters
}
