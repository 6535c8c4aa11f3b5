/*
 * Lets the user change the account password. The current password typed by the user is checked
 * against the one stored locally in DES-encrypted form, the new password is checked for length and
 * confirmation, and then a modify request is sent. The reply arrives on the handler under code
 * 1022. On success the new password is encrypted and saved locally, and a dialog closes the page
 * when confirmed; on failure a dialog shows the error for the status codes. The layout and title
 * come from overrides supplied to BaseSecondaryActivity.
 */
package com.zalrerix.lelink2.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.api.ApiConfig;
import com.zalrerix.lelink2.api.HttpResponse2;
import com.zalrerix.lelink2.api.PasswordModifyRequest;
import com.zalrerix.lelink2.base.BaseSecondaryActivity;
import com.zalrerix.lelink2.util.ConfirmDialog;
import com.zalrerix.lelink2.util.DesCipher;
import com.zalrerix.lelink2.util.ToastUtil;
import com.zalrerix.lelink2.widget.MessageDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LVModifyPasswordActivity extends BaseSecondaryActivity implements
		DialogInterface.OnShowListener {

	private EditText newPasswordEdit;
	private EditText confirmPasswordEdit;
	private EditText currentPasswordEdit;
	private TextView accountContent;
	private TextView accountHint;
	private Button commitButton;

	public LVModifyPasswordActivity() {
		super();
		newPasswordEdit= null;
		confirmPasswordEdit = null; 
		currentPasswordEdit = null;
		accountContent = null;
		accountHint = null;
		commitButton = null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handler comes first because the commit button sends through apiHandler.
		setApiHandler();
		setUIHandler();
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.change_password;
	}

	@Override
	protected void setApiHandler() {
		apiHandler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 1022:
					handleChangeResult(msg);
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	}
	@Override
	protected String getTitleText() {
		return "输入密码";
	}
	@Override
	protected void setUIHandler() {
		accountHint = (TextView) findViewById(R.id.account_hint);
		accountContent = (TextView) findViewById(R.id.account_content);
		String mobile = ApiClient.getSettings(this).getString("mobile", "");
		accountContent.setText(mobile);
		newPasswordEdit = (EditText) findViewById(R.id.new_password_edit);
		confirmPasswordEdit = (EditText) findViewById(R.id.confirm_password_edit);
		currentPasswordEdit = (EditText) findViewById(R.id.current_password_edit);
		commitButton = (Button) findViewById(R.id.change_password_commit_button);

		confirmPasswordEdit
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Pressing Done on the confirm field hides the keyboard and submits as if
						// commit had been tapped; returning true consumes the action.
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							InputMethodManager imm = (InputMethodManager) v
									.getContext().getSystemService(
											Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
							commitButton.performClick();
							return true;
						}
						return false;
					}
				});

		commitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean valid = true;
				String info = "";
				// Accepts 6 to 16 characters of any kind except line terminators: "abc12" fails
				// and "abc123" passes.
				Pattern pattern = Pattern.compile("^.{6,16}$");
				Matcher matcher = pattern.matcher(newPasswordEdit.getText().toString());
				String currentcodeString = currentPasswordEdit.getText().toString();
				if (TextUtils.isEmpty(currentcodeString)) {
					info = "当前密码不能为空！";
					valid = false;
				} else {
					// The stored password is decrypted with a fixed key; if decryption throws, the
					// raw stored string is used for the comparison.
					String codeString = ApiClient.getSettings(
							LVModifyPasswordActivity.this).getString("password", "");
					try {
						codeString = DesCipher.decrypt(codeString,
								"YOUR_DES_KEY");
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The checks run in order and only the first failing check's message is shown.
					if (!currentcodeString.equals(codeString)) {
						info = "当前密码错误";
						valid = false;
					} else if (TextUtils.isEmpty(newPasswordEdit.getText())) {
						info = "新密码不能为空！";
						valid = false;
					} else if (!matcher.find()) {
						info = "新密码长度应在6到16位之间";
						valid = false;
					} else if (TextUtils
							.isEmpty(confirmPasswordEdit.getText())) {
						info = "重复密码不能为空！";
						valid = false;
					} else if (!newPasswordEdit.getText().toString()
							.equals(confirmPasswordEdit.getText().toString())) {
						info = "两次密码不相同";
						valid = false;
					}
				}
				if (valid == false) {
					ToastUtil.show(getApplicationContext(), info);
				} else {
					// Sends the stored password after the same decryption as above, which after
					// validation matches what the user typed.
					String currentPassword = ApiClient.getSettings(
							LVModifyPasswordActivity.this).getString("password", "");
					if (!TextUtils.isEmpty(currentPassword)) {
						try {
							currentPassword = DesCipher.decrypt(
									currentPassword, "YOUR_DES_KEY");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					PasswordModifyRequest request = new PasswordModifyRequest(
							currentPassword, newPasswordEdit.getText()
									.toString());
					HttpResponse2 response = new HttpResponse2(
							1022);
					ApiClient.sendRequestWithAuth(apiHandler, request, response);
				}
			}
		});
	}

	private void handleChangeResult(Message msg) {
		MessageDialog mDialog = new MessageDialog(this);
		if(validAPIResponseMessage(msg)) {
			if (ApiClient.getSettings(this) != null) {
				try {
					// Saves the new password so that the next change is validated against it.
					ApiClient
							.getSettings(this)
							.edit()
							.putString(
									"password",
									DesCipher.encrypt(newPasswordEdit
											.getText().toString(),
											"YOUR_DES_KEY")).commit();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			mDialog.setMessage((CharSequence) "密码修改成功");
			mDialog.setSingleButton("确定", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LVModifyPasswordActivity.this.finish();
				}
			});
		}else {
			String resultStr = ApiConfig.getErrorMessage(msg.arg1, msg.arg2);
			mDialog.setMessage((CharSequence) resultStr);
			// With a null listener, the button does nothing beyond what MessageDialog itself does.
			mDialog.setSingleButton("确定", null);
		}
		mDialog.setCancelable(false);
		mDialog.show();
	}

	@Override
	public void onShow(DialogInterface dialog) {
		ConfirmDialog ConfirmDialog = (ConfirmDialog) dialog;
		ConfirmDialog.setSingleButtonMode(true);
		ConfirmDialog.setActionText(ConfirmDialog.getStringExtra("content"));
	}
}
