// Stand-in for the sign-in SDK: no account service is reachable here, so nobody is ever signed in.
package com.lenovo.lsf.lenovoid.utility;

/**
 * Look of the SDK's pages, filled by SettingsLoader from the raw lenovo_model_setting file.
 */
public final class LenovoSetBean {
    private static final LenovoSetBean INSTANCE = new LenovoSetBean();

    public String default_color;
    public String default_logo;
    public String default_button_drawable;
    public String default_background;
    public boolean login_style;
    public boolean login_coo_phone;
    public boolean login_coo_mail;
    public boolean login_coo_sina;
    public boolean login_coo_qq;
    public boolean login_coo_msgonekey;
    public String actionbar_color;
    public String user_loginImage;
    public String text_color;
    public String select_button_drawable;
    public String select_background;
    public boolean hide_firstpage_backimg;
    public boolean is_contect_apk;
    public boolean savetoken_intoDB;

    private LenovoSetBean() {
    }

    public static LenovoSetBean getLenovoSetBean() {
        return INSTANCE;
    }
}
