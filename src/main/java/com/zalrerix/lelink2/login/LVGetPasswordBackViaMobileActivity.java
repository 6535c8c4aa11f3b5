/*
 * Runs a two-step password recovery by mobile number. In the first step the user enters a number
 * and picks a country. In the second step the user requests an SMS captcha and enters it, and the
 * server checks it before the reset screen opens. Replies to every request sent here come back on
 * apiHandler under a what code: 1063 for the pre-check, 1032 for the send, 1034 for the verify and
 * 1126 for the country list. A self-posted message 1 drives the one-second countdown. The flags
 * inCaptchaStep, verifying, sendingCaptcha, countdown and timerRunning decide which clicks act.
 * foreignNumber chooses the domestic or the overseas request type. An SMS receiver registered in
 * onCreate fills in the captcha.
 */
package com.zalrerix.lelink2.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.api.ApiConfig;
import com.zalrerix.lelink2.api.CaptchaRequest;
import com.zalrerix.lelink2.api.CountryListRequest;
import com.zalrerix.lelink2.api.HttpResponse2;
import com.zalrerix.lelink2.api.OverseaPasswordResetCaptchaCheckRequest;
import com.zalrerix.lelink2.api.PasswordResetCaptchaCheck;
import com.zalrerix.lelink2.api.SendCaptchaRequest;
import com.zalrerix.lelink2.api.SendForeignCaptchaRequest;
import com.zalrerix.lelink2.base.LVBaseActivity;
import com.zalrerix.lelink2.util.CryptoUtil;
import com.zalrerix.lelink2.util.ToastUtil;
import com.zalrerix.lelink2.util.Validators;
import com.zalrerix.lelink2.widget.MessageDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//手机，取回密码
public class LVGetPasswordBackViaMobileActivity extends LVBaseActivity {

    private RelativeLayout returnLayout = null;
    private ImageView returnButton = null;
    private TextView hintText = null;
    private EditText mobileEdit = null;
    private EditText captchaEdit = null;
    private Button captchaButton = null;
    private TextView nextStepText = null;
    /**
     * True once the number has passed validation and the captcha views are shown; the back button
     * then returns to the number step instead of closing the screen.
     */
    private boolean inCaptchaStep = false;
    /**
     * Set while a captcha check is in flight; it blocks a second verify and the back button until
     * handleVerifyResult clears it.
     */
    private boolean verifying = false;
    /**
     * initialStep + 1, which is 2, is the request code for the country chooser; onActivityResult
     * treats any other request code as the reset screen's result.
     */
    private final int initialStep = 1;
    /**
     * Seconds left before another captcha may be requested; 0 means the captcha button is free. A
     * successful send sets it to 60.
     */
    private int countdown = 0;
    /**
     * True between the signed send request and its 1032 reply, so the captcha button ignores
     * clicks in that window.
     */
    private boolean sendingCaptcha = false;
    private Timer timer = null;
    private TimerTask timerTask = null;
    /**
     * True while a delayed tick message is pending, so handleCaptchaSent never starts a second
     * tick chain that would count down twice per second.
     */
    private boolean timerRunning = false;
    private TextView titleText = null;
    private TextView countryCodeText, countryNameText;
    private RelativeLayout countryBar;
    /**
     * Sorted country list that the chooser's result index points into; it is read from the
     * ApiClient cache and replaced when a fresh list arrives.
     */
    private List<CountryInfo> countries;
    private TextView noReceiveText;
    private IntentFilter smsFilter;
    private BroadcastReceiver smsReceiver;
    private CountryInfo selectedCountry;
    private final int readyStep = 1;
    /**
     * Matches a run of exactly six digits with no digit on either side: "code 123456." yields
     * 123456, while a seven-digit run yields nothing.
     */
    private String captchaPattern = "(?<!\\d)\\d{6}(?!\\d)";
    private final int finalStep = 2;
    private int selectedIndex = 0;
    /**
     * False when country code 86 is selected; it switches validation and requests between the
     * domestic and overseas forms.
     */
    private boolean foreignNumber = false;


    @Override
    protected void setApiHandler() {
        apiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Dispatches each reply by the what code that its request was sent with; code 1 is
                // the countdown tick.
                switch (msg.what) {
                    case 1:
                        onCountdownTick();
                        break;
                    case 1063:
                        handleCheckResult(msg);
                        break;
                    case 1032:
                        handleCaptchaSent(msg);
                        break;
                    case 1126:
                        handleCountryListResult(msg);
                        break;
                    case 1034:
                        handleVerifyResult(msg);
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Handles the 1063 pre-check. Only a reply of 200/2000 leads to the real SMS request, signed
     * with the server's time; any other reply shows the "too frequent" dialog instead.
     */
    protected void handleCheckResult(Message msg) {
        if (msg.arg1 == 200 && msg.arg2 == 2000) {
            try {

                // 用服务器时间生成发送验证码请求的签名
                final HttpResponse2 response = (HttpResponse2) msg.obj;
                JSONObject result = response.getJson().getJSONObject("result");
                String server_time = result.getString("server_time");
                // Formatting the epoch seconds at minute precision and parsing them back cuts the
                // seconds off, so a time 45 seconds past a minute loses those 45 seconds. Both
                // steps use the device time zone, so the zone cancels out.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH时mm分");
                String getTimeDateStr = sdf.format(Long.parseLong(server_time) * 1000);
                Date getTimeDate = sdf.parse(getTimeDateStr);
                long time = getTimeDate.getTime() / 1000;
                // The signature input is the decimal seconds string followed directly by the salt
                // bytes.
                String d1 = time + "";
                String d2 = "SIGN_SALT_PLACEHOLDER";
                byte[] date1 = d1.getBytes();
                byte[] date2 = d2.getBytes();
                byte[] result1 = new byte[date1.length + date2.length];
                System.arraycopy(date1, 0, result1, 0, date1.length);
                System.arraycopy(date2, 0, result1, date1.length, date2.length);

                String e1 = "SIGN_KEY_PLACEHOLDER";
                // CryptoUtil.encrypt is applied to e1's bytes and the joined bytes, and the result
                // is Base64-encoded without line breaks to give source, which travels with the
                // send request.
                byte[] key = CryptoUtil.encrypt(e1.getBytes(), result1);
                String source = new String(Base64.encode(key, Base64.NO_WRAP));

                // The button is disabled and relabelled before the send, so it cannot fire again
                // until handleCaptchaSent restores it or starts the countdown.
                showWaitProgress(true, "");
                sendingCaptcha = true;
                captchaButton.setText("验证码发送过程中");
                captchaButton.setTextSize(15);
                captchaButton.setEnabled(false);
                // Overseas numbers send the selected country number; domestic numbers send "0" in
                // that slot. Both replies come back as 1032.
                if (foreignNumber) {
                    SendForeignCaptchaRequest request = new SendForeignCaptchaRequest(mobileEdit.getText().toString().trim(), selectedCountry.getCountryNumber(), source);
                    HttpResponse2 response1 = new HttpResponse2(1032, 1);
                    ApiClient.sendRequestWithAuth(apiHandler, request, response1);
                } else {
                    SendCaptchaRequest request = new SendCaptchaRequest(mobileEdit.getText().toString().trim(), "0", source);
                    HttpResponse2 response1 = new HttpResponse2(1032, 1);
                    ApiClient.sendRequestWithAuth(apiHandler, request, response1);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            MessageDialog dialog = new MessageDialog(this);
            dialog.setCancelable(false);
            dialog.setMessageLeftAligned("获取验证码过于频繁，请您稍后重试！");
            dialog.setSingleButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // For domestic numbers, dismissing the dialog reveals the link for a captcha
                    // that has not arrived.
                    if (!foreignNumber)
                        noReceiveText.setVisibility(View.VISIBLE);
                }
            });
            dialog.show();
        }
    }

    /**
     * Handles every 1032 reply, whether it comes from the signed send or from the no-receive
     * request, and always clears the progress indicator and sendingCaptcha first.
     */
    private void handleCaptchaSent(Message msg) {
        showWaitProgress(false, "");
        sendingCaptcha = false;
        if (msg.arg1 == 200 && msg.arg2 == 2000) {
            hintText.setText(getResources().getString(R.string.get_password_sms_sent_hint) + mobileEdit.getText().toString());
            // Starts a 60-second cooldown. The first tick is posted only when no tick chain is
            // already running; a running chain simply continues from the new value.
            countdown = 60;
            if (!timerRunning) {
                apiHandler.sendEmptyMessageDelayed(1, 1000);
                timerRunning = true;
            }
            try {
                HttpResponse2 httpResponse2 = (HttpResponse2) msg.obj;
                // optString gives "" when the reply has no captcha field, so in that case the
                // field is cleared. Any failure reading the reply is swallowed.
                String     data          = httpResponse2.getJson().optString("captcha");
                captchaEdit.setText(data);
            } catch (Exception e) {
            }

        } else {
            // On failure the button is restored at once, because no countdown was started.
            ToastUtil.show(LVGetPasswordBackViaMobileActivity.this, ApiConfig.getResultMessage(msg));
            captchaButton.setEnabled(true);
            captchaButton.setText("获取验证码");
            captchaButton.setTextSize(15);
            // With error code 4015, domestic users are offered the no-receive link.
            if (msg.arg2 == 4015) {
                if (!foreignNumber)
                    noReceiveText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * On success, opens LVReSetPasswordActivity with the trimmed mobile, the captcha as typed and
     * the shown country code. Request code 1 routes its result to the branch of onActivityResult
     * that closes this screen.
     */
    private void handleVerifyResult(Message msg) {
        verifying = false;
        showWaitProgress(false, "");
        if (msg.arg1 == 200 && msg.arg2 == 2000) {
            Intent intent = new Intent(LVGetPasswordBackViaMobileActivity.this, LVReSetPasswordActivity.class);
            intent.putExtra("mobile", mobileEdit.getText().toString().trim());
            intent.putExtra("captcha", captchaEdit.getText().toString());
            intent.putExtra("code", countryCodeText.getText().toString());
            startActivityForResult(intent, 1);
        } else {
            ToastUtil.show(LVGetPasswordBackViaMobileActivity.this, ApiConfig.getErrorMessage(msg.arg1, msg.arg2));
        }
    }

    /**
     * Looks up every view and wires the click and focus listeners; it must run after
     * setContentView.
     */
    @Override
    protected void setUIHandler() {
        returnLayout = (RelativeLayout) findViewById(R.id.return_layout);
        returnButton = (ImageView) findViewById(R.id.return_button);
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button does nothing while a verify is in flight.
                if (!verifying) {
                    if (inCaptchaStep) {
                        hintText.setText(R.string.get_password_with_mobile_hint);
                        mobileEdit.setVisibility(View.VISIBLE);
                        countryBar.setVisibility(View.VISIBLE);
                        captchaEdit.setVisibility(View.INVISIBLE);
                        noReceiveText.setVisibility(View.GONE);
                        captchaButton.setVisibility(View.INVISIBLE);
                        titleText.setText(getResources().getString(R.string.get_password_with_mobile_title_0));
                        if (timerRunning) {
                            // removeCallbacksAndMessages(null) drops every pending message on
                            // apiHandler, not just the tick, and resetting countdown to 0 frees
                            // the captcha button at once.
                            apiHandler.removeCallbacksAndMessages(null);
                            timerRunning = false;
                        }
                        captchaButton.setEnabled(true);
                        captchaButton.setText("获取验证码");
                        captchaButton.setTextSize(15);
                        countdown = 0;
                        sendingCaptcha = false;
                        inCaptchaStep = false;
                    } else {
                        // In the number step, back cancels the screen.
                        apiHandler.removeCallbacksAndMessages(null);
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                }
            }
        });
        returnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The larger return area behaves exactly like the back icon.
                returnButton.performClick();
            }
        });

        titleText = (TextView) findViewById(R.id.page_title);
        hintText = (TextView) findViewById(R.id.get_password_text_hint);
        nextStepText = (TextView) findViewById(R.id.next_step);
        captchaButton = (Button) findViewById(R.id.get_captcha_button);
        mobileEdit = (EditText) findViewById(R.id.get_password_edit);
        captchaEdit = (EditText) findViewById(R.id.captcha);
        // Posts the same what = 1 tick that onCountdownTick handles; the null check covers
        // apiHandler after onActivityResult has cleared it.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                if (apiHandler != null) {
                    Message msg = apiHandler.obtainMessage();
                    msg.what = 1;
                    msg.sendToTarget();
                }
            }
        };

        timer = new Timer();
        countryBar = (RelativeLayout) findViewById(R.id.choose_country_bar);
        countryBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no cached country list, the tap only fetches the list (1126); the chooser
                // opens on a later tap, once handleCountryListResult has cached it.
                if (ApiClient.getDeviceList() == null || ApiClient.getDeviceList().size() == 0) {
                    requestCountryList();
                } else {
                    Intent intent = new Intent(LVGetPasswordBackViaMobileActivity.this, LVChooseCountryActivity.class);
                    startActivityForResult(intent, initialStep + 1);
                }
            }
        });
        countryCodeText = (TextView) findViewById(R.id.country_number);
        countryNameText = (TextView) findViewById(R.id.country_name);
        // The label defaults to code 86 and the mainland entry, but selectedCountry is set only by
        // selectDefaultCountry or by the chooser.
        countryCodeText.setText("86");
        countryNameText.setText("中国大陆");


        nextStepText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first click only validates the number and switches views; no captcha is
                // requested until the captcha button is pressed. The second click verifies.
                if (inCaptchaStep) {
                    verifyCaptcha();
                } else {
                    String message = getMobileInputError();
                    if (message != null) {
                        ToastUtil.show(LVGetPasswordBackViaMobileActivity.this, message);
                    } else {
                        inCaptchaStep = true;
                        hintText.setText(R.string.get_password_with_mobile_blank_captcha);
                        mobileEdit.setVisibility(View.INVISIBLE);
                        countryBar.setVisibility(View.INVISIBLE);
                        captchaEdit.setVisibility(View.VISIBLE);
                        captchaButton.setVisibility(View.VISIBLE);
                        titleText.setText(getResources().getString(R.string.get_password_with_mobile_title_1));
                    }
                }
            }
        });

        captchaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when no cooldown or send is in progress. It repeats the checks of
                // getMobileInputError and then sends the 1063 pre-check, whose reply triggers the
                // actual send.
                if (countdown == 0 && !sendingCaptcha) {
                    String errmessage = null;
                    if (mobileEdit.getText().toString().trim().length() == 0) {
                        errmessage = "手机号码不能为空";
                    } else if (!foreignNumber && !Validators.isValidPhone(mobileEdit.getText().toString().trim())) {
                        errmessage = "请输入合法的手机号码";
                    } else if (foreignNumber && Integer.parseInt(selectedCountry.getSortKey()) != 0 && mobileEdit.getText().toString().length() != Integer.parseInt(selectedCountry.getSortKey())) {
                        errmessage = "请输入合法的手机号码";
                    }

                    if (errmessage != null) {
                        ToastUtil.show(LVGetPasswordBackViaMobileActivity.this, errmessage);
                    } else {
                        CaptchaRequest request = new CaptchaRequest();
                        HttpResponse2 response1 = new HttpResponse2(1063, 1);
                        ApiClient.sendRequestWithAuth(apiHandler, request, response1);
                    }
                }
            }
        });

        noReceiveText = (TextView) findViewById(R.id.tv_no_receive);
        noReceiveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageDialog messageDialog = new MessageDialog(LVGetPasswordBackViaMobileActivity.this);
                messageDialog.setCancelable(false);
                messageDialog.setMessageLeftAligned(getString(R.string.camera_tv_no_receive));
                messageDialog.setSingleButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Confirming sends the domestic request with "1" and no signature. Its
                        // reply is handled as 1032, so success restarts the 60-second cooldown.
                        SendCaptchaRequest request = new SendCaptchaRequest(mobileEdit.getText().toString().trim(), "1", null);
                        HttpResponse2 response1 = new HttpResponse2(1032, 1);
                        ApiClient.sendRequestWithAuth(apiHandler, request, response1);
                    }
                });
                messageDialog.show();
            }
        });

        captchaEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // Leaving the field during the last 20 seconds of a domestic cooldown shows
                    // the link; focusing the field hides it.
                    if (countdown <= 20 && countdown > 0 && !foreignNumber)
                        noReceiveText.setVisibility(View.VISIBLE);
                } else {
                    noReceiveText.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Fetches the country list; the reply arrives as 1126.
     */
    protected void requestCountryList() {
        CountryListRequest request = new CountryListRequest();
        HttpResponse2 response = new HttpResponse2(1126);
        ApiClient.sendRequestWithAuth(apiHandler, request, response);
    }

    protected void handleCountryListResult(Message msg) {
        // Unlike the other handlers, any arg2 except -1 is accepted here.
        if (msg.arg1 == 200 && msg.arg2 != -1) {

            final HttpResponse2 response = (HttpResponse2) msg.obj;
            try {
                JSONArray jsonArray = response.getJson().getJSONArray("country");
                if (jsonArray != null && jsonArray.length() > 0) {
                    // Each parsed country is insertion-sorted into dic by getPinyin.
                    CountryInfo[] dic = new CountryInfo[jsonArray.length()];
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject temp = (JSONObject) jsonArray.get(i);
                        CountryInfo addCountry = new CountryInfo();
                        addCountry.setCountryEn(temp.getString("abbre"));
                        addCountry.setCountryNumber(temp.getString("country_code"));
                        addCountry.setCountryId(temp.getString("country_id"));
                        addCountry.setCountryName(temp.getString("name_cn"));
                        addCountry.setIsoCode(temp.getString("name_en"));
                        addCountry.setSortKey(temp.getString("phone_length"));
                        addCountry.setRegion(temp.getString("phone_rule"));



                        //按名称有序插入
                        int j = 0;
                        // dic[0..i-1] is already sorted. For example, with dic = [B, D] and C
                        // arriving at i = 2: B < C moves j to 1, D is not less than C, so C takes
                        // slot 1, D shifts to slot 2, and the final store puts D at dic[2], giving
                        // [B, C, D]. An equal key goes before the existing entry.
                        while (j < i) {
                            if (dic[j].getPinyin().compareTo(addCountry.getPinyin()) < 0) {
                                j++;
                            } else {
                                CountryInfo temp1 = addCountry;
                                do {
                                    addCountry = dic[j];
                                    dic[j++] = temp1;
                                    temp1 = addCountry;
                                } while (j < i);
                                break;
                            }
                        }
                        dic[j] = addCountry;
                    }

                    countries = new ArrayList<>();
                    for (int i = 0; i < dic.length; i++) {
                        countries.add(dic[i]);
                    }

                    if (countries == null || countries.size() == 0) {
                        ToastUtil.show(getApplicationContext(), "无法获取国家代码列表，请检查您的网络");
                        ApiClient.setDeviceList((List<CountryInfo>) null);
                    } else {
                        // Caching the list makes later country-bar taps open the chooser; the
                        // field countries is also replaced, and chooser indexes refer to this
                        // order.
                        ApiClient.setDeviceList(countries);
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            ToastUtil.show(LVGetPasswordBackViaMobileActivity.this, ApiConfig.getErrorMessage(msg.arg1, msg.arg2));
        }
    }

    /**
     * Each tick lowers countdown by one and reposts itself one second later until it reaches 0.
     * Going from 60 to 59, for example, shows "59秒后重新获取". At 0 the button is re-enabled and
     * timerRunning is cleared.
     */
    private void onCountdownTick() {
        if (countdown != 0) {
            countdown--;
            if (countdown == 0) {
                captchaButton.setText("获取验证码");
                captchaButton.setTextSize(15);
                captchaButton.setEnabled(true);
                timerRunning = false;
            } else {
                captchaButton.setText(countdown + "秒后重新获取");
                captchaButton.setTextSize(15);
                apiHandler.sendEmptyMessageDelayed(1, 1000);
            }
            // The link appears at exactly 20 for domestic numbers and is hidden above 20; below 20
            // it keeps whatever state it has.
            if (countdown == 20 && !foreignNumber) {
                noReceiveText.setVisibility(View.VISIBLE);
            } else if (countdown <= 60 && countdown > 20) {
                noReceiveText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The verifying flag blocks a second submit. A blank captcha shows a toast and releases the
     * flag; otherwise the check is sent as 1034, and overseas checks add the country number.
     */
    private void verifyCaptcha() {
        if (!verifying) {
            verifying = true;
            Editable captcha = captchaEdit.getText();
            if (captcha.toString().trim().length() == 0) {
                ToastUtil.show(LVGetPasswordBackViaMobileActivity.this, getResources().getString(R.string.get_password_with_mobile_blank_captcha));
                verifying = false;
            } else {
                showWaitProgress(true, "");
                if (foreignNumber) {
                    OverseaPasswordResetCaptchaCheckRequest request = new OverseaPasswordResetCaptchaCheckRequest(mobileEdit.getText().toString().trim(), selectedCountry.getCountryNumber(), captchaEdit.getText().toString());
                    HttpResponse2 response = new HttpResponse2(1034);
                    ApiClient.sendRequestWithAuth(apiHandler, request, response);
                } else {
                    PasswordResetCaptchaCheck request = new PasswordResetCaptchaCheck(mobileEdit.getText().toString().trim(), captchaEdit.getText().toString());
                    HttpResponse2 response = new HttpResponse2(1034);
                    ApiClient.sendRequestWithAuth(apiHandler, request, response);
                }
            }
        }
    }

    /**
     * Returns null when the number is acceptable; otherwise it returns the message of the first
     * rule that fails.
     */
    private String getMobileInputError() {
        String errmessage = null;
        if (mobileEdit.getText().toString().trim().length() == 0) {
            errmessage = "手机号码不能为空";
        } else if (!foreignNumber && !Validators.isValidPhone(mobileEdit.getText().toString().trim())) {
            errmessage = "请输入合法的手机号码";
        } else if (foreignNumber && Integer.parseInt(selectedCountry.getSortKey()) != 0 && mobileEdit.getText().toString().length() != Integer.parseInt(selectedCountry.getSortKey())) {
            errmessage = "请输入合法的手机号码";
        }

        return errmessage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.get_password_back_via_mobile);
        // The handler is created before the listeners that post to it, and the cached country list
        // is read before the default country is chosen.
        setApiHandler();
        setUIHandler();
        applyCurrentTheme();
        countries = ApiClient.getDeviceList();
        selectDefaultCountry();

        smsFilter = new IntentFilter();
        smsFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
        // The highest priority places this receiver first when the SMS broadcast is delivered in
        // order.
        smsFilter.setPriority(Integer.MAX_VALUE);
        smsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each PDU is parsed separately. Only bodies containing both the expected brand
                // text and the reset-captcha phrase, and with a non-empty sender, are used, and a
                // later matching part overwrites an earlier one.
                Object[] pdus = (Object[]) intent.getExtras().get("pdus");
                for (Object pdu : pdus) {
                    SmsMessage message = SmsMessage.createFromPdu((byte[]) pdu);
                    String content = message.getMessageBody();
                    String sender = message.getOriginatingAddress();
                    if (content.contains("示例公司") && content.contains("密码重置验证码") && !TextUtils.isEmpty(sender)) {
                        String captcha = extractCaptcha(content);
                        if (!TextUtils.isEmpty(captcha)) {
                            captchaEdit.setText(captcha);
                        }
                    }
                }
            }
        };
        // Stays registered for the activity's lifetime; onDestroy unregisters it.
        registerReceiver(smsReceiver, smsFilter);
    }

    @Override
    protected void applyCurrentTheme() {
        super.applyCurrentTheme();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The chooser's resultCode is used directly as the index into countries; for example, a
        // resultCode of 3 selects countries.get(3). Code "86" marks the number as domestic.
        if (requestCode == initialStep + 1) {
            if (resultCode != RESULT_OK) {
                selectedIndex = resultCode;
                selectedCountry = countries.get(selectedIndex);
                countryNameText.setText(selectedCountry.getCountryName());
                countryCodeText.setText(selectedCountry.getCountryNumber());
                if (selectedCountry.getCountryNumber().equalsIgnoreCase("86")) {
                    foreignNumber = false;
                } else {
                    foreignNumber = true;
                }
            }
        } else {
            // Any other request code is the reset screen's result. Pending messages are dropped,
            // the handler is released, and the same result code is passed up as this screen
            // closes.
            if (timerRunning) {
                if (timer != null) {
                    timer.cancel();
                }
            }

            apiHandler.removeCallbacksAndMessages(null);
            apiHandler = null;
            setResult(resultCode);
            finish();
        }
    }

    @Override
    public void onReturnKeyDown() {
        // The hardware back key follows the same path as the back icon.
        returnButton.performClick();
    }

    /**
     * Returns the first six-digit match, or null when the content is empty or has no match.
     */
    private String extractCaptcha(String content) {
        String captcha = null;
        if (!TextUtils.isEmpty(content)) {
            Pattern pattern = Pattern.compile(captchaPattern);
            Matcher matcher = pattern.matcher(content);
            if (matcher.find()) {
                captcha = matcher.group();
            }
        }

        return captcha;
    }

    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
            // Nulling the receiver keeps it from being unregistered twice.
            smsReceiver = null;

        }
        super.onDestroy();
    }

    /**
     * Selects the entry named 中国大陆 if the list has one. When no entry matches, selectedCountry
     * stays null, which the domestic paths never read.
     */
    private void selectDefaultCountry() {
        if (countries != null) {
            for (int i = 0; i < countries.size(); i++) {
                if (countries.get(i).getCountryName().equalsIgnoreCase("中国大陆")) {
                    selectedIndex = i;
                    selectedCountry = countries.get(i);
                }
            }
        }
    }
}
