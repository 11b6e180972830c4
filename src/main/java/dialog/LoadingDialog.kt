package dialog

/** The profile's loading dialog is the app's one progress dialog. */
typealias LoadingDialog = ProgressDialog
