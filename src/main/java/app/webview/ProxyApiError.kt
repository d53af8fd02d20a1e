package app.webview

// A proxy-API error; code, description and details make up the error reply.
class ProxyApiError(val code: String, val description: String, val details: String?) : Exception(description)
