/*
 * Builds the help-and-feedback grid from a HelpItem list, sizing each tile from a third of the
 * display width. Type 0 items carry a remote icon, a url and a name. Types 1 to 3 show fixed
 * images with no label. A tap sends message 3024 to the constructor's handler, carrying the tile's
 * type, url and name as strings. The list comes from setDefaultInfoList or setInfoList, each of
 * which also updates count.
 */
package com.zalrerix.lelink2.setting;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.util.LogUtil;
import com.zalrerix.lelink2.util.LVShowSnapshot;

import java.util.ArrayList;
import java.util.List;

public class LCHelpAndFeedbackAdapter extends BaseAdapter {
    protected List<HelpItem> infoList = null;
    protected Activity activity = null;
    protected Handler viewHandler = null;
    private LVShowSnapshot ss = null;
    /**
     * Size of infoList as of the last setter call; it decides which tiles hide their divider.
     */
    private int count = 0;
    /**
     * A third of the display width in pixels, fixed at construction; every tile size is derived
     * from it.
     */
    private int width = 0;

    public LCHelpAndFeedbackAdapter(LCHelpAndFeedbackActivity lcHelpAndFeedbackActivity, Handler apiHandler) {
        activity = lcHelpAndFeedbackActivity;
        viewHandler = apiHandler;
        ss = LVShowSnapshot.getInstance();
        width = activity.getWindowManager().getDefaultDisplay().getWidth() / 3;
    }

    @Override
    public int getCount() {
        return infoList != null && infoList.size() > 0 ? infoList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // A view is reused only when it was last bound to this same position. Any other recycled
        // view is dropped and a new one is inflated.
        if (convertView == null || convertView.getTag(R.id.item_position) == null
                || (Integer) convertView.getTag(R.id.item_position) != position) {
            convertView = activity.getLayoutInflater().inflate(R.layout.help_and_qa_item, null);

            holder = new ViewHolder();
            holder.iv_haqa = (ImageView) convertView.findViewById(R.id.iv_haqa);
            holder.line1_haqa = (ImageView) convertView.findViewById(R.id.line1_haqa);
            holder.line2_haqa = (ImageView) convertView.findViewById(R.id.line2_haqa);
            holder.tv_haqa = (TextView) convertView.findViewById(R.id.tv_haqa);
            holder.more_item = (RelativeLayout) convertView.findViewById(R.id.more_item);
            convertView.setTag(holder);

            LogUtil.info("haqa", " reuseable item view not found");
        }
        else {
            LogUtil.info("haqa", " reuseable item view exists");
            holder = (ViewHolder) convertView.getTag();
        }

        convertView.setTag(R.id.item_position, position);
        // Sizes used by types 1 to 3. With width 360 the tile is 360 * 146 / 134 = 392 high, and
        // the icon is 180 wide by 43920 / 190 = 231 high.
        int height = width * 146 / 134;
        holder.more_item.getLayoutParams().height = height;
        holder.iv_haqa.getLayoutParams().width = width / 2;
        holder.iv_haqa.getLayoutParams().height = (width * 244 / 2) / 190;

        HelpItem haqa = infoList.get(position);
        int type = haqa.getType();
        // The type is stored as a string because the click listener reads every tag as a String.
        convertView.setTag(R.id.item_type, "" + type);

        switch (type) {
            case 0:
                convertView.setTag(R.id.item_url, haqa.getUrl());
                convertView.setTag(R.id.item_name, haqa.getName());
                // Type 0 tiles are square, with an icon one third of the tile's size: 120 by 120
                // for width 360.
                holder.more_item.getLayoutParams().height = width;
                holder.iv_haqa.getLayoutParams().width = width / 3;
                holder.iv_haqa.getLayoutParams().height = width / 3;

                ss.loadPicToImageView(haqa.getIconUrl(), R.drawable.haqa_problem, holder.iv_haqa);

                // Hides the divider for the last three positions; with count 7, those are
                // positions 4, 5 and 6.
                if (position + 3 >= count) {
                    holder.line1_haqa.setVisibility(View.GONE);
                }

                holder.tv_haqa.setText(haqa.getName());

                break;

            case 1:
                ss.loadPicToImageView(R.drawable.haqa_problem, holder.iv_haqa);
                // Fixed tiles show only their image, with no divider or label. They set no url or
                // name tag, so a tap on a new tile sends null for both.
                holder.line1_haqa.setVisibility(View.GONE);
                holder.tv_haqa.setVisibility(View.GONE);
                break;

            case 2:
                ss.loadPicToImageView(R.drawable.haqa_advise, holder.iv_haqa);
                holder.line1_haqa.setVisibility(View.GONE);
                holder.tv_haqa.setVisibility(View.GONE);
                break;

            case 3:
                ss.loadPicToImageView(R.drawable.haqa_wechat, holder.iv_haqa);
                holder.line1_haqa.setVisibility(View.GONE);
                holder.tv_haqa.setVisibility(View.GONE);
                break;
        }

        // Reads the type, url and name back from the tapped view's tags, so the message describes
        // the item last bound to that view.
        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Message msg = viewHandler.obtainMessage(3024);
                String[] object = new String[] {
                        (String) arg0.getTag(R.id.item_type),
                        (String) arg0.getTag(R.id.item_url),
                        (String) arg0.getTag(R.id.item_name)
                };
                msg.obj = object;
                msg.sendToTarget();
            }
        });

        return convertView;
    }

    public void setDefaultInfoList() {
        if (infoList == null) {
            infoList = new ArrayList<HelpItem>();
        }
        else {
            // Clearing reuses the existing list object, which also empties any list passed earlier
            // to setInfoList.
            infoList.clear();
        }
        infoList.add(new HelpItem(1, "问题反馈"));
        infoList.add(new HelpItem(2, "产品建议"));
        infoList.add(new HelpItem(3, "微信咨询"));
        // Neither setter calls notifyDataSetChanged, so the caller must refresh the grid after
        // either one.
        count = infoList.size();
    }

    public void setInfoList(List<HelpItem> infoList) {
        this.infoList = infoList;
        count = this.infoList.size();
    }

    public final class ViewHolder {
        ImageView iv_haqa;
        ImageView line1_haqa;
        ImageView line2_haqa;
        TextView tv_haqa;
        RelativeLayout more_item;
    }
}
