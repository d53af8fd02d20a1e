package t

import j1.i_2

// Request-complete listener; c completes when the request does.
class k_2 {
    var c: i_2? = null
}
