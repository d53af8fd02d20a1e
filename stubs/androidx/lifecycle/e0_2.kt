// Stand-in for androidx MutableLiveData (obfuscated e0_2).
package androidx.lifecycle

class e0_2 : c0_2()
