/*
 * Empty marker interface; implementing it adds no members.
 */
package startup

interface Startable
