/*
 * Turns constraint maps and messages from Dart into work constraints, filling in defaults for
 * missing fields.
 */
package converters

import messages.ConstraintsData
import work.Constraints

object ConstraintConverter {
    @JvmField
    val DEFAULT_CONSTRAINTS = Constraints()

    // Drops the entries whose key or value is null.
    @JvmStatic
    fun convertMap(map: Map<*, *>): Map<String, Any> =
        map.entries.filter { it.key != null && it.value != null }.associate { it.key as String to it.value!! }

    /**
     * A null networkType becomes 0, and each null flag becomes false.
     */
    @JvmStatic
    fun toConstraints(data: ConstraintsData) = Constraints(
        data.networkType ?: 0,
        data.requiresBatteryNotLow == true,
        data.requiresCharging == true,
        data.requiresDeviceIdle == true,
        data.requiresStorageNotLow == true
    )
}
