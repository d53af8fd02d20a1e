/*
 * Supplies a value, possibly null, each time get() is called.
 */
package config

interface Configurable {
    fun get(): Any?
}
