/*
 * Yields a platform tag for a component source; the result may be null.
 */
package tracing

import components.ComponentSource

interface TraceWrapper {
    fun getPlatformTag(container: ComponentSource): Any?
}
