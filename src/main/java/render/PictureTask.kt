/*
 * Snapshot function. When invoked, it queues work on the renderer's GL executor that rotates the
 * renderer's last frame and JPEG-compresses it into the Completion. It then returns a label at
 * once.
 */
package render

import android.graphics.Bitmap
import android.graphics.Matrix
import java.io.ByteArrayOutputStream
import listenable.Completion
import pixel.StateChecks
import transport.Wrapper

// On the GL thread: the last frame, rotated, as JPEG bytes of the given quality
class PictureTask(private val renderer: GlRenderer, private val quality: Int, private val rotation: Int) :
    (Completion) -> Any? {
    override fun invoke(result: Completion): Any? {
        renderer.submit({
            result.resolve {
                // Fails the completion unless the renderer's init task has set ready.
                StateChecks.checkFlag(renderer.config.ready, true)
                val frame = renderer.frame ?: error("No frame rendered yet")
                val matrix = Matrix().apply { setRotate(rotation.toFloat()) }
                val out = ByteArrayOutputStream()
                // createBitmap with the matrix makes a rotated copy; filter=true smooths rotations
                // that are not right angles.
                Bitmap.createBitmap(frame, 0, 0, frame.width, frame.height, matrix, true)
                    .compress(Bitmap.CompressFormat.JPEG, quality, out)
                out.toByteArray()
            }
        }, Wrapper(1))
        return "snapshot"
    }
}
