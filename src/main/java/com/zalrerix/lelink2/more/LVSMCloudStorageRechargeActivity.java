/*
 * Redeems a cloud-storage code for one of the user's cameras. onCreate sets up apiHandler, the
 * views and the theme, then loadCameras asks for the camera list; its reply fills the adapter and
 * picks the first camera, and a tap moves the pick. submitCode sends the trimmed code with the
 * picked camera's camera_id and locks the submit button until handleRechargeResponse unlocks it,
 * which on success clears the field and reloads the list.
 */
package com.zalrerix.lelink2.more;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.api.ApiConfig;
import com.zalrerix.lelink2.api.DeviceCardServiceRequest;
import com.zalrerix.lelink2.api.HttpResponse2;
import com.zalrerix.lelink2.api.WxpaySelect;
import com.zalrerix.lelink2.base.LVBaseActivity;
import com.zalrerix.lelink2.util.ToastUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

// 兑换码充值云存储
public class LVSMCloudStorageRechargeActivity extends LVBaseActivity {

	private RelativeLayout titleLayout;
	private RelativeLayout backLayout;
	private EditText codeEdit;
	private ListView cameraList;
	private LVSMCSCamerasListAdapter cameraAdapter;
	private Button submitButton;
	/**
	 * The camera whose camera_id the redemption sends; each list reply resets it to the first
	 * camera, or to null for an empty list, and null blocks submitCode.
	 */
	private JSONObject selectedCamera = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.more_smcs_recharge);
		// Must come before setUIHandler, since the adapter is built there with apiHandler and
		// would otherwise get whatever the field held before.
		setApiHandler();
		setUIHandler();
		applyCurrentTheme();
		loadCameras();
	}

	@Override
	protected void setApiHandler() {
		// Replies come back under the message code their HttpResponse2 was built with: 1081 for
		// the camera list, 10811 for a redemption; other codes are dropped.
		apiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1081:
					handleCamerasResponse(msg);
					break;
				case 10811:
					handleRechargeResponse(msg);
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	protected void setUIHandler() {
		titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
		backLayout = (RelativeLayout) findViewById(R.id.back);
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		codeEdit = (EditText) findViewById(R.id.recharge_code);
		cameraList = (ListView) findViewById(R.id.listCamera);
		cameraAdapter = new LVSMCSCamerasListAdapter(this, apiHandler);
		cameraList.setAdapter(cameraAdapter);
		cameraList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectCamera(position);
			}
		});
		submitButton = (Button) findViewById(R.id.summit);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitCode();
			}
		});
	}

	@Override
	protected void applyCurrentTheme() {
		super.applyCurrentTheme();
		resourceManager.applyBackgroundColor(titleLayout, "title_bar_color");
	}

	/** Marks the chosen camera's row; rows not laid out keep the mark the adapter gives them. */
	private void selectCamera(int position) {
		selectedCamera = cameraAdapter.getItemAt(position);
		// Only on-screen rows exist as child views, and child i sits at list position firstVisible
		// + i; with first visible 3, child 2 is position 5. Each row's tag is expected to be the
		// adapter's Holder.
		for (int i = 0; i < cameraList.getChildCount(); i++) {
			View row = cameraList.getChildAt(i);
			LVSMCSCamerasListAdapter.Holder holder = (LVSMCSCamerasListAdapter.Holder) row.getTag();
			int rowPosition = cameraList.getFirstVisiblePosition() + i;
			resourceManager.applyImage(holder.iv_select, rowPosition == position ? "more_sm_cs_click" : "more_sm_cs_unclick");
		}
	}

	// 获取摄像机
	private void loadCameras() {
		WxpaySelect command = new WxpaySelect();
		HttpResponse2 response = new HttpResponse2(1081, 1);
		ApiClient.sendRequestWithAuth(apiHandler, command, response);
	}

	private void handleCamerasResponse(Message msg) {
		// Only arg1 200 with arg2 2000 fills the list; 4061 gets the no-camera toast, and anything
		// else shows the server's message with the list unchanged.
		if (msg.arg1 == 200 && msg.arg2 == 2000) {
			JSONObject json = ((HttpResponse2) msg.obj).getJson();
			try {
				JSONArray cameras = json.getJSONArray("cameras");
				cameraAdapter.setDataArray(cameras);
				cameraAdapter.notifyDataSetChanged();
				// The first camera is chosen until the user taps another.
				selectedCamera = cameras.length() > 0 ? cameras.getJSONObject(0) : null;
				// The rows are not laid out yet right after notifyDataSetChanged, so marking the
				// first one waits for a post to the list; selectedCamera is checked again when it
				// runs.
				cameraList.post(new Runnable() {
					@Override
					public void run() {
						if (selectedCamera != null) {
							selectCamera(0);
						}
					}
				});
			} catch (JSONException e) {
				// A reply without a cameras array is only printed; the old list and pick stay.
				e.printStackTrace();
			}
		} else if (msg.arg1 == 200 && msg.arg2 == 4061) {
			ToastUtil.showToast(this, "该用户没有摄像机！");
		} else {
			ToastUtil.showToast(this, ApiConfig.getResultMessage(msg));
		}
	}

	// 兑换
	private void submitCode() {
		// Trimmed first, so a code of only spaces counts as empty.
		String code = codeEdit.getText().toString().trim();
		if (TextUtils.isEmpty(code)) {
			ToastUtil.showToast(this, "请输入兑换码");
			return;
		}
		if (selectedCamera == null) {
			ToastUtil.showToast(this, "您尚未绑定摄像机,请先绑定摄像机");
			return;
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("code_num", code));
		// optString yields an empty camera_id when the object lacks one, and that is sent as it
		// is.
		params.add(new BasicNameValuePair("camera_id", selectedCamera.optString("camera_id")));
		DeviceCardServiceRequest request = new DeviceCardServiceRequest(params);
		HttpResponse2 response = new HttpResponse2(10811, 1);
		ApiClient.sendRequestWithAuth(apiHandler, request, response);
		// Re-enabled by the reply, so one code is not sent twice.
		submitButton.setClickable(false);
	}

	private void handleRechargeResponse(Message msg) {
		// Unlocked before the result is looked at, so a failure leaves the button usable too.
		submitButton.setClickable(true);
		if (msg.arg1 == 200 && msg.arg2 == 2000) {
			ToastUtil.showToast(this, "兑换成功");
			codeEdit.setText("");
			// The camera's remaining days change, so the list is read again.
			loadCameras();
		} else {
			ToastUtil.showToast(this, ApiConfig.getResultMessage(msg));
		}
	}
}
