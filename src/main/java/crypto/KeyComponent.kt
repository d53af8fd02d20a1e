/*
 * A marker interface, with no members, for key components.
 */
package crypto

interface KeyComponent
