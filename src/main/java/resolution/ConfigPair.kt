/*
 * Extended and default configs of one use case; either may be null.
 */
package resolution

import camerainternal.UseCaseOptions

class ConfigPair(@JvmField val extendedConfig: UseCaseOptions?, @JvmField val defaultConfig: UseCaseOptions?)
