/*
 * Builds a custom action bar from views found in the content layout and fills it through
 * overridable hooks. onCreate binds the views, then sets up the left icon, the title and the right
 * icon, in that order. The title is a string resource, a string, or a left/right title pair whose
 * underline indicator slides between them when either title is tapped. Subclasses supply icons,
 * titles and click handlers by overriding the getters and on... callbacks, whose defaults do
 * nothing or return null or 0. The home menu item and the back key both close the activity.
 */
package com.zalrerix.lelink2.base;

import android.animation.Animator;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrerix.lelink2.R;

public abstract class BaseActionBarMockingActivity extends InjectableActivity {

    /**
     * Every view field below stays null when the layout has no R.id.actionbar_title view.
     */
    private FrameLayout actionBar;
    TextView titleText;
    RelativeLayout innerTitleLayout;
    private TextView titleRight;
    private TextView titleLeft;

    private ImageView blurImage;
    protected ImageView rightIcon;
    ImageView leftIcon;
    FrameLayout leftLayout;
    FrameLayout rightLayout;
    View titleRightLine;
    View titleLeftLine;
    EditText searchText;
    RelativeLayout searchBoxLayout;
    private boolean titleSwitched = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar views are looked up only here, so the layout holding them must already be
        // the content view when onCreate reaches this point.
        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The home item closes the activity instead of navigating up; every other item gets
            // the default handling.
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }


    private void initViews() {
        // The title view decides whether the layout has this action bar at all; without it no
        // field is bound and none of the three init hooks runs.
        titleText = (TextView) findViewById(R.id.actionbar_title);
        if (titleText != null) {
            actionBar = (FrameLayout) findViewById(R.id.action_bar);
            blurImage = (ImageView) findViewById(R.id.blur_image);
            innerTitleLayout = (RelativeLayout) findViewById(R.id.inner_title_layout);
            titleLeft = (TextView) findViewById(R.id.title_left);
            titleRight = (TextView) findViewById(R.id.title_right);
            rightIcon = (ImageView) findViewById(R.id.actionbar_right);
            leftIcon = (ImageView) findViewById(R.id.actionbar_left);
            leftLayout = (FrameLayout) findViewById(R.id.actionbar_left_layout);
            rightLayout = (FrameLayout) findViewById(R.id.actionbar_right_layout);
            titleRightLine = findViewById(R.id.actionbar_title_right_line);
            titleLeftLine = findViewById(R.id.actionbar_title_left_line);
            searchText = (EditText) findViewById(R.id.actionbar_search_text);
            searchBoxLayout = (RelativeLayout) findViewById(R.id.search_box_layout);
            titleRight.setTag(Boolean.valueOf(false));
            // Each init step reads its own subclass hook, in this order: left action, title, right
            // action.
            initLeftAction();
            initTitle();
            initRightAction();
        }
    }

    protected void initLeftAction() {
        leftIcon.setImageResource(getLeftIconRes());
        leftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLeftClick();
            }
        });
    }

    public String getRightTitle(){
        return null;
    }

    public String getLeftTitle(){
        return null;
    }

    protected void initRightAction() {
        // A right icon of 0 hides the right slot with INVISIBLE, so the slot keeps its space and
        // the title does not shift; getRightIconRes is read twice, so it should return the same
        // value each time.
        if (getRightIconRes() != 0) {
            rightIcon.setImageResource(getRightIconRes());
            rightLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRightClick();
                }
            });
            rightLayout.setVisibility(View.VISIBLE);
        } else {
            rightLayout.setVisibility(View.INVISIBLE);
        }
    }

    protected void initTitle() {
        // The first source that applies wins: a non-zero title resource, then a non-null title
        // string, then a left/right pair that needs both strings; if none applies, the title views
        // keep their layout state.
        if (getTitleRes() != 0) {
            titleText.setText(getTitleRes());
            titleText.setVisibility(View.VISIBLE);
            innerTitleLayout.setVisibility(View.GONE);
        } else if (getTitleText() != null) {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(getTitleText());
            innerTitleLayout.setVisibility(View.GONE);
        }else if(getRightTitle() != null && getLeftTitle() != null){
            titleText.setVisibility(View.GONE);
            innerTitleLayout.setVisibility(View.VISIBLE);
            titleLeft.setText(getLeftTitle());
            titleRight.setText(getRightTitle());
            // The listener is never removed, so every global layout pass runs initTitleSwitch
            // again and replaces both click listeners; line positions are read when a title is
            // clicked, after layout.
            titleLeft.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    initTitleSwitch();
                }
            });
        }
    }

    /**
     * Each run creates one pair of screen-position arrays shared by both click listeners, and
     * every click refills them.
     */
    private void initTitleSwitch() {
        final int titleRightLocation[] = new int[2];
        final int titleLeftLocation[] = new int[2];
        titleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleRightLine.getLocationOnScreen(titleRightLocation);
                titleLeftLine.getLocationOnScreen(titleLeftLocation);
                titleRight.setTextColor(Color.parseColor("#758694"));
                titleLeft.setTextColor(getResources().getColor(R.color.app_default_blue));
                // Example: left line at x=100 and right line at x=400 give offset 300, so the
                // right line slides by -300 onto the left line over 400 ms, then it is hidden and
                // reset while the left line is shown.
                int offset = titleRightLocation[0] - titleLeftLocation[0];
                titleRightLine.animate().setDuration(400).translationX(-offset).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        titleRightLine.setVisibility(View.INVISIBLE);
                        titleLeftLine.setVisibility(View.VISIBLE);
                        titleRightLine.setTranslationX(0);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        titleRightLine.setVisibility(View.INVISIBLE);
                        titleLeftLine.setVisibility(View.VISIBLE);
                        titleRightLine.setTranslationX(0);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });

                onLeftTitleSelected();
            }
        });

        titleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                titleRightLine.getLocationOnScreen(titleRightLocation);
                titleLeft.setTextColor(Color.parseColor("#758694"));
                titleRight.setTextColor(getResources().getColor(R.color.app_default_blue));
                titleLeftLine.getLocationOnScreen(titleLeftLocation);
                int offset = titleRightLocation[0] - titleLeftLocation[0];
                // Mirror of the left case: the left line slides by +offset onto the right line,
                // then the two lines swap visibility and its translation returns to 0.
                titleLeftLine.animate().setDuration(400).translationX(offset).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        titleRightLine.setVisibility(View.VISIBLE);
                        titleLeftLine.setVisibility(View.INVISIBLE);
                        titleLeftLine.setTranslationX(0);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        titleRightLine.setVisibility(View.VISIBLE);
                        titleLeftLine.setVisibility(View.INVISIBLE);
                        titleLeftLine.setTranslationX(0);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });

                onRightTitleSelected();
            }
        });
    }

    protected String getTitleText() {
        return null;
    }

    /**
     * Default left icon; BaseSecondaryActivity returns a back arrow instead.
     */
    protected int getLeftIconRes() {
        return R.drawable.actionbar_menu;
    }

    protected int getRightIconRes() {
        return 0;
    }

    protected void onLeftClick() {
    }

    protected void onRightClick() {

    }

    protected int getTitleRes() {
        return 0;
    }

    /**
     * Back finishes directly instead of using the default back handling.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    protected void onLeftTitleSelected() {

    }

    protected void onRightTitleSelected() {

    }
}
