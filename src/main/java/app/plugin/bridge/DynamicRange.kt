/*
 * Dynamic ranges a stream may use: standard or 10-bit HLG.
 */
package app.plugin.bridge

enum class DynamicRange { SDR, HLG_10_BIT }
