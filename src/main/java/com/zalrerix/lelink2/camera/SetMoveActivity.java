/*
 * Edits a camera's motion alarm settings: an alarm interval picked from five labelled options, and
 * an alarm schedule of all day, day, night or off. The initial values arrive as intent extras. The
 * schedule is held in three string fields that the option clicks overwrite and that
 * refreshAlarmViews redraws from. Pressing the title button sends the schedule as a JSON string,
 * plus the selected interval level, in one authenticated request tagged 1113. On success,
 * apiHandler returns the saved values to the caller with RESULT_OK; Back finishes with
 * RESULT_CANCELED and sends nothing.
 */
package com.zalrerix.lelink2.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.api.ApiConfig;
import com.zalrerix.lelink2.api.CameraRecordSettingRequest;
import com.zalrerix.lelink2.api.HttpResponse2;
import com.zalrerix.lelink2.base.LVBaseActivity;
import com.zalrerix.lelink2.util.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetMoveActivity extends LVBaseActivity {
    private RelativeLayout titleLayout;
    private TextView titleText;
    private TextView titleButton;
    private RelativeLayout backLayout;
    /**
     * Two reusable rows that initAlarmItems configures by index, so reordering this array changes
     * which row gets which label and which one owns statusText.
     */
    private  int[] alarmItemIds = new int[]{
            R.id.move_alarm_space,R.id.move_alarm_push,
    };
    private TextView statusText;
    private TextView explainText;
    private TextView explainSecondText;
    private LinearLayout frequencyLayout;
    private TextView frequencyText1;
    private TextView frequencyText2;
    private TextView frequencyText3;
    private TextView frequencyText4;
    private TextView frequencyText5;
    private String cameraId;
    /**
     * Interval level counted from 1, taken from the intent, overwritten from the current selection
     * when saving, and returned in the result.
     */
    private String frequencyLevel="";
    /**
     * JSON array text whose first five integers, in seconds, become the labels of the five
     * interval options.
     */
    private String jsonFrequencyInfo="";
    private String alarmSwitch;//移动报警开关     Y N
    private String alarmStartTime;
    private String alarmEndTime;
    private ImageView closeImg;
    private ImageView allDayImg;
    private ImageView dayImg;
    private ImageView nightImg;
    private RelativeLayout allDayOption;
    private RelativeLayout dayOption;
    private RelativeLayout nightOption;
    private RelativeLayout closeOption;
    private TextView allDayText;
    private TextView dayText;
    private TextView nightText;
    private TextView closeText;
    /**
     * Compared against alarmStartTime and alarmEndTime in refreshAlarmViews, while the click
     * handlers assign the same values as literals, so both places must change together.
     */
    private final String allDayStartTime    = "00:00";
    private final String dayStartTime       = "06:00";
    private final String dayEndTime         = "18:00";
    private final String allDayEndTime      = "24:00";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to come before setContentView, because the window rejects
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lcsetting_view_move);
        Intent intent = getIntent();
        if (intent != null) {
            cameraId = intent.getStringExtra("camera_id");
            frequencyLevel = intent.getStringExtra("frequency_level");
            jsonFrequencyInfo = intent.getStringExtra("jsonFrequencyInfo");
            alarmSwitch = intent.getStringExtra("alarm_switch");
            alarmStartTime = intent.getStringExtra("alarm_starttime");
            alarmEndTime = intent.getStringExtra("alarm_endtime");
        }
        // Extras are read first because setUIHandler draws the initial interval selection and
        // schedule state from these fields.
        setApiHandler();
        setUIHandler();
        // Runs last because it styles frequencyText1 to 5, which are only looked up inside
        // setUIHandler.
        applyCurrentTheme();
    }

    @Override
    protected void applyCurrentTheme() {
        super.applyCurrentTheme();
        // The two outer options get end-cap backgrounds and the middle three share one.
        resourceManager.applyBackground((View) frequencyText1, "draw_frequency_left");
        resourceManager.applyBackground((View) frequencyText2, "draw_frequency_model");
        resourceManager.applyBackground((View) frequencyText3, "draw_frequency_model");
        resourceManager.applyBackground((View) frequencyText4, "draw_frequency_model");
        resourceManager.applyBackground((View) frequencyText5, "draw_frequency_right");
    }

    /**
     * Hides the arrow and second label in each row, labels row 0 as the interval row and row 1 as
     * the push row, and binds statusText to row 1's extra label.
     */
    private void initAlarmItems() {
        for(int i = 0;i<alarmItemIds.length;i++){
            View view = findViewById(alarmItemIds[i]);
            ImageView rightImg = (ImageView) view.findViewById(R.id.next_iv);
            rightImg.setVisibility(View.GONE);
            TextView nextTvSecond = (TextView) view.findViewById(R.id.second_tv);
            nextTvSecond.setVisibility(View.GONE);
            TextView nextTvFirst = (TextView) view.findViewById(R.id.first_tv);
            ImageView line = (ImageView) view.findViewById(R.id.line);
            switch (i){
                case 0:
                    nextTvFirst.setText("移动侦测报警间隔");
                    line.setVisibility(View.GONE);
                    break;
                case 1:
                    nextTvFirst.setText("移动侦测报警推送");
                    statusText = (TextView) view.findViewById(R.id.first_other_tv);
                    statusText.setVisibility(View.VISIBLE);
                    break;
            }
        }

    }

    @Override
    protected void setApiHandler() {
        apiHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what)
                {
                    // Matches the code given to HttpResponse2 in saveSettings, so only the save
                    // reply is handled here.
                    case 1113:
                        handleSaveResponse(msg);
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    @Override
    protected void setUIHandler() {
        titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
        titleText = (TextView) findViewById(R.id.titlename);
        titleText.setText("移动报警侦测");
        titleButton = (TextView) findViewById(R.id.titlebtn);
        titleButton.setVisibility(View.VISIBLE);
        titleButton.setText("完成");
        titleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveSettings();
            }
        });
        backLayout= (RelativeLayout) findViewById(R.id.back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves without saving, so any option clicks made on this screen are discarded.
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
        // Must run before the refreshAlarmViews call below, which writes to statusText.
        initAlarmItems();
        explainText = (TextView) findViewById(R.id.explain);
        explainText.setText("当摄像机侦测到异常情况，会向您的手机发送报警通知，您可以设定移动报警间隔，间隔越短，报警越频繁。");
        explainSecondText = (TextView) findViewById(R.id.explain_2);
        explainSecondText.setText("开启报警，在选择的时间范围内，摄像机侦测到异常情况后，会向您的手机发送报警通知。");
        frequencyLayout = (LinearLayout) findViewById(R.id.more_net_frequency_layout);
        frequencyLayout.setVisibility(View.VISIBLE);
        // A stored level of "0" is shown as option 3, a null or empty level selects option 1, and,
        // for example, "2" selects the second option.
        if(!"".equals(frequencyLevel) && frequencyLevel!=null){
            if(frequencyLevel.equals("0")){
                frequencyLevel = "3";
            }
            // Selection runs before the frequencyText fields are assigned; it works on
            // frequencyLayout's children directly.
            selectFrequency(Integer.valueOf(frequencyLevel));
        } else {
            selectFrequency(1);
        }
        frequencyText1 = (TextView) findViewById(R.id.more_net_frequency_1);
        frequencyText2 = (TextView) findViewById(R.id.more_net_frequency_2);
        frequencyText3 = (TextView) findViewById(R.id.more_net_frequency_3);
        frequencyText4 = (TextView) findViewById(R.id.more_net_frequency_4);
        frequencyText5 = (TextView) findViewById(R.id.more_net_frequency_5);

        closeImg = (ImageView) findViewById(R.id.messagesnew_closeImg);
        allDayImg = (ImageView) findViewById(R.id.messagesnew_alldayImg);
        dayImg = (ImageView) findViewById(R.id.messagesnew_dayImg);
        nightImg = (ImageView) findViewById(R.id.messagesnew_nightImg);

        allDayOption = (RelativeLayout) findViewById(R.id.messagesnew_allday);
        // Each schedule option only sets the three fields and redraws; nothing is sent until the
        // title button is pressed.
        allDayOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alarmSwitch = "Y";
                alarmStartTime = "00:00";
                alarmEndTime = "24:00";
                refreshAlarmViews();
            }
        });
        dayOption = (RelativeLayout) findViewById(R.id.messagesnew_day);
        dayOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alarmSwitch = "Y";
                alarmStartTime = "06:00";
                alarmEndTime = "18:00";
                refreshAlarmViews();
            }
        });
        nightOption = (RelativeLayout) findViewById(R.id.messagesnew_night);
        nightOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alarmSwitch = "Y";
                alarmStartTime = "18:00";
                alarmEndTime = "06:00";
                refreshAlarmViews();
            }
        });
        closeOption = (RelativeLayout) findViewById(R.id.messagesnew_close);
        closeOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Off keeps the full-day times, so the saved payload still carries 00:00 to 24:00
                // together with switch "N".
                alarmSwitch = "N";
                alarmStartTime = "00:00";
                alarmEndTime = "24:00";
                refreshAlarmViews();
            }
        });

        allDayText = (TextView) findViewById(R.id.messagesnew_alldayText);
        dayText = (TextView) findViewById(R.id.messagesnew_dayText);
        nightText = (TextView) findViewById(R.id.messagesnew_nightText);
        closeText = (TextView) findViewById(R.id.messagesnew_closeText);
        // Draws the schedule state received in the intent.
        refreshAlarmViews();
        try {
            JSONArray jsonArray = new JSONArray(jsonFrequencyInfo);
            // Fewer than five entries leave every label as laid out, and a parse error is caught
            // with the same result.
            if (!(jsonArray == null) && !jsonArray.equals(JSONObject.NULL) && jsonArray.length()>=5) {
                frequencyText1.setText(formatDuration(jsonArray.getInt(0)));
                frequencyText2.setText(formatDuration(jsonArray.getInt(1)));
                frequencyText3.setText(formatDuration(jsonArray.getInt(2)));
                frequencyText4.setText(formatDuration(jsonArray.getInt(3)));
                frequencyText5.setText(formatDuration(jsonArray.getInt(4)));
            }
        } catch (JSONException e) {
        }
    }
//  秒转换成 时 分 秒
    private String formatDuration(int duration){
        // Splits seconds into hours, minutes and seconds and drops zero parts: 3725 gives 1, 2 and
        // 5, shown as "1小时2分钟5秒", 120 gives "2分钟", and 0 gives an empty label.
        int hour = duration / 3600;
        int minute = (duration - hour * 3600) / 60;
        int second = duration - hour * 3600 - minute * 60;
        String timeText = "";
        if(hour>0){
            timeText += Integer.toString(hour)+"小时";
        }if(minute>0){
            timeText += Integer.toString(minute)+"分钟";
        }if(second>0){
            timeText += Integer.toString(second)+"秒";
        }
        return timeText;
    }



    /**
     * Marks option checkedPos, counted from 1, and gives every child a click listener; a value
     * below 1 or a missing layout returns without touching the views.
     */
    protected void selectFrequency(int checkedPos) {
        if (frequencyLayout == null || checkedPos - 1 > frequencyLayout.getChildCount() || checkedPos < 1) {
            return;
        }
        // Converted to a child index, so level 3 selects child 2.
        checkedPos -= 1;
        for (int i = 0; i < frequencyLayout.getChildCount(); i++) {

            // Every child of frequencyLayout is cast to TextView, so the layout must hold only
            // TextViews.
            final TextView frequencyView = (TextView) frequencyLayout.getChildAt(i);

            if (checkedPos == i) {
                frequencyView.setSelected(true);
                frequencyView.setTextColor(Color.parseColor("#FFFFFF"));
            } else {
                frequencyView.setSelected(false);
                resourceManager.applyTextColor(frequencyView, "setting_tv_color");
            }

            // Each click walks all children again, selecting the one whose id matches the clicked
            // view and restoring the theme colour on the rest; getSelectedFrequency later reads
            // this selected state.
            frequencyView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    for (int i = 0; i < frequencyLayout.getChildCount(); i++) {
                        TextView v = (TextView) frequencyLayout.getChildAt(i);
                        if (v.getId() == frequencyView.getId()) {
                            v.setSelected(true);
                            v.setTextColor(Color.parseColor("#FFFFFF"));
                        } else {
                            v.setSelected(false);
                            resourceManager.applyTextColor(v, "setting_tv_color");
                        }
                    }
                }
            });
        }
    }
    /**
     * Returns the 1-based position of the last selected child, or 1 when none is selected.
     */
    protected int getSelectedFrequency() {
        int i = 0;
        for (int j = 0; j < frequencyLayout.getChildCount(); j++) {
            if (frequencyLayout.getChildAt(j).isSelected()) {
                i = j;
            }
        }
        return i + 1;
    }
    /**
     * Only the three presets are recognised: with switch "Y" and any other pair of times, no
     * branch runs and the views keep their previous look.
     */
    private void refreshAlarmViews() {
        if (TextUtils.equals(alarmSwitch,"Y")) {
            if (TextUtils.equals(alarmStartTime, allDayStartTime) && TextUtils.equals(alarmEndTime, allDayEndTime)){
                statusText.setText("您已开启全天移动帧测报警");
                allDayImg.setBackgroundResource(R.drawable.messagesnew_allday_clicked);
                dayImg.setBackgroundResource(R.drawable.messagesnew_day_normal);
                nightImg.setBackgroundResource(R.drawable.messagesnew_night_normal);
                closeImg.setBackgroundResource(R.drawable.messagesnew_close_normal);
                allDayOption.setBackgroundColor(getResources().getColor(R.color.shoppingmall_text_color1));
                dayOption.setBackgroundColor(getResources().getColor(R.color.shoppingmall_text_color4));
                nightOption.setBackgroundColor(getResources().getColor(R.color.shoppingmall_text_color4));
                closeOption.setBackgroundColor(getResources().getColor(R.color.shoppingmall_text_color4));
                allDayText.setTextColor(getResources().getColor(R.color.messagesnew_text_color));
                dayText.setTextColor(getResources().getColor(R.color.shoppingmall_text_color2));
                nightText.setTextColor(getResources().getColor(R.color.shoppingmall_text_color2));
                closeText.setTextColor(getResources().getColor(R.color.shoppingmall_text_color2));
            }
            else if (TextUtils.equals(alarmStartTime, dayStartTime) && TextUtils.equals(alarmEndTime, dayEndTime)) {
                statusText.setText("您已开启白天移动帧测报警");
                allDayImg.setBackgroundResource(R.drawable.messagesnew_allday_normal);
                dayImg.setBackgroundResource(R.drawable.messagesnew_day_clicked);
                nightImg.setBackgroundResource(R.drawable.messagesnew_night_normal);
                closeImg.setBackgroundResource(R.drawable.messagesnew_close_normal);
                allDayOption.setBackgroundColor(getResources().getColor(R.color.shoppingmall_text_color4));
                dayOption.setBackgroundColor(getResources().getColor(R.color.shoppingmall_text_color1));
                nightOption.setBackgroundColor(getResources().getColor(R.color.shoppingmall_text_color4));
                closeOption.setBackgroundColor(getResources().getColor(R.color.shoppingmall_text_color4));
                allDayText.setTextColor(getResources().getColor(R.color.shoppingmall_text_color2));
                dayText.setTextColor(getResources().getColor(R.color.messagesnew_text_color));
                nightText.setTextColor(getResources().getColor(R.color.shoppingmall_text_color2));
                closeText.setTextColor(getResources().getColor(R.color.shoppingmall_text_color2));
            }
            else if (TextUtils.equals(alarmStartTime, dayEndTime) && TextUtils.equals(alarmEndTime, dayStartTime)){
                statusText.setText("您已开启晚上移动帧测报警");
                allDayImg.setBackgroundResource(R.drawable.messagesnew_allday_normal);
                dayImg.setBackgroundResource(R.drawable.messagesnew_day_normal);
                nightImg.setBackgroundResource(R.drawable.messagesnew_night_clicked);
                closeImg.setBackgroundResource(R.drawable.messagesnew_close_normal);
                allDayOption.setBackgroundColor(getResources().getColor(R.color.shoppingmall_text_color4));
                dayOption.setBackgroundColor(getResources().getColor(R.color.shoppingmall_text_color4));
                nightOption.setBackgroundColor(getResources().getColor(R.color.shoppingmall_text_color1));
                closeOption.setBackgroundColor(getResources().getColor(R.color.shoppingmall_text_color4));
                allDayText.setTextColor(getResources().getColor(R.color.shoppingmall_text_color2));
                dayText.setTextColor(getResources().getColor(R.color.shoppingmall_text_color2));
                nightText.setTextColor(getResources().getColor(R.color.messagesnew_text_color));
                closeText.setTextColor(getResources().getColor(R.color.shoppingmall_text_color2));

            }
        }else{
            // Any switch value other than "Y", including null from a missing extra, shows the off
            // state.
            statusText.setText("您未开启移动帧测报警");
            allDayImg.setBackgroundResource(R.drawable.messagesnew_allday_normal);
            dayImg.setBackgroundResource(R.drawable.messagesnew_day_normal);
            nightImg.setBackgroundResource(R.drawable.messagesnew_night_normal);
            closeImg.setBackgroundResource(R.drawable.messagesnew_close_clicked);
            allDayOption.setBackgroundColor(getResources().getColor(R.color.shoppingmall_text_color4));
            dayOption.setBackgroundColor(getResources().getColor(R.color.shoppingmall_text_color4));
            nightOption.setBackgroundColor(getResources().getColor(R.color.shoppingmall_text_color4));
            closeOption.setBackgroundColor(getResources().getColor(R.color.shoppingmall_text_color1));
            allDayText.setTextColor(getResources().getColor(R.color.shoppingmall_text_color2));
            dayText.setTextColor(getResources().getColor(R.color.shoppingmall_text_color2));
            nightText.setTextColor(getResources().getColor(R.color.shoppingmall_text_color2));
            closeText.setTextColor(getResources().getColor(R.color.messagesnew_text_color));
        }
    }
    /*保存信息*/
    private void saveSettings() {
        // The wait indicator is dismissed in handleSaveResponse when the reply arrives.
        showWaitProgress(true,"");
        JSONObject jsonInfo = new JSONObject();
        try {
            // With a null field, JSONObject.put removes the key instead of storing a null, so that
            // key is absent from the sent JSON.
            jsonInfo.put("alarm_switch",alarmSwitch);
            jsonInfo.put("alarm_starttime",alarmStartTime);
            jsonInfo.put("alarm_endtime", alarmEndTime);
            // Updated before sending so that a successful reply returns the level that was
            // actually saved.
            frequencyLevel = Integer.toString(getSelectedFrequency());
            // Only cameraId, the schedule JSON and the level are filled in; every other argument
            // is an empty string.
            CameraRecordSettingRequest recordSettingRequest = new CameraRecordSettingRequest(cameraId,"", "", "","","",jsonInfo.toString(),frequencyLevel,"","","","");
            HttpResponse2 httpMessage = new HttpResponse2(1113);
            ApiClient.sendRequestWithAuth(apiHandler, recordSettingRequest, httpMessage);
        }catch (JSONException e) {
            ToastUtil.showToast(SetMoveActivity.this,"初始化setInfo失败");
        }

    }
    private void handleSaveResponse(Message message) {
        showWaitProgress(false, "");
        // Success needs arg1 200 and arg2 2000; any other pair shows the message ApiConfig derives
        // from the reply and keeps the screen open.
        if (message.arg1 == 200 && message.arg2 == 2000) {
            Intent intent = new Intent();
            // Returns the saved values under the same extra keys that onCreate reads, so the
            // caller can reopen this screen with them.
            intent.putExtra("frequency_level", frequencyLevel);
            intent.putExtra("alarm_switch", alarmSwitch);
            intent.putExtra("alarm_starttime", alarmStartTime);
            intent.putExtra("alarm_endtime", alarmEndTime);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            ToastUtil.showToast(SetMoveActivity.this, ApiConfig.getResultMessage(message));
        }
    }

}
