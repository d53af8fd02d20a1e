package options

// Where the storage keeps its wrapped AES key: shared-preferences file and entry.
class StorageOptions(val preferences: String, val keyName: String)
