package camera2

import android.util.Range
import android.util.Size
import camerainternal.AttachedSurface
import camerainternal.ConfigSource
import camerainternal.SessionConfigResult
import camerainternal.SizeDefinition
import camerainternal.StreamSpecInfo
import camerainternal.SurfaceSetup
import camerainternal.UseCaseSettings
import shared.Utils

// One camera's stream combinations (the LEGACY table, guaranteed on every device) and sizes: the
// preview and record sizes, the maximum size per image format and the maximum frame rate per size.
class SupportedCombinations(
    private val preview: Size,
    private val record: Size,
    private val maxSizes: Map<Int, Size>,
    private val maxFps: Map<Size, Int>,
) {
    fun getSizeDefinition(imageFormat: Int) = SizeDefinition(preview, record, maxSizes.getValue(imageFormat))

    // Takes, in the order offered, the first sizes for the new configs that fit one row of the
    // table together with the attached surfaces.
    fun getSuggestedStreamSpecs(
        cameraMode: Int, attachedSurfaces: ArrayList<*>, configToSizes: LinkedHashMap<*, *>, stabilization: Boolean,
        hasVideoCapture: Boolean, useFeatureCombinations: Boolean,
    ): SessionConfigResult {
        val attached = attachedSurfaces.map { it as AttachedSurface }
        val configs = configToSizes.keys.map { it as UseCaseSettings }
        fun pick(chosen: List<Size>): List<Size>? {
            if (chosen.size == configs.size) {
                val surfaces = attached.map { it.surfaceSetup } + configs.zip(chosen) { c, s ->
                    Utils.transformSurfaceConfig(c.inputFormat, s, getSizeDefinition(c.inputFormat), cameraMode,
                        ConfigSource.CAPTURE_SESSION_TABLES, c.streamUseCase)
                }
                return chosen.takeIf { ROWS.any { fits(surfaces, it) } }
            }
            for (s in configToSizes[configs[chosen.size]] as List<*>) pick(chosen + s as Size)?.let { return it }
            return null
        }
        val sizes = pick(emptyList()) ?: throw IllegalArgumentException("No supported surface combination is found")
        val newSpecs = HashMap<Any, StreamSpecInfo>()
        configs.zip(sizes) { c, s ->
            val frameRate = c.retrieveOption(UseCaseSettings.TARGET_FRAME_RATE_OPTION, StreamSpecInfo.FRAME_RATE_RANGE_UNSPECIFIED)
            newSpecs[c] = StreamSpecInfo(s, c.dynamicRange, frameRate as Range<*>, null)
        }
        val attachedSpecs = HashMap<Any, StreamSpecInfo>()
        for (a in attached) attachedSpecs[a] = StreamSpecInfo(a.size, a.dynamicRange, a.frameRate, a.options)
        val limit = (sizes + attached.map { it.size }).minOf { maxFps[it] ?: Int.MAX_VALUE }
        return SessionConfigResult(newSpecs, attachedSpecs, limit)
    }

    // Whether each surface takes a slot of its own in the row, of its type and at least its size class.
    private fun fits(surfaces: List<SurfaceSetup>, row: List<SurfaceSetup>): Boolean = surfaces.isEmpty() ||
        row.indices.any { i ->
            row[i].type == surfaces[0].type && surfaces[0].sizeClass <= row[i].sizeClass &&
                fits(surfaces.drop(1), row.filterIndexed { j, _ -> j != i })
        }

    companion object {
        // Type P(RIV), Y(UV) or J(PEG), then size class P(REVIEW) or M(AXIMUM).
        private val ROWS = "PM JM YM PP+JM YP+JM PP+PP PP+YP PP+YP+JM".split(' ').map { row ->
            row.split('+').map { SurfaceSetup("PYJ".indexOf(it[0]), if (it[1] == 'P') 1 else 3) }
        }
    }
}
