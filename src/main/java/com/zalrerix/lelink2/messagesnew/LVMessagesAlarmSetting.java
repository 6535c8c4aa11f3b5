/*
 * Screen where the user picks a motion alarm mode for each camera and saves the choices. Rows come
 * from a JSON string in the launching intent or, when it is absent, from a query sent with the
 * stored user id. Replies arrive on apiHandler and are told apart by the code each HttpResponse2
 * was built with. Edits live in the adapter's array, which the save request sends as is, and after
 * a successful save the same array goes back to the caller. A one-time guide overlay stays up
 * until it is tapped or back is pressed.
 */
package com.zalrerix.lelink2.messagesnew;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.AlarmSettingQueryRequest;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.api.ApiConfig;
import com.zalrerix.lelink2.api.CameraSetInfoRequest;
import com.zalrerix.lelink2.api.HttpResponse2;
import com.zalrerix.lelink2.base.LVBaseActivity;
import com.zalrerix.lelink2.util.LogUtil;
import com.zalrerix.lelink2.util.SnapshotManager;
import com.zalrerix.lelink2.util.ToastUtil;
import com.zalrerix.lelink2.widget.MessageDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LVMessagesAlarmSetting extends LVBaseActivity {
	private ListView cameraList;
	private AlarmSettingAdapter adapter;
	private String userId = "";
	private RelativeLayout titleBar;
	private RelativeLayout returnLayout;
	private RelativeLayout firstGuideLayout;
	private TextView helpText;
	private TextView finishText;
	private MessageDialog dialog;
	private ImageView firstGuideImage;
	private int settingCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before the content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messagesnew_alarm_setting);
		// May be null when no user id is stored; loadSettings checks for that before querying.
		userId = ApiClient.getSettings(this).getString("user_id", null);
		// apiHandler must exist before setUIHandler, which hands it to the adapter and, through
		// loadSettings, sends the first query with it.
		setApiHandler();
		setUIHandler();
	}

	@Override
	protected void setApiHandler() {
		apiHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// 1076 and 1079 are the codes given to the query and save HttpResponse2 objects
				// below; other codes are ignored.
				case 1076:
					handleQueryResponse(msg);
					break;
				case 1079:
					handleSaveResponse(msg);
					break;
				}
			}
		};
	}

	@Override
	protected void setUIHandler() {
		firstGuideLayout = (RelativeLayout) findViewById(R.id.iv_setting_first);
		firstGuideImage = (ImageView) findViewById(R.id.messages_alarm_setting_first);
		SnapshotManager.getInstance().loadResourceImage(
				R.drawable.messages_alarm_setting_first, firstGuideImage);

		// A stored 0, or no stored value, shows the guide. This tap and the back key both persist
		// 1 so it does not show again.
		settingCount = ApiClient.getSettings(this).getInt("settingcount", 0);
		if (settingCount == 0) {
			firstGuideLayout.setVisibility(View.VISIBLE);
			firstGuideLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					firstGuideLayout.setVisibility(View.GONE);
					settingCount = 1;
					if (ApiClient.getSettings(getApplicationContext()) != null) {
						ApiClient.getSettings(getApplicationContext()).edit()
								.putInt("settingcount", 1).commit();
					}
				}
			});
		} else {
			firstGuideLayout.setVisibility(View.GONE);
		}

		titleBar = (RelativeLayout) findViewById(R.id.main_actionbar);
		cameraList = (ListView) findViewById(R.id.camera_list);
		adapter = new AlarmSettingAdapter(this, apiHandler);
		cameraList.setAdapter(adapter);

		// 保存设置修改
		returnLayout = (RelativeLayout) findViewById(R.id.return_layout);
		returnLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaving with edits asks first: cancel drops them and closes, while confirm sends
				// the save, and the screen closes only after a successful save.
				if (adapter.isModified()) {
					dialog = new MessageDialog(LVMessagesAlarmSetting.this);
					dialog.setMessage("是否保存当前设置");
					dialog.setTwoButtonsAutoDismiss("取消", cancelListener,
							"确定", saveListener);
					dialog.show();
				} else {
					finish();
				}
			}
		});

		// 保存摄像机设置修改
		finishText = (TextView) findViewById(R.id.tv_finish);
		finishText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saves whatever the adapter holds, whether or not anything was changed.
				JSONArray dataList = adapter.getAlarmItems();
				CameraSetInfoRequest cameraSetInfoRequest = new CameraSetInfoRequest(
						userId, dataList);
				HttpResponse2 httpResponse2 = new HttpResponse2(1079);
				ApiClient.sendRequestWithAuth(apiHandler,
						cameraSetInfoRequest, httpResponse2);
			}
		});

		helpText = (TextView) findViewById(R.id.tv_help);
		helpText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		helpText.getPaint().setAntiAlias(true);
		final Spannable helpMessage = new SpannableString(
				"请点击 直播—设置—选择录像时间 开启录像功能");
		// Indices 4 to 16, end exclusive, cover the characters between the two spaces, so only the
		// menu path in the text is colored.
		helpMessage.setSpan(new ForegroundColorSpan(Color
				.parseColor("#DF4B59")), 4, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		helpText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final MessageDialog helpDialog = new MessageDialog(
						LVMessagesAlarmSetting.this);
				helpDialog.setTitle("帮助");
				helpDialog.setMessage(helpMessage);
				helpDialog.setLeftButton("知道了", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						helpDialog.dismiss();
					}
				});
				helpDialog.show();
			}
		});
		applyCurrentTheme();
		loadSettings();
	}

	@Override
	protected void applyCurrentTheme() {
		super.applyCurrentTheme();
		resourceManager.applyBackgroundColor(titleBar, "title_bar_color");
	}

	public void loadSettings() {
		// An intent extra takes precedence over a server query; malformed JSON in it is only
		// printed and the list stays as it was.
		String dataList = getIntent().getStringExtra("data_json");
		try {
			if (dataList == null) {
				if (userId == null) {
					Toast.makeText(this, R.string.self_user_id_not_found,
							Toast.LENGTH_SHORT).show();
				} else {
					AlarmSettingQueryRequest request = new AlarmSettingQueryRequest(
							userId);
					HttpResponse2 httpResponse = new HttpResponse2(1076);
					ApiClient.sendRequestWithAuth(apiHandler, request,
							httpResponse);
				}
			} else {
				JSONArray dataListItems = new JSONArray(dataList);
				adapter.setDataArray(dataListItems);
				adapter.notifyDataSetChanged();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void handleQueryResponse(Message msg) {
		if (validAPIResponseMessage(msg)) {
			try {

				JSONObject jsonObject = ((HttpResponse2) msg.obj).getJson();
				if (jsonObject.has("data")) {
					JSONArray dataList = jsonObject.getJSONArray("data");
					adapter.setDataArray(dataList);
					adapter.notifyDataSetChanged();
				} else {
					ToastUtil.showToast(LVMessagesAlarmSetting.this, "未读取到摄像机设置信息");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			ToastUtil.showToast(LVMessagesAlarmSetting.this,
					ApiConfig.getErrorMessage(msg.arg1, msg.arg2));
		}
	}

	private void handleSaveResponse(Message msg) {
		// Success needs both status 200 and code 2000; anything else shows the same failure toast.
		if (msg.arg1 == 200 && msg.arg2 == 2000) {
			try {
				MessageDialog messageDialog = new MessageDialog(LVMessagesAlarmSetting.this);
				// Not cancelable, so the only way out is the button, which returns the edited rows
				// as a string under dataList. Of the two setResult calls, the later one carrying
				// the intent is what the caller receives.
				messageDialog.setCancelable(false);
				messageDialog.setMessage("摄像机设置修改成功");
				messageDialog.setSingleButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setResult(RESULT_OK);
						JSONArray jsonArray = adapter.getAlarmItems();
						Intent intent = new Intent();
						intent.putExtra("dataList", jsonArray.toString());
						setResult(RESULT_OK, intent);
						LVMessagesAlarmSetting.this.finish();
					}
				});
				messageDialog.show();
			} catch (Exception e) {
				LogUtil.debug("LVMessagesAlarmSetting", e.toString());
			}
		} else {
			ToastUtil.showToast(LVMessagesAlarmSetting.this, "设置失败，请稍后再试");
		}
	}

	/**
	 * Uses the dialog field, which the back-arrow handler assigns just before showing the dialog
	 * that holds this listener.
	 */
	View.OnClickListener cancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dialog.dismiss();
			finish();
		}
	};
	
	View.OnClickListener saveListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			JSONArray dataList = adapter.getAlarmItems();
			CameraSetInfoRequest cameraSetInfoRequest = new CameraSetInfoRequest(
					userId, dataList);
			HttpResponse2 httpResponse2 = new HttpResponse2(1079);
			ApiClient.sendRequestWithAuth(apiHandler, cameraSetInfoRequest,
					httpResponse2);
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the guide is up, back only dismisses it and records it as seen, consuming the
		// event so the screen stays open.
		if (keyCode == KeyEvent.KEYCODE_BACK && settingCount == 0) {
			if (ApiClient.getSettings(this) != null) {
				ApiClient.getSettings(this).edit()
						.putInt("settingcount", 1).commit();
			}
			firstGuideLayout.setVisibility(View.GONE);
			settingCount = 1;
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
