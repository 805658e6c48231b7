/*
 * Exercises reading mail end to end against a GreenMail server. setUp creates a reader and a
 * sender, delivers a twelve-mail thread with sent dates a minute apart, signs the reader in
 * through MailAccountLogin and waits until the first sync has finished and every supported
 * attachment has a local file. Each test then works from the main screen or a directly started
 * download screen, checking the screens and also the server's own state, such as SEEN flags or the
 * sender's inbox. Background work is run explicitly: SyncSteps runs queued services, download()
 * runs the download service on the test thread, and await polls for results that arrive later.
 */
package com.lannoro.sigma.mail.activity;

import static com.lannoro.sigma.TestSupport.await;
import static com.lannoro.sigma.TestSupport.holder;
import static com.lannoro.sigma.TestSupport.inbox;
import static com.lannoro.sigma.TestSupport.text;
import static com.lannoro.sigma.TestSupport.toast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.finalteam.galleryfinal.PhotoPickActivity;

import com.icegreen.greenmail.store.StoredMessage;
import com.icegreen.greenmail.user.GreenMailUser;
import com.lannoro.sigma.R;
import com.lannoro.sigma.TestSupport;
import com.lannoro.sigma.event.EventFilter;
import com.lannoro.sigma.mail.intentservice.DownloadMailFileService;
import com.lannoro.sigma.mail.intentservice.SyncSteps;
import com.lannoro.sigma.mail.model.MailAccountInfo;
import com.lannoro.sigma.mail.model.MailFile;
import com.lannoro.sigma.mail.model.MailMessageInfo;
import com.lannoro.sigma.mail.remind.MailAccountLogin;
import com.lannoro.sigma.mail.store.MailAccountStore;
import com.lannoro.sigma.mail.store.MailFileStore;
import com.lannoro.sigma.mail.store.MailMessageInfoQuery;
import com.lannoro.sigma.ui.HorizontalListView;
import com.zalvafen.Cipher;
import com.zalvafen.shadows.TestMailServer;

import jakarta.mail.Flags;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Reading mail from the launcher, after the first sync of a GreenMail inbox: a thread "Plans" of
 * twelve mails from Bob, the newest an HTML mail with an inline image, plan.pdf and photo.png.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadMailTest {
    /**
     * PDF is arbitrary content compared byte for byte after download; PNG is a real encoded image
     * built once by png(), so decoding and preview can work on it.
     */
    static final byte[] PDF = {1, 2, 3}, PNG = png();
    /**
     * Counts setUp runs so each test signs in with new addresses on the mail server, whatever
     * earlier tests left there.
     */
    static int runs;
    Application app;
    String me, bob;
    GreenMailUser user;
    final SyncSteps steps = new SyncSteps();
    Activity main;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Storage permissions are granted up front so screens can proceed without asking; the last
        // test denies the write permission again to check the refusal path.
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        me = "reader" + ++runs + "@read.test";
        bob = "bob" + runs + "@read.test";
        // Only the reader's user is kept, for deliver() and seen(); the sender's is looked up
        // again when the reply arrives.
        user = TestSupport.mailServer().addUser(me, "pw");
        TestSupport.mailServer().addUser(bob, "pw");
        // Mails 0 to 10 are plain text, the first titled Plans and the rest replies, so all group
        // into one thread, with the HTML mail delivered last.
        for (int i = 0; i < 11; i++) deliver(TestMailServer.mail(i == 0 ? "Plans" : "Re: Plans", "Bob <" + bob + ">", me, null), i);
        MimeMessage html = TestMailServer.mail("Re: Plans", "Bob <" + bob + ">", me, null);
        // The HTML body and the image it refers to as cid:pic1 share a multipart/related part,
        // while plan.pdf and photo.png are ordinary attachments in the outer multipart/mixed.
        MimeMultipart related = new MimeMultipart("related");
        related.addBodyPart(TestMailServer.part("<p>look <img src=\"cid:pic1\"></p>", "text/html", null, null));
        related.addBodyPart(TestMailServer.part(PNG, "image/png", "pic1", "pic.png"));
        MimeMultipart mixed = new MimeMultipart("mixed");
        mixed.addBodyPart(TestMailServer.wrap(related));
        mixed.addBodyPart(TestMailServer.part(PDF, "application/pdf", null, "plan.pdf"));
        mixed.addBodyPart(TestMailServer.part(PNG, "image/png", null, "photo.png"));
        html.setContent(mixed);
        deliver(html, 11);

        // From the launcher to the guide; the bind ends in the login as BindMailActivity calls it.
        Activity guide = TestSupport.launch();
        // The password goes through Cipher keyed by the address, the form the account store holds;
        // the failed-download test swaps in a wrong one the same way.
        MailAccountLogin.getInstance().loginAccount(guide, new MailAccountInfo(me, 0, me, new Cipher().cipher(me, "pw"), "", "reader"));
        main = TestSupport.next(guide);
        // The first pass runs the sign-in's services, the wait covers the first load and the
        // attachment caching, and the second pass runs whatever services were queued meanwhile.
        steps.runServices();
        await(() -> MailAccountStore.getInstance().queryByEmail(me).isFinishLoad() && cached());
        steps.runServices();
    }

    @Test
    public void threadPagesCopiesStarsForwardsDeletesAndMarksReadOnClose() throws Exception {
        MailMessageActivtiy thread = openThread();
        RecyclerView list = thread.mRecyclerView.getRecyclerView();
        // At first only ten mails are shown; pulling to refresh loads the other two, and position
        // 0 becomes the oldest, Plans.
        assertEquals(10, list.getAdapter().getItemCount());
        SyncSteps.pull((SwipeRefreshLayout) thread.mRecyclerView.findViewById(R.id.custom_refresh_layout));
        assertEquals(12, list.getAdapter().getItemCount());
        assertEquals("body of Plans", text(bubble(list, 0), R.id.chat_other_msg));

        menu(list, 0, 0);
        assertEquals("body of Plans", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        // Stars the second mail, then forwards position 11, the HTML mail, whose forward carries
        // its two attachments but not the inline image.
        menu(list, 1, 1);
        menu(list, 11, 2);
        Intent forward = shadowOf(thread).getNextStartedActivity();
        assertEquals("[photo.png, plan.pdf]", names((List<?>) forward.getSerializableExtra("com.lannoro.sigma.extra.MESSAGE_MAIL_FILE_LIST")));
        // The deletion takes effect later, hence the wait for eleven rows.
        menu(list, 2, 3);
        await(() -> list.getAdapter().getItemCount() == 11);
        thread.finish();
        // Closing the thread marks its mails read, checked through the server's own flags.
        await(() -> seen() == 11);

        // The starred list holds the one mail starred above, and the recycle bin the one deleted.
        main.findViewById(R.id.menu_mail_collect).performClick();
        MailCollectActivity starred = (MailCollectActivity) TestSupport.next(main);
        await(() -> starred.mRecyclerView.getAdapter().getItemCount() == 1);
        main.findViewById(R.id.menu_recycle_mail).performClick();
        RecycleMailActivity bin = (RecycleMailActivity) TestSupport.next(main);
        assertEquals(1, bin.loadMessages().size());
    }

    @Test
    public void mailShowsHtmlWithInlineImageAndAttachmentsAndForwardsTheAttachments() throws Exception {
        MailMessageActivtiy thread = openThread();
        // Before any refresh the page holds ten mails, so position 9 is the newest, the HTML mail.
        bubble(thread.mRecyclerView.getRecyclerView(), 9).findViewById(R.id.chat_other_msg_layout).performClick();
        MailDetailActivity detail = (MailDetailActivity) TestSupport.next(thread);
        ListAdapter rows = detail.listView.getAdapter();
        // Three rows: the header, the attachment strip and the body.
        assertEquals(3, rows.getCount());
        assertEquals("Re: Plans", text(rows.getView(0, null, detail.listView), R.id.mail_title));
        assertEquals(bob, text(rows.getView(0, null, detail.listView), R.id.mail_sender));
        ViewGroup files = rows.getView(1, null, detail.listView).findViewById(R.id.attachment_layout);
        assertTrue(((TextView) files.getChildAt(0)).getText().toString().startsWith("plan.pdf("));
        WebView body = rows.getView(2, null, detail.listView).findViewById(R.id.webview);
        MailFile inline = file("pic.png");
        // The inline image was saved during setUp's wait, with exactly the bytes sent.
        assertArrayEquals(PNG, Files.readAllBytes(new File(inline.getFilePath()).toPath()));
        // The body's cid:pic1 reference has been replaced by a file Uri of that saved copy before
        // loading into the web view.
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("<img src=\"" + Uri.fromFile(new File(inline.getFilePath())) + "\""));

        detail.mailFordard.performClick();
        Intent forward = shadowOf(detail).getNextStartedActivity();
        assertEquals(ForwardMailActivity.class.getName(), forward.getComponent().getClassName());
        List<?> handed = (List<?>) forward.getSerializableExtra("com.lannoro.sigma.extra.MESSAGE_MAIL_FILE_LIST");
        assertEquals("[photo.png, plan.pdf]", names(handed));
    }

    @Test
    public void attachmentListDownloadsOpensSharesFindsAndPreviews() throws Exception {
        main.findViewById(R.id.menu_mail_attachment).performClick();
        AllMailFileActivity all = (AllMailFileActivity) TestSupport.next(main);
        RecyclerView list = all.mRecyclerView.getRecyclerView();
        // Three files are listed: plan.pdf, photo.png and the inline pic.png.
        await(() -> list.getAdapter().getItemCount() == 3);

        row(list, "plan.pdf").itemView.performClick();
        DownloadOrPreviewFileActivity screen = (DownloadOrPreviewFileActivity) TestSupport.next(all);
        screen.fileDownload.performClick();
        // The click only starts the download service; download() runs it, and the wait covers the
        // progress bar being hidden afterwards.
        download(screen);
        await(() -> screen.file_progressbar.getVisibility() == View.INVISIBLE);
        assertEquals(app.getString(R.string.download_mailFil_success), toast());
        // On success the screen opens the downloaded copy with ACTION_VIEW and the file's MIME
        // type.
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        assertArrayEquals(PDF, Files.readAllBytes(new File(open.getData().getPath()).toPath()));
        screen.fileShare.performClick();
        // Sharing goes through a chooser whose wrapped intent streams the same file Uri.
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(open.getData(), share.getParcelableExtra(Intent.EXTRA_STREAM));
        // another attachment of the same mail finishes: the screen, not downloading, stays as it is
        EventBus.getDefault().post(new EventFilter(6, file("photo.png").getMessageId()));
        assertNull(shadowOf(screen).getNextStartedActivity());

        all.findViewById(R.id.search_layout).performClick();
        SearchMailFileActivtiy search = (SearchMailFileActivtiy) TestSupport.next(all);
        search.editview.setText("plan");
        // The search filters after typing, so the single match is awaited.
        await(() -> search.recycleview.getAdapter().getItemCount() == 1);
        assertEquals("plan.pdf", text(holder(search.recycleview.getRecyclerView(), 0).itemView, R.id.file_name));

        // Clicking an image opens the preview screen rather than the download screen, and the
        // image shows without any download step.
        row(list, "photo.png").itemView.performClick();
        PreviewMailImageActivity preview = (PreviewMailImageActivity) TestSupport.next(all);
        assertNotNull(((ImageView) preview.findViewById(R.id.preview_image)).getDrawable());
    }

    @Test
    public void replyFromTheThreadWithAPhotoReachesTheSenderAndKeepsItsMarker() throws Exception {
        MailMessageActivtiy thread = openThread();
        // PNG data under a .jpg name; the sent mail is later recognised by that file name.
        File photo = new File(app.getFilesDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(PNG);
        }
        thread.findViewById(R.id.picture_item).performClick();
        PhotoPickActivity gallery = (PhotoPickActivity) TestSupport.next(thread);
        // The gallery's own started-for-result request is answered with the photo Uri, as if a
        // photo had been picked there.
        shadowOf(gallery).receiveResult(shadowOf(gallery).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        HorizontalListView strip = thread.findViewById(R.id.select_mail_file_listview);
        assertEquals(1, strip.getChildCount());
        ((EditText) thread.findViewById(R.id.bottom_edittext)).setText("See it");
        thread.findViewById(R.id.send_mail_layout).performClick();

        GreenMailUser to = TestSupport.mailServer().greenMail.getUserManager().getUser(bob);
        // The reply goes to the thread's other party, so it must arrive in the sender's inbox on
        // the server, carrying the photo as a file part.
        await(() -> inbox(to).getMessageCount() == 1);
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        inbox(to).getMessages().get(0).getMimeMessage().writeTo(sent);
        assertTrue(sent.toString().contains("filename=photo.jpg"));
        // Waits until the reader's stored reply exists and is no longer pending; only then is its
        // attachment flag checked.
        await(() -> ownRow() != null && !ownRow().isPending());
        assertTrue(ownRow().isHasAttachment());
    }

    @Test
    public void failedDownloadSaysSoAndADeniedPermissionStartsNone() throws Exception {
        MailAccountInfo account = MailAccountStore.getInstance().queryByEmail(me);
        // A wrong password, enciphered like the real one, makes the server refuse the download's
        // login.
        account.setPassword(new Cipher().cipher(me, "wrong"));
        MailAccountStore.getInstance().save(account);
        MailFile pdf = file("plan.pdf");
        DownloadOrPreviewFileActivity screen = (DownloadOrPreviewFileActivity) TestSupport.start(
                new Intent(app, DownloadOrPreviewFileActivity.class).putExtra("com.lannoro.sigma.extra.MESSAGE_MAIL_FILE", pdf));
        screen.fileDownload.performClick();
        download(screen);
        // Failure shows up only as a toast: the progress bar is hidden and nothing is opened.
        await(() -> app.getString(R.string.download_mailFil_fail).equals(toast()));
        assertEquals(View.INVISIBLE, screen.file_progressbar.getVisibility());
        assertNull(shadowOf(screen).getNextStartedActivity());

        shadowOf(app).denyPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        screen.fileDownload.performClick();
        // The denial is handed back by calling onRequestPermissionsResult directly; -1 is
        // PackageManager.PERMISSION_DENIED.
        screen.onRequestPermissionsResult(1002, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, new int[]{-1});
        assertNull(shadowOf(app).getNextStartedService());
    }

    MailMessageActivtiy openThread() {
        RecyclerView threads = main.findViewById(R.id.recycler_view);
        // Row 1 of the main list opens the thread.
        holder(threads, 1).itemView.findViewById(R.id.container).performClick();
        return (MailMessageActivtiy) TestSupport.next(main);
    }

    /** Hands the download the screen started to the service, as the system would. */
    void download(Activity screen) {
        // Robolectric only records started services, so the one the screen started is taken here
        // and checked to be the download service.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(DownloadMailFileService.class.getName(), intent.getComponent().getClassName());
        // The service gets its own copy of the extras, as across a real component boundary.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Reading must start from the beginning of the written data.
        parcel.setDataPosition(0);
        // handleIntent runs the service's work synchronously on the test thread.
        Robolectric.buildIntentService(DownloadMailFileService.class, Intent.CREATOR.createFromParcel(parcel)).create().handleIntent();
    }

    /** Long-presses the bubble and picks a menu entry (0 copy, 1 star, 2 forward, 3 delete). */
    static void menu(RecyclerView list, int position, int which) {
        // The long press opens a list dialog, taken as the latest dialog shown.
        bubble(list, position).findViewById(R.id.chat_other_msg_layout).performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, which, which);
    }

    /**
     * Returns the first of the reader's stored rows with folder type 2, or null while there is
     * none.
     */
    MailMessageInfo ownRow() {
        for (MailMessageInfo info : MailMessageInfoQuery.getInstance().listByOwner(me)) {
            if (info.getFolderType() == 2) return info;
        }
        return null;
    }

    /**
     * Counts the reader's messages carrying the IMAP SEEN flag on the server, independent of the
     * app's own records.
     */
    int seen() {
        int seen = 0;
        for (StoredMessage m : inbox(user).getMessages()) {
            if (m.getFlags().contains(Flags.Flag.SEEN)) seen++;
        }
        return seen;
    }

    /**
     * Returns the reader's first attachment record with that file name, or null if none.
     */
    MailFile file(String name) {
        for (MailFile f : MailFileStore.getInstance().queryByOwners(Collections.singletonList(me))) {
            if (f.getFileName().equals(name)) return f;
        }
        return null;
    }

    /**
     * Encodes a 4 by 4 RGB image as PNG; ImageIO.write declares IOException, which is rethrown
     * unchecked so png() can initialise a static field.
     */
    static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /**
     * Sorting makes the check independent of order: plan.pdf then photo.png, or the reverse, both
     * give [photo.png, plan.pdf].
     */
    static String names(List<?> files) {
        List<String> names = new ArrayList<>();
        for (Object f : files) names.add(((MailFile) f).getFileName());
        Collections.sort(names);
        return names.toString();
    }

    void deliver(MimeMessage m, int minute) throws Exception {
        // Dates start an hour back and step a minute per mail: minute 11 gives now minus 3,600,000
        // plus 660,000 ms, 49 minutes ago, the newest; saveChanges then updates the headers before
        // delivery.
        m.setSentDate(new Date(System.currentTimeMillis() - 3600000L + minute * 60000L));
        m.saveChanges();
        user.deliver(m);
    }

    /** Every image has been fetched by the sync's attachment cache. */
    boolean cached() {
        // Any supported file whose path is still empty has not been fetched yet.
        for (MailFile f : MailFileStore.getInstance().queryByOwners(Collections.singletonList(me))) {
            if (f.isSupportedFile() && f.getFilePath().isEmpty()) return false;
        }
        return true;
    }

    static View bubble(RecyclerView list, int position) {
        return holder(list, position).itemView;
    }

    static RecyclerView.ViewHolder row(RecyclerView list, String fileName) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = holder(list, i);
            if (fileName.equals(text(holder.itemView, R.id.file_name))) return holder;
        }
        // A missing file fails the test, with its name as the message.
        throw new AssertionError(fileName);
    }
}
