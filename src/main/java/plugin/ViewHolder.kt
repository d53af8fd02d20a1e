/*
 * Holds a view's pipeline value, which may be null.
 */
package plugin

import support.ValueHolder

class ViewHolder(val pipeline: ValueHolder?)
