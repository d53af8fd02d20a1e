/*
 * Maps an input value to a ResultValue, such as a Completion.
 */
package futures

import listenable.ResultValue

interface Applier {
    fun apply(input: Any?): ResultValue
}
