// Stand-in for CameraX's ResolutionSelector, whose member a is replied to Dart.
package androidx.camera.core.resolutionselector

class ResolutionSelector(val a: Any?)
