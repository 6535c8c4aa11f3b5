/*
 * Wires PrivateCamerasFragment to its layout. Three required views are stored directly in target
 * fields, and five ImageViews are both stored and given click listeners that call the matching
 * handler method on the fragment. The binding keeps its own reference to each clickable view, so
 * unbind can detach the listeners after the target's fields are cleared. Each lookup throws if its
 * id is missing from the given root, naming the field and method in the message. After unbind the
 * binding holds no views and no target, and a second call throws IllegalStateException.
 */
package com.zalrerix.lelink2.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.view.ContentLoaderView;
import com.zalrerix.lelink2.view.FXRecyclerView;

public class PrivateCamerasFragment_ViewBinding<T extends PrivateCamerasFragment> implements Unbinder {
    /**
     * Set in the constructor and nulled in unbind; null here marks a binding that is already
     * cleared.
     */
    protected T target;

    /**
     * Kept apart from the target's fields, which unbind nulls first, so the listeners can still be
     * removed from these views afterwards.
     */
    private View cameraSetupView;
    private View cameraSetupYuyinView;
    private View cameraTianeView;
    private View yuntaiInstallView;
    private View yuntaiSrInstallView;

    @UiThread
    public PrivateCamerasFragment_ViewBinding(final T target, View source) {
        this.target = target;

        target.loaderView = Utils.findRequiredViewAsType(source, R.id.content_loader, "field 'loaderView'", ContentLoaderView.class);
        target.selfCameras = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'selfCameras'", FXRecyclerView.class);
        target.no_cameras_layout = Utils.findRequiredViewAsType(source, R.id.no_cameras_layout, "field 'no_cameras_layout'", ScrollView.class);
        // Reused for each clickable view: the untyped lookup keeps the View for the listener,
        // while castView checks that it is an ImageView before it goes into the field.
        View view;
        view = Utils.findRequiredView(source, R.id.camera_setup, "field 'camera_install_mini' and method 'installMini'");
        target.camera_install_mini = Utils.castView(view, R.id.camera_setup, "field 'camera_install_mini'", ImageView.class);
        cameraSetupView = view;
        // DebouncingOnClickListener ignores further clicks until a reset posted to the main thread
        // runs. The flag is shared by every such listener, so two quick taps across any of these
        // buttons reach the fragment once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.installMini(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.camera_setup_yuyin, "field 'camera_install_snowman' and method 'onClickCameraSetupYuyin'");
        target.camera_install_snowman = Utils.castView(view, R.id.camera_setup_yuyin, "field 'camera_install_snowman'", ImageView.class);
        cameraSetupYuyinView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickCameraSetupYuyin(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.camera_tiane, "field 'camera_install_2_0' and method 'setCamera_install_2_0'");
        target.camera_install_2_0 = Utils.castView(view, R.id.camera_tiane, "field 'camera_install_2_0'", ImageView.class);
        cameraTianeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.setCamera_install_2_0(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.yuntai_install_btn, "field 'camera_install_yuntai' and method 'onClickYuntaiInstall'");
        target.camera_install_yuntai = Utils.castView(view, R.id.yuntai_install_btn, "field 'camera_install_yuntai'", ImageView.class);
        yuntaiInstallView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickYuntaiInstall(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.yuntai_sr_install_btn, "field 'camera_sr_install_yuntai' and method 'onClickYuntaiSrInstall'");
        target.camera_sr_install_yuntai = Utils.castView(view, R.id.yuntai_sr_install_btn, "field 'camera_sr_install_yuntai'", ImageView.class);
        yuntaiSrInstallView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickYuntaiSrInstall(v);
            }
        });
    }

    @Override
    @CallSuper public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.loaderView = null;
        target.selfCameras = null;
        target.no_cameras_layout = null;
        target.camera_install_mini = null;
        target.camera_install_snowman = null;
        target.camera_install_2_0 = null;
        target.camera_install_yuntai = null;
        target.camera_sr_install_yuntai = null;

        // Each listener holds the fragment, so clearing it stops a view that is kept after unbind
        // from holding on to the fragment.
        cameraSetupView.setOnClickListener(null);
        cameraSetupView = null;
        cameraSetupYuyinView.setOnClickListener(null);
        cameraSetupYuyinView = null;
        cameraTianeView.setOnClickListener(null);
        cameraTianeView = null;
        yuntaiInstallView.setOnClickListener(null);
        yuntaiInstallView = null;
        yuntaiSrInstallView.setOnClickListener(null);
        yuntaiSrInstallView = null;

        this.target = null;
    }
}
