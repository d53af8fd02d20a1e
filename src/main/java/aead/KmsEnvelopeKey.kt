/*
 * Envelope key: its KEK URI and DEK parameters, plus the output prefix.
 */
package aead

import bytes.ByteSequence
import keys.BaseKey

class KmsEnvelopeKey(val params: KmsEnvelopeParams, val outputPrefix: ByteSequence) : BaseKey()
