package com.zalrerix.lelink2.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nornevel.fund.GestureEditActivity;
import com.zalrerix.lelink2.AppHost;
import com.zalrerix.lelink2.AppTestRunner;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.login.LVLoginActivity;
import com.zalrerix.lelink2.main.LVMainActivity;
import com.zalrerix.lelink2.setting.LCNetPreferenceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class GestureTest {

    static AppHost setGesture(String mobile, String code) throws Exception {
        AppHost host = new AppHost().signIn(mobile, "abc123").page("viewpager", 3).tap("mine_iv").settle(500);
        host.tap("gesture").tap("start_btn").gesture("gesture_container", code).gesture("gesture_container", code);
        return host.tap("知道了");
    }

    @Test
    public void aSetGestureIsAskedForAtTheNextStart() throws Exception {
        AppHost host = setGesture("13930000801", "1235");
        assertEquals(LCNetPreferenceActivity.class, host.top().getClass());
        assertEquals("已启用", ((android.widget.TextView) host.find("gesture_state")).getText().toString());
        host.restart();
        assertEquals(GestureEditActivity.class, host.top().getClass());
        host.gesture("gesture_container", "1478");
        assertTrue(host.describe().contains("手势密码错误，还可以输入4次"));
        host.settle(1500).gesture("gesture_container", "1235").settle(1500);
        assertEquals(LVMainActivity.class, host.top().getClass());
    }

    @Test
    public void shortOrUnequalPatternsAreRefusedWhenSetting() throws Exception {
        AppHost host = new AppHost().signIn("13930000802", "abc123").page("viewpager", 3).tap("mine_iv").settle(500);
        host.tap("gesture").tap("start_btn").gesture("gesture_container", "12");
        assertTrue(host.describe().contains("请连接至少4个点"));
        host.gesture("gesture_container", "1235").gesture("gesture_container", "1236");
        assertTrue(host.describe().contains("与上一次绘制不一致"));
        assertEquals("", ApiClient.getSettings(host.top()).getString("13930000802--gesture", ""));
    }

    @Test
    public void aGestureIsChangedAndTurnedOffWithTheOldPattern() throws Exception {
        AppHost host = setGesture("13930000803", "1235");
        host.tap("gesture").tap("gesture_reset").gesture("gesture_container", "9875");
        assertTrue(host.describe().contains("手势密码错误，还可以输入4次"));
        host.settle(100).gesture("gesture_container", "1235").gesture("gesture_container", "7895").gesture("gesture_container", "7895");
        host.tap("知道了");
        assertEquals("7895", ApiClient.getSettings(host.top()).getString("13930000803--gesture", ""));
        host.tap("gesture_stop").gesture("gesture_container", "7895").tap("知道了");
        assertEquals(LCNetPreferenceActivity.class, host.top().getClass());
        assertEquals("未启用", ((android.widget.TextView) host.find("gesture_state")).getText().toString());
    }

    @Test
    public void fiveWrongPatternsLeadBackToThePasswordLogin() throws Exception {
        AppHost host = setGesture("13930000805", "1235").restart();
        for (int i = 0; i < 5; i++) host.gesture("gesture_container", "9875").settle(1500);
        assertTrue(host.describe().contains("手势密码已失效"));
        host.tap("重新登录");
        assertEquals(LVLoginActivity.class, host.top().getClass());
        assertEquals("", ((android.widget.EditText) host.find("login_password_red")).getText().toString());
        assertEquals("", ApiClient.getSettings(host.top()).getString("13930000805--gesture", ""));
    }
}
