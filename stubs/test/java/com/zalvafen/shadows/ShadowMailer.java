/*
 * Carries out the Mailer's account, folder, header, body, flag and sending calls against real IMAP
 * and SMTP servers through Angus Mail, for Robolectric tests. Setters only store settings; the
 * operations go through run(), which reuses or opens this Mailer's single IMAP Store, sets error
 * from the exception's cause chain (0 on success) and returns a given fallback when anything
 * throws. Folder work opens the folder under its decoded name, acts on it and closes it again, and
 * results are written into the shadows of MailFolder, MailBaseInfo, MailContent and IMAPPart.
 * Sending builds a multipart MIME message, sends it by SMTP and then appends a copy to the sent
 * folder to learn its UID. The Cleaner registered in setupNative closes the last opened Store once
 * the Mailer is unreachable.
 */
package com.zalvafen.shadows;

import com.zalvafen.AbstractPart;
import com.zalvafen.Address;
import com.zalvafen.Attachment;
import com.zalvafen.IMAPPart;
import com.zalvafen.IndexSet;
import com.zalvafen.MailBaseInfo;
import com.zalvafen.MailContent;
import com.zalvafen.MailFolder;
import com.zalvafen.Mailer;
import com.zalvafen.Range;

import jakarta.activation.DataHandler;
import jakarta.mail.AuthenticationFailedException;
import jakarta.mail.FetchProfile;
import jakarta.mail.Flags;
import jakarta.mail.Folder;
import jakarta.mail.FolderClosedException;
import jakarta.mail.FolderNotFoundException;
import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.Multipart;
import jakarta.mail.Part;
import jakarta.mail.SendFailedException;
import jakarta.mail.Session;
import jakarta.mail.Store;
import jakarta.mail.StoreClosedException;
import jakarta.mail.Transport;
import jakarta.mail.UIDFolder;
import jakarta.mail.internet.ContentType;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.internet.MimePart;
import jakarta.mail.internet.MimeUtility;
import jakarta.mail.search.MessageIDTerm;
import jakarta.mail.util.ByteArrayDataSource;

import java.io.InputStream;
import java.lang.ref.Cleaner;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.TreeSet;
import java.util.regex.Pattern;

import org.eclipse.angus.mail.iap.ConnectionException;
import org.eclipse.angus.mail.imap.AppendUID;
import org.eclipse.angus.mail.imap.IMAPFolder;
import org.eclipse.angus.mail.imap.IMAPMessage;
import org.eclipse.angus.mail.imap.protocol.BASE64MailboxDecoder;
import org.eclipse.angus.mail.imap.protocol.BASE64MailboxEncoder;
import org.eclipse.angus.mail.imap.protocol.BODY;
import org.eclipse.angus.mail.util.MailConnectException;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

/**
 * Stand-in for the native mail engine behind com.zalvafen.Mailer: the IMAP and SMTP work is done
 * by Angus Mail. Preset server types connect to the host and ports of stubs/mail-server.properties,
 * type 1 to the typed ones. Each Mailer holds its own IMAP connection.
 * error(): 0 after success, 1 no connection, 2 no such folder, 3 other server failure,
 * 4 sending refused, 5 login refused.
 */
@Implements(Mailer.class)
public class ShadowMailer {
    /** Transfer encodings; the index is IMAPPart.encoding(). */
    static final String[] ENCODINGS = {"7bit", "8bit", "binary", "base64", "quoted-printable", "uuencode"};
    static final Pattern REPLY_PREFIX = Pattern.compile("(?i)^((re|fw|fwd|aw|wg|答复|答復|转发|转寄|轉發|FW|回复|回復|回覆|轉寄)(:|：)\\s*)+");
    private static final List<String> SENT_NAMES = Arrays.asList("sent", "sent messages", "sent items", "sent mail", "已发送", "已發送", "寄件備份");
    private static final List<String> TRASH_NAMES = Arrays.asList("trash", "deleted", "deleted messages", "deleted items", "bin", "已删除", "已刪除", "垃圾桶");

    private int serverType, language;
    private String displayName, sign, username, password, oauth2Token;
    private boolean ignoreSign;
    private String imapHost, imapUser, imapPassword, smtpHost, smtpUser, smtpPassword;
    private int imapPort, smtpPort;
    private boolean imapSSL, smtpSSL;
    private long error;
    private Store store;
    /** The open connection, closed once the Mailer is garbage (the app never closes one). */
    private final Store[] connection = new Store[1];
    private static final Cleaner CLEANER = Cleaner.create();
    @RealObject private Mailer realMailer;

    interface Op<T> {
        T run(Store store) throws Exception;
    }

    interface FolderOp<T> {
        T run(IMAPFolder folder) throws Exception;
    }

    @Implementation
    protected void setupNative() {
        Store[] open = connection;
        CLEANER.register(realMailer, () -> close(open[0]));
    }

    private static void close(Store store) {
        try {
            if (store != null) store.close();
        } catch (MessagingException ignored) {
        }
    }

    @Implementation protected void setLanguage(int language) { this.language = language; ShadowMailException.language = language; }
    @Implementation protected void setServerType(int type) { this.serverType = type; }
    @Implementation protected int serverType() { return serverType; }
    @Implementation protected void setDisplayName(String name) { this.displayName = name; }
    @Implementation protected void setSign(String sign) { this.sign = sign; }
    @Implementation protected void setIgnoreSign(boolean ignore) { this.ignoreSign = ignore; }
    @Implementation protected void setUsername(String username) { this.username = username; }
    @Implementation protected void setPassword(String password) { this.password = password; }
    @Implementation protected void setOAuth2Token(String token) { this.oauth2Token = token; }
    @Implementation protected void setImapHostname(String host) { this.imapHost = host; }
    @Implementation protected void setImapUsername(String user) { this.imapUser = user; }
    @Implementation protected void setImapPassword(String password) { this.imapPassword = password; }
    @Implementation protected void setImapPort(int port) { this.imapPort = port; }
    @Implementation protected void setImapSSL(boolean ssl) { this.imapSSL = ssl; }
    @Implementation protected void setSmtpHostname(String host) { this.smtpHost = host; }
    @Implementation protected void setSmtpUsername(String user) { this.smtpUser = user; }
    @Implementation protected void setSmtpPassword(String password) { this.smtpPassword = password; }
    @Implementation protected void setSmtpPort(int port) { this.smtpPort = port; }
    @Implementation protected void setSmtpSSL(boolean ssl) { this.smtpSSL = ssl; }
    @Implementation protected long error() { return error; }

    // ---- connection ----

    private boolean oauth() {
        return serverType != 1 && oauth2Token != null && !oauth2Token.isEmpty();
    }

    private String login(boolean imap) {
        return serverType == 1 ? (imap ? imapUser : smtpUser) : username;
    }

    /** The password the server expects: the access token, or the stored cipher reversed. */
    private String secret(boolean imap) {
        if (oauth()) return oauth2Token;
        String stored = serverType == 1 ? (imap ? imapPassword : smtpPassword) : password;
        String plain = stored == null ? null : ShadowCipher.decipher(login(imap), stored);
        return plain != null ? plain : stored;
    }

    private Session session(boolean imap) {
        String protocol = protocol(imap);
        Properties p = new Properties();
        p.put("mail." + protocol + ".connectiontimeout", "10000");
        p.put("mail." + protocol + ".timeout", "60000");
        p.put("mail.imap.peek", "true");
        p.put("mail.imaps.peek", "true");
        if (!imap) p.put("mail." + protocol + ".auth", "true");
        if (oauth()) p.put("mail." + protocol + ".auth.mechanisms", "XOAUTH2");
        if (serverType != 1) p.put("mail." + protocol + ".ssl.trust", MailServerSettings.host());
        return Session.getInstance(p);
    }

    private String protocol(boolean imap) {
        boolean ssl = serverType == 1 ? (imap ? imapSSL : smtpSSL) : MailServerSettings.ssl(imap ? "imap" : "smtp");
        return (imap ? "imap" : "smtp") + (ssl ? "s" : "");
    }

    private String host(boolean imap) {
        return serverType == 1 ? (imap ? imapHost : smtpHost) : MailServerSettings.host();
    }

    private int port(boolean imap) {
        return serverType == 1 ? (imap ? imapPort : smtpPort) : MailServerSettings.port(imap ? "imap" : "smtp");
    }

    private Store store() throws MessagingException {
        if (store == null || !store.isConnected()) {
            Store s = session(true).getStore(protocol(true));
            s.connect(host(true), port(true), login(true), secret(true));
            store = connection[0] = s;
        }
        return store;
    }

    static int errorCode(Throwable e) {
        for (int depth = 0; e != null && depth < 10; e = e.getCause(), depth++) {
            if (e instanceof AuthenticationFailedException) return 5;
            if (e instanceof MailConnectException || e instanceof SocketException || e instanceof UnknownHostException
                    || e instanceof SocketTimeoutException || e instanceof StoreClosedException || e instanceof FolderClosedException
                    || e instanceof ConnectionException) return 1;
            if (e instanceof FolderNotFoundException) return 2;
            if (e instanceof SendFailedException) return 4;
        }
        return 3;
    }

    private synchronized <T> T run(T failed, Op<T> op) {
        try {
            T result = op.run(store());
            error = 0;
            return result;
        } catch (Exception e) {
            error = errorCode(e);
            return failed;
        }
    }

    private static <T> T inFolder(Store store, String name, int mode, FolderOp<T> op) throws Exception {
        IMAPFolder folder = (IMAPFolder) store.getFolder(BASE64MailboxDecoder.decode(name));
        folder.open(mode);
        try {
            return op.run(folder);
        } finally {
            if (folder.isOpen()) folder.close(false);
        }
    }

    @Implementation
    protected boolean checkAccount() {
        synchronized (this) {
            close(store);
            store = null;
        }
        boolean ok = run(false, s -> true);
        if (ok && serverType == 0) serverType = MailServerSettings.typeOfAddress(username);
        return ok;
    }

    // ---- folders and UIDs ----

    @Implementation
    protected List<MailFolder> fetchFolders() {
        return run(new ArrayList<MailFolder>(), s -> {
            List<MailFolder> folders = new ArrayList<>();
            for (Folder f : s.getDefaultFolder().list("*")) {
                if ((f.getType() & Folder.HOLDS_MESSAGES) == 0) continue;
                MailFolder folder = new MailFolder();
                ShadowMailFolder sf = Shadow.extract(folder);
                sf.name = BASE64MailboxEncoder.encode(f.getFullName());
                sf.messageCount = f.getMessageCount();
                sf.newMessageCount = f.getNewMessageCount();
                sf.unreadMessageCount = f.getUnreadMessageCount();
                sf.folderType = folderType(f.getFullName(), ((IMAPFolder) f).getAttributes(), f.getSeparator());
                folders.add(folder);
            }
            return folders;
        });
    }

    static int folderType(String fullName, String[] attributes, char separator) {
        for (String a : attributes) {
            if (a.equalsIgnoreCase("\\Sent")) return 2;
            if (a.equalsIgnoreCase("\\Trash")) return 3;
        }
        if (fullName.equalsIgnoreCase("INBOX")) return 1;
        String leaf = fullName.substring(fullName.lastIndexOf(separator) + 1).toLowerCase(Locale.ROOT);
        return SENT_NAMES.contains(leaf) ? 2 : TRASH_NAMES.contains(leaf) ? 3 : 0;
    }

    private static TreeSet<Long> uids(IndexSet set) {
        TreeSet<Long> uids = new TreeSet<>();
        for (Range r : set.allRanges()) {
            for (long uid = r.leftBound(); uid <= (r.rightBound() == -1 ? r.leftBound() : r.rightBound()); uid++) uids.add(uid);
        }
        return uids;
    }

    private static long[] array(IndexSet set) {
        long[] a = new long[set.count()];
        int i = 0;
        for (long uid : uids(set)) a[i++] = uid;
        return a;
    }

    /** Messages with UIDs in [from, to] (to = UIDFolder.LASTUID: no end), in UID order. */
    private static List<Message> messages(IMAPFolder f, long from, long to) throws MessagingException {
        List<Message> list = new ArrayList<>();
        for (Message m : f.getMessagesByUID(Math.max(from, 1), to)) {
            long uid = f.getUID(m);
            if (uid >= from && (to == UIDFolder.LASTUID || uid <= to)) list.add(m);
        }
        list.sort(Comparator.comparingLong(m -> uid(f, m)));
        return list;
    }

    private static List<Message> messages(IMAPFolder f, IndexSet set) throws MessagingException {
        List<Message> list = new ArrayList<>();
        if (set.count() == 0) return list;
        for (Message m : f.getMessagesByUID(array(set))) if (m != null) list.add(m);
        list.sort(Comparator.comparingLong(m -> uid(f, m)));
        return list;
    }

    private static long uid(IMAPFolder f, Message m) {
        try {
            return f.getUID(m);
        } catch (MessagingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Arguments as called: server UIDs from minUid on, against localUids; fills deleted and added. */
    @Implementation
    protected void compareToMailServer(String folder, long minUid, IndexSet localUids, IndexSet deleted, IndexSet added) {
        run(null, s -> inFolder(s, folder, Folder.READ_ONLY, f -> {
            TreeSet<Long> server = new TreeSet<>();
            for (Message m : messages(f, minUid, UIDFolder.LASTUID)) server.add(f.getUID(m));
            TreeSet<Long> local = uids(localUids);
            for (long uid : local) if (!server.contains(uid)) deleted.addIndex(uid);
            for (long uid : server) if (!local.contains(uid)) added.addIndex(uid);
            return null;
        }));
    }

    @Implementation
    protected List<MailBaseInfo> fetchBaseInfoOfMessagesByUid(String folder, IndexSet uids) {
        return run(new ArrayList<MailBaseInfo>(), s -> inFolder(s, folder, Folder.READ_ONLY, f -> baseInfos(f, messages(f, uids))));
    }

    @Implementation
    protected List<MailBaseInfo> fetchBaseInfoOfNewMessages(String folder, long startUid) {
        return run(new ArrayList<MailBaseInfo>(), s -> inFolder(s, folder, Folder.READ_ONLY, f -> baseInfos(f, messages(f, startUid + 1, UIDFolder.LASTUID))));
    }

    /** Arguments as called: the count highest UIDs up to maxUid (clamped to UIDNEXT-1), ascending. */
    @Implementation
    protected List<MailBaseInfo> fetchBaseInfoOfPreviousMessages(String folder, long maxUid, long count) {
        return run(new ArrayList<MailBaseInfo>(), s -> inFolder(s, folder, Folder.READ_ONLY, f -> {
            long next = f.getUIDNext();
            long top = next > 0 ? Math.min(maxUid, next - 1) : maxUid;
            if (top < 1 || count < 1) return new ArrayList<MailBaseInfo>();
            List<Message> all = messages(f, 1, top >= 0xFFFFFFFFL ? UIDFolder.LASTUID : top);
            return baseInfos(f, all.subList((int) Math.max(0, all.size() - count), all.size()));
        }));
    }

    @Implementation
    protected List<MailBaseInfo> fetchReadFlagByUids(String folder, IndexSet uids) {
        return run(new ArrayList<MailBaseInfo>(), s -> inFolder(s, folder, Folder.READ_ONLY, f -> {
            List<Message> ms = messages(f, uids);
            FetchProfile fp = new FetchProfile();
            fp.add(FetchProfile.Item.FLAGS);
            f.fetch(ms.toArray(new Message[0]), fp);
            List<MailBaseInfo> out = new ArrayList<>();
            for (Message m : ms) {
                MailBaseInfo info = new MailBaseInfo();
                ShadowMailBaseInfo si = Shadow.extract(info);
                si.uid = f.getUID(m);
                si.unread = !m.isSet(Flags.Flag.SEEN);
                out.add(info);
            }
            return out;
        }));
    }

    // ---- headers ----

    private static List<MailBaseInfo> baseInfos(IMAPFolder f, List<Message> ms) throws MessagingException {
        FetchProfile fp = new FetchProfile();
        fp.add(FetchProfile.Item.ENVELOPE);
        fp.add(FetchProfile.Item.FLAGS);
        f.fetch(ms.toArray(new Message[0]), fp);
        List<MailBaseInfo> out = new ArrayList<>();
        for (Message m : ms) {
            MailBaseInfo info = new MailBaseInfo();
            ShadowMailBaseInfo s = Shadow.extract(info);
            s.uid = f.getUID(m);
            s.subject = m.getSubject();
            Date date = m.getReceivedDate() != null ? m.getReceivedDate() : m.getSentDate();
            s.receivedDate = date != null ? date : new Date();
            s.title = title(s.subject);
            s.messageId = messageId(f, m);
            s.unread = !m.isSet(Flags.Flag.SEEN);
            s.from = addresses(m.getFrom());
            s.to = addresses(m.getRecipients(Message.RecipientType.TO));
            s.cc = addresses(m.getRecipients(Message.RecipientType.CC));
            s.bcc = addresses(m.getRecipients(Message.RecipientType.BCC));
            s.trackId = s.title + participants(m);
            out.add(info);
        }
        return out;
    }

    /** The subject without reply and forward prefixes. */
    static String title(String subject) {
        return subject == null ? "" : REPLY_PREFIX.matcher(subject).replaceAll("");
    }

    /** Bare addresses of From, To and Cc: de-duplicated, sorted, joined by ",". */
    static String participants(Message m) throws MessagingException {
        TreeSet<String> all = new TreeSet<>();
        for (jakarta.mail.Address[] list : new jakarta.mail.Address[][]{m.getFrom(), m.getRecipients(Message.RecipientType.TO), m.getRecipients(Message.RecipientType.CC)}) {
            if (list != null) for (jakarta.mail.Address a : list) all.add(a instanceof InternetAddress ? ((InternetAddress) a).getAddress() : a.toString());
        }
        return String.join(",", all);
    }

    /** "Name <addr>" or "addr", joined by ","; commas in names are dropped. */
    static String addresses(jakarta.mail.Address[] list) {
        if (list == null || list.length == 0) return "";
        List<String> out = new ArrayList<>();
        for (jakarta.mail.Address a : list) {
            if (a instanceof InternetAddress) {
                InternetAddress ia = (InternetAddress) a;
                String name = ia.getPersonal() == null ? "" : ia.getPersonal().replace(",", "").replace("<", "").replace(">", "").trim();
                out.add(name.isEmpty() ? ia.getAddress() : name + " <" + ia.getAddress() + ">");
            } else {
                out.add(a.toString().replace(",", ""));
            }
        }
        return String.join(",", out);
    }

    /** The Message-ID without angle brackets; a stable made-up one when the header is missing. */
    static String messageId(IMAPFolder f, Message m) throws MessagingException {
        String id = m instanceof IMAPMessage ? ((IMAPMessage) m).getMessageID() : ((MimeMessage) m).getMessageID();
        if (id != null && !id.trim().isEmpty()) return id.trim().replace("<", "").replace(">", "");
        return f.getUIDValidity() + "." + f.getUID(m) + "." + Integer.toHexString(f.getFullName().hashCode()) + "@no-message-id";
    }

    // ---- bodies and parts ----

    private static class Body {
        StringBuilder text, html;
        final List<ShadowIMAPPart> parts = new ArrayList<>();
        final List<AbstractPart> list = new ArrayList<>();
    }

    @Implementation
    protected List<MailContent> fetchContentOfMessagesByUid(String folder, IndexSet uids) {
        return run(null, s -> inFolder(s, folder, Folder.READ_ONLY, f -> {
            List<Message> ms = messages(f, uids);
            FetchProfile fp = new FetchProfile();
            fp.add(FetchProfile.Item.ENVELOPE);
            fp.add(FetchProfile.Item.CONTENT_INFO);
            f.fetch(ms.toArray(new Message[0]), fp);
            List<MailContent> out = new ArrayList<>();
            for (Message m : ms) {
                MailContent content = new MailContent();
                ShadowMailContent sc = Shadow.extract(content);
                sc.messageId = messageId(f, m);
                Body body = new Body();
                walk(m, "", sc.messageId, body);
                String html = body.html != null ? body.html.toString() : textToHtml(body.text != null ? body.text.toString() : "");
                sc.mailBody = html;
                sc.message = body.text != null ? body.text.toString() : htmlToText(html);
                int quote = html.toLowerCase(Locale.ROOT).indexOf("<blockquote");
                String own = quote < 0 ? html : html.substring(0, quote);
                for (ShadowIMAPPart p : body.parts) {
                    p.historical = p.inline && p.contentID != null && !own.contains("cid:" + p.contentID) && html.contains("cid:" + p.contentID);
                }
                sc.attachments = body.list;
                out.add(content);
            }
            return out;
        }));
    }

    /** Walks the MIME tree; section numbers follow IMAP (a single-part message is section 1). */
    private static void walk(Part p, String section, String messageId, Body body) throws Exception {
        if (p.isMimeType("multipart/*")) {
            Multipart mp = (Multipart) p.getContent();
            for (int i = 0; i < mp.getCount(); i++) {
                walk(mp.getBodyPart(i), section.isEmpty() ? String.valueOf(i + 1) : section + "." + (i + 1), messageId, body);
            }
            return;
        }
        String sec = section.isEmpty() ? "1" : section;
        String cid = ((MimePart) p).getContentID();
        boolean attached = Part.ATTACHMENT.equalsIgnoreCase(p.getDisposition()) || p.getFileName() != null || cid != null;
        if (!attached && p.isMimeType("text/plain")) {
            body.text = append(body.text, text(p));
        } else if (!attached && p.isMimeType("text/html")) {
            body.html = append(body.html, text(p));
        } else {
            IMAPPart part = new IMAPPart();
            ShadowIMAPPart s = Shadow.extract(part);
            String baseType = new ContentType(p.getContentType()).getBaseType().toLowerCase(Locale.ROOT);
            s.partID = sec;
            s.mimeType = baseType;
            s.filename = p.getFileName() != null ? MimeUtility.decodeText(p.getFileName())
                    : baseType.equals("message/rfc822") ? "message" + sec + ".eml" : "part" + sec + "." + baseType.substring(baseType.indexOf('/') + 1);
            s.contentID = cid == null ? null : cid.trim().replace("<", "").replace(">", "");
            s.inline = cid != null && !Part.ATTACHMENT.equalsIgnoreCase(p.getDisposition());
            String[] attachmentId = p.getHeader("X-Attachment-Id");
            s.uniqueID = attachmentId != null ? attachmentId[0] : messageId + "/" + sec;
            String encoding = ((MimePart) p).getEncoding();
            s.encoding = Math.max(0, Arrays.asList(ENCODINGS).indexOf(encoding == null ? "7bit" : encoding.toLowerCase(Locale.ROOT)));
            long size = p.getSize();
            s.size = size < 0 ? 0 : s.encoding == 3 ? size * 3 / 4 : size;
            body.parts.add(s);
            body.list.add(part);
        }
    }

    private static StringBuilder append(StringBuilder to, String text) {
        return to == null ? new StringBuilder(text) : to.append("\n").append(text);
    }

    private static String text(Part p) throws Exception {
        Object content = p.getContent();
        if (content instanceof String) return (String) content;
        try (InputStream in = p.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static String textToHtml(String text) {
        return "<div>" + text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\r\n", "\n").replace("\n", "<br>") + "</div>";
    }

    static String htmlToText(String html) {
        return html.replaceAll("(?is)<(style|script)[^>]*>.*?</\\1>", "").replaceAll("(?i)<br\\s*/?>|</p>|</div>", "\n").replaceAll("<[^>]*>", "")
                .replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&").trim();
    }

    /** UID FETCH BODY.PEEK[partid], transfer-decoded. */
    @Implementation
    protected byte[] fetchAttachmentByMessageUid(String folder, long uid, String partId, int encoding) {
        return run(null, s -> inFolder(s, folder, Folder.READ_ONLY, f -> {
            Message m = f.getMessageByUID(uid);
            if (m == null) return null;
            BODY body = (BODY) f.doCommand(p -> p.peekBody(m.getMessageNumber(), partId));
            if (body == null) return null;
            InputStream in = body.getByteArrayInputStream();
            if (encoding >= 3 && encoding < ENCODINGS.length) in = MimeUtility.decode(in, ENCODINGS[encoding]);
            return in.readAllBytes();
        }));
    }

    // ---- flags ----

    @Implementation
    protected boolean markAsRead(String folder, IndexSet uids) {
        return run(false, s -> inFolder(s, folder, Folder.READ_WRITE, f -> {
            f.setFlags(messages(f, uids).toArray(new Message[0]), new Flags(Flags.Flag.SEEN), true);
            return true;
        }));
    }

    @Implementation
    protected boolean deleteMessage(String folder, long uid, boolean expunge) {
        return run(false, s -> inFolder(s, folder, Folder.READ_WRITE, f -> {
            Message m = f.getMessageByUID(uid);
            if (m != null) {
                m.setFlag(Flags.Flag.DELETED, true);
                if (expunge) f.expunge(new Message[]{m});
            }
            return true;
        }));
    }

    // ---- sending ----

    /**
     * Arguments as called: the new mail's Message-ID, To, Cc, Bcc, subject, text, attachments,
     * whether to include the original, send type (0 new, 1 reply, 2 forward), folder and UID of
     * the original. Sends by SMTP, appends the copy to the sent folder and returns its UID.
     */
    @Implementation
    protected long sendMailWithDescription(String messageId, List<Address> to, List<Address> cc, List<Address> bcc, String subject, String text,
                                           List<Attachment> attachments, boolean withOriginal, int sendType, String originalFolder, long originalUid) {
        return run(-1L, s -> {
            Session session = session(false);
            MimeMessage msg = new MimeMessage(session) {
                @Override
                protected void updateMessageID() throws MessagingException {
                    if (messageId == null || messageId.isEmpty()) super.updateMessageID();
                    else setHeader("Message-ID", "<" + messageId + ">");
                }
            };
            String from = login(false);
            if (from != null && !from.contains("@")) from = from + "@" + host(false);
            msg.setFrom(new InternetAddress(from, displayName, "UTF-8"));
            msg.setRecipients(Message.RecipientType.TO, internet(to));
            msg.setRecipients(Message.RecipientType.CC, internet(cc));
            msg.setRecipients(Message.RecipientType.BCC, internet(bcc));
            msg.setSubject(subject, "UTF-8");
            msg.setSentDate(new Date());

            String plain = text == null ? "" : text;
            if (!ignoreSign && sign != null && !sign.isEmpty()) plain += "\n\n" + sign;
            String html = textToHtml(plain);
            if ((sendType == 1 || sendType == 2) && originalUid > 0 && originalFolder != null && !originalFolder.isEmpty()) {
                String[] quoted = inFolder(s, originalFolder, Folder.READ_ONLY, f -> quote(f, f.getMessageByUID(originalUid), msg, sendType, withOriginal));
                plain += quoted[0];
                html += quoted[1];
            }

            MimeMultipart alternative = new MimeMultipart("alternative");
            alternative.addBodyPart(textPart(plain, "plain"));
            alternative.addBodyPart(textPart(html, "html"));
            MimeMultipart related = new MimeMultipart("related");
            related.addBodyPart(wrap(alternative));
            MimeMultipart mixed = new MimeMultipart("mixed");
            for (Attachment a : attachments == null ? Collections.<Attachment>emptyList() : attachments) {
                ShadowAttachment sa = Shadow.extract(a);
                MimeBodyPart part = new MimeBodyPart();
                part.setDataHandler(new DataHandler(new ByteArrayDataSource(sa.data == null ? new byte[0] : sa.data, sa.mimeType)));
                part.setFileName(sa.filename);
                // base64 always, so text-like files keep their line ends byte for byte.
                part.setHeader("Content-Transfer-Encoding", "base64");
                if (sa.uniqueID != null) part.setHeader("X-Attachment-Id", sa.uniqueID);
                if (sa.contentID != null && !sa.contentID.isEmpty()) {
                    part.setContentID("<" + sa.contentID + ">");
                    part.setDisposition(sa.inline ? Part.INLINE : Part.ATTACHMENT);
                    related.addBodyPart(part);
                } else {
                    part.setDisposition(Part.ATTACHMENT);
                    mixed.addBodyPart(part);
                }
            }
            Multipart main = related.getCount() > 1 ? related : alternative;
            if (mixed.getCount() > 0) {
                mixed.addBodyPart(wrap(main), 0);
                main = mixed;
            }
            msg.setContent(main);
            msg.saveChanges();

            try (Transport transport = session.getTransport(protocol(false))) {
                transport.connect(host(false), port(false), login(false), secret(false));
                transport.sendMessage(msg, msg.getAllRecipients());
            }

            IMAPFolder sent = sentFolder(s);
            msg.setFlag(Flags.Flag.SEEN, true);
            AppendUID[] appended = sent.appendUIDMessages(new Message[]{msg});
            if (appended != null && appended.length > 0 && appended[0] != null) return appended[0].uid;
            return inFolder(s, BASE64MailboxEncoder.encode(sent.getFullName()), Folder.READ_ONLY, f -> {
                Message[] found = f.search(new MessageIDTerm(msg.getMessageID()));
                return found.length > 0 ? f.getUID(found[found.length - 1]) : 0L;
            });
        });
    }

    /** The folder of type 2; "Sent" is made when there is none. */
    private static IMAPFolder sentFolder(Store s) throws MessagingException {
        for (Folder f : s.getDefaultFolder().list("*")) {
            if (folderType(f.getFullName(), ((IMAPFolder) f).getAttributes(), f.getSeparator()) == 2) return (IMAPFolder) f;
        }
        IMAPFolder sent = (IMAPFolder) s.getFolder("Sent");
        if (!sent.exists()) sent.create(Folder.HOLDS_MESSAGES);
        return sent;
    }

    /** Sets In-Reply-To/References for a reply; returns the quoted original {plain, html} when asked for. */
    private String[] quote(IMAPFolder f, Message original, MimeMessage msg, int sendType, boolean withOriginal) throws Exception {
        if (original == null) return new String[]{"", ""};
        String id = ((IMAPMessage) original).getMessageID();
        if (sendType == 1 && id != null) {
            msg.setHeader("In-Reply-To", id);
            String refs = ((MimeMessage) original).getHeader("References", " ");
            msg.setHeader("References", refs == null ? id : refs + " " + id);
        }
        if (!withOriginal) return new String[]{"", ""};
        Body body = new Body();
        walk(original, "", messageId(f, original), body);
        String html = body.html != null ? body.html.toString() : textToHtml(body.text != null ? body.text.toString() : "");
        String plain = body.text != null ? body.text.toString() : htmlToText(html);
        String sender = addresses(original.getFrom());
        String date = original.getSentDate() == null ? "" : DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, language == 2 ? Locale.ENGLISH : Locale.CHINESE).format(original.getSentDate());
        String head = sendType == 1
                ? String.format(new String[]{"在 %s，%s 写道：", "在 %s，%s 寫道：", "On %s, %s wrote:"}[lang()], date, sender)
                : new String[]{"---------- 转发的邮件 ----------", "---------- 轉寄的郵件 ----------", "---------- Forwarded message ----------"}[lang()]
                + "\n" + sender + "\n" + date + "\n" + original.getSubject();
        return new String[]{"\n\n" + head + "\n> " + plain.replace("\n", "\n> "),
                textToHtml("\n" + head) + "<blockquote style=\"margin:0 0 0 .8ex;border-left:1px solid #ccc;padding-left:1ex\">" + html + "</blockquote>"};
    }

    private int lang() {
        return language >= 0 && language <= 2 ? language : 0;
    }

    private static InternetAddress[] internet(List<Address> list) throws Exception {
        List<InternetAddress> out = new ArrayList<>();
        if (list != null) {
            for (Address a : list) {
                ShadowAddress sa = Shadow.extract(a);
                out.add(new InternetAddress(sa.mailbox.trim(), sa.displayName == null ? null : sa.displayName.trim(), "UTF-8"));
            }
        }
        return out.toArray(new InternetAddress[0]);
    }

    private static MimeBodyPart textPart(String text, String subtype) throws MessagingException {
        MimeBodyPart part = new MimeBodyPart();
        part.setText(text, "UTF-8", subtype);
        return part;
    }

    private static MimeBodyPart wrap(Multipart multipart) throws MessagingException {
        MimeBodyPart part = new MimeBodyPart();
        part.setContent(multipart);
        return part;
    }
}
