/*
 * Runs a camera's first-time network setup as an Android screen. It finds the camera over UDP
 * broadcast, asks the user for a camera name, lists Wi-Fi networks fetched from the camera over
 * HTTP, and posts the chosen SSID, security settings and password back to the camera. Discovery
 * runs on a background receiver thread and a repeating broadcast loop. Each HTTP call runs on its
 * own thread and reports back through apiHandler messages, so all UI state changes happen on the
 * main thread. Each exit path calls setResult with an Intent of boolean flags (success, canceled,
 * discover or set-Wi-Fi failure) and, when known, the camera's node_id and name, then finishes.
 */
package com.zalrerix.lelink2.setup;

import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.api.CameraAddress;
import com.zalrerix.lelink2.api.HttpResponse2;
import com.zalrerix.lelink2.base.LVBaseActivity;
import com.zalrerix.lelink2.broadcastip.BroadcastCameraIP;
import com.zalrerix.lelink2.util.LogUtil;
import com.zalrerix.lelink2.util.ToastUtil;
import com.zalrerix.lelink2.widget.MessageDialog;
import com.maxwin.xlistview.XListView;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also receives the list view's pull-to-refresh callbacks through onRefresh; pull-to-load is
 * disabled in setUIHandler, so onLoadMore does nothing.
 */
public class LVCameraInitConfigActivity
  extends LVBaseActivity
  implements XListView.IXListViewListener
{
  private RelativeLayout nameEditLayout = null;
  private EditText cameraNameEdit = null;
  private XListView apListView = null;
  private TextView refreshApButton = null;
  /**
   * Built in setUIHandler with apiHandler, so row selections come back to the handler.
   */
  private CameraAwareNetworkAdapter apAdapter = null;
  /**
   * List currently shown in the adapter; onApSelected indexes into it by row position, so it must
   * stay in step with what the adapter displays.
   */
  private JSONArray cameraApList = null;
  /**
   * Counts re-requests in onCameraApListReceived; after three the phone list is used instead.
   */
  private int apFetchRetries = 0;
  /**
   * onCreate starts this as an empty array, and it is used as the fallback and merge source for
   * camera-reported networks.
   */
  private JSONArray phoneApList = null;
  private String cameraIp = null;
  /**
   * Written by the UDP receiver thread and read on the main thread in onCameraBroadcastReceived.
   */
  private String discoveredIp = null;
  private int cameraPort = 0;
  private JSONObject cameraInfo = null;
  private RelativeLayout returnLayout = null;
  private ImageView returnButton = null;
  private TextView nextStepButton = null;
  /**
   * Defaults used for the POST when the chosen network is unencrypted and no password screen runs.
   */
  private String selectedSsid = "";
  private String selectedPassword = "";
  private int selectedAuth = 0;
  private int selectedEncryption = 0;
  private int selectedChannel = 0;
  private WifiManager wifiManager;
  private String tag = "LVCameraInitConfigActivity";
  public final int MSG_CAMERA_BROADCAST = 100;
  public final int MSG_START_DISCOVER = 104;
  public final int MSG_DISCOVER_TIMEOUT = 105;
  public final int MSG_SEND_DISCOVER = 109;
  public final int MSG_SET_WIFI = 110;
  public final int MSG_AP_LIST = 111;
  private Thread workerThread = null;
  private UdpDiscoveryReceiver udpReceiver = null;
  private boolean cameraFound = false;
  private final int REQUEST_CLOSE = 201;
  private final int REQUEST_SELECT_WIFI = 202;
  private final int REQUEST_WIFI_PASSWORD = 203;
  /**
   * True while the name-entry step is shown, false once the network-list step is shown; the next
   * and return buttons branch on it.
   */
  private boolean nameStepActive = true;
  private TextView cameraNodeIdText = null;
  private MessageDialog progressDialog = null;
  private int apRefreshCount = 0;
  private MessageDialog confirmDialog = null;
  /**
   * SSID the phone must be joined to for the camera to be reachable, taken from the
   * "camera_ap_ssid" Intent extra.
   */
  private String targetSsid = null;
  /**
   * Set when the phone was found off targetSsid; onResume checks it to resume work once the user
   * reconnects.
   */
  private boolean wifiLost = false;
  /**
   * Tells onResume whether to resend the Wi-Fi config (true) or only refresh the network list
   * (false) after reconnecting.
   */
  private boolean pendingSetWifi = false;

  public void onLoadMore() {
  }

  /**
   * Background listener on UDP port 5001 for the camera's reply to a discovery broadcast. It hands
   * the first reply containing "node_id" to apiHandler as message 100, then stops.
   */
  public class UdpDiscoveryReceiver
    implements Runnable
  {
    /**
     * Written by the main thread in stopReceiving and read by the loop in listen on the receiver
     * thread.
     */
    public Boolean stopped = Boolean.valueOf(false);
    DatagramSocket socket;
    private WifiManager.MulticastLock multicastLock;

    public UdpDiscoveryReceiver(WifiManager wifiManager) {
      // A multicast lock is needed on Android for the Wi-Fi driver to deliver broadcast packets to
      // the app; it is held only around each receive call.
      this.multicastLock = wifiManager.createMulticastLock("UDPwifi");
    }

    /**
     * Closing the socket makes a blocked receive throw, which is how the receiver thread leaves
     * the loop when the screen is destroyed.
     */
    public void stopReceiving() {
      this.stopped = Boolean.valueOf(true);
      this.socket.close();
    }

    public void listen() {
      // Stops the shared camera scanner before binding port 5001; it is restarted through
      // startCameraScan on every exit path of this method.
      BroadcastCameraIP.getInstance().EndScanCamera();
      try {
        Thread.sleep(50);
      } catch (InterruptedException e1) {
        e1.printStackTrace();
      }
      // Replies longer than 10000 bytes are cut to the buffer size.
      byte[] buf = new byte[10000];
      try {
        this.socket = new DatagramSocket(5001);
        this.socket.setBroadcast(true);
        DatagramPacket packet = new DatagramPacket(buf, buf.length);
        // The same packet object is reused, and getLength gives the size of the latest datagram,
        // so each reply is decoded only up to its own length.
        while (!this.stopped.booleanValue()) {
          LogUtil.debug(LVCameraInitConfigActivity.this.tag, "ready to receive broadcast udp from camera");
          this.multicastLock.acquire();
          this.socket.receive(packet);
          String s = new String(buf, 0, packet.getLength());
          // Records the sender of every datagram, including non-camera ones; only the one sent
          // with message 100 is acted on.
          LVCameraInitConfigActivity.this.discoveredIp = packet.getAddress().getHostAddress().toString();
          LogUtil.debug(LVCameraInitConfigActivity.this.tag, "get udp data from " + packet.getAddress().getHostAddress().toString() + ", data length:" + packet.getLength() + " content: " + s);
          try {
            JSONObject jsonObj = new JSONObject(s);
            // Only JSON with a "node_id" key counts as a camera reply; other valid JSON is ignored
            // and the loop waits again.
            if (jsonObj.has("node_id")) {
              Message msg = LVCameraInitConfigActivity.this.apiHandler.obtainMessage(100);
              Bundle bundle = new Bundle();
              bundle.putString("camera", jsonObj.toString());
              msg.setData(bundle);
              msg.obj = packet.getAddress();
              // Carries the raw reply in the bundle and the sender address in msg.obj; the handler
              // applies it after 2 s.
              LVCameraInitConfigActivity.this.apiHandler.sendMessageDelayed(msg, 2000);
              // Released here because the break skips the release at the bottom of the loop.
              this.multicastLock.release();
              break;
            }
          } catch (JSONException e2) {
            // A non-JSON datagram restarts the shared scanner but the loop keeps listening.
            LVCameraInitConfigActivity.this.startCameraScan();
            e2.printStackTrace();
          }
          this.multicastLock.release();
        }
        this.socket.close();
      } catch (IOException e3) {
        // The exception may come while blocked in receive with the lock held, so it is released
        // only if still held.
        if (this.multicastLock.isHeld()) {
          this.multicastLock.release();
        }
        LVCameraInitConfigActivity.this.startCameraScan();
        e3.printStackTrace();
        LogUtil.debug(LVCameraInitConfigActivity.this.tag, "get broadcast udp message failed with " + e3.toString());
      }
      // Reached after the loop ends or the exception is handled, so the shared scanner is resumed
      // whichever way listening ends.
      LVCameraInitConfigActivity.this.startCameraScan();
    }

    public void run() {
      listen();
    }
  }

  public LVCameraInitConfigActivity() {
    (this.workerThread) = null;
    (this.udpReceiver) = null;
    (this.cameraFound) = false;
    (this.cameraNodeIdText) = null;
    (this.progressDialog) = null;
    (this.apRefreshCount) = 0;
    (this.confirmDialog) = null;
    (this.targetSsid) = null;
    (this.wifiLost) = false;
    (this.pendingSetWifi) = false;
  }

  /**
   * Starts discovery. The receiver thread starts first, message 104 begins broadcasting after 1 s,
   * and message 105 ends the screen with a discovery failure after 30 s unless a camera answers. A
   * cancelable progress dialog covers the wait.
   */
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.camera_local_setup);
    // Lifts StrictMode's thread restrictions for this app's main thread, so network or disk work
    // there is not flagged.
    if (Build.VERSION.SDK_INT > 9) {
      StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
    }
    this.wifiManager = (WifiManager) getSystemService("wifi");
    this.targetSsid = getIntent().getStringExtra("camera_ap_ssid");
    try {
      this.phoneApList = new JSONArray("[]");
    } catch (JSONException e1) {
      this.phoneApList = new JSONArray();
      e1.printStackTrace();
    }
    LogUtil.debug(this.tag, "get ap list from mobile with length" + this.phoneApList.length());
    // Order matters: setUIHandler builds the adapter with apiHandler, so the handler must exist
    // first, and the receiver's replies go to it too.
    setApiHandler();
    setUIHandler();
    (this.udpReceiver) = new UdpDiscoveryReceiver(this.wifiManager);
    (this.workerThread) = new Thread(this.udpReceiver);
    (this.workerThread).start();
    // Message 104 only queues 109, which then repeats every 3 s in sendDiscoverBroadcast.
    this.apiHandler.sendEmptyMessageDelayed(104, 1000);
    // This timeout message is removed once the camera answers, and onDiscoverTimeout also ignores
    // it if cameraFound is already set.
    this.apiHandler.sendEmptyMessageDelayed(105, 30000);
    applyCurrentTheme();
    (this.progressDialog) = new MessageDialog(this, true);
    (this.progressDialog).setMessage((CharSequence) "摄像机信息获取中，请稍候");
    (this.progressDialog).setSingleButton("取消", new View.OnClickListener() {
      // Canceling while waiting reports the same result as the back key.
      public void onClick(View v) {
        LVCameraInitConfigActivity.this.onReturnKeyDown();
      }
    });
    (this.progressDialog).show();
  }

  /**
   * Reports a user cancel and marks which stage was abandoned: after the camera was found it
   * counts as a set-Wi-Fi failure, before that as a discovery failure.
   */
  public void onReturnKeyDown() {
    Intent intent = new Intent();
    intent.putExtra("camera_config_success", false);
    intent.putExtra("camera_config_canceled", true);
    if (this.cameraFound) {
      intent.putExtra("camera_setwifi_failed", true);
    } else {
      intent.putExtra("camera_discover_failed", true);
    }
    setResult(RESULT_OK, intent);
    super.onReturnKeyDown();
  }

  /**
   * Routes every asynchronous result to the main thread. Codes 100 through 111 are this class's
   * own constants, 2 comes from postWifiConfig, 1028 from the ApiClient request, and 1 carries a
   * selected row position in arg1.
   */
  protected void setApiHandler() {
    this.apiHandler = new Handler() {
      public void handleMessage(Message msg) {
        switch (msg.what) {
          case 100:
            LVCameraInitConfigActivity.this.onCameraBroadcastReceived(msg);
            break;
          case 1028:
            LVCameraInitConfigActivity.this.onCameraApListReceived(msg);
            break;
          case 111:
            LVCameraInitConfigActivity.this.onApListReceived(msg);
            break;
          // Code 2 always ends the flow: the wait spinner is hidden before the result screen is
          // built.
          case 2:
            LVCameraInitConfigActivity.this.showWaitProgress(false, "");
            LVCameraInitConfigActivity.this.onSetWifiResult(msg);
            break;
          case 104:
            LVCameraInitConfigActivity.this.requestDiscoverBroadcast();
            break;
          case 105:
            LVCameraInitConfigActivity.this.onDiscoverTimeout();
            break;
          case 109:
            LVCameraInitConfigActivity.this.sendDiscoverBroadcast();
            break;
          case 110:
            LVCameraInitConfigActivity.this.trySetCameraWifi();
            break;
          case 3:
            LVCameraInitConfigActivity.this.finishWithDiscoverFailure();
            break;
          // The list position arrives in arg1 and is used directly as an index into cameraApList.
          case 1:
            LVCameraInitConfigActivity.this.onApSelected(msg.arg1);
            break;
        }
        super.handleMessage(msg);
      }
    };
  }

  /**
   * Handles message 111 from fetchApList. A null obj (failed request) or an empty array only ends
   * the refresh spinner and leaves the list unchanged.
   */
  private void onApListReceived(Message msg) {
    (this.progressDialog).dismiss();
    showWaitProgress(false, "");
    (this.apListView).stopRefresh();
    if (msg.obj != null) {
      JSONArray jsonArray = (JSONArray) msg.obj;
      if (jsonArray.length() > 0) {
        // Merges into the existing list rather than replacing it, so repeated refreshes only add
        // networks.
        mergeApList(jsonArray);
        (this.apAdapter).setNetworks(this.cameraApList);
        (this.apAdapter).notifyDataSetChanged();
        (this.apListView).stopRefresh();
        (this.apRefreshCount)++;
        if (this.apRefreshCount > 5) {
        }
      }
    }
  }

  /**
   * Same result as a discovery timeout but also hides the wait spinner; triggered by message 3,
   * which onCameraApListReceived cancels once a camera list arrives.
   */
  private void finishWithDiscoverFailure() {
    showWaitProgress(false, "");
    Intent intent = new Intent();
    intent.putExtra("camera_config_success", false);
    intent.putExtra("camera_discover_failed", true);
    intent.putExtra("camera_mac_address", "");
    setResult(RESULT_OK, intent);
    finish();
  }

  /**
   * Handles the 1028 response from ApiClient. An empty "access_points" array triggers up to three
   * re-requests before falling back to the phone list. A non-empty one gets every phone-seen SSID
   * the camera lacked appended. A parse or cast failure also re-requests up to three times.
   */
  private void onCameraApListReceived(Message msg) {
    if (this.apiHandler != null) {
      // A camera answer, even an empty one, cancels the pending message 3 failure.
      this.apiHandler.removeMessages(3);
      try {
        JSONObject json = ((HttpResponse2) msg.obj).getJson();
        (this.cameraApList) = json.getJSONArray("access_points");
        LogUtil.debug(this.tag, "get ap list from camera with length : " + this.cameraApList.length());
        if (this.cameraApList.length() == 0) {
          // apFetchRetries of 0, 1 and 2 send a new request, so at most three extra requests go
          // out before the fallback at 3.
          if ((this.apFetchRetries) < 3) {
            (this.apFetchRetries)++;
            // The address comes from the "camera.ap.address" system property if it is set, else
            // the fixed default, always on port 8080.
            CameraAddress address = new CameraAddress(System.getProperty("camera.ap.address", "10.10.0.1"), 8080);
            HttpResponse2 httpResponse = new HttpResponse2(1028);
            ApiClient.sendRequestWithAuth(this.apiHandler, address, httpResponse);
            return;
          }
          // After the retries run out, the list shown is the phone's list as is.
          this.cameraApList = this.phoneApList;
        } else {
          // append networks seen by the phone that the camera did not report
          int i = 0;
          // Nested scan: for each phone SSID, j walks the camera list and stops on an equal SSID.
          // If j reaches the end, the SSID is new. For example, phone [A, C] against camera [A, B]
          // leaves camera [A, B, C].
          while (i < this.phoneApList.length()) {
            String ssid = this.phoneApList.getJSONObject(i).getString("ssid");
            int j = 0;
            while (j < this.cameraApList.length() && !ssid.equals(this.cameraApList.getJSONObject(j).getString("ssid"))) {
              j++;
            }
            if (j == this.cameraApList.length()) {
              this.cameraApList.put(this.phoneApList.getJSONObject(i));
              LogUtil.debug(this.tag, "add an ap got from mobile to selectable ap list from camera");
            }
            i++;
          }
        }
        (this.apAdapter).setNetworks(this.cameraApList);
        (this.apAdapter).notifyDataSetChanged();
        showWaitProgress(false, "");
      } catch (Exception e) {
        LogUtil.debug(this.tag, "get camera aware wifi network info failed with exception:" + e.toString());
        // This shares the retry counter with the empty-list branch, so the two paths together
        // never send more than three re-requests.
        if ((this.apFetchRetries) < 3) {
          (this.apFetchRetries)++;
          CameraAddress address2 = new CameraAddress(System.getProperty("camera.ap.address", "10.10.0.1"), 8080);
          HttpResponse2 httpResponse2 = new HttpResponse2(1028);
          ApiClient.sendRequestWithAuth(this.apiHandler, address2, httpResponse2);
        }
      }
    }
  }

  /**
   * Fires 30 s after onCreate; once a camera has answered it does nothing.
   */
  private void onDiscoverTimeout() {
    if (this.cameraFound) {
      LogUtil.debug(this.tag, "camera discovered , ignore broadcast timeout message");
      return;
    }
    // Stops the 3 s broadcast loop before finishing so no more 109 messages are handled.
    this.apiHandler.removeMessages(109);
    Intent intent = new Intent();
    intent.putExtra("camera_config_success", false);
    intent.putExtra("camera_discover_failed", true);
    intent.putExtra("camera_mac_address", "");
    setResult(RESULT_OK, intent);
    finish();
  }

  /**
   * Broadcasts a small JSON discovery request and re-queues itself every 3 s until cameraFound is
   * set or message 109 is removed.
   */
  private void sendDiscoverBroadcast() {
    if (this.cameraFound) {
      LogUtil.debug(this.tag, "camera discovered, ignore repeat to send broadcast message");
      return;
    }
    LogUtil.debug(this.tag, "really detect camear via udp begin");
    ByteArrayOutputStream outBuffer = new ByteArrayOutputStream();
    try {
      // The payload uses the platform default charset; it is plain ASCII JSON.
      outBuffer.write("{\"type\":\"discover\"}".getBytes());
    } catch (IOException e) {
      e.printStackTrace();
    }
    // This is the class's own UDP sendBroadcast(byte[]), not the Android Context method of the
    // same name.
    sendBroadcast(outBuffer.toByteArray());
    this.apiHandler.sendEmptyMessageDelayed(109, 3000);
  }

  /**
   * Starts the broadcast loop from message 104 by queuing the first 109 right away.
   */
  private void requestDiscoverBroadcast() {
    this.apiHandler.sendEmptyMessage(109);
  }

  /**
   * Handles message 100. It stores the camera's JSON and picks its address, then stops the
   * broadcast loop and timeout and marks the camera found. It also fills the network list from the
   * phone list, shows the camera's node_id and opens the keyboard for the name field.
   */
  private void onCameraBroadcastReceived(Message msg) {
    (this.progressDialog).dismiss();
    // The bundle string was already parsed once by the receiver, so a parse failure here is
    // unlikely; any failure is only logged and leaves cameraFound unchanged.
    String cameraString = msg.getData().getString("camera");
    try {
      (this.cameraInfo) = new JSONObject(cameraString);
      (this.cameraIp) = (this.cameraInfo).getJSONObject("wlap1").getString("address");
      (this.cameraPort) = 8080;
      // prefer the address the UDP broadcast actually came from
      if (this.discoveredIp != null) {
        // The "wlap1" address must still be present, since a missing key throws before this line
        // and skips the rest.
        this.cameraIp = this.discoveredIp;
      }
      // Removing 109 and 105 before setting cameraFound stops both loops; the flag also guards any
      // message already in flight.
      this.apiHandler.removeMessages(109);
      this.apiHandler.removeMessages(105);
      (this.cameraFound) = true;
      LogUtil.debug(this.tag, "camera broadcast message received");
      (this.cameraApList) = this.phoneApList;
      (this.apAdapter).setNetworks(this.cameraApList);
      (this.apAdapter).notifyDataSetChanged();
      showWaitProgress(false, "");
      (this.cameraNodeIdText).setText("摄像机Mac地址:" + (this.cameraInfo).getString("node_id"));
      ((InputMethodManager) getSystemService("input_method")).showSoftInput(this.cameraNameEdit, 2);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Request 201 ends the screen on cancel. Request 203 is the password screen: on cancel it clears
   * the row selection, on OK it takes the SSID and password and continues the flow.
   */
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) 
    {
       case 201:
    	// Result code 0 is RESULT_CANCELED.
    	if(resultCode == 0){
    		onReturnKeyDown();
    	}
       break;
       case 203:
    	if(resultCode == 0){
    		this.apAdapter.setSelectedPosition(-1);
    		this.apAdapter.notifyDataSetChanged();
    		showWaitProgress(false, "");
    	}else{
    		// The password screen's SSID replaces the one chosen from the list; auth, encryption
    		// and channel stay as onApSelected set them.
    		this.selectedSsid = data.getStringExtra("wifi_name");
    		this.selectedPassword = data.getStringExtra("password");
    		// The simulated click runs the next button's handler. With the network step active and
    		// a row selected, it starts the config send after 1 s.
    		this.nextStepButton.performClick();
    	}
       break;
    }
 
  }
  

  /**
   * Turns the POST outcome from postWifiConfig into the screen result. arg1 is the HTTP status, or
   * -1 when the request threw.
   */
  private void onSetWifiResult(Message msg) {
    (this.progressDialog).dismiss();
    Intent intent = new Intent();
    // Only status 200 counts as success; any other status or -1 is a set-Wi-Fi failure that
    // carries the code.
    if (msg.arg1 == 200) {
      try {
        intent.putExtra("camera_config_success", true);
        intent.putExtra("camera_setwifi_failed", false);
        intent.putExtra("camera_mac_address", (this.cameraInfo).getString("node_id"));
        intent.putExtra("camera_name", this.cameraNameEdit.getText().toString());
        intent.putExtra("camera_setwifi_result_code", msg.arg1);
      } catch (JSONException e) {
        // If the camera JSON lacks "node_id", success is still reported, but without the MAC
        // address and camera name extras.
        intent.putExtra("camera_config_success", true);
        intent.putExtra("camera_setwifi_failed", false);
        intent.putExtra("camera_setwifi_result_code", msg.arg1);
        e.printStackTrace();
      }
    } else {
      intent.putExtra("camera_config_success", false);
      intent.putExtra("camera_setwifi_failed", true);
      intent.putExtra("camera_setwifi_result_code", msg.arg1);
    }
    setResult(RESULT_OK, intent);
    finish();
  }

  /**
   * Records the network at the tapped position. If that network's "encryp" value is nonzero, it
   * opens the password screen (request 203); otherwise the user must press the next button to
   * send.
   */
  private void onApSelected(int position) {
	  // A blank or whitespace-only name is replaced by the fixed default name, the same rule the
	  // next button applies.
	  if(this.cameraNameEdit.getText().toString().trim().length() == 0){
		  this.cameraNameEdit.setText("看家宝");
	  }
	  try {
		  if(this.cameraApList.getJSONObject(position).getInt("auth") == 0){
			  
		  }
		  // Each field read throws JSONException if the key is missing or the position is out of
		  // range; the catch then leaves the earlier selection fields partly updated.
		  this.selectedSsid = this.cameraApList.getJSONObject(position).getString("ssid");
		  this.selectedAuth = this.cameraApList.getJSONObject(position).getInt("auth");
		  this.selectedEncryption = this.cameraApList.getJSONObject(position).getInt("encryp");
		  this.selectedChannel = this.cameraApList.getJSONObject(position).getInt("chn");
		  // The adapter's selected position is what the next button checks; -1 means nothing is
		  // chosen.
		  this.apAdapter.setSelectedPosition(position);
		  apAdapter.notifyDataSetChanged();
		  if(selectedEncryption != 0){
			  Intent intent = new Intent(this,LVCameraWifiPasswordActivity.class);
			  intent.putExtra("wifi_name", this.selectedSsid);
			  startActivityForResult(intent, 203);
		  }
	} catch (JSONException e) {
		e.printStackTrace();
	}
	  
  }

  /**
   * Looks up the views and wires the two-step screen. Step one is the name field; step two is the
   * network list with a refresh control. The next and return buttons move between the steps based
   * on nameStepActive.
   */
  protected void setUIHandler() {
	  
	  this.returnLayout = (RelativeLayout)findViewById(R.id.return_layout);
	  this.returnButton = (ImageView)findViewById(R.id.return_button);
	  this.returnButton.setOnClickListener(new View.OnClickListener()
	  {
		public void onClick(View v)
		{
			// On the network step, back returns to the name step instead of leaving; on the name
			// step it cancels the whole setup.
			if(!LVCameraInitConfigActivity.this.nameStepActive)
			{
				LVCameraInitConfigActivity.this.nameEditLayout.setVisibility(View.VISIBLE);
				LVCameraInitConfigActivity.this.refreshApButton.setVisibility(View.GONE);
				LVCameraInitConfigActivity.this.apListView.setVisibility(View.GONE);
			    LVCameraInitConfigActivity.this.nextStepButton.setText(R.string.camera_config_next_step);
				LVCameraInitConfigActivity.this.nameStepActive = true;
			}
			else
			{
				LVCameraInitConfigActivity.this.onReturnKeyDown();
			}		
		}
	  });
	  // The whole return area acts as the return button.
	  this.returnLayout.setOnClickListener(new View.OnClickListener()
	  {
		public void onClick(View v)
		{
			returnButton.performClick();
		}
	  });
	  this.nameEditLayout = (RelativeLayout)findViewById(R.id.name_edit_layout);
	  this.cameraNameEdit = (EditText)findViewById(R.id.camera_name_edit);
	  this.refreshApButton = (TextView)findViewById(R.id.manual_refresh_ap_list);
	  this.apListView = (XListView)findViewById(R.id.aware_network_list);
	  this.apListView.setPullLoadEnable(false);
	  this.apListView.setXListViewListener(this);
	  // The adapter gets apiHandler so that row taps can post message 1.
	  this.apAdapter = new CameraAwareNetworkAdapter(this,this.apiHandler);
	  this.apListView.setAdapter(this.apAdapter);
	  this.cameraNodeIdText = (TextView)findViewById(R.id.camera_node_id);
	  this.nextStepButton = (TextView)findViewById(R.id.next_step);
	  // Next button: on the name step it switches to the network list and fetches it; on the
	  // network step it requires a selected row, then sends message 110 after 1 s.
	  this.nextStepButton.setOnClickListener(new View.OnClickListener()
	  {
		public void onClick(View v) 
		{
			// Going forward fills in the default name if blank, swaps the visible views, hides the
			// keyboard and starts the first camera network-list fetch under the progress dialog.
			if(LVCameraInitConfigActivity.this.nameStepActive)
			{
				if(LVCameraInitConfigActivity.this.cameraNameEdit.getText().toString().trim().length() == 0)
				{
					LVCameraInitConfigActivity.this.cameraNameEdit.setText("看家宝");
				}
				LVCameraInitConfigActivity.this.nextStepButton.setText(R.string.camera_config_finish);
				LVCameraInitConfigActivity.this.nameEditLayout.setVisibility(View.GONE);
				LVCameraInitConfigActivity.this.refreshApButton.setVisibility(View.VISIBLE);
				LVCameraInitConfigActivity.this.apListView.setVisibility(View.VISIBLE);
				LVCameraInitConfigActivity.this.nameStepActive = false;
				((InputMethodManager)LVCameraInitConfigActivity.this.getSystemService("input_method")).hideSoftInputFromWindow(LVCameraInitConfigActivity.this.cameraNameEdit.getWindowToken(), 2);
				LVCameraInitConfigActivity.this.progressDialog.setMessage((CharSequence) "查找可用的无线网络");
				LVCameraInitConfigActivity.this.progressDialog.show();
				LVCameraInitConfigActivity.this.fetchApList();
			}
			else if(LVCameraInitConfigActivity.this.apAdapter.getSelectedPosition() == -1)
			{
				ToastUtil.show(LVCameraInitConfigActivity.this,"请选择并配置网络");
			}
			else
			{
				// The dialog's button gets a null listener for this stage, so the dialog stays
				// until the result in message 2 dismisses it.
				LVCameraInitConfigActivity.this.progressDialog.setMessage((CharSequence) "摄像机名称、无线网络配置过程中，请稍候...");
				LVCameraInitConfigActivity.this.progressDialog.setSingleButton("取消", null);
				LVCameraInitConfigActivity.this.progressDialog.show();
				LVCameraInitConfigActivity.this.apiHandler.sendEmptyMessageDelayed(110, 1000);
			}
		}
	  });
	  
	  
	  
  }

  /**
   * Checks whether the phone's current Wi-Fi SSID equals targetSsid. A null connection info or
   * SSID counts as not connected.
   */
  private boolean isConnectedToTargetAp() {
    WifiInfo wi = this.wifiManager.getConnectionInfo();
    if (wi == null || wi.getSSID() == null) {
      LogUtil.debug(this.tag, "network connected with null ssid info, ignored");
      return false;
    }
    LogUtil.debug(this.tag, "network connected with " + wi.getSSID() + " with target ap:" + this.targetSsid);
    // Android returns SSIDs wrapped in double quotes when they decode as UTF-8, so quotes are
    // removed before comparing; "\"CamAP\"" becomes CamAP. If targetSsid is null the comparison is
    // always false.
    if (wi.getSSID().replace("\"", "").equals(this.targetSsid)) {
      return true;
    }
    return false;
  }

  /**
   * POSTs the Wi-Fi settings to the camera on a new thread and always sends exactly one message 2,
   * with the HTTP status in arg1 or -1 on any exception.
   */
  private void postWifiConfig(final String ip, final int port, final String ssid, final String password, final int auth, final int encryption, final int channel) {
    new Thread(new Runnable() {
      public void run() {
        Message msg = LVCameraInitConfigActivity.this.apiHandler.obtainMessage(2);
        try {
          // The camera serves both the network list (GET) and the config (POST) at the same
          // /wifi/access_points path.
          HttpURLConnection urlConnection = (HttpURLConnection) new URL("http://" + ip + ":" + port + "/wifi/access_points").openConnection();
          // Only a 3 s read timeout is set here; no connect timeout is set on this connection.
          urlConnection.setReadTimeout(3000);
          urlConnection.setDoOutput(true);
          urlConnection.setRequestMethod("POST");
          // The SSID and password go through JSONObject.quote for JSON escaping; user_id comes
          // from the app settings, defaulting to "0".
          String requestString = "{\"ssid\":" + JSONObject.quote(ssid) + ",\"user_id\":\"" + ApiClient.getSettings(LVCameraInitConfigActivity.this.getApplicationContext()).getString("user_id", "0") + "\",\"auth\":" + auth + ",\"encryp\":" + encryption + ",\"chn\":" + channel + ",\"password\":" + JSONObject.quote(password) + "}";
          urlConnection.getOutputStream().write(requestString.getBytes());
          urlConnection.getOutputStream().flush();
          urlConnection.getOutputStream().close();
          // getResponseCode reads the status line, which completes the request after the body is
          // written.
          msg.arg1 = urlConnection.getResponseCode();
          urlConnection.disconnect();
          LogUtil.debug("camera_setup", "set camera wifi with ssid " + ssid);
          LogUtil.debug("camera_setup", "get response with code " + msg.arg1);
        } catch (Exception e) {
          e.printStackTrace();
          // -1 marks a failure to complete the request, so onSetWifiResult reports it as a
          // failure.
          msg.arg1 = -1;
          LogUtil.debug("camera_setup", "get response with exception " + e.toString());
        }
        msg.sendToTarget();
      }
    }).start();
  }

  /**
   * Restarts the shared camera scanner with the stored user id and this phone's IPv4 address.
   */
  public void startCameraScan() {
    BroadcastCameraIP.getInstance().StartScanLocalCamera(ApiClient.getSettings(getApplicationContext()).getString("user_id", ""), getLocalIpAddress());
  }

  /**
   * Formats the Wi-Fi IPv4 address, which Android packs with the first octet in the lowest byte.
   * For example 0x0100A8C0 gives 192.168.0.1.
   */
  public String getLocalIpAddress() {
    int ipAddress = ((WifiManager) getApplicationContext().getSystemService("wifi")).getConnectionInfo().getIpAddress();
    String ip = String.valueOf(ipAddress & 255) + "." + ((ipAddress >> 8) & 255) + "." + ((ipAddress >> 16) & 255) + "." + ((ipAddress >> 24) & 255);
    // An address of 0 means there is no Wi-Fi address, so the limited broadcast address is
    // returned instead.
    if (ip.equals("0.0.0.0")) {
      return "255.255.255.255";
    }
    return ip;
  }

  /**
   * Sends one UDP datagram to the current subnet's broadcast address on port 5000 from a new
   * thread. Send failures are only logged.
   */
  public void sendBroadcast(final byte[] buffer) {
    new Thread(new Runnable() {
      public void run() {
        // With no DHCP info the packet is dropped silently, and the 3 s loop in
        // sendDiscoverBroadcast tries again later.
        DhcpInfo dhcp = LVCameraInitConfigActivity.this.wifiManager.getDhcpInfo();
        if (dhcp == null) {
          LogUtil.debug(LVCameraInitConfigActivity.this.tag, "Could not get broadcast address");
          return;
        }
        // subnet broadcast address from the DHCP address and netmask
        int broadcast = (dhcp.ipAddress & dhcp.netmask) | (~dhcp.netmask);
        byte[] quads = new byte[4];
        for (int k = 0; k < 4; k++) {
          quads[k] = (byte) ((broadcast >> (k * 8)) & 255);
        }
        try {
          InetAddress address = InetAddress.getByAddress(quads);
          LogUtil.debug(LVCameraInitConfigActivity.this.tag, "send out udp message to " + address.getHostAddress());
          DatagramSocket socket = new DatagramSocket();
          try {
            // The finally closes the socket even when send throws.
            socket.send(new DatagramPacket(buffer, buffer.length, address, 5000));
          } finally {
            socket.close();
          }
        } catch (IOException e1) {
          e1.printStackTrace();
        }
      }
    }).start();
  }

  /**
   * Stops the receiver so its thread ends and port 5001 is freed. The catch covers stopReceiving
   * being called before listen has opened the socket.
   */
  protected void onDestroy() {
    try {
      if (this.udpReceiver != null) {
        this.udpReceiver.stopReceiving();
      }
    } catch (Exception e) {
      LogUtil.debug(this.tag, "udp receiver unbind failed with execption " + e.toString());
    }
    super.onDestroy();
  }

  /**
   * Pull-to-refresh on the network list. If the phone is still on the camera's network it
   * refetches the list. If not, it prompts the user to reconnect through system Wi-Fi settings,
   * and onResume refetches once the phone is back.
   */
  public void onRefresh() {
    if (isConnectedToTargetAp()) {
      showWaitProgress(true, "");
      fetchApList();
      return;
    }
    // pendingSetWifi is false here so that reconnecting only refreshes the list and does not send
    // the config.
    this.wifiLost = true;
    this.pendingSetWifi = false;
    (this.progressDialog).setMessage((CharSequence) ("当前您的手机和摄像机已经断开，请点击确定将手机连接至" + this.targetSsid + "网络"));
    (this.progressDialog).setCancelable(false);
    (this.progressDialog).setSingleButton("确定", new View.OnClickListener() {
      public void onClick(View v) {
        LVCameraInitConfigActivity.this.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
      }
    });
    (this.progressDialog).show();
  }

  /**
   * GETs the camera's network list on a new thread from cameraIp:cameraPort. It always sends one
   * message 111 whose obj is the "access_points" array, or null on any failure.
   */
  private void fetchApList() {
    new Thread(new Runnable() {
      public void run() {
        Message msg = LVCameraInitConfigActivity.this.apiHandler.obtainMessage(111);
        HttpURLConnection urlConnection = null;
        InputStream in = null;
        try {
          // cameraIp and cameraPort are set only in onCameraBroadcastReceived, so this must run
          // after the camera was found.
          urlConnection = (HttpURLConnection) new URL("http://" + LVCameraInitConfigActivity.this.cameraIp + ":" + LVCameraInitConfigActivity.this.cameraPort + "/wifi/access_points").openConnection();
          // A 150 s read timeout leaves room for a slow camera response.
          urlConnection.setReadTimeout(150000);
          urlConnection.setRequestMethod("GET");
          urlConnection.setDoInput(true);
          in = new BufferedInputStream(urlConnection.getInputStream());
          int responseCode = urlConnection.getResponseCode();
          LogUtil.debug("camera_setup", "get response with code " + responseCode);
          // A non-200 status goes to the catch block, so the handler sees a null list.
          if (responseCode != 200) {
            throw new Exception("ap list return failed with code :" + responseCode);
          }
          // Reads the whole body in 1 KB chunks before parsing; the body is decoded with the
          // platform default charset.
          ByteArrayOutputStream out = new ByteArrayOutputStream();
          byte[] temp = new byte[1024];
          while (true) {
            int length = in.read(temp);
            if (length == -1) {
              break;
            }
            out.write(temp, 0, length);
          }
          urlConnection.disconnect();
          msg.obj = new JSONObject(out.toString()).getJSONArray("access_points");
          msg.sendToTarget();
        } catch (Exception e) {
          // A failure after sendToTarget is not possible, because sendToTarget is the last call in
          // the try, so exactly one message is sent.
          msg.obj = null;
          msg.sendToTarget();
          LogUtil.debug("camera_setup", "get response with exception " + e.toString());
        } finally {
          // Cleanup runs on both paths; disconnect may run a second time after the one in the try.
          if (in != null) {
            try {
              in.close();
            } catch (IOException e) {
            }
          }
          if (urlConnection != null) {
            urlConnection.disconnect();
          }
        }
      }
    }).start();
  }

  // adds new networks, skipping the camera's own access points and ones already listed
  private void mergeApList(JSONArray list) {
    int i = 0;
    while (i < list.length()) {
      try {
        // The current list is reserialized for each entry, so networks added earlier in this same
        // call also count as already listed.
        String strList = this.cameraApList.toString();
        String ssid = new String(list.getJSONObject(i).getString("ssid").getBytes("UTF8"));
        // An SSID counts as listed if its quoted form appears anywhere in the list's JSON text.
        // The serialized array starts with "[", so a real match is never at index 0 and > 0 is
        // enough. SSIDs containing both fixed substrings are skipped.
        if ((ssid.indexOf("Lenovo-") >= 0 && ssid.indexOf("-BB") >= 0) || strList.indexOf("\"" + ssid + "\"") > 0) {
          i++;
        } else {
          this.cameraApList.put(list.getJSONObject(i));
          i++;
        }
      } catch (Exception e) {
        // Any failure stops the merge for the rest of the input, keeping what was added so far.
        return;
      }
    }
  }

  /**
   * Sends the chosen network to the camera if the phone is still on targetSsid. If not, it shows a
   * non-cancelable prompt to reconnect and leaves the send to onResume.
   */
  private void trySetCameraWifi() {
    if (isConnectedToTargetAp()) {
      postWifiConfig(this.cameraIp, this.cameraPort, this.selectedSsid, this.selectedPassword, this.selectedAuth, this.selectedEncryption, this.selectedChannel);
      return;
    }
    // pendingSetWifi tells onResume to send the config, not refetch the list, once the user is
    // back on the camera's network.
    this.wifiLost = true;
    this.pendingSetWifi = true;
    (this.progressDialog).setMessage((CharSequence) ("当前您的手机和摄像机已经断开，请点击确定将手机连接至" + this.targetSsid + "网络"));
    (this.progressDialog).setCancelable(false);
    (this.progressDialog).setSingleButton("确定", new View.OnClickListener() {
      public void onClick(View v) {
        LVCameraInitConfigActivity.this.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
      }
    });
    (this.progressDialog).show();
  }

  /**
   * Runs when the user returns, for example from system Wi-Fi settings. It resumes only if a
   * disconnect was recorded and the phone is back on targetSsid; otherwise the reconnect prompt
   * stays up.
   */
  protected void onResume() {
    super.onResume();
    if (this.wifiLost && isConnectedToTargetAp()) {
      this.wifiLost = false;
      (this.progressDialog).dismiss();
      // This also clears pendingSetWifi so that a later resume does not send the config twice.
      if (this.pendingSetWifi) {
        this.pendingSetWifi = false;
        postWifiConfig(this.cameraIp, this.cameraPort, this.selectedSsid, this.selectedPassword, this.selectedAuth, this.selectedEncryption, this.selectedChannel);
        return;
      }
      // When no config send was pending, the disconnect came from a list refresh, so the list is
      // fetched again.
      showWaitProgress(true, "");
      fetchApList();
    }
  }
}
