/*
 * Exercises the starred list, the recycle bin and the search screens. Each starts from a main
 * screen reached through the launcher after a first sync against the local mail server. Every test
 * gets a fresh address from a static counter, so tests that share the one server never see each
 * other's mail. Mail is delivered first, then launchSynced logs in and syncs. Tests then change
 * stored rows or click rows built by the lists' adapters, and await work done off the main thread.
 * Deletes for good are checked both in the local stores and in the server inbox.
 */
package com.lannoro.sigma.mail.activity;

import static com.lannoro.sigma.TestSupport.await;
import static com.lannoro.sigma.TestSupport.holder;
import static com.lannoro.sigma.TestSupport.list;
import static com.lannoro.sigma.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.icegreen.greenmail.user.GreenMailUser;
import com.lannoro.sigma.R;
import com.lannoro.sigma.TestSupport;
import com.lannoro.sigma.mail.intentservice.SyncSteps;
import com.lannoro.sigma.mail.model.MailAccountInfo;
import com.lannoro.sigma.mail.model.MailContactInfo;
import com.lannoro.sigma.mail.model.MailMessageInfo;
import com.lannoro.sigma.mail.model.MessageMeta;
import com.lannoro.sigma.mail.remind.MailAccountLogin;
import com.lannoro.sigma.mail.remind.MailCallback;
import com.lannoro.sigma.mail.remind.MailManager;
import com.lannoro.sigma.mail.store.MailContactStore;
import com.lannoro.sigma.mail.store.MailMessageInfoQuery;
import com.lannoro.sigma.mail.store.MessageMetaQuery;
import com.lannoro.sigma.ui.CustomToolbar;
import com.zalvafen.Cipher;
import com.zalvafen.shadows.TestMailServer;

import jakarta.mail.internet.MimeMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** From the launcher after a first sync against GreenMail: starred mail, recycle bin, search. */
@RunWith(RobolectricTestRunner.class)
public class CollectRecycleSearchTest {
    static int runs;
    Application app;
    String me;
    GreenMailUser user;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        me = "me" + ++runs + "@collect.test";
        user = TestSupport.mailServer().addUser(me, "pw");
    }

    @Test
    public void starredMailIsListedFoundAndUnstarred() throws Exception {
        // Two mails from one sender, so the search below can only tell them apart by their text.
        deliver("Plans", "Bob <bob@collect.test>", "see you");
        deliver("Lunch", "Bob <bob@collect.test>", "noon");
        Activity main = launchSynced();
        // Stars every synced mail directly in the store rather than through the UI, so the starred
        // list opens with two rows.
        for (MailMessageInfo m : MailMessageInfoQuery.getInstance().listByOwner(me)) {
            m.setHasCollect(true);
            MailMessageInfoQuery.getInstance().updateInfo(m);
        }
        // Gives the sender's stored contact photo color 2; opening a starred mail should pass that
        // color on to the mail screen.
        MailContactInfo bob = MailContactStore.getInstance().queryByEmail("bob@collect.test").get(0);
        bob.setUserPhotoColor(2);
        MailContactStore.getInstance().update(bob);
        main.findViewById(R.id.menu_mail_collect).performClick();
        MailCollectActivity starred = (MailCollectActivity) TestSupport.next(main);
        RecyclerView list = list(starred, R.id.mail_collect_view);
        // The starred list loads in the background, so its count is awaited.
        await(() -> list.getAdapter().getItemCount() == 2);
        // holder creates and binds the row off screen. Clicking its container starts the mail
        // screen, whose intent carries the color set above.
        holder(list, 0).itemView.findViewById(R.id.container).performClick();
        assertEquals(2, shadowOf(starred).getNextStartedActivity().getIntExtra("com.lannoro.sigma.extra.Color", 0));

        starred.findViewById(R.id.search_layout).performClick();
        Activity search = TestSupport.next(starred);
        RecyclerView found = list(search, R.id.search_mail_list);
        ((EditText) search.findViewById(R.id.search_mail_edittext)).setText("lan");
        await(() -> found.getAdapter().getItemCount() == 1);
        assertEquals("Plans", text(holder(found, 0).itemView, R.id.mail_title));

        // Unstarring one row with its delete button takes it out of the list and the store right
        // away, with no await.
        holder(list, 0).itemView.findViewById(R.id.delete_layout).performClick();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, collected().size());
        ((CustomToolbar) starred.findViewById(R.id.toolbar)).rightTitleView.performClick();
        await(() -> starred.editMode && list.getAdapter().getItemCount() == 1);
        // Select all followed by cancel collect unstars the remaining mail, after which the
        // empty-state view shows.
        starred.findViewById(R.id.select_all).performClick();
        starred.findViewById(R.id.cancel_collect).performClick();
        await(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, starred.findViewById(R.id.current_no_collect).getVisibility());
        assertTrue(collected().isEmpty());
    }

    /**
     * The account's starred mails as stored, used to check that each unstar reached the store.
     */
    List<MailMessageInfo> collected() {
        return MailMessageInfoQuery.getInstance().listCollected(Collections.singletonList(me));
    }

    @Test
    public void deletedThreadIsRestoredThenDeletedForGoodOnTheServerToo() throws Exception {
        // One mail makes one thread, so the bin holds one row after recycleAll.
        deliver("Trip", "Ann <ann@collect.test>", "tickets");
        Activity main = launchSynced();
        // Moves threads to the bin through MailManager rather than by clicking.
        recycleAll();
        main.findViewById(R.id.menu_recycle_mail).performClick();
        Activity bin = TestSupport.next(main);
        RecyclerView list = list(bin, R.id.recycle_mail_view);
        assertEquals(1, list.getAdapter().getItemCount());
        // The restore button empties the bin and clears the thread's recycled flag.
        holder(list, 0).itemView.findViewById(R.id.mail_cancel_delate_layout).performClick();
        await(() -> list.getAdapter().getItemCount() == 0);
        assertFalse(metas().get(0).hasRecycle());

        // The thread is recycled again and a new bin screen is opened for the delete for good.
        recycleAll();
        bin.finish();
        main.findViewById(R.id.menu_recycle_mail).performClick();
        RecyclerView again = list(TestSupport.next(main), R.id.recycle_mail_view);
        holder(again, 0).itemView.findViewById(R.id.delete_layout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> again.getAdapter().getItemCount() == 0);
        // Both local stores lose the thread and its mail at once. The server inbox is awaited
        // because its delete completes later.
        assertTrue(metas().isEmpty());
        assertTrue(MailMessageInfoQuery.getInstance().listByOwner(me).isEmpty());
        await(() -> inbox() == 0);
    }

    @Test
    public void oneMailOfAThreadDeletedForGoodLeavesTheThreadOnce() throws Exception {
        deliver("Plans", "Bob <bob@collect.test>", "first");
        // Two mails of one thread, where only the reply is recycled.
        deliver("Re: Plans", "Bob <bob@collect.test>", "second");
        Activity main = launchSynced();
        boolean[] done = {false};
        for (MailMessageInfo m : MailMessageInfoQuery.getInstance().listByOwner(me)) {
            // Recycles a single message rather than a whole thread; the one-element array lets the
            // callback set the flag the await reads.
            if (m.getSubject().startsWith("Re")) MailManager.getInstance().recycleMessage("test", m, new MailCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean ok) {
                    done[0] = ok;
                }
            });
        }
        await(() -> done[0]);
        main.findViewById(R.id.menu_recycle_mail).performClick();
        RecyclerView bin = list(TestSupport.next(main), R.id.recycle_mail_view);
        // Deleting the recycled reply for good should leave one thread whose newest message is the
        // first mail.
        holder(bin, 0).itemView.findViewById(R.id.delete_layout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> bin.getAdapter().getItemCount() == 0);
        assertEquals(1, metas().size());
        assertEquals("first", metas().get(0).getNewMessage());
        // Only the reply leaves the server inbox; the first mail stays.
        await(() -> inbox() == 1);
    }

    @Test
    public void globalSearchFindsBySubjectSenderAndBodyAndShowsMore() throws Exception {
        // Four Budget mails from one sender plus one Picnic mail give matches on subject, sender
        // and body, and enough subject hits for a show-more row.
        for (int i = 1; i <= 4; i++) deliver("Budget " + i, "Carol <carol@collect.test>", "numbers");
        deliver("Picnic", "Dan <dan@collect.test>", "bring a pineapple");
        Activity main = launchSynced();
        RecyclerView threads = main.findViewById(R.id.recycler_view);
        // The search entry is in the first row of the main thread list.
        holder(threads, 0).itemView.findViewById(R.id.search_layout).performClick();
        Activity search = TestSupport.next(main);
        EditText query = search.findViewById(R.id.search_mail_edittext);
        RecyclerView found = list(search, R.id.search_mail_list);
        // A blank query should not search. The 700 ms sleep and the idle give any delayed result
        // time to post before the empty count is checked.
        query.setText("  ");
        Thread.sleep(700);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, found.getAdapter().getItemCount());

        // pineapple occurs only in the Picnic body; of the two list items, the mail itself is at
        // position 1.
        query.setText("pineapple");
        await(() -> found.getAdapter().getItemCount() == 2);
        assertEquals("Picnic", text(holder(found, 1).itemView, R.id.mail_title));
        // Searches by sender name and waits for view type 1 at position 1, the row whose click
        // passes the sender's address on as the Account extra.
        query.setText("Carol");
        await(() -> found.getAdapter().getItemViewType(1) == 1);
        holder(found, 1).itemView.findViewById(R.id.serach_container).performClick();
        assertEquals("carol@collect.test", shadowOf(search).getNextStartedActivity().getStringExtra("com.lannoro.sigma.extra.Account"));
        // Four Budget mails give five items, the last being the show-more row; the screen it opens
        // lists the four Budget mails at positions 1 to 4.
        query.setText("Budget");
        await(() -> found.getAdapter().getItemCount() == 5);
        holder(found, 4).itemView.findViewById(R.id.search_email_more_item).performClick();
        RecyclerView more = list(TestSupport.next(search), R.id.show_more_search_mail_list);
        assertEquals(5, more.getAdapter().getItemCount());
        for (int i = 1; i < 5; i++) assertTrue(text(holder(more, i).itemView, R.id.mail_title).startsWith("Budget"));
    }

    @Test
    public void deleteForGoodOfAMailOutsideTheSessionStillFinishes() throws Exception {
        // The mail's owner has no stored account in this test, yet deleteMessages must still reach
        // onFinish.
        MailMessageInfo mail = new MailMessageInfo();
        mail.setOwnerEmail("gone@collect.test");
        boolean[] finished = {false};
        MailManager.getInstance().deleteMessages("test", app, new ArrayList<>(Collections.singletonList(mail)), new MailCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                // Failure is expected: optBoolean gives false when success is missing or false.
                assertFalse(result.optBoolean("success"));
            }

            @Override
            public void onFinish() {
                finished[0] = true;
            }
        });
        await(() -> finished[0]);
    }

    List<MessageMeta> metas() {
        return MessageMetaQuery.getInstance().listByOwner(me);
    }

    /**
     * The number of messages in this test's server inbox, used to check that deletes reached the
     * server.
     */
    int inbox() {
        return TestSupport.inbox(user).getMessageCount();
    }

    /** Deletes every thread of the account as the main screen does (MailManager.recycleMetas). */
    void recycleAll() throws Exception {
        // A one-element array, so the anonymous callback can set the flag the await reads.
        boolean[] done = {false};
        MailManager.getInstance().recycleMetas("test", metas(), new MailCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean ok) {
                done[0] = ok;
            }
        });
        await(() -> done[0]);
    }

    void deliver(String subject, String from, String body) throws Exception {
        // Each mail is addressed to this test's account. setText replaces the body and saveChanges
        // updates the headers before delivery.
        MimeMessage m = TestMailServer.mail(subject, from, me, null);
        m.setText(body);
        m.saveChanges();
        user.deliver(m);
    }

    /** From the launcher: the guide, the bind's login to the main screen, then the first sync. */
    Activity launchSynced() {
        // No account is stored yet, so the launch leaves the guide on top; logging in from the
        // guide starts the main screen.
        Activity guide = TestSupport.launch();
        // Stored like an account from a finished bind: owner and address are both the test
        // address, and the password is passed through Cipher.
        MailAccountInfo account = new MailAccountInfo(me, 0, me, new Cipher().cipher(me, "pw"), "", "me");
        MailAccountLogin.getInstance().loginAccount(guide, account);
        Activity main = TestSupport.next(guide);
        // syncNow runs after the main screen exists; the tests then read the stores and lists it
        // fills.
        SyncSteps.syncNow(account);
        return main;
    }
}
