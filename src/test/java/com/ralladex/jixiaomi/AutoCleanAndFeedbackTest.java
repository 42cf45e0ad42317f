/*
 * Drives two settings screens through Robolectric and checks both what they show and what they
 * store. The auto-clean test installs two apps, waits for the list to fill, then checks row order
 * and the stored per-package switches through the DAO, before and after a tap on a switch. The
 * feedback test submits a blank message and then a real one, and checks the toast, the reply list,
 * the input field and the thanks dialog in turn. Each test starts from reset singletons.
 */
package com.ralladex.jixiaomi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralladex.jixiaomi.activity.AutoCleanListActivity;
import com.ralladex.jixiaomi.activity.FeedBackActivity;
import com.ralladex.jixiaomi.db.CleanProgressDAO;
import com.ralladex.jixiaomi.vo.CleanProgressVO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AutoCleanAndFeedbackTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Runs before every test, because the tests below read stored state and expect it to start
        // empty.
        TestSupport.resetSingletons();
    }

    @Test
    public void autoCleanListShowsThirdPartyAppsWithWhitelistOffAndSortsSwitchedOnFirst() throws Exception {
        TestSupport.installApp("com.tencent.mm", "WeChat");
        TestSupport.installApp("com.example.game", "Game");
        AutoCleanListActivity activity = Robolectric.buildActivity(AutoCleanListActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listView);
        // A count of 3 is one header row plus one row per installed app. The list fills
        // asynchronously, so the test polls until it does, with 10 as the bound passed to
        // runUntil.
        TestSupport.runUntil(() -> list.getAdapter().getCount() == 3, 10);
        // Gives extra looper time so the ListView lays out its rows. getChildAt returns laid-out
        // child views, not adapter items.
        TestSupport.run(100);

        // the header, then the switched-on game, then WeChat, off by the whitelist
        assertEquals(app.getString(R.string.authorized_cleanup_list_tip), ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("Game", ((TextView) list.getChildAt(1).findViewById(R.id.text_label)).getText().toString());
        assertEquals("WeChat", ((TextView) list.getChildAt(2).findViewById(R.id.text_label)).getText().toString());
        // A fresh DAO reads what the screen saved, so this check goes through the database and not
        // the adapter.
        Map<String, CleanProgressVO> stored = new CleanProgressDAO(app).findWithMap();
        assertTrue(stored.get("com.example.game").pSwitch);
        assertFalse(stored.get("com.tencent.mm").pSwitch);

        // The tap on the whitelisted package's switch must write the new state at once, which yet
        // another DAO then reads back.
        ImageView wechatSwitch = (ImageView) list.getChildAt(2).findViewById(R.id.button_switch);
        wechatSwitch.performClick();
        assertTrue(new CleanProgressDAO(app).findWithMap().get("com.tencent.mm").pSwitch);
    }

    @Test
    public void feedbackRefusesAnEmptyTextAndSendsAReplyThenThanksTheUser() throws Exception {
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listView);
        EditText edit = (EditText) activity.findViewById(R.id.edit_feed_back_context);
        int before = list.getAdapter().getCount();

        // Whitespace-only text counts as empty. No reply is sent, no row is added and no dialog
        // appears.
        edit.setText("   ");
        activity.findViewById(R.id.button_submit).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        assertEquals(before, list.getAdapter().getCount());
        assertEquals(null, ShadowDialog.getLatestDialog());

        // A real message is appended as the last reply, at index equal to the old count. The field
        // is then cleared, and the thanks dialog opens and closes on its ok button.
        edit.setText("清理后还是很卡");
        activity.findViewById(R.id.button_submit).performClick();
        assertEquals(before + 1, list.getAdapter().getCount());
        assertEquals("清理后还是很卡", ((com.umeng.fb.model.Reply) list.getAdapter().getItem(before)).content);
        assertEquals("", edit.getText().toString());
        Dialog thanks = ShadowDialog.getLatestDialog();
        assertTrue(thanks.isShowing());
        thanks.findViewById(R.id.button_ok).performClick();
        assertFalse(thanks.isShowing());
    }
}
