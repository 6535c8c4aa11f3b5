/*
 * Builds a title bar in code as a RelativeLayout with three regions: a left home container holding
 * one icon, a centered title, and a right container that collects action buttons. Sizes scale with
 * screen height against an 800-pixel baseline, so the bar and its padding grow in proportion on
 * taller screens. The setters only change the child views created in the constructor, so they can
 * be called any time after construction.
 */
package com.zalrerix.lelink2.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TopBar extends RelativeLayout {

    private LinearLayout homeContainer = null;
    private LinearLayout actionContainer = null;
    private ImageView homeIcon = null;
    private TextView titleView = null;

    private float getDensityScale(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;
        // Example: a screen 1600 pixels high gives scale 2.0, so the bar is 120 pixels tall and
        // each 15-unit padding becomes 30 pixels.
        float scale = screenHeight * 1.0f / 800;
        return scale;
    }

    public TopBar(Context context) {
        super(context);
        // The cast means this constructor needs an Activity context; any other Context throws
        // ClassCastException.
        float scale = getDensityScale((Activity) context);
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int) (60 * scale)));

        // 返回按钮 start
        homeContainer = new LinearLayout(context);
        homeContainer.setOrientation(LinearLayout.HORIZONTAL);
        homeContainer.setGravity(Gravity.CENTER);
        // The home region fills the bar's height on the left; clicks are set on the whole
        // container, so its padding is tappable too.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        this.addView(homeContainer, lp);
        homeContainer.setPadding((int) (15 * scale), (int) (15 * scale), (int) (15 * scale),
                (int) (15 * scale));
        // 返回按钮 end

        // 标题 start
        LinearLayout titleContainer = new LinearLayout(context);
        titleContainer.setOrientation(LinearLayout.HORIZONTAL);
        titleContainer.setGravity(Gravity.CENTER);
        LayoutParams lp1 = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        // Centered on the whole bar, not between the side regions, so a long title can overlap
        // them.
        lp1.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.addView(titleContainer, lp1);
        // 标题 end

        // 按钮容器 start
        actionContainer = new LinearLayout(context);
        actionContainer.setOrientation(LinearLayout.HORIZONTAL);
        actionContainer.setGravity(Gravity.CENTER);
        LayoutParams lp2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        this.addView(actionContainer, lp2);
        // 按钮容器 end
        homeIcon = new ImageView(context);
        LayoutParams homeIconLP = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        homeContainer.addView(homeIcon, homeIconLP);
        titleView = new TextView(context);
        titleContainer.addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        titleView.setTextSize(20);
        titleView.setTextColor(Color.WHITE);
    }

    public void setHomeEnable(boolean enable) {
        // GONE hides only the icon; the padded container and its click listener stay in place.
        homeIcon.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void setHomeIcon(int resId) {
        homeIcon.setImageResource(resId);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitleSize(float size) {
        titleView.setTextSize(size);
    }

    public void setTitleColr(int color) {
        titleView.setTextColor(color);
    }

    public void setOnHomeClickListener(OnClickListener l) {
        homeContainer.setOnClickListener(l);
    }

    /**
     * Each call appends another padded button to the right container in call order; the given id
     * goes on the icon, while the listener sits on its container.
     */
    public void addActionButton(int id, int resId, OnClickListener listener) {
        // Recomputes the scale from the current screen, which again requires an Activity context.
        float scale = getDensityScale((Activity) getContext());
        LinearLayout container = new LinearLayout(getContext());
        ImageView icon = new ImageView(getContext());
        icon.setId(id);
        icon.setImageResource(resId);
        container.setOnClickListener(listener);
        container.addView(icon, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        container.setPadding((int) (15 * scale), (int) (15 * scale), (int) (15 * scale),
                (int) (15 * scale));
        actionContainer.addView(container, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) icon.getLayoutParams();
    }
}
