// Stand-in for CameraX's MeteringPointFactory (the real one ships only in an AAR): makes focus/metering points.
package androidx.camera.core

abstract class MeteringPointFactory {
    abstract fun createPoint(x: Float, y: Float, size: Float): Any
}
