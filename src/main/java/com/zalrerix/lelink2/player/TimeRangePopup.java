/*
 * A full-screen, focusable popup for picking a start and an end time of day on two 24-hour time
 * pickers. The constructor stores the four starting values, then initViews loads them into the
 * pickers and attaches listeners. Each picker change writes its hour and minute fields and
 * rebuilds the range text; the getters expose these fields. Cancel reports 0 to the callback set
 * with setCallback and dismisses the popup. OK reports 1 without dismissing. The callback must be
 * set before either button is tapped.
 */
package com.zalrerix.lelink2.player;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zalrerix.lelink2.R;

public class TimeRangePopup extends PopupWindow implements View.OnClickListener {

	private TextView cancelButton;
	private TextView okButton;
	private TextView timeRangeText;
	private View rootView = null;
	private boolean touched = false;
	private Context context;
	private LinearLayout contentLayout;// 菜单的整体布局
	private LinearLayout backgroundLayout;// 阴影的布局
	private TimePicker slideTimeLeft, slideTimeRight;

	private int startHour = 0;
	private int startMinute = 0;
	private int endHour = 0;
	private int endMinute = 0;
	private ConfirmCallback callback;

	public TimeRangePopup(Context context, final View parent, int startH, int startM,
			int endH, int endM) {
		// parent is the content view and fills the whole window.
		super(parent, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				true);
		this.context = context;
		this.rootView = parent;

		setOutsideTouchable(true);
		// A non-null background is what lets outside touches and the back key close a PopupWindow
		// on older Android versions.
		setBackgroundDrawable(new BitmapDrawable());
		setFocusable(true);

		// These fields must be set before initViews, which loads them into the pickers.
		startHour = startH;
		startMinute = startM;
		endHour = endH;
		endMinute = endM;

		initViews();
		initState();

		startAnimations();

	}

	private void initViews() {

		backgroundLayout = (LinearLayout) rootView
				.findViewById(R.id.role_layout);
		// The empty listener consumes taps on the shadow layout, so unlike the other popups here,
		// such a tap does not dismiss.
		backgroundLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		contentLayout = (LinearLayout) rootView
				.findViewById(R.id.windowLayout);

		cancelButton = (TextView) rootView
				.findViewById(R.id.xunhang_double_time_cancel_tv);
		timeRangeText = (TextView) rootView
				.findViewById(R.id.xunhang_double_time_show_tv);
		okButton = (TextView) rootView
				.findViewById(R.id.xunhang_double_time_ok_tv);
		slideTimeLeft = (TimePicker) rootView
				.findViewById(R.id.xunhang_double_time_left_wheelview);
		slideTimeRight = (TimePicker) rootView
				.findViewById(R.id.xunhang_double_time_right_wheelview);
		

		slideTimeLeft.setIs24HourView(true);
		slideTimeRight.setIs24HourView(true);
		// The initial values are set before the change listeners are attached. So they do not
		// trigger updateTimeText, and the range text keeps its layout value until a picker
		// changes.
		slideTimeLeft.setCurrentHour(startHour);
		slideTimeLeft.setCurrentMinute(startMinute);
		slideTimeRight.setCurrentHour(endHour);
		slideTimeRight.setCurrentMinute(endMinute);

		slideTimeLeft
				.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
					public void onTimeChanged(TimePicker view, int hourOfDay,
							int minute) {
						startHour = hourOfDay;
						startMinute = minute;
						updateTimeText();
					}
				});
		slideTimeRight
		.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			public void onTimeChanged(TimePicker view, int hourOfDay,
					int minute) {
				endHour = hourOfDay;
				endMinute = minute;
				updateTimeText();
			}
		});
		cancelButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		
		NumberPickerStyler.styleNumberPickers(slideTimeLeft);
		NumberPickerStyler.styleNumberPickers(slideTimeRight);

	}
	/**
	 * Builds "HH:mm~HH:mm", putting a 0 in front of any single-digit value. For example, start 9:5
	 * and end 18:30 give "09:05~18:30".
	 */
	public void updateTimeText(){
		StringBuffer buff = new StringBuffer();
		if (startHour < 10) {
			buff.append(0);
		}
		buff.append(startHour);
		buff.append(":");
		if (startMinute < 10) {
			buff.append(0);
		}
		buff.append(startMinute);
		buff.append("~");
		
		if (endHour < 10) {
			buff.append(0);
		}
		buff.append(endHour);
		buff.append(":");
		if (endMinute < 10) {
			buff.append(0);
		}
		buff.append(endMinute);
		timeRangeText.setText(buff.toString());
	}
	/**
	 * The getters return the latest picker values, or the constructor arguments if neither picker
	 * has changed.
	 */
	public int getStartHour() {
		return startHour;
	}

	public int getStartMinute() {
		return startMinute;
	}

	public int getEndHour() {
		return endHour;
	}

	public int getEndMinute() {
		return endMinute;
	}

	private void startAnimations() {

		Animation animation = AnimationUtils.loadAnimation(context,
				R.anim.bottom_in);
		contentLayout.startAnimation(animation);

		Animation animation2 = AnimationUtils.loadAnimation(context,
				R.anim.in_disappear);
		backgroundLayout.startAnimation(animation2);
	}

	private void initState() {


	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		
		case R.id.xunhang_double_time_cancel_tv:
			// 0 stands for cancel.
			callback.onResult(0);
			dismiss();
			break;
		case R.id.xunhang_double_time_ok_tv:
			// 1 stands for confirm. The popup stays open after this call.
			callback.onResult(1);
			
			break;


		default:
			break;
		}
	}

	public void setCallback(ConfirmCallback callback) {
		this.callback = callback;
	}

	public interface ConfirmCallback {
		public void onResult(int which);
	}

}
