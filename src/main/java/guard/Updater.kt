/*
 * Receives new frame format information through updateFormat.
 */
package guard

import app.plugin.bridge.FrameInfo

interface Updater {
    fun updateFormat(info: FrameInfo)
}
