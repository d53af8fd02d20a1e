/*
 * A HashMap from nullable String keys to nullable values.
 */
package collection

class LookupMap : HashMap<String?, Any?>()
