/*
 * Checks that the Robolectric-built application is MyApp and that its onCreate reads an account
 * and a city written through LocalStorage back into the static MyApp.currentUser and
 * MyApp.currentCity fields.
 */
package com.lornedex.yanglao.publics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lornedex.yanglao.publics.model.Region;
import com.lornedex.yanglao.publics.model.UserProfile;
import com.lornedex.yanglao.publics.util.LocalStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app process: MyApp from the manifest loads the saved account and city. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void myAppLoadsTheSavedAccountAndCity() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApp);
        MyApp app = (MyApp) RuntimeEnvironment.getApplication();
        // With nothing saved in this fresh test environment, the current city starts as the one
        // named 全部.
        assertEquals("全部", MyApp.currentCity.name);

        UserProfile user = new UserProfile();
        user.id = "u1";
        user.phone = "13800000001";
        LocalStorage.saveAccount(app, user);
        LocalStorage.saveCurrentCity(app, new Region("330100", "杭州市"));
        // onCreate is called a second time by hand, after the saves, because the run Robolectric
        // made at startup found no saved account or city.
        app.onCreate();

        assertEquals("13800000001", MyApp.currentUser.phone);
        assertEquals("杭州市", MyApp.currentCity.name);
    }
}
