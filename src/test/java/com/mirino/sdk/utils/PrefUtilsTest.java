/*
 * Under Robolectric, checks two things about PrefUtils: reads of never-written keys give the empty
 * string, zero, false or the caller's own default, and values written through PrefUtils and
 * UserInfoStore are read back after BSSDK's activity is replaced by a new one.
 */
package com.mirino.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.mirino.sdk.BSSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrefUtilsTest {

    @Test
    public void valuesSurviveBetweenCallsAndActivities() {
        // The activity is set before the first PrefUtils call, so every read and write below
        // happens with an activity in place.
        BSSDK.getInstance().activity = Robolectric.buildActivity(Activity.class).create().get();
        assertEquals("", PrefUtils.getString("bs_token"));
        assertEquals(0, PrefUtils.getInt("age"));
        assertFalse(PrefUtils.getBoolean("bs_login_flag"));
        // The two-argument form returns the given default, true here, for a key that was never
        // written.
        assertTrue(PrefUtils.getBoolean("bs_auto_login", true));

        UserInfoStore.saveUserInfo("tok", "guid-1", "name");
        PrefUtils.putInt("age", 17);
        PrefUtils.putBoolean("bs_login_flag", true);

        // A second activity of the same app reads the same preferences.
        BSSDK.getInstance().activity = Robolectric.buildActivity(Activity.class).create().get();
        assertEquals("tok", UserInfoStore.getToken());
        // The guid passed to saveUserInfo comes back under the key bs_guid, so the store and this
        // key must agree.
        assertEquals("guid-1", PrefUtils.getString("bs_guid"));
        assertEquals(17, UserInfoStore.getAge());
        // The two-argument getBoolean returns a Boolean object, hence the unboxing call.
        assertTrue(PrefUtils.getBoolean("bs_login_flag", false).booleanValue());
    }
}
