/*
 * A themed dialog that inflates its layout resource in onCreate; setters then find views by fixed
 * ids and show or hide button rows, texts and hints. Each setter calls findViewById, so it must
 * run after the dialog is created, for example after show(). Typed extra maps let a caller attach
 * values to the dialog and read them back, with defaults for absent keys. In two-button mode a
 * click runs the stored listener and then dismisses the dialog.
 */
package com.zalrerix.lelink2.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrerix.lelink2.R;

import java.util.HashMap;

public class ConfirmDialog extends Dialog {
    /**
     * The layout resource handed to setContentView; it must contain every view id the setters look
     * up.
     */
    private int layoutRes = 0;
    private Context context = null;
    private TextView confirmLeftText;
    private TextView confirmRightText;
    private TextView confirmSingleText;
    private TextView confirmSecondText;


    private View.OnClickListener positiveListener = null;
    private View.OnClickListener negativeListener = null;

    /**
     * Each extra map is created on the first put of its type, so every getter checks for a null
     * map.
     */
    private HashMap<String,Boolean> boolExtras = null;
    private HashMap<String,Integer> intExtras = null;
    private HashMap<String,String> stringExtras = null;
    public   Listener callback = null;

    public void setIntExtra(String key ,int value){
        if (intExtras == null){
            intExtras = new HashMap<String, Integer>();
        }
        // Putting an existing key again replaces its earlier value.
        intExtras.put(key, value);
    }

    public int getIntExtra(String key ,int defaultValue){
        // Returns defaultValue when the map was never created or the key has no value.
        return (intExtras!=null && intExtras.get(key)!=null) ? intExtras.get(key).intValue() : defaultValue;
    }

    public void setStringExtra(String key ,String value){
        if (stringExtras == null){
            stringExtras = new HashMap<String, String>();
        }
        stringExtras.put(key,value);
    }

    public String getStringExtra(String key ){
        // Returns null both for a missing key and for a key stored with null.
        return stringExtras==null?null:stringExtras.get(key);
    }

    public void setBooleanExtra(String key,boolean value){
        if (boolExtras == null){
            boolExtras = new HashMap<String, Boolean>();
        }
        boolExtras.put(key,value);
    }

    public boolean getBooleanExtra(String key){
        // Keys that are missing read as false.
        return (boolExtras!=null&&boolExtras.get(key) != null ) ? boolExtras.get(key).booleanValue():false ;
    }

    public ConfirmDialog(Context context, int theme, int layoutRes) {
        super(context, theme);
        this.context = context;
        this.layoutRes = layoutRes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The four text fields stay null until this runs, and setConfirmTexts depends on them.
        setContentView(layoutRes);
        confirmLeftText  = ((TextView) findViewById(R.id.confirm_left_text));
        confirmRightText  = ((TextView) findViewById(R.id.confirm_right_text));
        confirmSingleText  = ((TextView) findViewById(R.id.confirm_single_text));
        confirmSecondText = ((TextView)findViewById(R.id.confirm_2nd_text));

    }

    /**
     * Shows the two-button row and separator and wires both buttons. Both listeners must be
     * non-null because the click handlers call them directly.
     */
    public void setButtons(View.OnClickListener dismissListener, View.OnClickListener confirmLstener) {
    	((LinearLayout) findViewById(R.id.dialog_btn_layout)).setVisibility(View.VISIBLE);
    	
    	RelativeLayout confirmButton = ((RelativeLayout) findViewById(R.id.ok_button));
    	confirmButton.setVisibility(View.VISIBLE);
    	
        RelativeLayout dismissButton = ((RelativeLayout) findViewById(R.id.cancel_button));
        dismissButton.setVisibility(View.VISIBLE);
        
        ((TextView) findViewById(R.id.dialog_separator_line_textview)).setVisibility(View.VISIBLE);

        // The click handlers read these fields at click time, so the listeners from the latest
        // setButtons call are the ones used.
        this.positiveListener = confirmLstener;
        this.negativeListener = dismissListener;
         
        confirmButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The caller's listener runs before dismiss, so it can still read the dialog's
                // extras and views.
                positiveListener.onClick(v);
                dismiss();
            }
        });
        dismissButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                negativeListener.onClick(v);
                dismiss();
            }
        });
    }
    
    /**
	 * 设置是否只有一个按钮
	 * 
	 * @param isSingleButton
	 */
	public void setSingleButtonMode(boolean isSingleButton) {
		// Single mode shows only confirm_button, which just dismisses. Two-button mode only
		// toggles visibility and attaches no listeners, so setButtons is still needed for clicks.
		LinearLayout dialog_single_btn_layout = (LinearLayout) findViewById(R.id.dialog_single_btn_layout);
		LinearLayout dialog_btn_layout = (LinearLayout) findViewById(R.id.dialog_btn_layout);
		RelativeLayout confirm_button = (RelativeLayout) findViewById(R.id.confirm_button);
		RelativeLayout okButton = (RelativeLayout) findViewById(R.id.ok_button);
		RelativeLayout cancel_button = (RelativeLayout) findViewById(R.id.cancel_button);
		TextView view = (TextView) findViewById(R.id.shape_separator_line_gray);
		
		if (isSingleButton) {
			view.setVisibility(View.INVISIBLE);
			dialog_single_btn_layout.setVisibility(View.VISIBLE);
			dialog_btn_layout.setVisibility(View.GONE);
			okButton.setVisibility(View.GONE);
			cancel_button.setVisibility(View.GONE);
			confirm_button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		} else {
			dialog_single_btn_layout.setVisibility(View.GONE);
			dialog_btn_layout.setVisibility(View.VISIBLE);
			okButton.setVisibility(View.VISIBLE);
			cancel_button.setVisibility(View.VISIBLE);
		}
	}

    /**
     * Both arguments are string resource ids passed to setText.
     */
    public void setActionResIds(int actionIds, int actionTypeIds) {
        TextView actionText = (TextView) findViewById(R.id.action);
        TextView actionTypeText = (TextView) findViewById(R.id.action_hint);
        actionText.setVisibility(View.VISIBLE);
        actionText.setText(actionIds);
        actionTypeText.setVisibility(View.VISIBLE);
        actionTypeText.setText(actionTypeIds);
    }

    /**
     * 设置text
     * 
     * @param action
     *            文本
     * @param dialogType
     *            类型 删除，修改等等
     */
    public void setActionTexts(String action, String dialogType) {
        // Works like setActionResIds, but takes literal strings.
        TextView actionText = (TextView) findViewById(R.id.action);
        TextView actionTypeText = (TextView) findViewById(R.id.action_hint);
        actionText.setText(action);
        actionText.setVisibility(View.VISIBLE);
        actionTypeText.setText(dialogType);
        actionTypeText.setVisibility(View.VISIBLE);
    }
    
    /**
     * The first argument labels the right text view and the second labels the left; no listeners
     * are attached here.
     */
    public void setConfirmTexts(int confirmRightResId, int confirmLeftResId) {
    	((LinearLayout) findViewById(R.id.dialog_btn_layout)).setVisibility(View.VISIBLE);
    	RelativeLayout confirmButton = (RelativeLayout) findViewById(R.id.ok_button);
    	RelativeLayout dismissButton = (RelativeLayout) findViewById(R.id.cancel_button);
    	
    	confirmButton.setVisibility(View.VISIBLE);
        dismissButton.setVisibility(View.VISIBLE);
        
        confirmRightText.setText(confirmRightResId);
        confirmLeftText.setText(confirmLeftResId);
    }

    /**
     * 显示并设置action文本
     * @param action
     */
	public void setActionText(String action) {
        // Shows only the action line; the hint view keeps its current visibility.
        TextView actionTypeText = (TextView) findViewById(R.id.action);
        actionTypeText.setVisibility(View.VISIBLE);
        actionTypeText.setText(action);
    }
}
