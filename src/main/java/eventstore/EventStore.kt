/*
 * Keeps events in a SQLite file. onCreate builds four tables, loadPage reads the event ids of one
 * transport context, and recordDropped logs dropped-event counts. Events point to
 * transport_contexts through context_id, and metadata points to events through event_id. Each
 * recordDropped call inserts a new row and does not add to an existing count.
 */
package eventstore

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Base64
import errors.ErrorCode
import events.EventQuery

// The event database: transport contexts, their events, event metadata and dropped-event counts.
class EventStore(context: Context, val config: Config) : SQLiteOpenHelper(context, "events.db", null, 1) {
    /**
     * limit is stored here, but loadPage takes its own limit argument.
     */
    class Config(val limit: Int)

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE transport_contexts (_id INTEGER PRIMARY KEY, backend_name TEXT, priority INTEGER, extras TEXT)")
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, context_id INTEGER)")
        db.execSQL("CREATE TABLE event_metadata (event_id INTEGER, name TEXT, value TEXT)")
        db.execSQL("CREATE TABLE dropped_events (name TEXT, reason TEXT, count INTEGER)")
    }

    /**
     * The schema is at version 1, so no upgrade steps run.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    fun database(): SQLiteDatabase = writableDatabase

    // Up to limit events of the query's context, oldest first. Extras are kept as Base64 text
    // (NO_WRAP); null extras match a NULL or empty column.
    fun loadPage(db: SQLiteDatabase, query: EventQuery, limit: Int): ArrayList<Any?> {
        // A null payload becomes "", which matches a NULL or empty extras column through ifnull.
        val extras = query.payload?.let { Base64.encodeToString(it, Base64.NO_WRAP) } ?: ""
        db.rawQuery(
            "SELECT e._id FROM events AS e, transport_contexts AS t WHERE e.context_id = t._id AND t.backend_name = ?" +
                " AND t.priority = ? AND ifnull(t.extras, '') = ? ORDER BY e._id LIMIT ?",
            arrayOf(query.source, query.priority.ordinal.toString(), extras, limit.toString())
        ).use {
            val rows = ArrayList<Any?>()
            // Only the ids are read; each row gets the query and an event with empty metadata.
            while (it.moveToNext()) rows.add(EventRow(it.getLong(0), query, Event(emptyMap())))
            return rows
        }
    }

    fun recordDropped(count: Long, reason: ErrorCode, name: String) {
        val values = ContentValues()
        values.put("name", name)
        values.put("reason", reason.name)
        // The count is stored as given, and a new row is written for every call, even when the
        // name and reason repeat.
        values.put("count", count)
        database().insert("dropped_events", null, values)
    }

    companion object {
        // "(1,2)"
        fun inClause(ids: Iterable<*>) = ids.joinToString(",", "(", ")")
    }
}
