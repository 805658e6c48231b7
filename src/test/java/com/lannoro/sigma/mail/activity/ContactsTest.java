/*
 * Robolectric tests that drive the contact screens through real clicks, with contacts either
 * synced from the test mail server or inserted straight into MailContactStore. Each test signs in,
 * reaches a screen through the click or intent the app uses, and follows each newly started
 * activity with TestSupport.next. The row and texts helpers bind every adapter position through
 * TestSupport.holder, so the assertions check what the adapter produces for each row. Flows
 * covered are the sectioned A-Z list with its side bar, the pinned and symbol sections, adding,
 * renaming and deleting a contact, and a mail's From/To/Cc list leading to a contact's threads.
 */
package com.lannoro.sigma.mail.activity;

import static com.lannoro.sigma.TestSupport.await;
import static com.lannoro.sigma.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.icegreen.greenmail.user.GreenMailUser;
import com.lannoro.sigma.R;
import com.lannoro.sigma.TestSupport;
import com.lannoro.sigma.mail.contactslist.SideBar;
import com.lannoro.sigma.mail.intentservice.SyncSteps;
import com.lannoro.sigma.mail.model.MailContactInfo;
import com.lannoro.sigma.mail.model.MailMessageInfo;
import com.lannoro.sigma.mail.model.MessageMeta;
import com.lannoro.sigma.mail.store.MailContactStore;
import com.lannoro.sigma.mail.store.MailMessageInfoQuery;
import com.lannoro.sigma.mail.store.MessageMetaQuery;
import com.lannoro.sigma.mail.util.MailUtils;
import com.lannoro.sigma.ui.CustomToolbar;
import com.zalvafen.shadows.TestMailServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The A-Z contact list, the threads of one contact, add/edit/delete, a mail's From/To/Cc list. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    @Test
    public void syncedSendersListAToZSideBarJumpsAndAContactOpensItsThreads() throws Exception {
        String me = "me@sync.contacts.test";
        GreenMailUser user = TestSupport.mailServer().addUser(me, "pw");
        // Eleven mails from ten distinct senders, because Amy appears twice; only Amy ends up with
        // two threads to show later.
        String[] senders = {"Zed", "Amy", "Kim", "Ben", "Dee", "Hal", "Ivy", "Eve", "Cal", "Gus", "Amy"};
        for (int i = 0; i < senders.length; i++) {
            String from = senders[i] + " <" + senders[i].toLowerCase() + "@x.test>";
            // Only the last delivery, i = 10 (the second Amy), gets the "Again " subject, so Amy's
            // threads are "Hello Amy" and "Again Amy".
            user.deliver(TestMailServer.mail((i < 10 ? "Hello " : "Again ") + senders[i], from, me, null));
        }
        TestSupport.signIn(me, "pw");
        Activity main = TestSupport.launch();
        new SyncSteps().runServices();
        // The expected 11 is the ten distinct senders plus the account's own address, which shows
        // up in the list as "me".
        await(() -> MailContactStore.getInstance().queryActiveByOwner(me).size() == 11);

        main.findViewById(R.id.menu_mail_contacts).performClick();
        MailContactsActivity contacts = (MailContactsActivity) TestSupport.next(main);
        RecyclerView list = contacts.mRecyclerView.getRecyclerView();
        // Each section letter comes before its names, so 11 contacts under 11 letters give 22
        // rows.
        assertEquals(Arrays.asList("A", "Amy", "B", "Ben", "C", "Cal", "D", "Dee", "E", "Eve", "G", "Gus", "H", "Hal",
                "I", "Ivy", "K", "Kim", "M", "me", "Z", "Zed"), texts(list));

        SideBar bar = contacts.sideBar;
        // The expected D is the fourth of the eleven section letters present (A B C D E G H I K M
        // Z), and y = height * 3.5 / 11 is the middle of the fourth of eleven equal bands.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 3.5f / 11, 0));
        // Advancing the main looper runs the work posted by the touch before the toast and scroll
        // position are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("D", contacts.dialogToast.getText().toString());
        // The D header sits at index 6, after A, Amy, B, Ben, C and Cal.
        assertEquals(6, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());

        // Row 1 is Amy, since row 0 is her section letter A.
        row(list, 1).findViewById(R.id.container).performClick();
        ChatMailActivity chat = (ChatMailActivity) TestSupport.next(contacts);
        // Three items are expected: row 0, which the add/edit test shows holds the edit_friend
        // control, and Amy's two mails in rows 1 and 2.
        await(() -> chat.mRecyclerView.getAdapter().getItemCount() == 3);
        // The two titles are compared as a set, so the order of the threads is not fixed by this
        // test.
        assertEquals(new HashSet<>(Arrays.asList("Hello Amy", "Again Amy")), new HashSet<>(Arrays.asList(
                text(row(chat.mRecyclerView, 1), R.id.mail_title), text(row(chat.mRecyclerView, 2), R.id.mail_title))));
    }

    @Test
    public void pinnedFirstThenLettersWithQuotesDroppedThenTheRestUnderHash() throws Exception {
        String me = "me@rules.contacts.test";
        TestSupport.signIn(me, "pw");
        MailContactStore store = MailContactStore.getInstance();
        // Only Pat's record ends in true, and Pat is the one listed under "*".
        store.insert(new MailContactInfo(null, me, "s@x.test", "7eleven", 0, 0, null, false));
        store.insert(new MailContactInfo(null, me, "q@x.test", "\"Quinn\"", 0, 1, null, false));
        store.insert(new MailContactInfo(null, me, "p@x.test", "Pat", 0, 2, null, true));
        MailContactsActivity contacts = (MailContactsActivity) TestSupport.start(new Intent(RuntimeEnvironment.getApplication(), MailContactsActivity.class));
        // Pinned contacts come first under "*". The quoted name files under Q but keeps its quotes
        // in the row. The name starting with a digit goes under "#", after the letters.
        assertEquals(Arrays.asList("*", "Pat", "Q", "\"Quinn\"", "#", "7eleven"), texts(contacts.mRecyclerView.getRecyclerView()));
    }

    @Test
    public void contactAddedRenamedAndDeletedThroughAddFriendShowsInTheList() throws Exception {
        String first = "first@edit.contacts.test", second = "second@edit.contacts.test";
        TestSupport.signIn(first, "pw");
        TestSupport.signIn(second, "pw");
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        MailContactsActivity contacts = (MailContactsActivity) TestSupport.start(new Intent(RuntimeEnvironment.getApplication(), MailContactsActivity.class));
        RecyclerView list = contacts.mRecyclerView.getRecyclerView();

        contacts.addNewFirend.performClick();
        AddFriendActivity add = (AddFriendActivity) TestSupport.next(contacts);
        add.friendMail.setText("ola@x.test");
        add.friendName.setText("Ola");
        add.setTopLayout.performClick(); // pinned, then the address is typed anew: no longer pinned
        add.friendMail.setText("");
        add.friendMail.setText("ola@x.test");
        ((CustomToolbar) add.findViewById(R.id.toolbar)).rightTitleView.performClick();
        // The new contact belongs to the second address, the one signed in last.
        assertEquals(second, MailContactStore.getInstance().queryByEmail("ola@x.test").get(0).getOwnerEmail());
        // Retyping the address removed the pin, so Ola sits under O rather than "*".
        assertEquals(Arrays.asList("O", "Ola"), texts(list));

        // The row's own to_top_layout pins Ola before her threads are opened.
        row(list, 1).findViewById(R.id.to_top_layout).performClick();
        row(list, 1).findViewById(R.id.container).performClick();
        ChatMailActivity chat = (ChatMailActivity) TestSupport.next(contacts);
        // In ChatMailActivity, row 0 carries the edit_friend control that reopens
        // AddFriendActivity for this contact.
        row(chat.mRecyclerView, 0).findViewById(R.id.edit_friend).performClick();
        AddFriendActivity edit = (AddFriendActivity) TestSupport.next(chat);
        edit.friendName.setText("Ola N");
        ((CustomToolbar) edit.findViewById(R.id.toolbar)).rightTitleView.performClick();
        // The contacts list updates while the chat is on top: it is now pinned under "*" and shows
        // the new name.
        assertEquals(Arrays.asList("*", "Ola N"), texts(list));
        assertEquals("Ola N", chat.toolbarLayout.getTitle().toString());

        row(chat.mRecyclerView, 0).findViewById(R.id.edit_friend).performClick();
        ((AddFriendActivity) TestSupport.next(chat)).setTopLayout.performClick();
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void fromToCcListShowsStoredAndUnknownAddressesAndLeadsToAContactsThreads() throws Exception {
        String me = "me@list.contacts.test";
        TestSupport.signIn(me, "pw");
        // The stored name "Amy Stored" is expected to win over the "Amy" in the mail's From
        // header.
        MailContactStore.getInstance().insert(new MailContactInfo(null, me, "amy@x.test", "Amy Stored", 0, 2, "a", false));
        MailMessageInfo mail = new MailMessageInfo();
        mail.setOwnerEmail(me);
        mail.setFrom("Amy <amy@x.test>");
        mail.setRecipientTO(me + ",Bo <bo@x.test>");
        mail.setRecipientCC("cy@x.test");
        mail.setTitle("Plans");
        // trackId is the title followed by the sorted unique addresses, with '&' swapped for ',';
        // the mail is stored as both an info and a meta row.
        mail.setTrackId("Plans" + MailUtils.joinUniqueSorted("amy@x.test", Arrays.asList(me, "bo@x.test"), Arrays.asList("cy@x.test")).replace("&", ","));
        mail.setReceivedDate(new Date());
        MailMessageInfoQuery.getInstance().insertInfo(mail);
        MessageMetaQuery.getInstance().insertMeta(new MessageMeta(mail));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MailSendReceiverActivity.class)
                .putExtra("MailMessageInfo", mail).putExtra("com.lannoro.sigma.extra.Title", "Plans")
                .putExtra("com.lannoro.sigma.extra.OwnerEmail", me);
        MailSendReceiverActivity screen = (MailSendReceiverActivity) TestSupport.start(intent);
        RecyclerView list = screen.mRecyclerView.getRecyclerView();
        assertEquals(Arrays.asList("Amy Stored", "me", "Bo", "cy"), texts(list));
        assertEquals("Cc", text(row(list, 3), R.id.state));

        // cy has no stored contact, yet clicking the row still opens a thread list for that
        // address.
        row(list, 3).performClick();
        ChatMailActivity chat = (ChatMailActivity) TestSupport.next(screen);
        // Two items are expected: row 0 and the single "Plans" mail in row 1.
        await(() -> chat.mRecyclerView.getAdapter().getItemCount() == 2);
        assertEquals("Plans", text(row(chat.mRecyclerView, 1), R.id.mail_title));
    }

    /** The row at the position as the list's adapter creates and binds it. */
    private static View row(RecyclerView list, int position) {
        // Each call binds a fresh holder for the position, so the view reflects the adapter's
        // current data.
        return TestSupport.holder(list, position).itemView;
    }

    /** Every row's name or section letter. */
    private static List<String> texts(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            // Rows that have no contact_name view, such as section letters and the address rows of
            // the From/To/Cc list, are read from search_email_item instead.
            texts.add(text(row, row.findViewById(R.id.contact_name) != null ? R.id.contact_name : R.id.search_email_item));
        }
        return texts;
    }
}
