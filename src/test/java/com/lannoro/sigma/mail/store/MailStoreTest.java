/*
 * Checks the app's mail stores and query singletons against the greenDAO session from
 * GreenDaoManager. The first test fills every mapped field of each entity with its own value by
 * reflection and writes each entity the way the app writes it. It then runs the application's
 * onCreate again for a new session and new store instances, and compares each row read back field
 * by field. The other tests insert a few rows and check each query's owner and flag filters and
 * its order.
 */
package com.lannoro.sigma.mail.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import com.lannoro.sigma.dao.DaoSession;
import com.lannoro.sigma.dao.GreenDaoManager;
import com.lannoro.sigma.mail.model.MailAccountInfo;
import com.lannoro.sigma.mail.model.MailContactInfo;
import com.lannoro.sigma.mail.model.MailFile;
import com.lannoro.sigma.mail.model.MailFolderInfo;
import com.lannoro.sigma.mail.model.MailMessageInfo;
import com.lannoro.sigma.mail.model.MailRecord;
import com.lannoro.sigma.mail.model.MessageMeta;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MailStoreTest {

    /** Every persisted field gets its own value, so a column read into the wrong field shows. */
    private static <T> T fill(T entity) throws Exception {
        // Property 0 keeps its default. Every other property i gets a value made from i, so no two
        // columns hold the same value.
        Property[] props = dao(entity).getProperties();
        for (int i = 1; i < props.length; i++) {
            Field f = entity.getClass().getDeclaredField(props[i].name);
            f.setAccessible(true);
            Class<?> t = props[i].type;
            // String fields get their own property name, which is why the queries below search for
            // "ownerEmail", "email" and "ownerAccount". Date gets 1000·i ms and int gets 10 + i,
            // so i = 3 gives 13. long and Long get 5,000,000,000 + i, beyond int range, so a
            // narrowed column shows. boolean alternates with i, and any other type gets
            // Boolean.TRUE.
            f.set(entity, t == String.class ? props[i].name : t == Date.class ? new Date(1000L * i)
                    : t == int.class ? (Object) (10 + i) : t == long.class || t == Long.class ? (Object) (5000000000L + i)
                    : t == boolean.class ? (Object) (i % 2 == 0) : Boolean.TRUE);
        }
        return entity;
    }

    private static AbstractDao<?, ?> dao(Object entity) {
        // Looked up in the current session, so after onCreate this is the new session's DAO.
        return GreenDaoManager.getInstance().getSession().getDao(entity.getClass());
    }

    private static void assertReadBack(Object written, List<?> rows) throws Exception {
        assertEquals(1, rows.size());
        // A different object from the one written shows the row was built by the new session, not
        // taken from the old session's identity scope.
        assertNotSame(written, rows.get(0));
        for (Property p : dao(written).getProperties()) {
            Field f = written.getClass().getDeclaredField(p.name);
            f.setAccessible(true);
            assertEquals(p.name, f.get(written), f.get(rows.get(0)));
        }
    }

    @Test
    public void everyStoreReadsBackItsRowsAfterRestart() throws Exception {
        DaoSession s = GreenDaoManager.getInstance().getSession();
        MailAccountInfo account = fill(new MailAccountInfo());
        MailContactInfo contact = fill(new MailContactInfo());
        MailFile file = fill(new MailFile());
        MessageMeta meta = fill(new MessageMeta());
        MailMessageInfo info = fill(new MailMessageInfo());
        MailRecord record = fill(new MailRecord());
        MailFolderInfo folder = fill(new MailFolderInfo());
        MailAccountStore.getInstance().save(account);
        MailContactStore.getInstance().insert(contact);
        MailFileStore.getInstance().insertAll(Arrays.asList(file));
        MessageMetaQuery.getInstance().insertMeta(meta);
        MailMessageInfoQuery.getInstance().insertInfo(info);
        s.getMailDelayInfoDao().insert(record); // as AlarmScheduler and MailRemindManager write them
        s.getMailFolderInfoDao().insert(folder); // as MailAccountSync writes them
        RuntimeEnvironment.getApplication().onCreate(); // as a new process: new database session and stores (TestApplication)
        // The arguments are the values fill set: the field ownerAccount holds "ownerAccount", and
        // the record's type is the int fill gave it.
        assertReadBack(account, MailAccountStore.getInstance().queryByOwner("ownerAccount"));
        assertReadBack(contact, MailContactStore.getInstance().queryByOwnerAndEmail("ownerEmail", "email"));
        assertReadBack(file, MailFileStore.getInstance().queryByOwners(Arrays.asList("ownerEmail")));
        assertReadBack(meta, MessageMetaQuery.getInstance().listByOwner("ownerEmail"));
        assertReadBack(info, MailMessageInfoQuery.getInstance().listByOwner("ownerEmail"));
        assertReadBack(record, MailDelayStore.getInstance().queryByEmailAndType("email", record.getType()));
        assertReadBack(folder, MailFolderStore.getInstance().queryByOwner("ownerEmail"));
    }

    private static MessageMeta meta(String owner, String title, long received, boolean recycled, long delay) {
        // The delay feeds two constructor arguments: delay > 0, and a Date at delay ms, or null
        // when it is 0.
        MessageMeta m = new MessageMeta(null, owner, title, "body", "t1", 1, 0, new Date(received), "x@y", 0,
                false, delay > 0, delay > 0 ? new Date(delay) : null, recycled);
        MessageMetaQuery.getInstance().insertMeta(m);
        return m;
    }

    @Test
    public void threadListsFilterByOwnerAndRecycleFlagNewestFirst() {
        MessageMetaQuery q = MessageMetaQuery.getInstance();
        MessageMeta old = meta("a@x", "old", 1000, false, 9000);
        MessageMeta recent = meta("a@x", "recent", 3000, false, 5000);
        MessageMeta binned = meta("a@x", "binned", 2000, true, 0);
        meta("b@x", "other", 4000, false, 0);
        // Not recycled, newest received first: recent (3000) comes before old (1000), and binned
        // and b@x's row are left out.
        assertEquals(Arrays.asList(recent, old), q.listNotRecycledByOwners(Arrays.asList("a@x")));
        assertEquals(Arrays.asList(binned), q.listRecycledByOwners(Arrays.asList("a@x")));
        // The delayed list puts old (received 1000, delay 9000) before recent (received 3000,
        // delay 5000); binned has no delay.
        assertEquals(Arrays.asList(old, recent), q.listDelayedByOwners(Arrays.asList("a@x")));
        // Only the binned meta has that title, and it is recycled, so the list is empty.
        assertEquals(Arrays.asList(), q.listNotRecycled("a@x", "t1", "binned"));
        // The lists compare by identity: MailAccountSync and MailManager put metas of several
        // queries in one Set, which needs one object per row (the session's identity scope).
    }

    @Test
    public void starredMailNewestFirstAndDelayRecordsEarliestFirst() {
        MailMessageInfoQuery q = MailMessageInfoQuery.getInstance();
        List<MailMessageInfo> starred = new ArrayList<>();
        // Rows 0 to 2 belong to a@x and row 3 to b@x. Row 1 is not collected and only row 0 is
        // loaded. Adding at index 0 builds [row 2, row 0], newest first, and rows 1 and 2 are the
        // two unloaded a@x rows.
        for (int i = 0; i < 4; i++) {
            MailMessageInfo m = new MailMessageInfo();
            m.setOwnerEmail(i == 3 ? "b@x" : "a@x");
            m.setReceivedDate(new Date(1000L * i));
            m.setHasCollect(i != 1);
            m.setLoaded(i == 0);
            q.insertInfo(m);
            if (i != 1 && i != 3) starred.add(0, m);
        }
        assertEquals(starred, q.listCollected(Arrays.asList("a@x")));
        assertEquals(2, q.countUnloaded("a@x"));

        MailDelayStore d = MailDelayStore.getInstance();
        DaoSession s = GreenDaoManager.getInstance().getSession();
        MailRecord late = new MailRecord("a@x", "late", "t", new Date(9000), 1, "m1");
        MailRecord early = new MailRecord("a@x", "early", "t", new Date(2000), 1, "m2");
        s.getMailDelayInfoDao().insert(late);
        s.getMailDelayInfoDao().insert(early);
        s.getMailDelayInfoDao().insert(new MailRecord("a@x", "remind", "t", new Date(1000), 0, "m3"));
        // Type 1 records of a@x, earliest date first: early (2000) before late (9000). The type 0
        // record at 1000 is left out.
        assertEquals(Arrays.asList(early, late), d.queryOrderedByEmailAndType("a@x", 1));
    }

    @Test
    public void contactsAccountsAndFilesFilterByTheirFlags() {
        MailContactStore c = MailContactStore.getInstance();
        MailContactInfo active = new MailContactInfo(null, "a@x", "bob@y", "Bob", 0, 1, "B", false);
        MailContactInfo removed = new MailContactInfo(null, "a@x", "eve@y", "Eve", 1, 1, "E", false);
        MailContactInfo self = new MailContactInfo(null, "b@x", "a@x", "A", 0, 1, "A", false);
        c.insert(active);
        c.insert(removed);
        c.insert(self);
        // Only active comes back for a@x: removed has 1 where active has 0 in the fifth argument,
        // and self belongs to b@x.
        assertEquals(Arrays.asList(active), c.queryActiveByOwner("a@x"));
        assertEquals(Arrays.asList(active), c.getContactsExcluding(new ArrayList<>(Arrays.asList("a@x", "b@x"))));
        assertEquals(Arrays.asList(active), c.searchContacts(Arrays.asList("a@x"), "bo"));

        MailAccountStore a = MailAccountStore.getInstance();
        MailAccountInfo done = new MailAccountInfo("a@x", 1, "a@x", "p", null, "A");
        done.setFinishLoad(true);
        MailAccountInfo pending = new MailAccountInfo("a@x", 1, "c@x", "p", null, "C");
        a.save(done);
        a.save(pending);
        // Both accounts share owner a@x, but only done has setFinishLoad(true), and each query
        // returns just one of them.
        assertEquals(Arrays.asList(done), a.queryFinishedByOwner("a@x"));
        assertEquals(Arrays.asList(pending), a.queryUnfinishedByOwner("a@x"));

        MailFile inline = new MailFile(null, "42", "<m1>", 0, 10, "image/png", "a.png", "", "a@x", "INBOX", "s",
                false, new Date(), "1", "t", true, "u", "c", false, false);
        MailFile attached = new MailFile(null, "42", "<m1>", 0, 10, "text/plain", "b.txt", "", "a@x", "INBOX", "s",
                false, new Date(), "2", "t", false, "u", "c", false, true);
        MailFileStore.getInstance().insertAll(Arrays.asList(inline, attached));
        // Both files share uid "42", message ID <m1> and folder INBOX. inline has true in the
        // sixteenth argument and attached in the last, and the inline and attachment queries each
        // return one of them.
        assertEquals(Arrays.asList(inline, attached), MailFileStore.getInstance().queryByUidAndFolder("a@x", 42L, "INBOX"));
        assertEquals(Arrays.asList(inline), MailFileStore.getInstance().queryInlineFiles("a@x", "<m1>", "INBOX"));
        assertEquals(Arrays.asList(attached), MailFileStore.getInstance().queryAttachments("a@x", "<m1>", "INBOX"));
    }
}
