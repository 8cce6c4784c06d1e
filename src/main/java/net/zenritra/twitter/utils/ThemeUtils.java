/*
 * Maps the dark-theme setting to a style resource id for each screen kind: main, dialog, edit and
 * settings. Each getter reads the preference on every call, so a changed setting takes effect the
 * next time any getter is called.
 */
package net.zenritra.twitter.utils;

import android.content.Context;

import net.zenritra.twitter.R;
import net.zenritra.twitter.utils.prefs.SettingPrefs;

public class ThemeUtils {
    public static int getThemeRes(Context context) {
        return SettingPrefs.isUseDarkTheme(context) ? R.style.Theme_TRUE_Dark : R.style.Theme_TRUE;
    }

    public static int getDialogThemeRes(Context context) {
        return SettingPrefs.isUseDarkTheme(context) ? R.style.Theme_TRUE_Dark_Dialog : R.style.Theme_TRUE_Dialog;
    }

    public static int getEditThemeRes(Context context) {
        return SettingPrefs.isUseDarkTheme(context) ? R.style.Theme_TRUE_Dark_Edit : R.style.Theme_TRUE_Edit;
    }

    public static int getSettingsThemeRes(Context context) {
        return SettingPrefs.isUseDarkTheme(context) ? R.style.Theme_TRUE_Dark_Settings : R.style.Theme_TRUE_Settings;
    }
}
