package subtle

import com.google.crypto.tink.subtle.PrfMac

// MAC whose tag is the first tagSize bytes of the PRF output.
class PrfTagMac(prf: HmacPrf, tagSize: Int) : PrfMac(prf, tagSize)
