/*
 * Output formats for a renderer config; CameraConfig starts at DEFAULT.
 */
package pixel

enum class OutputFormat { YUV, DEFAULT }
