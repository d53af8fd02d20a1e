package errors

// Why events were dropped.
enum class ErrorCode { INVALID_PAYLOD }
