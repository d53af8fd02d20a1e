/*
 * The output prefix variants that an AES-SIV key can use.
 */
package daead

enum class AesSivVariant { TINK, CRUNCHY, NO_PREFIX }
