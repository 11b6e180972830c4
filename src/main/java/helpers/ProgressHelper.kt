/*
 * Gives dialog.ProgressDialog a second name in helpers.
 */
package helpers

typealias ProgressHelper = dialog.ProgressDialog
