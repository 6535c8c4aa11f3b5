/*
 * Lists cameras from a JSONArray in a RecyclerView. Each row shows the camera name, stores an
 * online flag as the image view's tag, and asks the shared SnapshotManager to load that camera's
 * snapshot. Tapping a row opens LCNewCameraSettingActivity for a result, passing the camera's
 * name, id, type and version. setCameras replaces the whole array and redraws every row.
 */
package com.zalrerix.lelink2.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.camera.LCNewCameraSettingActivity;
import com.zalrerix.lelink2.util.SnapshotManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CamerasSettingAdapter extends RecyclerView.Adapter{

    /**
     * Starts empty, so the list shows no rows until setCameras is called.
     */
    private JSONArray items = new JSONArray();

    SnapshotManager imageLoader = SnapshotManager.getInstance();
    private final Activity activity;

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createCameraHolder is the only place holders are made; the
        // adapter has a single view type.
        bindCameraHolder((CameraHolder) holder, position);
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCameraHolder(parent, viewType);
    }

    public CamerasSettingAdapter(Activity activity) {
        this.activity = activity;
    }

    public CameraHolder createCameraHolder(ViewGroup parent, int viewType) {
        View view =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.camera_setting_item, parent, false);
        return new CameraHolder(view);
    }

    public class CameraHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.camera_iv)
        public ImageView imageView;
        @BindView(R.id.camera_text)
        public TextView textView;

        public CameraHolder(View view) {
            super(view);
            // Fills the @BindView fields through CameraHolder_ViewBinding.
            ButterKnife.bind(this, view);
        }
    }

    public void bindCameraHolder(CameraHolder holder, int position) {
        // A missing key stops binding at that point and only logs a trace. The row's text and
        // click listener are cleared first so nothing from its previous item remains.
        holder.textView.setText("");
        holder.itemView.setOnClickListener(null);
        try {
            // Kept final so the click listener reads the object this row was bound to.
            final JSONObject item = items.getJSONObject(position);
            holder.textView.setText(item.getString("camera_name"));
            // Any Y or y in the value counts as online, so "Y" and "yes" give true and "N" gives
            // false. The flag is stored on the image view before the snapshot load starts.
            boolean online = item.getString("is_online").contains("Y") || item.getString("is_online").contains("y");
            holder.imageView.setTag(online);
            imageLoader.loadSnapshot(item.getString("camera_id"), (View) holder.imageView);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent settingIntent = new Intent(activity, LCNewCameraSettingActivity.class);
                    // If a key is missing, the remaining extras are skipped, but the activity is
                    // still started below.
                    try {
                        settingIntent.putExtra("camera_name", item.getString("camera_name"));
                        settingIntent.putExtra("camera_id", item.getString("camera_id"));
                        settingIntent.putExtra("camera_type_id", item.getString("cameraType"));
                        settingIntent.putExtra("camera_version_key", item.getString("app_version"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Request code 10 is what the hosting activity's onActivityResult receives
                    // when the settings screen returns.
                    activity.startActivityForResult(settingIntent, 10);

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return items.length();
    }

    public void setCameras(JSONArray json) {
        // Null becomes an empty array, so getItemCount reports 0 instead of failing on null.
        if (json == null) json = new JSONArray();
        items = json;
        notifyDataSetChanged();
    }
}
