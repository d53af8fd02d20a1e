/*
 * HMAC pseudorandom function with the named algorithm, delegating to Tink.
 */
package subtle

import com.google.crypto.tink.prf.Prf
import com.google.crypto.tink.subtle.PrfHmacJce
import javax.crypto.spec.SecretKeySpec

class HmacPrf(algorithm: String, key: SecretKeySpec) : Prf by PrfHmacJce(algorithm, key)
