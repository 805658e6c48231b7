/*
 * Tests Mailer against the GreenMail-backed TestMailServer from TestSupport, covering login and
 * error codes, UID bookkeeping, header and MIME part parsing, and sending. setUp gives every test
 * fresh alice and bob accounts, so messages delivered in one test never appear in another. The
 * helpers build a Mailer for an address, build an IndexSet from UIDs, and list UIDs in result
 * order.
 */
package com.zalvafen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.zalvafen.shadows.TestMailServer.mail;
import static com.zalvafen.shadows.TestMailServer.part;
import static com.zalvafen.shadows.TestMailServer.wrap;

import com.icegreen.greenmail.user.GreenMailUser;
import com.lannoro.sigma.TestSupport;
import com.zalvafen.shadows.MailServerSettings;
import com.zalvafen.shadows.TestMailServer;

import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The engine contract the app relies on (UIDs, page order, error codes, parts, sending), against GreenMail. */
@RunWith(RobolectricTestRunner.class)
public class MailerTest {
    /**
     * Static so the count survives across test instances; JUnit creates a new instance for each
     * test, and this counter keeps the account names unique.
     */
    static int runs;
    String ALICE, BOB;
    TestMailServer server;
    GreenMailUser alice;

    @Before
    public void setUp() {
        server = TestSupport.mailServer();
        ALICE = "alice" + ++runs + "@engine.test";
        BOB = "bob" + runs + "@engine.test";
        alice = server.addUser(ALICE, "secret");
        server.addUser(BOB, "bobpw");
    }

    /**
     * The password is passed through Cipher keyed by the address, so Mailer always receives the
     * ciphered form, never the plain text.
     */
    static Mailer mailer(String address, String password) {
        Mailer mailer = new Mailer();
        mailer.setServerType(2);
        mailer.setUsername(address);
        mailer.setPassword(new Cipher().cipher(address, password));
        return mailer;
    }

    /**
     * Adds each UID on its own; with no arguments the result is an empty set.
     */
    static IndexSet set(long... uids) {
        IndexSet set = new IndexSet();
        for (long uid : uids) set.addIndex(uid);
        return set;
    }

    /**
     * Keeps the result order, so list comparisons also check that pages come back ascending.
     */
    static List<Long> uids(List<MailBaseInfo> infos) {
        List<Long> uids = new ArrayList<>();
        for (MailBaseInfo info : infos) uids.add(info.uid());
        return uids;
    }

    @Test
    public void loginByPasswordOrTokenAndErrorCodes() {
        Mailer ok = mailer(ALICE, "secret");
        assertTrue(ok.checkAccount());
        assertEquals(0, ok.error());

        Mailer wrong = mailer(ALICE, "wrong");
        assertFalse(wrong.checkAccount());
        // A rejected password gives error code 5, while a successful login leaves 0.
        assertEquals(5, wrong.error());

        Mailer oauth = new Mailer();
        // Login succeeds with an empty password because the token equals alice's password on the
        // test server.
        oauth.setServerType(8);
        oauth.setUsername(ALICE);
        oauth.setOAuth2Token("secret");
        oauth.setPassword("");
        assertTrue(oauth.checkAccount());
        // Exactly one folder reports folderType 1.
        assertEquals(1, oauth.fetchFolders().stream().filter(f -> f.folderType() == 1).count());

        // manual set-up (type 1): typed servers, login by the local part as MailAccountSync gives it
        server.addUser("carl" + runs + "@engine.test", "carl" + runs, "pw");
        Mailer manual = new Mailer();
        manual.setServerType(1);
        manual.setImapHostname(MailServerSettings.host());
        manual.setImapPort(MailServerSettings.port("imap"));
        manual.setImapUsername("carl" + runs);
        // The username is the local part, but the password is still ciphered with the full address
        // as key.
        manual.setImapPassword(new Cipher().cipher("carl" + runs + "@engine.test", "pw"));
        assertTrue(manual.checkAccount());

        // With the server stopped the connection fails, giving error code 1; the finally block
        // restarts it so later tests have a server even if an assertion here fails.
        server.greenMail.stop();
        try {
            Mailer down = mailer(ALICE, "secret");
            assertFalse(down.checkAccount());
            assertEquals(1, down.error());
        } finally {
            server.greenMail.start();
        }
        assertTrue(MailException.messageForErrorCode(5).length() > 0);
    }

    @Test
    public void uidRulesCompareNewPreviousAndFlags() throws Exception {
        // Delivers m1 to m5, which the assertions below treat as UIDs 1 to 5.
        for (int i = 1; i <= 5; i++) alice.deliver(mail("m" + i, BOB, ALICE, null));
        Mailer mailer = mailer(ALICE, "secret");
        assertTrue(mailer.deleteMessage("INBOX", 3, true));

        IndexSet deleted = new IndexSet(), added = new IndexSet();
        // Local state is maxUid 2 with {2, 3} known. UID 3 is gone, so deleted holds 3 alone, as a
        // range whose right bound reads -1. UIDs 4 and 5 are above 2, so added is the range 4 to
        // 5. UID 1 is not reported because it lies at or below maxUid.
        mailer.compareToMailServer("INBOX", 2, set(2, 3), deleted, added);
        assertEquals(1, deleted.count());
        assertEquals(3, deleted.allRanges().get(0).leftBound());
        assertEquals(-1, deleted.allRanges().get(0).rightBound());
        assertEquals(4, added.allRanges().get(0).leftBound());
        assertEquals(5, added.allRanges().get(0).rightBound());

        // called as (folder, maxUid, count): the count highest UIDs <= maxUid, ascending
        assertEquals(Arrays.asList(4L, 5L), uids(mailer.fetchBaseInfoOfPreviousMessages("INBOX", Long.MAX_VALUE - 1, 2)));
        // Only 1 and 2 remain at or below 3, so the result holds fewer UIDs than the requested 5.
        assertEquals(Arrays.asList(1L, 2L), uids(mailer.fetchBaseInfoOfPreviousMessages("INBOX", 3, 5)));
        assertEquals(Collections.singletonList(5L), uids(mailer.fetchBaseInfoOfNewMessages("INBOX", 4)));
        // Everything above 0 is the four UIDs that remain: 1, 2, 4 and 5.
        assertEquals(4, mailer.fetchBaseInfoOfNewMessages("INBOX", 0).size());

        // UID 3 no longer exists, so only UID 1 comes back.
        List<MailBaseInfo> flags = mailer.fetchReadFlagByUids("INBOX", set(1, 3));
        assertEquals(Collections.singletonList(1L), uids(flags));
        assertTrue(flags.get(0).unread());
        assertTrue(mailer.markAsRead("INBOX", set(1)));
        assertFalse(mailer.fetchReadFlagByUids("INBOX", set(1)).get(0).unread());
        assertEquals(0, mailer.error());

        // An unknown folder yields an empty list and error code 2, not an exception.
        assertTrue(mailer.fetchBaseInfoOfNewMessages("NoSuchFolder", 0).isEmpty());
        assertEquals(2, mailer.error());
    }

    @Test
    public void headersBodiesAndParts() throws Exception {
        // The third argument supplies the To list, as recipientTO shows; the fourth adds carl and
        // bob again, and bob appears in both lists.
        MimeMessage m = mail("Re: Fwd: Plans", "\"Smith, Ann\" <ann@example.com>", ALICE + ", " + BOB, "carl@example.com, " + BOB);
        MimeMultipart alternative = new MimeMultipart("alternative");
        alternative.addBodyPart(part("own text", "text/plain", null, null));
        alternative.addBodyPart(part("<p>own <img src=\"cid:own1\"></p><blockquote>old <img src=\"cid:old1\"></blockquote>", "text/html", null, null));
        // Builds mixed(related(alternative(plain, html), own1 png, old1 png), data.bin). The two
        // images then get part IDs 1.2 and 1.3, and the file gets 2.
        MimeMultipart related = new MimeMultipart("related");
        related.addBodyPart(wrap(alternative));
        related.addBodyPart(part(new byte[]{1, 2}, "image/png", "own1", "own.png"));
        related.addBodyPart(part(new byte[]{3, 4}, "image/png", "old1", "old.png"));
        MimeMultipart mixed = new MimeMultipart("mixed");
        mixed.addBodyPart(wrap(related));
        byte[] data = new byte[300];
        // The cast wraps values past 127, so the 300 bytes cover every byte value and check that
        // the transfer encoding round-trips.
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;
        mixed.addBodyPart(part(data, "application/octet-stream", null, "data.bin"));
        m.setContent(mixed);
        m.saveChanges();
        alice.deliver(m);
        // A second, plain message checks that contents and infos line up by position.
        alice.deliver(mail("no id", BOB, ALICE, null));

        Mailer mailer = mailer(ALICE, "secret");
        List<MailBaseInfo> infos = mailer.fetchBaseInfoOfMessagesByUid("INBOX", set(1, 2));
        MailBaseInfo info = infos.get(0);
        // Both the "Re: " and "Fwd: " prefixes are stripped from the title.
        assertEquals("Plans", info.title());
        // Expected: the stripped title joined directly to the distinct addresses of sender and
        // recipients, in alphabetical order (aliceN, ann, bobN, carl). Bob appears once although
        // he is in both lists.
        assertEquals("Plans" + ALICE + ",ann@example.com," + BOB + ",carl@example.com", info.trackId());
        // The quotes and the comma in the display name are dropped.
        assertEquals("Smith Ann <ann@example.com>", info.from());
        assertEquals(ALICE + "," + BOB, info.recipientTO());
        assertTrue(info.unread());

        List<MailContent> contents = mailer.fetchContentOfMessagesByUid("INBOX", set(1, 2));
        MailContent content = contents.get(0);
        assertEquals(info.messageId(), content.messageId());
        assertEquals(infos.get(1).messageId(), contents.get(1).messageId());
        // mailBody keeps the HTML with its cid references, while message is the text/plain
        // alternative.
        assertTrue(content.mailBody().contains("cid:own1"));
        assertEquals("own text", content.message());
        List<AbstractPart> parts = content.attachments();
        // The text parts are not counted; the three attachments are the two images and the file.
        assertEquals(3, parts.size());
        IMAPPart own = (IMAPPart) parts.get(0), old = (IMAPPart) parts.get(1), file = (IMAPPart) parts.get(2);
        assertEquals(Arrays.asList("1.2", "1.3", "2"), Arrays.asList(own.partID(), old.partID(), file.partID()));
        assertTrue(own.isInlineAttachment() && !own.isHistoricalAttachment());
        assertEquals("own1", own.contentID());
        // old1 is referenced only inside the blockquote, and it is the one flagged historical;
        // own1, referenced outside it, is not.
        assertTrue(old.isInlineAttachment() && old.isHistoricalAttachment());
        assertFalse(file.isInlineAttachment() || file.isHistoricalAttachment());
        assertEquals("data.bin", file.filename());
        assertNull(file.contentID());
        // The part's own encoding is passed back so the 300 bytes are decoded exactly.
        assertArrayEquals(data, mailer.fetchAttachmentByMessageUid("INBOX", 1, file.partID(), file.encoding()));
        assertArrayEquals(new byte[]{1, 2}, mailer.fetchAttachmentByMessageUid("INBOX", 1, own.partID(), own.encoding()));
        // Fetching content and attachments does not clear the unread flag.
        assertTrue(mailer.fetchBaseInfoOfMessagesByUid("INBOX", set(1)).get(0).unread());
    }

    @Test
    public void sendKeepsMessageIdAndAppendsToSent() throws Exception {
        Mailer mailer = mailer(ALICE, "secret");
        mailer.setDisplayName("alice");
        mailer.setIgnoreSign(true);
        Attachment file = Attachment.attachmentWithData("a.txt", "hello".getBytes());
        Attachment inline = Attachment.attachmentWithData("pic.png", new byte[]{9});
        inline.setContentID("pic1");
        inline.setInlineAttachment(true);
        // The message ID is given without angle brackets; the last four arguments are false, 0, ""
        // and 0 for a new mail, compared with bob's reply below.
        long uid = mailer.sendMailWithDescription("0123abcd@mailhost.example", Collections.singletonList(Address.addressWithDisplayName("bob", BOB)),
                new ArrayList<>(), new ArrayList<>(), "Hi", "text", Arrays.asList(file, inline), false, 0, "", 0);
        assertEquals(0, mailer.error());
        // The returned value is the UID of the copy in Sent, which the fetches below use.
        assertTrue(uid > 0);
        // Waits up to 5000 ms for one delivery before reading bob's received copy.
        server.greenMail.waitForIncomingEmail(5000, 1);
        MimeMessage received = server.greenMail.getReceivedMessagesForDomain(BOB)[0];
        // The header carries the ID in angle brackets, while messageId() returns it without them.
        assertEquals("<0123abcd@mailhost.example>", received.getMessageID());

        List<MailBaseInfo> sent = mailer.fetchBaseInfoOfMessagesByUid("Sent", set(uid));
        assertEquals("0123abcd@mailhost.example", sent.get(0).messageId());
        // The copy in Sent is stored as read.
        assertFalse(sent.get(0).unread());
        List<AbstractPart> parts = mailer.fetchContentOfMessagesByUid("Sent", set(uid)).get(0).attachments();
        assertEquals(2, parts.size());

        Mailer bob = mailer(BOB, "bobpw");
        // Alice's mail is the first in bob's INBOX, so it has UID 1; the trailing arguments true,
        // 1, "INBOX" and 1 make this a reply to it.
        long reply = bob.sendMailWithDescription("4567@mailhost.example", Collections.singletonList(Address.addressWithDisplayName("alice", ALICE)),
                new ArrayList<>(), new ArrayList<>(), "Re: Hi", "answer", new ArrayList<>(), true, 1, "INBOX", 1);
        assertTrue(reply > 0);
        List<MailContent> replied = bob.fetchContentOfMessagesByUid("Sent", set(reply));
        // The sent reply quotes the original body with "> ".
        assertTrue(replied.get(0).message().contains("> text"));
        // The reply shares the original's trackId: "Re: " is stripped and the address set is the
        // same alice and bob.
        assertEquals(sent.get(0).trackId(), bob.fetchBaseInfoOfMessagesByUid("Sent", set(reply)).get(0).trackId());
    }
}
