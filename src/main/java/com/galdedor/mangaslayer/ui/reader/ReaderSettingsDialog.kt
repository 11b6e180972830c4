package com.galdedor.mangaslayer.ui.reader

import android.content.DialogInterface
import android.view.LayoutInflater
import android.widget.ArrayAdapter
import android.widget.CompoundButton
import android.widget.RadioGroup
import android.widget.Spinner
import androidx.appcompat.app.AlertDialog
import com.galdedor.mangaslayer.R
import preferences.PreferencesHelper

/** This manga's reading mode, the reader theme, full screen, page number; applying re-creates the reader. */
class ReaderSettingsDialog(
    private val activity: ReaderActivityV2,
    private val prefs: PreferencesHelper,
    private val mangaId: Int
) : AlertDialog(activity) {

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.reader_settings_dialog, null)
        val mode = view.findViewById<Spinner>(R.id.reader_mode)
        val theme = view.findViewById<RadioGroup>(R.id.reader_theme)
        val fullscreen = view.findViewById<CompoundButton>(R.id.reader_fullscreen)
        val pageNumber = view.findViewById<CompoundButton>(R.id.reader_show_page_number)
        val themes = listOf(R.id.reader_theme_light, R.id.reader_theme_dark, R.id.reader_theme_dark_grey)
        val themePref = prefs.preferenceStore.getInt("pref_reader_theme_key", 1)
        val fullscreenPref = prefs.preferenceStore.getBoolean("fullscreen", true)
        val pageNumberPref = prefs.preferenceStore.getBoolean("pref_show_page_number_key", true)

        val modes = context.resources.getStringArray(R.array.reader_modes)
        mode.adapter = ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, modes)
        mode.setSelection((prefs.getReaderMode(mangaId) - 1).coerceIn(0, modes.size - 1))
        theme.check(themes[themePref.get().coerceIn(0, themes.size - 1)])
        fullscreen.isChecked = fullscreenPref.get()
        pageNumber.isChecked = pageNumberPref.get()

        setTitle(R.string.reader_settings)
        setView(view)
        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.reader_settings_apply)) { _, _ ->
            prefs.setReaderMode(mangaId, mode.selectedItemPosition + 1)
            themePref.set(themes.indexOf(theme.checkedRadioButtonId).coerceAtLeast(0))
            fullscreenPref.set(fullscreen.isChecked)
            pageNumberPref.set(pageNumber.isChecked)
            dismiss()
            activity.recreate()
        }
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.reader_settings_cancel)) { _, _ -> }
    }
}
