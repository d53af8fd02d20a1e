package app.webview

// A callback awaiting Dart's answer.
class PendingCallback(val callback: (Result<Unit>) -> Unit)
