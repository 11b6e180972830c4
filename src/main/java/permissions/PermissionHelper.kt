package permissions

import android.app.Activity

/** Holds the activity that asks for runtime permissions. */
class PermissionHelper(val activity: Activity)
