package app.webview

// The native client object that Dart asked for.
class ClientProxy(val api: ClientProxyApi)
