package serialization

import keys.BaseKey

interface KeySerializeFunction {
    fun serializeKey(key: BaseKey): ProtoKey
}
