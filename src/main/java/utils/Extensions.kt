/*
 * Small helpers: short toasts from text or a string resource, an internet-capability check on the
 * active network, Gson serialization of any value, and Glide image loading into an ImageView.
 */
package utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.widget.ImageView
import android.widget.Toast
import androidx.annotation.StringRes
import com.bumptech.glide.Glide
import com.google.gson.Gson

fun Context.toast(text: String) = Toast.makeText(this, text, Toast.LENGTH_SHORT).show()

fun Context.toast(@StringRes text: Int) = Toast.makeText(this, text, Toast.LENGTH_SHORT).show()

fun Context.isOnline(): Boolean {
    val manager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // Returns false when there is no active network, because null capabilities fail the == true
    // comparison.
    return manager.getNetworkCapabilities(manager.activeNetwork)
        ?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
}

fun Any?.toJson(): String = Gson().toJson(this)

fun ImageView.loadImage(url: String?, onDone: () -> Unit = {}) {
    Glide.with(this).load(url).into(this)
    onDone()
}
