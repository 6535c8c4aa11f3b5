/*
 * Hosts four child fragments (cameras, clips, local, messages) in one container and drives the
 * shared title bar, bottom radio group, delete-selection bar and add-camera selector around them.
 * onActivityCreated wires the view listeners, creates the API handler, adds the children with only
 * the cameras one visible, applies theme drawables and requests the newest event. That order
 * matters because the handler is passed into the cameras fragment and the theme code uses views
 * found while wiring. Tab changes flow from the radio group through setActiveFragment, which swaps
 * visibility, refreshes the target the first time it is shown and reconfigures the title bar.
 * Header buttons mostly forward to whichever child activeFragmentId points at, and API results
 * come back on apiHandler keyed by message code.
 */
package com.zalrerix.lelink2.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.LVAPI;
import com.zalrerix.lelink2.api.LVGetEventListRequest;
import com.zalrerix.lelink2.api.LVHttpResponse;
import com.zalrerix.lelink2.base.LVResourceManager;
import com.zalrerix.lelink2.cameras.CamerasFragment;
import com.zalrerix.lelink2.clipsnew.LVClipsFragment;
import com.zalrerix.lelink2.download.LVClipDownloadManagerActivity;
import com.zalrerix.lelink2.localnew.LVLocalFragment;
import com.zalrerix.lelink2.main.LVMainActivity;
import com.zalrerix.lelink2.messagesnew.LVMessagesFragment;
import com.zalrerix.lelink2.util.LVShowSnapshot;
import com.zalrerix.lelink2.util.LVUtil;

import org.json.JSONArray;

/**
 * Is itself an LVBaseFragment, so it implements the same refresh, selection and quit hooks it
 * calls on its children; several of them do nothing here.
 */
public class MainFragment extends LVBaseFragment {
	
	private View convertView;
	private RadioGroup rg = null;	
	private RadioButton cameras;
	
	private Fragment camerasFragment = null;
	private Fragment clipsFragment = null;
    private Fragment localFragment = null;
	private Fragment messagesFragment = null;
	private FragmentManager fragmentManager = null;
	/**
	 * Radio button id of the tab currently shown. It is 0 until initFragments sets it to the
	 * cameras radio id. It is also the key passed to getActiveFragment, so header actions reach
	 * the visible child.
	 */
	public int activeFragmentId = 0;
	
	private RelativeLayout moreButton = null;
	
	private Button downloadManagerButton = null;
	
	private ImageView categoryAllButton = null;
	
	private RelativeLayout addCameraButton = null;

	private TextView title = null;
	
	private ImageView deleteButton = null;
	
	private TextView deleteAllTextButton = null;
	
	// The delete action bar
	private RelativeLayout delete_items_actionbar = null;
	private Button delete_items_confirm = null;
	private Button delete_items_cancel = null;
	/**
	 * True while the delete-selection bar is up, and the download manager button ignores clicks
	 * during that time. It is set and cleared only through setInDeleteListProcess.
	 */
	private boolean inDeleteListItemProcess = false;
	/**
	 * Whether the select-all text is in its cancel state. It is reset to false whenever delete
	 * mode is entered or left.
	 */
	private boolean isSelectAllClicked = false;
	
	// The main action bar
	private RelativeLayout main_actionbar = null;
	
	private LVResourceManager resourceManager = null;
	
	private ImageView notify = null;
	
	/**
	 * Holds the guide animation started in juageGuideState.
	 */
	private AnimationDrawable redguide_drawable = null;
	
	private RelativeLayout add_camera_selector = null;
	private RelativeLayout add_camera_cancel = null;
	private Button add_camera_ok = null;
	private Button add_camera_yuntai = null;
	private Button add_camera_yuyin = null;
	private Button add_camera_tiane = null;
	/**
	 * Screen width in pixels from DisplayMetrics, used to size the add-camera buttons.
	 */
	private int mScreenWidth;
	private ImageView guide = null;
	public RelativeLayout rl_addprom = null;
	
	public LinearLayout camera_select = null;
	private Button camera_my = null;
	private Button camera_public = null;
	
	private LinearLayout messages_select = null;
	private Button messages_alarm = null;
	private Button messages_warning = null;
	
	private RelativeLayout messages_switch = null;
	private RelativeLayout cloud_switch = null;
	// --------------------------------------------------------
	public int status = 0;
	private RelativeLayout local_layout = null;
	private LinearLayout local_btnslayout = null;
	private Button local_all = null;
	private Button local_pic = null;
	private Button local_video = null;

	/**
	 * Shared LVShowSnapshot from getInstance, used to load images into categoryAllButton.
	 */
	private LVShowSnapshot ss = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragmentManager = getFragmentManager();
		// This method only inflates the layout. All view lookups happen later through
		// getActivity().findViewById, which can only find them once this layout is in the
		// activity's view hierarchy.
		convertView = inflater.inflate(R.layout.main, container, false);
		
		return convertView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ss = LVShowSnapshot.getInstance();
		
		setFragmentId(1);
		// Order matters here. setUIHandlers fills the view fields the later steps use, and
		// setApiHandler must come before initFragments because apiHandler is handed to the cameras
		// fragment. initFragments also sets activeFragmentId before the radio button is checked.
		setUIHandlers();
		setApiHandler();
		initFragments();
		
		// Checking the cameras radio fires the group listener with cameras_radio, which already
		// equals activeFragmentId, so no switch happens. The call only brings the radio state in
		// line with the fragment already shown.
		cameras.setChecked(true);
		
		//Get the resource manager
		resourceManager = LVResourceManager.getResourceManager(getActivity());
		
		//Apply the current theme
		applyCurrentTheme();
		
		//Get the last event
		getLastEvent();
	}
	
	/**
	 * Looks up theme resources by name through resourceManager, so it must run after
	 * resourceManager is set in onActivityCreated.
	 */
	@SuppressLint("NewApi")
	@Override
	public void applyCurrentTheme() {
		
		//Apply the appropriate themes to the view		
		main_actionbar=(RelativeLayout) getActivity().findViewById(R.id.main_actionbar);
		// Only the action bar lookup is null-checked. The views below are used directly, so they
		// must exist in the layout.
		if(main_actionbar!=null){
			resourceManager.setBackgroundColor(main_actionbar, "title_bar_color");
		}
		// Resets both sub-tab pairs so the first option of each is highlighted.
		resourceManager.setBackgroundDrawable(camera_my, "home_mycamera_clicked");	
		resourceManager.setBackgroundDrawable(camera_public, "home_publiccamera_normal");		
		resourceManager.setBackgroundDrawable(messages_alarm, "messages_alarm_clicked");
		resourceManager.setBackgroundDrawable(messages_warning, "messages_warning_normal");
		
		resourceManager.setBackgroundDrawable(rg,"toolbar");

		RadioButton rb=(RadioButton) getActivity().findViewById(R.id.cameras_radio);
		resourceManager.setBackgroundDrawable(rb,"cameras");
		RadioButton rb1=(RadioButton) getActivity().findViewById(R.id.clips_radio);
		resourceManager.setBackgroundDrawable(rb1,"clips");
		
		// guide is found in setUIHandlers, so this code needs that method to have run first.
		RelativeLayout.LayoutParams mRlp=(RelativeLayout.LayoutParams) guide.getLayoutParams();
		WindowManager wm = getActivity().getWindowManager();
		Display defaultDisplay = wm.getDefaultDisplay();
		Point outSize = new Point();
		defaultDisplay.getSize(outSize);
		// outSize.x/4 is integer division before the float conversion. A 1080-pixel width gives
		// 270, and 270 * 1.625 = 438.75, which the int cast truncates to a 438-pixel left margin
		// for the red dot.
		float cameraSize=outSize.x/4;
		mRlp.leftMargin=(int) (cameraSize * 1.625);//红点设置具体公式
		// The top margin is a fixed 5 dp, converted to pixels for the current density.
		mRlp.topMargin=LVUtil.convertDpToPx(getActivity(), 5);
		guide.setLayoutParams(mRlp);
		RadioButton rb2=(RadioButton) getActivity().findViewById(R.id.local_radio);
		resourceManager.setBackgroundDrawable(rb2,"local");
		RadioButton rb3=(RadioButton) getActivity().findViewById(R.id.messages_radio);
		resourceManager.setBackgroundDrawable(rb3,"messages");
		// camera_install_layout is looked up here and not in setUIHandlers, so this method is what
		// initialises it.
		camera_install_layout=(RelativeLayout) getActivity().findViewById(R.id.camera_install_layout);
		resourceManager.setBackgroundColor(camera_install_layout, "title_bar_color");
	}
	
	private RelativeLayout camera_install_layout;
	
	// -------------------------------------------------------------------------
	
	private void initFragments(){
		
		// All four children go into the same container in one transaction. Three are added and
		// then hidden, while the cameras fragment is added last without hiding, so it is the one
		// visible at start.
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// The cameras fragment receives apiHandler, which is why setApiHandler has to run before
		// this method.
		camerasFragment = new CamerasFragment();
		((CamerasFragment)camerasFragment).setMainFragment(this, apiHandler);
		clipsFragment = new LVClipsFragment();
		((LVClipsFragment)clipsFragment).setMainFragment(this);
		transaction.add(R.id.fragments, clipsFragment);
		transaction.hide(clipsFragment);
		localFragment = new LVLocalFragment();
		((LVLocalFragment)localFragment).setMainFragment(this);
		transaction.add(R.id.fragments, localFragment);
		transaction.hide(localFragment);
		// Unlike the others, the messages fragment is given no back-reference to this fragment.
		messagesFragment = new LVMessagesFragment();
		transaction.add(R.id.fragments, messagesFragment);
		transaction.hide(messagesFragment);
		transaction.add(R.id.fragments, camerasFragment);
		// commit schedules the transaction and does not run it at once. activeFragmentId is set
		// right after regardless, marking cameras as the shown tab.
		transaction.commit();
	    
	    activeFragmentId = R.id.cameras_radio;
	}
	
	/**
	 * Uses GONE rather than INVISIBLE, so the title bar reclaims the button's space.
	 */
	public void showAddCameraButton(boolean show) {
		addCameraButton.setVisibility(show? View.VISIBLE:View.GONE);
	}	

	public void showCategoryAllButton(boolean show) {
		categoryAllButton.setVisibility(show?View.VISIBLE: View.GONE);
	}	
	
// -------------------------------------------------------------------------
	//Set UI handlers routine
	private void setUIHandlers() 
	{	
		//More button setup
		moreButton = (RelativeLayout) getActivity().findViewById(R.id.more_button);
		// Hands the click to the host activity. The cast requires this fragment to sit inside
		// LVMainActivity.
		moreButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				LVMainActivity activity = (LVMainActivity)getActivity();
				activity.onMoreMenuButtonClick();
			}
		});
		
		rg = (RadioGroup)getActivity().findViewById(R.id.rg);
		rg.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
		        // A check on the tab already shown is ignored. Calls to setChecked that match
		        // activeFragmentId, as in onActivityCreated and onResume, therefore cause no
		        // second switch.
		        if(checkedId != activeFragmentId)
		        	setActiveFragment(checkedId);
			}
		});
		cameras=(RadioButton) rg.findViewById(R.id.cameras_radio);
		//Download manager setting
		downloadManagerButton = (Button) getActivity().findViewById(R.id.download_manager_button);
		downloadManagerButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//Make sure that it's not in the delete list item process, otherwise, launch the download manager
				if(!inDeleteListItemProcess)
				{
					Intent intent = new Intent(getActivity(), LVClipDownloadManagerActivity.class);
					getActivity().startActivity(intent);
				}
			}
		});
		
		//Title
		title = (TextView)getActivity().findViewById(R.id.main_page_title);
		
		camera_select=(LinearLayout)getActivity().findViewById(R.id.camera_select);
		camera_my=(Button)getActivity().findViewById(R.id.camera_my);
		// Selecting camera_my highlights it, unhighlights camera_public, hides the category button
		// and asks the cameras fragment to reload through refresh_self. The add-camera button is
		// left as it is.
		camera_my.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				resourceManager.setBackgroundDrawable(camera_my, "home_mycamera_clicked");
				resourceManager.setBackgroundDrawable(camera_public, "home_publiccamera_normal");
				
				showCategoryAllButton(false);
				((CamerasFragment) camerasFragment).refresh_self();
				
			}
		});
		camera_public=(Button)getActivity().findViewById(R.id.camera_public);
		// Selecting camera_public swaps the highlights, hides the add-camera button and shows the
		// category button reset to its default icon. It then reloads the cameras fragment through
		// refresh_public.
		camera_public.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				resourceManager.setBackgroundDrawable(camera_public, "home_publiccamera_clicked");
				resourceManager.setBackgroundDrawable(camera_my, "home_mycamera_normal");
				showAddCameraButton(false);
				showCategoryAllButton(true);
				
				ss.loadPicToImageView(
						R.drawable.category_all_default,
						categoryAllButton);
				((CamerasFragment) camerasFragment).refresh_public();
			}
		});
		messages_select=(LinearLayout)getActivity().findViewById(R.id.messages_select);
		messages_alarm=(Button)getActivity().findViewById(R.id.messages_alarm);
		// Each message sub-tab button swaps the highlight pair and hides messages_switch. It then
		// sets the messages fragment's tab (1 for alarm, 2 for warning) before asking it to
		// refresh(true).
		messages_alarm.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				resourceManager.setBackgroundDrawable(messages_alarm, "messages_alarm_clicked");
				resourceManager.setBackgroundDrawable(messages_warning, "messages_warning_normal");
				messages_switch.setVisibility(View.GONE);
				((LVMessagesFragment)messagesFragment).setCurSelectedTab(1);
				((LVMessagesFragment)messagesFragment).refresh(true);
				
			}
		});
		
		messages_warning=(Button)getActivity().findViewById(R.id.messages_warning);
		messages_warning.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				resourceManager.setBackgroundDrawable(messages_alarm, "messages_alarm_normal");
				resourceManager.setBackgroundDrawable(messages_warning, "messages_warning_clicked");
				messages_switch.setVisibility(View.GONE);
				((LVMessagesFragment)messagesFragment).setCurSelectedTab(2);
				((LVMessagesFragment)messagesFragment).refresh(true);
			}
		});
		
		messages_switch=(RelativeLayout)getActivity().findViewById(R.id.messages_switch);
		// Forwards the click to the messages fragment's intentSettingMethod.
		messages_switch.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((LVMessagesFragment)messagesFragment).intentSettingMethod();
				
			}
		});
		//Add camera button
		addCameraButton = (RelativeLayout) getActivity().findViewById(R.id.add_camera_button);

		//Category all button
		categoryAllButton = (ImageView) getActivity().findViewById(R.id.category_button);
	
		//Delete all text button
		deleteAllTextButton = (TextView) getActivity().findViewById(R.id.delete_all_text_button);
		
		//Delete button
		deleteButton = (ImageView) getActivity().findViewById(R.id.delete_button);
	
		//Delete items confirm button
		delete_items_confirm = (Button) getActivity().findViewById(R.id.delete_items_confirm);
		
		//Delete items cancel button
		delete_items_cancel = (Button) getActivity().findViewById(R.id.delete_items_cancel);
		
		//Delete items action bar
		delete_items_actionbar = (RelativeLayout) getActivity().findViewById(R.id.delete_items_actionbar);
		
		//Delete all button setup
		deleteAllTextButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starting from false, the text becomes cancel_select_all, selectAll(true) goes to
				// the active child, and the flag flips to true; the next click reverses all three.
				// The text and the call both read the old flag value, so the flip has to come
				// last.
				deleteAllTextButton.setText(isSelectAllClicked? R.string.select_all:R.string.cancel_select_all);
				((LVBaseFragment)getActiveFragment(activeFragmentId)).selectAll(!isSelectAllClicked);
				isSelectAllClicked = !isSelectAllClicked;
			}
		});
		
		//Delete items confirm button setup
		delete_items_confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirm and cancel both leave delete mode first. Each then tells the active
				// child whether to act on its selection (true here, false for cancel) and turns
				// the child's select-all mode off.
				setInDeleteListProcess(false);
				((LVBaseFragment)getActiveFragment(activeFragmentId)).performActionOnSelection(true);
				((LVBaseFragment)getActiveFragment(activeFragmentId)).enableSelectAll(false);
			}
		});

		//Delete items cancel button setup
		delete_items_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				setInDeleteListProcess(false);
				((LVBaseFragment)getActiveFragment(activeFragmentId)).performActionOnSelection(false);
				((LVBaseFragment)getActiveFragment(activeFragmentId)).enableSelectAll(false);
			}
		});
		
		//Delete button setup
		deleteButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// setInDeleteListProcess hides the radio group, so the active child cannot change
				// until confirm or cancel is pressed. The confirm and cancel handlers therefore
				// reach the same child that was put into select-all mode here.
				setInDeleteListProcess(true);
				((LVBaseFragment)getActiveFragment(activeFragmentId)).enableSelectAll(true);				
			}
		});

		//Add camera selector setup
		add_camera_selector = (RelativeLayout)getActivity().findViewById(R.id.add_camera_selector);
		// Tapping the selector itself dismisses it, and so does add_camera_cancel below.
		add_camera_selector.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v) 
			{
				add_camera_selector.setVisibility(View.GONE);
			}});
		
		//Add camera cancel
		add_camera_cancel = (RelativeLayout)getActivity().findViewById(R.id.add_camera_cancel);
	
		//获取手机屏幕宽
		DisplayMetrics dm = getResources().getDisplayMetrics();
		
		//Add camera
		add_camera_ok = (Button)getActivity().findViewById(R.id.add_camera_ok);
		add_camera_yuntai = (Button)getActivity().findViewById(R.id.add_camera_yuntai);
		add_camera_yuyin=(Button)getActivity().findViewById(R.id.add_camera_yuyin);
		add_camera_tiane=(Button)getActivity().findViewById(R.id.add_camera_tiane);
		
		mScreenWidth=dm.widthPixels;
		
		//设置各个按钮的高度比例
		ViewGroup.LayoutParams params0 = add_camera_yuntai.getLayoutParams();
		params0.width = mScreenWidth;
		// Each add-camera button spans the screen width, with a height of 350/1080 of that width.
		// Integer math truncates, so a 720-pixel width gives 720*350/1080 = 233 pixels, and a 1080
		// width gives exactly 350.
		params0.height=(mScreenWidth*350)/1080;
		add_camera_yuntai.setLayoutParams(params0);
		
		ViewGroup.LayoutParams params = add_camera_yuyin.getLayoutParams();
		params.width = mScreenWidth;
		params.height=(mScreenWidth*350)/1080;
		add_camera_yuyin.setLayoutParams(params);
		
		ViewGroup.LayoutParams params1 =add_camera_ok.getLayoutParams();
		params1.width = mScreenWidth;
		params1.height=(mScreenWidth*350)/1080;
		add_camera_ok.setLayoutParams(params1);
		
		ViewGroup.LayoutParams params2 =add_camera_tiane.getLayoutParams();
		params2.width=mScreenWidth;
		params2.height=(mScreenWidth*350)/1080;
		add_camera_tiane.setLayoutParams(params2);
		
		// Each add-camera option forwards to its matching CamerasFragment handler.
		add_camera_ok.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				((CamerasFragment)camerasFragment).handleAddCameraButtonClicked();
			}});
		
		//添加摄像头 - 云台
		add_camera_yuntai.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((CamerasFragment)camerasFragment).handleAddYuntaiCameraByClicked();
				
			}
		});
		
		//添加摄像头 - 语音配置
		add_camera_yuyin.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				((CamerasFragment)camerasFragment).handleAddCameraBySpeechClicked();
				
			}
		});
		
		//添加摄像头 - 天鹅配置
		add_camera_tiane.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((CamerasFragment) camerasFragment).handleAddCameraBySwanClicked();
			}
		});
		//add_camera_cancel button routine
		add_camera_cancel.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				//Set the add camera selector to invisible
				add_camera_selector.setVisibility(View.GONE);
			}
		});
		
		//添加摄像头按钮
		addCameraButton.setOnClickListener(new  OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Sets the static CamerasFragment.isFirst to 4 on every press, then toggles the
				// selector between GONE and VISIBLE.
				CamerasFragment.isFirst = 4;
				
				if (add_camera_selector.getVisibility() == View.GONE) {
					
					add_camera_selector.setVisibility(View.VISIBLE);
				} else {
					add_camera_selector.setVisibility(View.GONE);
				}
			}
		});
		
		//分类按钮
		categoryAllButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				((CamerasFragment)camerasFragment).handleCategoryAllButtonClicked();
				
			}
		});
		// notify, guide and rl_addprom are looked up here. The notification dot, the guide
		// animation and applyCurrentTheme all depend on setUIHandlers having run.
		notify = (ImageView) getActivity().findViewById(R.id.notify);	
		
		guide = (ImageView) getActivity().findViewById(R.id.guide);
		
		rl_addprom = (RelativeLayout) getActivity().findViewById(R.id.rl_addprom);
		
		local_btnslayout=(LinearLayout) getActivity().findViewById(R.id.local_linearlayout);
		local_layout = (RelativeLayout) getActivity().findViewById(R.id.local_layout);
		
		local_all=(Button)getActivity().findViewById(R.id.local_all);
		// local_pic and local_video are still null when this listener is created; they are
		// assigned below, before any click can happen. Each of the three filter buttons highlights
		// itself, resets the other two and refreshes the local fragment. It then passes switchShow
		// an index: 0 for local_all, 1 for local_pic and 2 for local_video.
		local_all.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				resourceManager.setBackgroundDrawable(local_all, "local_all_click");
				resourceManager.setBackgroundDrawable(local_pic, "local_pic_normal");
				resourceManager.setBackgroundDrawable(local_video, "local_radio_normal");
				((LVLocalFragment)localFragment).refresh(true);
				((LVLocalFragment)localFragment).switchShow(0);
			}
		});
		
		local_pic = (Button)getActivity().findViewById(R.id.local_pic);
		local_pic.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				resourceManager.setBackgroundDrawable(local_all, "local_all_normal");
				resourceManager.setBackgroundDrawable(local_pic, "local_pic_click");
				resourceManager.setBackgroundDrawable(local_video, "local_radio_normal");
				((LVLocalFragment)localFragment).refresh(true);
				((LVLocalFragment)localFragment).switchShow(1);
			}
		});
		
		local_video = (Button)getActivity().findViewById(R.id.local_video);
		local_video.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				resourceManager.setBackgroundDrawable(local_all, "local_all_normal");
				resourceManager.setBackgroundDrawable(local_pic, "local_pic_normal");
				resourceManager.setBackgroundDrawable(local_video, "local_radio_click");
				((LVLocalFragment)localFragment).refresh(true);
				((LVLocalFragment)localFragment).switchShow(2);
			}
		});
	}
	
	/**
	 * Entry point from outside this method set for closing the add-camera selector.
	 */
	public void invisible(){
		add_camera_selector.setVisibility(View.GONE);
	}
	
	/**
	 * Offers the same add choices as the inline selector, but in a dialog. Each choice dismisses
	 * the dialog before forwarding to CamerasFragment.
	 */
	public void showAddCameraDialog(){
		
		final Dialog dialog = new Dialog(getActivity(), R.style.addCamerasDialog);		
		dialog.setContentView(R.layout.add_cameras_button);

		//Set point cancel
		Button btncancel = (Button)dialog.findViewById(R.id.dialog_button_cancel);
		btncancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		Button btnadd = (Button)dialog.findViewById(R.id.dialog_button_ok);
		btnadd.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
				((CamerasFragment)camerasFragment).handleAddCameraButtonClicked();
				
			}
		});
		
		Button btn_yuyung=(Button)dialog.findViewById(R.id.dialog_button_yuyin);
		btn_yuyung.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				((CamerasFragment)camerasFragment).handleAddCameraBySpeechClicked();
			}
		});
		
		Window win = dialog.getWindow();
		WindowManager wm = (WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE);  
		int height = wm.getDefaultDisplay().getHeight();  
		DisplayMetrics metric = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metric);
		WindowManager.LayoutParams params = win.getAttributes();
		// The window's y is set to the display height minus 60; a 1920-pixel display gives 1860.
		params.y = height - 60;
		win.setAttributes(params);
		
		dialog.show();
	}	
	
	/**
	 * This is the only place that switches delete mode. Entering it hides deleteButton and the
	 * radio group and shows the select-all text and the confirm/cancel bar; leaving it reverses
	 * those. Both paths reset isSelectAllClicked and the select-all text, so a new session never
	 * starts in the cancel state.
	 */
	private void setInDeleteListProcess(boolean inProcess)
	{
		if(inProcess)
		{
			inDeleteListItemProcess = true;
			isSelectAllClicked = false;
			deleteAllTextButton.setText(R.string.select_all);
			deleteButton.setVisibility(View.INVISIBLE);
			deleteAllTextButton.setVisibility(View.VISIBLE);
			delete_items_actionbar.setVisibility(View.VISIBLE);
			// The button colors come from string resources that name theme colors, and they are
			// applied again each time delete mode starts.
			LVResourceManager.getResourceManager(getActivity()).setBackgroundColor(delete_items_confirm, getString(R.string.theme_blue_button_color));
			LVResourceManager.getResourceManager(getActivity()).setBackgroundColor(delete_items_cancel, getString(R.string.theme_dark_blue_button_color));
			rg.setVisibility(View.INVISIBLE);
		}
		else
		{
			inDeleteListItemProcess = false;
			isSelectAllClicked = false;
			deleteButton.setVisibility(View.VISIBLE);
			deleteAllTextButton.setVisibility(View.INVISIBLE);
			deleteAllTextButton.setText(R.string.select_all);
			delete_items_actionbar.setVisibility(View.INVISIBLE);
			rg.setVisibility(View.VISIBLE);
		}
	}

	// -------------------------------------------------------------------------
	private void setActiveFragment(int id){
		// Hides the old child and shows the new one. activeFragmentId still holds the previous id
		// at this point, which is why it is updated only after the transaction is built.
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		
		Fragment f = getActiveFragment(id);
        // initFragments adds all four children, so this branch is the usual path. The first time a
        // child is shown, hasDataInited is false, so it gets one refresh(true) and is then marked,
        // and later switches skip the reload.
        if(f.isAdded()) {
            transaction.hide(getActiveFragment(activeFragmentId)).
            			show(getActiveFragment(id)).commit();
            if (!((LVBaseFragment)f).hasDataInited())
            {
            	((LVBaseFragment)f).refresh(true);
                ((LVBaseFragment)f).setDataInitied(true);
            }
                
        } else {
            // Handles a child that is not yet added: the current child is hidden and the new one
            // added, without the first-load refresh.
            transaction.hide(getActiveFragment(activeFragmentId));
            transaction.add(R.id.fragments, getActiveFragment(id));
            transaction.commit();
        }
        activeFragmentId = id;
        
        setActiveFragmentTitleBar(id);
        // The clips tab gets its banner and a local refresh and always hides the guide dot. Every
        // other tab rechecks whether the guide should show.
        if(f.equals(clipsFragment))
        {
        	((LVClipsFragment)f).setShowBanner();
        	((LVClipsFragment)f).refreshLocal();
        	guide.setVisibility(View.GONE);
        }
        else
        	juageGuideState();
  
	}
	
	/**
	 * Sets the header for the chosen tab by changing each control's visibility. Only the cameras
	 * tab asks CamerasFragment which buttons to show and hides its category list, and only the
	 * messages tab clears the notification dot.
	 */
	private void setActiveFragmentTitleBar(int id)
	{
		switch(id)
		{
		case R.id.cameras_radio:
			moreButton.setVisibility(View.VISIBLE);
			downloadManagerButton.setVisibility(View.GONE);
			title.setVisibility(View.GONE);
			local_layout.setVisibility(View.GONE);
			local_btnslayout.setVisibility(View.GONE);
			camera_select.setVisibility(View.VISIBLE);
			addCameraButton.setVisibility(((CamerasFragment)camerasFragment).shouldAddCameraButtonShown()? View.VISIBLE: View.GONE);
			categoryAllButton.setVisibility(((CamerasFragment)camerasFragment).shoudCategoryAllButtonShown()? View.VISIBLE: View.GONE);
			((CamerasFragment)camerasFragment).hideCategoryList();
			deleteAllTextButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);
			messages_select.setVisibility(View.GONE);
			messages_switch.setVisibility(View.GONE);
			break;
		case R.id.clips_radio:
			local_btnslayout.setVisibility(View.GONE);
			local_layout.setVisibility(View.GONE);
			moreButton.setVisibility(View.GONE);
			downloadManagerButton.setVisibility(View.GONE);
			title.setVisibility(View.VISIBLE);
			title.setText(R.string.main_clips_title);			
			camera_select.setVisibility(View.GONE);
			addCameraButton.setVisibility(View.GONE);
			deleteAllTextButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);
			categoryAllButton.setVisibility(View.GONE);
			messages_select.setVisibility(View.GONE);
			messages_switch.setVisibility(View.GONE);
			break;
			
		// The local tab shows the download manager and filter buttons. deleteButton's visibility
		// is not changed in this case, so it keeps its previous state.
		case R.id.local_radio:
			local_btnslayout.setVisibility(View.VISIBLE);
			moreButton.setVisibility(View.GONE);
			downloadManagerButton.setVisibility(View.VISIBLE);
			title.setVisibility(View.GONE);
			local_layout.setVisibility(View.VISIBLE);
			
			camera_select.setVisibility(View.GONE);
			addCameraButton.setVisibility(View.GONE);
			deleteAllTextButton.setVisibility(View.GONE);
			categoryAllButton.setVisibility(View.GONE);
			messages_select.setVisibility(View.GONE);
			messages_switch.setVisibility(View.GONE);
			break;
			
		case R.id.messages_radio:
			local_btnslayout.setVisibility(View.GONE);
			local_layout.setVisibility(View.GONE);
			moreButton.setVisibility(View.GONE);
			downloadManagerButton.setVisibility(View.GONE);
			title.setVisibility(View.GONE);
			camera_select.setVisibility(View.GONE);
			addCameraButton.setVisibility(View.GONE);
			deleteAllTextButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);
			categoryAllButton.setVisibility(View.GONE);
			messages_select.setVisibility(View.VISIBLE);
			messages_switch.setVisibility(View.GONE);
			notifyMessageComing(false);
			break;
		}
	}
	
	/**
	 * Maps a radio id to its child fragment and returns null for any other id. Looking up cameras
	 * or local also calls setCurrentPageIndex on that child, so every lookup repeats that call,
	 * including the repeated ones in setActiveFragment and the delete handlers.
	 */
	private Fragment getActiveFragment(int id){
		Fragment ret = null;
		
		switch(id){
			case R.id.cameras_radio:
				((CamerasFragment)camerasFragment).setCurrentPageIndex();
				ret = camerasFragment;
				break;
			case R.id.clips_radio:
				ret = clipsFragment;
				break;
			case R.id.local_radio:
				((LVLocalFragment)localFragment).setCurrentPageIndex();
				ret = localFragment;
				break;
			case R.id.messages_radio:
				ret = messagesFragment;
				break;
		}
		
		return ret;
	}
	
	// -------------------------------------------------------------------------
	private void getLastEvent(){
		// Requests the event list for the stored user id, or an empty string if none is saved. The
		// response is tagged 1014, which apiHandler routes to handleGetEventListResponse.
		SharedPreferences settings = LVAPI.getSettings(getActivity());
		String user_id = settings.getString("user_id", "");
		
		LVGetEventListRequest req = new LVGetEventListRequest(user_id, null, null, null, 1, 0);
		LVHttpResponse resp = new LVHttpResponse(1014);
		LVAPI.execute(apiHandler, req, resp);
		
	}
	
	@Override
	public void setApiHandler() {
		// The Handler is created in onActivityCreated on the main thread, so both cases run there
		// and can change views. Any other message code is ignored.
		apiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 1014:
						handleGetEventListResponse(msg);
					break;
					case 1116:
						handleCategoryAllButtonChange(msg);
						break;
				}
			}
		};
	}	
	
	private void handleCategoryAllButtonChange(Message msg)
	{
		// msg.obj must be a String array with at least one element, and two when slot 0 is not
		// "0". A slot 0 equal to "0" in any case restores the default category icon; otherwise
		// slot 1 is loaded with the default drawable also passed.
		String[] categoryInfo = (String[]) msg.obj;
		
		if(!categoryInfo[0].equalsIgnoreCase("0"))
		{
			ss.loadPicToImageView(categoryInfo[1], R.drawable.category_all_default, categoryAllButton);
		}
		else
		{
			ss.loadPicToImageView(R.drawable.category_all_default, categoryAllButton);
		}
	}
	
	private void handleGetEventListResponse(Message msg){
		// An invalid response ends here without touching the dot.
		if (!validAPIResponseMessage(msg)) {
			return;
		}
		
		try {			
			
			LVHttpResponse resp = (LVHttpResponse)msg.obj;
			JSONArray events = resp.getJSONData().getJSONArray("events");
			
			// An empty list leaves the dot and the saved time untouched.
			if(events.length() == 0)
				return;
			
			// Only the first event is read. Times are compared as strings, which orders correctly
			// for this fixed-width, year-first format. When no time is saved, the default is older
			// than any real event time, so the first event seen shows the dot and is saved.
			String create_time = events.getJSONObject(0).getString("create_time");
			String last_create_time = LVAPI.getSettings(getActivity()).getString("last_event_create_time", "1970-01-01 00:00:00");

			if(create_time.compareTo(last_create_time) > 0)
			{		
				notifyMessageComing(true);
				if(LVAPI.getSettings(getActivity()) != null)
				{
					//Set the "last_event_create_time" value
					LVAPI.getSettings(getActivity()).edit().putString("last_event_create_time", create_time).commit();
				}
			}
			
		} catch (Exception e) {
			// Any parsing or cast failure is printed and otherwise ignored, leaving the dot as it
			// was.
			e.printStackTrace();
		}
	}
	
	@Override
	public void setUIHandler() {
		
		
	}
	
	@Override
	public void refresh(boolean showLoadingMore) {
			// This refresh hook only shows the notification dot and does not use its flag.
			notifyMessageComing(true);
	}
	
	@Override
	public void onReturnKeyDown() {
		
	}
	
	@Override
	public void enableSelectAll(boolean enable) {
	}
	
	@Override
	public void onDestroy() {
		// Children are told to quit before the base class teardown runs.
		prepareToQuit();
		super.onDestroy();
	}
	
	/**
	 * Sends the quit call to each child in a fixed order. All four fields must be non-null, which
	 * holds once initFragments has run.
	 */
	@Override
	public void prepareToQuit() {
		((LVBaseFragment)camerasFragment).prepareToQuit();
		((LVBaseFragment)clipsFragment).prepareToQuit();
		((LVBaseFragment)localFragment).prepareToQuit();
		((LVBaseFragment)messagesFragment).prepareToQuit();
	}
	
	public void notifyMessageComing(boolean show){
		// Uses INVISIBLE rather than GONE, so the dot keeps its space and the layout does not
		// shift.
		notify.setVisibility(show? View.VISIBLE: View.INVISIBLE);
	}
	public void juageGuideState(){
		// LVUtil.juageShowGuide makes the decision. When the guide is shown, red_guide is set
		// again and started, and the cast requires that drawable to be an AnimationDrawable.
		if(!LVUtil.juageShowGuide(getActivity()))
		{
			guide.setVisibility(View.GONE);
		}else{
	  			guide.setVisibility(View.VISIBLE);
	  			guide.setImageDrawable(getResources().getDrawable(R.drawable.red_guide));
	  			redguide_drawable = (AnimationDrawable)guide.getDrawable();
	  			redguide_drawable.start();
		}
	}
	public void setGuideState(boolean bShow){
		guide.setVisibility(bShow?View.VISIBLE:View.GONE);
	}
	
	@Override
	public void onResume() {
		juageGuideState();
		
		// A getType() of "1" opens the messages tab. The switch runs first, so activeFragmentId
		// already matches when the radio is checked and the listener does nothing. The type is
		// then reset to "0", so later resumes stay on the current tab.
		if (this.getType().equals("1")) {
			setActiveFragment(R.id.messages_radio);
			RadioButton msg = (RadioButton)rg.findViewById(R.id.messages_radio);
			msg.setChecked(true);
			
			// Hides the dot directly, in addition to the clear done when the messages title bar is
			// set up.
			notify.setVisibility(View.INVISIBLE);
			this.setType("0");
		}
		
		super.onResume();
	}
}
