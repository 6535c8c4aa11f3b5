/*
 * Shows the release notes for the installed app version. onCreate reads the package's version name
 * and sends it to the server. The reply comes back on the handler under code 1112 and fills a
 * scrollable text view. If the version name cannot be read, the page shows a toast and closes.
 */
package com.zalrerix.lelink2.setting;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.api.GetUpgradeInfoRequest;
import com.zalrerix.lelink2.api.HttpResponse2;
import com.zalrerix.lelink2.base.LVBaseActivity;

import org.json.JSONObject;

public class LCVersionInfoActivity extends LVBaseActivity {

	private RelativeLayout returnLayout;
	private ImageView returnButton;
	private TextView versionInfoText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before any content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lcversioninfo_view);
		setApiHandler();
		setUIHandler();
		PackageManager packageManager = getPackageManager();
		try {
			String versionName = packageManager.getPackageInfo(
					getPackageName(), 0).versionName;
			requestVersionInfo(versionName);
		} catch (PackageManager.NameNotFoundException e) {
			Toast.makeText(this, "获取程序版本错误！", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	protected void setApiHandler() {
		apiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1112:
					handleVersionInfo(msg);
					break;

				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	@Override
	protected void setUIHandler() {
		returnLayout = (RelativeLayout)findViewById(R.id.return_layout);
		returnButton = (ImageView)findViewById(R.id.return_button);
		returnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		returnLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				returnButton.performClick();
			}
		});
		versionInfoText = (TextView) findViewById(R.id.versioninfo);
		// Lets the text view scroll long content by itself.
		versionInfoText.setMovementMethod(ScrollingMovementMethod.getInstance());
		applyCurrentTheme();
	}

	private void requestVersionInfo(String versionName) {
		GetUpgradeInfoRequest versionRequest = new GetUpgradeInfoRequest(versionName);
		HttpResponse2 returnMessage = new HttpResponse2(
				1112);
		ApiClient.sendRequestWithAuth(apiHandler, versionRequest,
				returnMessage);
	}

	private void handleVersionInfo(Message message) {

		// Other replies leave the text empty without any message.
		if (message.arg1 == 200 && message.arg2 == 2000) {
			String contentString = "";
			HttpResponse2 r = (HttpResponse2) message.obj;
			try {
				JSONObject json = r.getJson();
				JSONObject dataObject = json.getJSONObject("data");
				// optString returns "" when "content" is missing; a missing "data" object throws
				// and is swallowed, so the view stays unchanged.
				contentString = dataObject.optString("content");
				versionInfoText.setText(contentString);
			} catch (Exception e) {

			}

		}
	}
}
