/*
 * Builds the rows of a camera list from JSON objects held in the inherited dataArray, with one row
 * layout for the user's own or shared cameras and another for public cameras. getView chooses the
 * layout from the selector index given to the constructor, and each builder reuses a recycled row
 * only when it was last bound to the same camera_id. Each builder copies camera fields into view
 * tags so that click listeners read the row's current values. Taps become Handler messages or
 * Activity starts. For own cameras it also writes per-camera feature flags into LVAPI settings,
 * keyed by a prefix plus the camera_id.
 */
package com.zalrerix.lelink2.cameras;

import android.app.Activity;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.LVAPI;
import com.zalrerix.lelink2.base.LVBaseAdapter;
import com.zalrerix.lelink2.base.LVResourceManager;
import com.zalrerix.lelink2.broadcastip.BroadcastCameraIP;
import com.zalrerix.lelink2.more.LVShoppingMallActivity;
import com.zalrerix.lelink2.util.LogUtil;
import com.zalrerix.lelink2.util.LVShowSnapshot;
import com.zalrerix.lelink2.util.ToastUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter that shows camera information. The
 * {@link #getView(int, View, ViewGroup)} returns a view for each item in the
 * list, either an own/shared camera or a public camera.
 */
public class LVCamerasListAdapter extends LVBaseAdapter {
	
	/**
	 * Static, so every adapter instance shares one value; hintRedDot returns it, and nothing in
	 * this class assigns it.
	 */
	public static boolean hintred=false;
	/**
	 * Together with new_camera_added_at, lets a camera that was just added show as online before
	 * the server reports it.
	 */
	private String newly_added_camera_id = "";
	private long new_camera_added_at = 0;
	/**
	 * When true, the like button on public rows shows a toast instead of sending a like message.
	 */
	private boolean forTrialUsage = false;
	/**
	 * The next three fields are reassigned on every getSelfCameraView call, so they point at the
	 * views of the most recently built own-camera row.
	 */
	private ImageView rl_state_hint_img;
	private RelativeLayout rl_state_hint_other;
	private TextView rl_state_hint_text;
	/**
	 * Holds the left_day string of the last row built; an empty string when the lookup throws.
	 */
	private String left_time="";
	/**
	 * Vertical midpoint of the last tapped row, in its parent's coordinates, sent as y_pos in
	 * click messages.
	 */
	private float y=0;

	public void setForTrialUsage(boolean forTrialUsage) {
		this.forTrialUsage = forTrialUsage;
	}

	/**
	 * time is compared with System.currentTimeMillis(), so it must be epoch milliseconds.
	 */
	public void setNewlyAddedCameraInfo(String camera_id, long time) {
		newly_added_camera_id = camera_id;
		new_camera_added_at = time;
	}

	/**
	 * 60 * 1000 = 60000 ms: a camera added 20000 ms ago is still forced online, but one added
	 * 70000 ms ago is not.
	 */
	private final int CAMERA_ONLINE_TTL = 60 * 1000; // 60sec.
	public LVCamerasListAdapter instance = null;

	/**
	 * camerasSelectorIndex 0 makes getView build own/shared camera rows; any other value builds
	 * public camera rows.
	 */
	public LVCamerasListAdapter(Activity context, Handler viewHandler, int camerasSelectorIndex) {
		super(context, viewHandler);
		instance = this;
		this.activity = context;
		needsRefresh = true;
		this.camerasSelectorIndex = camerasSelectorIndex;
	}

	/**
	 * Only sets the inherited needsRefresh flag; this class reads it nowhere.
	 */
	public void setToRefreshImage(boolean refresh) {
		needsRefresh = refresh;
	}

	/**
	 * Binds one public camera to a row. It throws JSONException if camera_id, camera_name,
	 * app_version or is_online is missing.
	 */
	private View getPublicCameraView(View convertView, JSONObject camera,
			int pos) throws JSONException {
		// A recycled view is reused only when its camera_id tag equals this camera's id. A null
		// view, an untagged view or a different camera inflates a fresh camera_public layout.
		boolean toReuseConvertView = (convertView == null) ? false
				: ((convertView.getTag(R.id.camera_id) != null) && ((String) convertView
						.getTag(R.id.camera_id)).equals(camera
						.getString("camera_id")));
		View v = (!toReuseConvertView) ? inflater.inflate(
				R.layout.camera_public, null) : convertView;
		ImageView camera_promoted = (ImageView) v.findViewById(R.id.camera_promoted);
		LVResourceManager.getResourceManager(activity).setImageResource(camera_promoted, "camera_promoted");
		
		ImageView camera_snapshot1 = (ImageView) v.findViewById(R.id.camera_snapshot1);
		themeManager.applyImage(camera_snapshot1, "newclips_play");

		ImageView icon = (ImageView) v.findViewById(R.id.camera_category_icon);

		final LVShowSnapshot showSnapshot = LVShowSnapshot.getInstance();
		ImageView iv = (ImageView) v.findViewById(R.id.camera_snapshot);
		// Hands the image view to the LVShowSnapshot singleton, which is keyed by camera_id.
		showSnapshot.showSnapshot(camera.getString("camera_id"), iv);

		String cn = camera.getString("camera_name");
		Log.i(logTag,
				"render public camera with name:"
						+ camera.getString("camera_name"));

		TextView name = (TextView) v.findViewById(R.id.camera_name);
		name.setText(cn);

		// These tags feed the row click listener, which reads the values back from the clicked
		// view instead of capturing them.
		v.setTag(R.id.camera_name, cn);
		v.setTag(R.id.camera_id, camera.getString("camera_id"));
		v.setTag(R.id.app_version, camera.getString("app_version"));

		// Any 'Y' or 'y' in is_online counts as online: "Y" and "yes" are online, "N" is offline.
		boolean online = (camera.getString("is_online").contains("Y") || camera
				.getString("is_online").contains("y")) ? true : false;
		v.setTag(R.id.camera_online, online);

		ColorMatrix matrix = null;
		ColorMatrixColorFilter cf = null;
		// Offline cameras get a zero-saturation color matrix, so their snapshot shows in
		// grayscale. Online ones clear the filter, which matters on a reused view that may carry
		// the old filter.
		if (!online) {
			matrix = new ColorMatrix();
			matrix.setSaturation(0);
			cf = new ColorMatrixColorFilter(matrix);
			iv.setColorFilter(cf);

			icon.setImageResource(R.drawable.newclips_camera_offline);
		} else {
			iv.setColorFilter(null);
			
			themeManager.applyImage(icon, "newclips_camera_online");
		}

		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String camera_id = (String) v.getTag(R.id.camera_id);
				String camera_name = (String) v.getTag(R.id.camera_name);
				String app_version = (String) v.getTag(R.id.app_version);
				boolean online = (Boolean) v.getTag(R.id.camera_online);

				Rect rt = new Rect();
				v.getHitRect(rt);
				// Midpoint of the hit rectangle: top 200 and bottom 400 give y = 200 + 200 / 2 =
				// 300.
				y = rt.top + (rt.bottom - rt.top) / 2;

				// Message what 3012 is the same code playStreamOnline sends; public_camera = 1
				// lets the receiver tell the two apart.
				Message msg = handler.obtainMessage(3012);
				Bundle data = new Bundle();
				data.putString("camera_id", camera_id);
				data.putString("app_version", app_version);
				data.putString("camera_name", camera_name);
				data.putBoolean("camera_online", online);
				data.putShort("y_pos", (short) y);
				data.putInt("public_camera", 1);

				msg.setData(data);

				msg.sendToTarget();
				LogUtil.error("LVCamerasListAdapter",
						"LVCamerasListAdapter onClick to LVZebra");
			}
		});

		TextView like_info = (TextView) v.findViewById(R.id.camera_like_info);
		// like_info text is only set when the field exists, so a reused view keeps its earlier
		// text otherwise.
		if (camera.has("like")) {
			like_info.setText(camera.getString("like") + "人赞过");
		}

		RelativeLayout like_layout = (RelativeLayout) v.findViewById(R.id.like_layout);
		ImageView like_button = (ImageView) v.findViewById(R.id.camera_like_button);
		// A missing isliked key counts as not liked. The two tags drive the like listener and
		// record the state on the layout.
		if (camera.has("isliked") && camera.getBoolean("isliked")) {
			LVResourceManager.getResourceManager(activity).setImageResource(like_button, "camera_like_unclickable");
			like_layout.setTag(R.id.public_camera_likeable, false);
			like_layout.setTag(R.id.is_liked, true);
		} else {
			LVResourceManager.getResourceManager(activity).setImageResource(like_button, "camera_like_clickable");
			like_layout.setTag(R.id.public_camera_likeable, true);
			like_layout.setTag(R.id.is_liked, false);
		}

		// The list position rides on the layout so the like message can name the row to update.
		like_layout.setTag(R.id.camera_id, camera.getString("camera_id"));
		like_layout.setTag(R.id.item_position, pos);
		like_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trial usage is checked before likeability, so trial users always get the toast.
				if (forTrialUsage) {
					ToastUtil.showToast(activity, "您尚未登录，请先登录");
				} else if ((Boolean) (v.getTag(R.id.public_camera_likeable))) {
					Message msg = handler.obtainMessage();
					msg.what = 3007;
					msg.obj = v.getTag(R.id.camera_id);

					msg.arg1 = (Integer) v.getTag(R.id.item_position);

					msg.sendToTarget();
				} else {
					ToastUtil.showToast(activity, "您已赞过该摄像头");
				}
			}
		});

		return v;
	}

	/**
	 * Server storage state of the last own camera built; rows without a storage key reset it to
	 * "Y".
	 */
	String storage = "Y";
	/**
	 * Maps camera_id to camera_name for every own-camera row built. Entries are overwritten on
	 * rebuild and never removed here.
	 */
	public HashMap<String, String> camera_id_name = new HashMap<String, String>();
	/**
	 * Binds one own or shared camera to a row. It throws JSONException when any field read without
	 * a has() check is missing, such as owner, live_stream_server, motion_record, alarm_switch,
	 * left_time or member_count.
	 */
	private View getSelfCameraView(View convertView, final JSONObject camera,
			final int pos) throws JSONException {
		// Same reuse rule as public rows: a recycled view is kept only if its camera_id tag
		// matches.
		boolean toReuseConvertView = true;
		if (convertView == null) {
			toReuseConvertView = false;
		} else {
			if (convertView.getTag(R.id.camera_id) != null) {
				if (!((String) convertView.getTag(R.id.camera_id))
						.equals(camera.getString("camera_id"))) {
					toReuseConvertView = false;
				}
			} else {
				toReuseConvertView = false;
			}
		}
		final View v = (!toReuseConvertView) ? inflater.inflate(
				R.layout.camera_self, null) : convertView;

		ImageView iv = (ImageView) v.findViewById(R.id.camera_snapshot);
		final LVShowSnapshot showSnapshot = LVShowSnapshot.getInstance();
		showSnapshot.showSnapshot(camera.getString("camera_id"), iv);

		int role_type = 1;

		// own_type is preferred over role_type when parsing. Integer.valueOf throws
		// NumberFormatException on non-numeric text.
		if (camera.has("own_type")) {
			role_type = Integer.valueOf(camera.getString("own_type"));
		} else {
			role_type = Integer.valueOf(camera.getString("role_type"));
		}

		String self_user_id = LVAPI.getSettings(activity).getString("user_id",
				"");
		// The owner comparison then decides the final value: 1 when the stored user_id equals
		// owner, otherwise 2.
		if (self_user_id.equals(camera.getString("owner"))) {
			role_type = 1;
		} else {
			role_type = 2;
		}

		TextView name = (TextView) v.findViewById(R.id.camera_name);

		String cn = camera.getString("camera_name");
		name.setText(cn);

		v.setTag(R.id.camera_id, camera.getString("camera_id"));
		v.setTag(R.id.app_version, camera.getString("app_version"));
		v.setTag(R.id.camera_name, cn);
		camera_id_name.put(camera.getString("camera_id"), cn);
		v.setTag(R.id.live_stream_server,
				camera.getString("live_stream_server"));
		// Stored as an Integer: 0 for the user's own camera, 1 for a shared one; the play methods
		// unbox it.
		v.setTag(R.id.shared_camera, (role_type == 1) ? 0 : 1);
		// dvr_config is optional; when absent, the tag keeps whatever a reused view held, or null
		// on a fresh view.
		if (camera.has("dvr_config")) {
			v.setTag(R.id.dvr_config, camera.getJSONObject("dvr_config")
					.toString());
		}
		// Upper-casing first makes "y", "Y" and "yes" all count as true.
		v.setTag(R.id.motion_record,
				camera.getString("motion_record").toUpperCase().contains("Y"));
		v.setTag(R.id.alarm_switch, camera.getString("alarm_switch")
				.toUpperCase().contains("Y"));
		v.setTag(R.id.left_day,
				camera.getJSONObject("left_time").getString("left_day"));

		// An empty tag rather than null marks "no local IP", which the snapshot click listener
		// tests with TextUtils.isEmpty.
		localip = BroadcastCameraIP.getInstance().GetCameraIp(
				camera.getString("camera_id"));
		if (!TextUtils.isEmpty(localip)) {
			v.setTag(R.id.rl_layout_local, localip);
		} else {
			v.setTag(R.id.rl_layout_local, "");
		}

		boolean online = (camera.getString("is_online").contains("Y") || camera
				.getString("is_online").contains("y")) ? true : false;

		// Forces online for the newly added camera while less than CAMERA_ONLINE_TTL ms have
		// passed since setNewlyAddedCameraInfo.
		if (camera.getString("camera_id").equals(newly_added_camera_id)
				&& (System.currentTimeMillis() - new_camera_added_at) < CAMERA_ONLINE_TTL) {
			online = true;
		}

		ColorMatrix matrix = null;
		ColorMatrixColorFilter cf = null;
		if (!online) {
			matrix = new ColorMatrix();
			matrix.setSaturation(0);
			cf = new ColorMatrixColorFilter(matrix);

			iv.setColorFilter(cf);
		} else {
			iv.setColorFilter(null);
		}

		// on_sound is always true here; the settings message forwards it.
		v.setTag(R.id.camera_online, online);
		v.setTag(R.id.on_sound, true);
		final RelativeLayout rl_expire = (RelativeLayout) v
				.findViewById(R.id.rl_expire);
		// Child views are stored as tags on the row so holders of the row can reach them.
		v.setTag(R.id.rl_expire, rl_expire);
		TextView rl_expire_hint = (TextView) v.findViewById(R.id.rl_expire_hint);
		v.setTag(R.id.rl_expire_hint, rl_expire_hint);
		ImageView rl_state_hint = (ImageView) v.findViewById(R.id.rl_state_hint);
		rl_state_hint_img = (ImageView) v.findViewById(R.id.rl_state_hint_img);
		rl_state_hint_other = (RelativeLayout) v.findViewById(R.id.rl_state_hint_other);
		rl_state_hint_text = (TextView) v.findViewById(R.id.rl_state_hint_text);
		v.setTag(R.id.rl_state_hint, rl_state_hint);


		//storage
		final View curV=v;
		// Each flag below is persisted per camera as prefix + camera_id, such as supportStorage
		// plus the id. A missing supportStorage is stored as "0".
		if (camera.has("supportStorage")) {
			supportStorage = camera.getString("supportStorage");

			if(LVAPI.getSettings(activity) != null){
				LVAPI.getSettings(activity).edit().putString("supportStorage" + camera.getString("camera_id"), supportStorage).commit();
			}

		} else {
			supportStorage = "0";
			if(LVAPI.getSettings(activity) != null){
				LVAPI.getSettings(activity).edit().putString("supportStorage" + camera.getString("camera_id"), "0").commit();
			}

		}
		
		//是否支持卡状态
		if (camera.has("infoStatus")) {
			String infoStatus = camera.getString("infoStatus");
			
			if(LVAPI.getSettings(activity) != null){
				LVAPI.getSettings(activity).edit().putString("infoStatus" + camera.getString("camera_id"), infoStatus).commit();
			}
		}
		
		//是否双向语音
		if (camera.has("bivoicable")) {
			bivoicable = camera.getString("bivoicable");
			if(LVAPI.getSettings(activity) != null){
				LVAPI.getSettings(activity).edit().putString("bivoicable" + camera.getString("camera_id"), bivoicable).commit();
			}
		} else {
			bivoicable = null;
			if(LVAPI.getSettings(activity) != null){
				LVAPI.getSettings(activity).edit().putString("bivoicable" + camera.getString("camera_id"), null).commit();
			}
		}
		
		//摄像机名
		if(LVAPI.getSettings(activity) != null){
			LVAPI.getSettings(activity).edit().putString("cameraname" + camera.getString("camera_id"), camera.getString("camera_name")).commit();
		}

		//是否旋转
		if (camera.has("rotatable")) {
			rotatable = camera.getString("rotatable");
			if(LVAPI.getSettings(activity) != null){
				LVAPI.getSettings(activity).edit().putString("rotatable" + camera.getString("camera_id"), rotatable).commit();
			}
		} else {
			rotatable = null;
			if(LVAPI.getSettings(activity) != null){
				LVAPI.getSettings(activity).edit().putString("rotatable" + camera.getString("camera_id"), null).commit();
			}
		}

		// A non-empty local IP tag plays locally through playStreamLocal; otherwise
		// playStreamOnline goes through the stream server.
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtil.error("LVCamerasListAdapter",
						"LVCamerasListAdapter onClick to LVZebra self");
				String live_local_server = (String) (curV.getTag(R.id.rl_layout_local));
				if (TextUtils.isEmpty(live_local_server)) {
					playStreamOnline(curV);
				} else {
					playStreamLocal(curV);
				}
			}
		});

		TextView from = (TextView) v.findViewById(R.id.camera_from);
		ImageView line1 = (ImageView) v.findViewById(R.id.line1);

		LinearLayout operation_layout = (LinearLayout) v
				.findViewById(R.id.operation_layout);

		RelativeLayout share_layout = (RelativeLayout) v.findViewById(R.id.share_layout);
		RelativeLayout setting_layout = (RelativeLayout) v.findViewById(R.id.setting_layout);
		RelativeLayout delete_layout = (RelativeLayout) v.findViewById(R.id.delete_layout);

		ImageView camera_share_button = (ImageView) v.findViewById(R.id.camera_share_button);
		TextView camera_memebers_count = (TextView) v.findViewById(R.id.camera_memebers_count);
		TextView camera_share_text = (TextView)v.findViewById(R.id.camera_share_text);
		ImageView camera_setting_button = (ImageView) v.findViewById(R.id.camera_setting_button);
		TextView camera_setting_text = (TextView)v.findViewById(R.id.camera_setting_text);

		ImageView online_status = (ImageView) v.findViewById(R.id.camera_online_status);
		long ns = 1;
		// nd = 1 * 60 * 60 * 24 = 86400.
		long nd = ns*60*60*24;
		try{
		JSONObject jj =camera.getJSONObject("left_time");
		if(jj!=null)left_time =jj.getString("left_day");//存储到什么时候
		}catch (JSONException e){
			left_time="";
		}
		// With no left_day, otuTime stays 86400 * 100 = 8640000. That is above 30, so the expiry
		// badge stays hidden.
		long otuTime=nd*100;
		// left_day 不为空时才用它作为剩余天数
		if(left_time!=null&&!left_time.isEmpty()){
			  otuTime = Long.valueOf(left_time);//是到期时间
		}
		
		//服务器端的状态
		if (camera.has("storage")) {
			storage = camera.getString("storage");
			
			if(LVAPI.getSettings(activity) != null){
				LVAPI.getSettings(activity).edit().putString("storage" + camera.getString("camera_id"), storage).commit();
			}
		} else {
			storage = "Y";
		}
		// With supportStorage "1" or "2", the expiry badge only appears while storage is "Y".
		// Under that rule, 12 shows "12" with the day-expiry suffix, 0 or -3 show the expired
		// text, and 45 hides the badge.
		if(supportStorage.equals("2")||supportStorage.equals("1")){
		if(storage.equals("Y")){
			if (otuTime <= 30 && otuTime > 0) {
				rl_expire.setVisibility(View.VISIBLE);
				rl_expire_hint.setText(otuTime + "天\n" + "到期");
			} else if (otuTime <= 0) {
				rl_expire.setVisibility(View.VISIBLE);
				rl_expire_hint.setText("已经\n" + "到期");
			} else {
				rl_expire.setVisibility(View.GONE);
			}
		}else{
			rl_expire.setVisibility(View.GONE);
		}
		}else if(supportStorage.equals("0")){
		if (otuTime <= 30 && otuTime > 0) {
			rl_expire.setVisibility(View.VISIBLE);
			rl_expire_hint.setText(otuTime + "天\n" + "到期");
		} else if (otuTime <= 0) {
			rl_expire.setVisibility(View.VISIBLE);
			rl_expire_hint.setText("已经\n" + "到期");
		} else {
			rl_expire.setVisibility(View.GONE);
		}
		}
		//sdcardstatus状态
		if (camera.has("sdcard_status")) {
			sdcard_status = camera.getString("sdcard_status");
		} else {
			sdcard_status = "0";
		}
		
		//提示哪种状态,服务器端是支持的，那么SD卡提示
		if(supportStorage.equals("1")||supportStorage.equals("2")){
		if(storage.equals("N")){
		// Statuses 1 and 2 show the icon hint with different drawables, and 3 and 5 show the text
		// hint. Any code not listed leaves both views as they were.
		if(sdcard_status.equals("0")||sdcard_status.equals("4")){
			rl_state_hint.setVisibility(View.GONE);
			rl_state_hint_other.setVisibility(View.GONE);
		}else if(sdcard_status.equals("1")){
			//空间不足（被动）
			rl_state_hint.setVisibility(View.VISIBLE);
			rl_state_hint_other.setVisibility(View.GONE);
			rl_state_hint.setImageResource(R.drawable.state_hint);
		}
		else if(sdcard_status.equals("2")){
			//读写错误（主动）
			rl_state_hint_other.setVisibility(View.GONE);
			rl_state_hint.setVisibility(View.VISIBLE);
			rl_state_hint.setImageResource(R.drawable.state_hint1);
			
		}else if(sdcard_status.equals("3")){
			//只读（被动）
			rl_state_hint.setVisibility(View.GONE);
			rl_state_hint_other.setVisibility(View.VISIBLE);
			rl_state_hint_img.setImageResource(R.drawable.sdcard_status_alert1);
			rl_state_hint_text.setText("存储卡只读，请将摄像头断电重启");
		}else if(sdcard_status.equals("5")){
			//空间不足,拒绝录像
			rl_state_hint.setVisibility(View.GONE);
			rl_state_hint_other.setVisibility(View.VISIBLE);
			rl_state_hint_img.setImageResource(R.drawable.sdcard_status_alert1);
			rl_state_hint_text.setText("存储卡空间不足，请及时清理空间");
		}
	
		}else{
			rl_state_hint.setVisibility(View.GONE);
			rl_state_hint_other.setVisibility(View.GONE);
		}
		}else{
			rl_state_hint.setVisibility(View.GONE);
			rl_state_hint_other.setVisibility(View.GONE);
		}
		
		
		ImageView camera_snapshot1 = (ImageView) v.findViewById(R.id.camera_snapshot1);
		themeManager.applyImage(camera_snapshot1, "newclips_play");
		
		  // Captured by value, so the buy listener opens the shopping mall for this row's camera.
		  final String id = camera.getString("camera_id");
		  
		  rl_expire.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 点击跳转购买,跳转到商城
				Intent intent = new Intent(activity, LVShoppingMallActivity.class);
				intent.putExtra("camera_id", id);
				activity.startActivity(intent);
			}
		});
		

		// Own camera: the name is shown, the share and settings buttons are wired, and delete is
		// hidden. Otherwise the row shows the owner's contact name and only a delete button.
		if (role_type == 1) {
			from.setVisibility(View.GONE);

			name.setVisibility(View.VISIBLE);
			// member_count includes the owner, so 3 shows "2". A value of 1 gives 0, and the badge
			// is made invisible while keeping its space.
			int member_count = camera.getInt("member_count") - 1;
			camera_memebers_count.setText(String.valueOf(member_count));

			if(member_count == 0){
				camera_memebers_count.setVisibility(View.INVISIBLE);
			} else {
				camera_memebers_count.setVisibility(View.VISIBLE);
			}

			if (online) {
				themeManager.applyImage(online_status, "newclips_camera_online");
			} else {
				online_status.setImageDrawable(activity.getResources().getDrawable(R.drawable.newclips_camera_offline));
			}

			share_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity,
							LVShareCameraActivity.class);
					intent.putExtra("camera_id",
							(String) curV.getTag(R.id.camera_id));
					activity.startActivity(intent);
				}
			});

			// Sends what 101 with the row's configuration. The Boolean tags are unboxed, so
			// motion_record, alarm_switch and on_sound must be set, which this method does above.
			setting_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Message msg = handler.obtainMessage(101);
					Bundle bundle = new Bundle();
					bundle.putString("camera_name", (String) curV.getTag(R.id.camera_name));
					bundle.putString("camera_id", (String) curV.getTag(R.id.camera_id));
					bundle.putString("dvr_config", (String) curV.getTag(R.id.dvr_config));
					bundle.putBoolean("motion_record",
							(Boolean) curV.getTag(R.id.motion_record));
					bundle.putBoolean("alarm_switch",
							(Boolean) curV.getTag(R.id.alarm_switch));
					bundle.putBoolean("on_sound", (Boolean) curV.getTag(R.id.on_sound));
					bundle.putString("left_day", (String) curV.getTag(R.id.left_day));
					bundle.putString("localip", (String) curV.getTag(R.id.rl_layout_local));
					bundle.putString("camera_version_key", (String) curV.getTag(R.id.app_version));
					msg.setData(bundle);
					msg.sendToTarget();
						}
			});
			
			delete_layout.setVisibility(View.GONE);
			


		} else {
			// Clears the LEFT_OF rule on the name's layout params, since the name is hidden on
			// shared rows.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) name.getLayoutParams();
			params.addRule(RelativeLayout.LEFT_OF, 0);
			// The text is built from the contact name that LVAPI resolves for owner_mobile.
			from.setText("来自"
					+ LVAPI.getContactNameByNumber(activity,
							camera.getString("owner_mobile")));

			online_status.setImageDrawable(online ? activity.getResources().getDrawable(R.drawable.share_camera_online_default) : activity.getResources().getDrawable(R.drawable.share_camera_offline_default));

			name.setVisibility(View.GONE);
			from.setVisibility(View.VISIBLE);
			line1.setVisibility(View.GONE);
			operation_layout.setVisibility(View.GONE);

			delete_layout.setVisibility(View.VISIBLE);

			// Sends what 109 carrying the camera's name and id.
			delete_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Message msg = handler.obtainMessage(109);
					Bundle bundle = new Bundle();
					bundle.putString("camera_name", (String) curV
							.getTag(R.id.camera_name));
					bundle.putString("camera_id",
							(String) curV.getTag(R.id.camera_id));
					msg.setData(bundle);
					msg.sendToTarget();
				}
			});
		}

		return v;
	}
	public boolean hintRedDot(){
		
		 return hintred;
	}
	

	private String bivoicable ;
	private String rotatable;
	String supportStorage="0";
	Activity activity;
	private int camerasSelectorIndex=0;
	/**
	 * Throws ClassCastException if a dataArray element is not a JSONObject. A JSONException from
	 * either builder is printed and null is returned.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		try {
			JSONObject camera = (JSONObject) dataArray.get(position);
			if (camerasSelectorIndex == 0) {
				v = getSelfCameraView(convertView, camera, position);
			} else {
				v = getPublicCameraView(convertView, camera, position);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return v;
	}

	/**
	 * Offline cameras only get a toast. Otherwise it sends what 1056 with the local IP and the
	 * row's tagged configuration, including the y midpoint computed as for public rows.
	 */
	public void playStreamLocal(View v) {
		boolean online = (Boolean) v.getTag(R.id.camera_online);
		if (!online) {
			ToastUtil.showToast(activity, activity.getResources().getString(R.string.camera_video_play_offline));
		} else {
			String stream_local = (String) v.getTag(R.id.rl_layout_local);
			String camera_id = (String) v.getTag(R.id.camera_id);
			String app_version = (String) v.getTag(R.id.app_version);
			String camera_name = (String) v.getTag(R.id.camera_name);

			Rect rt = new Rect();
			v.getHitRect(rt);
			y = rt.top + (rt.bottom - rt.top) / 2;

			Message msg = handler.obtainMessage(1056);
			Bundle data = new Bundle();
			data.putString("camera_id", camera_id);
			data.putString("app_version", app_version);
			data.putString("localip", stream_local);
			data.putString("camera_name", camera_name);
			data.putBoolean("camera_online", online);
			data.putShort("y_pos", (short) y);
			data.putInt("public_camera", 0);
			data.putInt("shared_camera", (Integer) v.getTag(R.id.shared_camera));
			data.putString("dvr_config",
					(String) v.getTag(R.id.dvr_config));
			data.putBoolean("motion_record",
					(Boolean) v.getTag(R.id.motion_record));
			data.putBoolean("alarm_switch",
					(Boolean) v.getTag(R.id.alarm_switch));
			data.putString("left_day", (String) v.getTag(R.id.left_day));
			data.putString("localip", stream_local);
			msg.setData(data);
			msg.sendToTarget();
		}
	}
	/**
	 * Sends what 3012 with no online check, unlike playStreamLocal, and passes the online flag for
	 * the receiver. Both play methods unbox shared_camera, camera_online, motion_record and
	 * alarm_switch, so the view must come from getSelfCameraView.
	 */
	public void playStreamOnline(View v) {
		String live_stream_server = (String) v
				.getTag(R.id.live_stream_server);
		String camera_id = (String) v.getTag(R.id.camera_id);
		String app_version = (String) v.getTag(R.id.app_version);
		String camera_name = (String) v.getTag(R.id.camera_name);
		boolean online = (Boolean) v.getTag(R.id.camera_online);

		Rect rt = new Rect();
		v.getHitRect(rt);
		y = rt.top + (rt.bottom - rt.top) / 2;

		Message msg = handler.obtainMessage(3012);
		Bundle data = new Bundle();
		data.putString("app_version", app_version);
		data.putString("camera_id", camera_id);
		data.putString("live_stream_server",
				live_stream_server);
		data.putString("camera_name", camera_name);
		data.putBoolean("camera_online", online);
		data.putShort("y_pos", (short) y);
		data.putInt("public_camera", 0);
		data.putInt("shared_camera", (Integer) v.getTag(R.id.shared_camera));
		data.putString("dvr_config",
				(String) v.getTag(R.id.dvr_config));
		data.putBoolean("motion_record",
				(Boolean) v.getTag(R.id.motion_record));
		data.putBoolean("alarm_switch",
				(Boolean) v.getTag(R.id.alarm_switch));
		data.putString("left_day", (String) v.getTag(R.id.left_day));
		data.putString("localip", (String) v.getTag(R.id.rl_layout_local));
		msg.setData(data);
		msg.sendToTarget();
	}
	/**
	 * Local IP of the last own camera bound; it is only used while that row is being built.
	 */
	private String localip = null;
	/**
	 * SD card status code of the last own camera built; a missing key resets it to "0".
	 */
	String sdcard_status = "0";
}
