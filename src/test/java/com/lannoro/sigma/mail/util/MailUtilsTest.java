/*
 * Pins MailUtils' string rules on small inputs: reply-prefix stripping, the sorted participant
 * key, generated Message-IDs, address splitting and parsing, and cid: image links.
 */
package com.lannoro.sigma.mail.util;

import static org.junit.Assert.*;

import android.app.Application;

import com.lannoro.sigma.mail.model.MailFile;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The rules that thread keys, sent Message-IDs, address lists and inline images rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MailUtilsTest {

    @Test
    public void replyAndOriginalShareOneThreadKey() {
        // Prefixes are removed in any case, with a full-width colon too, and repeatedly, but only
        // at the start; null gives an empty string.
        assertEquals("Hi", MailUtils.stripReplyPrefix("Re: Fwd：Hi"));
        assertEquals("Hi", MailUtils.stripReplyPrefix("RE:re:  Hi"));
        assertEquals("Hi Re: x", MailUtils.stripReplyPrefix("Hi Re: x"));
        assertEquals("", MailUtils.stripReplyPrefix(null));
        // Sender and receiver build the same participant key, whoever is "from".
        String mine = MailUtils.joinUniqueSorted("b@x.org", Arrays.asList("a@x.org", "b@x.org"), Collections.singletonList("c@x.org"));
        String theirs = MailUtils.joinUniqueSorted("a@x.org", Arrays.asList("c@x.org"), Arrays.asList("b@x.org"));
        assertEquals("a@x.org&b@x.org&c@x.org", mine);
        assertEquals(mine, theirs);
        assertEquals("a@x.org", MailUtils.joinUniqueSorted("a@x.org", null, null));
    }

    @Test
    public void sentMessageIdsAreRecognisedBySync() {
        String id = MailUtils.generateAddress("me@x.org");
        // MailAccountSync tells app-made Message-IDs by this domain.
        assertTrue(id, id.matches("[0-9a-f]{32}@sigma\\.com"));
        // Two calls with the same address give different IDs.
        assertNotEquals(id, MailUtils.generateAddress("me@x.org"));
    }

    @Test
    public void addressesSplitAndParse() {
        assertEquals(Arrays.asList("a@x.org", "\"B\" <b@x.org>"), MailUtils.splitAddresses("a@x.org,\"B\" <b@x.org>"));
        assertArrayEquals(new String[]{"B", "b@x.org"}, MailUtils.parseNameAndEmail("\"B\" <b@x.org>"));
        // Without a quoted name, the local part is used as the name.
        assertArrayEquals(new String[]{"ann", "ann@x.org"}, MailUtils.parseNameAndEmail("ann@x.org"));
        assertTrue(MailUtils.isValidEmail("a.b+c@mail.x.org"));
        // A domain without a dot is rejected.
        assertFalse(MailUtils.isValidEmail("a@b"));
    }

    @Test
    public void inlineImagesPointAtLocalFiles() {
        MailFile f = new MailFile();
        f.setContentID("img1@x");
        f.setFilePath("/data/files/img1.png");
        String html = MailUtils.replaceInlineImages("<img src=\"cid:img1@x\" style=\"display: none;\">", Collections.singletonList(f));
        assertEquals("<img src=\"file:///data/files/img1.png\" style=\"\">", html);
    }
}
