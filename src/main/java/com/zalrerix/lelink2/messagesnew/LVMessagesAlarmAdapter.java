/*
 * Backs a scrolling list of camera alarm messages in which rows of type 1 are date headers and
 * every other row shows one camera's alarm with up to three clip thumbnails. For each message in a
 * row, a clip Record already cached on the MessageInfo is reused; otherwise the clip nearest the
 * event time is found either in the shared SearchCameraClips data (event ids starting with
 * "local") or through an asynchronous cloud request. Every request goes through LVAPI with
 * apiHandler as the callback, and each reply is dispatched by its what code to a handler that
 * draws the slot and caches the Record. Tapping a thumbnail opens the clip list, or a renewal
 * dialog when the clip is marked unreadable. The owner must set the alarm list, the
 * SearchCameraClips and CameraVersionMap before rows are drawn or tapped, because several paths
 * read them without null checks.
 */
package com.zalrerix.lelink2.messagesnew;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.LVAPI;
import com.zalrerix.lelink2.api.LVAPIConstant;
import com.zalrerix.lelink2.api.LVGetCameraClipsRequest;
import com.zalrerix.lelink2.api.LVHttpResponse;
import com.zalrerix.lelink2.api.LVLocalClipFromDayRequest;
import com.zalrerix.lelink2.api.LVLocalClipsDaysByDayFromCloudRequest;
import com.zalrerix.lelink2.api.LVLocalIPCClipsOneDayFromCloudRequest;
import com.zalrerix.lelink2.base.LVBaseAdapter;
import com.zalrerix.lelink2.clipsnew.LVClipsListActivity;
import com.zalrerix.lelink2.more.LVShoppingMallActivity;
import com.zalrerix.lelink2.offline.Record;
import com.zalrerix.lelink2.offline.SearchCameraClips;
import com.zalrerix.lelink2.util.LogUtil;
import com.zalrerix.lelink2.util.LVShowSnapshot;
import com.zalrerix.lelink2.util.LVUtil;
import com.zalrerix.lelink2.util.ToastUtil;
import com.zalrerix.lelink2.widget.LVDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows are built by getItemView; network replies arrive later on apiHandler and write into the
 * ViewHolder that was passed along with the request.
 */
public class LVMessagesAlarmAdapter extends LVBaseAdapter {

	private static String TAG = "LVMessagesAlarmAdapter";

	/**
	 * Parses MessageInfo event clip times such as "2000-01-01 10:15:20"; it is shared by every row
	 * and only used from the thread that draws rows and receives replies.
	 */
	private SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private Handler apiHandler = null;
	/**
	 * Holds the clip index that the day-list handlers fill through analyClipsByDay and that local
	 * lookups query by time range and event id.
	 */
	private SearchCameraClips slc = null;
	/**
	 * One entry per list row, either a date header or an alarm; the list position of an entry is
	 * also the key that requests carry so that replies can find their AlarmInfo.
	 */
	private List<AlarmInfo> alarmList = null;

	private LVShowSnapshot ss = null;

	/**
	 * Stored and exposed through the accessors only; nothing in this class reads it.
	 */
	private boolean bRefresh = false;
	/**
	 * Maps camera id to its version string, used to pick request and parse variants, passed to the
	 * clip list and flattened for the "more" screen.
	 */
	public Map<String, String> CameraVersionMap = null;

	public LVMessagesAlarmAdapter(Activity activity, Handler viewHandler) {
		super(activity, viewHandler);
		this.activity = activity;
		ss = LVShowSnapshot.getInstance();
		// Must run in the constructor so that every request issued by getView has a handler to
		// report to.
		setApiHandler();
	}

	public boolean isbRefresh() {
		return bRefresh;
	}

	public void setbRefresh(boolean bRefresh) {
		this.bRefresh = bRefresh;
	}

	/**
	 * The same instance is handed to LVMessagesAlarmMoreActivity as a Serializable extra.
	 */
	public void setSearchCameraClips(SearchCameraClips slc) {
		this.slc = slc;
	}

	/**
	 * Stored by reference, so cached Records written by saveMessageInfo land in the caller's
	 * AlarmInfo objects.
	 */
	public void setAlarmList(List<AlarmInfo> alarmList) {
		this.alarmList = alarmList;
	}

	/**
	 * Handler() with no looper argument binds to the looper of the thread that builds the adapter,
	 * so these callbacks can update row views directly.
	 */
	private void setApiHandler() {
		/*
		 * 消息处理后的 handler
		 */
		apiHandler = new Handler() {
			public void handleMessage(Message msg) {

				// Each case matches the what code given to the LVHttpResponse in the method that
				// sent the request: 1012 from getCloudClips, 1068 from
				// getLocalClipsByDayFromLocal, 1070 and 1131 from getLocalClipsByDayFromCloud.
				switch (msg.what) {
				case 1012:
					// 更新列表 同时更新两个
					handleGetCameraClipsResponse(msg);
					break;
				case 1068:
					handleLocalClipsByDayFromLocal(msg);
					break;
				case 1070:
					handleLocalClipsByDayFromCloud(msg);
					break;
				case 1131:
					handleLocalIPCClipsByDayFromCloud(msg);

					break;

				default:
					break;
				}
				super.handleMessage(msg);
			}

		};
	}

	@Override
	public int getCount() {
		// A null list shows as empty instead of failing.
		return alarmList != null ? alarmList.size() : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getItemView(position, convertView, parent);
	}

	/**
	 * Two layouts share one recycler, so a recycled view is reused only when its holder matches
	 * the row kind; a header holder has tv_day set and iv_message_1 null, and an alarm holder has
	 * the reverse.
	 */
	public View getItemView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		int nCurType = alarmList.get(position).getType();
		final AlarmInfo alarmInfo = alarmList.get(position);
		// 断定是日期类型
		if (nCurType == 1) {
			// A convertView without a holder tag, or with an alarm holder, falls through to a
			// fresh header inflate.
			if (convertView != null && (ViewHolder) convertView.getTag() != null
					&& ((ViewHolder) convertView.getTag()).tv_day != null)
				holder = (ViewHolder) convertView.getTag();
			else {
				System.out.println("date:if" + position + "   \r\n");
				convertView = inflater.inflate(R.layout.messages_alarm_item_tag, null);

				holder = new ViewHolder();

				holder.tv_day = (TextView) convertView.findViewById(R.id.tv_date);
				// Left null on purpose, so that the alarm branch's reuse test rejects this view.
				holder.iv_message_1 = null;

				holder.v = convertView;
				convertView.setTag(holder);

			}
		} else {

			// Reuse is keyed on iv_message_1, which only alarm holders fill in.
			if (convertView != null && (ViewHolder) convertView.getTag() != null
					&& ((ViewHolder) convertView.getTag()).iv_message_1 != null)
				holder = (ViewHolder) convertView.getTag();
			else {
				convertView = inflater.inflate(R.layout.messages_alarm_item, null);
				holder = new ViewHolder();
				// 用于消息列表view
				holder.tv_day = null;

				holder.iv_message_1 = (ImageView) convertView.findViewById(R.id.iv_message_1);
				holder.iv_message_2 = (ImageView) convertView.findViewById(R.id.iv_message_2);
				holder.iv_message_3 = (ImageView) convertView.findViewById(R.id.iv_message_3);
				holder.tv_message_1 = (TextView) convertView.findViewById(R.id.tv_message_1);
				holder.tv_message_2 = (TextView) convertView.findViewById(R.id.tv_message_2);
				holder.tv_message_3 = (TextView) convertView.findViewById(R.id.tv_message_3);
				holder.layout_ms1 = (RelativeLayout) convertView.findViewById(R.id.layout_message_1);
				holder.layout_ms2 = (RelativeLayout) convertView.findViewById(R.id.layout_message_2);
				holder.layout_ms3 = (RelativeLayout) convertView.findViewById(R.id.layout_message_3);
				holder.messagesImage = (LinearLayout) convertView.findViewById(R.id.ll_messages_image);

				holder.iv_cameraOnline = (ImageView) convertView.findViewById(R.id.iv_camera_online);
				holder.tv_cameraName = (TextView) convertView.findViewById(R.id.tv_camera_name);
				holder.tv_message_time = (TextView) convertView.findViewById(R.id.tv_messages_time);
				holder.message_more = (RelativeLayout) convertView.findViewById(R.id.messages_more);
				holder.tv_message_more = (TextView) convertView.findViewById(R.id.tv_message_more);

				holder.iv_message_mask_1 = (ImageView) convertView.findViewById(R.id.iv_message_mask_1);
				holder.iv_message_mask_2 = (ImageView) convertView.findViewById(R.id.iv_message_mask_2);
				holder.iv_message_mask_3 = (ImageView) convertView.findViewById(R.id.iv_message_mask_3);
				// 分隔线

				holder.iv_spacer = (ImageView) convertView.findViewById(R.id.iv_spacer);
				convertView.setTag(holder);

			}
		}

		// 展示
		if (nCurType == 1) {
			// The header string is read as eight digits YYYYMMDD and cut at 4 and 6, so for
			// example "YYYYMMDD" shows as "YYYY-MM-DD"; anything shorter than eight characters
			// throws.
			String date = alarmList.get(position).getStrDate();

			String substring1 = date.substring(0, 4);
			String substring2 = date.substring(4, 6);
			String substring3 = date.substring(6, 8);
			holder.tv_day.setText(substring1 + "-" + substring2 + "-" + substring3);
		} else {
			// 前判断，如果第二行时间，就不显示spacer，反之就显示
			if (position + 1 < alarmList.size()) {
				// The divider is hidden above a date header and shown between two alarms or after
				// the last row.
				if (alarmList.get(position + 1).getType() == 1) {
					holder.iv_spacer.setVisibility(View.GONE);
				} else
					holder.iv_spacer.setVisibility(View.VISIBLE);
			} else {
				holder.iv_spacer.setVisibility(View.VISIBLE);
			}
			// A recycled row may still show another alarm's thumbnails and times, so all three
			// slots go back to the default picture and empty text before this row's clips load.
			ss.loadPicToImageView(R.drawable.iv_message_alarm, holder.iv_message_1);
			ss.loadPicToImageView(R.drawable.iv_message_alarm, holder.iv_message_2);
			ss.loadPicToImageView(R.drawable.iv_message_alarm, holder.iv_message_3);
			holder.tv_message_1.setText("");
			holder.tv_message_2.setText("");
			holder.tv_message_3.setText("");
			// The camera id and name are stored on each slot layout because startClipsListActivity
			// only receives the touched view and reads them back from these tags.
			holder.layout_ms1.setTag(R.id.messagesnew_alarm_pos_camera_id, alarmInfo.getCamera_id());
			holder.layout_ms2.setTag(R.id.messagesnew_alarm_pos_camera_id, alarmInfo.getCamera_id());
			holder.layout_ms3.setTag(R.id.messagesnew_alarm_pos_camera_id, alarmInfo.getCamera_id());
			holder.layout_ms1.setTag(R.id.messagesnew_alarm_pos_camera_name, alarmInfo.getCamera_name());
			holder.layout_ms2.setTag(R.id.messagesnew_alarm_pos_camera_name, alarmInfo.getCamera_name());
			holder.layout_ms3.setTag(R.id.messagesnew_alarm_pos_camera_name, alarmInfo.getCamera_name());
			// Slots stay non-clickable until showRecordInfo attaches a Record, so a tap before the
			// clip arrives has no Record to open.
			holder.layout_ms1.setClickable(false);
			holder.layout_ms2.setClickable(false);
			holder.layout_ms3.setClickable(false);
			LinearLayout.LayoutParams messagesImageParams = (LinearLayout.LayoutParams) holder.messagesImage
					.getLayoutParams();
			// The thumbnail strip height follows the screen width: for a 1080 px screen at density
			// 3, width = 1080 - 24 = 1056, and height = 1056 * 0.33 * 140 / 210 ≈ 232 px, about a
			// third of the width at a 210:140 aspect.
			float density = activity.getResources().getDisplayMetrics().density;
			int widh = (int) (activity.getWindowManager().getDefaultDisplay().getWidth() - 8 * density);
			messagesImageParams.height = (int) (widh * 0.33 * 140 / 210);
			holder.messagesImage.setLayoutParams(messagesImageParams);

			holder.tv_cameraName.setText(alarmInfo.getCamera_name());
			holder.tv_message_time.setText(alarmInfo.getStrTimeSpan());
			List<MessageInfo> listMessages = alarmInfo.getListMessageInfo();
			// 更多
			if (listMessages != null && listMessages.size() > 3) {
				// With more than three messages, all three slots are shown and the button label
				// carries the full count, e.g. 5 messages shows "更多（5）".
				holder.message_more.setVisibility(View.VISIBLE);
				holder.layout_ms1.setVisibility(View.VISIBLE);
				holder.layout_ms2.setVisibility(View.VISIBLE);
				holder.layout_ms3.setVisibility(View.VISIBLE);
				holder.tv_message_more.setText("更多（" + Integer.toString(listMessages.size()) + "）");
				holder.message_more.setClickable(true);

			} else {
				// A recycled row may have had the button enabled, so it is turned off and hidden
				// here.
				holder.message_more.setClickable(false);
				holder.message_more.setVisibility(View.GONE);
				// A count of 3 falls through to the last branch and shows all three slots.
				int nListMessageSize = listMessages != null ? listMessages.size() : 0;
				// A count of 0 lands in the last branch too, so all three slots are shown with
				// their default pictures.
				if (nListMessageSize == 1) {
					holder.layout_ms1.setVisibility(View.VISIBLE);
					holder.layout_ms2.setVisibility(View.INVISIBLE);
					holder.layout_ms3.setVisibility(View.INVISIBLE);
				} else if (nListMessageSize == 2) {
					holder.layout_ms1.setVisibility(View.VISIBLE);
					holder.layout_ms2.setVisibility(View.VISIBLE);
					holder.layout_ms3.setVisibility(View.INVISIBLE);
				} else {
					holder.layout_ms1.setVisibility(View.VISIBLE);
					holder.layout_ms2.setVisibility(View.VISIBLE);
					holder.layout_ms3.setVisibility(View.VISIBLE);
				}

			}
			// The button keeps its AlarmInfo as a tag; the click handler reads it, and
			// handleGetCameraClipsResponse compares it to check whether the view still shows the
			// same alarm.
			holder.message_more.setTag(R.id.messagesnew_alarm_more, alarmInfo);

			holder.message_more.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The whole AlarmInfo and the SearchCameraClips go as Serializable extras, and
					// the version map as "id:version" strings.
					Intent intent = new Intent(activity, LVMessagesAlarmMoreActivity.class);
					Bundle bundle = new Bundle();
					AlarmInfo listData = (AlarmInfo) v.getTag(R.id.messagesnew_alarm_more);
					bundle.putSerializable("listData", listData);
					bundle.putSerializable("slc", slc);
					intent.putExtras(bundle);
					// CameraVersionMap must be non-null by the time the button is tapped.
					ArrayList<String> strlist = convertMaptoArrayList(CameraVersionMap);

					intent.putStringArrayListExtra("CameraVersionMap", strlist);
					activity.startActivity(intent);

				}
			});

			// Starts clip resolution for this row; it may finish at once from the cache or from
			// local search results, or later through apiHandler.
			getClipsInfo(position, holder);

		}

		return convertView;
	}

	/**
	 * Flattens each entry into "key:value", e.g. {"cam1" -> "v2"} becomes ["cam1:v2"]; the order
	 * follows the map's own iteration order.
	 */
	private ArrayList<String> convertMaptoArrayList(Map<String, String> vermap) {
		ArrayList<String> versionlist = new ArrayList<String>();
		for (Map.Entry<String, String> entry : vermap.entrySet()) {
			versionlist.add(entry.getKey() + ":" + entry.getValue());
		}
		return versionlist;
	}

	/**
	 * 本地、云端 异步
	 * 
	 * @param listAlarmPos
	 * @param holder
	 */
	private void getClipsInfo(int listAlarmPos, ViewHolder holder) {
		// Runs on every bind of an alarm row, so rows that were resolved before are served from
		// the MessageInfo cache without new requests.
		AlarmInfo alarmInfo = alarmList.get(listAlarmPos);
		String camera_id = alarmInfo.getCamera_id();
		String camera_name = alarmInfo.getCamera_name();
		List<MessageInfo> messageInfo = alarmInfo.getListMessageInfo();
		if (messageInfo != null && messageInfo.size() > 0) {

			// Up to four messages are resolved; a Record for index 3 is looked up and cached, but
			// showRecordInfo only draws slots 0 to 2.
			for (int i = 0; i < messageInfo.size() && i < 4; i++) {

				// A cached Record skips both the local search and the cloud request.
				Record record = getMessageInfo(listAlarmPos, i);
				if (record != null) {
					showRecordInfo(record, i, holder);
				} else {

					MessageInfo mi = messageInfo.get(i);
					String eventClipTime = mi.getEventClipTime();
					Date date = null;
					try {
						date = sf.parse(eventClipTime);
					} catch (ParseException e) {

						e.printStackTrace();
					}

					// Builds a window of 30 seconds on either side of the event: an event at
					// 10:15:20 searches from ...101450 to ...101550 in yyyyMMddHHmmss form.
					Calendar c = Calendar.getInstance();
					c.setTime(date);

					c.add(Calendar.SECOND, 30);

					Date endDate = c.getTime();
					c.setTime(date);
					c.add(Calendar.SECOND, -30);
					Date beginDate = c.getTime();

					SimpleDateFormat sfs = new SimpleDateFormat("yyyyMMddHHmmss");
					String dtEndtime = sfs.format(endDate);
					String dtBegintime = sfs.format(beginDate);
					String event_id = mi.getEvent_id();
					// The event id prefix chooses the source: "local" ids are looked up in the
					// SearchCameraClips data, all others through a cloud request.
					if (event_id.startsWith("local")) {

						// The operation tag is kept per row, not per slot, so the last message
						// handled sets it for all three slots; startClipsListActivity passes it on
						// as "operation".
						holder.layout_ms1.setTag(R.id.messagesnew_alarm_pos_operation, 1);
						holder.layout_ms2.setTag(R.id.messagesnew_alarm_pos_operation, 1);
						holder.layout_ms3.setTag(R.id.messagesnew_alarm_pos_operation, 1);
						// Without a SearchCameraClips, local events show the failure picture right
						// away.
						if (slc != null) {
							List<Record> list = slc.getClipsByRangeAndEventID(camera_id, dtBegintime, dtEndtime,
									event_id);
							// Picks the Record nearest eventClipTime among those inside the
							// window; the result may be null, and showRecordInfo then draws the
							// failure picture.
							Record record1 = findCloserClip(list, eventClipTime);
							showRecordInfo(record1, i, holder);
							// A null Record is not cached (saveMessageInfo ignores it), so the
							// next bind tries again.
							saveMessageInfo(record1, listAlarmPos, i);
						} else {
							showRecordInfo(null, i, holder);
						}

					}

					else {

						holder.layout_ms1.setTag(R.id.messagesnew_alarm_pos_operation, 0);
						holder.layout_ms2.setTag(R.id.messagesnew_alarm_pos_operation, 0);
						holder.layout_ms3.setTag(R.id.messagesnew_alarm_pos_operation, 0);
						// Asynchronous; the reply comes back as what 1012 and carries the row and
						// message positions and this holder.
						getCloudClips(camera_id, event_id, camera_name, eventClipTime, listAlarmPos, i, holder);

					}

				}

			}

		}
	}

	/**
	 * Asks the camera at localip for one day's clip list; the reply comes back as what 1068 with
	 * the camera id, row position and holder attached as extras.
	 */
	private void getLocalClipsByDayFromLocal(String localip, String camera_id, String strDay, int listAlarmPos,
			ViewHolder holder) {
		LogUtil.info(TAG, "getClips   getLocalClipsByDayFromLocal camera_id=" + camera_id);

		LVLocalClipFromDayRequest req = new LVLocalClipFromDayRequest(localip, strDay);
		LVHttpResponse resp = new LVHttpResponse(1068, 3);
		resp.putExtra("cameraid", camera_id);
		resp.putExtra("listalarm_pos", listAlarmPos);
		resp.putExtra("holder", holder);
		LVAPI.execute(apiHandler, req, resp);

	}

	/**
	 * Parses the day list into slc, then resolves this row's messages the same way getClipsInfo
	 * does; local events use the new data only if the request returned 200 and at least one clip
	 * was parsed.
	 */
	private void handleLocalClipsByDayFromLocal(Message msg) {
		LVHttpResponse resp = (LVHttpResponse) msg.obj;
		String xmlClips = resp.getTextData();
		String camera_id = resp.getStringExtra("cameraid");
		Integer listAlarmPos = (Integer) resp.getIntExra("listalarm_pos");
		ViewHolder holder = resp.getHolderExtra("holder");
		// CameraVersionMap must be set; a missing entry gives null, which isNewLocalStorgeVer
		// reads as the older format.
		String version = CameraVersionMap.get(camera_id);
		Integer nCount = 0;
		// The newer camera version takes the analyClipsByDay overload with an extra true flag.
		if (isNewLocalStorgeVer(version)) {
			nCount = slc.analyClipsByDay(camera_id, xmlClips, LVAPIConstant.OPERATION_TYPE.OPERATION_LOCAL, true);
		} else {
			nCount = slc.analyClipsByDay(camera_id, xmlClips, LVAPIConstant.OPERATION_TYPE.OPERATION_LOCAL);
		}

		// listAlarmPos is the position captured when the request was sent; if the list was
		// replaced in the meantime it may point at another alarm or be out of range.
		AlarmInfo alarmInfo = alarmList.get(listAlarmPos);
		String camera_name = alarmInfo.getCamera_name();
		List<MessageInfo> messageInfo = alarmInfo.getListMessageInfo();
		if (messageInfo != null && messageInfo.size() > 0) {

			for (int i = 0; i < messageInfo.size() && i < 4; i++) {
				Record record = getMessageInfo(listAlarmPos, i);
				if (record != null) {
					showRecordInfo(record, i, holder);
				} else {

					MessageInfo mi = messageInfo.get(i);
					String eventClipTime = mi.getEventClipTime();
					Date date = null;
					try {
						date = sf.parse(eventClipTime);
					} catch (ParseException e) {

						e.printStackTrace();
					}

					Calendar c = Calendar.getInstance();
					c.setTime(date);

					c.add(Calendar.SECOND, 30);

					Date endDate = c.getTime();
					c.setTime(date);
					c.add(Calendar.SECOND, -30);
					Date beginDate = c.getTime();

					SimpleDateFormat sfs = new SimpleDateFormat("yyyyMMddHHmmss");
					String dtEndtime = sfs.format(endDate);
					String dtBegintime = sfs.format(beginDate);
					String event_id = mi.getEvent_id();
					if (event_id.startsWith("local")) {

						holder.layout_ms1.setTag(R.id.messagesnew_alarm_pos_operation, 1);
						holder.layout_ms2.setTag(R.id.messagesnew_alarm_pos_operation, 1);
						holder.layout_ms3.setTag(R.id.messagesnew_alarm_pos_operation, 1);

						// A failed or empty day list leaves the failure picture on each local
						// slot.
						if (msg.arg1 == 200 && nCount > 0) {
							List<Record> list = slc.getClipsByRangeAndEventID(camera_id, dtBegintime, dtEndtime,
									event_id);
							Record record1 = findCloserClip(list, eventClipTime);
							showRecordInfo(record1, i, holder);
							saveMessageInfo(record1, listAlarmPos, i);
						} else {
							// 显示不可读......
							showRecordInfo(null, i, holder);
						}

					}

					else {
						// 获取云端切片

						holder.layout_ms1.setTag(R.id.messagesnew_alarm_pos_operation, 0);
						holder.layout_ms2.setTag(R.id.messagesnew_alarm_pos_operation, 0);
						holder.layout_ms3.setTag(R.id.messagesnew_alarm_pos_operation, 0);
						getCloudClips(camera_id, event_id, camera_name, eventClipTime, listAlarmPos, i, holder);

					}

				}

			}

		}

	}

	/**
	 * The camera version decides the request: the newer format asks for what 1131 with a binary
	 * body, the older one for what 1070 with a JSON body.
	 */
	private void getLocalClipsByDayFromCloud(String camera_id, String strDay, int listAlarmPos, ViewHolder holder) {
		LogUtil.info(TAG, "getClips   getLocalClipsByDayFromCloud camera_id=" + camera_id);
		String app_version = CameraVersionMap.get(camera_id);

		// A null version counts as older and takes the 1070 request.
		if (isNewLocalStorgeVer(app_version)) {
			LVLocalIPCClipsOneDayFromCloudRequest req = new LVLocalIPCClipsOneDayFromCloudRequest(camera_id, null,
					strDay);
			LVHttpResponse resp = new LVHttpResponse(1131, 2);

			resp.putExtra("camera_id", camera_id);
			resp.putExtra("listalarm_pos", listAlarmPos);
			resp.putExtra("holder", holder);
			LVAPI.execute(apiHandler, req, resp);

		} else {

			LVLocalClipsDaysByDayFromCloudRequest req = new LVLocalClipsDaysByDayFromCloudRequest(camera_id, strDay);
			LVHttpResponse resp = new LVHttpResponse(1070, 1);

			resp.putExtra("camera_id", camera_id);
			resp.putExtra("listalarm_pos", listAlarmPos);
			resp.putExtra("holder", holder);
			LVAPI.execute(apiHandler, req, resp);

		}

	}

	/**
	 * Reply to the newer cloud day-list request; anything other than HTTP 200 only shows a toast
	 * and leaves the slots as they are.
	 */
	private void handleLocalIPCClipsByDayFromCloud(Message msg) {
		if (msg.arg1 != 200) {
			ToastUtil.showToast(activity, "读取录像信息失败！");
		} else {
			LVHttpResponse resp = (LVHttpResponse) msg.obj;
			String camera_id = resp.getStringExtra("camera_id");
			Integer listAlarmPos = (Integer) resp.getIntExra("listalarm_pos");
			ViewHolder holder = resp.getHolderExtra("holder");

			// The newer format is parsed from the binary body rather than from text or JSON.
			Integer nCount = slc.analyClipsByDay(camera_id, resp.getBinaryData(),
					LVAPIConstant.OPERATION_TYPE.OPERATION_LOCALCLOUD);

			AlarmInfo alarmInfo = alarmList.get(listAlarmPos);
			String camera_name = alarmInfo.getCamera_name();
			List<MessageInfo> messageInfo = alarmInfo.getListMessageInfo();
			if (messageInfo != null && messageInfo.size() > 0) {

				for (int i = 0; i < messageInfo.size() && i < 4; i++) {
					Record record = getMessageInfo(listAlarmPos, i);
					if (record != null) {
						showRecordInfo(record, i, holder);
					} else {

						MessageInfo mi = messageInfo.get(i);
						String eventClipTime = mi.getEventClipTime();
						Date date = null;
						try {
							date = sf.parse(eventClipTime);
						} catch (ParseException e) {

							e.printStackTrace();
						}

						Calendar c = Calendar.getInstance();
						c.setTime(date);

						c.add(Calendar.SECOND, 30);

						Date endDate = c.getTime();
						c.setTime(date);
						c.add(Calendar.SECOND, -30);
						Date beginDate = c.getTime();

						SimpleDateFormat sfs = new SimpleDateFormat("yyyyMMddHHmmss");
						String dtEndtime = sfs.format(endDate);
						String dtBegintime = sfs.format(beginDate);
						String event_id = mi.getEvent_id();
						if (event_id.startsWith("local")) {

							holder.layout_ms1.setTag(R.id.messagesnew_alarm_pos_operation, 1);
							holder.layout_ms2.setTag(R.id.messagesnew_alarm_pos_operation, 1);
							holder.layout_ms3.setTag(R.id.messagesnew_alarm_pos_operation, 1);

							// Local events are resolved only when the service code is 2000 and at
							// least one clip was parsed; otherwise the slot shows the failure
							// picture.
							if (msg.arg1 == 200 && msg.arg2 == 2000
									&& nCount > 0) {
								List<Record> list = slc.getClipsByRangeAndEventID(camera_id, dtBegintime, dtEndtime,
										event_id);
								Record record1 = findCloserClip(list, eventClipTime);
								showRecordInfo(record1, i, holder);
								saveMessageInfo(record1, listAlarmPos, i);
							} else {
								// 显示不可读......
								showRecordInfo(null, i, holder);
							}

						}

						else {
							// 获取云端切片

							holder.layout_ms1.setTag(R.id.messagesnew_alarm_pos_operation, 0);
							holder.layout_ms2.setTag(R.id.messagesnew_alarm_pos_operation, 0);
							holder.layout_ms3.setTag(R.id.messagesnew_alarm_pos_operation, 0);
							getCloudClips(camera_id, event_id, camera_name, eventClipTime, listAlarmPos, i, holder);

						}

					}

				}

			}

		}

	}

	// 老版本逻辑
	private void handleLocalClipsByDayFromCloud(Message msg) {
		// Same flow as handleLocalIPCClipsByDayFromCloud, but the day list is read from the JSON
		// body and a non-200 reply raises no toast.
		LVHttpResponse resp = (LVHttpResponse) msg.obj;
		String camera_id = resp.getStringExtra("camera_id");
		Integer listAlarmPos = (Integer) resp.getIntExra("listalarm_pos");
		ViewHolder holder = resp.getHolderExtra("holder");

		// The JSON body is turned back into a string because this analyClipsByDay overload takes
		// text.
		Integer nCount = slc.analyClipsByDay(camera_id, resp.getJSONData().toString(),
				LVAPIConstant.OPERATION_TYPE.OPERATION_LOCALCLOUD);

		AlarmInfo alarmInfo = alarmList.get(listAlarmPos);
		String camera_name = alarmInfo.getCamera_name();
		List<MessageInfo> messageInfo = alarmInfo.getListMessageInfo();
		if (messageInfo != null && messageInfo.size() > 0) {

			for (int i = 0; i < messageInfo.size() && i < 4; i++) {
				Record record = getMessageInfo(listAlarmPos, i);
				if (record != null) {
					showRecordInfo(record, i, holder);
				} else {

					MessageInfo mi = messageInfo.get(i);
					String eventClipTime = mi.getEventClipTime();
					Date date = null;
					try {
						date = sf.parse(eventClipTime);
					} catch (ParseException e) {

						e.printStackTrace();
					}

					Calendar c = Calendar.getInstance();
					c.setTime(date);

					c.add(Calendar.SECOND, 30);

					Date endDate = c.getTime();
					c.setTime(date);
					c.add(Calendar.SECOND, -30);
					Date beginDate = c.getTime();

					SimpleDateFormat sfs = new SimpleDateFormat("yyyyMMddHHmmss");
					String dtEndtime = sfs.format(endDate);
					String dtBegintime = sfs.format(beginDate);
					String event_id = mi.getEvent_id();
					if (event_id.startsWith("local")) {

						holder.layout_ms1.setTag(R.id.messagesnew_alarm_pos_operation, 1);
						holder.layout_ms2.setTag(R.id.messagesnew_alarm_pos_operation, 1);
						holder.layout_ms3.setTag(R.id.messagesnew_alarm_pos_operation, 1);

						if (msg.arg1 == 200 && msg.arg2 == 2000
								&& nCount > 0) {
							List<Record> list = slc.getClipsByRangeAndEventID(camera_id, dtBegintime, dtEndtime,
									event_id);
							Record record1 = findCloserClip(list, eventClipTime);
							showRecordInfo(record1, i, holder);
							saveMessageInfo(record1, listAlarmPos, i);
						} else {
							// 显示不可读......
							showRecordInfo(null, i, holder);
						}

					}

					else {
						// 获取云端切片

						holder.layout_ms1.setTag(R.id.messagesnew_alarm_pos_operation, 0);
						holder.layout_ms2.setTag(R.id.messagesnew_alarm_pos_operation, 0);
						holder.layout_ms3.setTag(R.id.messagesnew_alarm_pos_operation, 0);
						getCloudClips(camera_id, event_id, camera_name, eventClipTime, listAlarmPos, i, holder);

					}

				}

			}

		}

	}

	/**
	 * Requests the cloud clips of one event; the reply carries the event time ("createtime") for
	 * choosing the nearest clip, plus the positions and holder for drawing it.
	 */
	private void getCloudClips(String camera_id, String event_id, String camera_name, String eventClipTime,
			int listAlarmPos, int listMesssagePos, ViewHolder holder) {

		// Only the camera and event id are given; the two nulls and two -1 values leave the other
		// request fields unset.
		LVGetCameraClipsRequest req = new LVGetCameraClipsRequest(camera_id, event_id, null, null, -1, -1);
		LVHttpResponse resp = new LVHttpResponse(1012);
		resp.putExtra("camera_name", camera_name);
		resp.putExtra("createtime", eventClipTime);
		resp.putExtra("camera_id", camera_id);
		resp.putExtra("listalarm_pos", listAlarmPos);
		resp.putExtra("listmessageinfo_pos", listMesssagePos);
		resp.putExtra("holder", holder);
		LVAPI.execute(apiHandler, req, resp);

	}

	/**
	 * Turns a cloud clip reply into a Record, draws it if the row still shows the same alarm, and
	 * always caches it on the MessageInfo.
	 */
	private void handleGetCameraClipsResponse(Message msg) {

		// arg1 is the HTTP status and arg2 the service code; only 200 with 2000 is read as a clip
		// list.
		if (msg.arg1 == 200 && msg.arg2 == 2000) {

			try {

				LVHttpResponse resp = (LVHttpResponse) msg.obj;
				Integer listMessageInfoPos = resp.getIntExra("listmessageinfo_pos");
				Integer listAlarmPos = (Integer) resp.getIntExra("listalarm_pos");

				ViewHolder holder = resp.getHolderExtra("holder");
				// If the row's view now shows another alarm, the clip is still cached but not shown.
				boolean bCurrent = listAlarmPos < alarmList.size()
						&& holder.message_more.getTag(R.id.messagesnew_alarm_more) == alarmList.get(listAlarmPos);
				// A reply without a "clips" array throws JSONException, which is caught below, so
				// the slot keeps its default picture.
				JSONObject jdata = resp.getJSONData();
				JSONArray clips = jdata.getJSONArray("clips");

				// An empty clip list means no recording was found, so the slot gets the failure
				// picture and nothing is cached.
				if (clips.length() == 0) {
					// 取默认封面图片

					String s = "http://api.example:443/v1/camera/snapshot?camera_id="
							+ resp.getStringExtra("camera_id");
					// Each slot is drawn only if the holder still belongs to this alarm; a
					// recycled view keeps the other row's pictures.
					if (bCurrent && listMessageInfoPos == 0) {
						ss.loadPicToImageView(R.drawable.iv_message_alarmfail, holder.iv_message_1);

					}
					if (bCurrent && listMessageInfoPos == 1) {
						ss.loadPicToImageView(R.drawable.iv_message_alarmfail, holder.iv_message_2);
					}
					if (bCurrent && listMessageInfoPos == 2) {
						ss.loadPicToImageView(R.drawable.iv_message_alarmfail, holder.iv_message_3);
					}

				} else {
					String createtime = resp.getStringExtra("createtime");
					// Among the returned clips, the one whose time is nearest the event time is
					// chosen.
					JSONObject clip = findCloserClip(clips, createtime);
					String file_path = clip.optString("file_path");
					// 获取clip id 对应 file
					String clip_id = clip.optString("clip_id");
					// A clip without a "readable" field is treated as readable; 0 later opens the
					// renewal dialog instead of playback.
					Integer readable = 1;// 默认给一个可读的。
					if (clip.has("readable"))
						readable = clip.getInt("readable");

					// Puts port 443 in front of the first "/v1" path segment and appends the
					// session token as the first query parameter.
					String download_url = clip.optString("download_url").replace("/v1", ":443/v1");
					download_url = download_url + "?token=" + LVAPI.getToken();
					// The snapshot URL is the download URL with "mp4" replaced by "png" and the
					// camera id added as device_id.
					String snapshot_path = download_url.replace("mp4", "png") + "&device_id="
							+ clip.optString("camera_id");
					// duration and start time stay 0 and "" when the clip omits them; an empty
					// start time fails to parse below and leaves the start date unset.
					long duration = 0;
					if (clip.has("duration"))
						duration = clip.optInt("duration");
					String startTime = "";
					if (clip.has("start_time"))
						startTime = clip.optString("start_time");
					Record record = new Record();
					record.setClip_id(clip_id);
					record.setReadable(readable);
					record.setDownload_url(download_url);
					record.setFilePath(file_path);
					record.setImgPath(snapshot_path);
					record.setFileDuration(duration);

					// A start time that does not parse is only logged; the Record is still shown
					// and cached.
					try {
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						Date date = sdf.parse(startTime);
						record.setStartDate(date);

					} catch (ParseException e) {
						e.printStackTrace();
					}

					// The Record is drawn only if the row still shows this alarm; caching it below
					// lets the right row draw it from the cache on its next bind.
					if (bCurrent)
						showRecordInfo(record, listMessageInfoPos, holder);

					saveMessageInfo(record, listAlarmPos, listMessageInfoPos);

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else if (msg.arg2 == 4000) {

			// The 4000 service code reads the camera id but changes nothing on screen.
			try {

				LVHttpResponse resp = (LVHttpResponse) msg.obj;

				String camera_id = resp.getStringExtra("camera_id");

			} catch (Exception e) {

				e.printStackTrace();
			}
		} else
			ToastUtil.showToast(activity, LVAPIConstant.getErrorString(msg.arg1, msg.arg2));
	}

	/**
	 * pos is the slot index 0 to 2; any other value draws nothing. A null Record gives the failure
	 * picture; a Record fills in the slot's time text and picture and makes the slot open that
	 * clip when tapped.
	 */
	private void showRecordInfo(Record record, Integer pos, final ViewHolder holder) {

		// Only the picture changes; the text stays "" from getItemView and the slot stays
		// non-clickable.
		if (record == null) {
			if (pos == 0) {
				ss.loadPicToImageView(R.drawable.iv_message_alarmfail, holder.iv_message_1);

			}
			if (pos == 1) {
				ss.loadPicToImageView(R.drawable.iv_message_alarmfail, holder.iv_message_2);
			}
			if (pos == 2) {
				ss.loadPicToImageView(R.drawable.iv_message_alarmfail, holder.iv_message_3);
			}
		} else {
			// The slot text is the clip's start date string, not a duration.
			String tv_duration = record.getStartDateString();
			// 加载图片
			if (pos == 0) {
				holder.tv_message_1.setText(tv_duration);
				ss.loadPicToImageView(
						record.getImgPath(),
						R.drawable.iv_message_alarmfail, holder.iv_message_1);

				// Two tags are needed: the plain tag holds the holder for the touch listener, and
				// the keyed tag holds the Record for startClipsListActivity.
				holder.layout_ms1.setTag(holder);
				holder.layout_ms1.setTag(R.id.messagesnew_alarm_pos_record, record);
				// The pressed mask shows on down only if the slot is clickable, and hides on up or
				// cancel; up also opens the clip.
				holder.layout_ms1.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// 监听应该按下时出现阴影，弹起时 隐藏
						ViewHolder holder = (ViewHolder) v.getTag();

						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							// Slots without a Record stay non-clickable, so they get no pressed
							// mask.
							if (v.isClickable()) {

								holder.iv_message_mask_1.setVisibility(View.VISIBLE);
							}

							break;
						// Up calls startClipsListActivity directly, so the slot needs no click
						// listener.
						case MotionEvent.ACTION_UP:

							holder.iv_message_mask_1.setVisibility(View.GONE);
							startClipsListActivity(v);

							break;
						case MotionEvent.ACTION_CANCEL:
							holder.iv_message_mask_1.setVisibility(View.GONE);

							break;

						default:
							break;
						}

						// Returning false leaves the view's own touch handling in place; because
						// the slot is clickable it takes the down event, so the rest of the
						// gesture, including up, comes back to this listener.
						return false;
					}
				});

				// Must come after the Record tag is set, since from now on a tap reads that tag.
				holder.layout_ms1.setClickable(true);

			}
			if (pos == 1) {
				holder.tv_message_2.setText(tv_duration);
				ss.loadPicToImageView(
						record.getImgPath(),
						R.drawable.iv_message_alarmfail, holder.iv_message_2);
				holder.layout_ms2.setTag(holder);
				holder.layout_ms2.setTag(R.id.messagesnew_alarm_pos_record, record);
				holder.layout_ms2.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// 监听应该按下时出现阴影，弹起时 隐藏
						ViewHolder holder = (ViewHolder) v.getTag();

						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							if (v.isClickable()) {

								holder.iv_message_mask_2.setVisibility(View.VISIBLE);
							}

							break;
						case MotionEvent.ACTION_UP:

							holder.iv_message_mask_2.setVisibility(View.GONE);
							startClipsListActivity(v);

							break;
						case MotionEvent.ACTION_CANCEL:
							holder.iv_message_mask_2.setVisibility(View.GONE);

							break;

						default:
							break;
						}

						return false;
					}
				});
				holder.layout_ms2.setClickable(true);
			}
			if (pos == 2) {
				holder.tv_message_3.setText(tv_duration);
				ss.loadPicToImageView(
						record.getImgPath(),
						R.drawable.iv_message_alarmfail, holder.iv_message_3);

				holder.layout_ms3.setTag(R.id.messagesnew_alarm_pos_record, record);
				// The keyed tag and the plain tag use separate storage, so setting them in either
				// order gives the same result.
				holder.layout_ms3.setTag(holder);
				holder.layout_ms3.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// 监听应该按下时出现阴影，弹起时 隐藏
						ViewHolder holder = (ViewHolder) v.getTag();

						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							if (v.isClickable()) {

								holder.iv_message_mask_3.setVisibility(View.VISIBLE);
							}

							break;
						case MotionEvent.ACTION_UP:

							holder.iv_message_mask_3.setVisibility(View.GONE);
							startClipsListActivity(v);

							break;
						case MotionEvent.ACTION_CANCEL:

							holder.iv_message_mask_3.setVisibility(View.GONE);
							break;

						default:
							break;
						}

						return false;
					}
				});
				holder.layout_ms3.setClickable(true);
			}
		}
	}

	/**
	 * Reads the Record, camera id, camera name and operation tags that getItemView, getClipsInfo
	 * and showRecordInfo stored on the touched slot.
	 */
	private void startClipsListActivity(View v) {
		Record curRecord = (Record) v.getTag(R.id.messagesnew_alarm_pos_record);
		String titleMsg = (String) v.getTag(R.id.messagesnew_alarm_pos_camera_name);
		// readable 0 opens the renewal dialog with the clip snapshot instead of playback; any
		// other value, including the default 1, opens LVClipsListActivity.
		if (curRecord.getReadable() == 0) {
			// 弹出续费对话框
			showRenewDialog(titleMsg, curRecord.getImgPath());

		} else {

			Intent intent = new Intent(activity, LVClipsListActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("record", curRecord);
			intent.putExtras(bundle);
			intent.putExtra("firstPlay", 1);

			String strdevid = (String) v.getTag(R.id.messagesnew_alarm_pos_camera_id);

			intent.putExtra("camera_id", strdevid);

			intent.putExtra("see", "5");
			intent.putExtra("camera_name", (String) v.getTag(R.id.messagesnew_alarm_pos_camera_name));

			// The operation is 1 for local clips and 0 for cloud clips, as set per row in
			// getClipsInfo and the day-list handlers.
			intent.putExtra("operation", (Integer) v.getTag(R.id.messagesnew_alarm_pos_operation));
			// CameraVersionMap must be non-null here; a camera with no entry passes a null
			// version.
			intent.putExtra("app_version", CameraVersionMap.get(strdevid));

			activity.startActivity(intent);

		}

	}

	/**
	 * Caches a resolved Record on the matching MessageInfo so later binds skip lookups; a null
	 * Record or out-of-range position is ignored.
	 */
	private void saveMessageInfo(Record record, Integer listAlarmPos, Integer listMessageInfoPos) {
		// Checking the size here stops a late reply that refers to a shorter, replaced list from
		// throwing.
		if (record != null && alarmList != null && alarmList.size() > 0 && alarmList.size() > listAlarmPos) {
			AlarmInfo alarmInfo = alarmList.get(listAlarmPos);
			List<MessageInfo> messageInfos = alarmInfo.getListMessageInfo();
			if (messageInfos != null && messageInfos.size() > 0 && messageInfos.size() > listMessageInfoPos) {
				MessageInfo mi = messageInfos.get(listMessageInfoPos);
				mi.setClipRecord(record);
			}

		}

	}

	/**
	 * Returns the cached Record for a row and message position, or null when nothing is cached or
	 * either position is out of range.
	 */
	private Record getMessageInfo(Integer listAlarmPos, Integer listMessageInfoPos) {
		Record record = null;
		if (alarmList != null && alarmList.size() > 0 && alarmList.size() > listAlarmPos) {
			AlarmInfo alarmInfo = alarmList.get(listAlarmPos);
			List<MessageInfo> messageInfos = alarmInfo.getListMessageInfo();
			if (messageInfos != null && messageInfos.size() > 0 && messageInfos.size() > listMessageInfoPos) {
				MessageInfo mi = messageInfos.get(listMessageInfoPos);
				record = mi.getClipRecord();
			}

		}
		return record;
	}

	// 根据30s范围内事件，找到最近录像
	private Record findCloserClip(List<Record> list, String compareTime) {
		// Delegates to LVUtil, which picks the Record nearest compareTime from the list gathered
		// for the 30-second window.
		return LVUtil.findCloserClip(list, compareTime);

	}

	/**
	 * JSON version of the same choice, used for cloud clip arrays.
	 */
	private JSONObject findCloserClip(JSONArray clipsJson, String compareTime) {
		return LVUtil.findCloserClip(clipsJson, compareTime);
	}

	/**
	 * Offers the cloud service purchase; the image and the "立即开通" button both open
	 * LVShoppingMallActivity, and "取消" only closes the dialog.
	 */
	private void showRenewDialog(String titleMsg, String url) {
		final LVDialog dialog = new LVDialog(activity);
		// An empty or null camera name falls back to a fixed title; otherwise the name comes first
		// in the title.
		if (TextUtils.isEmpty(titleMsg))
			dialog.setTitle("看家宝(无服务)");
		else
			dialog.setTitle(titleMsg + "(无服务)");
		dialog.setImageUrl(url);
		dialog.setMessage("该事件录像以为您免费存储在云端.如需观看,请开通云端存储服务.");
		// Called after setImageUrl so that the snapshot fetch has its URL.
		dialog.fetchImage();

		dialog.setImageClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(activity, LVShoppingMallActivity.class);
				activity.startActivity(intent);

			}
		});
		dialog.addButton("取消", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		}, "立即开通", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(activity, LVShoppingMallActivity.class);
				activity.startActivity(intent);

			}
		});
		dialog.show();
	}

	/**
	 * A null version counts as older; otherwise LVUtil.checkIPCVersion decides, and the answer
	 * picks both the request type and the parse variant.
	 */
	public boolean isNewLocalStorgeVer(String app_version) {
		if (app_version == null)
			return false;
		return LVUtil.checkIPCVersion(app_version);
	}

	/**
	 * Holds the views of one row; getItemView fills only the header fields or only the alarm
	 * fields and tells them apart by which fields are null.
	 */
	public final class ViewHolder {

		ImageView iv_cameraOnline;
		ImageView iv_spacer;
		ImageView iv_message_1;
		ImageView iv_message_2;
		ImageView iv_message_3;

		TextView tv_cameraName;
		TextView tv_message_1;
		TextView tv_message_2;
		TextView tv_message_3;
		TextView tv_message_time;
		RelativeLayout message_more;
		TextView tv_message_more;
		RelativeLayout layout_ms1;
		RelativeLayout layout_ms2;
		RelativeLayout layout_ms3;
		ImageView iv_message_mask_1;
		ImageView iv_message_mask_2;
		ImageView iv_message_mask_3;

		LinearLayout messagesImage;
		// date
		TextView tv_day;
		/**
		 * Set only for header rows; the alarm branch leaves it null.
		 */
		View v;

	}

}
