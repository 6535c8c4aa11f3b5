/*
 * Feeds a RecyclerView with camera rows from a JSONArray and binds every entry either as one of
 * the user's own or shared cameras (self mode) or as a public camera, a mode fixed at
 * construction. Binding writes camera data into view tags and Bundles. The click listeners read
 * those back and pass actions to the owner as Handler messages (3012 to play, 3007 to like, 1010,
 * 101 and 109 for the status icon, settings and delete). Fields such as storageFlag,
 * supportStorageFlag, sdcardStatus and leftDay are overwritten by each own-camera bind, so they
 * hold the values of the row bound last. A row click sets clickLocked, and only a
 * gotoPlayerDoneAction event on the application bus clears it. Own-camera rows can expand an
 * inline playback panel whose PlaybackPresenter is kept in the panel's tag and reused or rebound
 * when the holder is recycled.
 */
package com.zalrerix.lelink2.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.application.LVApplication;
import com.zalrerix.lelink2.base.FApplication;
import com.zalrerix.lelink2.base.ThemeManager;
import com.zalrerix.lelink2.broadcastip.BroadcastCameraIP;
import com.zalrerix.lelink2.cameras.LVShareCameraActivity;
import com.zalrerix.lelink2.context.AppContextHolder;
import com.zalrerix.lelink2.main.LVTrialActivity;
import com.zalrerix.lelink2.more.LVShoppingMallActivity;
import com.zalrerix.lelink2.ui.fragment.PlaybackPresenter;
import com.zalrerix.lelink2.util.BitmapUtil;
import com.zalrerix.lelink2.util.CommonUtils;
import com.zalrerix.lelink2.util.LogUtil;
import com.zalrerix.lelink2.util.SettingsPrefs;
import com.zalrerix.lelink2.util.SnapshotManager;
import com.zalrerix.lelink2.util.ToastUtil;
import com.zalrerix.lelink2.widget.pullleft.PullLeftToRefreshLayout;
import com.trello.rxlifecycle.components.support.RxFragment;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;
import rx.functions.Action1;

/**
 * 摄像机列表的适配器
 */
public class LVCamerasListAdapter extends RecyclerView.Adapter {
    public static class CameraHolder extends RecyclerView.ViewHolder {
        @Nullable
        @BindView(R.id.camera_category_icon)
        public ImageView categoryImageView;
        @Nullable
        @BindView(R.id.camera_snapshot)
        public ImageView snapshotImageView;
        @Nullable
        @BindView(R.id.camera_name)
        public TextView cameraName;
        @Nullable
        @BindView(R.id.camera_from)
        public TextView cameraFrom;
        @BindView(R.id.camera_snapshot1)
        public ImageView camera_snapshot1;
        @Nullable
        @BindView(R.id.camera_promoted)
        public ImageView promotedImageView;
        @Nullable
        @BindView(R.id.camera_memebers_count)
        public TextView cameraMemebers;
        @Nullable
        @BindView(R.id.camera_source_button)
        public ImageView cameraSourceImage;
        @Nullable
        @BindView(R.id.camera_like_info)
        public TextView likeInfo;
        @Nullable
        @BindView(R.id.camera_like_button)
        public ImageView likeBtn;
        @Nullable
        @BindView(R.id.like_layout)
        public RelativeLayout likeLayout;
        @Nullable
        @BindView(R.id.line1)
        public ImageView line;
        @Nullable
        @BindView(R.id.operation_layout)
        public LinearLayout operationLayout;
        @Nullable
        @BindView(R.id.delete_layout)
        public RelativeLayout deleteLayout;
        @Nullable
        @BindView(R.id.setting_layout)
        public RelativeLayout settingLayout;
        @Nullable
        @BindView(R.id.share_layout)
        public RelativeLayout shareLayout;
        @Nullable
        @BindView(R.id.camera_share_button)
        public ImageView cameraShareBtn;
        @Nullable
        @BindView(R.id.camera_setting_button)
        public ImageView settingImage;
        @Nullable
        @BindView(R.id.rl_expire_hint)
        public TextView expireHint;
        @Nullable
        @BindView(R.id.camera_source_view)
        public View camera_source_view2;
        @Nullable
        @BindView(R.id.rl_expire)
        public FrameLayout expire;
        @Nullable
        @BindView(R.id.state_hint_text_online)
        public TextView stateHintOnline;
        @Nullable
        @BindView(R.id.state_hint_text_offline)
        public TextView stateHintOffline;

        @Nullable
        @BindView(R.id.close_hint)
        public ImageView closeHint;

        @Nullable
        @BindView(R.id.camera_online_status)
        public ImageView onlineStatus;

        @Nullable
        @BindView(R.id.camera_online_status_share)
        public ImageView onlineStatusShare;

        @Nullable
        @BindView(R.id.playback_source_layout)
        public RelativeLayout sourceLayout;

        @Nullable
        @BindView(R.id.playback_container)
        public FrameLayout playbackLayout;

        @Nullable
        @BindView(R.id.playback_layout)
        public RecyclerView playbackRecyclerview;
        @Nullable
        @BindView(R.id.plrl)
        public PullLeftToRefreshLayout pullLeftToRefreshLayout;
        @Nullable
        @BindView(R.id.video_btn)
        public RelativeLayout playbackRelativeExpire;
        @Nullable
        @BindView(R.id.right_btn)
        public TextView rightBtn;
        @Nullable
        @BindView(R.id.left_btn)
        public TextView leftBtn;
        @Nullable
        @BindView(R.id.middle_btn)
        public TextView middleBtn;
        @Nullable
        @BindView(R.id.no_video_hint)
        public TextView noVideoHint;
        @Nullable
        @BindView(R.id.source_video_hint)
        public TextView sourceVideoHintTv;
        @Nullable
        @BindView(R.id.layout_indicator)
        public LinearLayout layout_indicator;

        /**
         * Binding happens here at construction, so all annotated fields are ready before the first
         * bind call.
         */
        public CameraHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Activity handed to PlaybackPresenter when set; when it is null the fragment's activity is
     * used instead.
     */
    private LVTrialActivity trialActivity;
    /**
     * Window in milliseconds (60,000) after a click on lastClickCameraId during which that camera
     * is treated as online whatever is_online says.
     */
    private final int refreshInterval = 60 * 1000;
    private String lastClickCameraId = "";
    private long lastClickTime = 0L;

    /**
     * SD card status of the last bound own camera; "0" when that entry has no sdcard_status.
     */
    String sdcardStatus = "0";
    private boolean notLoggedIn = false;
    /**
     * left_day text of the last bound own camera's left_time, or empty when it could not be read.
     */
    private String leftDay = "";
    private float scale = 0.0F;
    /**
     * 摄像头列表
     */
    private JSONArray cameraList;
    /**
     * bivoicable and rotatable hold the last bound camera's values; the same values are also
     * written to settings under keys that include the camera id.
     */
    private String bivoicable;

    private String rotatable;
    /**
     * 存储         flag
     */
    String storageFlag = "Y";
    /**
     * supportStorage of the last bound own camera, "0" when absent; it selects which rule governs
     * the cloud-expiry banner.
     */
    String supportStorageFlag = "0";
    /**
     * 存储摄像头序列号和摄像头名称
     */
    public HashMap<String, String> cameraNames = new HashMap<String, String>();
    /**
     * Local address that BroadcastCameraIP reports for the last bound own camera; copied into both
     * playback bundles.
     */
    private String localIp;
    /**
     * Target of the message codes the rows send; the code that owns this Handler decides what each
     * code does.
     */
    private final Handler handler;
    /**
     * Bus event that ends the click lock set by a row click.
     */
    public static final Object gotoPlayerDoneAction = "goto_player_done";
    public static boolean enabled = false;
    /**
     * Set by a row click and cleared only by gotoPlayerDoneAction on the bus; while it is true,
     * row clicks are ignored.
     */
    private boolean clickLocked;
    /**
     * Chosen at construction; decides both the view type and whether rows bind as own or public
     * cameras.
     */
    private boolean isSelfMode = true;
    public LVCamerasListAdapter self = this;

    /**
     * Each snapshot ImageView bound so far; as a HashSet it stores a recycled view only once
     * however often it is bound.
     */
    private Set<ImageView> snapshotViews;

    private Subscription subscription;
    private RxFragment fragment;

    /**
     * viewType 3 inflates the camera_self layout and any other value inflates camera_public; both
     * become the same CameraHolder type.
     */
    public CameraHolder createCameraHolder(ViewGroup parent, int viewType) {
        CameraHolder holder = null;

        if (viewType == 3) {
            View self = ViewGroup.inflate(parent.getContext(), R.layout.camera_self, null);
            holder = new CameraHolder(self);
        } else {
            holder = new CameraHolder(ViewGroup.inflate(parent.getContext(), R.layout.camera_public, null));
        }

        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row has the same type, 3 in self mode and 2 otherwise, so one adapter never mixes
        // the two layouts.
        return isSelfMode ? 3 : 2;
    }

    /**
     * 摄像头列表的适配器
     *
     * @param handler    接收列表事件消息的 Handler
     * @param isSelfMode 是否为自己的摄像头列表
     * @param fragment   用于绑定生命周期的 Fragment
     */
    public LVCamerasListAdapter(Handler handler, boolean isSelfMode, final RxFragment fragment) {
        this.handler = handler;
        this.isSelfMode = isSelfMode;

        snapshotViews = new HashSet<ImageView>();

        this.fragment = fragment;

        // Listens on the application bus only while the fragment's lifecycle allows;
        // bindToLifecycle ends the subscription together with the fragment.
        if (subscription == null || subscription.isUnsubscribed()) {
            subscription = FApplication.getInstance().observeBus()
                    .compose(fragment.<Object>bindToLifecycle())
                    .subscribe(new Action1<Object>() {
                        @Override
                        public void call(Object o) {
                            // Only this event clears clickLocked; any other object on the bus is
                            // ignored.
                            if (o.equals(gotoPlayerDoneAction)) {
                                clickLocked = false;
                            }
                        }
                    });
        }
    }
    /**
     * 设置是否未登录
     *
     * @param notLoggedIn 未登录时为 true
     */
    public void setNotLoggedIn(boolean notLoggedIn) {
        // The flag is read when the like button is clicked, so changing it also affects rows that
        // are already bound.
        this.notLoggedIn = notLoggedIn;
    }

    /**
     * 绑定公共摄像头的数据
     *
     * @param holder   Holder类型
     * @param ownObj   摄像头数据
     * @param position 位置
     */
    private void bindPublicCamera(final CameraHolder holder, final JSONObject ownObj, final int position) throws JSONException {
        // Tags on the row view carry the data the click listener reads back, so a recycled
        // holder's listener always sends the values of the camera bound to it last.
        View view = holder.itemView;

        ThemeManager.getInstance(AppContextHolder.getContext()).applyImage(holder.promotedImageView, "camera_promoted");
        // The snapshot view is recorded in snapshotViews each time a public row is bound.
        snapshotViews.add(holder.snapshotImageView);

        String camera_name = ownObj.getString("camera_name");
        holder.cameraName.setText(camera_name);

        view.setTag(R.id.camera_name, camera_name);
        view.setTag(R.id.camera_id, ownObj.getString("camera_id"));
        view.setTag(R.id.app_version, ownObj.getString("app_version")); //版本号

        // Online when is_online contains Y in either case, e.g. "Y" or "y"; anything else, such as
        // "N", counts as offline.
        boolean online = ownObj.getString("is_online").contains("Y") || ownObj.getString("is_online").contains("y");

        if (online) {
            holder.stateHintOnline.setVisibility(View.VISIBLE);
            holder.stateHintOffline.setVisibility(View.GONE);
        } else {
            holder.stateHintOnline.setVisibility(View.GONE);
            holder.stateHintOffline.setVisibility(View.VISIBLE);
        }

        SnapshotManager snapshotManager = SnapshotManager.getInstance();

        // The online flag is stored on the snapshot view before SnapshotManager is asked to load
        // this camera's snapshot into it.
        holder.snapshotImageView.setTag(online);
        snapshotManager.loadSnapshot(ownObj.getString("camera_id"), (View) holder.snapshotImageView);
        // Offline snapshots are drawn in grayscale through zero saturation; the online branch
        // clears the filter so a recycled view does not stay gray.
        if (!online) {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            holder.snapshotImageView.setColorFilter(filter);
        } else {
            holder.snapshotImageView.setColorFilter(null);
        }
        //摄像头类型
        if (LVApplication.cameraTypes.size() > 0) {

            // Falls back to the last entry of LVApplication.cameraTypes when the type id is empty
            // or matches no entry.
            String typeImage = findCameraTypeImage(ownObj.getString("cameraType"));

            if (TextUtils.isEmpty(typeImage)) {
                if ((LVApplication.cameraTypes.size() - 1) >= 0) {
                    typeImage = LVApplication.cameraTypes.get(LVApplication.cameraTypes.size() - 1).getCameratype_img();
                }
            }

            // Online icons load straight into the view at full alpha; offline ones are loaded as a
            // Bitmap and set by hand inside the SimpleTarget.
            if (online) {
                Glide.with(holder.itemView.getContext()).load(typeImage).into(holder.categoryImageView);
                holder.categoryImageView.setImageAlpha(255);
            } else {
                Glide.with(holder.itemView.getContext()).load(typeImage).asBitmap().into(new SimpleTarget() {
                    @Override
                    public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                        showBitmap((Bitmap) resource, (GlideAnimation<? super Bitmap>) glideAnimation);
                    }

                    public void showBitmap(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        holder.categoryImageView.setImageBitmap(bitmap);
                    }
                });
            }
        } else {
            // With no camera types loaded, the bundled default icon is used with the same online
            // and offline split.
            if (online) {
                Glide.with(holder.itemView.getContext()).load(R.drawable.camera_icon_default).into(holder.categoryImageView);
                holder.categoryImageView.setImageAlpha(255);
            } else {
                Glide.with(holder.itemView.getContext()).load(R.drawable.camera_icon_default).asBitmap().into(new SimpleTarget() {
                    @Override
                    public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                        showBitmap((Bitmap) resource, (GlideAnimation<? super Bitmap>) glideAnimation);
                    }

                    public void showBitmap(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        holder.categoryImageView.setImageBitmap(bitmap);
                    }
                });
            }
        }

        // Copied to a final local so the click listener below can capture it.
        final boolean ol = online;

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // A click while locked does nothing; the lock is released by the bus event handled
                // in the constructor.
                if (LVCamerasListAdapter.this.clickLocked) {
                    return;
                }

                LVCamerasListAdapter.this.clickLocked = true;

                String cameraId = (String) view.getTag(R.id.camera_id);
                String name = (String) view.getTag(R.id.camera_name);
                String app_version = (String) view.getTag(R.id.app_version);
                // 3012 carries the row's id, version, name and online flag; public_camera 1 marks
                // it as a public row.
                Message msg = handler.obtainMessage(3012);
                Bundle data = new Bundle();
                data.putString("camera_id", cameraId);
                data.putString("camera_version_key", app_version);
                data.putString("camera_name", name);
                data.putBoolean("camera_online", ol);
                data.putInt("public_camera", 1);
                msg.setData(data);
                msg.sendToTarget();

                LogUtil.debug("LVCamerasListAdapter", "LVCamerasListAdapter onClick to LVZebra");
            }
        });

        // The like count is set only when the key is present; otherwise the text view is left
        // unchanged.
        if (ownObj.has("like")) {
            holder.likeInfo.setText(ownObj.getString("like"));
        }

        // isliked true makes the like button look unclickable and sets the likeable tag the
        // listener checks to false; a missing or false isliked leaves it clickable.
        if (ownObj.has("isliked") && ownObj.getBoolean("isliked")) {
            ThemeManager.getInstance(holder.itemView.getContext()).applyImage(holder.likeBtn, "camera_like_unclickable");

            holder.likeLayout.setTag(R.id.public_camera_likeable, false);
            holder.likeLayout.setTag(R.id.is_liked, true);
        } else {
            ThemeManager.getInstance(holder.itemView.getContext()).applyImage(holder.likeBtn, "camera_like_clickable");

            holder.likeLayout.setTag(R.id.public_camera_likeable, true);
            holder.likeLayout.setTag(R.id.is_liked, false);
        }

        // camera_id and position ride on the like view so its listener can send them without
        // capturing the JSON object.
        holder.likeLayout.setTag(R.id.camera_id, ownObj.getString("camera_id"));
        holder.likeLayout.setTag(R.id.item_position, position);

        holder.likeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // notLoggedIn is read at click time, so setNotLoggedIn affects rows already bound.
                if (notLoggedIn) {
                    ToastUtil.showToast(holder.itemView.getContext(), "您尚未登录，请先登录");
                    return;
                }


                // 3007 carries the camera id in obj and the row position in arg1, so the handler
                // knows which row was liked.
                if (((Boolean) view.getTag(R.id.public_camera_likeable)).booleanValue()) {
                    Message msg = handler.obtainMessage();
                    msg.what = 3007;
                    msg.obj = view.getTag(R.id.camera_id);
                    msg.arg1 = (Integer) view.getTag(R.id.item_position);

                    msg.sendToTarget();

                } else {
                    ToastUtil.showToast(holder.itemView.getContext(), "您已赞过该摄像机");
                }
            }
        });
    }
    /**
     * 判断卡源是否可用
     */
    public static boolean isCardSourceUsable(String storage, String cameraId, Context context) {
        // storage null or "0" gives false, "1" gives true, and "2" gives true only when
        // CommonUtils.isStorageEnabled is false for this camera; any other value gives false. For
        // example "2" with storage enabled yields false.
        boolean isCardSourceUsable = false;

        if (storage != null && !storage.equals("0")) {
            if (storage.equals("1")) {
                isCardSourceUsable = true;
            } else {
                if ((storage.equals("2")) && (!CommonUtils.isStorageEnabled(context, cameraId))) {
                    isCardSourceUsable = true;
                }
            }
        }
        return isCardSourceUsable;
    }
    /**
     * 判断云到期是否可显示
     */
    private static boolean shouldShowCloudExpire(boolean cloudSource, String leftDay, String sdcardStatus) {
        // A leftDay made only of digits is parsed; any other text counts as 0, e.g. "-3" is not
        // digits-only and becomes 0.
        int left = TextUtils.isDigitsOnly(leftDay) ? Integer.valueOf(leftDay).intValue() : 0;
        // True for a cloud source with 0 or fewer days left (cloudSource true with "0"), or for a
        // card source whose sdcardStatus is neither "0" nor "4" (e.g. "1"). A cloud source with
        // "12" days left gives false.
        return (cloudSource && (left <= 0)) || ((!cloudSource) && (!sdcardStatus.equals("0")) && (!sdcardStatus.equals("4")));
    }
    /**
     * 绑定自己的摄像头数据
     *
     * @param holder   Holder类型
     * @param ownObj   摄像头数据
     * @param position 位置
     */
    private void bindOwnCamera(final CameraHolder holder, final JSONObject ownObj, final int position) throws JSONException {
        // The card-source background is set first and replaced further down once infoStatus
        // decides between card and cloud.
        if (holder.cameraSourceImage != null) {
            holder.cameraSourceImage.setBackgroundResource(R.drawable.card_source_selector);//卡源
        }
         View view = holder.itemView;
        snapshotViews.add(holder.snapshotImageView);
        //图标指示器,点击
        holder.layout_indicator.setOnClickListener(new View.OnClickListener() {
            // An empty listener still makes the indicator clickable, so taps on it are consumed
            // there and do not reach the row's own click listener.
            @Override
            public void onClick(View v) {

            }
        });
        int role_type = ownObj.has("own_type") ? Integer.valueOf(ownObj.getString("own_type")) : Integer.valueOf(ownObj.getString("role_type"));

        // type is 1 when the stored user_id equals the entry's owner, so the user owns the camera,
        // and 2 for a camera shared by someone else.
        int type = ApiClient.getSettings(holder.itemView.getContext()).getString("user_id", "").equals(ownObj.getString("owner")) ? 1 : 2;

        String camera_name = ownObj.getString("camera_name");
        //摄像头名称
        holder.cameraName.setText(camera_name);

        view.setTag(R.id.camera_id, ownObj.getString("camera_id"));
        view.setTag(R.id.app_version, ownObj.getString("app_version"));//版本号
        view.setTag(R.id.camera_name, camera_name);
        // Records the id-to-name pair in cameraNames on each bind.
        cameraNames.put(ownObj.getString("camera_id"), camera_name);

        //用户角色id，1,自己摄像头；2，别人共享摄像头
        view.setTag(R.id.shared_camera, type == 1 ? 0 : 1); //（0为自己摄像头，1为共享摄像头）

        // dvr_config is tagged as its JSON text only when the entry has it.
        if (ownObj.has("dvr_config")) {
            view.setTag(R.id.dvr_config, ownObj.getJSONObject("dvr_config").toString());
        }

        //支持  移动侦测
        view.setTag(R.id.motion_record, ownObj.getString("motion_record").toUpperCase().contains("Y"));
        //报警开关
        view.setTag(R.id.alarm_switch, ownObj.getString("alarm_switch").toUpperCase().contains("Y"));
        // Throws JSONException when left_time or its left_day is missing, which ends the rest of
        // this bind in bindCameraItem's catch.
        view.setTag(R.id.left_day, ownObj.getJSONObject("left_time").getString("left_day"));

        // Local IP from BroadcastCameraIP; an empty or null result is tagged as "".
        localIp = BroadcastCameraIP.getInstance().GetCameraIp(ownObj.getString("camera_id"));

        if (!TextUtils.isEmpty(localIp)) {
            view.setTag(R.id.rl_layout_local, localIp);
        } else {
            view.setTag(R.id.rl_layout_local, "");
        }

        boolean online = ownObj.getString("is_online").contains("Y") || ownObj.getString("is_online").contains("y");

        // Treats the camera as online when its id equals lastClickCameraId and fewer than
        // refreshInterval (60,000 ms) have passed since lastClickTime.
        if (ownObj.getString("camera_id").equals(lastClickCameraId) && System.currentTimeMillis() - lastClickTime < refreshInterval) {
            online = true;
        }

        SnapshotManager snapshotManager = SnapshotManager.getInstance();

        holder.snapshotImageView.setTag(online);
        snapshotManager.loadSnapshot(ownObj.getString("camera_id"), (View) holder.snapshotImageView);

        if (online) {
            holder.stateHintOnline.setVisibility(View.VISIBLE);
            holder.stateHintOffline.setVisibility(View.GONE);
        } else {
            holder.stateHintOnline.setVisibility(View.GONE);
            holder.stateHintOffline.setVisibility(View.VISIBLE);
        }

        if (!online) {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            holder.snapshotImageView.setColorFilter(filter);
        } else {
            holder.snapshotImageView.setColorFilter(null);
        }

        // Tags written here are read back when the bundles are built below and in the settings and
        // status listeners.
        view.setTag(R.id.camera_online, online);
        view.setTag(R.id.on_sound, true);//是否打开声音

        view.setTag(R.id.rl_expire, holder.expire); //到期
        view.setTag(R.id.rl_expire_hint, holder.expireHint);//到期提醒
        view.setTag(R.id.state_hint_text_online, holder.stateHintOnline);//在线状态
//----------------------------------------支持存储的标识----------------------------------------------------------------------------------------------------------
        storageFlag = ownObj.optString("storage");
        if (supportStorageFlag.equals("0")) {
            storageFlag = "Y";
        } else if (supportStorageFlag.equals("1")) {
            storageFlag = "Y";
        } else if (supportStorageFlag.equals("2")) {
            storageFlag = "N";
            if (!storageFlag.equals("N")) {
                storageFlag = "Y";
            }

        } else {
            storageFlag = null;
        }
//----------------------------------------支持存储的标识----------------------------------------------------------------------------------------------------------
        //是否可以使用存储卡
        String supportStorage = null;
        // supportStorage is kept in supportStorageFlag for the expiry rules below and written to
        // settings under "supportStorage" plus the camera id, with "0" when the entry lacks it.
        if (ownObj.has("supportStorage")) {
            supportStorage = ownObj.getString("supportStorage");
            supportStorageFlag = supportStorage;
            if (ApiClient.getSettings(holder.itemView.getContext()) != null) {
                ApiClient.getSettings(holder.itemView.getContext()).edit()
                        .putString("supportStorage" + ownObj.getString("camera_id"), supportStorage).commit();
            }
        } else {
            supportStorageFlag = "0";
            if (ApiClient.getSettings(holder.itemView.getContext()) != null) {
                ApiClient.getSettings(holder.itemView.getContext()).edit()
                        .putString("supportStorage" + ownObj.getString("camera_id"), "0").commit();
            }
        }
        // infoStatus stays null when absent, which makes isCardSourceUsable false and selects the
        // cloud source further down.
        String infoStatus = null;
        if (ownObj.has("infoStatus")) {
            infoStatus = ownObj.getString("infoStatus");
            SettingsPrefs.putString("infoStatus" + ownObj.getString("camera_id"), infoStatus);
            LogUtil.warn("infostatus", SettingsPrefs.getString2("infoStatus" + ownObj.getString("camera_id"), "'"));
        }
//-----------------------------------------------对讲协议标识-----------------------------------------------------------------------------------------------------
        if (ownObj.has("bivoicable")) {
            // bivoicable and rotatable are written to settings per camera id, with null written
            // when the entry lacks them.
            bivoicable = ownObj.getString("bivoicable");
            if (ApiClient.getSettings(holder.itemView.getContext()) != null) {
                ApiClient.getSettings(holder.itemView.getContext()).edit()
                        .putString("bivoicable" + ownObj.getString("camera_id"), bivoicable).commit();
            }
        } else {
            bivoicable = null;
            if (ApiClient.getSettings(holder.itemView.getContext()) != null) {
                ApiClient.getSettings(holder.itemView.getContext()).edit()
                        .putString("bivoicable" + ownObj.getString("camera_id"), null).commit();
            }
        }
        //保存摄像头名字
        if (ApiClient.getSettings(holder.itemView.getContext()) != null) {
            // The camera name is saved under "cameraname" plus the camera id on every bind.
            ApiClient.getSettings(holder.itemView.getContext()).edit()
                    .putString("cameraname" + ownObj.getString("camera_id"), ownObj.getString("camera_name")).commit();
        }
//-----------------------------------------------旋转标识-----------------------------------------------------------------------------------------------------
        if (ownObj.has("rotatable")) {
            rotatable = ownObj.getString("rotatable");
            if (ApiClient.getSettings(holder.itemView.getContext()) != null) {
                ApiClient.getSettings(holder.itemView.getContext()).edit()
                        .putString("rotatable" + ownObj.getString("camera_id"), rotatable).commit();
            }
        } else {
            rotatable = null;
            if (ApiClient.getSettings(holder.itemView.getContext()) != null) {
                ApiClient.getSettings(holder.itemView.getContext()).edit()
                        .putString("rotatable" + ownObj.getString("camera_id"), null).commit();
            }
        }

        // sdcard_status defaults to "0", which keeps the card-source dot hidden in
        // shouldShowCloudExpire.
        if (ownObj.has("sdcard_status")) {
            sdcardStatus = ownObj.getString("sdcard_status");
        } else {
            sdcardStatus = "0";
        }
        String localTag = (String) holder.itemView.getTag(R.id.rl_layout_local);//局域网
        // bundle goes to the full player on a row click; playbackBundle feeds the inline
        // PlaybackPresenter. Both carry the same camera fields.
        Bundle bundle = new Bundle();
        Bundle playbackBundle = new Bundle();
        if (ownObj.has("dvr_config")) {
            JSONObject dvr_config = ownObj.getJSONObject("dvr_config");
            if (dvr_config != null && dvr_config.length() > 0) {
                // frequency_send "0" is replaced by 3 before parsing, so "0" gives 3 and "5" gives
                // 5; a missing key throws and ends the bind.
                String frequency = dvr_config.getString("frequency_send");
                if (!TextUtils.isEmpty(frequency)) {
                    if (frequency.equals("0")) {
                        frequency = "3";//默认频率3
                    }
                    playbackBundle.putInt("frequency", Integer.parseInt(frequency));
                    bundle.putInt("frequency", Integer.parseInt(frequency));
                }
            }
        }
        // Read back from the tags just set, so these values match this entry.
        final String cameraId = (String) view.getTag(R.id.camera_id);
        String name = (String) view.getTag(R.id.camera_name);
        String app_version = (String) view.getTag(R.id.app_version);
        final boolean ol = ((Boolean) view.getTag(R.id.camera_online)).booleanValue();

        bundle.putString("camera_version_key", app_version);
        bundle.putString("camera_id", cameraId);
        bundle.putString("camera_name", name);
        bundle.putBoolean("camera_online", ol);
        bundle.putInt("public_camera", 0);
        bundle.putInt("shared_camera", ((Integer) view.getTag(R.id.shared_camera)).intValue());
        bundle.putString("dvr_config", (String) view.getTag(R.id.dvr_config));
        bundle.putBoolean("motion_record", ((Boolean) view.getTag(R.id.motion_record)).booleanValue());
        bundle.putBoolean("alarm_switch", ((Boolean) view.getTag(R.id.alarm_switch)).booleanValue());
        bundle.putString("left_day", (String) view.getTag(R.id.left_day));
        bundle.putString("localip", localIp);
        bundle.putString("sdcard_status", sdcardStatus);
        //播放参数
        String localipPlay = (String) view.getTag(R.id.rl_layout_local);

        playbackBundle.putString("camera_id", cameraId);
        playbackBundle.putString("camera_version_key", app_version);
        playbackBundle.putString("localip", localipPlay);
        playbackBundle.putString("camera_name", name);
        playbackBundle.putBoolean("camera_online", ol);
        playbackBundle.putInt("public_camera", 0);
        playbackBundle.putInt("shared_camera", ((Integer) view.getTag(R.id.shared_camera)).intValue());
        playbackBundle.putString("dvr_config", (String) view.getTag(R.id.dvr_config));
        playbackBundle.putBoolean("motion_record", ((Boolean) view.getTag(R.id.motion_record)).booleanValue());
        playbackBundle.putBoolean("alarm_switch", ((Boolean) view.getTag(R.id.alarm_switch)).booleanValue());
        playbackBundle.putString("left_day", (String) view.getTag(R.id.left_day));
        playbackBundle.putString("localip", localIp);
        playbackBundle.putString("sdcard_status", sdcardStatus);

        // Tapping the source button toggles the inline playback panel and marks the button
        // selected while the panel is open.
        holder.sourceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FrameLayout playbackLayout = holder.playbackLayout;

                if (playbackLayout.getVisibility() == View.GONE) {
                    holder.cameraSourceImage.setSelected(true);
                    try {
                        // META-open is written into the camera's own JSON object so the open state
                        // outlives recycling and is restored by the check after this listener.
                        ownObj.put("META-open", true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    playbackLayout.setVisibility(View.VISIBLE);
                    showPlayback(holder, playbackBundle, cameraId);
                } else {
                    holder.cameraSourceImage.setSelected(false);
                    try {
                        ownObj.put("META-open", false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    playbackLayout.setVisibility(View.GONE);
                }
                // The parent is asked to lay out again because opening or closing the panel
                // changes the row's height.
                holder.itemView.getParent().requestLayout();
            }
        });

        LogUtil.info("holder", "hash:" + holder.itemView.hashCode() + "pos:" + position);

        // Reopens the panel for an entry left open earlier; otherwise the panel is hidden, which
        // matters when the holder last showed a different camera.
        if (ownObj.has("META-open") && ownObj.getBoolean("META-open")) {
            holder.cameraSourceImage.setSelected(true);
            showPlayback(holder, playbackBundle, cameraId);
        } else {
            holder.cameraSourceImage.setSelected(false);
            holder.playbackLayout.setVisibility(View.GONE);
        }

        // A day is counted as 86,400; when left_day cannot be read, left_day stays at 100 × 86,400
        // = 8,640,000, above 30, so the expiry rules below hide the banner.
        long millsOfDay = 60L * 60 * 24;
        millsOfDay *= 1;

        try {
            JSONObject jsleftday = ownObj.getJSONObject("left_time");
            if (jsleftday != null) {
                leftDay = jsleftday.getString("left_day");
            }
        } catch (JSONException e11) {
            leftDay = "";
        }
        long left_day = 100L * millsOfDay;
        if (leftDay != "" && leftDay != null) {
            left_day = Long.valueOf(leftDay);
        }
        // storage is saved per camera id when present and defaults to "Y", which lets the banner
        // show for supportStorage "1" or "2".
        if (ownObj.has("storage")) {
            storageFlag = ownObj.getString("storage");
            if (ApiClient.getSettings(holder.itemView.getContext()) != null) {
                ApiClient.getSettings(holder.itemView.getContext()).edit()
                        .putString("storage" + ownObj.getString("camera_id"), storageFlag).commit();
            }
        } else {
            storageFlag = "Y";
        }

        if ((holder.expire != null)) {
            // Dismissing stores the current time under cameraId + "_expire"; the banner checks
            // below then stay silent for 24 hours.
            holder.closeHint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.expire.setVisibility(View.GONE);
                    SettingsPrefs.putLong(cameraId + "_expire", System.currentTimeMillis());
                }
            });
            // Tapping the banner opens LVShoppingMallActivity for this camera id.
            holder.expire.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(holder.itemView.getContext(), LVShoppingMallActivity.class);
                    intent.putExtra("camera_id", cameraId);
                    holder.itemView.getContext().startActivity(intent);
                }
            });
        }
        //判断云到期
        long closeHintTime = SettingsPrefs.getLong2(cameraId + "_expire", -1L);

        // closeHintTime is -1 when the banner was never dismissed, so the 24-hour test below
        // passes at once; cardSourceUsable picks the card or cloud source background.
        boolean cardSourceUsable = isCardSourceUsable(infoStatus, ownObj.getString("camera_id"), AppContextHolder.getContext());

        if (!cardSourceUsable) {
            holder.cameraSourceImage.setBackgroundResource(R.drawable.cloud_source_selector);//云源
        } else {
            holder.cameraSourceImage.setBackgroundResource(R.drawable.card_source_selector);//卡源
        }
        //判断是否显示小点
        boolean shouldShowCloudExpire = shouldShowCloudExpire(!cardSourceUsable, ownObj.getJSONObject("left_time").getString("left_day"), sdcardStatus);
        // The small dot follows shouldShowCloudExpire, with the source treated as cloud whenever
        // the card source is unusable; e.g. no infoStatus and left_day "0" shows it.
        if (shouldShowCloudExpire) {
            holder.camera_source_view2.setVisibility(View.VISIBLE);
        } else {
            holder.camera_source_view2.setVisibility(View.GONE);
        }

        // Captured for the listener and passed to startClipPlayback as isLocal.
        final boolean finalCardSourceUsable = cardSourceUsable;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                LogUtil.warn("click", clickLocked + "");
                // The first click locks further clicks until the bus reports gotoPlayerDoneAction.
                if (!LVCamerasListAdapter.this.clickLocked) {
                    LVCamerasListAdapter.this.clickLocked = true;
                    startClipPlayback(holder, bundle, playbackBundle, finalCardSourceUsable);
                }
            }
        });
        //判定是否有存储功能
        if (supportStorageFlag.equals("2") || supportStorageFlag.equals("1")) {
            // With supportStorage "1" or "2" the banner also needs storage "Y"; with "0" or "3" it
            // does not; any other value leaves it untouched. 1 to 30 days shows the days left (7
            // gives the 7-day text), 0 or less shows expired, and more hides it. Within 24 hours
            // (86,400,000 ms) of a dismissal the visibility is left as it was.
            if (storageFlag.equals("Y")) {
                //判断是否过期
                if (left_day <= 30 && left_day > 0) {
                    //判断是否显示
                    if ((System.currentTimeMillis() - closeHintTime) > 24 * 60 * 60 * 1000) {
                        holder.expire.setVisibility(View.VISIBLE);
                        holder.expireHint.setText("云存还有" + left_day + "天过期");
                    }
                } else if (left_day <= 0) {
                    if ((System.currentTimeMillis() - closeHintTime) > 24 * 60 * 60 * 1000) {
                        holder.expire.setVisibility(View.VISIBLE);
                        holder.expireHint.setText("云存已过期");
                    }
                } else {
                    holder.expire.setVisibility(View.GONE);
                }
            } else {
                holder.expire.setVisibility(View.GONE);
            }

        } else if (supportStorageFlag.equals("0") || supportStorageFlag.equals("3")) {
            //判断是否过期
            if (left_day <= 30 && left_day > 0) {
                //判断是否显示
                if ((System.currentTimeMillis() - closeHintTime) > 24 * 60 * 60 * 1000) {
                    holder.expire.setVisibility(View.VISIBLE);
                    holder.expireHint.setText("云存还有" + left_day + "天过期");
                }
            } else if (left_day <= 0) {
                if ((System.currentTimeMillis() - closeHintTime) > 24 * 60 * 60 * 1000) {
                    holder.expire.setVisibility(View.VISIBLE);
                    holder.expireHint.setText("云存已过期");
                }
            } else {
                holder.expire.setVisibility(View.GONE);
            }

        }
        ownObj.getString("is_online");
        ownObj.getString("camera_id");
        // Owners get message 1010 with the camera_type_id tag, which is set further down but read
        // only at click time; shared cameras get just a toast.
        if (type == 1) {
            holder.onlineStatus.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Message msg = handler.obtainMessage(1010);
                    Bundle args = new Bundle();
                    args.putString("camera_name", (String) holder.itemView.getTag(R.id.camera_name));
                    args.putString("camera_id", (String) holder.itemView.getTag(R.id.camera_id));
                    args.putString("camera_type_id", (String) holder.itemView.getTag(R.id.camera_type_id));
                    msg.setData(args);
                    msg.sendToTarget();
                }
            });
        } else {
            holder.onlineStatus.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ToastUtil.showToast(holder.itemView.getContext(), "共享摄像机不能操作");
                }
            });
        }

        String cameraTypeId = ownObj.getString("cameraType");
        view.setTag(R.id.camera_type_id, cameraTypeId);

        // Same type-image lookup and last-entry fallback as for public rows.
        String typeImage = findCameraTypeImage(cameraTypeId);

        if (TextUtils.isEmpty(typeImage)) {
            if ((LVApplication.cameraTypes.size() - 1) >= 0) {
                typeImage = LVApplication.cameraTypes.get(LVApplication.cameraTypes.size() - 1).getCameratype_img();
            }
        }

        // Online rows show the type icon and the share icon at full alpha.
        if (online) {

            Glide.with(holder.itemView.getContext()).load(typeImage).into(holder.onlineStatus);
            holder.onlineStatus.setImageAlpha(255);

            Drawable drawable = holder.itemView.getContext().getResources().getDrawable(R.drawable.camera_type_share_icon);
            holder.onlineStatusShare.setImageDrawable(drawable);
            holder.onlineStatusShare.setImageAlpha(255);

        } else {

            // Offline type icons are loaded as a Bitmap and set by hand, and the share icon is
            // turned to grayscale.
            Glide.with(holder.itemView.getContext()).load(typeImage).asBitmap().into(new SimpleTarget() {
                @Override
                public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                    showBitmap((Bitmap) resource, (GlideAnimation<? super Bitmap>) glideAnimation);
                }

                public void showBitmap(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                    holder.onlineStatus.setImageBitmap(bitmap);
                }
            });

            Bitmap bitmap = BitmapUtil.drawableToBitmap(holder.itemView.getContext().getResources().getDrawable(R.drawable.camera_type_share_icon));
            bitmap = BitmapUtil.toGrayscale(bitmap);

            holder.onlineStatusShare.setImageBitmap(bitmap);
            // Alpha 133 of 255 dims the grayscale share icon for offline cameras.
            holder.onlineStatusShare.setImageAlpha(133);
        }

        // operationLayout is shown first and hidden again for shared cameras below, so a recycled
        // row is always reset.
        holder.operationLayout.setVisibility(View.VISIBLE);
        if (type == 1) {
            holder.cameraFrom.setVisibility(View.GONE);
            holder.cameraName.setVisibility(View.VISIBLE);
            // member_count minus one leaves out the owner from the count.
            int count = ownObj.getInt("member_count") - 1;
            holder.onlineStatusShare.setVisibility(View.GONE);
            // The share button opens LVShareCameraActivity for this camera id.
            holder.shareLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(holder.itemView.getContext(), LVShareCameraActivity.class);
                    try {
                        intent.putExtra("camera_id", (String) ownObj.get("camera_id"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    holder.itemView.getContext().startActivity(intent);
                }
            });

            holder.settingLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // 101 carries the settings the handler needs; each JSON read is caught on its
                    // own, so one missing key leaves only that entry out of the Bundle.
                    Message m = handler.obtainMessage(101);
                    Bundle b = new Bundle();
                    try {
                        b.putString("camera_name", ownObj.getString("camera_name"));
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    try {
                        b.putString("camera_id", ownObj.getString("camera_id"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        b.putString("dvr_config", ownObj.getString("dvr_config"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        b.putBoolean("motion_record", ownObj.getString("motion_record").toUpperCase().contains("Y"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    b.putBoolean("alarm_switch", ((Boolean) holder.itemView.getTag(R.id.alarm_switch)).booleanValue());
                    b.putBoolean("on_sound", ((Boolean) holder.itemView.getTag(R.id.on_sound)).booleanValue());
                    b.putString("left_day", (String) holder.itemView.getTag(R.id.left_day));
                    b.putString("localip", (String) holder.itemView.getTag(R.id.rl_layout_local));
                    b.putString("camera_version_key", (String) holder.itemView.getTag(R.id.app_version));

                    m.setData(b);
                    m.sendToTarget();
                }
            });

            // Owners cannot delete from the row, so the delete control is hidden.
            holder.deleteLayout.setVisibility(View.GONE);

        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.cameraName.getLayoutParams();
            params.addRule(RelativeLayout.LEFT_OF, 0);
            // Shared rows show the owner as a contact name looked up by owner_mobile instead of
            // the camera name.
            holder.cameraFrom.setText("来自" + ApiClient.getContactName(holder.itemView.getContext(), ownObj.getString("owner_mobile")));

            holder.onlineStatusShare.setVisibility(View.VISIBLE);
            holder.cameraName.setVisibility(View.GONE);
            holder.cameraFrom.setVisibility(View.VISIBLE);
            holder.operationLayout.setVisibility(View.GONE);
            holder.deleteLayout.setVisibility(View.VISIBLE);
            holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // 109 asks the handler to remove this shared camera, identified by the row's
                    // name and id tags.
                    Message m = handler.obtainMessage(109);
                    Bundle b = new Bundle();
                    b.putString("camera_name", (String) holder.itemView.getTag(R.id.camera_name));
                    b.putString("camera_id", (String) holder.itemView.getTag(R.id.camera_id));

                    m.setData(b);
                    m.sendToTarget();
                }
            });
        }

    }

    /**
     * When the row tag holds a Pair of a selected day and a record, both bundles are marked for
     * clip playback with them, and the inline presenter is unsubscribed and dropped from the panel
     * tag so showPlayback builds a fresh one. Without such a tag the row click is performed again,
     * and the row listener returns at once while clickLocked is set. In both cases message 3012
     * then goes to the handler with bundle.
     */
    private void startClipPlayback(CameraHolder holder, Bundle bundle, Bundle playbackBundle, boolean isLocal) {
        if (holder.itemView.getTag() != null && holder.itemView.getTag() instanceof Pair) {
            Pair pair = (Pair) holder.itemView.getTag();
            playbackBundle.putString("selected_day", (String) pair.first);
            bundle.putString("selected_day", (String) pair.first);
            playbackBundle.putSerializable("record", (Serializable) pair.second);
            bundle.putSerializable("record", (Serializable) pair.second);
            playbackBundle.putBoolean("b_play_clip", true);
            bundle.putBoolean("b_play_clip", true);

            playbackBundle.putInt("firstPlay", 1);
            bundle.putInt("firstPlay", 1);

            playbackBundle.putBoolean("is_local", isLocal);
            bundle.putBoolean("is_local", isLocal);

            PlaybackPresenter presenter = (PlaybackPresenter) holder.playbackLayout.getTag();
            if (presenter != null) {
                presenter.unsubscribeBus();
            }
            holder.playbackLayout.setTag(null);
        } else if (holder.itemView != null) {
            holder.itemView.performClick();
        }

        LogUtil.debug("cycle:", "LVCamerasListAdapter1:");
        Message msg = handler.obtainMessage(3012);
        msg.setData(bundle);
        msg.sendToTarget();

    }

    /**
     * 展示回放
     */
    private void showPlayback(CameraHolder holder, Bundle playbackBundle, String cameraId) {
          PlaybackPresenter presenter1 ;
        // A panel with no presenter tag gets a new PlaybackPresenter, built with trialActivity
        // when set and the fragment's activity otherwise. A presenter serving another camera, as
        // after recycling, has its sub-views reset and is rebound; for the same camera nothing
        // changes.
        if (holder.playbackLayout.getTag() == null) {
            // Starts the panel with only the no-video hint visible among its sub-views.
            holder.playbackLayout.setVisibility(View.VISIBLE);
            holder.sourceVideoHintTv.setVisibility(View.GONE);
            holder.pullLeftToRefreshLayout.setVisibility(View.GONE);
            holder.playbackRelativeExpire.setVisibility(View.GONE);
            holder.noVideoHint.setVisibility(View.VISIBLE);
            if (trialActivity == null) {
                 presenter1 = PlaybackPresenter.create(playbackBundle, holder, fragment.getActivity());
            }else {
                 presenter1 = PlaybackPresenter.create(playbackBundle, holder, trialActivity);
            }
            holder.playbackLayout.setTag(presenter1);
        } else {
            PlaybackPresenter presenter = (PlaybackPresenter) holder.playbackLayout.getTag();
            if (!cameraId.equals(presenter.getCameraId())) {
                holder.playbackLayout.setVisibility(View.VISIBLE);
                holder.pullLeftToRefreshLayout.setVisibility(View.GONE);
                holder.playbackRelativeExpire.setVisibility(View.GONE);
                holder.sourceVideoHintTv.setVisibility(View.GONE);
                holder.noVideoHint.setVisibility(View.VISIBLE);
                presenter.rebind(playbackBundle, holder);
            }
        }
    }
    /**
     * 查找摄像头类型图像
     */
    private String findCameraTypeImage(String cameraTypeId) {
        // Returns the image of the first entry whose id matches, ignoring case; null for an empty
        // id or when no entry matches.
        if (!TextUtils.isEmpty(cameraTypeId)) {
            String imageUrl = null;
            for (int i = 0; i < LVApplication.cameraTypes.size(); i++) {
                if (LVApplication.cameraTypes.get(i).getCameratype_id().equalsIgnoreCase(cameraTypeId)) {
                    imageUrl = LVApplication.cameraTypes.get(i).getCameratype_img();
                    break;
                }
            }
            return imageUrl;
        } else {
            return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates only CameraHolder instances.
        bindCameraItem((CameraHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCameraHolder(parent, viewType);
    }

    /**
     * 绑定摄像头列表项
     */
    public void bindCameraItem(CameraHolder holder, int position) {
        try {
            // A JSONException here or in either bind is printed, and the row keeps whatever was
            // set before the failing read.
            JSONObject camera = (JSONObject) cameraList.get(position);
            if (isSelfMode) {
                bindOwnCamera(holder, camera, position);
            } else {
                bindPublicCamera(holder, camera, position);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A list that was never set counts as empty.
        return (cameraList == null ? 0 : cameraList.length());
    }

    public void setCameraList(JSONArray cameraList) {
        this.cameraList = cameraList;
        // Replaces the whole list and redraws every row.
        notifyDataSetChanged();
    }

    public JSONObject getCameraAt(int position) {
        JSONObject camera = null;
        try {
            // Returns null when position is outside the list.
            camera = (JSONObject) cameraList.get(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return camera;
    }

    public void appendCameras(JSONArray cameraList) {
        // Appending to a list that was never set starts a new empty array.
        if (this.cameraList == null) {
            this.cameraList = new JSONArray();
        }
        // Adds each entry at the end; an entry that is not a JSON object is printed and skipped.
        // No notify is sent, so the caller must refresh the view.
        for (int i = 0; i < cameraList.length(); i++) {
            try {
                this.cameraList.put(this.cameraList.length(), cameraList.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
