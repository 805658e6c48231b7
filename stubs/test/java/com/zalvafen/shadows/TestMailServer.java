package com.zalvafen.shadows;

import com.icegreen.greenmail.imap.ImapHostManager;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.activation.DataHandler;
import jakarta.mail.Message;
import jakarta.mail.Part;
import jakarta.mail.Session;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.util.ByteArrayDataSource;

import java.util.Properties;

/**
 * Test-side mail server: GreenMail with IMAP and SMTP (plain) on the host and ports of
 * stubs/mail-server.properties. Users get an INBOX plus "Sent" and "Trash" folders.
 * Run standalone with main(args), args "address:password" each adding a user. Also builds test mail.
 */
public class TestMailServer {
    public final GreenMail greenMail;

    private TestMailServer(GreenMail greenMail) {
        this.greenMail = greenMail;
    }

    public static TestMailServer start() {
        String host = MailServerSettings.host();
        ServerSetup[] setups = {
                new ServerSetup(MailServerSettings.port("imap"), host, MailServerSettings.ssl("imap") ? ServerSetup.PROTOCOL_IMAPS : ServerSetup.PROTOCOL_IMAP),
                new ServerSetup(MailServerSettings.port("smtp"), host, MailServerSettings.ssl("smtp") ? ServerSetup.PROTOCOL_SMTPS : ServerSetup.PROTOCOL_SMTP)};
        for (ServerSetup setup : setups) {
            setup.setServerStartupTimeout(10000);
        }
        GreenMail greenMail = new GreenMail(setups);
        greenMail.start();
        return new TestMailServer(greenMail);
    }

    /** Adds a user (or sets the password of one) who logs in with login; made again it keeps its mail. */
    public GreenMailUser addUser(String address, String login, String password) {
        GreenMailUser user = greenMail.setUser(address, login, password);
        ImapHostManager folders = greenMail.getManagers().getImapHostManager();
        try {
            for (String name : new String[]{"Sent", "Trash"}) {
                if (folders.getFolder(user, name) == null) folders.createMailbox(user, name);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return user;
    }

    public GreenMailUser addUser(String address, String password) {
        return addUser(address, address, password);
    }

    public void stop() {
        greenMail.stop();
    }

    /** A plain-text mail; to and cc are comma-separated lists. */
    public static MimeMessage mail(String subject, String from, String to, String cc) throws Exception {
        MimeMessage m = new MimeMessage(Session.getInstance(new Properties()));
        m.setFrom(new InternetAddress(from));
        m.setRecipients(Message.RecipientType.TO, to);
        if (cc != null) m.setRecipients(Message.RecipientType.CC, cc);
        m.setSubject(subject);
        m.setText("body of " + subject);
        return m;
    }

    /** A text (String content) or binary part; inline under cid when cid is given, else an attachment when named. */
    public static MimeBodyPart part(Object content, String type, String cid, String name) throws Exception {
        MimeBodyPart p = new MimeBodyPart();
        if (content instanceof String) p.setContent(content, type + "; charset=utf-8");
        else p.setDataHandler(new DataHandler(new ByteArrayDataSource((byte[]) content, type)));
        if (name != null) p.setFileName(name);
        if (cid != null) p.setContentID("<" + cid + ">");
        if (cid != null || name != null) p.setDisposition(cid != null ? Part.INLINE : Part.ATTACHMENT);
        return p;
    }

    public static MimeBodyPart wrap(MimeMultipart multipart) throws Exception {
        MimeBodyPart p = new MimeBodyPart();
        p.setContent(multipart);
        return p;
    }

    public static void main(String[] args) throws InterruptedException {
        TestMailServer server = start();
        for (String arg : args) {
            int colon = arg.lastIndexOf(':');
            server.addUser(arg.substring(0, colon), arg.substring(colon + 1));
            System.out.println("user " + arg.substring(0, colon));
        }
        System.out.println("GreenMail on " + MailServerSettings.host() + ": IMAP " + MailServerSettings.port("imap") + ", SMTP " + MailServerSettings.port("smtp"));
        Thread.currentThread().join();
    }
}
