/*
 * Marker interface with no members; implementers take on no methods.
 */
package app.plugin.bridge

interface RenderCallback
