package o5

// Handle of an asynchronous result.
interface c_2
