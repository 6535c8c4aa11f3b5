/*
 * Shows the first screen of a device setup flow. Three images are loaded through SnapshotManager
 * and the caption is drawn in fake bold. Next opens LVSwanSecondStep for a result, while back
 * closes the screen. When the later steps end with VOICE_RESULT_OK, this screen passes that result
 * to its own caller and closes.
 */
package com.zalrerix.lelink2.cameras;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.LVAPIConstant;
import com.zalrerix.lelink2.util.NewFontTextView;
import com.zalrerix.lelink2.util.SnapshotManager;

public class LVSwanFirstStep extends Activity {

    private RelativeLayout nextButton;
    private RelativeLayout backButton;
    private ImageView cameraImage;
    private ImageView stepBackImage;
    private ImageView firstStepTitle;
    private NewFontTextView cameraText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, because a window feature cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirm_power);
        initViews();
    }

    private void initViews(){
        cameraImage = (ImageView) findViewById(R.id.camera_img);
        stepBackImage = (ImageView) findViewById(R.id.step_back);
        firstStepTitle = (ImageView) findViewById(R.id.first_step_title);
        SnapshotManager manager = SnapshotManager.getInstance();
        manager.loadResourceImage(R.drawable.step_back, stepBackImage);
        manager.loadResourceImage(R.drawable.first_step_title, firstStepTitle);
        manager.loadResourceImage(R.drawable.first_step_swanimg, cameraImage);
        cameraText = (NewFontTextView) findViewById(R.id.camera_text);
        // Fake bold thickens the caption's strokes through its Paint without needing a bold
        // typeface.
        cameraText.getPaint().setFakeBoldText(true);
        nextButton = (RelativeLayout) findViewById(R.id.btn_next1);
        backButton = (RelativeLayout) findViewById(R.id.return_button);
        // The second step is started for a result so that its outcome reaches onActivityResult
        // below.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LVSwanFirstStep.this, LVSwanSecondStep.class);
                startActivityForResult(intent, 15);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result VOICE_RESULT_OK from the next step is passed upward and this step closes too, so the whole
        // chain unwinds. Any other result leaves this screen open. The request code is not
        // checked.
        if(resultCode == LVAPIConstant.VOICE_RESULT_OK){
            setResult(LVAPIConstant.VOICE_RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
