/*
 * Adds a select-and-delete mode to a list activity. initViews binds the toolbar views and wires
 * four click handlers. The delete button enters delete mode, and cancel and confirm leave it. The
 * select-all button toggles every item's checked state and swaps the share and delete icons and
 * text colours. Subclasses supply the list-side effects through setItemsEditable,
 * setCheckBoxesVisible and setAllItemsChecked. initViews must run after the content view is set
 * and before setDeleteMode, which uses the bound views.
 */
package com.zalrerix.lelink2.base;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.local.LocalVideoAdapter;
import com.zalrerix.lelink2.util.SnapshotManager;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class LVSingleDeleteAbleListActivity extends BaseSecondaryActivity {

    protected TextView deleteAllButton = null;

    protected TextView deleteButton = null;

    protected LinearLayout actionBar2 = null;

    protected RelativeLayout confirmLayout = null;

    protected TextView cancelButton = null;

    protected ImageView shareImage;

    protected TextView shareText;

    protected ImageView deleteImage;

    protected TextView deleteText;

    protected RelativeLayout returnLayout;

    /**
     * Set only through setDeleteMode, which also resets allSelected to false on both entry and
     * exit.
     */
    protected boolean deleteMode = false;

    /**
     * Tracks the select-all toggle; a new delete session always starts unselected.
     */
    private boolean allSelected = false;

    protected abstract void setItemsEditable(boolean editable);

    protected abstract void setCheckBoxesVisible(boolean visible);

    protected abstract void setAllItemsChecked(boolean checked);

    @Override
    protected void setUIHandler() {
    }


    @Override
    protected void setApiHandler() {
    }

    /**
     * Entering hides the delete button and return area and shows cancel, select-all and the second
     * action bar. Leaving reverses those and restores the select-all label.
     */
    protected void setDeleteMode(boolean deleteMode) {

        if (deleteMode) {
            this.deleteMode = true;
            allSelected = false;
            deleteAllButton.setText(R.string.select_all);
            deleteButton.setVisibility(View.INVISIBLE);
            returnLayout.setVisibility(View.INVISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
            deleteAllButton.setVisibility(View.VISIBLE);
            actionBar2.setVisibility(View.VISIBLE);
        } else {
            returnLayout.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.INVISIBLE);
            this.deleteMode = false;
            allSelected = false;
            deleteButton.setVisibility(View.VISIBLE);
            deleteAllButton.setVisibility(View.INVISIBLE);
            deleteAllButton.setText(R.string.select_all);
            actionBar2.setVisibility(View.INVISIBLE);
        }
    }

    protected void initViews() {

        deleteAllButton = (TextView) findViewById(R.id.delete_all_text_button);
        deleteButton = (TextView) findViewById(R.id.delete_button);
        confirmLayout = (RelativeLayout) findViewById(R.id.delete_items_confirm);
        cancelButton = (TextView) findViewById(R.id.delete_items_cancel);
        actionBar2 = (LinearLayout) findViewById(R.id.delete_items_actionbar);

        returnLayout = (RelativeLayout) findViewById(R.id.return_layout);

        shareImage = (ImageView) findViewById(R.id.share_img);
        shareText = (TextView) findViewById(R.id.share_text);
        deleteImage = (ImageView) findViewById(R.id.delete_img);
        deleteText = (TextView) findViewById(R.id.delete_text);


        deleteAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Label, icons and colours are chosen from the state before the flip. With
                // allSelected false, the button shows the cancel-select-all text and the icons and
                // texts switch to their clicked variants. Then every item is checked and
                // allSelected becomes true.
                deleteAllButton.setText(allSelected ? R.string.select_all : R.string.cancel_select_all);

                SnapshotManager snapshotManager =  SnapshotManager.getInstance();
                snapshotManager.loadResourceImage(allSelected ? R.drawable.share_normal_red : R.drawable.share_click_red, shareImage);
                snapshotManager.loadResourceImage(allSelected ? R.drawable.delete_normal_red: R.drawable.delete_click_red, deleteImage);

                deleteText.setTextColor(allSelected ? getResources().getColor(R.color.share_normal_color) : getResources().getColor(R.color.share_click_color));
                shareText.setTextColor(allSelected ? getResources().getColor(R.color.share_normal_color) : getResources().getColor(R.color.share_click_color));

                // The new checked state is passed before the field is flipped, so the subclass
                // gets the target value.
                setAllItemsChecked(!allSelected);
                allSelected = !allSelected;
            }
        });

        confirmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirm leaves delete mode but keeps the checkboxes visible, whereas cancel
                // hides them.
                setDeleteMode(false);
                setCheckBoxesVisible(true);
                setItemsEditable(false);

                // 清空已选择图片列表
                try {
                    // Replaces the static selection shared through LocalVideoAdapter with an empty
                    // array. The literal always parses; the catch exists only because the
                    // constructor declares JSONException.
                    LocalVideoAdapter.selectedClips = new JSONArray("[]");
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setDeleteMode(false);
                setCheckBoxesVisible(false);
                setItemsEditable(false);
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Enters delete mode and makes items editable; checkbox visibility is left to the
                // subclass.
                setDeleteMode(true);
                setItemsEditable(true);
            }
        });
    }

}
