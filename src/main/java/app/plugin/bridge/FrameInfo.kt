package app.plugin.bridge

// supported: whether the frames allow YUV output
class FrameInfo(val supported: Boolean)
