/*
 * Loads and shows one camera's recorded clips inside a list row, or shows a prompt with action
 * buttons when no recordings can be loaded. create or rebind reads the row's views and a Bundle of
 * camera fields, then judgeShowOperation picks cloud or card storage and starts a request. Each
 * reply reaches messageHandler, whose what code routes it to a handler that stores records in
 * clipCache and, once a day value is known, asks for that day's clips. The last reply in each
 * chain calls refreshView, which hands the cached records to the adapter. Bus events change the
 * day, reload from the cache or turn pulling on and off.
 */
package com.zalrerix.lelink2.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.api.ClipsByDayRequest;
import com.zalrerix.lelink2.api.ClipsDateListRequest;
import com.zalrerix.lelink2.api.DeviceDirectoryRequest;
import com.zalrerix.lelink2.api.DeviceRootRequest;
import com.zalrerix.lelink2.api.HttpResponse2;
import com.zalrerix.lelink2.api.IpcStorageDateListRequest;
import com.zalrerix.lelink2.api.IpcStorageDayRecordsRequest;
import com.zalrerix.lelink2.api.LocalStorageDateListRequest;
import com.zalrerix.lelink2.api.LocalStorageDayListRequest;
import com.zalrerix.lelink2.api.ApiConfig.Operation;
import com.zalrerix.lelink2.base.ActionBarFragmentActivity;
import com.zalrerix.lelink2.base.FApplication;
import com.zalrerix.lelink2.cameras.LeftOffsetDecoration;
import com.zalrerix.lelink2.clip.RecordCache;
import com.zalrerix.lelink2.clip.RecordInfo;
import com.zalrerix.lelink2.context.AppContextHolder;
import com.zalrerix.lelink2.entity.BusEvent;
import com.zalrerix.lelink2.more.LVShoppingMallActivity;
import com.zalrerix.lelink2.ui.adapter.ILVClipsCamerasListAdapter;
import com.zalrerix.lelink2.ui.adapter.LVCamerasListAdapter;
import com.zalrerix.lelink2.util.CommonUtils;
import com.zalrerix.lelink2.util.LogUtil;
import com.zalrerix.lelink2.util.SettingsPrefs;
import com.zalrerix.lelink2.util.TextUtil;
import com.zalrerix.lelink2.util.ToastUtil;
import com.zalrerix.lelink2.widget.pullleft.PullLeftToRefreshLayout;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;
import org.videolan.vlc.util.VLCInstance;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class PlaybackPresenter {
	private Bundle arguments;

	/**
	 * Only passed to the adapter's constructor here; the presenter never reads or writes it
	 * itself.
	 */
	private ArrayList<Map<String, Integer>> clipMaps = new ArrayList<Map<String, Integer>>();
	/**
	 * Also only handed to the adapter. The comparator negates String.compareTo, so keys sort in
	 * descending order: "b" comes before "a".
	 */
	private TreeMap<String, ArrayList<RecordInfo>> groupedClips = new TreeMap<String, ArrayList<RecordInfo>>(
			new Comparator<String>() {
				@Override
				public int compare(String o1, String o2) {
					return reverseCompare(o1, o2);
				}

				public int reverseCompare(String o1, String o2) {
					return -o1.compareTo(o2);
				}
			});
	/**
	 * Per-camera store of parsed records keyed by cameraId. Each load chain writes into it, and
	 * refreshView reads the records for cameraId and timeValue back out.
	 */
	private RecordCache clipCache = new RecordCache();
	/**
	 * Minute gap for the adapter. It is -1 only until initViews reads the "frequency" extra, which
	 * gives 0 when the key is missing.
	 */
	private int frequency = -1;

	/**
	 * True from a pull-left gesture until refreshView or stopRefreshTask ends it. Both check it,
	 * so the refresh layout is finished only once per pull.
	 */
	private boolean refreshing = false;
	private LVCamerasListAdapter.CameraHolder holder;
	private Subscription busSubscription;
	/**
	 * Source chosen by the last judgeShowOperation run. It starts as cloud and is passed to the
	 * adapter as its operation mode.
	 */
	private Operation operationType = Operation.OPERATION_CLOUD;
	/** The source picked in the player's source dialog; null leaves the choice to the camera's storage fields. */
	private Operation videoSource;
	private ILVClipsCamerasListAdapter clipsAdapter;
	private Handler messageHandler;
	/**
	 * Day whose clips are shown. It is set by a timeShow bus entry or filled from clipCache by
	 * hasTimeValue; while it is null, each load chain stops after the date list.
	 */
	private String timeValue;
	private String localIp;
	private String sdcardStatus;
	/**
	 * Read from settings under "infoStatus" plus cameraId, defaulting to an empty string.
	 * judgeShowOperation branches on "0", "1" and "2"; any other value, including the default,
	 * shows the cloud prompt.
	 */
	private String infoStatus;
	/**
	 * From the "left_day" extra, or 1 when that is missing. Values above zero let the cloud
	 * branches request records.
	 */
	private int leftDays;
	private FrameLayout playbackLayout;
	RecyclerView recyclerView;
	PullLeftToRefreshLayout pullLeftLayout;
	RelativeLayout expireLayout;
	TextView rightButton;
	TextView leftButton;
	TextView middleButton;
	TextView noVideoHint;
	TextView sourceVideoHint;
	private Activity hostActivity;
	private String cameraId;
	private String cameraVersion;
	private String cameraName;
	private View itemView;

	/**
	 * Fallback posted five seconds after a pull starts. If no reply has reached refreshView by
	 * then, it ends the refresh as failed; it does nothing once refreshing is false.
	 */
	Runnable stopRefreshTask = new Runnable() {
		@Override
		public void run() {
			if (pullLeftLayout != null && refreshing) {
				refreshing = false;
				pullLeftLayout.finishRefresh(false);
			}
		}
	};

	/**
	 * Order matters. holder and hostActivity are set first because initViews reads its views from
	 * the holder, and initAdapter runs last because it needs recyclerView and cameraId and starts
	 * the first load. A null bundle becomes an empty one.
	 */
	public static PlaybackPresenter create(Bundle arguments, LVCamerasListAdapter.CameraHolder holder,
			Activity hostActivity) {
		PlaybackPresenter ctrl = new PlaybackPresenter();
		ctrl.holder = holder;
		ctrl.hostActivity = hostActivity;
		ctrl.setArguments(arguments == null ? new Bundle() : arguments);
		ctrl.initViews();
		ctrl.initAdapter();
		return ctrl;
	}

	/**
	 * Lets the owner drop the bus subscription. The field is cleared so that a later subscribeBus
	 * or rebind subscribes again.
	 */
	public void unsubscribeBus() {
		if (busSubscription != null && !busSubscription.isUnsubscribed()) {
			busSubscription.unsubscribe();
			busSubscription = null;
		}
	}


	private void subscribeBus() {
		// Subscribe once per binding. The subscription is dropped when the holder's itemView
		// detaches, so a detached row stops reacting to bus events until rebind subscribes again.
		if (busSubscription == null || busSubscription.isUnsubscribed()) {
			// Delivery moves to the Android main thread, so the callbacks can touch views and the
			// fields the request handlers read.
			busSubscription = FApplication
					.getBus().observe()
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(
							new Action1<Object>() {
								@Override
								public void call(Object o) {
									// A Map.Entry keyed by R.id.timeShow carries a new day value.
									// Storing it and rerunning judgeShowOperation reloads that
									// day's clips from the chosen source.
									if (o instanceof Map.Entry) {
										Map.Entry entry = (Map.Entry) o;
										if (entry.getKey().equals(R.id.timeShow)) {
											timeValue = (String) entry.getValue();
											judgeShowOperation();
										}
									} else if (o.equals("local_clips_delete")) {
										// The delete signal refills the adapter from clipCache for
										// the current day without sending any request.
										clipsAdapter.setData(
												clipCache.getRecords(cameraId, timeValue),
												clipCache.getDateGroups(cameraId), timeValue);
									} else if (o instanceof BusEvent
											&& ((BusEvent) o).getEventName().equals("pullable_enabled")
											&& pullLeftLayout != null) {
										// The event's data is cast to Boolean, so a
										// "pullable_enabled" event must carry one.
										pullLeftLayout.setPullable((Boolean) ((BusEvent) o).getData());
									}
								}
							},
							new Action1() {
								@Override
								public void call(Object o) {
									// After onError the Rx subscription ends, so isUnsubscribed
									// turns true and the next subscribeBus or rebind subscribes
									// again.
									LogUtil.info("bus", o == null ? "null" : ((Throwable) o).getLocalizedMessage());
								}
							});
			// first() takes only the first detach of the row view and then completes. Each
			// subscription made here therefore adds one listener that ends the bus subscription
			// when the row leaves the window.
			RxView.detaches(holder.itemView).first().subscribe(
					new Action1<Void>() {
						@Override
						public void call(Void webView) {
							LogUtil.verbose("presenter:rx:", "detaches:");
							if (busSubscription != null && !busSubscription.isUnsubscribed()) {
								busSubscription.unsubscribe();
								busSubscription = null;
							}
						}
					});
		}
	}

	private void initAdapter() {
		// Built without a Looper argument, so it runs on the looper of the thread that calls
		// create. Each what code matches the code one request method gives HttpResponse2: for
		// example, requestDeviceStatus sends 1073, which lands in handleCloudList. Codes not
		// listed are ignored.
		messageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 1073:
						handleCloudList(msg);
						break;
					case 1074:
						handleCloudDetail(msg);
						break;
					case 1067:
						handleLocalList(msg);
						break;
					case 1069:
						handleLocalClips(msg);
						break;
					case 1068:
						handleLocalInfo(msg);
						break;
					case 1070:
						handleLocalCloudClear(msg);
						break;
					case 1131:
						handleRemoteSync(msg);
						break;
					case 1130:
						handleCloudClips(msg);
						break;
				}
			}

		};
		subscribeBus();
		LinearLayoutManager layoutManager = new LinearLayoutManager(AppContextHolder.getContext());
		// Horizontal with reverse layout, so item 0 sits at the end side and later items extend
		// toward the start.
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		layoutManager.setReverseLayout(true);
		recyclerView.setLayoutManager(layoutManager);

		// The adapter is built once per presenter and kept. A later call only points it at the
		// current RecyclerView.
		if (clipsAdapter == null) {
			if (itemView != null && recyclerView != null) {
				recyclerView.setTag(itemView);
			}
			clipsAdapter = new ILVClipsCamerasListAdapter(groupedClips, clipMaps, recyclerView);
			// The adapter's view mode is this presenter's identity hash code.
			clipsAdapter.setViewMode(hashCode());
		} else {
			if (itemView != null && recyclerView != null) {
				recyclerView.setTag(itemView);
			}
			clipsAdapter.setRecyclerView(recyclerView);
		}
		clipsAdapter.setMinuteGap(frequency);
		recyclerView.setAdapter(clipsAdapter);
		recyclerView.addItemDecoration(new LeftOffsetDecoration(10));
		// Starts the first load.
		judgeShowOperation();
	}

	/**
	 * Reads every camera field from arguments and every view from holder. rebind calls it again,
	 * so a new holder replaces all the view fields.
	 */
	private void initViews() {
		Bundle bundle = arguments;
		cameraId = bundle.getString("camera_id");
		// A non-numeric "left_day" throws NumberFormatException out of create or rebind.
		leftDays = bundle.getString("left_day") == null ? 1 : Integer.valueOf(bundle
				.getString("left_day"));
		sdcardStatus = bundle.getString("sdcard_status");
		// Read from SettingsPrefs, not from the bundle, so it is not updated by the extras passed
		// to rebind.
		infoStatus = SettingsPrefs.getString2("infoStatus" + cameraId, "");
		cameraVersion = bundle.getString("camera_version_key", "");
		localIp = bundle.getString("localip");
		cameraName = bundle.getString("camera_name");
		// A missing key gives null, which leaves the source to infoStatus in judgeShowOperation.
		videoSource = (Operation) bundle.getSerializable("video_source");
		frequency = bundle.getInt("frequency");

		playbackLayout = holder.playbackLayout;
		recyclerView = holder.playbackRecyclerview;
		pullLeftLayout = holder.pullLeftToRefreshLayout;
		expireLayout = holder.playbackRelativeExpire;
		rightButton = holder.rightBtn;
		leftButton = holder.leftBtn;
		middleButton = holder.middleBtn;
		noVideoHint = holder.noVideoHint;
		sourceVideoHint = holder.sourceVideoHintTv;
		itemView = holder.itemView;

		if (pullLeftLayout != null) {
			// A pull posts a timeShow entry with the current timeValue, so the subscriber in
			// subscribeBus reloads the same day through judgeShowOperation. Any pending stop task
			// is removed first, so only one five-second timeout is live.
			pullLeftLayout.setOnRefreshListener(
					new PullLeftToRefreshLayout.OnRefreshListener() {
						@Override
						public void onRefresh() {
							pullLeftLayout.removeCallbacks(stopRefreshTask);
							refreshing = true;
							FApplication.getBus().post(
									new Map.Entry() {
										@Override
										public Object getKey() {
											return R.id.timeShow;
										}

										@Override
										public Object getValue() {
											return timeValue;
										}

										@Override
										public Object setValue(Object object) {
											return null;
										}
									});
							pullLeftLayout.postDelayed(stopRefreshTask, 5000);
						}
					});
		}

	}

	/**
	 * Last step of every load chain that succeeds, and of several failures. It resets the hint
	 * text, hides the expire layout, ends a pending pull as a success with a toast, fills
	 * timeValue from the cache if needed, then hands the day's records to the adapter. setData's
	 * result decides between showing the list and showing the empty hint.
	 */
	private void refreshView() {
		if (noVideoHint != null) {
			noVideoHint.setText("暂时没有录像");
		}
		if (expireLayout != null) {
			expireLayout.setVisibility(View.GONE);
		}
		if (pullLeftLayout != null && refreshing) {
			refreshing = false;
			pullLeftLayout.finishRefresh(true);
			ToastUtil.show("刷新成功!");
		}
		// Called for its side effect of filling timeValue from clipCache before the records are
		// read. The result is ignored.
		hasTimeValue();
		if (clipsAdapter.setData(clipCache.getRecords(cameraId, timeValue),
				clipCache.getDateGroups(cameraId), timeValue)) {
			if (recyclerView != null) {
				pullLeftLayout.setVisibility(View.VISIBLE);
			}
			if (noVideoHint != null) {
				noVideoHint.setVisibility(View.GONE);
			}
			if (sourceVideoHint != null) {
				sourceVideoHint.setVisibility(View.GONE);
			}
		} else {
			if (recyclerView != null) {
				pullLeftLayout.setVisibility(View.GONE);
			}
			if (noVideoHint != null) {
				noVideoHint.setVisibility(View.VISIBLE);
			}
		}
	}

	// 异步
	private void handleCloudList(Message msg) {
		// Step one of the cloud chain (what 1073). Only arg1 200 with arg2 2000 stores the date
		// list. Then, if a day is known, step two fetches it; otherwise the view refreshes with
		// what is cached. Any other result refreshes at once, which also ends a pending pull.
		if (msg.arg1 == 200) {
			if (msg.arg2 == 2000) {
				JSONObject obj = ((HttpResponse2) msg.obj).getJson();
				clipCache.addRecords(cameraId, obj.toString(), Operation.OPERATION_CLOUD);
				if (!hasTimeValue()) {
					refreshView();
				} else {
					requestCloudRecords(timeValue);
				}
			} else {
				refreshView();
			}
		} else {
			refreshView();
		}
	}

	/**
	 * Step two of the cloud chain. It asks for one day's cloud clips, and the reply returns as
	 * what 1074 to handleCloudDetail.
	 */
	private void requestCloudRecords(String timeValue) {
		ClipsByDayRequest requestClips = new ClipsByDayRequest(cameraId, timeValue);
		HttpResponse2 resp = new HttpResponse2(1074, 1);
		ApiClient.sendRequestWithAuth(messageHandler, requestClips, resp);
	}

	/**
	 * Returns whether a day value exists. When timeValue is null it takes
	 * clipCache.getCachedString(cameraId, 0), so after a date list is stored the day defaults to
	 * that entry. It stays null if the cache has none.
	 */
	private boolean hasTimeValue() {
		if (timeValue == null) {
			timeValue = clipCache.getCachedString(cameraId, 0);
			if (timeValue == null) {
				return false;
			}
		}
		return true;
	}

	// 判断展示哪种操作按钮
	private void judgeShowOperation() {
		// Picks the source and either starts a load or builds prompt text. actionText goes to the
		// right button, actionText2 to the left, and message to sourceVideoHint.
		String actionText = null;
		String actionText2 = null;
		String message = null;
		LogUtil.verbose("judgeShowOperation", "judgeShowOperation:");
		if (noVideoHint != null) {
			noVideoHint.setText("正在加载...");
		}

		// A chosen source overrides infoStatus. The cache is cleared first, so records from
		// another source do not mix with the new load.
		if (videoSource != null) {// 选定的录像来源（云端或存储卡）
			operationType = videoSource;
			clipCache.clearCache(cameraId);
			if (videoSource == Operation.OPERATION_CLOUD) {
				requestDeviceStatus();
			} else {
				// Mode 1 asks the camera over its local IP; mode 2 goes through the server.
				loadLocalOperation(CommonUtils.hasCameraIp(cameraId) ? 1 : 2);
			}
		} else if (infoStatus.equals("0")) {// 只有云服务
			operationType = Operation.OPERATION_CLOUD;
			if (leftDays > 0) {
				clipCache.clearCache(cameraId);
				requestDeviceStatus();
			} else {// 云服务过期了
				actionText = "开通云存";
				message = "使用录像回看功能，需要开通云存服务";
			}
		} else if (infoStatus.equals("1")) {// 只有存储卡
			operationType = Operation.OPERATION_LOCAL;
			if (CommonUtils.isSdcardReady(VLCInstance.mContext, cameraId)) {// 存储卡准备就绪
				if (CommonUtils.hasCameraIp(cameraId)) {
					clipCache.clearCache(cameraId);
					loadLocalOperation(1);
				} else {
					clipCache.clearCache(cameraId);
					loadLocalOperation(2);
				}
			} else {// 存储卡未就绪的解析
				// Status values other than "1", "2", "3" and "5" set no text, so no prompt is
				// shown and no load starts.
				if (sdcardStatus.equals("1")) {// 未插存储卡
					actionText = "开通云存";
					message = "使用录像回看功能，需要插入存储卡或开通云存服务";
					actionText2 = "插入存储卡";
				} else if (sdcardStatus.equals("2") || sdcardStatus.equals("3") || sdcardStatus.equals("5")) {// 存储卡异常
					actionText2 = "解决方案";
					message = "存储卡不能正常录像了";
				}
			}
		} else if (infoStatus.equals("2")) {
			// isStorageEnabled picks cloud, otherwise card. In the cloud case, a leftDays of zero
			// or less falls back to prompts built from sdcardStatus.
			if (CommonUtils.isStorageEnabled(AppContextHolder.getContext(), cameraId)) {
				operationType = Operation.OPERATION_CLOUD;
				if (leftDays > 0) {
					clipCache.clearCache(cameraId);
					requestDeviceStatus();
				} else {// 已过期
					if (sdcardStatus.equals("1")) {
						actionText2 = "插入存储卡";
						actionText = "开通云存";
						message = "使用录像回看功能，需要插入存储卡或开通云存服务";
					} else if (sdcardStatus.equals("2") || sdcardStatus.equals("3") || sdcardStatus.equals("5")) {
						actionText2 = "解决方案";
						actionText = "开通云存";
						message = "存储卡不能正常录像了,您可以查看解决方案或开通云存服务";
					} else {
						// 云服务过期，sd卡正常
						actionText = "开通云存";
						message = "使用录像回看功能，需要开通云存服务";
					}
				}
			} else {
				operationType = Operation.OPERATION_LOCAL;
				if (CommonUtils.isSdcardReady(AppContextHolder.getContext(), cameraId)) {// 存储卡准备就绪
					if (CommonUtils.hasCameraIp(cameraId)) {
						clipCache.clearCache(cameraId);
						loadLocalOperation(1);
					} else {
						clipCache.clearCache(cameraId);
						loadLocalOperation(2);
					}
				} else {// 存储卡未就绪的解析
					if (leftDays > 0) {
						if (sdcardStatus.equals("1")) {// 未插存储卡
							actionText2 = "插入存储卡";
							message = "使用录像回看功能，需要插入存储卡";
						} else if (sdcardStatus.equals("2") || sdcardStatus.equals("3") || sdcardStatus.equals("5")) {// 存储卡异常
							actionText2 = "解决方案";
							message = "存储卡不能正常录像了";
						}
					} else {// 云服务过期
						if (sdcardStatus.equals("1")) {// 未插存储卡
							actionText2 = "插入存储卡";
							actionText = "开通云存";
							message = "使用录像回看功能，需要插入存储卡或开通云存服务";
						} else if (sdcardStatus.equals("2") || sdcardStatus.equals("3") || sdcardStatus.equals("5")) {// 存储卡异常
							actionText2 = "解决方案";
							actionText = "开通云存";
							message = "存储卡不能正常录像了,您可以查看解决方案或开通云存服务";
						} else {
							// 云服务过期，sd卡正常
							actionText = "开通云存";
							message = "使用录像回看功能，需要开通云存服务";
						}
					}
				}
			}
		} else {// no cloud service
			actionText = "开通云存";
			message = "使用录像回看功能，需要开通云存服务";
		}

		LogUtil.verbose(
				"judgeShowOperation",
				"judgeShowOperation: operation_type==cloud:"
						+ (operationType == Operation.OPERATION_CLOUD));
		// The adapter gets the camera and source even when only a prompt is shown.
		if (clipsAdapter != null) {
			clipsAdapter.setCloudAccount(cameraVersion);
			clipsAdapter.setCameraId(cameraId);
			clipsAdapter.setOperationMode(operationType);
		}
		// An empty message leaves both hints as they are; refreshView sets them after a load.
		if (!TextUtil.isEmpty(message)) {
			sourceVideoHint.setVisibility(View.VISIBLE);
			noVideoHint.setVisibility(View.GONE);
			sourceVideoHint.setText(message);
		}
		// With both texts, actionText2 goes on the left button and actionText on the right. With
		// exactly one, that text goes on the middle button alone. With neither, only the expire
		// layout is hidden and the list's visibility is left alone.
		if (!TextUtil.isEmpty(actionText) && !TextUtil.isEmpty(actionText2)) {
			pullLeftLayout.setVisibility(View.GONE);
			expireLayout.setVisibility(View.VISIBLE);
			leftButton.setText(actionText2);
			rightButton.setText(actionText);
			leftButton.setVisibility(View.VISIBLE);
			rightButton.setVisibility(View.VISIBLE);
			middleButton.setVisibility(View.GONE);
		} else if (TextUtil.isEmpty(actionText) != TextUtil.isEmpty(actionText2)) {
			pullLeftLayout.setVisibility(View.GONE);
			expireLayout.setVisibility(View.VISIBLE);
			leftButton.setVisibility(View.GONE);
			rightButton.setVisibility(View.GONE);
			middleButton.setText(TextUtil.isEmpty(actionText2) ? actionText
					: actionText2);
			middleButton.setVisibility(View.VISIBLE);
		} else {
			expireLayout.setVisibility(View.GONE);
		}

		// 开通云存、插入存储卡、解决方案的事件监听
		if ("开通云存".equals(actionText)) {
			(rightButton.getVisibility() == View.VISIBLE ? rightButton : middleButton)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Opens LVShoppingMallActivity from hostActivity with an empty "id"
							// extra.
							Intent intent = new Intent(AppContextHolder.getContext(),
									LVShoppingMallActivity.class);
							intent.putExtra("id", "");
							hostActivity.startActivity(intent);
						}
					});
		}
		// As for the cloud button, the left or middle button is picked by the visibility set
		// above. These listeners must therefore be attached after the layout block.
		if ("解决方案".equals(actionText2)) {
			(leftButton.getVisibility() == View.VISIBLE ? leftButton : middleButton)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Bundle bundle = new Bundle();
							// Both help screens open KnownFragment inside
							// ActionBarFragmentActivity, passing a title and an image resource.
							bundle.putString("fragment_class_name", KnownFragment.class.getName());
							bundle.putInt("fragment_title", R.string.insert_camera_wrong_title);
							bundle.putInt("image_tip_source", R.drawable.card_wrong_tip);
							Intent intent = new Intent(AppContextHolder
									.getContext(), ActionBarFragmentActivity.class);
							intent.putExtras(bundle);
							hostActivity.startActivity(intent);
						}
					});
		}
		if ("插入存储卡".equals(actionText2)) {
			(leftButton.getVisibility() == View.VISIBLE ? leftButton : middleButton)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Bundle bundle = new Bundle();
							bundle.putString("fragment_class_name", KnownFragment.class.getName());
							// Picks between two instruction images according to the camera
							// version.
							if (CommonUtils.isPort8000Plus(cameraVersion)) {
								bundle.putInt("image_tip_source", R.drawable.card_how2);
							} else {
								bundle.putInt("image_tip_source", R.drawable.card_how);
							}
							bundle.putInt("fragment_title", R.string.insert_camera_title);
							Intent intent = new Intent(AppContextHolder
									.getContext(), ActionBarFragmentActivity.class);
							intent.putExtras(bundle);
							hostActivity.startActivity(intent);
						}
					});
		}
	}

	/**
	 * In mode 1, DeviceRootRequest goes to localIp (1067, then handleLocalList, then
	 * requestRemoteClips). In every other mode, cloud versions use IpcStorageDateListRequest
	 * (1130, then handleCloudClips, then requestSyncCloud), and others use
	 * LocalStorageDateListRequest (1069, then handleLocalClips, then requestLocalClipsInfo).
	 */
	private void loadLocalOperation(int mode) {
		if (mode == 1) {
			DeviceRootRequest requestInfo = new DeviceRootRequest(localIp);
			HttpResponse2 resp = new HttpResponse2(1067, 3);
			ApiClient.sendRequestWithAuth(messageHandler, requestInfo, resp);
		} else {
			if (isCloudVersion()) {
				IpcStorageDateListRequest request = new IpcStorageDateListRequest(cameraId);
				HttpResponse2 resp = new HttpResponse2(1130, 1);
				ApiClient.sendRequestWithAuth(messageHandler, request, resp);
			} else {
				LocalStorageDateListRequest request = new LocalStorageDateListRequest(cameraId);
				HttpResponse2 resp = new HttpResponse2(1069, 1);
				ApiClient.sendRequestWithAuth(messageHandler, request, resp);
			}
		}
	}

	/**
	 * Reply to step one of mode 1. With arg1 200, only arg2 values 2000, 404 and 401 act. Any
	 * other arg2 leaves the view unchanged, and a pending pull then ends through stopRefreshTask.
	 */
	private void handleLocalList(Message message) {
		HttpResponse2 response = (HttpResponse2) message.obj;
		String textList = response.getText();
		if (message.arg1 == 200) {
			if (message.arg2 == 2000) {
				clipCache.addRecords(cameraId, textList, Operation.OPERATION_LOCAL);
				if (!hasTimeValue()) {
					refreshView();
				} else {
					requestRemoteClips(timeValue);
				}
			} else if (message.arg2 == 404) {
				refreshView();
			} else if (message.arg2 == 401) {
				refreshView();
			}
		} else {
			refreshView();
		}
	}

	/**
	 * Reply to step one of the non-cloud server path. On failure the adapter only redraws its
	 * current data. refreshView is not run, so the hints stay as they were and a pull waits for
	 * stopRefreshTask.
	 */
	private void handleLocalClips(Message message) {
		if (message.arg1 == 200 && message.arg2 == 2000) {
			HttpResponse2 response = (HttpResponse2) message.obj;
			JSONObject json = response.getJson();
			clipCache.addRecords(cameraId, json.toString(), Operation.OPERATION_LOCALCLOUD);
			if (!hasTimeValue()) {
				refreshView();
			} else {
				requestLocalClipsInfo(timeValue);
			}
		} else {
			clipsAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Reply to step one of the cloud-version server path. It stores the records through
	 * addRecordsFiltered with its flag set to true.
	 */
	private void handleCloudClips(Message message) {
		if (message.arg1 == 200 && message.arg2 == 2000) {
			HttpResponse2 response = (HttpResponse2) message.obj;
			JSONObject json = response.getJson();
			clipCache.addRecordsFiltered(cameraId, json.toString(), Operation.OPERATION_LOCALCLOUD, true);
			if (!hasTimeValue()) {
				refreshView();
			} else {
				requestSyncCloud(timeValue);
			}
		} else {
			refreshView();
		}
	}

	/**
	 * Asks the camera at localIp for one day's listing. The reply is what 1068, for
	 * handleLocalInfo.
	 */
	private void requestRemoteClips(String dateValue) {
		DeviceDirectoryRequest request = new DeviceDirectoryRequest(localIp, dateValue);
		HttpResponse2 resp = new HttpResponse2(1068, 3);
		ApiClient.sendRequestWithAuth(messageHandler, request, resp);
	}

	/**
	 * Step two of the non-cloud server path. The reply is what 1070, for handleLocalCloudClear.
	 */
	private void requestLocalClipsInfo(String dateValue) {
		LocalStorageDayListRequest request = new LocalStorageDayListRequest(cameraId, dateValue);
		HttpResponse2 resp = new HttpResponse2(1070, 1);
		ApiClient.sendRequestWithAuth(messageHandler, request, resp);
	}

	/**
	 * Sends the header text cached for that day along with the request. The reply is what 1131,
	 * for handleRemoteSync.
	 */
	private void requestSyncCloud(String dateValue) {
		String tags = clipCache.getHeaderText(cameraId, dateValue);
		IpcStorageDayRecordsRequest request = new IpcStorageDayRecordsRequest(cameraId, tags, dateValue);
		HttpResponse2 resp = new HttpResponse2(1131, 2);
		ApiClient.sendRequestWithAuth(messageHandler, request, resp);
	}

	/**
	 * The last flag given to locateRecord follows isCloudVersion. A failure shows a toast and does
	 * not run refreshView.
	 */
	private void handleLocalInfo(Message message) {
		HttpResponse2 response = (HttpResponse2) message.obj;
		String textList = response.getText();
		if (message.arg1 == 200 && message.arg2 == 2000) {
			if (isCloudVersion()) {
				clipCache.locateRecord(cameraId, textList, Operation.OPERATION_LOCAL, true);
			} else {
				clipCache.locateRecord(cameraId, textList, Operation.OPERATION_LOCAL, false);
			}
			refreshView();
		} else {
			ToastUtil.show(AppContextHolder.getContext(), "读取录像信息失败！");
		}
	}

	/**
	 * Final reply of the non-cloud server path. A failure only redraws the adapter.
	 */
	private void handleLocalCloudClear(Message message) {
		HttpResponse2 response = (HttpResponse2) message.obj;
		if (message.arg1 == 200 && message.arg2 == 2000) {
			JSONObject json = response.getJson();
			clipCache.locateRecord(cameraId, json.toString(), Operation.OPERATION_LOCALCLOUD, false);
			refreshView();
		} else {
			clipsAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The reply body is read as raw data and unpacked through addRecordsFromZip. A failure only
	 * redraws the adapter.
	 */
	private void handleRemoteSync(Message message) {
		HttpResponse2 response = (HttpResponse2) message.obj;
		if (message.arg1 == 200 && message.arg2 == 2000) {
			clipCache.addRecordsFromZip(cameraId, response.getData(), Operation.OPERATION_LOCALCLOUD);
			refreshView();
		} else {
			clipsAdapter.notifyDataSetChanged();
		}
	}

	// 异步
	private void requestDeviceStatus() {
		// Step one of the cloud chain: the date list, returned as what 1073.
		ClipsDateListRequest request = new ClipsDateListRequest(cameraId);
		HttpResponse2 resp = new HttpResponse2(1073, 1);
		ApiClient.sendRequestWithAuth(messageHandler, request, resp);
	}

	// 异步
	private void handleCloudDetail(Message msg) {
		// Final reply of the cloud chain. A failure only redraws the adapter, without refreshView.
		HttpResponse2 response = (HttpResponse2) msg.obj;
		if (msg.arg1 == 200 && msg.arg2 == 2000) {
			clipCache.locateRecord(cameraId, response.getJson().toString(), Operation.OPERATION_CLOUD, false);
			refreshView();
		} else {
			clipsAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * An empty version never counts as cloud; any other value is decided by
	 * CommonUtils.isHighPort.
	 */
	public boolean isCloudVersion() {
		return TextUtils.isEmpty(cameraVersion) ? false : CommonUtils.isHighPort(cameraVersion);
	}

	/**
	 * New arguments are merged over the old ones. Keys missing from the new bundle keep their
	 * earlier values, and initViews then rereads them all. The message handler made in create is
	 * kept, and the bus subscription is made again if a detach dropped it.
	 */
	public void rebind(Bundle arguments, LVCamerasListAdapter.CameraHolder holder) {
		// putAll changes the bundle held since create, so getArguments then returns the merged
		// values.
		getArguments().putAll(arguments);
		this.holder = holder;
		initViews();
		subscribeBus();
		if (clipsAdapter == null) {
			clipsAdapter = new ILVClipsCamerasListAdapter(groupedClips, clipMaps, recyclerView);
			clipsAdapter.setViewMode(hashCode());
			if (itemView != null && recyclerView != null) {
				recyclerView.setTag(itemView);
			}
		} else {
			clipsAdapter.setRecyclerView(recyclerView);
			if (itemView != null && recyclerView != null) {
				recyclerView.setTag(itemView);
			}
		}

		clipsAdapter.setMinuteGap(frequency);
		recyclerView.setAdapter(clipsAdapter);
		judgeShowOperation();
	}

	/**
	 * The clips come from this source (cloud or the camera's card) from now on, in place of the one
	 * that the camera's storage fields pick; they load again at once.
	 */
	public void setVideoSource(Operation videoSource) {
		this.videoSource = videoSource;
		judgeShowOperation();
	}

	public Bundle getArguments() {
		return arguments;
	}

	public void setArguments(Bundle arguments) {
		this.arguments = arguments;
	}

	public String getCameraId() {
		return cameraId;
	}
}
