/*
 * Shows a feedback form for a problem report or a product suggestion, picked by the "type" intent
 * extra, above a list of earlier feedback and the support phone and WeChat contact. onCreate wires
 * the views and a Handler, then sends two authorized requests. Their replies come back through
 * that Handler keyed by message code: 1101 fills the list and 1100 fills the contact texts.
 * Submitting checks the phone and the text and sends request 1041. On success it shows a dialog
 * whose callback, onChanged2, closes the screen.
 */
package com.zalrerix.lelink2.setting;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.api.ApiConfig;
import com.zalrerix.lelink2.api.ContactInfoRequest;
import com.zalrerix.lelink2.api.FeedbackListRequest;
import com.zalrerix.lelink2.api.FeedbackSubmitRequest;
import com.zalrerix.lelink2.api.HttpResponse2;
import com.zalrerix.lelink2.base.BaseSecondaryActivity;
import com.zalrerix.lelink2.util.CommonUtils;
import com.zalrerix.lelink2.util.Listener;
import com.zalrerix.lelink2.util.ToastUtil;
import com.zalrerix.lelink2.util.Validators;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LCFeedbackActivity extends BaseSecondaryActivity implements Listener{

	private String userId = "";
	/**
	 * Saved login phone from settings, which setUIHandler puts into the phone field.
	 */
	private String mobile = "";

	private EditText feedbackInput = null;
	private EditText phoneInput = null;
	private Button submitButton = null;
	private TextView wordCount = null;
	private LinearLayout hotPhoneLayout = null;
	private ListView feedbackList = null;
	private FeedbackQaAdapter feedbackAdapter = null;
	private TextView hotPhone = null;
	private TextView weixinNum = null;
	private ImageView contactIcon = null;

	/**
	 * Toggled by the contact icon; it is sent as "Y" when set and as an empty string otherwise.
	 */
	private boolean contactChecked = false;
    /**
     * Pixel height last computed by fitListViewHeight.
     */
    private int listHeight = 0;

    private String feedbackType;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        // Read before super.onCreate, so getTitleText already sees the type if the base class asks
        // for the title during its own setup.
        feedbackType = getIntent().getStringExtra("type");
        super.onCreate(savedInstanceState);
		userId = ApiClient.getSettings(getApplicationContext()).getString(
				"user_id", "");
		mobile = ApiClient.getSettings(getApplicationContext()).getString(
				"mobile", "");
		// The Handler must exist before setUIHandler, which passes it to the list adapter, and
		// before any request is sent.
		setApiHandler();
		setUIHandler();
		// Applied after setUIHandler because it styles submitButton, which is only looked up
		// there.
		this.applyCurrentTheme();

		initViews();
		initTitleSwitch();
	}

    @Override
    protected int getLayoutId(){
        return R.layout.lcfeedback_view;
    }

    @Override
    protected String getTitleText(){
        // Only type "2" gives the product-suggestion title; null, empty or any other value gets
        // the problem-feedback title.
        if(!TextUtils.isEmpty(feedbackType) && feedbackType.equals("2")){
            return "产品建议";
        }
        return "问题反馈";
    }

    @Override
    protected  void applyCurrentTheme(){
        super.applyCurrentTheme();

		resourceManager.applyBackground((View) submitButton, "login_button");
	}

	/**
	 * Asks for the earlier feedback list; the reply arrives in apiHandler as message 1101.
	 */
	private void initViews(){
		FeedbackListRequest request = new FeedbackListRequest();
		HttpResponse2 response = new HttpResponse2(1101);
		ApiClient.sendRequestWithAuth(this.apiHandler, request,
				response);
	}
	
	private void onFeedbackListResponse(Message msg) {
		// Only HTTP 200 with service code 2000 is used; any other reply leaves the list unchanged
		// and tells the user nothing.
		if (msg.arg1 == 200 && msg.arg2 == 2000) {
			HttpResponse2 response = (HttpResponse2) msg.obj;
			JSONObject json = response.getJson();
			try {
				JSONArray dataArray = json.getJSONArray("data");
				feedbackAdapter.setDataArray(dataArray);
				feedbackAdapter.notifyDataSetChanged();
				// Re-measures after new data so the list's fixed height fits the new rows.
				fitListViewHeight(feedbackList);
            } catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void initTitleSwitch() {
		ContactInfoRequest request = new ContactInfoRequest();
		HttpResponse2 response = new HttpResponse2(1100);
		ApiClient.sendRequestWithAuth(this.apiHandler,
				request, response);
	}

	private void onContactInfoResponse(Message msg) {

		// Same success check as the list. The tel and wx_no fields are shown, and optString puts
		// an empty string where a field is missing, while a missing "data" object throws and is
		// only logged.
		if (msg.arg1 == 200 && msg.arg2 == 2000) {
			HttpResponse2 response = (HttpResponse2) msg.obj;
			JSONObject json = response.getJson();
			try {
				JSONObject dataObject = json.getJSONObject("data");
				hotPhone.setText(dataObject.optString("tel"));
				weixinNum.setText(dataObject.optString("wx_no"));

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void onSubmitResponse(Message msg) {
		if (!validAPIResponseMessage(msg)) {
			ToastUtil.showToast(this,
					ApiConfig.getErrorMessage(msg.arg1, msg.arg2));
		}else{
			CommonUtils.showDialogWithCallback(this, "　　非常感谢，您的宝贵意见已经成功提交。", this);
		}
	}

	@SuppressLint("SimpleDateFormat")
	private void submitFeedback() {
		// Checks run in order: phone present, phone valid, text not blank. Only the first failure
		// is shown as a toast, and nothing is sent until all three pass.
		if (TextUtils.isEmpty(phoneInput.getText())) {
			ToastUtil.showToast(this, "请填写手机号码");
		} else if (!Validators
				.isValidPhone(phoneInput.getText().toString().trim())) {
			ToastUtil.showToast(this,
					this.getResources().getString(R.string.invalid_moible));
		} else if (feedbackInput.getText().toString().trim().length() == 0) {
			ToastUtil.showToast(this, "请填写您的宝贵意见和反馈再提交");
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Calendar calendar = Calendar.getInstance();
			String dateString = sdf.format(calendar.getTime());
			// Text and phone are sent trimmed, and the type comes straight from the intent extra,
			// so it is null when the screen was opened without one.
			FeedbackSubmitRequest feedbackRequest = new FeedbackSubmitRequest(
					feedbackInput.getText().toString().trim(),
					contactChecked ? "Y" : "", phoneInput.getText().toString()
							.trim(), this.getIntent()
							.getStringExtra("type"));
			HttpResponse2 response = new HttpResponse2(1041);
			ApiClient.sendRequestWithAuth(this.apiHandler,
					feedbackRequest, response);
		}
	}

	/**
	 * Callback from the success dialog; it closes the screen once the user confirms.
	 */
	@Override
	public void onChanged2(){
		finish();
	} //验证提交成功后的回调函数

	@Override
	protected void setApiHandler() {
		this.apiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Codes match the HttpResponse2 ids given when each request was sent; any other
				// code is ignored.
				switch (msg.what) {
				case 1101:
					onFeedbackListResponse(msg);
					break;
				case 1100:
					onContactInfoResponse(msg);
					break;
				case 1041:
					onSubmitResponse(msg);
					break;
				}
			};
		};
	}

	@Override
	protected void setUIHandler() {
		submitButton = (Button) this.findViewById(R.id.feedback_view_submit);
		submitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				submitFeedback();
			}
		});
		
		feedbackInput = (EditText) this.findViewById(R.id.feed_detail_input);
		wordCount = (TextView) this.findViewById(R.id.feed_detail_input_mun);
		hotPhoneLayout = (LinearLayout) this.findViewById(R.id.hot_phone_layout);
		phoneInput = (EditText) this.findViewById(R.id.phone_input);
		// mobile was read in onCreate before this call, so the field starts with the saved number,
		// or empty.
		phoneInput.setText(mobile);
		hotPhone = (TextView) this.findViewById(R.id.hot_phone);
		weixinNum = (TextView) this.findViewById(R.id.weixin_num);
		feedbackList = (ListView) this.findViewById(R.id.feedback_list);
		feedbackAdapter = new FeedbackQaAdapter(this, apiHandler);
		feedbackList.setAdapter(feedbackAdapter);
		// Sizes the list once for whatever the adapter holds before the server list arrives.
		fitListViewHeight(feedbackList);
		contactIcon = (ImageView) this.findViewById(R.id.iv_bcontact);
		contactIcon.setImageResource(R.drawable.more_sm_cs_unclick_red);
		contactIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				contactChecked = !contactChecked;
				if (contactChecked) {					
					contactIcon.setImageResource(R.drawable.more_sm_cs_click_red);
				} else {
					contactIcon
							.setImageResource(R.drawable.more_sm_cs_unclick_red);
				}
			}
		});
		feedbackInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Caps the text at 120 characters: j grows by 2 per character, so j/2 is the count
				// shown. For example, pasting up to 125 characters stops the loop at the 121st,
				// with count 121 and j 242, and deletes from index 120 to the end. That edit
				// re-enters this watcher, which now counts 120 and shows "120/120".
				if (!TextUtils.isEmpty(feedbackInput.getText())) {
					String inputString = feedbackInput.getText().toString().trim();
					int count = 0;
					char[] myStringChar = inputString.toCharArray();
					int i;
					int j = 0;
					for (i = 0; i < myStringChar.length; i++) {
						count++;	
						j += 2;					
						wordCount.setText((j / 2) + "/120");
						if (j > 240) {
							break;
						}						
					}
					if(j>240){
						s.delete(count - 1, inputString.length());
					}
				} else {
					wordCount.setText("0/120");
				}

			}
		});

		hotPhoneLayout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent phoneIntent = new Intent("android.intent.action.CALL",
						Uri.parse("tel:" + hotPhone.getText()));
				// The call starts only when CALL_PHONE is already granted; otherwise the tap does
				// nothing and no permission is requested.
				if (ActivityCompat.checkSelfPermission(LCFeedbackActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED){
					startActivity(phoneIntent);
				}
			}
		});

	}
	
	/**
	 * Fixes the ListView's height to the total of all its rows so every row shows at once. Each
	 * row is built and measured with unspecified specs, then one divider per gap is added: 3 rows
	 * of 100px with a 2px divider give 300 + 2*2 = 304.
	 */
	public void fitListViewHeight(ListView listView){
		ListAdapter listAdapter = listView.getAdapter();
		listHeight = 0;
		for(int i = 0; i<listAdapter.getCount(); i++){
			View itemView = listAdapter.getView(i, null, listView);
			itemView.measure(0,0);
			listHeight  += itemView.getMeasuredHeight();
		}
		listHeight += listView.getDividerHeight()*(listView.getCount()-1);
		ViewGroup.LayoutParams layParams = listView.getLayoutParams();
		layParams.height = listHeight;
		listView.setLayoutParams(layParams);
	}
}
