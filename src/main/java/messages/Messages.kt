/*
 * Plain data classes carry Dart's requests for one-time or periodic work, using nullable fields
 * for options Dart may leave out. The enums name the policies a request can pick.
 */
package messages

// Messages from Dart describing the work to enqueue. Each enum's ordinal picks the code PluginHelper uses.
enum class BackoffPolicy { EXPONENTIAL, LINEAR }

/**
 * The ordinals are APPEND 0, KEEP 1, REPLACE 2 and UPDATE 3, so reordering the entries changes the
 * codes that are sent on.
 */
enum class ExistingWorkPolicy { APPEND, KEEP, REPLACE, UPDATE }

enum class OutOfQuotaPolicy { RUN_AS_NON_EXPEDITED, DROP }

enum class PeriodicExistingPolicy { KEEP, REPLACE, UPDATE }

/**
 * Either field may be null, which leaves that part of the backoff unset.
 */
class BackoffData(@JvmField val policy: BackoffPolicy?, @JvmField val delayMillis: Long?)

// Network type: 0 not required, 1 connected, 2 unmetered, 3 not roaming, 4 metered.
class ConstraintsData(
    val networkType: Int? = null,
    val requiresBatteryNotLow: Boolean? = null,
    val requiresCharging: Boolean? = null,
    val requiresDeviceIdle: Boolean? = null,
    val requiresStorageNotLow: Boolean? = null
)

/**
 * Only uniqueName and taskName are required; every other field defaults to null.
 */
class OneTimeWorkData(
    @JvmField val uniqueName: String,
    @JvmField val taskName: String,
    @JvmField val inputData: Map<String?, Any?>? = null,
    @JvmField val initialDelaySeconds: Long? = null,
    @JvmField val constraints: ConstraintsData? = null,
    @JvmField val backoff: BackoffData? = null,
    @JvmField val tag: String? = null,
    @JvmField val outOfQuotaPolicy: OutOfQuotaPolicy? = null,
    @JvmField val existingWorkPolicy: ExistingWorkPolicy? = null
)

/**
 * frequencySeconds is required along with the two names, and the other fields default to null.
 */
class PeriodicWorkData(
    @JvmField val uniqueName: String,
    @JvmField val taskName: String,
    @JvmField val frequencySeconds: Long,
    @JvmField val inputData: Map<String?, Any?>? = null,
    @JvmField val flexIntervalSeconds: Long? = null,
    @JvmField val initialDelaySeconds: Long? = null,
    @JvmField val constraints: ConstraintsData? = null,
    @JvmField val backoff: BackoffData? = null,
    @JvmField val tag: String? = null,
    @JvmField val existingWorkPolicy: PeriodicExistingPolicy? = null
)
