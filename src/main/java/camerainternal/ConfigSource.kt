/*
 * Sources of a surface config's size classes; only one exists.
 */
package camerainternal

enum class ConfigSource { CAPTURE_SESSION_TABLES }
