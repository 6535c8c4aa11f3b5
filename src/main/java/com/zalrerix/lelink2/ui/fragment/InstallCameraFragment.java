/*
 * Shows five full-width image buttons, each of which starts a different setup activity for a
 * result, all with request code 15. Before launching, four of the handlers update the static
 * installStep, and every handler sets the application's lastTimestamp to 1, so both values are
 * shared with whatever screen runs next. onCreateView sizes the buttons and loads their images
 * through Glide. It attaches a scroll helper to the scroll view only when DeviceUtil reports
 * support. onStart2 finishes the hosting activity.
 */
package com.zalrerix.lelink2.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.application.LVApplication;
import com.zalrerix.lelink2.base.DefaultBaseView;
import com.zalrerix.lelink2.cameras.ConfirmPowerOn;
import com.zalrerix.lelink2.cameras.LVSwanFirstStep;
import com.zalrerix.lelink2.cameras.SetupSMFirstStep;
import com.zalrerix.lelink2.util.DeviceUtil;
import com.zalrerix.lelink2.util.SnapshotManager;
import com.zalrerix.lelink2.view.scroll.ListScrollHelper;

public class InstallCameraFragment extends DefaultBaseView {

    public final static Object installMiniTag = "install_mini";

    @BindView(R.id.camera_tiane)
    ImageView camera_install_2_0;
    @BindView(R.id.camera_setup)
    ImageView camera_install_mini;
    @BindView(R.id.camera_setup_yuyin)
    ImageView camera_install_snowman;
    @BindView(R.id.yuntai_install_btn)
    ImageView camera_install_yuntai;
    @BindView(R.id.yuntai_sr_install_btn)
    ImageView camera_sr_install_yuntai;

    @BindView(R.id.no_cameras_layout)
    ScrollView no_cameras_layout;
    /**
     * Set in resizeCameraButtons from the display metrics, and used there as the width of every
     * button.
     */
    private int screenWidth;
    private SnapshotManager deviceManager;
    private final int requestCode = 132;

    private LVApplication app;

    /**
     * Static, so the value outlives this fragment and is shared with any other code that reads it;
     * the handlers below set it to 3, or reset it to 0 when it was 4.
     */
    public static int installStep;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // resizeCameraButtons reads the bound ImageViews, so it must run after super.onCreateView
        // has returned the view.
        deviceManager = SnapshotManager.getInstance();
        // The application context must be an LVApplication, or this cast throws
        // ClassCastException; the handlers write to app, so it must be set before any click.
        app = (LVApplication) getActivity().getApplicationContext();

        resizeCameraButtons();
        // On devices where DeviceUtil.isSupported() is false, the scroll view keeps its default
        // behaviour.
        if (DeviceUtil.isSupported()) {
            ListScrollHelper.setUp(no_cameras_layout);
        }

        return view;
    }

    @Override
    public int getMode() {
        return R.drawable.close_right_top;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.camera_install_layout;
    }

    @OnClick(R.id.yuntai_sr_install_btn)
    public void onClickYuntaiSrInstall(View view) {
        // A 4 is reset to 0, and every other value becomes 3: 4 gives 0, 0 gives 3, and 3 stays 3.
        if (installStep == 4) {
            installStep = 0;
        } else {
            installStep = 3;
        }

        // Every install path sets lastTimestamp to 1 before the next activity starts.
        app.lastTimestamp = 1;

        Intent mainIntent = new Intent(getActivity(), SetupSMFirstStep.class);
        // The extra is 1 here and 0 in onClickYuntaiInstall, which lets SetupSMFirstStep tell
        // these two buttons apart; onClickCameraSetupYuyin opens the same activity without the
        // extra.
        mainIntent.putExtra("yuntai_controll_install", 1);
        // Every handler passes the literal 15, so a result cannot tell which button started the
        // flow.
        startActivityForResult(mainIntent, 15);
    }

    @OnClick(R.id.yuntai_install_btn)
    public void onClickYuntaiInstall(View view) {
        if (installStep == 4) {
            installStep = 0;
        } else {
            installStep = 3;
        }

        app.lastTimestamp = 1;

        Intent mainIntent = new Intent(getActivity(), SetupSMFirstStep.class);
        mainIntent.putExtra("yuntai_controll_install", 0);
        startActivityForResult(mainIntent, 15);
    }

    @OnClick(R.id.camera_setup_yuyin)
    public void onClickCameraSetupYuyin(View view) {
        if (installStep == 4) {
            installStep = 0;
        } else {
            installStep = 3;
        }

        app.lastTimestamp = 1;

        Intent mainIntent = new Intent(getActivity(), SetupSMFirstStep.class);
        startActivityForResult(mainIntent, 15);
    }

    @OnClick(R.id.camera_setup)
    public void installMini(View view) {
        if (installStep == 4) {
            installStep = 0;
        } else {
            installStep = 3;
        }
        app.lastTimestamp = 1;

        // This button goes to ConfirmPowerOn instead of SetupSMFirstStep.
        Intent mainIntent = new Intent(getActivity(), ConfirmPowerOn.class);
        startActivityForResult(mainIntent, 15);
    }

    @OnClick(R.id.camera_tiane)
    public void setCamera_install_2_0(View view) {
        // Unlike the other handlers, this one leaves installStep unchanged.
        app.lastTimestamp = 1;

        Intent mainIntent = new Intent(getActivity(), LVSwanFirstStep.class);
        startActivityForResult(mainIntent, 15);
    }

    @Override
    public void onStart2() {
        // Finishes the hosting activity whenever onStart2 is called.
        getActivity().finish();
    }

    @Override
    public void onStop2() {

    }

    // Each install button spans the screen width at a 1080:350 aspect ratio.
    public void resizeCameraButtons() {
        // Example: a 1080-pixel-wide screen gives 1080x350 buttons; at 720 pixels the height is
        // 720*350/1080 = 233, because integer division drops the .33.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;

        ViewGroup.LayoutParams params = camera_sr_install_yuntai.getLayoutParams();
        params.width = screenWidth;
        params.height = screenWidth * 350 / 1080;
        camera_sr_install_yuntai.setLayoutParams(params);
        // override makes Glide decode the drawable at exactly the button size, and dontAnimate
        // shows it without a transition.
        Glide.with(this)
                .load(R.drawable.yuntai_install_thinklife_sr)
                .override(params.width, params.height)
                .dontAnimate()
                .into(camera_sr_install_yuntai);


        // The params variable is reused, but each view's own LayoutParams are fetched again, so no
        // view shares another's size object.
        params = camera_install_yuntai.getLayoutParams();
        params.width = screenWidth;
        params.height = screenWidth * 350 / 1080;
        camera_install_yuntai.setLayoutParams(params);
        Glide.with(this)
                .load(R.drawable.yuntai_install_thinklife)
                .override(params.width, params.height)
                .dontAnimate()
                .into(camera_install_yuntai);

        params = camera_install_snowman.getLayoutParams();
        params.width = screenWidth;
        params.height = screenWidth * 350 / 1080;
        camera_install_snowman.setLayoutParams(params);
        Glide.with(this)
                .load(R.drawable.btn_shengboanzhuang)
                .override(params.width, params.height)
                .dontAnimate()
                .into(camera_install_snowman);

        params = camera_install_mini.getLayoutParams();
        params.width = screenWidth;
        params.height = screenWidth * 350 / 1080;
        camera_install_mini.setLayoutParams(params);
        Glide.with(this)
                .load(R.drawable.btn_wifianzhuang)
                .override(params.width, params.height)
                .dontAnimate()
                .into(camera_install_mini);


        params = camera_install_2_0.getLayoutParams();
        params.width = screenWidth;
        params.height = screenWidth * 350 / 1080;
        camera_install_2_0.setLayoutParams(params);
        Glide.with(this)
                .load(R.drawable.btn_tianeanzhuang)
                .override(params.width, params.height)
                .dontAnimate()
                .into(camera_install_2_0);

    }
}
