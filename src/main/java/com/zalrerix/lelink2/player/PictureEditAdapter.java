/*
 * Binds up to nine PictureItems into a three-column grid of 5:3 image cells, loading each picture
 * with Glide from the item's trimmed title parsed as a Uri. getView sizes every cell from the
 * parent's current width, reuses recycled cells through a ViewHolder kept in the view tag, and
 * shows the selection overlay only in select mode. In select mode a tap flips the item's selected
 * flag and refreshes the grid; otherwise it hands the item's path to the PictureClickListener.
 */
package com.zalrerix.lelink2.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.context.AppContextHolder;
import com.zalrerix.lelink2.util.CommonUtils;
import com.zalrerix.lelink2.util.LogUtil;

import java.util.List;

/**
 * Targets API 16 because View.setBackground, used for the overlay, was added at that level.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class PictureEditAdapter extends BaseAdapter {

    private Context context;
    private final Handler handler;
    private List<PictureItem> pictures;
    private int itemWidth;
    private int itemHeight;
    private PictureClickListener listener;
    /**
     * Set to the holder of the most recent getView call, and read by the click listeners only when
     * a tap happens.
     */
    private ViewHolder selectedHolder = null;
    private boolean selectMode = false;

    public PictureEditAdapter(Context context, Handler handler, List<PictureItem> pictures, int width, PictureClickListener listener) {
        this.context = context;
        this.handler = handler;
        this.pictures = pictures;
        // Three columns after subtracting a converted margin of 10; with a width of 730 and a
        // converted margin of 10, itemWidth is 240 and itemHeight is (240*3)/5 = 144.
        itemWidth = (width -CommonUtils.pxToDp(this.context,10))/3;
        itemHeight = (itemWidth*3)/5;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // Caps the grid at nine cells, so items past index 8 stay in the list but are never bound.
        return (pictures.size())<=9?pictures.size():9;
    }

    public PictureItem getPicture(int position){
        return pictures.get(position);

    }

    @Override
    public Object getItem(int position) {
        return getPicture(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recomputed on every bind from the parent's current width, so the cells follow the grid's
        // actual size.
        final  int gridItemWidth = (parent.getWidth()-CommonUtils.pxToDp(context,10))/3;
        final int gridItemHeight = (gridItemWidth * 3)/5;
        final PictureItem item = pictures.get(position);
        // 如果没有可复用的view
        if (convertView == null) {
            selectedHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.picture_edit_item, parent, false);
            // The row was inflated against the grid parent, so its params are cast to
            // AbsListView.LayoutParams; if none were attached, new ones with the cell size are
            // set.
            AbsListView.LayoutParams params = (AbsListView.LayoutParams) convertView.getLayoutParams();
            if (params!=null){
                params.width = gridItemWidth;
                params.height = gridItemHeight;
                convertView.setLayoutParams(params);
            }else {
                params = new AbsListView.LayoutParams(gridItemWidth, gridItemHeight);
                convertView.setLayoutParams(params);
            }
            selectedHolder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
            selectedHolder.selectedImageView = (ImageView) convertView
                    .findViewById(R.id.selectedImage);
            convertView.setTag(selectedHolder);
        } else {
            // 取出holder
            selectedHolder = (ViewHolder) convertView.getTag();
            // Recycled rows are resized as well, because the grid width may have changed since
            // they were created.
            AbsListView.LayoutParams params = (AbsListView.LayoutParams) convertView.getLayoutParams();
            if (params!=null){
                params.width = gridItemWidth;
                params.height = gridItemHeight;
                convertView.setLayoutParams(params);
            }else {
                params = new AbsListView.LayoutParams(gridItemWidth, gridItemHeight);
                convertView.setLayoutParams(params);
            }

        }

        // A null title throws here, before any image load starts.
        LogUtil.info("grid",item.getTitle().trim());
        //创建RequestListener对象（未传给Glide请求）
        RequestListener requestListener = new RequestListener<Uri, GlideDrawable>() {

            @Override
            public boolean onException(Exception e, Uri model, Target<GlideDrawable> target, boolean isFirstResource) {
                Log.e("onException", e.toString() + "  model:" + model + " isFirstResource: " + isFirstResource);
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, Uri model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                Log.e("onResourceReady", "isFromMemoryCache:" + isFromMemoryCache + "  model:" + model + " isFirstResource: " + isFirstResource);
                return false;
            }
        };
        // Glide's into cancels any earlier load on the same ImageView, so a recycled cell does not
        // show the previous item; override decodes at cell size, centerCrop fills the 5:3 cell,
        // and dontAnimate swaps images without a fade.
        Glide.with(AppContextHolder.getContext())
               .load(Uri.parse(item.getTitle().trim()))
                .centerCrop()
                .override(gridItemWidth,gridItemHeight)
                .dontAnimate()
                .into(selectedHolder.imageView);
        // The overlay shows the red pressed drawable for selected items and the normal one
        // otherwise.
        if (selectMode) {
            selectedHolder.selectedImageView.setVisibility(View.VISIBLE);
            selectedHolder.selectedImageView.setBackground(context.getResources().getDrawable(item.isSelected() ? R.drawable.pic_edit_select_pressed_red : R.drawable.pic_edit_a_normal));
        } else {
            selectedHolder.selectedImageView.setVisibility(View.GONE);
        }
        selectedHolder.imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (selectMode) {
                    if (item.isSelected()) {
                        item.setSelected(false);
                        selectedHolder.selectedImageView.setBackground(context.getResources().getDrawable(R.drawable.pic_edit_a_normal));
                    } else {
                        item.setSelected(true);
                        selectedHolder.selectedImageView.setBackground(context.getResources().getDrawable(R.drawable.pic_edit_select_pressed_red));
                    }
                    // Rebinding redraws every visible overlay from its item's flag, replacing the
                    // drawable set just above.
                    notifyDataSetChanged();
                } else {
                	// Sends the path, not the title that the picture was loaded from.
                	listener.onPictureClick(item.getPath());
                }

            }

        });

        return convertView;
    }

    /**
     * Does not refresh the grid; cells show the new mode only after they are rebound.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    /**
     * Kept in each row's tag so recycled rows skip the findViewById lookups.
     */
    class ViewHolder {
        ImageView imageView;
        ImageView selectedImageView;
    }
}
