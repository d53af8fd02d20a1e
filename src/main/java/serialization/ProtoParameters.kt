/*
 * Wraps a key template as parameters; create is the only way to build one, as the constructor is
 * private.
 */
package serialization

import proto.KeyTemplateProto

// Parameters as a key template.
class ProtoParameters private constructor(val template: KeyTemplateProto) {
    companion object {
        @JvmStatic
        fun create(template: KeyTemplateProto) = ProtoParameters(template)
    }
}
