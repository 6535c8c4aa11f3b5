/*
 * Reads and writes booleans and strings in the private "pay_default" SharedPreferences file, and
 * commits each write synchronously before returning.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferenceHelper
{
  private SharedPreferences preferences;
  private SharedPreferences.Editor editor;

  /**
   * This constructor leaves preferences and editor null, so the accessor methods need an instance
   * built with the Context constructor.
   */
  public PreferenceHelper()
  {
  }

  public PreferenceHelper(Context context)
  {
    this.preferences = context.getSharedPreferences("pay_default", Context.MODE_PRIVATE);
    // One Editor is kept and reused for every write, and each write commits at once.
    this.editor = this.preferences.edit();
  }

  public final void setFlag(String key)
  {
    this.editor.putBoolean(key, true);
    this.editor.commit();
  }

  public final boolean getBoolean(String key, boolean defaultValue) {
    return this.preferences.getBoolean(key, defaultValue);
  }

  public final void putString(String key, String value) {
    this.editor.putString(key, value);
    this.editor.commit();
  }

  public final String getString(String key, String noHBSession) {
    return this.preferences.getString(key, noHBSession);
  }

  public final void remove(String key) {
    this.editor.remove(key);
    this.editor.commit();
  }
}
