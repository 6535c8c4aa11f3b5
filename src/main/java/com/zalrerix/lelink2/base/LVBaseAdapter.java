/*
 * Base list adapter that holds rows either as typed lists or as a JSONArray whose objects carry
 * "selectable" and "selected" flags. getCount picks the first non-empty source, while the
 * selection, append, prepend and delete helpers work only on the JSONArray. Selection state lives
 * inside the row objects, so setSelectable or setAllItemSelectAble must run before selectAll or
 * deleteSelected have flags to read. getItem and getView return null here and subclasses supply
 * real rows. The constructor fetches the shared ThemeManager and then calls setAdapterHandler.
 */
package com.zalrerix.lelink2.base;

import android.app.Activity;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zalrerix.lelink2.clip.RecordInfo;
import com.zalrerix.lelink2.messagesnew.CameraAlarmSetting;
import com.zalrerix.lelink2.messagesnew.MessageItem;
import com.zalrerix.lelink2.util.LogUtil;
import com.zalrerix.lelink2.util.ToastUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LVBaseAdapter extends BaseAdapter {
    protected Handler handler = null;
    protected Activity activity = null;
    protected Fragment fragment = null;
    protected JSONArray dataArray = null;
    protected List<RecordInfo> items = null;
    protected LayoutInflater inflater = null;
    protected Handler messageHandler = null;
    protected boolean needsRefresh = false;
    protected String logTag = "Lelink2.LVBaseAdapter";
    protected boolean selectable = false;
    protected boolean allSelected = false;
    protected OnDeleteListener deleteListener = null;
    protected ThemeManager themeManager = null;
    protected List<CameraAlarmSetting> messages = null;
    protected List<MessageItem> newMessages = null;
    protected Handler adapterHandler = null;
    protected LVBaseAdapterSelectedItemPerformActionCallback selectedItemActionCallback = null;

    public LVBaseAdapter(Activity activity, Handler handler) {
        super();
        this.handler = handler;
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        this.themeManager = ThemeManager.getInstance(activity);
        // Runs during construction, so an override sees only the fields assigned above; subclass
        // field initializers have not run yet.
        setAdapterHandler();
    }

    /** Called by the constructor; subclasses may put their own handler in adapterHandler. */
    protected void setAdapterHandler() {
        // new Handler() binds to the calling thread's Looper, so the adapter must be built on a
        // thread that has one, normally the UI thread.
        this.adapterHandler = new Handler();
    }

    public void setSelectedItemActionCallback(LVBaseAdapterSelectedItemPerformActionCallback callback) {
        this.selectedItemActionCallback = callback;
    }

    /** Hands each row whose "selected" is true to the callback. */
    public void performItemsSelectedAction() {
        // Without rows or a callback there is nothing to report; optBoolean treats a missing or
        // non-boolean "selected" as false, so untouched rows are skipped.
        if (this.dataArray == null || this.selectedItemActionCallback == null) {
            return;
        }
        for (int i = 0; i < dataArray.length(); i++) {
            JSONObject obj = dataArray.optJSONObject(i);
            if (obj != null && obj.optBoolean("selected")) {
                this.selectedItemActionCallback.performActionOnItem(obj);
            }
        }
    }

    /** Shows or hides every row's check box; each row starts unselected. */
    public void setAllItemSelectAble(boolean selectable) {
        if (this.dataArray == null) {
            return;
        }
        for (int i = 0; i < dataArray.length(); i++) {
            try {
                JSONObject obj = dataArray.getJSONObject(i);
                // Clears "selected" too, so switching selection mode always starts with nothing
                // chosen; unlike setSelectable this needs no delete listener and does not call
                // notifyDataSetChanged.
                obj.put("selectable", selectable);
                obj.put("selected", false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }



    @Override
    public int getCount() {

        // Sources are checked in fixed order and the first non-empty one wins: with items empty
        // and messages holding 3 entries the count is 3, even if dataArray has 10 rows.
        if (items != null && items.size() > 0) {
            return items.size();
        } else if (messages != null && messages.size() > 0) {
            return messages.size();
        } else if (newMessages != null && newMessages.size() > 0) {
            return newMessages.size();
        } else {
            return dataArray == null ? 0 : dataArray.length();
        }
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    public void setDataArray(JSONArray array) {
        this.dataArray = array;
        // Resets needsRefresh; the two typed-list setters below do the same.
        this.needsRefresh = false;
    }
    public void setMessages(List<CameraAlarmSetting> allCameraAlarmSetting_List) {
        this.messages = allCameraAlarmSetting_List;
        this.needsRefresh = false;
    }

    public void setNewMessages(List<MessageItem> allCameraAlarmSetting_List) {
        this.newMessages = allCameraAlarmSetting_List;
        this.needsRefresh = false;
    }

    public void extendData(JSONArray extendDataList) {
        if (extendDataList == null) {
            Log.i("DDDD", "extendDataList==null");
            return;
        }

        // Appends in order after the existing rows, creating the array on first use; a
        // JSONException stops copying midway and leaves the earlier entries appended.
        if (this.dataArray == null) {
            this.dataArray = new JSONArray();
            Log.i("DDDD", "dataList = new JSONArray();");
        }

        try {
            for (int i = 0; i < extendDataList.length(); i++) {
                dataArray.put(extendDataList.get(i));
                Log.i("DDDD", "dataList.put" + extendDataList.get(i).toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 把数据放到列表的最开头
     * 
     * @param data
     *            要放在列表开头的数据
     */
    public void prependData(JSONObject data) {
        if (this.dataArray == null) {
            this.dataArray = new JSONArray();
        }

        int size = this.dataArray.length();
        try {
            LogUtil.debug(logTag, "data list prepend data started here ......");

            // Shifts every row one slot right, working from the end backwards, then writes data at
            // 0; e.g. [A,B]: put(2,B) gives [A,B,B], put(1,A) gives [A,A,B], then [data,A,B].
            for (int i = size; i > 0; i--) {
                if (i > 0) {
                    dataArray.put(i, dataArray.get(i - 1));
                }
            }
            dataArray.put(0, data);
            LogUtil.debug(logTag, "data list prepend data finished now");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public JSONObject getItemAt(int index) {
        JSONObject obj = null;
        if (this.dataArray != null) {
            // Returns null for a missing array, an index outside 0..length-1, or an entry that is
            // not a JSONObject.
            if (dataArray.length() > index && index >= 0) {
                try {
                    obj = this.dataArray.getJSONObject(index);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return obj;
    }

    public void selectAll(boolean select) {
        if (this.dataArray == null || this.dataArray.length() == 0) {
            return;
        }
        // allSelected only changes when there are rows; an empty list leaves the flag and the view
        // untouched.
        this.allSelected = select;
        for (int i = 0; i < dataArray.length(); i++) {
            try {
                JSONObject obj = dataArray.getJSONObject(i);
                obj.put("selected", select);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        notifyDataSetChanged();
    }

    public void setDeleteListener(OnDeleteListener listener) {
        this.deleteListener = listener;
    }

    public void setSelectable(boolean select) {
        if (this.dataArray == null || this.dataArray.length() == 0) {
            return;
        }

        // Without a delete listener the call is ignored, so the listener has to be set before
        // entering selection mode.
        if (this.deleteListener == null) {
            return;
        }

        for (int i = 0; i < dataArray.length(); i++) {
            try {
                JSONObject obj = dataArray.getJSONObject(i);
                obj.put("selectable", select);
                obj.put("selected", false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        notifyDataSetChanged();
    }

    public void deleteSelected() {
        if (this.dataArray == null || this.dataArray.length() == 0) {
            return;
        }
        if (this.deleteListener == null) {
            return;
        }
        int count = 0;
        for (int i = 0; i < dataArray.length(); i++) {
            try {
                JSONObject obj = dataArray.getJSONObject(i);
                // getBoolean throws when "selected" is absent, so rows never put into selection
                // mode are skipped by the catch; rows stay in dataArray and removal is left to the
                // listener.
                if (obj.getBoolean("selected")) {
                    count++;
                    this.deleteListener.onDelete(obj);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The toast asking the user to pick rows appears only when no row was selected.
        if (count == 0) {
            ToastUtil.show(activity, "请选择要删除的条目");
        }
    }

    /**
     * 设置是否可编辑
     */
    public void setEditable(boolean editable) {
        // Only sets the selectable field; no row flags change and the view is not refreshed.
        this.selectable = editable;
    }
}
