/*
 * The four kinds of camera use case a capture can serve.
 */
package usecase

enum class CaptureType { IMAGE_CAPTURE, PREVIEW, IMAGE_ANALYSIS, VIDEO_CAPTURE }
