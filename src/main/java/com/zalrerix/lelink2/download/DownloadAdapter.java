/*
 * List adapter that renders download tasks held as a JSONArray of clip objects, each identified by
 * its url, and turns row taps into handler messages. setDataArray derives a transfer rate for each
 * clip from the change in progress since the previous array, using intervalSeconds as the time
 * between updates. getView then renders each row with sizes, rate, a progress bar and either a
 * start/stop button or a selection toggle. Start/stop taps post message 2 and deleteSelected posts
 * message 3 with the chosen urls, leaving the actual work to whoever owns the handler. An empty
 * array shows a single placeholder row.
 */
package com.zalrerix.lelink2.download;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.base.LVBaseAdapter;
import com.zalrerix.lelink2.util.SnapshotManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadAdapter extends LVBaseAdapter {
    /**
     * Holds the bar of the most recently rendered row only, because each getItemView call
     * overwrites it.
     */
    private ProgressBar progressBar;
    /**
     * Stores the last seen progress percentage for each clip url and is kept across setDataArray
     * calls. Entries are never removed, so a url keeps its baseline for the adapter's lifetime.
     */
    private HashMap<String, Integer> lastProgress = null;
    /**
     * Seconds between successive setDataArray calls. It must be set to the real polling interval
     * before the second update for the rates to be meaningful.
     */
    private  int intervalSeconds = 0;

    public DownloadAdapter(Activity activity, Handler handler) {
        super(activity, handler);
        lastProgress = new HashMap<String, Integer>();
    }

    public void setIntervalSeconds(int seconds){
        intervalSeconds = seconds;
    }

    @Override
    public int getCount() {
        // Null data gives no rows and an empty array gives one row, so getView can show the
        // empty-list tip; otherwise there is one row per clip.
        return dataArray == null ? 0 : dataArray.length() == 0 ? 1 : dataArray.length();

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        // Covers only the placeholder case for an empty array; position 0 of a non-empty array is
        // a normal clip row.
        if (position == 0 && dataArray.length() == 0) {
            view = (RelativeLayout) inflater.inflate(R.layout.null_list_tip, null);
            ((TextView)view.findViewById(R.id.null_list_item)).setText(R.string.null_list_download_task);

        } else
        {
            view = getItemView(position, convertView, parent);
        }
        return view;
    }

    public View getItemView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call, so convertView is not reused and listeners are
        // bound anew each time.
        View view = inflater.inflate(R.layout.clip_downloading, null);
        try {
            final JSONObject clip = dataArray.getJSONObject(position);
            ImageView screencap = (ImageView) view.findViewById(R.id.snapshot);
            String snapshot = clip.getString("snapshot");
            String camera_id = clip.getString("camera_id");
            if (snapshot != null)
            {
                // A snapshot url that does not already contain camera_id gets the current API
                // token and the clip's camera_id appended as query parameters before loading.
                if (!snapshot.contains("camera_id")) {
                    snapshot = snapshot + "" + "?token=" + ApiClient.getToken() + "&device_id=" + camera_id;
                }
                SnapshotManager.getInstance().loadImageWithPlaceholder(snapshot,  R.drawable.camera_default, screencap);
            }

            ((TextView) view.findViewById(R.id.camera_name)).setText(clip.getString("camera_name"));

            TextView progress = (TextView) view.findViewById(R.id.progress);
            // file_size is in bytes and progress is a percentage. For example, 10485760 bytes at
            // progress 50 gives totalSize 10.00 and completeSize 5.00, shown as 5.00M/10.00M.
            double totalSize = clip.getInt("file_size") * 1.0 / 1024.0 / 1024.0;
            double completeSize = clip.getInt("progress") * 0.01 * totalSize;
            DecimalFormat df = new DecimalFormat();
            String style = "0.00";
            df.applyPattern(style);
            progress.setText(df.format(completeSize) + "M" + "/" + df.format(totalSize) + "M");
            TextView rate = (TextView) view.findViewById(R.id.rate);
            // rate is in KB/s as computed by setDataArray, or 0 when absent. Above 1024 it is
            // shown in MB/s with two decimals, otherwise as whole KB/s, so 204.8 reads 205KB/s and
            // 2048 reads 2.00MB/s.
            double rateNumber = clip.optDouble("rate",0.0);
            if ( rateNumber > 1024) {
                rate.setText(String.format("%1$.2fMB/s", rateNumber / 1024.0));
            }
            else {
                rate.setText(String.format("%1$.0fKB/s", rateNumber));
            }
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            // The fraction completed is scaled to the bar's maximum, so with a max of 100 the
            // example above sets 50.
            progressBar.setProgress((int)(completeSize/totalSize * progressBar.getMax()));

            ImageButton button = (ImageButton) view.findViewById(R.id.status);
            final ImageView deleteButton = (ImageView) view.findViewById(R.id.item_delete_button);
            // Selection mode replaces the start/stop button with the delete toggle, whose look
            // follows the clip's selected flag.
            if(clip.optBoolean("selectable",false)){
                deleteButton.setVisibility(View.VISIBLE);
                button.setVisibility(View.GONE);
                if(clip.optBoolean("selected",false)) {
                    themeManager.applyBackground(deleteButton, activity.getString(R.string.theme_item_delete_button_color));
                }
                else {
                    deleteButton.setImageResource(R.drawable.item_delete_unselected_default);
                }
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The click reads the selected flag from the current array entry, not
                            // the captured clip. It then flips both the icon and the flag that
                            // deleteSelected later reads.
                            JSONObject item = dataArray.getJSONObject(position);
                            boolean select = item.optBoolean("selected",false);
                            if(!select) {
                                themeManager.applyBackground(deleteButton, activity.getString(R.string.theme_item_delete_button_color));
                            }
                            else {
                                deleteButton.setImageResource(R.drawable.item_delete_unselected_default);
                            }
                            dataArray.getJSONObject(position).put("selected",!select);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            else {
                button.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.GONE);

                // State 22 shows the clip_downloading icon and any other state shows the stopped
                // icon. The url and state are stored as view tags for the click handler to read.
                if (clip.getInt("state") == 22)
                    button.setBackgroundResource(R.drawable.clip_downloading);
                else
                    button.setBackgroundResource(R.drawable.clip_downloading_stop);
                button.setTag(R.id.clip_url, clip.getString("url"));
                button.setTag(R.id.clip_state, clip.getInt("state"));
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        Message msg = handler.obtainMessage();
                        msg.what = 2;
                        msg.obj = view.getTag(R.id.clip_url);
                        // Message 2 carries the clip url, with arg1 set to 0 when the tagged state
                        // is 22 and 1 otherwise.
                        msg.arg1 = (Integer) view.getTag(R.id.clip_state) == 22 ? 0 : 1;
                        msg.sendToTarget();
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void deleteSelected() {
        // With no data nothing is sent; otherwise a message 3 is always sent, carrying a possibly
        // empty list of urls.
        if (dataArray == null || dataArray.length() == 0) return;
        Message msg = handler.obtainMessage();
        msg.what = 3;
        ArrayList<String> selectedUrls = new ArrayList<String>();
        for (int i = 0; i < dataArray.length(); i++) {
            try {
                JSONObject item = dataArray.getJSONObject(i);
                String url = item.optString("url");
                // getBoolean throws for an item with no selected key, so such an item has its
                // stack trace printed and is skipped.
                boolean selected = item.getBoolean("selected");
                if(selected&&url!=null){
                    selectedUrls.add(url);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        msg.obj = selectedUrls;
        msg.sendToTarget();
    }

    @Override
    public void setDataArray(JSONArray dataArray) {
        // The parent stores the array first. The loop then writes a rate into each clip object in
        // place, so getView sees the computed rate.
        super.setDataArray(dataArray);
        if (dataArray != null) {
            for (int i=0; i<dataArray.length(); i++) {
                try {
                    JSONObject clip = (JSONObject) dataArray.get(i);
                    // A url not seen before gets rate 0, and its progress becomes the baseline.
                    if (lastProgress.get(clip.get("url")) == null) {
                        clip.put("rate", 0);
                        lastProgress.put((String)clip.get("url"), clip.getInt("progress"));
                    }
                    else {
                        // rate in KB/s from the progress gained since the last update
                        clip.put("rate",(long)(clip.getInt("progress")-lastProgress.get(clip.get("url")))*clip.getInt("file_size") * 0.01 /intervalSeconds / 1024.0);
                        // The baseline then moves to the current progress. For example, progress
                        // 40 then 50 with file_size 10485760 and intervalSeconds 5 gives 10 ×
                        // 10485760 × 0.01 / 5 / 1024 = 204.8 KB/s.
                        lastProgress.put((String)clip.get("url"), clip.getInt("progress"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
