package ui

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.core.content.FileProvider
import com.galdedor.mangaslayer.UpdateActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The update screen's buttons. 0 (download): opens the APK's address once the server has given it,
 * else starts the download again. 1 (install): hands the downloaded APK to the installer.
 */
class UpdateClickListener(private val activity: UpdateActivity, private val action: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        if (action == 0) {
            if (activity.updateUrl.isEmpty()) CoroutineScope(Dispatchers.IO).launch { DownloadUpdateCoroutine(activity, null).execute() }
            else activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(activity.updateUrl)))
        } else {
            val uri = FileProvider.getUriForFile(activity, "com.galdedor.mangaslayer.provider", activity.apkFile)
            activity.startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
        }
    }
}
