/*
 * Drives the drawer's folder tab against a GreenMail server. A Work folder of twelve dated mails
 * is synced, opened from the drawer and checked again after a tab switch. The footer's "more" then
 * loads the two older mails and, on a second click, shows the end marker. A pull adds a newer mail
 * on top, and tapping that row starts the detail screen and flags the mail seen on the server. A
 * second test opens an empty Trash with no active network and expects the error text and a stopped
 * spinner; both tests wait through SyncSteps, which runs the started mail service between looper
 * turns.
 */
package com.lannoro.sigma.mail.fragment;

import static com.lannoro.sigma.mail.intentservice.SyncSteps.row;
import static com.lannoro.sigma.mail.intentservice.SyncSteps.seen;
import static com.lannoro.sigma.mail.intentservice.SyncSteps.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.icegreen.greenmail.store.MailFolder;
import com.icegreen.greenmail.user.GreenMailUser;
import com.lannoro.sigma.R;
import com.lannoro.sigma.TestSupport;
import com.lannoro.sigma.mail.activity.MailDetailActivity;
import com.lannoro.sigma.mail.intentservice.SyncSteps;
import com.zalvafen.shadows.TestMailServer;

import jakarta.mail.Flags;
import jakarta.mail.internet.MimeMessage;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A folder from the drawer's mailbox tab: local rows, older mail, newer mail, opening a mail marks it read on the server. */
@RunWith(RobolectricTestRunner.class)
public class MailBoxFragmentTest {
    /**
     * JUnit builds a new instance per test, so each test gets its own SyncSteps and with it its
     * own EmailService controller.
     */
    private final SyncSteps steps = new SyncSteps();

    @Test
    public void folderShowsLocalRowsLoadsOlderAndNewerAndOpeningAMailMarksItRead() throws Exception {
        String me = "folder@box.test";
        GreenMailUser user = TestSupport.mailServer().addUser(me, "pw");
        MailFolder work = TestSupport.mailServer().greenMail.getManagers().getImapHostManager().createMailbox(user, "Work");
        long now = System.currentTimeMillis();
        for (int i = 1; i <= 12; i++) {
            // Mail i is sent 20 - i minutes ago: Work 1 is 19 minutes old and Work 12 eight, so
            // Work 12 is the newest and becomes the list's first row.
            Date date = new Date(now - (20 - i) * 60000L);
            work.appendMessage(mail("Work " + i, me, date), new Flags(), date);
        }
        steps.firstSync(me);  // it keeps the 10 newest of a plain folder
        Activity main = TestSupport.launch();

        main.findViewById(R.id.btn_emailbox).performClick();
        open(main, "Work");
        // The ten rows are Work 3 to Work 12; Work 1 and Work 2 stay on the server until the
        // footer asks for them.
        steps.await(() -> titles(main).size() == 10);
        assertEquals("Work 12", titles(main).get(0));
        main.findViewById(R.id.btn_topic).performClick();
        // Lets the switch to the topic tab finish before switching back.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.btn_emailbox).performClick();  // back on the folder tab: the chosen folder again
        steps.await(() -> titles(main).size() == 10);
        assertEquals("Work 12", titles(main).get(0));

        footer(main, R.id.text_mail_more).performClick();
        // Loading older mail appends Work 1 and Work 2 at the end, so the oldest lands at index
        // 11.
        steps.await(() -> titles(main).size() == 12);
        assertEquals("Work 1", titles(main).get(11));
        footer(main, R.id.text_mail_more).performClick();
        // Nothing older is left, so the second click ends with the footer's end text visible
        // instead of more rows.
        steps.await(() -> footer(main, R.id.text_mail_end).getVisibility() == View.VISIBLE);

        // Dated now, Work 13 is newer than all twelve and must come first after the pull.
        work.appendMessage(mail("Work 13", me, new Date()), new Flags(), new Date());
        SyncSteps.pull((SwipeRefreshLayout) main.findViewById(R.id.custom_refresh_layout));
        steps.await(() -> titles(main).size() == 13);
        assertEquals("Work 13", titles(main).get(0));

        // Checked before the tap, so the later await proves that opening the mail is what sets
        // SEEN on the server.
        assertFalse(seen(work, "Work 13"));
        row(main, "Work 13").findViewById(R.id.container).performClick();
        // Under Robolectric the tap only queues the start; the queued intent must name the detail
        // screen.
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(MailDetailActivity.class.getName(), detail.getComponent().getClassName());
        steps.await(() -> seen(work, "Work 13"));
    }

    @Test
    public void anEmptyFolderOpenedOfflineStopsLoadingAndSaysSo() throws Exception {
        steps.firstSync("offline@box.test", "Lunch");
        Activity main = TestSupport.launch();
        // With no active network, the folder has nothing stored locally and nothing can be
        // fetched.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        main.findViewById(R.id.btn_emailbox).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        open(main, "Trash");
        shadowOf(Looper.getMainLooper()).idle();
        SwipeRefreshLayout refresh = main.findViewById(R.id.custom_refresh_layout);
        // Both must hold at once: the message area shown and the refresh spinner stopped.
        steps.await(() -> main.findViewById(R.id.layout_mail_message).isShown() && !refresh.isRefreshing());
        assertEquals(main.getString(R.string.not_load_mail), ((TextView) main.findViewById(R.id.text_error)).getText().toString());
    }

    /** Clicks the drawer's row of the folder. */
    private static void open(Activity main, String folder) {
        ListView boxes = main.findViewById(R.id.listview_mail_box);
        for (int i = 0; i < boxes.getAdapter().getCount(); i++) {
            // Each row is built fresh with a null convertView instead of read from the list's
            // children, so the folder is found whatever the list has laid out; every row whose
            // name matches is clicked.
            View box = boxes.getAdapter().getView(i, null, boxes);
            if (((TextView) box.findViewById(R.id.mail_box_name)).getText().toString().equals(folder)) box.findViewById(R.id.mail_box_item).performClick();
        }
    }

    private static MimeMessage mail(String subject, String to, Date sent) throws Exception {
        MimeMessage mail = TestMailServer.mail(subject, "Cal <cal@x.test>", to, null);
        // The same date is also given to appendMessage as the internal date, so both dates order
        // the mails alike.
        mail.setSentDate(sent);
        return mail;
    }

    /** A view of the list's footer, bound as the list binds it. */
    private static View footer(Activity main, int id) {
        RecyclerView list = TestSupport.list(main, R.id.recycler_view);
        // The footer is the adapter's last item, after all the mail rows.
        return TestSupport.holder(list, list.getAdapter().getItemCount() - 1).itemView.findViewById(id);
    }
}
