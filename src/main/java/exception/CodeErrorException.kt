package exception

/** The server refused a request with an error code; the message carries the code and its text. */
class CodeErrorException(message: String?) : Exception(message)
