/*
 * Sends mail through the compose, reply, contact-us and forward screens, then checks what the
 * local mail server received, the stored rows and threads, and the sent folder. Set-up resets the
 * server and creates four users. It stores two accounts owned by one user, makes the second the
 * main and selected one, and gives it one contact. It then reruns the application's onCreate so
 * the session picks all this up. Tests follow each screen's recorded activity starts and hand
 * results back as parcelled intents, as Android would. Server delivery is awaited while the main
 * looper turns. Helpers build a stored original with its thread, write cache files, and list a
 * received message's attachment names.
 */
package com.lannoro.sigma.mail.activity;

import static com.lannoro.sigma.TestSupport.await;
import static com.lannoro.sigma.TestSupport.parcelled;
import static com.lannoro.sigma.TestSupport.pickTyped;
import static com.lannoro.sigma.TestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.finalteam.galleryfinal.PhotoPickActivity;

import com.icegreen.greenmail.user.GreenMailUser;
import com.lannoro.sigma.R;
import com.lannoro.sigma.TestSupport;
import com.lannoro.sigma.dao.GreenDaoManager;
import com.lannoro.sigma.event.EventFilter;
import com.lannoro.sigma.helper.SettingPrefs;
import com.lannoro.sigma.mail.intentservice.DownloadMailFileService;
import com.lannoro.sigma.mail.model.MailAccountInfo;
import com.lannoro.sigma.mail.model.MailContactInfo;
import com.lannoro.sigma.mail.model.MailFile;
import com.lannoro.sigma.mail.model.MailMessageInfo;
import com.lannoro.sigma.mail.model.MailSenderInfo;
import com.lannoro.sigma.mail.remind.MailCallback;
import com.lannoro.sigma.mail.remind.MailManager;
import com.lannoro.sigma.mail.model.MessageMeta;
import com.lannoro.sigma.mail.store.MailAccountStore;
import com.lannoro.sigma.mail.store.MailContactStore;
import com.lannoro.sigma.mail.store.MailFileStore;
import com.lannoro.sigma.mail.store.MailMessageInfoQuery;
import com.lannoro.sigma.mail.store.MessageMetaQuery;
import com.lannoro.sigma.mail.util.MailUtils;
import com.lannoro.sigma.ui.CustomToolbar;
import com.zalvafen.Cipher;
import com.zalvafen.IndexSet;
import com.zalvafen.Mailer;
import com.zalvafen.shadows.TestMailServer;

import jakarta.mail.Multipart;
import jakarta.mail.Part;
import jakarta.mail.internet.MimeMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Compose, reply, contact-us and forward, each sent through the engine to GreenMail. */
@RunWith(RobolectricTestRunner.class)
public class ComposeMailTest {
    /**
     * Four server users; each one's received mail is read through inbox below.
     */
    static final String ANN = "ann@example.com", BOB = "bob@example.com", CAT = "cat@example.com", DAN = "dan@example.com";
    TestMailServer server;
    Application app;

    /** Ann's accounts: her own and Bob's, which is the main one and the one shown; Cat is Bob's contact. */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = TestSupport.mailServer();
        // The server is shared by all test classes, so it is reset here so that inbox(..).get(0)
        // is this test's mail.
        server.greenMail.reset();
        for (String a : new String[]{ANN, BOB, CAT, DAN}) server.addUser(a, "pw");
        for (String a : new String[]{ANN, BOB}) {
            // Both accounts are owned by ANN, and each user name is the first three characters of
            // the address, for example bob.
            MailAccountStore.getInstance().save(new MailAccountInfo(ANN, 0, a, new Cipher().cipher(a, "pw"), "", a.substring(0, 3)));
        }
        // BOB's one stored contact; after DAN is typed into the new mail, the picker lists two
        // entries.
        MailContactStore.getInstance().insert(new MailContactInfo(null, BOB, CAT, "Cat", 0, 1, "C", false));
        // BOB is both the main and the selected mail, so the compose screen shows BOB as the
        // sender.
        SettingPrefs.setMailEmail(app, BOB);
        SettingPrefs.setUsedSelectMail(app, BOB);
        // Rerun after the stores and preferences are filled so the application session reads them.
        app.onCreate();
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    @Test
    public void newMailToTypedAndPickedReceiversWithPhotoReachesInboxesSentAndThread() throws Exception {
        // Accounts are stored, so the launch reaches the main screen.
        Activity main = TestSupport.launch();
        main.findViewById(R.id.btn_new_email).performClick();
        // The compose screen is built from the intent that the button click recorded.
        NewMailActivity screen = (NewMailActivity) TestSupport.start(started(NewMailActivity.class));
        assertEquals(BOB, ((TextView) screen.findViewById(R.id.mail_sender)).getText().toString());
        // DAN is typed and then taken from the first suggestion.
        pickTyped(screen.receiverInput, screen.search_contact_list, DAN);

        screen.findViewById(R.id.mail_add_receiver).performClick();
        // The picker is started for a result, which is delivered back by hand below.
        Intent pick = started(MailContactPersionActivtiy.class);
        final MailContactPersionActivtiy picker = (MailContactPersionActivtiy) TestSupport.start(pick);
        // The picker's contacts load in the background, so the count of two is awaited.
        await(() -> picker.contactAdapter.getItemCount() == 2);
        shown(picker.mRecyclerView.getRecyclerView(), 0).findViewById(R.id.send).performClick();
        toolbar(picker).rightTitleView.performClick();
        // The picker's result is parcelled before delivery, so the compose screen gets copies of
        // the extras, as it would from another activity.
        shadowOf(screen).receiveResult(pick, shadowOf(picker).getResultCode(), parcelled(shadowOf(picker).getResultIntent()));

        File photo = file("photo.jpg", "jpeg bytes");
        screen.findViewById(R.id.picture_item).performClick();
        // The gallery screen is built from the intent the photo item started. Its own request for
        // a result is answered with the file's URI, as a system picker would.
        PhotoPickActivity gallery = Robolectric.buildActivity(PhotoPickActivity.class, started(PhotoPickActivity.class)).setup().get();
        shadowOf(gallery).receiveResult(shadowOf(gallery).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        // The picked path ends up in the compose screen's list of files to attach.
        assertEquals(Arrays.asList(photo.getPath()), screen.selectedFilePaths);

        ((EditText) screen.findViewById(R.id.edit_mail_title)).setText("Plans");
        ((EditText) screen.findViewById(R.id.edit_mail_content)).setText("See the photo");
        toolbar(screen).rightTitleView.performClick();

        // Read right after the click, so the send stores its row before its background work; the
        // await then waits for the UID the sent folder gives it.
        final MailMessageInfo row = GreenDaoManager.getInstance().getSession().getMailMessageInfoDao().loadAll().get(0);
        await(() -> MailMessageInfoQuery.getInstance().listByOwner(BOB).get(0).getMailUid() > 0);
        for (String to : new String[]{CAT, DAN}) {
            MimeMessage m = inbox(to).get(0);
            // The server sees the stored message id in angle brackets, while the row keeps it
            // without them.
            assertEquals("<" + row.getMessageID() + ">", m.getMessageID());
            assertTrue(m.getFrom()[0].toString().contains(BOB));
            // Each receiver gets the photo as the only attachment.
            assertEquals(Arrays.asList("photo.jpg"), fileNames(m));
        }
        // A separate engine client logged in as BOB reads the sent folder by the stored UID, to
        // check that the track id travelled with the message.
        Mailer bob = new Mailer();
        bob.setServerType(0);
        bob.setUsername(BOB);
        bob.setPassword(new Cipher().cipher(BOB, "pw"));
        IndexSet sent = new IndexSet();
        sent.addIndex(MailMessageInfoQuery.getInstance().listByOwner(BOB).get(0).getMailUid());
        assertEquals(row.getTrackId(), bob.fetchBaseInfoOfMessagesByUid("Sent", sent).get(0).trackId());
        assertEquals(1, MessageMetaQuery.getInstance().listNotRecycled(BOB, row.getTrackId(), "Plans").size());
        // started consumes recorded starts up to the thread screen; its intent carries the new
        // mail's track id.
        Intent thread = started(MailMessageActivtiy.class);
        assertEquals(row.getTrackId(), thread.getStringExtra("com.lannoro.sigma.extra.TrackId"));
        // The main screen's list shows the new subject once it refreshes; shows lays the tree out
        // so that isShown is meaningful.
        await(() -> shows(main.getWindow().getDecorView(), "Plans"));
    }

    @Test
    public void replyLandsInTheSameThread() throws Exception {
        // An original from CAT to BOB, stored with its thread as if it had been synced.
        MailMessageInfo original = original("Lunch", "<p>Noon?</p>");
        original.setRecipientCC("jimbob@example.com"); // holds BOB's address as a substring
        // The CC address needs a server user to receive its copy of the reply.
        server.addUser("jimbob@example.com", "pw");
        // MailType OTHER with the original as Content makes this a reply. No receiver is typed;
        // the reply reaches the original's sender and its CC.
        Intent intent = new Intent(app, NewMailActivity.class)
                .putExtra("com.lannoro.sigma.extra.OwnerEmail", BOB).putExtra("com.lannoro.sigma.extra.SelectEmail", BOB)
                .putExtra("com.lannoro.sigma.extra.Content", original).putExtra("com.lannoro.sigma.extra.MailType", "OTHER");
        // Built directly, so the screen gets this intent without parcelling.
        NewMailActivity screen = Robolectric.buildActivity(NewMailActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.edit_mail_content)).setText("Yes");
        toolbar(screen).rightTitleView.performClick();

        MimeMessage reply = inbox(CAT).get(0);
        // In-Reply-To carries the original's id in angle brackets.
        assertEquals("<" + original.getMessageID() + ">", reply.getHeader("In-Reply-To", null));
        // The CC address receives the same message as the sender, even though BOB's address
        // appears inside it.
        assertEquals(reply.getMessageID(), inbox("jimbob@example.com").get(0).getMessageID());
        List<MessageMeta> thread = MessageMetaQuery.getInstance().listNotRecycled(BOB, original.getTrackId(), "Lunch");
        assertEquals(1, thread.size());
        // The reply joins the original's thread, which then counts two messages.
        assertEquals(2, thread.get(0).getMessageCount());
    }

    @Test
    public void contactUsFromTheChosenSenderGoesToTheSupportAddress() throws Exception {
        // The recipient is taken from the app's own resources.
        String support = app.getString(R.string.company_mail);
        Intent intent = new Intent(app, NewMailActivity.class).putExtra("com.lannoro.sigma.extra.Account", support).putExtra("contact_us", true);
        NewMailActivity screen = Robolectric.buildActivity(NewMailActivity.class, intent).setup().get();
        screen.findViewById(R.id.mail_sender_layout).performClick();
        ListView senders = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.listview_account);
        // The sender popup lists the main account BOB first, then ANN.
        assertEquals(Arrays.asList(BOB, ANN), Arrays.asList(senders.getAdapter().getItem(0), senders.getAdapter().getItem(1)));
        // Position 1 switches the sender to ANN.
        senders.performItemClick(null, 1, 1);
        assertEquals(ANN, ((TextView) screen.findViewById(R.id.mail_sender)).getText().toString());
        ((EditText) screen.findViewById(R.id.edit_mail_content)).setText("It crashes");
        toolbar(screen).rightTitleView.performClick();

        MimeMessage m = inbox(support).get(0);
        // The contact-us mail gets the app's help subject even though no subject was typed.
        assertEquals(app.getString(R.string.for_help), m.getSubject());
        assertTrue(m.getFrom()[0].toString().contains(ANN));
    }

    @Test
    public void emptyReceiverIsRefused() {
        // No receiver is given; the send is refused with a toast, the screen stays open, and no
        // row is stored.
        NewMailActivity screen = Robolectric.buildActivity(NewMailActivity.class, new Intent(app, NewMailActivity.class)).setup().get();
        ((EditText) screen.findViewById(R.id.edit_mail_title)).setText("Nobody");
        toolbar(screen).rightTitleView.performClick();

        assertEquals(app.getString(R.string.receiver_address), TestSupport.toast());
        assertFalse(screen.isFinishing());
        assertTrue(GreenDaoManager.getInstance().getSession().getMailMessageInfoDao().loadAll().isEmpty());
    }

    @Test
    public void forwardKeepsOnlyTheAttachmentsLeftAfterPruning() throws Exception {
        MailMessageInfo original = original("Report", "<p>Both files</p>");
        List<MailFile> files = new ArrayList<>();
        for (String name : new String[]{"a.txt", "b.txt"}) {
            // Two attachment rows on the original, each pointing to a cache file that holds its
            // own name as content.
            MailFile f = new MailFile(original.getMessageID(), "text/plain", 4, name, file(name, name).getPath(), BOB, "INBOX", original.getSigmaId(), new Date());
            f.setAttachment(true);
            f.setPartID(name);
            files.add(f);
        }
        files.get(0).setFilePath(new File(app.getCacheDir(), "loading").getPath()); // a.txt is still downloading
        MailFileStore.getInstance().insertAll(files);
        // The attachment rows are read back from the store and passed to the forward screen as its
        // file list extra.
        Intent intent = new Intent(app, ForwardMailActivity.class).putExtra("com.lannoro.sigma.extra.OwnerEmail", BOB)
                .putExtra("com.lannoro.sigma.extra.Title", "Report").putExtra("com.lannoro.sigma.extra.Content", original)
                .putExtra("com.lannoro.sigma.extra.TrackId", original.getTrackId())
                .putExtra("com.lannoro.sigma.extra.MESSAGE_MAIL_FILE_LIST", (Serializable) MailFileStore.getInstance()
                        .queryAttachments(BOB, original.getMessageID(), "INBOX"));
        ForwardMailActivity screen = Robolectric.buildActivity(ForwardMailActivity.class, intent).setup().get();

        // Opens the pruning screen, built from the intent the attachment click recorded.
        screen.findViewById(R.id.attachment_file).performClick();
        Intent prune = started(ForwardMailAttachmentActivity.class);
        ForwardMailAttachmentActivity files2 = (ForwardMailAttachmentActivity) TestSupport.start(prune);
        MailFile a = MailFileStore.getInstance().queryAttachments(BOB, original.getMessageID(), "INBOX").get(0);
        a.setFilePath(file("a.txt", "line one\nline two\n").getPath()); // its download ends meanwhile
        MailFileStore.getInstance().update(a);
        // Announces on the event bus, with code 35 and the part id set above, that a.txt is ready.
        EventBus.getDefault().post(new EventFilter(35, "a.txt"));
        toolbar(files2).rightTitleView.performClick();
        RecyclerView list = files2.mRecyclerView.getRecyclerView();
        // Clicks at 0, 1, 0 select a.txt, select b.txt, then unselect a.txt, so only b.txt is
        // removed and a.txt stays.
        for (int i : new int[]{0, 1, 0}) shown(list, i).findViewById(R.id.container).performClick();
        files2.findViewById(R.id.remove_file).performClick();
        toolbar(files2).leftTitleView.performClick();
        // The pruning result is parcelled and delivered back to the forward screen.
        shadowOf(screen).receiveResult(prune, shadowOf(files2).getResultCode(), parcelled(shadowOf(files2).getResultIntent()));

        pickTyped(screen.receiverInput, screen.search_contact_list, DAN);
        toolbar(screen).rightTitleView.performClick();

        MimeMessage m = inbox(DAN).get(0);
        // Only a.txt is sent, and its content is the file written after the download, not the path
        // that was set earlier.
        assertEquals(Arrays.asList("a.txt"), fileNames(m));
        Multipart parts = (Multipart) m.getContent();
        // Body part 0 is the text; part 1 is the attachment.
        assertEquals("line one\nline two\n", new String(parts.getBodyPart(1).getInputStream().readAllBytes(), "UTF-8"));
        assertTrue(m.getFrom()[0].toString().contains(BOB));
    }

    @Test
    public void forwardShowsTheOriginalWithoutStorageAndFetchesItsInlineImageOnceGranted() throws Exception {
        // The body refers by content id to an inline image whose file has not been written.
        MailMessageInfo original = original("Photo", "<img src=\"cid:pic1\"> Look");
        MailFile pic = new MailFile(original.getMessageID(), "image/png", 4, "pic.png", new File(app.getCacheDir(), "none.png").getPath(),
                BOB, "INBOX", original.getSigmaId(), new Date());
        pic.setInline(true);
        pic.setContentID("pic1");
        pic.setPartID("2");
        MailFileStore.getInstance().insertAll(Arrays.asList(pic));
        // Writing to storage is denied, so the forward screen has to show the original without
        // fetching files.
        shadowOf(app).denyPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        Intent intent = new Intent(app, ForwardMailActivity.class).putExtra("com.lannoro.sigma.extra.OwnerEmail", BOB)
                .putExtra("com.lannoro.sigma.extra.Title", "Photo").putExtra("com.lannoro.sigma.extra.Content", original)
                .putExtra("com.lannoro.sigma.extra.MESSAGE_MAIL_FILE_LIST", new ArrayList<MailFile>());
        ForwardMailActivity screen = Robolectric.buildActivity(ForwardMailActivity.class, intent).setup().get();
        // The web view still got the body text.
        assertTrue(shadowOf(screen.webview).getLastLoadDataWithBaseURL().data.contains("Look"));

        // Grants request code 1006 (0 is PERMISSION_GRANTED); the screen then starts
        // DownloadMailFileService for the inline image.
        screen.onRequestPermissionsResult(1006, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, new int[]{0});
        Intent download = parcelled(shadowOf(app).getNextStartedService());
        assertEquals(DownloadMailFileService.class.getName(), download.getComponent().getClassName());
        // The service intent carries the file row; the test acts as the service by writing the
        // file and updating the row.
        MailFile fetched = (MailFile) download.getSerializableExtra("com.lannoro.sigma.mail.extra.MAIL_FILE");
        fetched.setFilePath(file("pic.png", "png").getPath());
        MailFileStore.getInstance().update(fetched);
        // Event 35 with part id 2 announces the inline file; the screen's originalFiles then holds
        // the new path.
        EventBus.getDefault().post(new EventFilter(35, "2"));
        assertEquals(fetched.getFilePath(), screen.originalFiles.get(0).getFilePath());
    }

    @Test
    public void mailFromAnAddressWithoutAccountIsMarkedFailed() throws Exception {
        // The sender has no stored account, so the send should fail and mark its stored row as
        // failed.
        MailSenderInfo info = new MailSenderInfo();
        info.setFromAddress("nobody@example.com");
        info.setSendMessageId("lost@example.com");
        MailMessageInfo row = new MailMessageInfo("nobody@example.com", false, info, false);
        MailMessageInfoQuery.getInstance().insertInfo(row);
        final List<JSONObject> results = new ArrayList<>();
        // Calls MailManager directly with an empty file list, without going through the screen.
        MailManager.getInstance().sendMessage("t", app, info, new ArrayList<MailFile>(), false, 0, "", 0, new MailCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                results.add(result);
            }
        });
        await(() -> !results.isEmpty());
        assertFalse(results.get(0).getBoolean("success"));
        assertTrue(MailMessageInfoQuery.getInstance().listByOwner("nobody@example.com").get(0).isSendFailed());
    }

    /** A mail from CAT in BOB's inbox (UID 1), stored as the app stores a synced one, with its thread. */
    private MailMessageInfo original(String subject, String body) throws Exception {
        // Delivered first so that the server assigns the message id the row stores; after the
        // reset in set-up, this is UID 1 in BOB's inbox.
        user(BOB).deliver(TestMailServer.mail(subject, CAT, BOB, null));
        String id = TestSupport.inbox(user(BOB)).getMessages().get(0).getMimeMessage().getMessageID();
        MailMessageInfo info = new MailMessageInfo();
        info.setOwnerEmail(BOB);
        info.setMailUid(1);
        info.setFolderName("INBOX");
        info.setFolderType(1);
        info.setSubject(subject);
        info.setTitle(subject);
        info.setFrom(CAT);
        info.setRecipientTO(BOB);
        // The row keeps the id without angle brackets, as the sent-mail assertions expect.
        info.setMessageID(MailUtils.stripAngleBrackets(id));
        // The track id is the subject followed by the unique sorted join of CAT and BOB, with each
        // & turned into a comma.
        info.setTrackId(subject + MailUtils.joinUniqueSorted(CAT, Arrays.asList(BOB), null).replace("&", ","));
        info.setReceivedDate(new Date());
        info.setMailBody(body);
        info.setHasAttachment(true);
        MailMessageInfoQuery.getInstance().insertInfo(info);
        // A thread row is stored for the original so that the reply and forward tests can find its
        // thread.
        MessageMetaQuery.getInstance().insertMeta(new MessageMeta(info));
        return info;
    }

    /** Whether the laid-out view tree holds a text view with this text. */
    private static boolean shows(View view, String text) {
        // Only the root is measured and laid out, at 1080 x 1920, so isShown reflects real layout;
        // children are then walked recursively.
        if (view.getParent() == null || view.getRootView() == view) {
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 1080, 1920);
        }
        // A match needs the exact text and a view that is shown.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) return true;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) if (shows(group.getChildAt(i), text)) return true;
        }
        return false;
    }

    private static CustomToolbar toolbar(Activity activity) {
        return activity.findViewById(R.id.toolbar);
    }

    private Intent started(Class<?> type) {
        // Drains the application's queue of started activities until one of the type turns up;
        // intents skipped on the way are consumed.
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) return i;
        }
        throw new AssertionError(type.getSimpleName() + " not started");
    }

    private File file(String name, String content) throws Exception {
        // Writes into the app's cache dir, replacing any file of that name; content is UTF-8.
        File f = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(content.getBytes("UTF-8"));
        }
        return f;
    }

    private GreenMailUser user(String address) {
        return server.greenMail.getUserManager().getUserByEmail(address);
    }

    /** Waits (the main looper turning) until the address has received a mail. */
    private List<MimeMessage> inbox(final String address) throws Exception {
        // Waits until the server has received at least one message for the address, then returns
        // all of them.
        await(() -> server.greenMail.getReceivedMessagesForDomain(address).length > 0);
        return Arrays.asList(server.greenMail.getReceivedMessagesForDomain(address));
    }

    /**
     * Walks nested multiparts depth-first and collects the file names of parts whose disposition
     * is attachment; body and inline parts add nothing.
     */
    private static List<String> fileNames(Part part) throws Exception {
        List<String> names = new ArrayList<>();
        if (part.getContent() instanceof Multipart) {
            Multipart mp = (Multipart) part.getContent();
            for (int i = 0; i < mp.getCount(); i++) names.addAll(fileNames(mp.getBodyPart(i)));
        } else if (Part.ATTACHMENT.equalsIgnoreCase(part.getDisposition())) {
            names.add(part.getFileName());
        }
        return names;
    }
}
