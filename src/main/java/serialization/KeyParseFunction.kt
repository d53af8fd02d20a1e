/*
 * Converts a key in serialized ProtoKey form into its BaseKey object.
 */
package serialization

import keys.BaseKey

interface KeyParseFunction {
    fun parseKey(key: ProtoKey): BaseKey
}
