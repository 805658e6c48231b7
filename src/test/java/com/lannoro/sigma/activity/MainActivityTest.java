/*
 * Drives the main screen against the local mail server. A first sync fills one account, then a
 * second account gets one mail and is signed in. The test switches between accounts through the
 * drawer's account popup, marks one mail read in edit mode and checks the seen flag on the server,
 * deletes another in edit mode, and deletes a third with its row's delete button. One SyncSteps
 * instance runs the first sync and does the waiting. Each action is followed by an await because
 * the results arrive from background work.
 */
package com.lannoro.sigma.activity;

import static com.lannoro.sigma.mail.intentservice.SyncSteps.row;
import static com.lannoro.sigma.mail.intentservice.SyncSteps.seen;
import static com.lannoro.sigma.mail.intentservice.SyncSteps.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.icegreen.greenmail.store.MailFolder;
import com.lannoro.sigma.R;
import com.lannoro.sigma.TestSupport;
import com.lannoro.sigma.helper.SettingPrefs;
import com.lannoro.sigma.mail.intentservice.SyncSteps;
import com.lannoro.sigma.mail.store.MailAccountStore;
import com.lannoro.sigma.ui.CustomToolbar;
import com.zalvafen.shadows.TestMailServer;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The main screen's drawer, account header switch, edit mode (mark read, delete) and swipe delete. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Runs the first account's first sync, and its await keeps the main looper turning while
     * background results come in.
     */
    private final SyncSteps steps = new SyncSteps();

    @Test
    public void headerSwitchesAccountsAndEditModeMarksReadOnTheServerAndDeletes() throws Exception {
        String ann = "ann@main.test", ben = "ben@main.test";
        // The inbox is kept so that seen flags can be read on the server after edit mode; the
        // first account starts with the two subjects passed here.
        MailFolder annInbox = TestSupport.inbox(steps.firstSync(ann, "Alpha", "Apple"));
        Activity main = TestSupport.launch();
        steps.await(() -> titles(main).size() == 2);
        // The second account gets its one mail on the server before it signs in, so its first sync
        // yields exactly one thread.
        TestSupport.mailServer().addUser(ben, "pw").deliver(TestMailServer.mail("Beta", "Cal <cal@x.test>", ben, null));
        TestSupport.signIn(ben, "pw");
        // Waits for two things: the stored account must report its first load finished, and the
        // list must show only its mail, which means it is now the account shown.
        steps.await(() -> MailAccountStore.getInstance().queryByEmail(ben).isFinishLoad() && titles(main).equals(Collections.singletonList("Beta")));

        CustomToolbar toolbar = main.findViewById(R.id.toolbar);
        toolbar.leftTitleView.performClick();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // The drawer opens with an animation; computeScroll advances it on each turn so that
        // isDrawerOpen can become true.
        steps.await(() -> { drawer.computeScroll(); return drawer.isDrawerOpen(GravityCompat.START); });
        // Position 1 of the popup is the first account here: after the switch, the list holds its
        // two subjects and the header shows its address.
        pickAccount(main, 1);
        steps.await(() -> titles(main).size() == 2 && titles(main).containsAll(Arrays.asList("Apple", "Alpha")));
        assertEquals(ann, ((TextView) main.findViewById(R.id.text_mail)).getText().toString());
        assertEquals(ann, SettingPrefs.getUsedSelectMail(main));
        // Position 0 combines both accounts' mail (three threads), and the stored selected mail
        // becomes empty.
        pickAccount(main, 0);
        steps.await(() -> titles(main).size() == 3);
        assertEquals("", SettingPrefs.getUsedSelectMail(main));

        // The right title enters edit mode, in which select expects each row's check box to be
        // visible.
        toolbar.rightTitleView.performClick();
        select(main, "Apple");
        main.findViewById(R.id.text_mail_read).performClick();
        // Only the selected mail gets the seen flag on the server, and the operation bar hides
        // once the action ends.
        steps.await(() -> seen(annInbox, "Apple") && !main.findViewById(R.id.layout_operation).isShown());
        assertFalse(seen(annInbox, "Alpha"));

        toolbar.rightTitleView.performClick();
        select(main, "Alpha");
        main.findViewById(R.id.text_delete_mail).performClick();
        steps.await(() -> titles(main).equals(Arrays.asList("Beta", "Apple")));

        // Clicks the row's own delete button directly, with no swipe gesture played first.
        row(main, "Beta").findViewById(R.id.delete_layout).performClick();
        steps.await(() -> titles(main).equals(Collections.singletonList("Apple")));
    }

    /**
     * Opens the account popup from the header and clicks an item in the popup window Robolectric
     * recorded last; position and id are the same value.
     */
    private static void pickAccount(Activity main, int position) {
        main.findViewById(R.id.layout_account).performClick();
        ListView accounts = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listview_account);
        accounts.performItemClick(null, position, position);
    }

    /**
     * Asserts the row is in edit mode before clicking it, and that clicking it brings up the
     * operation bar.
     */
    private static void select(Activity main, String title) {
        View check = row(main, title).findViewById(R.id.itemCheck);
        assertEquals(View.VISIBLE, check.getVisibility());
        row(main, title).findViewById(R.id.container).performClick();
        assertTrue(main.findViewById(R.id.text_mail_read).isShown());
    }
}
