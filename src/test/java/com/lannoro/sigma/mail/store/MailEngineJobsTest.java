/*
 * Runs the mail engine's login, sync and send jobs against a GreenMail server, adding two new
 * users before each test. setUp replaces RxJava's computation scheduler with the TestScheduler
 * clock and tearDown restores the defaults, so delays scheduled on it pass only when await moves
 * the clock. Each test builds an account as the app does and runs one job through MailManager or
 * SyncSteps. It then checks the JSON answer, the greenDAO rows and what the server holds.
 */
package com.lannoro.sigma.mail.store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.icegreen.greenmail.store.StoredMessage;
import com.icegreen.greenmail.user.GreenMailUser;
import com.lannoro.sigma.TestSupport;
import com.lannoro.sigma.dao.DaoSession;
import com.lannoro.sigma.dao.GreenDaoManager;
import com.lannoro.sigma.mail.intentservice.SyncSteps;
import com.lannoro.sigma.mail.model.MailAccountInfo;
import com.lannoro.sigma.mail.model.MailFile;
import com.lannoro.sigma.mail.model.MailFolderInfo;
import com.lannoro.sigma.mail.model.MailMessageInfo;
import com.lannoro.sigma.mail.model.MailSenderInfo;
import com.lannoro.sigma.mail.remind.MailCallback;
import com.lannoro.sigma.mail.remind.MailManager;
import com.zalvafen.Cipher;
import com.zalvafen.shadows.TestMailServer;

import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

/** The engine's three jobs through the app's own classes, against GreenMail: login, sync, send. */
@RunWith(RobolectricTestRunner.class)
public class MailEngineJobsTest {
    /**
     * Static, so it keeps counting across tests in the same JVM. Each setUp increments it, so the
     * first test gets alice1 and bob1, the next alice2 and bob2, and no test reuses an earlier
     * test's users.
     */
    static int runs;
    final TestScheduler clock = new TestScheduler();
    String ALICE, BOB;
    Application app;
    TestMailServer server;
    GreenMailUser alice;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Set in setUp so it is in place before any job asks for the computation scheduler.
        // RxJavaHooks.reset in tearDown puts the real schedulers back.
        RxJavaHooks.setOnComputationScheduler(s -> clock);
        server = TestSupport.mailServer();
        ALICE = "alice" + ++runs + "@jobs.engine.test";
        BOB = "bob" + runs + "@jobs.engine.test";
        alice = server.addUser(ALICE, "secret");
        server.addUser(BOB, "bobpw");
    }

    @After
    public void tearDown() {
        RxJavaHooks.reset();
    }

    /** A preset-type account as BindMailActivity makes it (password ciphered by the address). */
    static MailAccountInfo account(String email, String password) {
        return new MailAccountInfo(email, 2, email, new Cipher().cipher(email, password), "", email.split("@")[0]);
    }

    /** MailManager's answer; its retry delays (RetryWithDelay on the computation scheduler) pass at once. */
    JSONObject await(AtomicReference<JSONObject> result) throws Exception {
        // Each round runs what is queued on the main looper, moves the virtual clock 5 seconds and
        // sleeps 50 ms so worker threads can progress. After 600 rounds (30 s of sleeping, 3000
        // virtual seconds) it returns null, and the caller's getBoolean or getLong then throws.
        for (int i = 0; i < 600 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            clock.advanceTimeBy(5, TimeUnit.SECONDS);
            Thread.sleep(50);
        }
        return result.get();
    }

    /**
     * Only onSuccess is overridden, and the failed logins below read their errorCode from this
     * same result, so those answers also arrive through onSuccess.
     */
    static MailCallback<JSONObject> into(AtomicReference<JSONObject> result) {
        return new MailCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                result.set(json);
            }
        };
    }

    JSONObject login(MailAccountInfo account) throws Exception {
        AtomicReference<JSONObject> result = new AtomicReference<>();
        MailManager.getInstance().login("test", app, account, into(result));
        return await(result);
    }

    @Test
    public void loginRightWrongAndServerDown() throws Exception {
        // One account, three answers: the right password gives success, a wrong one errorCode 5,
        // and a stopped server errorCode 1.
        assertTrue(login(account(ALICE, "secret")).getBoolean("success"));
        assertEquals(5, login(account(ALICE, "wrong")).getLong("errorCode"));
        // Stopped for the last login only, and restarted in finally so a failed assertion still
        // leaves it running for later tests.
        server.greenMail.stop();
        try {
            assertEquals(1, login(account(ALICE, "secret")).getLong("errorCode"));
        } finally {
            server.greenMail.start();
        }
    }

    @Test
    public void syncFetchesFoldersMailsAndParts() throws Exception {
        // The first mail is multipart/mixed with a text part and a named PDF. The second, a reply
        // with the two addresses swapped, is multipart/related: HTML pointing at cid:pic1 plus the
        // PNG carrying that content ID.
        MimeMessage first = TestMailServer.mail("Plans", BOB, ALICE, null);
        MimeMultipart mixed = new MimeMultipart("mixed");
        mixed.addBodyPart(TestMailServer.part("see the file", "text/plain", null, null));
        mixed.addBodyPart(TestMailServer.part(new byte[]{1, 2, 3}, "application/pdf", null, "plan.pdf"));
        first.setContent(mixed);
        first.saveChanges();
        alice.deliver(first);
        MimeMessage second = TestMailServer.mail("Re: Plans", ALICE, BOB, null);
        MimeMultipart related = new MimeMultipart("related");
        related.addBodyPart(TestMailServer.part("<p>look <img src=\"cid:pic1\"></p>", "text/html", null, null));
        related.addBodyPart(TestMailServer.part(new byte[]{7, 8}, "image/png", "pic1", "pic.png"));
        second.setContent(related);
        second.saveChanges();
        alice.deliver(second);

        // Granted before the sync, which writes the parts to files that the last assertion reads
        // back by path.
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        MailAccountInfo account = account(ALICE, "secret");
        DaoSession db = GreenDaoManager.getInstance().getSession();
        db.getMailAccountInfoDao().insert(account);
        SyncSteps.syncNow(account);

        TreeMap<String, Integer> folders = new TreeMap<>();
        for (MailFolderInfo f : db.getMailFolderInfoDao().loadAll()) folders.put(f.getName(), f.getFolderType());
        // The TreeMap sorts by name, so the string compare does not depend on the order loadAll
        // returns.
        assertEquals("{INBOX=1, Sent=2, Trash=3}", folders.toString());
        List<MailMessageInfo> mails = db.getMailMessageInfoDao().loadAll();
        assertEquals(2, mails.size());
        for (MailMessageInfo mail : mails) {
            assertTrue(mail.isLoaded());
            // Both rows carry the title Plans, with the reply's Re: gone. Both share one track ID,
            // the title followed by the two addresses joined with a comma, so original and reply
            // fall in one thread.
            assertEquals("Plans", mail.getTitle());
            assertEquals("Plans" + ALICE + "," + BOB, mail.getTrackId());
        }
        TreeMap<String, MailFile> files = new TreeMap<>();
        for (MailFile f : db.getMailFileDao().loadAll()) files.put(f.getFileName(), f);
        // Exactly two files: the named PDF and PNG become MailFile rows, while the text and HTML
        // bodies do not.
        assertEquals("[pic.png, plan.pdf]", files.keySet().toString());
        MailFile pic = files.get("pic.png");
        // The inline PNG keeps content ID pic1, the value cid: links are matched against, and its
        // bytes 7, 8 are on disk.
        assertTrue(pic.isInline());
        assertEquals("pic1", pic.getContentID());
        assertArrayEquals(new byte[]{7, 8}, Files.readAllBytes(new File(pic.getFilePath()).toPath()));
    }

    @Test
    public void sendReachesReceiverAndSentFolder() throws Exception {
        MailAccountInfo account = account(ALICE, "secret");
        DaoSession db = GreenDaoManager.getInstance().getSession();
        db.getMailAccountInfoDao().insert(account);
        MailSenderInfo info = new MailSenderInfo();
        info.setFromAddress(ALICE);
        info.setToAddress(BOB);
        info.setSubject("Hi");
        info.setContent("hello bob");
        info.setSendMessageId("0123456789abcdef@mailhost.example");
        info.setFolderName("Sent");
        // Stored before sending so the job can write the server UID back into this row, which is
        // read again at the end.
        MailMessageInfo row = new MailMessageInfo(ALICE, true, info, false);
        db.getMailMessageInfoDao().insert(row);
        File file = new File(app.getFilesDir(), "note.txt");
        Files.write(file.toPath(), "note".getBytes());
        // Tied to the message by its send message ID; the size 4 matches the four bytes of note.
        MailFile attachment = new MailFile(info.getSendMessageId(), "text/plain", 4, "note.txt", file.getPath(), ALICE, "Sent", null, row.getReceivedDate());

        AtomicReference<JSONObject> result = new AtomicReference<>();
        MailManager.getInstance().sendMessage("test", app, info, new ArrayList<>(Collections.singletonList(attachment)), false, 0, "", 0, into(result));
        assertTrue(await(result).getBoolean("success"));

        MimeMessage received = server.greenMail.getReceivedMessagesForDomain(BOB)[0];
        assertEquals("<0123456789abcdef@mailhost.example>", received.getMessageID());
        assertEquals(2, ((MimeMultipart) received.getContent()).getCount());
        // The UID written back must be positive and equal the only copy in alice's Sent folder,
        // which also carries the delivered mail's Message-ID.
        long uid = db.getMailMessageInfoDao().load(row.getId()).getMailUid();
        assertTrue(uid > 0);
        List<StoredMessage> copies = server.greenMail.getManagers().getImapHostManager().getFolder(alice, "Sent").getMessages();
        assertEquals(1, copies.size());
        assertEquals(uid, copies.get(0).getUid());
        assertEquals(received.getMessageID(), copies.get(0).getMimeMessage().getMessageID());
    }
}
