/*
 * Builds SDKActivity with Robolectric and checks how its lifecycle works with the static
 * SdkConstants.sdkActivityActive flag and the static SDKActivity.messageHandler. The first test
 * takes one screen through its layout, the back key, a message that adds a close button, that
 * button's click, the remove broadcast and destroy. The second keeps two screens alive and
 * destroys the older one, then checks that the flag stays set and that messages still reach the
 * newer screen.
 */
package com.mivivan.sdk;

import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.core.SdkConstants;

import static org.junit.Assert.*;

/** The older H5 host screen, started on its own. */
@RunWith(RobolectricTestRunner.class)
public class SDKActivityTest {

    @Test
    public void opensWithItsLayoutAndItsCloseButtonRemovesItself() {
        ActivityController<SDKActivity> controller = Robolectric.buildActivity(SDKActivity.class).setup();
        SDKActivity screen = controller.get();
        assertNotNull(screen.findViewById(screen.getResources().getIdentifier("gw_zfCloseLayout", "id", screen.getPackageName())));
        assertTrue(SdkConstants.sdkActivityActive);
        // onKeyDown returns true for back, so the key is consumed here.
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        SDKActivity.messageHandler.sendEmptyMessage(10011);
        // Messages and broadcasts arrive only when the main looper is idled.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(1, screen.closeLayout.getChildCount());
        screen.closeButton.performClick();
        assertEquals(0, screen.closeLayout.getChildCount());
        // Removing the button does not finish the screen; only the broadcast below does.
        assertFalse(screen.isFinishing());

        screen.sendBroadcast(new Intent("com.mivivan.action.rmSDKActivityBroadcast"));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
        controller.destroy();
        assertFalse(SdkConstants.sdkActivityActive);
    }

    @Test
    public void aRelaunchedScreenKeepsItsMessagesWhenTheOldOneIsDestroyedAfterIt() {
        ActivityController<SDKActivity> old = Robolectric.buildActivity(SDKActivity.class).setup();
        ActivityController<SDKActivity> relaunched = Robolectric.buildActivity(SDKActivity.class).setup();
        old.pause().stop().destroy();
        assertTrue(SdkConstants.sdkActivityActive);

        SDKActivity.messageHandler.sendEmptyMessage(10015);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(relaunched.get().isFinishing());
    }
}
