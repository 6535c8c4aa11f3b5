/*
 * Applies the user's colour theme to views. One process-wide instance keeps a style name (default,
 * pink or red), saved under LVBase_Style in the LVBase preferences. Each setter turns a base
 * resource name into the id of "<baseName>_<style>", found by reflection on the generated R
 * classes. setCurrentThemeStyle saves a new style and reloadStyle rereads the saved one; both
 * change only what later setter calls resolve.
 */
package com.zalrerix.lelink2.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.LVAPIConstant;
import com.zalrerix.lelink2.widget.DividingRuler;

public class LVResourceManager {
	/**
	 * Resource kinds accepted by getResourceId; ViewGroup looks up view ids.
	 */
	public static final int Drawable = 0;
	public static final int Color = 1;
	public static final int ViewGroup = 2;
	public static LVResourceManager instance = null;
	private SharedPreferences settings = null;
	private String styleName = null;
	private Context context = null;
	private LVAPIConstant.THEME curSelectedTheme= LVAPIConstant.THEME.THEME_DEFAULT;
	private LVResourceManager(Context context) {
		// Keeps the application context so the long-lived instance does not hold the Activity it
		// was built from.
		this.context = context.getApplicationContext();
		settings = this.context.getSharedPreferences("LVBase", Context.MODE_PRIVATE);
		styleName = settings.getString("LVBase_Style", "default");
		// Any stored name other than pink or red leaves the default theme, yet styleName keeps
		// that stored name for lookups.
		if ("pink".equals(styleName)) {
			curSelectedTheme = LVAPIConstant.THEME.THEME_PINK;
		} else if ("red".equals(styleName)) {
			curSelectedTheme = LVAPIConstant.THEME.THEME_RED;
		}
	}
	
	// Looks up the styled resource "<baseName>_<style>" by reflection; 0 if it does not exist
	private int getResourceId(int type, String baseName, String style) {
		// Stays 0 when no such field exists or the type is unknown; e.g. baseName "title" with
		// style "pink" reads R.drawable.title_pink.
		int rId = 0;
		switch (type) {
		case Drawable:
			try {
				rId = R.drawable.class.getField(baseName + "_" + style)
						.getInt(R.drawable.class);
			} catch (Exception e) {
				
			}
			break;
		case Color:
			try {
				rId = R.color.class.getField(baseName + "_" + style).getInt(
						R.color.class);
			} catch (Exception e) {
				
			}
			break;
		case ViewGroup:
			try {
				rId = R.id.class.getField(baseName + "_" + style).getInt(
						R.id.class);
			} catch (Exception e) {
				
			}
		default:
			break;
		}
		return rId;
	}

	public static LVResourceManager getResourceManager(Context context) {
		// The first caller's context builds the instance; contexts passed later are ignored.
		if (instance == null) {
			instance = new LVResourceManager(context);
		}
		return instance;
	}
	
	public void reloadStyle(){
		// Unlike the constructor, an unknown stored name resets the theme to the default.
		settings = context.getSharedPreferences("LVBase", Context.MODE_PRIVATE);
		styleName = settings.getString("LVBase_Style", "default");
		if ("pink".equals(styleName)) {
			curSelectedTheme = LVAPIConstant.THEME.THEME_PINK;
		} else if ("red".equals(styleName)) {
			curSelectedTheme = LVAPIConstant.THEME.THEME_RED;
		} else {
			curSelectedTheme = LVAPIConstant.THEME.THEME_DEFAULT;
		}
	}

	public void setCurrentThemeStyle(LVAPIConstant.THEME theme){

        curSelectedTheme = theme;
        switch (theme) {
        case THEME_DEFAULT:
        	styleName = "default";
			break;
		case THEME_PINK:
			styleName = "pink";
			break;
		case THEME_RED:
			styleName = "red";
			break;
		default:
			styleName = "default";
			break;
		}
		// commit writes synchronously, so a following reloadStyle reads the new name.
		settings.edit().putString("LVBase_Style", styleName).commit();
        
	}
	
	public LVAPIConstant.THEME getCurrentThemeStyle(){
		return curSelectedTheme;
	}
	public void setTextColor(TextView v, String baseName) {
		// An id of 0, when no styled colour exists, makes getColor throw
		// Resources.NotFoundException.
		v.setTextColor(context.getResources().getColor(
				getResourceId(Color, baseName, styleName)));
	}
	public void setTextColor(EditText v, String baseName) {
		v.setTextColor(context.getResources().getColor(
				getResourceId(Color, baseName, styleName)));
	}
	public void setBackgroundDrawable(View v, String baseName) {
		// A 0 id here clears the view's background.
		v.setBackgroundResource(getResourceId(Drawable, baseName, styleName));
	}
	public void setBackgroundColor(View v, String baseName) {
		v.setBackgroundResource(getResourceId(Color, baseName, styleName));
	}

	public void setImageResource(ImageView imageView, String baseName) {
		imageView.setImageResource(getResourceId(Drawable, baseName, styleName));
	}

	public void setTextColorDrawable(TextView w, String baseName) {
		// Reads the colour resource as a ColorStateList so state-dependent text colours apply.
		w.setTextColor(context.getResources().getColorStateList(
				getResourceId(Color, baseName, styleName)));
	}
	
	public void setDividingRuler(DividingRuler dividingRuler,int nBgRes,int nRulerRes, String baseName_SelectedRes,int  nLineLongColor,int  nLineMinColor,int nTextColor,int nHeight,int nMiddleWidth){
		// Only the selected-marker drawable is styled; the other resources and colours pass
		// through unchanged.
		dividingRuler.setParams(nBgRes, nRulerRes, getResourceId(Drawable, baseName_SelectedRes, styleName), nLineLongColor, nLineMinColor, nTextColor, nHeight, nMiddleWidth);
		
	}
	public void setLayoutByCurrStyle(RelativeLayout redLayout,RelativeLayout defaultLayout) {
		// Matches ignoring case; for pink or any other style neither layout's visibility changes.
		if (styleName.equalsIgnoreCase("red")) {
			redLayout.setVisibility(View.VISIBLE);
			defaultLayout.setVisibility(View.GONE);
		} else if (styleName.equalsIgnoreCase("default")) {
			redLayout.setVisibility(View.GONE);
			defaultLayout.setVisibility(View.VISIBLE);			
		}
	}

	public void setListViewDivider(ListView listView, String string) {
		listView.setDivider(context.getResources().getDrawable(
				getResourceId(Drawable, string, styleName)));
		 
	}
}
