package indicator

import android.app.Activity
import android.view.View
import androidx.core.view.isVisible
import com.galdedor.mangaslayer.R

/** The page_number view, shown while the reader menu is hidden. */
class PageNumberIndicator(activity: Activity) {
    private val view: View = activity.findViewById(R.id.page_number)

    fun setVisible(visible: Boolean) {
        view.isVisible = visible
    }
}
