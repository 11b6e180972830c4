package exception

/** The server refused a request; the message carries the HTTP code and its text. */
class CodeErrorException(message: String?) : Exception(message)
