/*
 * Models a load as in progress, finished with possibly null data, or failed with a message.
 */
package resource

/** One load's state. */
sealed class Resource<out T> {
    data class Success<out T>(val data: T?) : Resource<T>()
    data class Error(val message: String?) : Resource<Nothing>()
    object Loading : Resource<Nothing>()
}
