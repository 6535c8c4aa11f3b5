/*
 * Shows a camera's details, taken from a JSON array string passed in the info extra. onCreate
 * parses that string and setUIHandler wires the back row and the list. applyCurrentTheme then sets
 * the fixed title. The back row always returns RESULT_OK with an empty intent.
 */
package com.zalrerix.lelink2.camera;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.base.LVBaseActivity;
import com.zalrerix.lelink2.util.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;

public class SetCameraInfoActivity extends LVBaseActivity {

    private RelativeLayout titleLayout, backLayout;
    private TextView titleText;
    private ListView cameraInfoList;
    private CameraInfoAdapter cameraInfoAdapter;
    private JSONArray cameraInfo;
    private String cameraId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lcsetting_view_camerainfo);

        cameraId = getIntent().getStringExtra("camera_id");
        String info = getIntent().getStringExtra("info");
        // If the info string is not a valid JSON array, a toast is shown and finish is requested.
        try {
            cameraInfo = new JSONArray(info);
        } catch (JSONException e) {
            ToastUtil.show(this, "传入此界面的参数错误！");
            finish();
        }

        setApiHandler();
        setUIHandler();

        // Must come after setUIHandler, because the override writes to titleText, which is looked
        // up there.
        applyCurrentTheme();
    }

    @Override
    protected void applyCurrentTheme() {
        super.applyCurrentTheme();
        // The title is set after the base theme has run.
        titleText.setText("摄像机信息");
    }

    /**
     * Left empty, since this screen sends no requests of its own.
     */
    @Override
    protected void setApiHandler() {

    }

    @Override
    protected void setUIHandler() {
        titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
        titleText = (TextView) findViewById(R.id.titlename);
        backLayout = (RelativeLayout) findViewById(R.id.back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                SetCameraInfoActivity.this.setResult(RESULT_OK, intent);
                finish();
            }
        });

        cameraInfoList = (ListView) findViewById(R.id.list_camerainfo);
        cameraInfoAdapter = new CameraInfoAdapter(this, apiHandler);
        cameraInfoList.setAdapter(cameraInfoAdapter);
        // The parsed array is handed over after the adapter is attached to the list.
        cameraInfoAdapter.setDataArray(cameraInfo);
    }
}
