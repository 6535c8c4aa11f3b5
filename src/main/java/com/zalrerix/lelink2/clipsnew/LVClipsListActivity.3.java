package com.zalrerix.lelink2.clipsnew;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.LVAPI;
import com.zalrerix.lelink2.api.LVAPIConstant;
import com.zalrerix.lelink2.api.LVDeleteClipRequest;
import com.zalrerix.lelink2.api.LVDeleteLocalClipRequest;
import com.zalrerix.lelink2.api.LVGetPermanentpreservationClipurl;
import com.zalrerix.lelink2.api.LVHttpResponse;
import com.zalrerix.lelink2.base.LVBaseActivity;
import com.zalrerix.lelink2.download.IDownloadService;
import com.zalrerix.lelink2.download.LVClipDownloadService;
import com.zalrerix.lelink2.local.LVViewPager;
import com.zalrerix.lelink2.more.LVShoppingMallActivity;
import com.zalrerix.lelink2.offline.Record;
import com.zalrerix.lelink2.offline.SearchCameraClips;
import com.zalrerix.lelink2.player.LVZebraPlayerView;
import com.zalrerix.lelink2.util.LELogger;
import com.zalrerix.lelink2.util.ToastUtils;
import com.zalrerix.lelink2.widget.DividingRuler;
import com.zalrerix.lelink2.widget.LVDialog;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class LVClipsListActivity extends LVBaseActivity{
	private String app_version;
	private LVZebraPlayerView mVideoView = null;
	private LinearLayout snapshotLayout = null;
	private SearchCameraClips slc = new SearchCameraClips();
	private String user_id;
	private String camera_id = "";
	private String camera_name = "";
	private String localip = "";
	private RelativeLayout new_zebra_clips_rl;
	private RelativeLayout btnLayout;	
	private ImageView lineImage;
	private RelativeLayout zebraplayerLayout;
	private RelativeLayout timeSelectedLayout;
	private RelativeLayout belowLayout;
	private RelativeLayout timeLayout;	
	private LVViewPager operationLayout;
	private LinearLayout left_commands_layout;
	private LinearLayout right_commands_layout;
	private TextView net_speed;
	private ImageView play_eof_restart;
	private LinearLayout ll_loading;
	private ImageView loading;
	private TextView loading_text;
	private LinearLayout clips_select;
	private LinearLayout time_pre;
	private LinearLayout time_next;
	private LinearLayout time_select;
	private LinearLayout select_layout;
	private TextView timeShow;
	private TextView play_progress;
	private ImageView play_state;
	private RelativeLayout title_seek;
	private SeekBar playback_seek_bar;
	private ImageView btn_preclip;
	private ImageView btn_nextclip;
	private ImageView btn_snapshot;
	private ImageView btn_noise;
	private ImageView iv_download;
	private AnimationDrawable loadingDrawable = null;
	private ImageView snapshot1 = null;
	private ImageView snapshot2 = null;
	private ImageView snapshot3 = null;
	private ImageView snapshot4 = null;
	private ImageView snapshot5 = null;
	private Button btn_cloud_clips = null;
	private Button btn_local_clips = null;
	private Button operation_live = null;
	private Button operation_delete = null;
	private Button operation_soundoff = null;
	private Button operation_printscreen = null;
	private Button operation_download = null;
	private Button operation_empty1_;
	private Button operation_empty2_;
	private RelativeLayout operation_share = null;
	private LinearLayout clips_share_layout;
	private TextView clips_share_tv;
	private RelativeLayout layout_fillScreenImage;
	private DividingRuler dividingruler = null;
	private GridView time_gridview = null;
	private LVTimeGridListAdapter timeAdapter = null;
	private RelativeLayout returnImage = null;
	private ImageView fillScreenImage = null;
	private boolean bScreenLandscape = false;
	private AnimationDrawable pro_downloading_drawable = null;
	/**
	 * Defaults to 1, so operations are allowed until it is set to 0.
	 */
	private Integer readable = 1;
	private Boolean bPlaying;
	private int nIndexOfRecord;
	public ArrayList<Record> listRecord;
	private int nCurSelectedDay;
	/**
	 * Holds the URL from the last download tap. The service callback and the finish receiver
	 * compare against it.
	 */
	private String cur_download_url = "";
	private List<View> mList;
	private ImageView mPointSel;
	private ImageView mPointEmp;
	private List<ImageView> mListImg;
	private LinearLayout layout_pengyouquan;
	private LinearLayout layout_weixin;
	private LinearLayout layout_weibo;
	private RelativeLayout layout_qq;
	private boolean showShareLayout;
	private ImageView red_guide;
	private ImageView share_red_guide;
	private TextView tv_join_campaign;
	private JSONObject cameraInfoJsonObject;
	private String live_stream_server;
	private boolean online;
	private RelativeLayout openService;
	private ArrayList<Map<String,Integer>> mapListRecordDays;
	private Button btnOpenService;
	private TextView tv_duration;
	private ImageView delete_btn;
	private String infoStatus = "";
	private String sdcard_status = "";
	private Integer left_day = 0;
	private boolean soundOn;
	private ServiceConnection downloadingServiceConn;
	private IDownloadService  downloadService;
	private BroadcastReceiver downloadFinishedReceiver;
	/**
	 * Guards against a second screenshot request while one is pending.
	 */
	private boolean getScreenshotInProcess;
	private View.OnClickListener delete_ok_listener;
	private View.OnClickListener delete_cancel_listener;
	private LVAPIConstant.OPERATION_TYPE enumCurClipsType;
	private int firstPlay;
	private boolean bFirstPlayDone;
	private AnimationDrawable downloading_drawable;
	private Context context;
	
	private boolean bScrollingRuler;
	private String play_url = "";
    private String play_snapshot_url = "";
    private String play_start_date = "";
    private boolean bShowLoadingDrawable = true;
    private boolean bSnowMan;

	protected boolean initdone;

	private int status;
	
	public class LocalPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		
		@Override
		public void onPageSelected(int arg0) {
			// The selected page index is passed on before pagechangeMethod handles the change.
			app.sm.setCustomViewAboveCurrentPageIndex(arg0);	
			pagechangeMethod(arg0);
		}
	}

	/**
	 * Finds the views, wires every listener, binds the download service and registers the
	 * download-finished receiver.
	 */
	private void initViews() {
        new_zebra_clips_rl = (RelativeLayout) findViewById(R.id.new_zebra_clips_rl);
        btnLayout = (RelativeLayout) findViewById(R.id.btnLayout);
        lineImage = (ImageView) findViewById(R.id.lineImage);
        title_seek = (RelativeLayout) findViewById(R.id.title_seek);
        clips_select = (LinearLayout) findViewById(R.id.clips_select);
        zebraplayerLayout = (RelativeLayout) findViewById(R.id.zebraplayerLayout);
        timeSelectedLayout = (RelativeLayout) findViewById(R.id.timeSelectedLayout);
        belowLayout = (RelativeLayout) findViewById(R.id.belowLayout);
        timeLayout = (RelativeLayout) findViewById(R.id.timeLayout);
        operationLayout = (LVViewPager) findViewById(R.id.operationLayout);
        play_progress = (TextView) findViewById(R.id.play_progress);
        play_state = (ImageView) findViewById(R.id.play_state);
        select_layout = (LinearLayout) findViewById(R.id.select_layout);
        mPointEmp = (ImageView) findViewById(R.id.point_select2);
        mPointSel = (ImageView) findViewById(R.id.point_select1);
        openService = (RelativeLayout) findViewById(R.id.openService);
        net_speed = (TextView)findViewById(R.id.net_speed);
        // setCompoundDrawables draws using the drawable's own bounds, so they must be set to 33x33
        // first or nothing is drawn.
        Drawable drawable_net = getResources().getDrawable(R.drawable.netspeed);
		drawable_net.setBounds(0, 0, 33, 33);
		net_speed.setCompoundDrawables(drawable_net, null, null, null);
        btnOpenService = (Button) findViewById(R.id.btnOpenService);
        btnOpenService.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,LVShoppingMallActivity.class);
				context.startActivity(intent);
			}
		});
        tv_duration = (TextView) findViewById(R.id.tv_duration);
		mListImg = new ArrayList<ImageView>();
		mListImg.add(mPointSel);
		mListImg.add(mPointEmp);
		play_state.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A readable value of 0 blocks every playback operation with the same toast. Any
				// other value allows them.
				if(LVClipsListActivity.this.readable.intValue() == 0)
				{
					ToastUtils.showToast(
							LVClipsListActivity.this.context,
							"录像不可看时，无法进行此操作，快去开通服务吧");
				} else {
					// bPlaying is a boxed Boolean with no initial value, so it must be set before
					// the first tap or the negation throws NullPointerException.
					LVClipsListActivity.this.bPlaying = !LVClipsListActivity.this.bPlaying;
					playStateChange(bPlaying);
				}
			}
		});
		btn_preclip = (ImageView)findViewById(R.id.btn_preclip);
		btn_preclip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The landscape icon buttons forward to the portrait controls through
				// performClick, so the checks and state changes live in one place.
				time_pre.performClick();
			}
		});
		
		btn_nextclip = (ImageView)findViewById(R.id.btn_nextclip);
		btn_nextclip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				time_next.performClick();
			}
		});
		
		btn_snapshot = (ImageView)findViewById(R.id.btn_snapshot);
		btn_snapshot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				operation_printscreen.performClick();
			}
		});
		
		btn_noise = (ImageView)findViewById(R.id.btn_noise);
		btn_noise.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(LVClipsListActivity.this.readable.intValue() == 0)
				{
					ToastUtils.showToast(
							LVClipsListActivity.this.context,
							"录像不可看时，无法进行此操作，快去开通服务吧");
				} else {
					LVClipsListActivity.this.soundOn = !LVClipsListActivity.this.soundOn;
					if(LVClipsListActivity.this.isNewYuntaiVersion())
					{
						resourceManager.setImageResource(
								btn_noise, 
								LVClipsListActivity.this.soundOn ? "yuntai_newclips_noise_landsp" : "yuntai_newclips_no_noise_landsp");
					} else {	
						resourceManager.setImageResource(
								btn_noise, 
								LVClipsListActivity.this.soundOn ? "newclips_noise_landsp" : "newclips_no_noise_landsp");
					}
					AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
					audioManager.setStreamMute(AudioManager.STREAM_MUSIC, soundOn? false : true);
				}
			}
		});

		iv_download = (ImageView) findViewById(R.id.imageview_download);
		iv_download.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) 
			{
				if(LVClipsListActivity.this.readable.intValue() == 0)
				{
					ToastUtils.showToast(
							LVClipsListActivity.this.context,
							"录像不可看时，无法进行此操作，快去开通服务吧");
				} else {
				if((play_url == null) || play_url.equals(""))
                {
		            ToastUtils.showToast(LVClipsListActivity.this,
		            		LVClipsListActivity.this.getString(R.string.no_url_to_download));
            	} else {
    	            // The bounds check needs size >= index + 1. With 3 records, index 2 passes and
    	            // index 3 does nothing at all, with no toast.
    	            if((listRecord != null) && (listRecord.size() >= (nIndexOfRecord + 1)))
                    {
    	                Record listRe = listRecord.get(nIndexOfRecord);
    	                cur_download_url = play_url;                	
    	                try {
	    	                // A URL already in the download list makes no new task. One downloaded
	    	                // earlier only shows a toast.
	    	                if(downloadService.isDownloading(cur_download_url) == false)
	    	                {
	    	                	if(!downloadService.hasDownloadedBefore(cur_download_url))
	    	                	{
			    	                // create_time is in seconds. The date argument is today as an
			    	                // eight-digit year-month-day integer from the "yyyyMMdd"
			    	                // format.
			    	                long time = System.currentTimeMillis()/1000;
			    	                long create_time = time;
			    	                String video_duration = Long.toString(listRe.getFileDuration());
			    	                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			    	                int date = Integer.valueOf(sdf.format(new Date()));
			    	                boolean res = downloadService.newDownloadFile(cur_download_url, 
			    	                					camera_id, camera_name,play_snapshot_url,play_start_date,0,create_time,video_duration,date);
			    	                if(res)
			    	                {
			    	                	// app_version must be a decimal integer string.
			    	                	// Integer.parseInt throws NumberFormatException otherwise,
			    	                	// and only RemoteException is caught here. The value is
			    	                	// divided by 1000, so "12345" becomes 12.
			    	                	int iVersion = Integer.parseInt(app_version)/1000;
			    	                	if(isNewYuntaiVersion(iVersion))
			    	                	{
			    	                		resourceManager.setImageResource(
			    	                				iv_download, "yuntai_clip_download");
				    	                	resourceManager.setBackgroundDrawable(
				    	                			operation_download, "yuntai_clip_download_pro");
			    	                	} else {
			    	                		resourceManager.setImageResource(
				    	                			iv_download, "clip_download");
				    	                	resourceManager.setBackgroundDrawable(
				    	                			operation_download, "clip_download_pro");
			    	                	}
			    	                	// Both casts need the resources set just above to be
			    	                	// animation drawables, or they throw ClassCastException.
			    	                	// downloading_drawable becoming non-null is what lets the
			    	                	// finish broadcast stop the animation.
			    	                	LVClipsListActivity.this.downloading_drawable =
			    	                			(AnimationDrawable)iv_download.getDrawable();
			    	                	LVClipsListActivity.this.downloading_drawable.start();
			    	                	pro_downloading_drawable =
			    	                			(AnimationDrawable)operation_download.getBackground();
			    	                	pro_downloading_drawable.start();
			    	                }
			    	                LELogger.i("LVClipsListActivityLog", "create new donwload task for " + cur_download_url
				    							+ " result: " + (res ? "success" : "failed"));
	    	                	} else {
	    	                		ToastUtils.showToast(LVClipsListActivity.this,
	    	                        		LVClipsListActivity.this.getString(R.string.video_download_has_downloaded_before));
	    	                	}
	    	                } else {
	    	                	//已经在下载列表中，不再重复创建
	    	                }
	    	            } catch (RemoteException e) {
							e.printStackTrace();
						}
                    }
                }}
			}
		});
		
		delete_btn = (ImageView)findViewById(R.id.delete_btn);
		delete_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				timeSelectedLayout.setVisibility(View.GONE);
				belowLayout.setVisibility(View.VISIBLE);
			}
		});
		
		time_gridview = (GridView) findViewById(R.id.time_gridview);
		this.timeAdapter = new LVTimeGridListAdapter(this, this.apiHandler);
		time_gridview.setAdapter(this.timeAdapter);
		
		this.delete_ok_listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		    	// Only an empty list is checked, so nIndexOfRecord must already point inside
		    	// listRecord.
		    	if((LVClipsListActivity.this.listRecord != null) && (LVClipsListActivity.this.listRecord.size() > 0))
		    	{
		    		Record record = LVClipsListActivity.this.listRecord.get(LVClipsListActivity.this.nIndexOfRecord);
		    		// Each type sends its own request. LOCALCLOUD deletes only on the new local
		    		// storage version, and for older versions operation_delete stops the dialog
		    		// before it opens.
		    		switch(LVClipsListActivity.this.enumCurClipsType)
		        	{
			    	    case OPERATION_CLOUD:
			    	    	{
			    	    		LVDeleteClipRequest req = new LVDeleteClipRequest(record.getClip_id());
			        			LVHttpResponse resp = new LVHttpResponse(1035);
			        			LVAPI.execute(LVClipsListActivity.this.apiHandler, req, resp);
			    	    	}
			    	    	break;
			    	    case OPERATION_LOCAL:
			    	    	{
				    	    	String delete_path = record.getDelete_path();
				    	    	LVDeleteLocalClipRequest req = new LVDeleteLocalClipRequest(delete_path);
				    	    	LVHttpResponse resp = new LVHttpResponse(1062);
				    			LVAPI.execute(LVClipsListActivity.this.apiHandler, req, resp);
			    	    	}
			    	    	break;
			    	    case OPERATION_LOCALCLOUD:
			    	    	{
			    	    		if(isNewLocalStorgeVer())
			    	    		{
			    	    			DeleteLocalClipFromCloud();
			    	    		}				    	    		
			    	    	}
			    	    	break;
			    	}
		    	}
			}
		};
		// Cancel does no work of its own.
		this.delete_cancel_listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		};
		
		btn_cloud_clips = (Button)findViewById(R.id.cloud_clips);
		btn_cloud_clips.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	// The button is disabled before the switch is queued, so a double tap cannot queue
		    	// two switches. Nothing in this listener enables it again.
		    	btn_cloud_clips.setClickable(false);
		    	// A zero delay still defers the work until after the current click has been
		    	// handled on the handler's thread.
		    	apiHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if(bSnowMan)
						{
							enumCurClipsType = LVAPIConstant.OPERATION_TYPE.OPERATION_CLOUD;
					    	getCloudClipsDaysInfo();
				    		setCloudClickImages();
						} else {
							//云回放时,比较status及left_day状态
					    	if(firstPlay==1 && !bFirstPlayDone){//比较left_day状态
					    		if(left_day<=0) {
					    			NotifyServiceExpiration2();
								} else if(left_day>0) {
									enumCurClipsType = LVAPIConstant.OPERATION_TYPE.OPERATION_CLOUD;
									getCloudClipsDaysInfo();
						    		setCloudClickImages();
								}
					    	} else {//比较status及left_day状态；
					    		if(infoStatus.equals("0") || infoStatus.equals("2")){
									if(left_day<=0) {
										NotifyServiceExpiration2();
									} else if(left_day>0) {
										enumCurClipsType = LVAPIConstant.OPERATION_TYPE.OPERATION_CLOUD;
										getCloudClipsDaysInfo();
							    		setCloudClickImages();
									}
								} else {
									NotifyServiceExpiration1();
								}
					    	}
						}
		    		}
		    	}, 0);
		    	
		    }
		});
    	
		btn_local_clips = (Button)findViewById(R.id.local_clips);
		btn_local_clips.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	btn_local_clips.setClickable(false);
		    	apiHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
			    		//sdcard_status为0，3，4，5时本地录像可用
			    		if(firstPlay==1 && !bFirstPlayDone){//比较sdcard_status状态
					    		// The localip test picks the argument: an empty address passes 2,
					    		// anything else passes 1.
					    		if(sdcard_status.equals("0") || sdcard_status.equals("4") 
					    			|| sdcard_status.equals("3")|| sdcard_status.equals("5")) {
					    		if(TextUtils.isEmpty(localip))
					    		{
					    		   getLocalClipsDaysInfo(2);
					    		   setLocalClickImages();
					    		} else {
								   getLocalClipsDaysInfo(1);
								   setLocalClickImages();
								}
								} else {
									NotifyServiceExpiration4();
								}
			    		} else {//比较status状态；
							// infoStatus "2" is accepted both here and for cloud clips, while "1"
							// allows only local clips.
							if( (infoStatus.equals("1") || infoStatus.equals("2"))) {
								if(sdcard_status.equals("0") || sdcard_status.equals("4")||
										sdcard_status.equals("3") || sdcard_status.equals("5")){
									if(TextUtils.isEmpty(localip))
									{
										getLocalClipsDaysInfo(2);
										setLocalClickImages();
									} else {
										getLocalClipsDaysInfo(1);
										setLocalClickImages();
									}
								} else {
									NotifyServiceExpiration4();
								}
					    	} else {
					    		NotifyServiceExpiration3();
					    	}
						}
					}
		    	}, 0);
		    	
		    }
		});
        snapshotLayout = (LinearLayout) findViewById(R.id.snapshotLayout);
        ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
        loading = (ImageView) findViewById(R.id.loading);
        loading_text = (TextView) findViewById(R.id.loading_text);
        loading.setImageResource(R.drawable.loading);
        loadingDrawable = (AnimationDrawable) loading.getDrawable();
        returnImage = (RelativeLayout)findViewById(R.id.returnImage);
        returnImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// From landscape, back first returns to portrait and sends 103 after 1000 ms. From
				// portrait it finishes, passing status as the result only when it is -1. Any other
				// orientation value does nothing.
				if(getResources().getConfiguration().orientation == 
						Configuration.ORIENTATION_LANDSCAPE) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					if (apiHandler != null) {
						apiHandler.sendEmptyMessageDelayed(103, 1000L);
					}
			    }else if(getResources().getConfiguration().orientation == 
			    		Configuration.ORIENTATION_PORTRAIT) {
			    	if(status==-1)
			    	{
			    		LVClipsListActivity.this.setResult(status);
			    	}
		        	finish();
			    }
			}
		});
        fillScreenImage = (ImageView) findViewById(R.id.fillScreenImage);
        layout_fillScreenImage = (RelativeLayout)findViewById(R.id.layout_fillScreenImage);
        layout_fillScreenImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { 
            	// Orientation toggling is ignored until initdone is set.
            	if(initdone)
            	{
            		if(getResources().getConfiguration().orientation == 
    						Configuration.ORIENTATION_LANDSCAPE) {
    					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    			    }else if(getResources().getConfiguration().orientation == 
    			    		Configuration.ORIENTATION_PORTRAIT) {
    			    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    			    }
            		if (apiHandler != null) {
						apiHandler.sendEmptyMessageDelayed(103, 1000L);
					}
            	}
            }
        });
        snapshot1 = (ImageView) findViewById(R.id.snapshot1);
        snapshot2 = (ImageView) findViewById(R.id.snapshot2);
        snapshot3 = (ImageView) findViewById(R.id.snapshot3);
        snapshot4 = (ImageView) findViewById(R.id.snapshot4);
        snapshot5 = (ImageView) findViewById(R.id.snapshot5);
        time_pre = (LinearLayout) findViewById(R.id.time_pre);
        TextView preText = (TextView) findViewById(R.id.preText);
        resourceManager.setTextColorDrawable(preText, "btn_newclips_selctor");
        time_pre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both the text and icon forms of previous and next are disabled before switching.
				// Any earlier 300 message is removed, so rapid taps leave one pending message, 500
				// ms after the last tap.
				time_pre.setClickable(false);
				btn_preclip.setClickable(false);
				time_next.setClickable(false);
				btn_nextclip.setClickable(false);
				playPreClip();
				if (apiHandler != null) {
					apiHandler.removeMessages(300);
					apiHandler.sendEmptyMessageDelayed(300, 500L);
				}
			}
		});
        time_select = (LinearLayout) findViewById(R.id.time_select);
        time_select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				timeSelectedLayout.setVisibility(View.VISIBLE);
				belowLayout.setVisibility(View.GONE);    			    				    			
				// The record days are reloaded each time the picker opens, and the current day is
				// reselected.
				mapListRecordDays = slc.getRecordDays(camera_id);
				timeAdapter.setListDays(mapListRecordDays, LVClipsListActivity.this.enumCurClipsType);
				timeAdapter.setSelectedPos(nCurSelectedDay);
				timeAdapter.notifyDataSetChanged();
			}
		});
        time_next = (LinearLayout) findViewById(R.id.time_next);
        TextView nextText = (TextView) findViewById(R.id.nextText);
        resourceManager.setTextColorDrawable(nextText, "btn_newclips_selctor");
        time_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				time_pre.setClickable(false);
				btn_preclip.setClickable(false);
				time_next.setClickable(false);
				btn_nextclip.setClickable(false);
				playNextClip();
				if (apiHandler != null) {
					apiHandler.removeMessages(300);
					apiHandler.sendEmptyMessageDelayed(300, 500L);
				}
			}
		});
        timeShow = (TextView) findViewById(R.id.timeShow);
        resourceManager.setTextColorDrawable(timeShow, "btn_newclips_selctor");
        timeShow.setText(getCurrentDate());
		mList = new ArrayList<View>();
		LayoutInflater mInflater = getLayoutInflater();
		mList.add(mInflater.inflate(R.layout.new_zebra_clips_first, null));
		mList.add(mInflater.inflate(R.layout.new_zebra_clips_second, null));
		// The order of the two inflated pages sets which views the lookups below find. Page 0
		// holds live, screenshot, sound, share and red_guide. Page 1 holds delete, download and
		// the two empty buttons.
		operationLayout.setAdapter(new LocalViewPagerAdapter(mList));
		operationLayout.setCurrentItem(0);
		operationLayout.setOnPageChangeListener(new LocalPageChangeListener());

		operation_live = (Button) mList.get(0).findViewById(R.id.operation_live);
		operation_live.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without camera info the info is requested first. The loading animation is hidden
				// so only the wait progress shows. With camera info, message 3012 carries camera
				// id, stream server, name and online state.
				if(LVClipsListActivity.this.cameraInfoJsonObject == null)
				{
					LVClipsListActivity.this.showLoadingDrawable(false);
					LVClipsListActivity.this.bShowLoadingDrawable = false;
					showWaitProgress(
							true,
							"获取摄像头状态中,请稍候...",
							LVClipsListActivity.this.mVideoView);
					handleInternalGetCameraInfoRequest();
				} else {
	            	Message msg = apiHandler.obtainMessage(3012);
	                Bundle data = new Bundle();
	                data.putString("camera_id", LVClipsListActivity.this.camera_id);
	                data.putString("live_stream_server", LVClipsListActivity.this.live_stream_server);
	                data.putString("camera_name", LVClipsListActivity.this.camera_name);
	                data.putBoolean("camera_online", LVClipsListActivity.this.online);
	                msg.setData(data);
	                msg.sendToTarget();
	            }		
			}
		});
		operation_empty1_ = (Button) mList.get(1).findViewById(R.id.operation_empty1);
		operation_empty2_ = (Button) mList.get(1).findViewById(R.id.operation_empty2);
		operation_delete = (Button) mList.get(1).findViewById(R.id.operation_delete);
		operation_delete.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) 
			{
				if(LVClipsListActivity.this.readable.intValue() == 0)
				{
					ToastUtils.showToast(
							LVClipsListActivity.this.context,
							"录像不可看时，无法进行此操作，快去开通服务吧");
				} else if((!isNewLocalStorgeVer()) && (
						LVClipsListActivity.this.enumCurClipsType == LVAPIConstant.OPERATION_TYPE.OPERATION_LOCALCLOUD)) {
					ToastUtils.showToast(
							LVClipsListActivity.this.context,
							"本地录像远程情况下无法删除");
				} else {
					LVDialog deleteDialog = new LVDialog(LVClipsListActivity.this);
					deleteDialog.setTitle(getString(R.string.local_video_delete_title));      				
					deleteDialog.setMessage(getString(R.string.local_video_delete_hint));      				
	                deleteDialog.add2Button(getString(R.string.local_video_delete_ok), LVClipsListActivity.this.delete_ok_listener, 
	                		getString(R.string.local_video_delete_cancel), LVClipsListActivity.this.delete_cancel_listener);
	                deleteDialog.show();
	            }
			}});
		
		
		operation_printscreen = (Button) mList.get(0).findViewById(R.id.operation_printscreen);
		operation_printscreen.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) 
			{
				if(LVClipsListActivity.this.readable.intValue() == 0)
				{
					ToastUtils.showToast(
							LVClipsListActivity.this.context,
							"录像不可看时，无法进行此操作，快去开通服务吧");
				} else if(LVClipsListActivity.this.downloadService != null) {
					// The flag is set before message 101 is sent, so repeated taps while a
					// screenshot is pending only log. Nothing happens while downloadService is
					// null.
					if(LVClipsListActivity.this.getScreenshotInProcess)
					{
                		LELogger.i("LVClipsListActivityLog", "get screenshot not finished");
					} else {
						LVClipsListActivity.this.getScreenshotInProcess = true;							
						LVClipsListActivity.this.showLoadingDrawable(true);
						
						if (apiHandler != null) {
							apiHandler.sendEmptyMessage(101);
						}
					}
				}
			}
		});
		
		operation_soundoff = (Button) mList.get(0).findViewById(R.id.operation_soundoff);
		operation_soundoff.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) 
			{
				if(LVClipsListActivity.this.readable.intValue() == 0)
				{
					ToastUtils.showToast(
							LVClipsListActivity.this.context,
							"录像不可看时，无法进行此操作，快去开通服务吧");
				} else {
					// btn_noise and this button share soundOn, so the icon and the STREAM_MUSIC
					// mute stay in step whichever one is tapped. The mute applies to the device
					// stream, not only this player.
					LVClipsListActivity.this.soundOn = !LVClipsListActivity.this.soundOn;
					int iVersion = Integer.parseInt(app_version)/1000;
					if(isNewYuntaiVersion(iVersion))
					{
						resourceManager.setBackgroundDrawable(operation_soundoff, LVClipsListActivity.this.soundOn ? "yuntai_newclips_soundoff" : "yuntai_newclips_sound");
					} else {	
						resourceManager.setBackgroundDrawable(operation_soundoff, LVClipsListActivity.this.soundOn ? "newclips_soundoff" : "newclips_sound");
					}
				  AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
				  audioManager.setStreamMute(AudioManager.STREAM_MUSIC, soundOn? false : true);
				}
			}
		});
		operation_download = (Button) mList.get(1).findViewById(R.id.operation_download);
		operation_download.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) 
			{
				iv_download.performClick();
			}
		});
		clips_share_layout = (LinearLayout) findViewById(R.id.clips_share_layout);
		operation_share = (RelativeLayout) mList.get(0).findViewById(R.id.operation_share);
		clips_share_layout.setVisibility(View.GONE);
		operation_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(LVClipsListActivity.this.readable.intValue() == 0)
				{
					ToastUtils.showToast(
							LVClipsListActivity.this.context,
							"录像不可看时，无法进行此操作，快去开通服务吧");
				} else {
					clips_share_layout.setVisibility(View.VISIBLE);
					clips_share_layout.bringToFront();
					showShareLayout = true;
				}
			}
		});

		// red_guide must be found before juageGuideState runs.
		red_guide = (ImageView) mList.get(0).findViewById(R.id.red_guide);
		juageGuideState();
		clips_share_tv = (TextView)findViewById(R.id.clips_share_tv);
		clips_share_tv.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) 
			{
				clips_share_layout.setVisibility(View.GONE);
				showShareLayout = false;
			}});

		layout_pengyouquan = (LinearLayout)findViewById(R.id.layout_pengyouquan);
		layout_weixin = (LinearLayout)findViewById(R.id.layout_weixin);
		layout_weibo = (LinearLayout)findViewById(R.id.layout_weibo);
		layout_qq = (RelativeLayout) findViewById(R.id.layout_qq);
		// layout_qq is shown only when the global flag g_bShowADLinkModule is set.
		if(!LVAPIConstant.g_bShowADLinkModule)
		{
			layout_qq.setVisibility(View.GONE);
		} else {
			layout_qq.setVisibility(View.VISIBLE);
		}
		
		tv_join_campaign = (TextView) findViewById(R.id.tv_join_campaign);
		
		share_red_guide = (ImageView) findViewById(R.id.share_red_guide);
		// share_red_guide starts hidden before juageShareGuideState runs.
		share_red_guide.setVisibility(View.GONE);
		juageShareGuideState();
		layout_pengyouquan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share(2, 1);
			}
		});
		
		layout_weixin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share(2, 0);
			}
		});
		
		layout_weibo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share(1, -1);
			}
		});
		
		layout_qq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Campaign entry needs a non-empty list and a non-empty clip id, and each gets its
				// own toast.
				if((listRecord == null) || (listRecord.size() <= 0))
				{
	            	ToastUtils.showToast(LVClipsListActivity.this,
	                        LVClipsListActivity.this.getString(R.string.cannot_join_campaign));
					return;
				}
				String clip_id = getCurPlayClipId();
				if((clip_id == null) || (clip_id.equals("")))
				{
	            	ToastUtils.showToast(LVClipsListActivity.this,
	                        LVClipsListActivity.this.getString(R.string.cannot_join_campaign_local));
					return;
				}
		    	LVGetPermanentpreservationClipurl req = new LVGetPermanentpreservationClipurl(
		    			user_id, clip_id);
			    LVHttpResponse resp = new LVHttpResponse(1097);
				LVAPI.execute(
						LVClipsListActivity.this.apiHandler, req, resp);
			}
		});
		
		dividingruler = (DividingRuler) findViewById(R.id.dividingruler);
		dividingruler.setValueChangeListener(new DividingRuler.OnValueChangeListener() {  
			@Override
			public void onValueChange(float value, int nActionType) {
				if(nActionType == 1) {
					LELogger.i("LVClipsListActivityLog", "scrollend  value值为：" + Float.toString(value));
					if (!bScreenLandscape) {
						showSnapsByValue(value);
					}
	            		            	
					bScrollingRuler = true;
					//停留一段时间后再seekto
					if (apiHandler != null) {
						apiHandler.removeMessages(105);
						Message message = apiHandler.obtainMessage();
						message.what = 105;
						// The ruler value is truncated to an int for arg1, so 12.7 is sent as 12.
						message.arg1 = (int)value;
						apiHandler.sendMessageDelayed(message, 1000L);
					}
				} else {
					LELogger.i("LVClipsListActivityLog", "moving  value值为：" + Float.toString(value));
					// While the ruler is moving, pending 105 and 3019 messages are cancelled so
					// they do not act on a position the user is still changing.
					bScrollingRuler = true;
					apiHandler.removeMessages(105);
					apiHandler.removeMessages(3019);
					if (!bScreenLandscape) {
						showSnapsByValue(value);
					}
				}
			}
        }); 
		playback_seek_bar = (SeekBar) findViewById(R.id.playback_seek_bar);
		playback_seek_bar.setOnSeekBarChangeListener(
				new android.widget.SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar bar) {
					        // The seek target is progress / max * duration, with 1.0 forcing
					        // double arithmetic so the ratio is not cut to 0 first. Progress 50 of
					        // max 100 on a 120000 ms clip seeks to 60000. Any exception here is
					        // swallowed.
					        try {
					        	LELogger.i("LVClipsListActivityLog", 
					        		"playback_seek_bar try to seek to pos : " + ((int) 
					        				(bar.getProgress() * 1.0 / bar.getMax() * mVideoView.getDuration()))
					        				+ " at bar pos: " + bar.getProgress());
								mVideoView.seekTo((int) (bar.getProgress() * 1.0 / 
										bar.getMax() * mVideoView.getDuration()), 0);
								// play_state is disabled while the seek is under way. This
								// listener does not re-enable it.
								play_state.setClickable(false);
								showLoadingDrawable(true);
								} catch (Exception e) {
								}
					}
					@Override
					public void onStartTrackingTouch(SeekBar arg0) 
					{
						// Touching or moving the seek bar cancels pending 3013 and 3019 messages
						// so they cannot run against the user's drag.
						if (apiHandler != null) {
							apiHandler.removeMessages(3013);
						}
						if (apiHandler != null) {
							apiHandler.removeMessages(3019);
						}
					}
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) 
					{					
						if(apiHandler!=null){
							apiHandler.removeMessages(3013);
						}
						if (apiHandler != null) {
							apiHandler.removeMessages(3019);
						}
					}
				});
		play_eof_restart = (ImageView)findViewById(R.id.play_eof_restart);
		play_eof_restart.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				bPlaying = !bPlaying;
				playStateChange(bPlaying);
			}
		});
        right_commands_layout = (LinearLayout) findViewById(R.id.right_commands_layout);
        left_commands_layout = (LinearLayout) findViewById(R.id.left_commands_layout);

		/**
		 * 绑定下载service
		 */
		downloadingServiceConn = new ServiceConnection(){
			@Override
			public void onServiceConnected(ComponentName arg0, IBinder arg1) {
				// downloadService stays null until this callback runs. If the current URL is
				// already downloading on reconnect, the download icons are set again.
				downloadService = IDownloadService.Stub.asInterface(arg1);
				try {
					if((cur_download_url != null) && downloadService.isDownloading(cur_download_url))
					{
		                if(isNewYuntaiVersion())
		                {
		                	resourceManager.setImageResource(iv_download, "yuntai_newclips_download_landsp");
		                	resourceManager.setBackgroundDrawable(operation_download, "yuntai_newclips_download");
		                } else {
		                	resourceManager.setImageResource(iv_download, "newclips_download_landsp");
		                	resourceManager.setBackgroundDrawable(operation_download, "newclips_download");
		                }
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				LELogger.i("LVClipsListActivityLog", "download service connected");
			}
			@Override
			public void onServiceDisconnected(ComponentName arg0) {
				downloadService = null;
				LELogger.i("LVClipsListActivityLog", "download service unconnected");
			}		
		};
		// BIND_AUTO_CREATE starts the service if needed. Each call to initViews binds and
		// registers the receiver again, so it must run once per activity instance.
		bindService(new Intent(LVClipsListActivity.this, LVClipDownloadService.class), downloadingServiceConn,
				Context.BIND_AUTO_CREATE);
		
		downloadFinishedReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context arg0, Intent arg1) {
				LELogger.i("LVClipsListActivityLog", "zebra for clip activity get download finished broadcast");
				// The download is stopped only if this activity started an animation and the
				// finished URL equals cur_download_url. Broadcasts for other downloads are
				// ignored.
				if((arg1.getStringExtra("download_url") != null)
						&& (LVClipsListActivity.this.downloading_drawable != null) && arg1.getStringExtra(
						"download_url").equals(LVClipsListActivity.this.cur_download_url))
				{
					LELogger.i("LVClipsListActivityLog", "zebra for clip activity get download finished broadcast with url " + arg1.getStringExtra("download_url"));
	                LVClipsListActivity.this.stopDownload();
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		// This action must match the one the download service broadcasts, or the download
		// animation never stops.
		filter.addAction("Lelink2.LVClipDownloadService.downloadFinished");
		registerReceiver(downloadFinishedReceiver, filter);
	}
}
