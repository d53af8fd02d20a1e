// Stand-in for CameraX's video capture use case; the stream-update handler only takes it and ignores it.
package androidx.camera.video

class VideoCapture
