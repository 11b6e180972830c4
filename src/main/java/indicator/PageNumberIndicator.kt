package indicator

import android.app.Activity
import android.view.View
import androidx.core.view.isVisible
import com.galdedor.mangaslayer.R

/**
 * The page number ("n/size", written by the reader in its page_number view) shown over the pages
 * while the reader menu is hidden. The view belongs to the activity's content view.
 */
class PageNumberIndicator(activity: Activity) {
    private val view: View = activity.findViewById(R.id.page_number)

    fun setVisible(visible: Boolean) {
        view.isVisible = visible
    }
}
