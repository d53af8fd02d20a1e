package gating

import app.plugin.core.PluginHelper
import futures.FutureChain
import processing.VideoEncoderSession
import recorder.RecorderSession

// Sets the owner's encoder up again; the owner gets the outcome (kind 11 only).
class RetryTask(kind: Int, private val owner: Any) : Runnable {
    override fun run() {
        val helper = owner as PluginHelper
        val session = helper.primary as VideoEncoderSession
        FutureChain.addCallback(session.configure(), helper, (helper.secondary as RecorderSession).recorder.executor)
    }
}
