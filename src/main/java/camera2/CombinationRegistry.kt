/*
 * Supported stream combinations of each camera, looked up by camera id.
 */
package camera2

class CombinationRegistry(@JvmField val combinationsByCameraId: Map<String, SupportedCombinations>)
