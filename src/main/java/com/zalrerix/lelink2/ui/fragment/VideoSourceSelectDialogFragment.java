/*
 * Shows a full-screen translucent dialog for choosing between cloud and local video sources, with
 * the option currently in use highlighted. initView reads the int argument "source_seleced" and
 * compares it with the ordinals of OPERATION_CLOUD and OPERATION_LOCAL. The current option is
 * drawn in colour, and releasing a touch on it only closes the dialog. The other option is drawn
 * in grey and lights up while pressed. Releasing on it writes the "paly_back_from_cloud"
 * preference, sets the application's video source and dismisses. Every dismissal posts a DESTROY
 * lifecycle event to FApplication.
 */
package com.zalrerix.lelink2.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.jakewharton.rxbinding.view.RxView;
import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.ApiConfig;
import com.zalrerix.lelink2.base.BaseDialogFragment;
import com.zalrerix.lelink2.base.BaseDialogFragment2;
import com.zalrerix.lelink2.base.FApplication;
import com.zalrerix.lelink2.util.BitmapUtil;
import com.zalrerix.lelink2.util.SettingsPrefs;
import com.trello.rxlifecycle.FragmentEvent;

import rx.functions.Action1;

/**
 * The four view fields are assigned by VideoSourceSelectDialogFragment_ViewBinding from the
 * video_source layout ids and set back to null by its unbind.
 */
public class VideoSourceSelectDialogFragment extends BaseDialogFragment2 {
    @BindView(R.id.cloudSource) ImageView cloudSource;
    @BindView(R.id.cloudSourceText) TextView cloudSourceText;
    @BindView(R.id.localSource) ImageView  localSource;
    @BindView(R.id.localSourceTextView) TextView localSourceText;

    /**
     * The bundle becomes the fragment's arguments, which initView reads without a null check, so
     * it must be non-null and should carry the "source_seleced" int.
     */
    public static VideoSourceSelectDialogFragment newInstance(Bundle bundle, BaseDialogFragment.Callback callback) {
        VideoSourceSelectDialogFragment fragment = new VideoSourceSelectDialogFragment();
        fragment.setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        fragment.setArguments(bundle);
        fragment.setCallback(callback);
        return fragment;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Posted after the superclass handles the dismissal, on every close path: back press or
        // either option's release.
        FApplication.getInstance().postLifecycleEvent(FragmentEvent.DESTROY);
    }

    @Override
    public int getLayoutId() {
        return R.layout.video_source;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The selected source is shown highlighted; the other one is greyed out until touched.
        if (getArguments().getInt("source_seleced", 0) == ApiConfig.Operation.OPERATION_CLOUD.ordinal()) {
            // Cloud is current. Its tap only dismisses, so the chosen source and the preference
            // stay unchanged.
            cloudSource.setTag(true);
            cloudSourceText.setSelected(true);
            cloudSource.setImageResource(R.drawable.cloud_save);
            RxView.touches(cloudSource).subscribe(new Action1<MotionEvent>() {
                @Override
                public void call(MotionEvent motionEvent) {
                    handleTouch(motionEvent);
                }

                public void handleTouch(MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        dismiss();
                    }
            }
        });
        // Greys whatever drawable the layout gave localSource by converting it to a grayscale
        // bitmap.
        localSource.setTag(false);
        localSourceText.setSelected(false);
        localSource.setImageBitmap(BitmapUtil.drawableToGrayBitmap(localSource.getDrawable()));
        RxView.touches(localSource).subscribe(new Action1<MotionEvent>() {
            @Override public void call(MotionEvent motionEvent) {
                handleTouch(motionEvent);
            }

            public void handleTouch(MotionEvent event) {
                // A press previews the coloured icon. A cancel, for example when the gesture is
                // taken by a parent, restores the grey bitmap. Other actions such as MOVE are
                // ignored.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    localSourceText.setSelected(true);
                    localSource.setImageResource(R.drawable.card_save);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    localSourceText.setSelected(false);
                    localSource.setImageBitmap(BitmapUtil.drawableToGrayBitmap(localSource.getDrawable()));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Release commits the switch: the flag becomes false, the application source
                    // becomes LOCAL, and then the dialog closes.
                    SettingsPrefs.putBoolean("paly_back_from_cloud", false);
                    FApplication.getInstance().setVideoSource(ApiConfig.Operation.OPERATION_LOCAL);
                    dismiss();
                }
                }
            });
        } else if (getArguments().getInt("source_seleced", 0) == ApiConfig.Operation.OPERATION_LOCAL.ordinal()) {
            // Mirror case with local current. If the argument matches neither ordinal, neither
            // branch runs and no option reacts to touch.
            cloudSource.setTag(false);
            cloudSourceText.setSelected(false);
            cloudSource.setImageBitmap(BitmapUtil.drawableToGrayBitmap(cloudSource.getDrawable()));
            RxView.touches(cloudSource).subscribe(new Action1<MotionEvent>() {
                @Override
                public void call(MotionEvent motionEvent) {
                    handleTouch(motionEvent);
                }

                public void handleTouch(MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        cloudSourceText.setSelected(true);
                        cloudSource.setImageResource(R.drawable.cloud_save);
                    } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                        cloudSourceText.setSelected(false);
                        cloudSource.setImageBitmap(BitmapUtil.drawableToGrayBitmap(cloudSource.getDrawable()));
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        // Release on cloud sets the flag to true and the source to CLOUD before
                        // dismissing.
                        SettingsPrefs.putBoolean("paly_back_from_cloud", true);
                        FApplication.getInstance().setVideoSource(ApiConfig.Operation.OPERATION_CLOUD);
                        dismiss();
                    }
                }
            });
            localSourceText.setSelected(true);
            localSource.setTag(true);
            localSource.setImageResource(R.drawable.card_save);
            RxView.touches(localSource).subscribe(new Action1<MotionEvent>() {
                @Override public void call(MotionEvent motionEvent) {
                    handleTouch(motionEvent);
                }

                public void handleTouch(MotionEvent event) {
                    // ACTION_UP is a static constant, so reading it through the event instance
                    // gives the same value.
                    if (event.getAction() == event.ACTION_UP) {
                        dismiss();
                    }
                }
            });
        }
    }
}
