/*
 * Deletes events and returns whatever the implementation produces.
 */
package eventstore

interface EventDeleter {
    fun deleteEvents(): Any?
}
