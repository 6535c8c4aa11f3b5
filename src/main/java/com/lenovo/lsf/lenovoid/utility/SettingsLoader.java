/*
 * Loads UI and login settings from a raw JSON resource into the shared settings bean and caches
 * them there. A non-null default_color marks the bean as loaded, and later calls then return it
 * without reading the file. The other static helpers apply colors and drawables to views and
 * windows. Each catches and logs its own exceptions, so a bad setting does not throw to the
 * caller.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

public final class SettingsLoader
{
  private static LenovoSetBean lenovoSetBean = LenovoSetBean.getLenovoSetBean();

  public static LenovoSetBean loadSettings(Context context)
  {
    try
    {
      if (lenovoSetBean.default_color != null) {
        return lenovoSetBean;
      }

    } catch (Exception e) {
      Logger.warn("not found your lenovo_model_setting");
    }

    Resources res = context.getResources();
    try
    {
      InputStream is = res.openRawResource(ResourceUtils.getId(context, "raw", "lenovo_model_setting"));
      BufferedReader jsonReader = new BufferedReader(new InputStreamReader(is));
      String jsonBuilder = "";
      String line;
      while ((line = jsonReader.readLine()) != null) {
        // Lines are joined without their line breaks, and JSON needs no whitespace between tokens.
        jsonBuilder = jsonBuilder + line;
      }
      jsonReader.close();
      is.close();
      Logger.warn("json:" + jsonBuilder);
      // An empty file returns null and leaves the bean untouched, so it stays unloaded.
      if (TextUtils.isEmpty(jsonBuilder)) {
        return null;
      }
      JSONObject jsonObject = new JSONObject(jsonBuilder);

      // Each field is read with get and a cast. A missing key or a value of another JSON type
      // throws and jumps to the catch, which keeps the fields already set but clears
      // default_color.
      lenovoSetBean.default_color = ((String)jsonObject.get("default_color"));
      lenovoSetBean.default_logo = ((String)jsonObject.get("default_logo"));
      lenovoSetBean.default_button_drawable = ((String)jsonObject.get("default_button_drawable"));
      lenovoSetBean.default_background = ((String)jsonObject.get("default_background"));

      // These flags must be JSON true or false. A quoted "true" is a String, so the Boolean cast
      // fails.
      lenovoSetBean.login_style = ((Boolean)jsonObject.get("login_style")).booleanValue();
      lenovoSetBean.login_coo_phone = ((Boolean)jsonObject.get("login_coo_phone")).booleanValue();
      lenovoSetBean.login_coo_mail = ((Boolean)jsonObject.get("login_coo_mail")).booleanValue();
      lenovoSetBean.login_coo_sina = ((Boolean)jsonObject.get("login_coo_sina")).booleanValue();
      lenovoSetBean.login_coo_qq = ((Boolean)jsonObject.get("login_coo_qq")).booleanValue();
      lenovoSetBean.login_coo_msgonekey = ((Boolean)jsonObject.get("login_coo_msgonekey")).booleanValue();

      // These five treat the JSON string "null" as absent; for example "text_color": "null" gives
      // a null field. A JSON literal null is JSONObject.NULL, which does not equal "null", fails
      // the String cast and so reaches the catch.
      lenovoSetBean.actionbar_color = (jsonObject.get("actionbar_color").equals("null") ? null : (String)jsonObject.get("actionbar_color"));
      lenovoSetBean.user_loginImage = (jsonObject.get("user_loginImage").equals("null") ? null : (String)jsonObject.get("user_loginImage"));
      lenovoSetBean.text_color = (jsonObject.get("text_color").equals("null") ? null : (String)jsonObject.get("text_color"));
      lenovoSetBean.select_button_drawable = (jsonObject.get("select_button_drawable").equals("null") ? null : (String)jsonObject.get("select_button_drawable"));
      lenovoSetBean.select_background = (jsonObject.get("select_background").equals("null") ? null : (String)jsonObject.get("select_background"));

      lenovoSetBean.hide_firstpage_backimg = ((Boolean)jsonObject.get("hide_firstpage_backimg")).booleanValue();
      lenovoSetBean.is_contect_apk = ((Boolean)jsonObject.get("is_contect_apk")).booleanValue();
      lenovoSetBean.savetoken_intoDB = ((Boolean)jsonObject.get("savetoken_intoDB")).booleanValue();

      return lenovoSetBean;
    }
    catch (Exception exception)
    {
      Logger.error("can not resolved this json or not found your lenovo_model_setting.txt");
      exception.printStackTrace();
      // Clearing default_color makes the next call read the file again instead of returning the
      // partly filled bean.
      lenovoSetBean.default_color = null;
    }

    return null;
  }

  /**
   * Color.parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB". A string it cannot parse, or
   * a null string, is logged and the view keeps its current color.
   */
  public static void setViewBackgroundColor(View view, String color)
  {
    try {
      view.setBackgroundColor(Color.parseColor(color));
    } catch (Exception e) {
      Logger.error("error: your background color was wrong!!!");
      e.printStackTrace();
    }
  }

  public static void setTextViewColor(TextView textview, String color)
  {
    try
    {
      textview.setTextColor(Color.parseColor(color));
    } catch (Exception e) {
      Logger.error("error: your textcolor  was wrong!!!");
      e.printStackTrace();
    }
  }

  public static void setImageBackground(ImageView imageview, Context context, String type, String file)
  {
    try
    {
      imageview.setBackgroundResource(ResourceUtils.getId(context, type, file));
    } catch (Exception e) {
      Logger.error("error: your picture  was wrong!!!");
      e.printStackTrace();
    }
  }

  public static void setButtonBackground(Button button, Context context, String type, String file)
  {
    try
    {
      button.setBackgroundResource(ResourceUtils.getId(context, type, file));
    } catch (Exception e) {
      Logger.error("error: your picture  was wrong!!!");
      e.printStackTrace();
    }
  }

  public static void setStatusBarColor(Activity activity, String color)
  {
    try {
      // Window.setStatusBarColor and setNavigationBarColor exist only from API 21, so older
      // devices skip the whole block.
      if (Build.VERSION.SDK_INT >= 21) {
        Window window = activity.getWindow();

        window.addFlags(-2147483648);

        window.setStatusBarColor(Color.parseColor(color));

        window.setTitleColor(Color.parseColor(color));

        window.setNavigationBarColor(Color.parseColor(color));
      }
    } catch (Exception e1) {
      e1.printStackTrace();
    }
  }
}
