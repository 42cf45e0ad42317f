/*
 * Covers the entry activity, the guide pager, the about and protocol screens, and the messaging
 * callback activity. The first test checks what the entry activity starts on a first and a later
 * launch, with acceptance of the protocol stored in AppSettingConfig in between. Other tests check
 * that guide images survive recreation, that opening from the clean reminder records the user's
 * response, and that the protocol screen's switch and ok button write settings.
 */
package com.ralladex.jixiaomi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.ralladex.jixiaomi.activity.AboutActivity;
import com.ralladex.jixiaomi.activity.CleanMainActivity;
import com.ralladex.jixiaomi.activity.EnterActivity;
import com.ralladex.jixiaomi.activity.ProtocolActivity;
import com.ralladex.jixiaomi.config.AppSettingConfig;
import com.ralladex.jixiaomi.services.AppServices;
import com.ralladex.jixiaomi.task.CheckCleanCachePushTask;
import com.ralladex.jixiaomi.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.resetSingletons();
    }

    @Test
    public void firstLaunchShowsGuideThenProtocolWhoseOkOpensMainScreenAndLaterLaunchesGoStraightThere() throws Exception {
        EnterActivity enter = Robolectric.buildActivity(EnterActivity.class).setup().get();
        // The first thing the entry activity starts is the background service.
        assertEquals(AppServices.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        ViewPager pager = (ViewPager) enter.findViewById(R.id.pager);
        // The guide has four pages, and the test steps to the last one before pressing ok.
        assertEquals(4, pager.getAdapter().getCount());
        for (int page = 1; page <= 3; page++) {
            pager.setCurrentItem(page);
            TestSupport.run(100);
        }
        enter.findViewById(R.id.button_ok).performClick();
        assertEquals(CleanMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(enter.isFinishing());
        // Pressing ok on a first launch also stores acceptance of the protocol.
        assertTrue(AppSettingConfig.getProtocolSwitch(app));

        // With the protocol accepted, a second launch skips the guide, forwards straight to the
        // main screen and finishes itself.
        EnterActivity again = Robolectric.buildActivity(EnterActivity.class).setup().get();
        assertEquals(CleanMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void guidePagesKeepTheirImagesWhenTheScreenIsRecreated() {
        ActivityController<EnterActivity> controller = Robolectric.buildActivity(EnterActivity.class).setup();
        ((ViewPager) controller.get().findViewById(R.id.pager)).setCurrentItem(1);
        controller.recreate();
        int[] images = {R.drawable.guide, R.drawable.guide2, R.drawable.guide3};
        for (int page = 0; page < images.length; page++) {
            // FragmentPagerAdapter tags its fragments android:switcher:<pager id>:<position>,
            // which is how the restored fragments are found.
            Fragment guide = controller.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page);
            ImageView image = (ImageView) guide.getView().findViewById(R.id.image_item);
            // Each restored fragment must still show the drawable for its position.
            assertEquals(images[page], shadowOf(image.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void openingFromTheCleanReminderRecordsThatTheUserHandledIt() {
        // Sets an interval of three days, in milliseconds, before the launch.
        AppSettingConfig.setPushCleanCacheInterval(app, 3 * 24 * 3600 * 1000L);
        long before = System.currentTimeMillis();
        Intent intent = new Intent(app, EnterActivity.class).putExtra(CheckCleanCachePushTask.EXTRA_USER_HANDLE_PUSH, true);
        Robolectric.buildActivity(EnterActivity.class, intent).setup();
        // The handle time is written during this launch, so it cannot be earlier than the clock
        // read just before it.
        assertTrue(AppSettingConfig.getUserHandlePushCleanCacheTime(app) >= before);
        // After opening from the reminder, the interval is one day, 86400000 ms.
        assertEquals(24 * 3600 * 1000L, AppSettingConfig.getPushCleanCacheInterval(app));
    }

    @Test
    public void aboutOpensTheProtocolScreenWhoseSwitchAndOkWork() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("V1.0", ((android.widget.TextView) about.findViewById(R.id.text_version)).getText().toString());
        about.findViewById(R.id.text_tip).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ProtocolActivity.class.getName(), intent.getComponent().getClassName());

        ProtocolActivity protocol = Robolectric.buildActivity(ProtocolActivity.class, intent).setup().get();
        // One click on the switch turns start-up cleaning off.
        protocol.findViewById(R.id.switc_auto_clean).performClick();
        assertEquals(false, AppSettingConfig.getStartUpCleanSwitch(app));
        protocol.findViewById(R.id.button_ok).performClick();
        assertTrue(AppSettingConfig.getProtocolSwitch(app));
        assertEquals(CleanMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(protocol.isFinishing());
    }

    @Test
    public void weChatCallbackEntryFinishes() {
        // Only create is run, and the activity has already finished itself by then.
        ActivityController<WXEntryActivity> controller = Robolectric.buildActivity(WXEntryActivity.class).create();
        assertTrue(controller.get().isFinishing());
    }
}
