/*
 * Conditions for running work; every field defaults to 0 or false.
 */
package work

data class Constraints(
    val networkType: Int = 0,
    val batteryNotLow: Boolean = false,
    val charging: Boolean = false,
    val deviceIdle: Boolean = false,
    val storageNotLow: Boolean = false
)
