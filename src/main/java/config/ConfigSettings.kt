/*
 * Settings that hold a Tracer created with each instance.
 */
package config

import work.Tracer

class ConfigSettings {
    @JvmField val tracer = Tracer()
}
