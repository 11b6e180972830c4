package helpers

/** The register screen's progress helper is the app's one progress dialog. */
typealias ProgressHelper = dialog.ProgressDialog
