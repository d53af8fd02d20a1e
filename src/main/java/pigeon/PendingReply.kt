package pigeon

// A callback awaiting Dart's answer.
class PendingReply(val callback: (Result<Unit>) -> Unit)
