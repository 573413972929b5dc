package com.ixvivel.trlc;

import android.app.Activity;

import com.ixvivel.host.Phone;
import com.ixvivel.libs.tools.SPHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void loggedOutLaunchOffersLogin() {
        Phone phone = new Phone();
        Activity top = phone.launch();
        phone.waitFor("login choices", () -> phone.find("手机登录") != null);
        assertTrue(phone.top() instanceof LoadingActivity);
        assertNotNull(((TRLCApplication) RuntimeEnvironment.getApplication()).commonSettingBean);
        System.out.println(phone.texts());
    }
}
