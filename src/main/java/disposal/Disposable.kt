/*
 * A marker interface with no members.
 */
package disposal

interface Disposable
