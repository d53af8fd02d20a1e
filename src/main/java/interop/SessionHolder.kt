package interop

// A capture session being opened; logged by its toString()
class SessionHolder
