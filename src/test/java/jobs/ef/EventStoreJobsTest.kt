/*
 * Tests reading and deleting rows of an SQLite event store: transport contexts, a page of events
 * with their metadata, deletion by event id, and counts of dropped events. Each test object opens
 * an EventStore built with Config(3) and fills its tables with fixed rows. rows() renders any
 * query as strings for comparison. Most calls go through ChannelCodecHandler or CallbackDispatcher
 * with a kind number, and those calls operate on this database.
 */
package jobs.ef

import android.database.sqlite.SQLiteDatabase
import app.channel.ChannelCodecHandler
import app.plugin.bridge.CallbackDispatcher
import eventstore.EventRow
import eventstore.EventStore
import events.EventQuery
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import priority.Priority
import transport.DeliveryContext
import transport.Repository

@RunWith(RobolectricTestRunner::class)
class EventStoreJobsTest {
    /**
     * The page read in the event-page test stops at three rows, matching the 3 given here.
     */
    private val store = EventStore(RuntimeEnvironment.getApplication(), EventStore.Config(3))
    private val db: SQLiteDatabase = store.database().apply {
        // Contexts: (id, backend, priority ordinal, Base64 extras); 4 has no events.
        for (c in listOf(arrayOf(1, "cct", 0, null), arrayOf(2, "cct", 2, null), arrayOf(3, "cct", 1, "AQI="), arrayOf(4, "fcm", 0, null)))
            execSQL("INSERT INTO transport_contexts VALUES (?,?,?,?)", c)
        for ((id, ctx) in listOf(1 to 1, 2 to 2, 3 to 1, 4 to 2, 5 to 3, 6 to 1))
            execSQL("INSERT INTO events VALUES (?,?)", arrayOf(id, ctx))
        for (m in listOf(arrayOf(2, "k", "v"), arrayOf(2, "n", "m"), arrayOf(1, "a", "b"), arrayOf(3, "x", "y")))
            execSQL("INSERT INTO event_metadata VALUES (?,?,?)", m)
    }

    /**
     * Renders each result row as its columns read with getString and joined by "/". The use block
     * closes the cursor.
     */
    private fun rows(sql: String) = db.rawQuery(sql, null).use { c ->
        generateSequence { if (c.moveToNext()) (0 until c.columnCount).joinToString("/") { c.getString(it) } else null }.toList()
    }

    @Test
    fun e1_transportContexts() {
        // Context 4 has no events and does not appear, so only contexts that have events are
        // listed.
        val contexts = (ChannelCodecHandler(0).apply(db) as List<*>).map {
            (it as DeliveryContext).run { "$backendName/$priority/${extras?.toList()}" }
        }
        // Sorted, because the test relies on no particular order from the query.
        assertEquals(listOf("cct/DEFAULT/null", "cct/HIGHEST/null", "cct/VERY_LOW/[1, 2]"), contexts.sorted())
    }

    @Test
    fun e2_eventPage() {
        val query = EventQuery.builder().apply { setSource("cct"); priority = Priority.HIGHEST }.build()
        val page = CallbackDispatcher(0, store, query).loadEvents(db).map { it as EventRow }
        // Context 2's events 2 and 4 come before event 1 of context 1, and the page holds three
        // rows although events 3 and 6 also belong to context 1.
        assertEquals(listOf(2L, 4L, 1L), page.map { it.id })
        assertEquals(listOf(Priority.HIGHEST, Priority.HIGHEST, Priority.DEFAULT), page.map { it.query.priority })
        // Metadata rows are grouped per event, and event 4, which has none, gets an empty map.
        assertEquals(listOf(mapOf("k" to "v", "n" to "m"), mapOf(), mapOf("a" to "b")), page.map { it.event.metadata })
    }

    @Test
    fun e3_deleteAndDrop() {
        val repository = Repository(store, store)
        CallbackDispatcher(10, repository, listOf(1L, 3L)).deleteEvents()
        // An empty id list deletes nothing.
        CallbackDispatcher(10, repository, emptyList<Long>()).deleteEvents()
        assertEquals(listOf("2", "4", "5", "6"), rows("SELECT _id FROM events ORDER BY _id"))
        // Kind 0 with a map writes one dropped-events row per backend name with its count.
        CallbackDispatcher(0, repository, hashMapOf("cct" to 2, "fcm" to 5)).deleteEvents()
        assertEquals(listOf("cct/INVALID_PAYLOD/2", "fcm/INVALID_PAYLOD/5"), rows("SELECT * FROM dropped_events ORDER BY name"))
    }
}
