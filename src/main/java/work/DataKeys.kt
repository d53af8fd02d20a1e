package work

object DataKeys {
    const val TAG = "Data"
}
