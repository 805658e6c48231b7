package com.zalvafen.shadows;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * Test-side mail server: GreenMail with IMAP and SMTP (plain) on the host and ports of
 * stubs/mail-server.properties. Users get an INBOX plus "Sent" and "Trash" folders.
 * Run standalone with main(args), args "address:password" each adding a user.
 */
public class TestMailServer {
    public final GreenMail greenMail;

    private TestMailServer(GreenMail greenMail) {
        this.greenMail = greenMail;
    }

    public static TestMailServer start() {
        String host = MailServerSettings.host();
        GreenMail greenMail = new GreenMail(new ServerSetup[]{
                new ServerSetup(MailServerSettings.port("imap"), host, MailServerSettings.ssl("imap") ? ServerSetup.PROTOCOL_IMAPS : ServerSetup.PROTOCOL_IMAP),
                new ServerSetup(MailServerSettings.port("smtp"), host, MailServerSettings.ssl("smtp") ? ServerSetup.PROTOCOL_SMTPS : ServerSetup.PROTOCOL_SMTP)});
        greenMail.start();
        return new TestMailServer(greenMail);
    }

    /** Adds a user who logs in with the full address (or, for manual set-up, with login). */
    public GreenMailUser addUser(String address, String login, String password) {
        GreenMailUser user = greenMail.setUser(address, login, password);
        try {
            greenMail.getManagers().getImapHostManager().createMailbox(user, "Sent");
            greenMail.getManagers().getImapHostManager().createMailbox(user, "Trash");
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
