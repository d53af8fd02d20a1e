package serialization

import keys.BaseKey

interface PrimitiveFactoryFunction {
    fun constructPrimitive(key: BaseKey): Any?
}
