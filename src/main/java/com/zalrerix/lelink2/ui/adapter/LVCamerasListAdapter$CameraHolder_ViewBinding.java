/*
 * Looks up each view of a camera list row by its resource id and stores it in the matching public
 * field of a CameraHolder, then clears those fields again in unbind. The constructor runs on the
 * UI thread against the row's inflated root and fills every field in one pass. Every lookup except
 * camera_snapshot1 is optional, so a row layout that lacks an id leaves that field null instead of
 * failing, and both row layouts can share one holder type. unbind works only once: it nulls target
 * at the end, so a second call throws.
 */
package com.zalrerix.lelink2.ui.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.widget.pullleft.PullLeftToRefreshLayout;

/**
 * 摄像头列表持有者绑定
 */
public class LVCamerasListAdapter$CameraHolder_ViewBinding<T extends LVCamerasListAdapter.CameraHolder>
        implements Unbinder {
    /**
     * Holder whose fields are filled; kept so unbind can null them again, and set to null there to
     * mark the binding as spent.
     */
    protected T target;

    @UiThread
    public LVCamerasListAdapter$CameraHolder_ViewBinding(T target, View source) {
        this.target = target;
        // Each optional lookup leaves its field null when source has no view with that id, so
        // callers must null-check these fields for layouts that omit them.
        target.cameraName = Utils.findOptionalViewAsType(source, R.id.camera_name, "field 'cameraName'",
                TextView.class);
        target.categoryImageView = Utils.findOptionalViewAsType(source, R.id.camera_category_icon,
                "field 'categoryImageView'", ImageView.class);
        // The only required lookup: if the layout has no camera_snapshot1 view, binding throws
        // instead of leaving the field null, so every row layout bound here must contain it.
        target.camera_snapshot1 = Utils.findRequiredViewAsType(source, R.id.camera_snapshot1,
                "field 'camera_snapshot1'", ImageView.class);
        target.snapshotImageView = Utils.findOptionalViewAsType(source, R.id.camera_snapshot,
                "field 'snapshotImageView'", ImageView.class);
        target.promotedImageView = Utils.findOptionalViewAsType(source, R.id.camera_promoted,
                "field 'promotedImageView'", ImageView.class);

        target.likeInfo = Utils.findOptionalViewAsType(source, R.id.camera_like_info, "field 'likeInfo'",
                TextView.class);
        target.likeLayout = Utils.findOptionalViewAsType(source, R.id.like_layout, "field 'likeLayout'",
                RelativeLayout.class);
        target.likeBtn = Utils.findOptionalViewAsType(source, R.id.camera_like_button, "field 'likeBtn'",
                ImageView.class);
        target.cameraFrom = Utils.findOptionalViewAsType(source, R.id.camera_from, "field 'cameraFrom'",
                TextView.class);
        target.line = Utils.findOptionalViewAsType(source, R.id.line1, "field 'line'", ImageView.class);
        target.operationLayout = Utils.findOptionalViewAsType(source, R.id.operation_layout,
                "field 'operationLayout'", LinearLayout.class);
        target.deleteLayout = Utils.findOptionalViewAsType(source, R.id.delete_layout, "field 'deleteLayout'",
                RelativeLayout.class);
        target.closeHint = Utils.findOptionalViewAsType(source, R.id.close_hint, "field 'closeHint'",
                ImageView.class);
        target.expire = Utils.findOptionalViewAsType(source, R.id.rl_expire, "field 'expire'",
                FrameLayout.class);
        target.expireHint = Utils.findOptionalViewAsType(source, R.id.rl_expire_hint, "field 'expireHint'",
                TextView.class);
        target.stateHintOnline = Utils.findOptionalViewAsType(source, R.id.state_hint_text_online,
                "field 'stateHintOnline'", TextView.class);
        target.stateHintOffline = Utils.findOptionalViewAsType(source, R.id.state_hint_text_offline,
                "field 'stateHintOffline'", TextView.class);
        target.shareLayout = Utils.findOptionalViewAsType(source, R.id.share_layout, "field 'shareLayout'",
                RelativeLayout.class);
        target.cameraShareBtn = Utils.findOptionalViewAsType(source, R.id.camera_share_button,
                "field 'cameraShareBtn'", ImageView.class);
        target.cameraMemebers = Utils.findOptionalViewAsType(source, R.id.camera_memebers_count,
                "field 'cameraMemebers'", TextView.class);
        target.settingImage = Utils.findOptionalViewAsType(source, R.id.camera_setting_button,
                "field 'settingImage'", ImageView.class);

        target.settingLayout = Utils.findOptionalViewAsType(source, R.id.setting_layout, "field 'settingLayout'",
                RelativeLayout.class);
        target.onlineStatus = Utils.findOptionalViewAsType(source, R.id.camera_online_status,
                "field 'onlineStatus'", ImageView.class);

        target.onlineStatusShare = Utils.findOptionalViewAsType(source, R.id.camera_online_status_share,
                "field 'onlineStatusShare'", ImageView.class);
        target.cameraSourceImage = Utils.findOptionalViewAsType(source, R.id.camera_source_button,
                "field 'cameraSourceImage'", ImageView.class);
        // Looked up with plain findViewById and no type check, because the field is a bare View;
        // it stays null when the id is absent.
        target.camera_source_view2 = source.findViewById(R.id.camera_source_view);
        target.sourceLayout = Utils.findOptionalViewAsType(source, R.id.playback_source_layout,
                "field 'sourceLayout'", RelativeLayout.class);
        target.playbackLayout = Utils.findOptionalViewAsType(source, R.id.playback_container,
                "field 'playbackLayout'", FrameLayout.class);
        target.playbackRecyclerview = Utils.findOptionalViewAsType(source, R.id.playback_layout,
                "field 'playbackRecyclerview'", RecyclerView.class);
        target.pullLeftToRefreshLayout = Utils.findOptionalViewAsType(source, R.id.plrl,
                "field 'pullLeftToRefreshLayout'", PullLeftToRefreshLayout.class);
        target.playbackRelativeExpire = Utils.findOptionalViewAsType(source, R.id.video_btn,
                "field 'playbackRelativeExpire'", RelativeLayout.class);
        target.rightBtn = Utils.findOptionalViewAsType(source, R.id.right_btn, "field 'rightBtn'",
                TextView.class);
        target.leftBtn = Utils.findOptionalViewAsType(source, R.id.left_btn, "field 'leftBtn'",
                TextView.class);
        target.middleBtn = Utils.findOptionalViewAsType(source, R.id.middle_btn, "field 'middleBtn'",
                TextView.class);
        target.noVideoHint = Utils.findOptionalViewAsType(source, R.id.no_video_hint, "field 'noVideoHint'",
                TextView.class);
        target.sourceVideoHintTv = Utils.findOptionalViewAsType(source, R.id.source_video_hint,
                "field 'sourceVideoHintTv'", TextView.class);
        target.layout_indicator = Utils.findOptionalViewAsType(source, R.id.layout_indicator,
                "field 'layout_indicator'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // Copied to a local so the null check and the clearing below act on the same reference.
        T target = this.target;
        // A second unbind, or one after the binding was already cleared, throws here instead of
        // passing silently.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // Nulling every bound field drops the holder's references to the row's views, so they are
        // no longer reachable through it.
        target.cameraName = null;
        target.categoryImageView = null;
        target.camera_snapshot1 = null;
        target.snapshotImageView = null;
        target.promotedImageView = null;
        target.likeInfo = null;
        target.likeLayout = null;
        target.likeBtn = null;
        target.cameraFrom = null;
        target.line = null;
        target.operationLayout = null;
        target.deleteLayout = null;
        target.closeHint = null;
        target.expire = null;
        target.expireHint = null;
        target.stateHintOnline = null;
        target.stateHintOffline = null;


        // The share, setting, status and source fields are cleared in the same way as the name and
        // hint fields above.
        target.shareLayout = null;
        target.cameraShareBtn = null;
        target.cameraMemebers = null;
        target.settingImage = null;
        target.settingLayout = null;
        target.onlineStatus = null;
        target.onlineStatusShare = null;

        target.cameraSourceImage = null;
        target.camera_source_view2 = null;
        target.sourceLayout = null;
        target.playbackLayout = null;
        target.playbackRecyclerview = null;

        target.pullLeftToRefreshLayout = null;
        target.playbackRelativeExpire = null;
        target.rightBtn = null;
        target.leftBtn = null;
        target.middleBtn = null;
        target.noVideoHint = null;
        target.sourceVideoHintTv = null;
        target.layout_indicator = null;
        // Cleared last, so any later call reaches the check above and throws.
        this.target = null;
    }
}
