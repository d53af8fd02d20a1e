package camera

fun interface ResultDeliverer {
    fun deliver(result: ResultRecipient)
}

// What a ResultDeliverer passes on.
interface ResultRecipient
