package app.plugin.bridge

// Which platform tag to compute: 17 target SDK, 18 min SDK, 19 device form factor, else installer.
class Info(val kind: Int)
