/*
 * Declares the app server's endpoints for Retrofit as suspend functions, so callers run them
 * inside coroutines and get the parsed body back. A non-2xx answer surfaces as an exception. Paths
 * are relative to the client's base URL. Paged listings take a page number as a query parameter,
 * and the two comment listings also take a sort key and the hideIrrelevant flag.
 */
package api

import com.galdedor.mangaslayer.data.model.Health
import com.galdedor.mangaslayer.data.model.comment.CommentBody
import com.galdedor.mangaslayer.data.model.comment.CommentDto
import com.galdedor.mangaslayer.data.model.comment.CommentReport
import com.galdedor.mangaslayer.data.model.comment.VoteBody
import com.galdedor.mangaslayer.data.model.manga.MangaStats
import com.galdedor.mangaslayer.data.model.notification.Notification
import com.galdedor.mangaslayer.data.model.user.ApiResponse
import com.galdedor.mangaslayer.data.model.user.StatusItem
import com.galdedor.mangaslayer.data.model.user.TokenRequest
import com.galdedor.mangaslayer.data.model.user.UpdateCover
import com.galdedor.mangaslayer.data.model.user.User
import com.galdedor.mangaslayer.data.model.user.UserList
import com.galdedor.mangaslayer.domain.model.config.FirebaseData
import com.galdedor.mangaslayer.domain.model.config.VersionInfo
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/** The app's API server. The authenticated client adds the Authorization and X-Api-Key headers. */
interface MangaApi {
    @GET("health") suspend fun health(): Health
    /**
     * Returns the raw body for the caller to parse; the caller must also close it.
     */
    @GET("config") suspend fun config(): ResponseBody
    @GET("version") suspend fun version(): VersionInfo

    @POST("auth/login") suspend fun login(@Body user: User): ApiResponse
    @POST("auth/google") suspend fun googleLogin(@Body token: TokenRequest): ApiResponse
    /**
     * Takes a prebuilt RequestBody, so the caller sets the encoding and content type of the
     * registration data.
     */
    @POST("auth/register") suspend fun register(@Body body: RequestBody): ApiResponse
    @POST("auth/reset-password") suspend fun resetPassword(@Body user: User): ApiResponse
    @GET("user") suspend fun getUserInfo(): User
    @POST("user/firebase") suspend fun sendFirebaseData(@Body data: FirebaseData): ApiResponse
    /**
     * The image travels as a single multipart part.
     */
    @Multipart @POST("user/avatar") suspend fun sendImage(@Part image: MultipartBody.Part): UpdateCover

    /**
     * type may be null, and Retrofit then leaves it out of the query string.
     */
    @GET("lists") suspend fun getUserList(@Query("type") type: String?, @Query("page") page: Int): List<UserList>
    /**
     * The caller passes the Authorization value for this call as a parameter.
     */
    @POST("lists/sync") suspend fun updateUserList(@Header("Authorization") token: String, @Body statuses: List<String>): ApiResponse
    @POST("lists") suspend fun addToList(@Body item: UserList): ApiResponse
    /**
     * Deletion is a POST whose body carries the entries to remove.
     */
    @POST("lists/delete") suspend fun deleteFromList(@Body items: List<UserList>): ApiResponse
    /**
     * The key is inserted into the path, so it is URL-encoded as a path segment.
     */
    @GET("lists/status/{key}") suspend fun fetchListStatus(@Path("key") key: String): StatusItem

    @GET("manga/{id}/stats") suspend fun getMangaStats(@Path("id") mangaId: Int): MangaStats

    /**
     * A null mangaId drops that parameter from the query.
     */
    @GET("comments") suspend fun getComments(@Query("mangaId") mangaId: Int?, @Query("page") page: Int, @Query("sort") sort: String, @Query("hideIrrelevant") hideIrrelevant: Boolean): List<CommentDto>
    @GET("comments/{id}") suspend fun getComment(@Path("id") id: String): CommentDto
    @GET("comments/{id}/replies") suspend fun getReplies(@Path("id") id: String, @Query("page") page: Int, @Query("sort") sort: String, @Query("hideIrrelevant") hideIrrelevant: Boolean): List<CommentDto>
    @POST("comments") suspend fun postComment(@Body body: CommentBody): CommentDto
    @PUT("comments/{id}") suspend fun editComment(@Path("id") id: String, @Body body: CommentBody): CommentDto
    @DELETE("comments/{id}") suspend fun deleteComment(@Path("id") id: String): ApiResponse
    @POST("comments/{id}/vote") suspend fun vote(@Path("id") id: String, @Body body: VoteBody): ApiResponse
    @POST("comments/report") suspend fun report(@Body report: CommentReport): ApiResponse

    @GET("notifications") suspend fun getNotifications(@Query("page") page: Int): List<Notification>
    @POST("notifications/read") suspend fun markAllRead(): ApiResponse
    @DELETE("notifications") suspend fun deleteAllNotifications(): ApiResponse
}
