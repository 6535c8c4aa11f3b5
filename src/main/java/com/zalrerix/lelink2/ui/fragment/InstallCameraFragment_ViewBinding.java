/*
 * Binds InstallCameraFragment's views from the inflated layout. It looks up the scroll view and
 * five ImageViews by id, casts them, and stores them in the fragment's package-private fields. It
 * also wires each ImageView's click, through a DebouncingOnClickListener, to the handler for that
 * id. It keeps its own references to the clickable views so that unbind can detach their
 * listeners. unbind clears the fields and the listeners, and may be called only once.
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

public class InstallCameraFragment_ViewBinding<T extends InstallCameraFragment> implements Unbinder {
    /**
     * unbind sets this to null, and the null is how a second unbind call is detected.
     */
    protected T target;

    /**
     * Kept apart from the fragment's fields, so the listeners can still be removed after those
     * fields have been nulled.
     */
    private View installMiniView;
    private View snowmanView;
    private View tianeView;
    private View yuntaiView;
    private View yuntaiSrView;

    @UiThread
    public InstallCameraFragment_ViewBinding(final T target, View source) {
        this.target = target;

        // If the id is missing or the view has the wrong type, Butterknife throws, and the quoted
        // text names the field in the error.
        target.no_cameras_layout = Utils.findRequiredViewAsType(source, R.id.no_cameras_layout, "field 'no_cameras_layout'", ScrollView.class);

        // The lookup and the cast are separate steps because the same view is both a field and a
        // click source.
        View view = Utils.findRequiredView(source, R.id.camera_setup, "field 'camera_install_mini' and method 'installMini'");
        target.camera_install_mini = Utils.castView(view, R.id.camera_setup, "field 'camera_install_mini'", ImageView.class);
        installMiniView = view;
        // Butterknife's debouncing ignores a repeat click until clicks are re-enabled on the main
        // thread, so a double tap does not launch the setup activity twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.installMini(v);
            }
        });
        // The camera_setup_yuyin id fills camera_install_snowman and calls
        // onClickCameraSetupYuyin.
        view = Utils.findRequiredView(source, R.id.camera_setup_yuyin, "field 'camera_install_snowman' and method 'onClickCameraSetupYuyin'");
        target.camera_install_snowman = Utils.castView(view, R.id.camera_setup_yuyin, "field 'camera_install_snowman'", ImageView.class);
        snowmanView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickCameraSetupYuyin(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.camera_tiane, "field 'camera_install_2_0' and method 'setCamera_install_2_0'");
        target.camera_install_2_0 = Utils.castView(view, R.id.camera_tiane, "field 'camera_install_2_0'", ImageView.class);
        tianeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.setCamera_install_2_0(v);
            }
        });


        // The two yuntai buttons differ only in their id and handler; each handler sends its own
        // extra value.
        view = Utils.findRequiredView(source, R.id.yuntai_install_btn, "field 'camera_install_yuntai' and method 'onClickYuntaiInstall'");
        target.camera_install_yuntai = Utils.castView(view, R.id.yuntai_install_btn, "field 'camera_install_yuntai'", ImageView.class);
        yuntaiView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickYuntaiInstall(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.yuntai_sr_install_btn, "field 'camera_sr_install_yuntai' and method 'onClickYuntaiSrInstall'");
        target.camera_sr_install_yuntai = Utils.castView(view, R.id.yuntai_sr_install_btn, "field 'camera_sr_install_yuntai'", ImageView.class);
        yuntaiSrView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickYuntaiSrInstall(v);
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind call fails here, instead of dereferencing the null view references.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Nulling the fields stops the fragment from holding views after its layout is gone.
        target.no_cameras_layout = null;
        target.camera_install_mini = null;
        target.camera_install_snowman = null;
        target.camera_install_2_0 = null;
        target.camera_install_yuntai = null;
        target.camera_sr_install_yuntai = null;

        installMiniView.setOnClickListener(null);
        installMiniView = null;
        snowmanView.setOnClickListener(null);
        snowmanView = null;
        tianeView.setOnClickListener(null);
        tianeView = null;
        yuntaiView.setOnClickListener(null);
        yuntaiView = null;
        yuntaiSrView.setOnClickListener(null);
        yuntaiSrView = null;

        // Cleared last, which marks this binding as used up.
        this.target = null;
    }
}
