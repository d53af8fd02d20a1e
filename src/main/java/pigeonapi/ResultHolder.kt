package pigeonapi

// A pigeon result.
class ResultHolder
