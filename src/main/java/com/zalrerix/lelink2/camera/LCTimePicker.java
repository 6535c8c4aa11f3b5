/*
 * Dialog for picking an hour and minute with plus and minus buttons, each stepping by one with
 * wrap-around and showing the value as two digits. The constructor inflates the layout and wires
 * every button to onClick, so setCurrentTime and setCurrentTitle can be called straight after
 * construction to set the starting value. Confirm hands the shown hour and minute to the
 * ButtonClickListener given at construction and closes the dialog; cancel only closes it.
 */
package com.zalrerix.lelink2.camera;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrerix.lelink2.R;

/**
 * 时间选择器弹出框,通过实现
 * {@link com.zalrerix.lelink2.camera.LCTimePicker.ButtonClickListener }来获取设置好的当前时间
 */
public class LCTimePicker extends Dialog implements android.view.View.OnClickListener {
	private Context context;
	private int hour;
	private int minute;
	private TextView hourText,minuText;
	private TextView topTitle;
	private Button hourPlus,hourSubtract;
	private Button minuPlus,minuSubtract;
	private Button submit,cancle;
	private ButtonClickListener buttonClickListener; 
	
	public LCTimePicker(Context context,ButtonClickListener buttonClickListener) {
		super(context, R.style.Dialog);
		this.context =context;
		this.buttonClickListener = buttonClickListener;
		initView();
	}

	private void initView() {
		View view = View.inflate(context, R.layout.time_select_layout, null);
		Display display  = getWindow().getWindowManager().getDefaultDisplay();
		int width = display.getWidth();		// 屏幕宽度
		int height = display.getHeight();	// 屏幕高度
		// Dialog width is the screen width less 80 pixels; its height wraps the content.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width - 80,LinearLayout.LayoutParams.WRAP_CONTENT);
		setContentView(view, layoutParams);

		hourText = (TextView) findViewById(R.id.timepick_hour_text);
		minuText = (TextView) findViewById(R.id.timepick_minu_text);
		topTitle = (TextView) findViewById(R.id.timepick_title);
		hourPlus = (Button) findViewById(R.id.timepick_hour_plus);
		hourSubtract = (Button) findViewById(R.id.timepick_hour_subtract);
		minuPlus = (Button) findViewById(R.id.timepick_minu_plus);
		minuSubtract = (Button) findViewById(R.id.timepick_minu_subtract);
		submit = (Button) findViewById(R.id.timepick_commit);
		cancle = (Button) findViewById(R.id.timepick_cancel);
		hourPlus.setOnClickListener(this);
		hourSubtract.setOnClickListener(this);
		minuPlus.setOnClickListener(this);
		minuSubtract.setOnClickListener(this);
		submit.setOnClickListener(this);
		cancle.setOnClickListener(this);
	}
	/**
	 * @Description 设置当前时间
	 * @Params [hour, minute]
	 * @Return void
	 */
	public void setCurrentTime(int hour,int minute){
		// Values are stored as given with no range check; the step buttons expect 0 to 23 and 0 to
		// 59, and a leading zero is added below 10, so 7 shows as "07".
		this.hour =hour;
		this.minute =minute;
		if(hour < 10){
			hourText.setText("0" + hour);
		}else{
			hourText.setText(hour + "");
		}
		if(minute < 10){
			minuText.setText("0" + minute);
		}else{
			minuText.setText(minute+"");
		}
	}
	/**
	 * @Description 设置弹出框标题
	 * @Params [title]
	 * @Return void
	 */
	public void setCurrentTitle(String title){
		topTitle.setText(title);
	}
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.timepick_hour_plus:
			// Past 23 the hour wraps to 0, so pressing plus at 23 shows "00".
			if (hour < 23) {
				hour = hour +1;
			}else if(hour == 23){
				hour = 0;
			}
			if (hour < 10) {
				hourText.setText("0"+hour);
			}else{
				hourText.setText(""+hour);
			}
			break;
		case R.id.timepick_hour_subtract:
			// At 0 the hour wraps to 23, so pressing minus at "00" shows "23".
			if (hour >= 1) {
				hour = hour -1;
			}else if(hour == 0){
				hour = 23;
			}
			if (hour < 10) {
				hourText.setText("0"+hour);
			}else{
				hourText.setText(""+hour);
			}
			break;
		case R.id.timepick_minu_plus:
			// Past 59 the minute wraps to 0, so pressing plus at 59 shows "00".
			if (minute < 59) {
				minute = minute +1;
			}else if(minute==59){
				minute = 0;
			}
			if (minute < 10) {
				minuText.setText("0"+minute);
			}else{
				minuText.setText(""+minute);
			}
			break;
		case R.id.timepick_minu_subtract:
			// At 0 the minute wraps to 59, so pressing minus at "00" shows "59".
			if (minute>=1) {
				minute = minute-1;
			}else if(minute==0){
				minute = 59;
			}
			if (minute<10) {
				minuText.setText("0"+minute);
			}else{
				minuText.setText(""+minute);
			}
			break;
		case R.id.timepick_commit:
			// The listener gets the values as last displayed before the dialog closes.
			buttonClickListener.onClick(hour,minute);
			dismiss();
			break;
		case R.id.timepick_cancel:
			dismiss();
			break;
		default:
			break;
		}
	}
	/**
	 * Receives the confirmed time; it is called only from the confirm button.
	 */
	public interface ButtonClickListener{
		void onClick(int hour,int minute);
	}

}
