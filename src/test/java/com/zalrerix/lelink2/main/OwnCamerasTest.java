package com.zalrerix.lelink2.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalrerix.lelink2.AppHost;
import com.zalrerix.lelink2.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class OwnCamerasTest {

    @Test
    public void listsTheAccountsCamerasWithNameAndState() throws Exception {
        Main.camera("13940000011", "cam11a", "客厅", "Y");
        Main.camera("13940000011", "cam11b", "门口", "N");
        AppHost host = Main.signIn("13940000011");
        System.out.println(host.describe());
        assertTrue(host.find("客厅").isShown());
    }
}
