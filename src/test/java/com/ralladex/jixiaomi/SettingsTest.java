/*
 * Robolectric tests of the settings screen, each starting from freshly reset app state. open()
 * builds SettingsActivity, lets the looper and background threads run for 100 ms, and returns its
 * ListView. Rows are then found by the text of their label view. Switch clicks are checked through
 * the values AppSettingConfig stores and through the drawable resource the switch image was
 * created from. Button rows are checked through the intents they start, taken from the
 * application's queue of started activities.
 */
package com.ralladex.jixiaomi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralladex.jixiaomi.activity.AboutActivity;
import com.ralladex.jixiaomi.activity.AutoCleanListActivity;
import com.ralladex.jixiaomi.activity.FeedBackActivity;
import com.ralladex.jixiaomi.activity.SettingsActivity;
import com.ralladex.jixiaomi.config.AppSettingConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * findRow only sees the child views the ListView has laid out, which are the rows that fit on
 * screen, so reaching rows lower in the list depends on the 1200dp screen height set here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class SettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.resetSingletons();
    }

    /**
     * Returns null when no laid-out row has this label, which the tests use to assert that a row
     * is hidden.
     */
    private static View findRow(ListView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = (TextView) list.getChildAt(i).findViewById(R.id.text_label);
            if (label != null && title.equals(label.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static View row(ListView list, String title) {
        View row = findRow(list, title);
        if (row == null) {
            throw new AssertionError("no row " + title);
        }
        return row;
    }

    private static int switchImage(View row) {
        // The shadow records the resource id the drawable was loaded from, so comparing it with
        // btn_open or btn_close tells which state the switch shows.
        return shadowOf(((ImageView) row.findViewById(R.id.button_switch)).getDrawable()).getCreatedFromResId();
    }

    private ListView open() throws Exception {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TestSupport.run(100);
        return (ListView) activity.findViewById(R.id.listView);
    }

    @Test
    public void switchesKeepTheirStateWhenTheScreenIsOpenedAgain() throws Exception {
        ListView list = open();
        // The switch starts out on, and each of the three clicks below turns its setting off in
        // the stored configuration.
        assertEquals(R.drawable.btn_open, switchImage(row(list, "自启清理垃圾")));
        row(list, "自启清理垃圾").findViewById(R.id.button_switch).performClick();
        row(list, "提示清理垃圾结果").findViewById(R.id.button_switch).performClick();
        row(list, "WiFi下自动更新").findViewById(R.id.button_switch).performClick();
        assertFalse(AppSettingConfig.getStartUpCleanSwitch(app));
        assertFalse(AppSettingConfig.getTipCleanFinishSwitch(app));
        assertFalse(AppSettingConfig.getAutoUpdateWiFiSwitch(app));

        // A second, new activity reads the stored values, so the switches it shows prove the state
        // outlived the first screen.
        ListView again = open();
        assertEquals(R.drawable.btn_close, switchImage(row(again, "自启清理垃圾")));
        assertEquals(R.drawable.btn_close, switchImage(row(again, "WiFi下自动更新")));
        row(again, "自启清理垃圾").findViewById(R.id.button_switch).performClick();
        assertTrue(AppSettingConfig.getStartUpCleanSwitch(app));
    }

    @Test
    public void rootSwitchGoesThroughRootManagerAndOnlyThenOpensItsChildSwitches() throws Exception {
        ListView list = open();
        View rootRow = row(list, "Root权限");
        // A click on the row itself, with no root manager installed, must not turn root on: after
        // 100 ms the child row is still absent.
        list.performItemClick(rootRow, list.getPositionForView(rootRow), 1);
        TestSupport.run(100);
        assertEquals(null, findRow(list, "清理多余的安装包"));

        // Once a package is installed under this name and label, the switch click is expected to
        // set root within 20 s, and its child rows to appear within 5 s more.
        TestSupport.installApp("eu.chainfire.supersu", "SuperSU");
        row(list, "Root权限").findViewById(R.id.button_switch).performClick();
        TestSupport.runUntil(() -> AppSettingConfig.getRootSwitch(app), 20);
        TestSupport.runUntil(() -> findRow(list, "清理多余的安装包") != null, 5);
        row(list, "自动判断并清理垃圾图片").findViewById(R.id.button_switch).performClick();
        assertTrue(AppSettingConfig.getCleanImageSwitch(app));

        // Turning root off is stored at once, within the click itself, while hiding the child rows
        // needs the looper to run.
        row(list, "Root权限").findViewById(R.id.button_switch).performClick();
        assertFalse(AppSettingConfig.getRootSwitch(app));
        TestSupport.run(100);
        assertEquals(null, findRow(list, "清理多余的安装包"));
    }

    @Test
    public void buttonRowsOpenTheirScreensAndIntents() throws Exception {
        ListView list = open();
        row(list, "自动清理名单").performClick();
        // getNextStartedActivity removes the intent it returns, so each check sees only the start
        // caused by the click just before it.
        assertEquals(AutoCleanListActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        row(list, "帮助与反馈").performClick();
        assertEquals(FeedBackActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        row(list, "了解我们").performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        row(list, "推荐给好友").performClick();
        // The share row starts a chooser, and the intent it wraps carries the text with the
        // download link.
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("http://downloads.example:8080/apk/com.ralladex.jixiaomi.apk"));
        row(list, "鼓励我们").performClick();
        assertEquals("market://details?id=com.ralladex.jixiaomi", shadowOf(app).getNextStartedActivity().getDataString());
        row(list, "QQ官方群").performClick();
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().startsWith("mqqopensdkapi://"));
    }

    @Test
    public void qqGroupRowCopiesTheNumberWhenNoAppCanJoin() throws Exception {
        ListView list = open();
        // With this set, starting an activity that nothing resolves fails, and the group row is
        // expected to copy the number to the clipboard and show a toast instead.
        shadowOf(app).checkActivities(true);
        row(list, "QQ官方群").performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertNotNull(clipboard.getPrimaryClip());
        assertEquals("123456789", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制Q群号", ShadowToast.getTextOfLatestToast());
    }
}
