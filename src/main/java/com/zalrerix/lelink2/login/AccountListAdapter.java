/*
 * Binds a list of maps to account rows, showing the first key of each map as the account text and
 * giving each row a delete icon. Rows are recycled through a ViewHolder stored as the row's tag.
 * The delete icon's own tag carries the row's current position, which one click listener per
 * inflated row reads to report deletions to an optional OnAccountDeleteListener.
 */
package com.zalrerix.lelink2.login;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrerix.lelink2.R;

import java.util.List;
import java.util.Map;

public class AccountListAdapter extends BaseAdapter {
    /**
     * Stored as passed in. Only each map's first key in iteration order is shown; the values are
     * never displayed.
     */
    private List<Map<String, Object>> accounts;
    private LayoutInflater inflater;
    /**
     * Stays null until setOnDeleteListener is called, and until then delete clicks are only
     * logged.
     */
    private OnAccountDeleteListener listener;

    public AccountListAdapter(Context context, List<Map<String, Object>> accounts) {
        inflater = LayoutInflater.from(context);
        this.accounts = accounts;
    }

    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public Object getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow positions rather than entries.
        return position;
    }

    private static class ViewHolder {
        public TextView accountText;
        public ImageView deleteButton;
    }

	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder  holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_view_account_item, parent, false);

            holder = new ViewHolder();
            holder.accountText = (TextView) convertView.findViewById(R.id.account);
            holder.deleteButton = (ImageView) convertView.findViewById(R.id.delete);
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 回收的视图会复用此监听, 位置从标签读取
                    int clickedPosition = (Integer) v.getTag();
                    Log.d("AccountListAdapter", "clickPositin="+clickedPosition);
                    if(listener != null)
                    	listener.onDelete(clickedPosition);
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // This must run on both the fresh and the recycled path, because the shared listener reads
        // this tag. For example, a row first bound at position 0 and later rebound to 7 reports 7.
        holder.deleteButton.setTag(position);
        // An empty map or a null first key sets blank text, so a recycled row never keeps its
        // previous account text.
        if(accounts.get(position).entrySet().size() > 0){
        	if(accounts.get(position).entrySet().iterator().next().getKey() != null)
        		holder.accountText.setText(accounts.get(position).entrySet().iterator().next().getKey().toString());
        	else
        		holder.accountText.setText("");
        }else{
        	holder.accountText.setText("");
        }
        return convertView;
    }
    
    public void setOnDeleteListener(OnAccountDeleteListener listener){
    	this.listener = listener;
    }

    public interface OnAccountDeleteListener{
    	void onDelete(int position);
    }
}
