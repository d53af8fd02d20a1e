package serialization

import android.content.Context
import proto.KeyTemplateProto
import storage.CipherBackend
import storage.IndexedCipherBackend

// Parameters as a key template (create); built from a context and an index it is a storage backend.
class ProtoParameters private constructor(val template: KeyTemplateProto?, private val backend: CipherBackend?) : CipherBackend {
    constructor(context: Context, index: Int) : this(null, IndexedCipherBackend(context, index))

    override fun encrypt(input: ByteArray) = backend!!.encrypt(input)

    override fun decrypt(input: ByteArray) = backend!!.decrypt(input)

    companion object {
        @JvmStatic
        fun create(template: KeyTemplateProto) = ProtoParameters(template, null)
    }
}
