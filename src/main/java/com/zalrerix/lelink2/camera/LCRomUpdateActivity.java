/*
 * Lists firmware entries for one camera. The version and type extras build an authenticated
 * UpgradeInfoRequest, and camera_id is handed to the list adapter. The reply reaches apiHandler as
 * message 1108, and on success its data array fills the adapter.
 */
package com.zalrerix.lelink2.camera;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.api.ApiConfig;
import com.zalrerix.lelink2.api.HttpResponse2;
import com.zalrerix.lelink2.api.UpgradeInfoRequest;
import com.zalrerix.lelink2.base.LVBaseActivity;
import com.zalrerix.lelink2.util.ToastUtil;
import com.maxwin.xlistview.XListView;

import org.json.JSONArray;
import org.json.JSONObject;

public class LCRomUpdateActivity extends LVBaseActivity {

    private XListView romList;
    private RomUpdateAdapter adapter = null;
    private String cameraId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lcrom_update);

        String version = getIntent().getStringExtra("version");
        String type = getIntent().getStringExtra("type");
        cameraId = getIntent().getStringExtra("camera_id");

        // The handler must exist before setUIHandler passes it to the adapter and before
        // fetchRomList sends a request that replies to it.
        setApiHandler();
        setUIHandler();

        fetchRomList(version, type);
    }

    @Override
    protected void setApiHandler() {
        this.apiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // 1108 matches the tag given to HttpResponse2 in fetchRomList.
                    case 1108:
                        handleRomResponse(msg);
                }
                super.handleMessage(msg);
            }
        };

    }

    @Override
    protected void setUIHandler() {
        romList = (XListView) findViewById(R.id.camera_rom_list);

        adapter = new RomUpdateAdapter(this, apiHandler);
        // The adapter receives the camera_id extra through this setter.
        adapter.setCameraIp(cameraId);
        romList.setAdapter(adapter);
    }

    private void fetchRomList(String version, String type) {
        UpgradeInfoRequest request = new UpgradeInfoRequest(version, type);
        HttpResponse2 httpResponse2 = new HttpResponse2(1108);
        ApiClient.sendRequestWithAuth(apiHandler, request, httpResponse2);
    }

    private void handleRomResponse(Message msg) {
        // arg1 holds the HTTP status and arg2 the service's own result code. With status 200, code
        // 2000 loads the list, 4000 shows a fetch-failure toast, and any other code does nothing.
        int statusCode = msg.arg1;
        int lelinkError = msg.arg2;
        if (statusCode == 200) {
            if (lelinkError == 2000) {
                HttpResponse2 response2 = (HttpResponse2) msg.obj;
                JSONObject jsonObject = response2.getJson();

                // optJSONArray gives null when data is missing or is not an array.
                JSONArray romListJson = jsonObject.optJSONArray("data");
                adapter.setDataArray(romListJson);
                adapter.notifyDataSetChanged();
            }
            else if (lelinkError == 4000) {
                ToastUtil.show(this, "获取数据失败！");
            }
        }
        else {
            // A non-200 status shows the message ApiConfig picks from both codes.
            ToastUtil.show(this, ApiConfig.getErrorMessage(statusCode, lelinkError));
        }
    }
}
