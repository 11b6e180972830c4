/*
 * Another name for ProgressDialog, usable wherever that class is.
 */
package dialog

typealias LoadingDialog = ProgressDialog
