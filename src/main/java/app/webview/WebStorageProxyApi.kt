package app.webview

// Proxy API of WebStorage.
class WebStorageProxyApi(val registrar: ClientProxyApi.Registrar)
