/*
 * Runs the gesture-lock screen in one of four modes chosen by the TYPE extra: 0 sets a gesture, 1
 * changes it, 2 turns it off and 3 checks it, with 3 used when the extra is absent. onCreate loads
 * the stored gesture, arranges the title, tips and indicator for the mode, and builds a
 * GestureContentView. Its callback sends each finished drawing through the mode flags, which it
 * changes as it goes. In change mode a correct old gesture clears mIsReset, so later drawings
 * follow the two-step "set" path. Every mode that checks the old gesture shares one attempt
 * counter, and results are written to ApiClient.getSettings with commit().
 */
package com.nornevel.fund;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.base.LVBaseActivity;
import com.zalrerix.lelink2.widget.MessageDialog;
import com.nornevel.fund.common.AppUtil;
import com.nornevel.fund.widget.GestureContentView;
import com.nornevel.fund.widget.GestureDrawline;
import com.nornevel.fund.widget.LockIndicator;

/**
 * 手势密码的设置、修改、停用与检验界面。
 */
public class GestureEditActivity extends LVBaseActivity implements View.OnClickListener {

	private RelativeLayout return_layout;
	private ImageView backButton;
	private TextView page_title;

	//顶部提示
	private TextView mTextTip;
	//底部提示
	private TextView mTextTip1,mTextTip2,mTextTip3,mTextTip4,mTextTip5;
	private RelativeLayout tips;

	private ImageView login_logo;
	
	// 显示遮盖后的手机号
	private TextView text_mobile;
	
	private LockIndicator mLockIndicator;

	// 标题栏
	private RelativeLayout title_bar;

	private GestureContentView mGestureContentView;
	private RelativeLayout mGestureContainer;

	// 是第一次输入
	private boolean mIsFirstInput = true;
	// 第一次输入值
	private String mFirstPassword = null;
	// 是否是重置手势密码
	private boolean mIsReset = false;
	// 是否是停用手势密码
	private boolean mIsStop = false;
	// 是否是检验手势密码
	private boolean mIsCheck = false;

	/**
	 * Stored gesture read in onCreate; it stays "" when nothing is saved, and drawings are
	 * compared with it using equalsIgnoreCase.
	 */
	private String currentPassword="";

	/**
	 * Attempts left, shared by the change, turn-off and check branches; when it reaches 0 the user
	 * is locked out and must log in again.
	 */
	private int count= 5;

	private MessageDialog okDialog;

	private int type=0;
	
	/**
	 * When true, onKeyDown swallows the Back key. It is set from the start in check mode and after
	 * a lockout.
	 */
	private boolean isForbidden= false;
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesture_edit);

		
		// The key is built from the stored mobile value; for mobile "1234567" it is
		// "1234567--gesture", the same key used by saveGesture and the clearing methods.
		currentPassword= ApiClient.getSettings(this).getString(ApiClient.getSettings(this).getString("mobile", "") + "--gesture", "");

		page_title = (TextView) findViewById(R.id.page_title);
		mLockIndicator = (LockIndicator) findViewById(R.id.lock_indicator);
		text_mobile = (TextView) findViewById(R.id.text_mobile);
		mTextTip = (TextView) findViewById(R.id.text_tip);
		mTextTip1 = (TextView) findViewById(R.id.text_tip1);
		mTextTip2 = (TextView) findViewById(R.id.text_tip2);
		mTextTip3 = (TextView) findViewById(R.id.text_tip3);
		mTextTip4 = (TextView) findViewById(R.id.text_tip4);
		mTextTip5 = (TextView) findViewById(R.id.text_tip5);
		tips = (RelativeLayout) findViewById(R.id.tips);
		login_logo = (ImageView) findViewById(R.id.logo);
		// An intent with no TYPE extra opens check mode.
		type = getIntent().getIntExtra("TYPE", 3);

		// 手势密码界面
		mGestureContainer = (RelativeLayout) findViewById(R.id.gesture_container);

		// 显示类型 0 设置手势  1 重置手势 2停用手势 3 检验手势
		switch (type) {
			case 0:
				tips.setVisibility(View.INVISIBLE);
				break;
			// Change mode hides the indicator until the old gesture has been confirmed.
			case 1:
				mIsReset = true;
				//修改密码锁
				page_title.setText("修改密码锁");
				mLockIndicator.setVisibility(View.GONE);
				mTextTip.setVisibility(View.INVISIBLE);
				mTextTip1.setVisibility(View.VISIBLE);
				mTextTip2.setVisibility(View.VISIBLE);
				mTextTip3.setVisibility(View.VISIBLE);
				mTextTip4.setVisibility(View.GONE);
				mTextTip5.setVisibility(View.GONE);
				tips.setVisibility(View.VISIBLE);
				break;
			case 2:
				mIsStop = true;
				page_title.setText("停用密码锁");
				mLockIndicator.setVisibility(View.GONE);
				mTextTip.setVisibility(View.INVISIBLE);
				mTextTip1.setVisibility(View.VISIBLE);
				mTextTip2.setVisibility(View.VISIBLE);
				mTextTip3.setVisibility(View.VISIBLE);
				mTextTip4.setVisibility(View.GONE);
				mTextTip5.setVisibility(View.GONE);
				tips.setVisibility(View.VISIBLE);
				break;
			case 3:
				// Setting isForbidden here means Back cannot be used to leave the check screen.
				mIsCheck = true;
				isForbidden = true;
				title_bar = (RelativeLayout) findViewById(R.id.title_bar);
				title_bar.setVisibility(View.GONE);
				
				mLockIndicator.setVisibility(View.GONE);
				
				// dis[0] and dis[1] become the logo's width and height.
				int[] dis= AppUtil.get25ScreenDispaly(this);
				ViewGroup.LayoutParams params= login_logo.getLayoutParams();
				params.width= dis[0];
				params.height= dis[1];
				login_logo.setLayoutParams(params);
				login_logo.setVisibility(View.VISIBLE);
		
				text_mobile.setVisibility(View.VISIBLE);
				String mobile=ApiClient.getSettings(this).getString("mobile", "");
				// Shows only the last four characters, masked; this needs a stored mobile of at
				// least four characters, or substring throws.
				text_mobile.setText("****"+mobile.substring(mobile.length() - 4, mobile.length()));
				
				mTextTip.setVisibility(View.VISIBLE);
				mTextTip.setText("请输入护宅通手势密码");
				mTextTip1.setVisibility(View.GONE);
				mTextTip2.setVisibility(View.GONE);
				mTextTip3.setVisibility(View.GONE);
				mTextTip4.setVisibility(View.VISIBLE);
				mTextTip5.setVisibility(View.VISIBLE);
				tips.setVisibility(View.VISIBLE);
				
				// 新系统上将手势区域放到提示上方
				if(chkNewDev()){
					RelativeLayout.LayoutParams tp = (RelativeLayout.LayoutParams) mGestureContainer.getLayoutParams();
					tp.removeRule(RelativeLayout.CENTER_IN_PARENT);
					tp.addRule(RelativeLayout.ABOVE,tips.getId());
					tp.bottomMargin= 20;
					mGestureContainer.setLayoutParams(tp);
				}
				
				break;
			default:
				// finish() only schedules closing, so the rest of onCreate still runs for an
				// unknown type.
				doExit();
				break;
		}
		
		// The two "forgot gesture" tips offer a fresh login, while mTextTip5 simply closes the
		// screen.
		mTextTip3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showChooseReloginDialog();
			}
		});
		
		mTextTip4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showChooseReloginDialog();
			}
		});
		
		mTextTip5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doExit();
			}
		});
		
		return_layout = (RelativeLayout) findViewById(R.id.return_layout);
		backButton = (ImageView) findViewById(R.id.return_button);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doExit();
			}
		});

		// Clicking the wider return area forwards to the back button, so both exit the same way.
		return_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backButton.performClick();
			}
		});
		
		
		
		// 初始化手势区域，其中包含各手势的监听处理
		mGestureContentView = new GestureContentView(this, false, "", new GestureDrawline.GestureCallBack() {

			@Override
			public void onGestureCodeInput(String inputCode) {
				
				//个数小于4 输入错误
				if (!isInputPassValidate(inputCode)) {
					mTextTip.setVisibility(View.VISIBLE);
					mTextTip.setText(Html.fromHtml("<font color='#e04b59'>请连接至少4个点</font>"));
					mGestureContentView.clearDrawlineState(0l);
				}else{
					//重设手势密码
					if(mIsReset){
						//输入的密码正确
						if(currentPassword.equalsIgnoreCase(inputCode)){
							mIsReset= false;
							mLockIndicator.setVisibility(View.VISIBLE);
							mTextTip.setText("请绘制新的解锁图案，至少连接4个点");
							mTextTip.setVisibility(View.VISIBLE);
							mTextTip1.setVisibility(View.INVISIBLE);
							mTextTip2.setVisibility(View.GONE);
							mTextTip3.setVisibility(View.INVISIBLE);
							mGestureContentView.clearDrawlineState(0L);
							updateCodeList("");
						}else{
							//输入错误
							count--;
							if(count<=0){
								isForbidden= true;
								// doClear logs the user out, and showReloginDialog then also
								// clears the stored gesture and sets doLogout.
								doClear();
								showReloginDialog();
							}else{
								mTextTip.setVisibility(View.VISIBLE);
								mTextTip.setText(Html.fromHtml("<font color='#e04b59'>手势密码错误，还可以输入"+count+"次</font>"));
								mGestureContentView.clearDrawlineState(0L);
							}
						}
					}//停用手势密码
					else if(mIsStop){
						//输入的密码正确
						if (currentPassword.equalsIgnoreCase(inputCode)) {
							// Turning off succeeds by erasing the stored gesture inside
							// showStopSeccessDialog before its dialog appears.
							showStopSeccessDialog();
						} else { //输入错误
							count--;
							if(count<=0){
								isForbidden= true;
								doClear();
								showReloginDialog();
							}else{
								mTextTip.setVisibility(View.VISIBLE);
								mTextTip.setText(Html.fromHtml("<font color='#e04b59'>手势密码错误，还可以输入"+count+"次</font>"));
								mGestureContentView.clearDrawlineState(0L);
							}
						}
					}//检验手势密码
					else if(mIsCheck){
						//输入的密码正确
						if (currentPassword.equalsIgnoreCase(inputCode)) {
							// A correct check sets gestureDone and closes the screen.
							doAotoLogin();
						} else { //输入错误
							count--;
							if(count<=0){
								isForbidden= true;
								doClear();
								showReloginDialog();
							}else{
								mTextTip.setVisibility(View.VISIBLE);
								mTextTip.setText(Html.fromHtml("<font color='#e04b59'>手势密码错误，还可以输入"+count+"次</font>"));
								mGestureContentView.clearDrawlineState(0L);
							}
						}
					}else{
						// The first drawing is held only in memory; it is saved only after a
						// matching second drawing.
						if (mIsFirstInput) {	//首次输入
							mFirstPassword = inputCode;
							updateCodeList(inputCode);
							mGestureContentView.clearDrawlineState(0L);
							mTextTip.setText("再次绘制解锁图案");
						} else {	//二次绘制
							// This confirmation uses case-sensitive equals, unlike the
							// equalsIgnoreCase used against the stored gesture.
							if (inputCode.equals(mFirstPassword)) {
								//与第一次绘制一致
								saveGesture(mFirstPassword);
								showSuccessDialog();
							} else {	//与第一次绘制不一致
								mTextTip.setText(Html.fromHtml("<font color='#e04b59'>与上一次绘制不一致，请重新绘制</font>"));
								// 左右移动动画
								Animation shakeAnimation = AnimationUtils.loadAnimation(GestureEditActivity.this, R.anim.shake);
								mTextTip.startAnimation(shakeAnimation);
								mGestureContentView.clearDrawlineState(1300L);
								//清除上一次记录
								updateCodeList("");
							}
						}
						// This stays false after a mismatch, so each later drawing is compared
						// again with the same mFirstPassword rather than starting a new first
						// entry.
						mIsFirstInput = false;
					}
				}

			}

			@Override
			public void checkedSuccess() {
			}

			@Override
			public void checkedFail() {
			}

			@Override
			public void onGestureCodeInputChange(String inputCode) {
				// Mirrors the path onto the indicator while the drawing is still in progress.
				updateCodeListDrawing(inputCode);
			}
		});

		// 设置手势解锁显示到哪个布局里面
		mGestureContentView.setParentView(mGestureContainer);
		
		// Starts with an empty indicator; mLockIndicator is set up even in modes where it is
		// hidden.
		updateCodeList("");
	}

	

	protected void doAotoLogin() {
		// gestureDone is written for other screens to read; commit() writes it synchronously
		// before the activity finishes.
		ApiClient.getSettings(GestureEditActivity.this).edit().putBoolean("gestureDone", true).commit();		
		doExit();
	}



	protected void showChooseReloginDialog() {
		okDialog= new MessageDialog(this);
		okDialog.setTitle("忘记密码需重新登录");
		okDialog.setMessage("如果忘记手势密码，您可以重新登录护宅通。同时您之前设置的手势密码将会失效");
		okDialog.setTwoButtonsAutoDismiss("重新登录", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clears the gesture and flags the logout first, then the login data, and only
				// then closes the screen.
				doResetForRelogin();
				okDialog.dismiss();
				doClear();
				doExit();
			}
		}, "取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				okDialog.dismiss();
			}
		});
		okDialog.setCanceledOnTouchOutside(false);
		okDialog.show();
	}
	
	protected void doResetForRelogin() {
		// Writing "" makes the next onCreate read "no gesture", which matches currentPassword's
		// default.
		ApiClient.getSettings(this).edit().putString(ApiClient.getSettings(this).getString("mobile", "") + "--gesture", "").commit();
		ApiClient.getSettings(this).edit().putBoolean("doLogout", true).commit();
	}


	protected void showStopSeccessDialog() {
		ApiClient.getSettings(this).edit().putString(ApiClient.getSettings(this).getString("mobile", "") + "--gesture", "").commit();
		okDialog= new MessageDialog(this);
		okDialog.setTitle("您已成功停用手势密码");
		okDialog.setMessage("停用手势密码后，每次进入护宅通将不需要输入手势密码");
		okDialog.setLeftButton("知道了", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				okDialog.dismiss();
				doExit();
			}
		});
		okDialog.setCanceledOnTouchOutside(false);
		okDialog.show();
	}
	
	
	
	/**
	 * Called when the attempts run out. The dialog cannot be cancelled and isForbidden blocks
	 * Back, so only its button closes the screen.
	 */
	protected void showReloginDialog() {
		doResetForRelogin();
		okDialog= new MessageDialog(this);
		okDialog.setTitle("手势密码已失效");
		okDialog.setMessage("您连续5次输入了错误的手势密码，原手势密码已经失效。请您重新登录护宅通");
		okDialog.setLeftButton("重新登录", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				okDialog.dismiss();
				doExit();
			}
		});
		okDialog.setCanceledOnTouchOutside(false);
		okDialog.setCancelable(false);
		okDialog.show();
	}
	
	
	
	protected void showSuccessDialog() {
		okDialog= new MessageDialog(this);
		okDialog.setTitle("您已成功设置手势密码");
		okDialog.setMessage("只有输入正确的手势密码才能进入护宅通，当其他人使用您的手机时，能保护您的隐私");
		okDialog.setLeftButton("知道了", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				okDialog.dismiss();
				doExit();
			}
		});
		okDialog.setCanceledOnTouchOutside(false);
		okDialog.show();
	}

	private void saveGesture(String password) {
		String key = ApiClient.getSettings(this).getString("mobile", "") +"--gesture";
		ApiClient.getSettings(this).edit().putString(key, password).commit();
	}
	
	private void doExit(){
		finish();
	}

	/**
	 * Clears the saved password, marks the user logged out and sets doClearPassword, each through
	 * a separate commit().
	 */
	private void doClear() {
		if (ApiClient.getSettings(GestureEditActivity.this) != null) {
			ApiClient.getSettings(GestureEditActivity.this).edit().putString("password", "").commit();
			ApiClient.getSettings(GestureEditActivity.this).edit().putBoolean("isLogin", false).commit();
			ApiClient.getSettings(GestureEditActivity.this).edit().putBoolean("doClearPassword", true).commit();
		}
	}

	/**
	 * 更新指示器
	 *
	 */
	private void updateCodeList(String inputCode) {
		//设置指示器
		mLockIndicator.setPath(inputCode);
	}

	/**
	 * 更新指示器绘制
	 *
	 */
	private void updateCodeListDrawing(String inputCode) {
		//设置指示器
		mLockIndicator.setPathDrawing(inputCode);
	}

	/**
	 * 校验输入的手势密码，至少连接4个点
	 */
	private boolean isInputPassValidate(String inputCode) {

		// A null or empty code fails, and so does any code shorter than four characters.
		return !TextUtils.isEmpty(inputCode) && inputCode.length() >= 4;
	}
	
	@Override
	protected void setApiHandler() {
	}

	@Override
	protected void setUIHandler() {
	}
	

	@Override
	public void onClick(View v) {
	}
	
	/**
	 * API level 17 is where RelativeLayout.LayoutParams.removeRule was introduced.
	 */
	public static boolean chkNewDev() {    
	    return Build.VERSION.SDK_INT >= 17;
	} 
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes Back, so while isForbidden is set the user can leave only
		// through the dialog or tip actions.
		if(keyCode == KeyEvent.KEYCODE_BACK && isForbidden) {	
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
