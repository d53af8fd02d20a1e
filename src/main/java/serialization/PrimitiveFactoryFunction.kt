/*
 * Builds a primitive object from a key; the result may be null.
 */
package serialization

import keys.BaseKey

interface PrimitiveFactoryFunction {
    fun constructPrimitive(keyProto: BaseKey): Any?
}
