/*
 * Shows a list of further alarm entries for one camera, using a CameraAlarmSetting and a
 * RecordCache passed in the launching intent. onCreate reads these extras, plus a list of
 * "key:value" version strings that it turns into a map. It then shows a wait indicator and builds
 * the handler before the views, so the AlarmMoreTimeAdapter receives it. The indicator is hidden
 * and a divider shown when message 1117 arrives.
 */
package com.zalrerix.lelink2.messagesnew;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.base.LVBaseActivity;
import com.zalrerix.lelink2.clip.RecordCache;
import com.maxwin.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LVMessagesAlarmMoreActivity extends LVBaseActivity
{
	private XListView alarmListView = null;

	private CameraAlarmSetting alarmItem = null;
	private RecordCache camera = null;
	private String cameraId = "";
	private String cameraName = "";
	private TextView cameraNameText;
	private RelativeLayout backLayout;
	private RelativeLayout actionBar;
	
	private View firstDividerLine = null;
	private View secondDividerLine = null;
	
	private Map<String,String> cameraVersions = new HashMap<String,String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Called before super.onCreate and setContentView, since the window feature must be
		// requested before any content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messagesnew_alarm_more);
		
		alarmItem = (CameraAlarmSetting)this.getIntent().getSerializableExtra("listData");
		if(alarmItem != null)
		{
			// The camera id comes from getEndTime and the name from getStartTime; both stay ""
			// when no alarm item was passed.
			cameraId = alarmItem.getEndTime();
			cameraName = alarmItem.getStartTime();
		}
		 camera = (RecordCache)this.getIntent().getSerializableExtra("slc");
		
		// entries have the form "key:value"
		ArrayList<String> cameraVersionMap = this.getIntent().getStringArrayListExtra("CameraVersionMap");
		// The extra must be present and every entry must contain a colon, or size() or substring
		// throws.
		int size = cameraVersionMap.size();
		for(int index = 0; index < size; index++){
			String version = cameraVersionMap.get(index);
			// Splits at the first colon only, e.g. "cam1:2.0:b" gives key "cam1" and value
			// "2.0:b"; a repeated key keeps its last value.
			int firstindex = version.indexOf(":");
			String ver1 = version.substring(0,firstindex);
			String ver2 = version.substring(firstindex+1);
			cameraVersions.put(ver1,ver2);
		}
		
		showWaitProgress(true,"");
		setApiHandler();

		setUIHandler();

		applyCurrentTheme();
	}
	
	private void hideWaitProgress()
	{
		showWaitProgress(false,"");
	}

	@Override
	protected void setApiHandler() {

		this.apiHandler = new Handler()
		{
			  @Override
		      public void handleMessage(Message msg)
		      {
				 switch(msg.what)
				 {
				  // Falls through to default, which only breaks, and then the base Handler method
				  // runs.
				  case 1117:
					{
					  hideWaitProgress();
						  firstDividerLine.setVisibility(View.VISIBLE);
					  
					}
				  
				  default:
					  break;
				 }
				 
				  super.handleMessage(msg);
		      }

		};

	}

	@Override
	protected void setUIHandler() {
		
		actionBar = (RelativeLayout)findViewById(R.id.main_actionbar);
		cameraNameText = (TextView)findViewById(R.id.alarm_camera_name);
		backLayout = (RelativeLayout)findViewById(R.id.alarm_return_layout);
		alarmListView = (XListView) findViewById(R.id.list_more_alarm);
		firstDividerLine = findViewById(R.id.line_before_more_alarm);
		secondDividerLine = findViewById(R.id.before_line_before_more_alarm);

		ViewGroup.LayoutParams layoutParms = secondDividerLine.getLayoutParams();
		// Multiplies before dividing to keep integer precision, e.g. a 1080 px display gives 1080
		// * 66 / 1188 = 60 px.
		layoutParms.width = this.getWindowManager().getDefaultDisplay().getWidth() * 66/1188;
		secondDividerLine.setLayoutParams(layoutParms);
		
		alarmListView.setPullLoadEnable(false);
		alarmListView.setPullRefreshEnable(false);
		
		
		cameraNameText.setText(cameraName);
		
		backLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		
		AlarmMoreTimeAdapter adapter = new AlarmMoreTimeAdapter(this,apiHandler,cameraId,cameraName,camera);
		
		// Gives the adapter the version map built in onCreate.
		adapter.addExtras(cameraVersions);
		
		// Without an alarm item, the adapter is still attached but gets no messages, no listener
		// and no clip load.
		if(alarmItem != null)
		{
			adapter.setNewMessages(alarmItem.getCameras());
			adapter.setListener(alarmItem);
			adapter.loadClips();
		}
		alarmListView.setAdapter(adapter);
		
	}

	@Override
	protected void applyCurrentTheme() {
		super.applyCurrentTheme();

		resourceManager.applyBackgroundColor(actionBar, "title_bar_color");

	}
	

}
