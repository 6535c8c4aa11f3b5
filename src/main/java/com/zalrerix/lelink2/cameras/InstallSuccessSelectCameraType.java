/*
 * After a camera is installed, lets the user pick a camera type from a three-column grid and give
 * the camera a name, then sends both to the server. The camera id must come in the intent. Tapping
 * a tile fills the name field, highlights the tile and records the type id. Submit sends the id,
 * name and type id through ApiClient, and the reply comes back on the handler. After any reply,
 * with or without an error toast, the user is taken to LVMainActivity and this screen closes.
 */
package com.zalrerix.lelink2.cameras;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.adapter.CameraTypeAdapter;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.api.CameraNameRequest;
import com.zalrerix.lelink2.api.HttpResponse2;
import com.zalrerix.lelink2.application.LVApplication;
import com.zalrerix.lelink2.main.LVMainActivity;
import com.zalrerix.lelink2.util.ToastUtil;
import com.zalrerix.lelink2.widget.ClearEditText;

/**
 * Description: 安装完成后选择摄像机类型页面
 * Intent参数：
 *    camera_id: 摄像机设备 ID
 */
public class InstallSuccessSelectCameraType extends Activity {
    private Context context;
    private ClearEditText cameraNameEdit;
    private TextView submitButton;

    /**
     * Stays null until the user taps a tile. Submit sends whatever this field holds at that
     * moment.
     */
    private String selectedCameraTypeId;
    private String cameraId;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        context = this;

        cameraId = getIntent().getStringExtra("camera_id");
        // finish() only marks the activity as closing, so the rest of onCreate still runs and the
        // views are still set up.
        if (TextUtils.isEmpty(cameraId)) {
            finish();
        }

        setContentView(R.layout.install_success_select_camera_type);
        initHandler();

        cameraNameEdit = (ClearEditText)findViewById(R.id.camera_name_et);

        submitButton = (TextView)findViewById(R.id.camera_type_submit_btn);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitCameraName();
            }
        });

        initCameraTypeList();
    }

    private void submitCameraName() {
        if (TextUtils.isEmpty(cameraNameEdit.getText())) {
            ToastUtil.showToast(this, "请输入摄像机名称");
        } else {
            CameraNameRequest request = new CameraNameRequest(cameraId, cameraNameEdit.getText().toString(), selectedCameraTypeId);
            // The 3 here matches case 3 in the handler, which sends the reply to onSubmitResult.
            HttpResponse2 response = new HttpResponse2(3, 1);
            ApiClient.sendRequestWithAuth(handler, request, response);
        }
    }

    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                if (handler != null) {
                    switch (msg.what) {
                        case 3:
                            onSubmitResult(msg);
                            break;
                    }
                    super.handleMessage(msg);
                }
            }
        };
    }

    private void onSubmitResult(Message msg) {
        // arg1 of 200 means the request went through. A few error codes in arg2 then get their own
        // toast, and any other arg2 shows nothing. Any other arg1 is reported as a network error.
        if (msg.arg1 == 200) {
            if (msg.arg2 == 4021) {
                ToastUtil.showToast(this, "你无权操作该摄像机");
            } else if (msg.arg2 == 4000) {
                ToastUtil.showToast(this, "参数错误");
            } else if (msg.arg2 == 5000) {
                ToastUtil.showToast(this, "服务器出错");
            }
        } else {
            ToastUtil.showToast(this, "网络连接异常");
        }

        // This runs on every path, success or failure, so the user can't retry a failed submit
        // from this screen.
        startActivity(new Intent(this, LVMainActivity.class));
        finish();
    }

    public void initCameraTypeList() {
        final RecyclerView recyclerView = (RecyclerView)findViewById(R.id.camera_type_show_recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        recyclerView.addItemDecoration(new GridSpacingDecoration2(20, 3));
        recyclerView.setAdapter(new CameraTypeAdapter(context, LVApplication.cameraTypes, "", new ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The last entry fills in a fixed default name instead of its own type name, but
                // its type id is still taken from the list below.
                if (position == LVApplication.cameraTypes.size() - 1) {
                    cameraNameEdit.setText("看家萌神");
                } else {
                    cameraNameEdit.setText(LVApplication.cameraTypes.get(position).getCameratype_name());

                }
                highlightSelectedType(recyclerView, v, position);
                selectedCameraTypeId = LVApplication.cameraTypes.get(position).getCameratype_id();
            }
        }));
    }

    private void highlightSelectedType(RecyclerView recyclerView, View view,int position) {
        // Clears the selected border from every tile now on screen, using the ImageView kept in
        // each child's tag. The clicked view itself then gets the selected border.
        for (int i=0; i<recyclerView.getChildCount(); i++){
            ((ImageView)recyclerView.getChildAt(i).getTag()).setBackgroundResource(R.drawable.view_border_camera_type_normal);
        }
        view.setBackgroundResource(R.drawable.view_border_camera_type_selected);
    }
}
