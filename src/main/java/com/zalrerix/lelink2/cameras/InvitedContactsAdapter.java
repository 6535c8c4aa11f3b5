/*
 * Builds the rows of a list of users a camera has been shared with from a JSONArray, and shows one
 * hint row while that array is empty. Each invited row shows the user's name, mobile number and
 * share status, styled through ThemeManager. Its delete control posts a message carrying the row's
 * index and status to the handler passed to the constructor. setInvitedUsers and setContactList
 * only swap the arrays and do not call notifyDataSetChanged, so the caller must refresh the list.
 * The contact list only decides which hint text appears.
 */
package com.zalrerix.lelink2.cameras;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.base.LVBaseAdapter;
import com.zalrerix.lelink2.base.ThemeManager;

import org.json.JSONArray;
import org.json.JSONException;

public class InvitedContactsAdapter extends LVBaseAdapter {
    /**
     * Both arrays start empty rather than null, so getCount and getView can call length() before
     * any setter has run.
     */
    private JSONArray invitedUsers = null;
    private JSONArray contactList = null;
    public InvitedContactsAdapter(Activity act, Handler handler) {
        super(act, handler);
        invitedUsers = new JSONArray();
        contactList = new JSONArray();
    }

    // a single hint row is shown while there are no invited users
    @Override
    public int getCount() {
        if(invitedUsers.length() == 0)
            return 1;
        else
            return invitedUsers.length();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The position is shifted up by one here and back down by one inside inflateInvitedItem,
        // so list position 0 reads array index 0.
        if(invitedUsers.length() > 0)
            return inflateInvitedItem(position+1);
        else
            return inflateHintView(position);
    }

    private View inflateInvitedItem(int position){
        // A new view is inflated on every call, and convertView is never reused, so each bind pays
        // for a full inflation.
        View convertView = inflater.inflate(R.layout.contact_invited, null);
        TextView name = (TextView)convertView.findViewById(R.id.name);
        TextView mobile = (TextView)convertView.findViewById(R.id.mobile);
        TextView delete = (TextView)convertView.findViewById(R.id.delete);
        TextView ops_status = (TextView) convertView.findViewById(R.id.ops_status);
        ImageView invitedImage =(ImageView)convertView.findViewById(R.id.invited);
        ImageView deleteImage =(ImageView)convertView.findViewById(R.id.delete_icon);
        ThemeManager.getInstance(activity).applyImage(invitedImage,"share_camera_invited");
        ThemeManager.getInstance(activity).applyImage(deleteImage,"share_camera_delete");
        ThemeManager.getInstance(activity).applyTextColor(delete, activity.getString(R.string.theme_blue_button_color));
        ThemeManager.getInstance(activity).applyTextColor(ops_status, activity.getString(R.string.theme_blue_button_color));
        try {
            name.setText(invitedUsers.getJSONObject(position-1).getString("name"));
            mobile.setText(invitedUsers.getJSONObject(position-1).getString("mobile"));
            // The status arrives as a string and is parsed to an int. A non-numeric value throws
            // NumberFormatException, which the JSONException handler below does not catch.
            int status = Integer.valueOf(invitedUsers.getJSONObject(position-1).getString("status"));
            // Codes outside -3 to 1 match no case, so the status text stays as the layout defines
            // it.
            switch (status){
                case -3:
                    ops_status.setText(R.string.camera_share_canceled);
                    break;
                case -2:
                    ops_status.setText(R.string.camera_share_expired);
                    break;
                case -1:
                    ops_status.setText(R.string.camera_share_declined);
                    break;
                case 0:
                    ops_status.setText(R.string.camera_share_not_processed);
                    break;
                case 1:
                    ops_status.setText(R.string.camera_share_accepted);
                    break;
            }
            // The array index and status are stored as tags on the delete view, and the click
            // listener reads them back from the clicked view.
            delete.setTag(R.id.item_position, position-1);
            delete.setTag(R.id.camera_share_status, status);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (int)v.getTag(R.id.item_position);
                    int status = (int) v.getTag(R.id.camera_share_status);
                    // The message has what 3004, arg1 set to the array index and arg2 set to the
                    // share status. The receiving handler decides what the delete means.
                    Message msg = handler.obtainMessage();
                    msg.what = 3004;
                    msg.arg1 = index;
                    msg.arg2 = status;
                    msg.sendToTarget();
                }
            });
        } catch (JSONException e) {
            // If a key is missing, the row is still returned, filled only up to the field that
            // failed.
            e.printStackTrace();
        }

        return convertView;
    }

    private View inflateHintView(int position){
        View convertView = inflater.inflate(R.layout.share_camera_hint, null);
        TextView hint = (TextView)convertView.findViewById(R.id.hint);
        // getView only calls this when invitedUsers is empty. In that case the text is one title
        // when contacts exist and another when the contact list is empty.
        if(position == 0 && invitedUsers!= null && invitedUsers.length() > 0)
            hint.setText("");
        else if(contactList != null && contactList.length() > 0)
            hint.setText(R.string.not_share_contacts_camera_title);
        else
            hint.setText(R.string.null_share_contacts_camera_title);
        ThemeManager.getInstance(activity).applyTextColor(hint,activity.getString(R.string.theme_blue_button_color));
        return convertView;
    }

    /**
     * This replaces the reference without notifying the list, so call notifyDataSetChanged
     * afterwards.
     */
    public void setInvitedUsers(JSONArray invitedUsers){
        this.invitedUsers = invitedUsers;
    }

    public void setContactList(JSONArray contactList){
        this.contactList = contactList;
    }
}
