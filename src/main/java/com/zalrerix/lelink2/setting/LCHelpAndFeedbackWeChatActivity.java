/*
 * Guides the user to the support account on WeChat in two steps: copy the account name to the
 * clipboard, then open the WeChat app. onCreate sizes the header image, highlights the account
 * name in the step text and wires both buttons. initViews launches the app and turns a failure
 * into a toast.
 */
package com.zalrerix.lelink2.setting;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.base.BaseSecondaryActivity;
import com.zalrerix.lelink2.util.ToastUtil;

public class LCHelpAndFeedbackWeChatActivity extends BaseSecondaryActivity {

    private ImageView backgroundImage;
    private TextView stepOneText;
    private Button copyAccountButton;
    private Button openWeChatButton;
    
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        WindowManager wm = this.getWindowManager();
		int width = wm.getDefaultDisplay().getWidth();
        backgroundImage = (ImageView)this.findViewById(R.id.iv_background);
        backgroundImage.getLayoutParams().width = width;
        // Height keeps the image's 1034:972 ratio: a 1080px screen gives 1080*972/1034 = 1015 high
        // after integer division.
        backgroundImage.getLayoutParams().height = width * 972/1034;
        stepOneText = (TextView)this.findViewById(R.id.tv_step_1);
        // Offsets 12 to 21 in setSpan cover exactly the nine letters between the quotes, so they
        // must change together with this text.
        SpannableStringBuilder stepText = new SpannableStringBuilder("第一步：复制微信公众号“supportwx”");
        // 高亮公众号名称
        stepText.setSpan(new ForegroundColorSpan(Color.RED), 12, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        stepOneText.setText(stepText);

        copyAccountButton = (Button)this.findViewById(R.id.btn_step_1);
        copyAccountButton.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                copyAccountToClipboard();
            }
            
        });
        openWeChatButton = (Button)this.findViewById(R.id.btn_step_2);
        openWeChatButton.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                initViews();
            }
            
        });

    }
    
    @Override
    protected String getTitleText(){
        return "微信咨询";
    }

    @Override
    protected int getLayoutId(){
        return R.layout.lchaqa_wechat_view;
    }

    /**
     * Starts WeChat's launcher activity by explicit component in a new task. If it cannot start,
     * the exception message picks the toast: one naming a missing explicit activity class is
     * reported as the app not being installed, anything else as a failure to open it.
     */
    protected void initViews() {
    	try {
			Intent wechatIntent = new Intent();
			ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
			wechatIntent.setAction(Intent.ACTION_MAIN);
			wechatIntent.addCategory(Intent.CATEGORY_LAUNCHER);  
			wechatIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			wechatIntent.setComponent(cmp);
			startActivity(wechatIntent);
		} catch (Exception e) {
			if(e.getMessage().contains("Unable to find explicit activity class")){
				ToastUtil.showToast("没有安装微信");
			}else{
				ToastUtil.showToast("打开微信失败");
			}	
		}
	}

    private void copyAccountToClipboard(){
        ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
        // Same account name as the highlighted step text; keep the two in step.
        clipboard.setText("supportwx");
        Toast.makeText(this, "复制到剪切板成功", Toast.LENGTH_SHORT).show();
    }

    @Override
	protected void setApiHandler() {
	}

	@Override
	protected void setUIHandler() {
	}
}
