package work

// Outcomes that end a BackgroundWorker.
class WorkSuccess

class WorkRetry

class WorkFailure
