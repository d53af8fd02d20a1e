/*
 * Lists a use case's capture types: always just its own single type.
 */
package usecase

import app.plugin.bridge.UseCaseInfo

object UseCaseUtils {
    @JvmStatic
    fun getCaptureTypes(useCase: UseCaseInfo) = arrayListOf(useCase.captureType)
}
