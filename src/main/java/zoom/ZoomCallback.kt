/*
 * Callback type with no methods; implementers need define nothing.
 */
package zoom

interface ZoomCallback
