/*
 * A full-screen popup shows a single guide image and closes on the first tap, notifying the
 * caller. The constructor decodes the image only for module type 0; for any other type the
 * background is set to null. locaitonIndex tracks progress: it starts at 1, and the first tap
 * moves it to 2 and, if the popup is showing, calls callBack, frees the bitmap, detaches the
 * drawable's callback and dismisses. Later taps find index 2 and do nothing.
 */
package com.zalrerix.lelink2.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.util.BitmapUtil;

@SuppressLint("NewApi")
public class GuidePagePopupWindow extends PopupWindow implements android.view.View.OnClickListener {
	private static final String TAG = "GuidePagePopupWindow";
	public static final int MODULE_TYPE_New_Yuntai = 0;
	/**
	 * 控制显示的索引，控制从哪张开始显示，和最后一张显示时的事件
	 */
	private int locaitonIndex = 0;
	/**
	 * 模块类型
	 */
	private int moduleType = -1;
	/**
	 * 引导页面
	 */
	private ImageView view_guide_page;
	private Context mContext;
	private Bitmap guide_pending_new_yuntai_Bitmap;
	CallBackToHomeInterface callBackToHomeInterface;

	/**
	 * 引导页弹窗
	 * 
	 * @param context
	 * @param popupWinView
	 * @param callBackToHomeInterface
	 * @param moduleType
	 */
	@SuppressLint("NewApi")
	public GuidePagePopupWindow(Context context, View popupWinView, CallBackToHomeInterface callBackToHomeInterface,
			int moduleType) {

		super(popupWinView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

		this.callBackToHomeInterface = callBackToHomeInterface;
		this.mContext = context;
		this.moduleType = moduleType;

		view_guide_page = (ImageView) popupWinView.findViewById(R.id.view_guide_page);
		Drawable drawable = null;
		switch (moduleType) {
		case MODULE_TYPE_New_Yuntai:
			if (guide_pending_new_yuntai_Bitmap == null) {
				guide_pending_new_yuntai_Bitmap = BitmapUtil.decodeResource(mContext.getResources(), R.drawable.guide_new_yuntai);
				drawable = BitmapUtil.createDrawable(mContext.getResources(), guide_pending_new_yuntai_Bitmap);
			}
			break;
		default:
			break;
		}
		view_guide_page.setBackground(drawable);
		// The view's tag mirrors locaitonIndex; onClick sets both to 2.
		view_guide_page.setTag(1);
		locaitonIndex = 1;
		view_guide_page.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (moduleType) {
		case MODULE_TYPE_New_Yuntai:
			switch (locaitonIndex) {
			case 1:
				v.setTag(2);
				locaitonIndex = 2;
				// The index has already moved to 2, so a tap while the popup is not showing uses
				// up the single step, and later taps never reach callBack.
				if (isShowing()) {
					callBackToHomeInterface.callBack();
					// The bitmap is recycled only after callBack returns, and the field is cleared
					// so the guard skips it on any later pass.
					if (guide_pending_new_yuntai_Bitmap != null && !guide_pending_new_yuntai_Bitmap.isRecycled()) {
						guide_pending_new_yuntai_Bitmap.recycle();
						guide_pending_new_yuntai_Bitmap = null;
					}
					if (view_guide_page.getBackground() != null) {
						// Clearing the callback stops the drawable from holding a reference back
						// to the view after dismissal.
						view_guide_page.getBackground().setCallback(null);
					}
					dismiss();
				}
				break;
			case 2:

				break;
			default:
				break;
			}
			break;
		default:
			break;
		}

	}

	public interface CallBackToHomeInterface {
		public void callBack();
	}
}
