/*
 * An abstract base, with no members, for key parameter types.
 */
package crypto

abstract class KeyParameters
