/*
 * Backs a grid of picture thumbnails from a caller-owned list of PicEditEntity, showing at most
 * nine. getView sizes each cell from the container width and draws a selection marker while edit
 * mode is on. It loads an image through ImageLoaderManager only when a cell's file path has
 * changed. In edit mode a tap toggles the entry's selected flag; otherwise it passes the entry's
 * file id to the ToYuZhiDianCallBack. The list is held by reference, so selection changes are made
 * on the caller's own entities.
 */
package com.zalrerix.lelink2.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.util.ImageLoaderManager;
import com.zalrerix.lelink2.util.LVUtil;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.List;

/**
 * API level 16 is where View.setBackground, which the selection marker uses, first appears.
 */
@TargetApi(16)
public class PicEditAdapter extends BaseAdapter {
    private Context mContext;
    private List<PicEditEntity> picEditEntityList;
    private ViewHolder holder = null;
    /**
     * Read on every bind and every tap. setEditable only stores the value, so the caller must
     * refresh the grid before markers appear or disappear.
     */
    private boolean editable = false;
    private ReleaseBitmap mReleaseBitmap = null;
    private int requestWidth;
    private int requestHeight;
    private ToYuZhiDianCallBack toYuZhiDianCallBack;

    public PicEditAdapter(Context context, List<PicEditEntity> picEditEntityList, ReleaseBitmap mReleaseBitmap,
            int screenWidth, ToYuZhiDianCallBack toYuZhiDianCallBack) {
        this.mContext = context;
        this.picEditEntityList = picEditEntityList;
        this.mReleaseBitmap = mReleaseBitmap;
        // For a 1080 px screen this gives 1080 / 3 - 50 = 310 wide, and 310 * 9 / 16 = 174 high
        // after integer division.
        requestWidth = screenWidth / 3 - 50;
        requestHeight = requestWidth * 9 / 16;
        this.toYuZhiDianCallBack = toYuZhiDianCallBack;
    }

    @Override
    public int getCount() {
        // Caps the grid at nine cells, so entries past index 8 are never shown.
        return picEditEntityList.size() <= 9 ? picEditEntityList.size() : 9;
    }

    @Override
    public PicEditEntity getItem(int position) {
        return picEditEntityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup container) {
        final PicEditEntity mPicEditEntity = picEditEntityList.get(position);

        if (convertView == null) {
            holder = new ViewHolder();

            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.picture_edit_item, container, false);
            // Splits the width into three cells after subtracting LVUtil.dip2px(mContext, 10). If
            // that call returns 30 on a 1080 px container, each cell is (1080 - 30) / 3 = 350 wide
            // by 350 * 3 / 5 = 210 high.
            int width = (container.getWidth() - LVUtil.dip2px(mContext, 10)) / 3;
            int height = width * 3 / 5;
            convertView.setLayoutParams(new AbsListView.LayoutParams(width, height));

            holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
            // An empty tag differs from any non-empty file path, so the first bind of a new cell
            // starts a load.
            holder.imageView.setTag("");
            holder.imageAware = new ImageViewAware(holder.imageView, false);
            holder.selectedImage = (ImageView) convertView.findViewById(R.id.selectedImage);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
            // Recycled cells are resized as well, so every cell follows the current container
            // width.
            int width = (container.getWidth() - LVUtil.dip2px(mContext, 10)) / 3;
            int height = width * 3 / 5;
            convertView.setLayoutParams(new AbsListView.LayoutParams(width, height));
        }

        // The tag holds the path last requested for this ImageView. Skipping the load when it
        // matches means a rebind, such as the one after each tap, does not reload the same
        // picture.
        if (holder.imageView.getTag() != null
                && !holder.imageView.getTag().toString().equals(mPicEditEntity.getFilePath())) {
            holder.imageView.setTag(mPicEditEntity.getFilePath());
            ImageLoaderManager.getInstance(mContext).displayImage(mPicEditEntity.getFilePath(), holder.imageAware,
                    ImageLoaderManager.mOptions, mReleaseBitmap);
        }

        if (editable) {
            holder.selectedImage.setVisibility(View.VISIBLE);
            holder.selectedImage.setBackground(mPicEditEntity.isSelected() ? mContext.getResources().getDrawable(
                    R.drawable.pic_edit_select_pressed_red) : mContext.getResources().getDrawable(
                    R.drawable.pic_edit_a_normal));
        }
        else {
            holder.selectedImage.setVisibility(View.GONE);
        }
        // A new listener is set on each bind so that it captures this position's entity.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editable) {
                    if (mPicEditEntity.isSelected()) {
                        mPicEditEntity.setSelected(false);
                        holder.selectedImage.setBackground(mContext.getResources().getDrawable(
                                R.drawable.pic_edit_a_normal));
                    }
                    else {
                        mPicEditEntity.setSelected(true);
                        holder.selectedImage.setBackground(mContext.getResources().getDrawable(
                                R.drawable.pic_edit_select_pressed_red));
                    }
                    // Rebinds every visible cell so that each marker matches its entity's flag.
                    notifyDataSetChanged();
                }
                else {
                    // Outside edit mode a tap only reports the file id and leaves the selected
                    // flag unchanged.
                    toYuZhiDianCallBack.run(mPicEditEntity.getFileId());
                }
            }
        });

        return convertView;
    }

    /**
     * Cross-fades from a ColorDrawable layer to the bitmap over 200 ms using a two-layer
     * TransitionDrawable.
     */
    private void setImageBitmap(Context mContext, ImageView imageView, Bitmap bitmap) {
        Drawable[] array = new Drawable[2];
        // first transparent one
        Drawable instance0 = new ColorDrawable(android.R.color.transparent);
        array[0] = instance0;

        Drawable instance1 = new BitmapDrawable(mContext.getResources(), bitmap);
        array[1] = instance1;

        TransitionDrawable transDrawable = new TransitionDrawable(array);
        imageView.setImageDrawable(transDrawable);
        transDrawable.startTransition(200);
    }

    class ViewHolder {
        ImageView imageView;
        public ImageViewAware imageAware;
        ImageView selectedImage;

    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }
}
