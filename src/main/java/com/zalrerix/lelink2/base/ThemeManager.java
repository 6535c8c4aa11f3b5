/*
 * Process-wide singleton that maps a saved theme name to the resource suffix used by views. The
 * style string is read once from the "LVBase" preferences, kept in memory, and written back by
 * setTheme. Each apply method looks up a resource field named prefix + "_" + style by reflection
 * on the generated R classes and hands that id to the view. A missing resource yields id 0 rather
 * than failing at lookup time.
 */
package com.zalrerix.lelink2.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.ApiConfig;
import com.zalrerix.lelink2.widget.DividingRuler;

import java.lang.reflect.Field;

public class ThemeManager {

    /** 单例 */
    public static ThemeManager instance = null;
    /** 缓存写了主题信息的SharedPreference */
    private SharedPreferences preferences = null;
    /** 缓存的当前的主题 */
    private String style = "";
    /** context */
    private Context context = null;
    /** 当前主题 */
    private ApiConfig.Theme theme = ApiConfig.Theme.THEME_DEFAULT;

    private ThemeManager(Context context) {
        // Keeps the application context so the singleton does not hold on to the first activity
        // passed in.
        this.context = context.getApplicationContext();
        this.preferences = this.context.getSharedPreferences("LVBase", Context.MODE_PRIVATE);
        this.style = preferences.getString("LVBase_Style", "default");
        // Any stored value other than "red" or "pink" falls back to the default theme.
        this.theme = "red".equals(style) ? ApiConfig.Theme.THEME_RED : "pink".equals(style) ? ApiConfig.Theme.THEME_PINK : ApiConfig.Theme.THEME_DEFAULT;
    }

    /**
     * @param type
     *            资源类型：0 - Drawble, 1 - Color, 2 - Id
     * @param name
     *            资源名称的前缀
     * @param theme
     *            主题
     * @return 资源ID
     */
    private int getResourceId(int type, String name, String theme) {
        int resId = 0;
        try {
            switch (type) {

            case 0:// 图片
                // Example: prefix "title_bg" with style "red" reads the static field
                // R.drawable.title_bg_red.
                Field drawalbleField = R.drawable.class.getField(name + "_" + theme);
                resId = drawalbleField.getInt(null);
                break;
            case 1:// 颜色
                Field colorField = R.color.class.getField(name + "_" + theme);
                resId = colorField.getInt(null);
                break;
            case 2:// 控件ID
                Field idField = R.id.class.getField(name + "_" + theme);
                resId = idField.getInt(null);
                break;
            default:
                break;
            }
        } catch (Exception e) {
            // 找不到资源时返回0
        }

        // Stays 0 for an unknown type or a missing field, because the catch swallows the
        // reflection failure.
        return resId;
    }

    /** 获得此对象的单例 */
    public static ThemeManager getInstance(Context context) {
        // Only the first caller's context is used; contexts passed in later calls are ignored.
        if (instance == null) {
            instance = new ThemeManager(context);
        }
        return instance;
    }

    /** 设置主题 */
    public void setTheme(ApiConfig.Theme theme) {
        this.theme = theme;
        switch (this.theme) {
        case THEME_RED:
            this.style = "red";
            break;
        case THEME_PINK:
            this.style = "pink";
            break;
        case THEME_DEFAULT:
            this.style = "default";
            break;
        default:
            this.style = "default";
            break;
        }
        // commit writes synchronously, so the new style is stored before this returns and the
        // constructor reads it the next time the singleton is created.
        preferences.edit().putString("LVBase_Style", this.style).commit();
    }

    /** 获取主题 */
    public ApiConfig.Theme getTheme() {
        return this.theme;
    }

    /** 适配文字颜色 */
    public void applyTextColor(TextView view, String prefix) {
        // If no matching color exists, getColor receives 0 and throws Resources.NotFoundException.
        view.setTextColor(context.getResources()
                .getColor(getResourceId(1, prefix, this.style)));
    }

    /** 适配文字颜色 */
    public void applyEditTextColor(EditText view, String prefix) {
        view.setTextColor(context.getResources()
                .getColor(getResourceId(1, prefix, this.style)));
    }

    /** 背景图片 */
    public void applyBackground(View view, String prefix) {
        view.setBackgroundResource(getResourceId(0, prefix, this.style));
    }

    /** 背景颜色 */
    public void applyBackgroundColor(View view, String prefix) {
        // Looks the name up among colors and passes the resulting id as a background resource.
        view.setBackgroundResource(getResourceId(1, prefix, this.style));
    }

    /** 设置图片 */
    public void applyImage(ImageView view, String prefix) {
        view.setImageResource(getResourceId(0, prefix, this.style));
    }

    /** 文字颜色列表 */
    public void applyTextColorList(TextView view, String prefix) {
        view.setTextColor(context.getResources()
                .getColorStateList(getResourceId(1, prefix, this.style)));
    }

    /** 设置刻度尺 */
    public void applyRuler(DividingRuler ruler, int curr, int max, String prefix, int left,
            int top, int right, int bottom, int height) {
        ruler.setRecordLayout(curr, max, getResourceId(0, prefix, this.style), left, top,
                right, bottom, height);
    };

}
