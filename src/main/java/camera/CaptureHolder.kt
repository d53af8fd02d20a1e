package camera

// Leads to the view holder: handler is a PigeonChannelHandler whose target is a plugin.ViewHolder
class CaptureHolder(val handler: Any?)
