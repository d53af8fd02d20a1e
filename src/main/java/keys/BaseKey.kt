/*
 * An abstract base, with no members, for key types.
 */
package keys

abstract class BaseKey
