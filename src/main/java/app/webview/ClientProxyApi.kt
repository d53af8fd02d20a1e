package app.webview

import pigeon.InstanceManager

// Proxy API of client objects.
class ClientProxyApi(val registrar: Registrar) {
    // Shared with WebStorageProxyApi: holds the instances Dart knows by identifier.
    class Registrar(val instanceManager: InstanceManager)
}
