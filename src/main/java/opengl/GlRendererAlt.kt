package opengl

import java.util.concurrent.Executor
import render.GlRenderer

// The dual-output renderer: same GL thread and config as GlRenderer
class GlRendererAlt(gl: Executor) : GlRenderer(gl)
