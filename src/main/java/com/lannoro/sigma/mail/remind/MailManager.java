/*
 * Runs mail work for the UI off the main thread: each request method calls the callback's onStart,
 * wraps one piece of work in an RxJava Observable that runs on the io scheduler, and delivers the
 * single result on the Android main thread through a CallbackSubscriber, which calls onSuccess or
 * onError and then onFinish. Network work opens a MailAccountSync driver for one account, does its
 * job and closes it; login, send and delete go through retryWhen with RetryWithDelay and turn a
 * connect failure on their third call into a result with success false. Local work reads and
 * writes greenDAO tables of messages and of MessageMeta rows, which group messages by owner, track
 * id and title. The meta rows keep their counts, unread counts and recycle state in step when
 * messages are recycled, restored or read. Running subscribers are kept in a shared list under
 * their tag, so cancelRequests can drop the pending callbacks of one caller.
 */
package com.lannoro.sigma.mail.remind;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.zalvafen.MailException;
import com.zalvafen.ServerType;
import com.lannoro.lib.retry.RetryWithDelay;
import com.lannoro.sigma.application.CustomApplication;
import com.lannoro.sigma.dao.GreenDaoManager;
import com.lannoro.sigma.dao.MailAccountInfoDao;
import com.lannoro.sigma.dao.MailMessageInfoDao;
import com.lannoro.sigma.dao.MessageMetaDao;
import com.lannoro.sigma.log.AppLog;
import com.lannoro.sigma.mail.model.MailAccountInfo;
import com.lannoro.sigma.mail.model.MailFile;
import com.lannoro.sigma.mail.model.MailMessageInfo;
import com.lannoro.sigma.mail.model.MailSenderInfo;
import com.lannoro.sigma.mail.model.MessageMeta;
import com.lannoro.sigma.mail.store.MailAccountStore;
import com.lannoro.sigma.mail.store.MailAccountSync;
import com.lannoro.sigma.mail.store.MailTransport;
import com.lannoro.sigma.util.ErrorReporter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 邮件管理器单例类，邮件的中级业务层，从界面线程中新建子线程去访问MDA，访问结果再跳回请求的界面线程
 */
public class MailManager {
    /**
     * DAO for the MessageMeta table, taken from the greenDAO session when the singleton is built,
     * so GreenDaoManager must already have a session when MailManager is first loaded; every meta
     * query and refresh below shares it.
     */
    private MessageMetaDao messageMetaDao = GreenDaoManager.getInstance().getSession().getMessageMetaDao();
    /**
     * DAO for stored messages. updateSendStatus and queryMessagesByFolder fetch the message DAO
     * from the session themselves; the other methods use this field.
     */
    private MailMessageInfoDao messageInfoDao = GreenDaoManager.getInstance().getSession().getMailMessageInfoDao();
    /**
     * Built eagerly when the class loads, so every caller of getInstance shares one instance and
     * one subscriptions list.
     */
    private static MailManager INSTANCE = new MailManager();

    public static MailManager getInstance() {
        return INSTANCE;
    }

    /**
     * Subscribers whose request is still running: added in onStart, removed on the first onNext or
     * onError, or by cancelRequests. Every access locks on the list itself, because callers and
     * the main-thread delivery both reach it.
     */
    final ArrayList<CallbackSubscriber> subscriptions = new ArrayList<>();

    /**
     * Bridges one Observable to a MailCallback and registers itself under the request's tag so the
     * request can be cancelled. onCompleted does nothing because every call body here ends in
     * exactly one onNext or one onError. onNext already deregisters the subscriber and ends the
     * callback with onFinish.
     */
    class CallbackSubscriber<T> extends Subscriber<T> {

        /**
         * Compared with equals in cancelRequests and not used otherwise.
         */
        private Object mTag;
        private MailCallback<T> callback;

        public CallbackSubscriber(Object tag, MailCallback<T> callback) {
            this.mTag = tag;
            this.callback = callback;
        }

        public Object getTag() {
            return mTag;
        }

        @Override
        public void onStart() {
            // Runs when subscribe is called, before the work starts, so a request can be cancelled
            // from the moment it is made.
            addSubscription(this);
        }

        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable e) {
            // Arrives on the main thread because of observeOn; the subscriber leaves the list
            // first, then the callback gets onError followed by onFinish.
            removeSubscription(this);
            callback.onError(e);
            callback.onFinish();
        }

        @Override
        public void onNext(T t) {
            // Removed on the first item, so a later cancelRequests with the same tag no longer
            // touches it; onSuccess is followed by onFinish, as in onError.
            removeSubscription(this);
            callback.onSuccess(t);
            callback.onFinish();
        }
    }

    //登陆邮箱
    public void login(final Object tag, final Context context, final MailAccountInfo account, final MailCallback<JSONObject> callback) {
        // Called on the caller's thread before the Observable is built, so onStart comes before
        // any result.
        callback.onStart();

        final Observable<JSONObject> observable = Observable.create(new Observable.OnSubscribe<JSONObject>() {

            // Lives on the OnSubscribe, which retryWhen subscribes to again for each retry, so the
            // count carries across attempts: 1 on the first call, 3 on the third.
            private int count = 0;

            @Override
            public void call(Subscriber<? super JSONObject> subscriber) {
                AppLog.error("MailManager", " login ... ");
                count++;
                // A new driver for each attempt; the finally block closes it whether connect
                // succeeds, fails or throws.
                MailTransport driver = new MailAccountSync(context, account);
                try {
                    if (driver.connect()) {
                        // Only an account still set to the default type takes the type the driver
                        // detected; the account object passed in is changed in place.
                        if (account.getType() == ServerType.ServerTypeDefault)
                            account.setType(driver.type());
                        JSONObject json;
                        json = new JSONObject();
                        json.put("success", true);
                        subscriber.onNext(json);
                        subscriber.onCompleted();
                    } else {
                        // On the first two failed connects the error below is handed to retryWhen.
                        // On the third, the failure is emitted as a normal result with the
                        // driver's error code and its message, so the callback gets onSuccess with
                        // success false rather than onError.
                        if (count == 3) {
                            JSONObject json;
                            json = new JSONObject();
                            json.put("success", false);
                            json.put("errorCode", driver.error());
                            // The error value is cast to int for
                            // MailException.messageForErrorCode, while errorCode holds it uncast.
                            json.put("errorMessage", MailException.messageForErrorCode((int) driver.error()));
                            subscriber.onNext(json);
                            subscriber.onCompleted();
                            AppLog.error("MailManager", "Login errorCode" + driver.error());
                            ErrorReporter.logInfo(account.getEmail(), "Login errorCode " + driver.error());
                        } else {
                            subscriber.onError(new RuntimeException("Login errorCode " + driver.error()));
                        }
                    }
                } catch (JSONException e) {
                    // A JSON failure is also sent as an error and so also goes through retryWhen,
                    // whatever count has reached.
                    e.printStackTrace();
                    subscriber.onError(e);
                } finally {
                    driver.close();
                }
            }
        });

        // subscribeOn runs call on the io scheduler and observeOn moves delivery to the main
        // thread, so every callback method except onStart runs there.
        observable.retryWhen(new RetryWithDelay(3, 5000))//重试3次，间隔5秒
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CallbackSubscriber<>(tag, callback));
    }

    //发送邮件
    public void sendMessage(final Object tag, final Context context, final MailSenderInfo senderInfo, final List<MailFile> files, final boolean markRead, final int delaySendTime, final String remindName, final long alertTime,
                            final MailCallback<JSONObject> callback) {
        callback.onStart();

        final Observable<JSONObject> observable = Observable.create(new Observable.OnSubscribe<JSONObject>() {
            // Counts calls across retries as in login; here a count of 3 or more ends retrying
            // with a failed result.
            private int count = 0;

            @Override
            public void call(Subscriber<? super JSONObject> subscriber) {
                count++;
                // Finds the sending account by the sender address with unique(), which expects at
                // most one account row per email.
                MailAccountInfo mailAccountInfo = GreenDaoManager.getInstance().getSession().getMailAccountInfoDao().queryBuilder().where(MailAccountInfoDao.Properties.Email.eq(senderInfo.getFromAddress())).build().unique();
                if (mailAccountInfo == null) {
                    // No account sends from this address: marked failed and answered as after the
                    // last failed connect, so the caller hears of it.
                    updateSendStatus(senderInfo.getFromAddress(), senderInfo.getSendMessageId(), -1);
                    ArrayMap<String, Object> failed = new ArrayMap<>();
                    failed.put("success", false);
                    failed.put("messageId", senderInfo.getSendMessageId());
                    subscriber.onNext(new JSONObject(failed));
                    subscriber.onCompleted();
                    return;
                }
                MailTransport driver = new MailAccountSync(context, mailAccountInfo);
                try {
                    if (driver.connect()) {
                        // A uid of 0 or more counts as sent and a negative one as failed. The
                        // local rows are updated with that uid before any result is emitted, so
                        // the stored send state is already set when the callback runs.
                        long uid = driver.sendMail(senderInfo, files, markRead, delaySendTime, remindName, alertTime);
                        boolean success = uid >= 0;
                        //更新消息的uid和发送状态
                        updateSendStatus(mailAccountInfo.getEmail(), senderInfo.getSendMessageId(), uid);

                        JSONObject json;
                        // Both branches report the same messageId, and only the success flag
                        // differs.
                        if (success) {
                            json = new JSONObject();
                            json.put("success", true);
                            json.put("messageId", senderInfo.getSendMessageId());
                            subscriber.onNext(json);
                            subscriber.onCompleted();
                        } else {
                            json = new JSONObject();
                            json.put("success", false);
                            json.put("messageId", senderInfo.getSendMessageId());
                            subscriber.onNext(json);
                            subscriber.onCompleted();
                        }
                    } else {
                        // Unlike login, which tests for exactly 3, this ends on 3 or more. The
                        // rows are marked failed with uid -1, the same as a negative sendMail
                        // result would mark them.
                        if (count >= 3) {
                            updateSendStatus(mailAccountInfo.getEmail(), senderInfo.getSendMessageId(), -1);
                            JSONObject json;
                            json = new JSONObject();
                            json.put("success", false);
                            json.put("messageId", senderInfo.getSendMessageId());
                            subscriber.onNext(json);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new RuntimeException("Send messag errorCode " + driver.error()));
                        }
                    }
                } catch (Exception e) {
                    // Any exception, from sendMail or the JSON calls, goes out as an error and
                    // through retryWhen, whatever count has reached.
                    e.printStackTrace();
                    subscriber.onError(e);
                } finally {
                    driver.close();
                }
            }
        });

        observable.retryWhen(new RetryWithDelay(3, 5000))//重试3次，间隔5秒
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CallbackSubscriber<>(tag, callback));
    }

    //删除邮件
    public void deleteMessages(final Object tag, final Context context, final ArrayList<MailMessageInfo> mailMessageInfos, final MailCallback<JSONObject> callback) {
        callback.onStart();

        final Observable<JSONObject> observable = Observable.create(new Observable.OnSubscribe<JSONObject>() {
            // Attempt counter kept across retries as in login; a failed connect on exactly the
            // third call ends with a result.
            private int count = 0;

            @Override
            public void call(Subscriber<? super JSONObject> subscriber) {
                count++;
                // An empty list emits success. All messages are assumed to belong to the owner of
                // the first one, since a single account connection serves the whole list.
                if (mailMessageInfos.size() > 0) {
                    // The owner is looked up in the current CustomApplication session; with no
                    // session the account stays null.
                    MailAccountInfo mailAccountInfo = null;
                    if (CustomApplication.getSession() != null) {
                        mailAccountInfo = CustomApplication.getSession().findAccount(mailMessageInfos.get(0).getOwnerEmail());
                    }
                    if (mailAccountInfo == null) {
                        // Not in the session: a failed result, so the caller's callback finishes.
                        subscriber.onNext(new JSONObject(java.util.Collections.singletonMap("success", false)));
                        subscriber.onCompleted();
                        return;
                    }
                    MailTransport driver = new MailAccountSync(context, mailAccountInfo);
                    try {
                        if (driver.connect()) {
                            // The loop below reads collectFlags as uid to Boolean and counts each
                            // false value as a failed deletion; an entry with true is treated as
                            // deleted.
                            Map<Long, Boolean> flags = driver.collectFlags(mailMessageInfos);
                            // An empty flags map has no failed uid, so it emits success.
                            List<Long> failed = new ArrayList<>();
                            boolean success = true;//删除成功的标识
                            //检查仍然有deleted标识的uid
                            for (Map.Entry<Long, Boolean> entry : flags.entrySet()) {
                                if (!entry.getValue()) {
                                    failed.add(entry.getKey());
                                    success = false;
                                }
                            }

                            JSONObject json = new JSONObject();
                            if (success) {
                                json.put("success", true);
                                subscriber.onNext(json);
                                subscriber.onCompleted();
                            } else {
                                json.put("success", false);
                                // Failed uids are joined with commas and the trailing comma is
                                // removed: uids 12 and 15 give "12,15". failed is never empty here
                                // because success only turns false after an add, so deleteCharAt
                                // always has a character to remove.
                                StringBuilder messageIds = new StringBuilder();
                                for (Long id : failed) {
                                    messageIds.append(id + ",");
                                }
                                messageIds.deleteCharAt(messageIds.length() - 1);
                                json.put("messageId", messageIds);
                                subscriber.onNext(json);
                                subscriber.onCompleted();
                            }
                        } else {
                            // On the third failed connect a failed result is emitted instead of an
                            // error, which ends retries; its messageId is empty because no uids
                            // were collected on this path.
                            if (count == 3) {
                                JSONObject json = new JSONObject();
                                json.put("success", false);
                                StringBuilder messageIds = new StringBuilder();
                                if (messageIds.length() > 0) messageIds.deleteCharAt(messageIds.length() - 1);
                                json.put("messageId", messageIds);
                                subscriber.onNext(json);
                                subscriber.onCompleted();
                            } else {
                                subscriber.onError(new RuntimeException("delete messag errorCode " + driver.error()));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        subscriber.onError(e);
                    } finally {
                        driver.close();
                    }
                } else {
                    subscriber.onNext(new JSONObject(java.util.Collections.singletonMap("success", true)));
                    subscriber.onCompleted();
                }
            }
        });

        observable.retryWhen(new RetryWithDelay(3, 5000))//重试3次，间隔5秒
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CallbackSubscriber<>(tag, callback));
    }

    //更新发送状态
    private void updateSendStatus(String ownerEmail, String messageId, long uid) {
        // Fetches the message DAO from the session on each call rather than using the
        // messageInfoDao field.
        MailMessageInfoDao messageDao = GreenDaoManager.getInstance().getSession().getMailMessageInfoDao();
        // Every stored row with this owner and message id is updated, so duplicates of one
        // outgoing message all get the same state; no match means no write.
        List<MailMessageInfo> sendingMessages = messageDao.queryBuilder().where(MailMessageInfoDao.Properties.OwnerEmail.eq(ownerEmail), MailMessageInfoDao.Properties.MessageID.eq(messageId)).list();
        if (!sendingMessages.isEmpty()) {
            // A uid of 0 or more is a successful send: rows get sendFailed false, the uid, and
            // local true. A negative uid such as -1 only sets sendFailed true and leaves the old
            // uid and local flag as they were.
            boolean success = uid >= 0;
            for (MailMessageInfo sendingMessage : sendingMessages) {
                sendingMessage.setSendFailed(!success);
                if (success) {
                    sendingMessage.setMailUid(uid);
                    sendingMessage.setLocal(true);
                }
            }
            // All changed rows are written in one transaction.
            messageDao.updateInTx(sendingMessages);
        }
    }

    //查询消息元数据
    public void queryMetasByOwners(final Object tag, final List<String> owners, final MailCallback<List<MessageMeta>> callback) {
        callback.onStart();

        final Observable<List<MessageMeta>> observable = Observable.create(new Observable.OnSubscribe<List<MessageMeta>>() {
            @Override
            public void call(Subscriber<? super List<MessageMeta>> subscriber) {
                // Reads only local metas: those of any listed owner that are not in the recycle
                // state, newest received first. No retry is set up for this read.
                subscriber.onNext(messageMetaDao.queryBuilder()
                        .orderDesc(MessageMetaDao.Properties.ReceivedDate)
                        .where(MessageMetaDao.Properties.OwnerEmail.in(owners), MessageMetaDao.Properties.HasRecycle.eq(false))
                        .build().list());
                subscriber.onCompleted();
            }
        });

        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CallbackSubscriber<>(tag, callback));

    }

    //标记消息已读
    public void markMessageRead(final Object tag, final MailAccountInfo account, final MailMessageInfo info, final MailCallback<Boolean> callback) {
        // Delegates to markMessagesRead with a one-element list.
        markMessagesRead(tag, account, Arrays.asList(info), callback);
    }

    //标记消息集合已读
    public void markMessagesRead(final Object tag, final MailAccountInfo account, final List<MailMessageInfo> infos, final MailCallback<Boolean> callback) {
        callback.onStart();

        final Observable<Boolean> observable = Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                // Uses the application context instead of a caller's context; the driver is closed
                // below whether or not connect succeeded.
                MailTransport driver = new MailAccountSync(CustomApplication.getInstance(), account);
                // When connect fails, no meta is refreshed and true is still emitted below, so
                // true means the request finished, not that messages were marked.
                if (driver.connect()) {
                    driver.markMessagesRead(infos);
                    String ownerEmail = account.getEmail();
                    // A set, so metas that are equal under MessageMeta's equality are refreshed
                    // only once even when several messages match them.
                    Set<MessageMeta> metas = new HashSet<>();
                    for (MailMessageInfo mailInfo : infos) {
                        // Each message is matched to its non-recycled metas by owner, track id and
                        // title, the same key every meta query in this class groups by.
                        metas.addAll(messageMetaDao.queryBuilder().where(MessageMetaDao.Properties.OwnerEmail.eq(ownerEmail),
                                MessageMetaDao.Properties.TrackId.eq(mailInfo.getTrackId()),
                                MessageMetaDao.Properties.Title.eq(mailInfo.getTitle()),
                                MessageMetaDao.Properties.HasRecycle.eq(false))
                                .build().list());
                    }
                    if (!metas.isEmpty()) {
                        // refreshMetas takes the account's unshifted added date and applies
                        // MailAccountSync.minusOneYear itself, the same shift getSyncTime applies.
                        refreshMetas(account.getAddedDate(), new ArrayList<>(metas));
                    }
                }
                driver.close();
                subscriber.onNext(true);
                subscriber.onCompleted();
            }
        });

        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CallbackSubscriber<>(tag, callback));
    }

    //取消标记未读
    public void unmarkMetas(final Object tag, final List<MessageMeta> metas, final MailCallback<Boolean> callback) {
        callback.onStart();

        final Observable<Boolean> observable = Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                // Unread messages grouped by owner email, so each account gets one connection for
                // all of its messages.
                Map<String, List<MailMessageInfo>> ownerMap = new ArrayMap<>();
                for (MessageMeta meta : metas) {
                    // Finds the unread messages behind this meta by owner, track id and title;
                    // neither the expunged flag nor the folder type is filtered here.
                    List<MailMessageInfo> message = messageInfoDao.queryBuilder().where(
                            MailMessageInfoDao.Properties.OwnerEmail.eq(meta.getOwnerEmail()),
                            MailMessageInfoDao.Properties.TrackId.eq(meta.getTrackId()),
                            MailMessageInfoDao.Properties.Title.eq(meta.getTitle()),
                            MailMessageInfoDao.Properties.Unread.eq(true)
                    ).build().list();
                    if (!message.isEmpty()) {
                        // An owner seen before gets the new messages appended to its existing
                        // list.
                        List<MailMessageInfo> allMessages = ownerMap.get(meta.getOwnerEmail());
                        if (allMessages == null) allMessages = new ArrayList<>();
                        allMessages.addAll(message);
                        ownerMap.put(meta.getOwnerEmail(), allMessages);
                    }
                    // Every meta is reset to zero unread and unchecked, even when no unread
                    // message was found for it or the server call below fails; the reset is saved
                    // at the end.
                    meta.setUnreadMessageCount(0);
                    meta.setChecked(false);
                }
                if (!ownerMap.isEmpty()) {
                    MailAccountInfoDao accountInfoDao = GreenDaoManager.getInstance().getSession().getMailAccountInfoDao();
                    for (Map.Entry<String, List<MailMessageInfo>> entry : ownerMap.entrySet()) {
                        if (entry.getValue().size() > 0) {
                            // unique() expects one account row per email, and the driver is opened
                            // with the row as found.
                            MailAccountInfo account = accountInfoDao.queryBuilder()
                                    .where(MailAccountInfoDao.Properties.Email.eq(entry.getKey()))
                                    .build().unique();
                            MailTransport driver = new MailAccountSync(CustomApplication.getInstance(), account);
                            // A failed connect is passed over, and the loop moves on to the next
                            // owner.
                            if (driver.connect()) {
                                driver.markMessagesRead(entry.getValue());
                            }
                            driver.close();
                        }
                    }
                }
                // Metas are saved in one transaction after all server calls; true is emitted
                // whatever those calls did.
                if (metas.size() > 0) messageMetaDao.updateInTx(metas);
                subscriber.onNext(true);
                subscriber.onCompleted();
            }
        });

        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CallbackSubscriber<>(tag, callback));
    }

    //获取附件
    public void fetchAttachment(final Object tag, final MailAccountInfo account, final MailFile file, final MailCallback<Boolean> callback) {
        callback.onStart();

        final Observable<Boolean> observable = Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                MailTransport driver = new MailAccountSync(CustomApplication.getInstance(), account);
                // addAttachment is only tried after a successful connect; in both cases the driver
                // is closed before the result is computed.
                if (driver.connect()) {
                    driver.addAttachment(file);
                }
                driver.close();
                // true only when the file is now on disk.
                subscriber.onNext(file.getFile() != null && file.getFile().exists());
                subscriber.onCompleted();
            }
        });

        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CallbackSubscriber<>(tag, callback));
    }

    /**
     * Moves each given meta, and the messages it groups, into the recycle state through
     * updateMetaRead(meta, true), one after another on the io thread, and reports true once all
     * are done.
     */
    public void recycleMetas(final Object tag, final List<MessageMeta> metas, final MailCallback<Boolean> callback) {
        callback.onStart();

        final Observable<Boolean> observable = Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                for (MessageMeta meta : metas) {
                    updateMetaRead(meta, true);
                }
                subscriber.onNext(true);
                subscriber.onCompleted();
            }
        });

        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CallbackSubscriber<>(tag, callback));
    }

    /**
     * Loads the meta with this id and takes it and its messages out of the recycle state; an
     * unknown id yields null, which updateMetaRead ignores, and true is still reported.
     */
    public void restoreMeta(final Object tag, final Long id, final MailCallback<Boolean> callback) {
        callback.onStart();

        final Observable<Boolean> observable = Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                MessageMeta meta = messageMetaDao.queryBuilder()
                        .where(MessageMetaDao.Properties.Id.eq(id))
                        .build().unique();
                updateMetaRead(meta, false);
                subscriber.onNext(true);
                subscriber.onCompleted();
            }
        });

        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CallbackSubscriber<>(tag, callback));
    }

    /**
     * Recycles one message and updates or creates the metas of its thread through
     * updateMessageRead; a null message changes nothing and true is still reported.
     */
    public void recycleMessage(final Object tag, final MailMessageInfo message, final MailCallback<Boolean> callback) {
        callback.onStart();

        final Observable<Boolean> observable = Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                updateMessageRead(message, true);
                subscriber.onNext(true);
                subscriber.onCompleted();
            }
        });

        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CallbackSubscriber<>(tag, callback));
    }

    /**
     * Reads stored messages for one owner and folder name, newest first, with no network access
     * and no filter on the expunged flag.
     */
    public void queryMessagesByFolder(final Object tag, final String ownerEmail, final String folderName, final MailCallback<List<MailMessageInfo>> callback) {
        callback.onStart();

        final Observable<List<MailMessageInfo>> observable = Observable.create(new Observable.OnSubscribe<List<MailMessageInfo>>() {
            @Override
            public void call(Subscriber<? super List<MailMessageInfo>> subscriber) {
                subscriber.onNext(GreenDaoManager.getInstance().getSession().getMailMessageInfoDao().queryBuilder()
                        .orderDesc(MailMessageInfoDao.Properties.ReceivedDate)
                        .where(MailMessageInfoDao.Properties.OwnerEmail.eq(ownerEmail),
                                MailMessageInfoDao.Properties.FolderName.eq(folderName))
                        .build()
                        .list());
                subscriber.onCompleted();
            }
        });

        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CallbackSubscriber<>(tag, callback));
    }

    /**
     * Fetches messages from the server for one folder. Unlike login, send and delete there is no
     * retry, so a failed connect or any exception reaches the callback's onError at once.
     */
    public void loadMessages(final Object tag, final boolean sent, final MailAccountInfo account, final String folder, final MailCallback<List<MailMessageInfo>> callback) {
        callback.onStart();

        final Observable<List<MailMessageInfo>> observable = Observable.create(new Observable.OnSubscribe<List<MailMessageInfo>>() {
            @Override
            public void call(Subscriber<? super List<MailMessageInfo>> subscriber) {
                MailTransport driver = new MailAccountSync(CustomApplication.getInstance(), account);
                try {
                    if (driver.connect()) {
                        // The list from fetchMessages is passed on as returned; this method writes
                        // nothing to the local tables itself.
                        subscriber.onNext(driver.fetchMessages(sent, folder, 20));
                        subscriber.onCompleted();
                    } else {
                        subscriber.onError(new RuntimeException("Load messages errorCode " + driver.error()));
                    }
                } catch (Exception e) {
                    subscriber.onError(e);
                } finally {
                    driver.close();
                }
            }
        });

        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CallbackSubscriber<>(tag, callback));
    }

    /**
     * Sets a message's expunged flag to read and, when the message falls inside the sync window,
     * brings the metas of its thread into line.
     */
    private void updateMessageRead(MailMessageInfo message, boolean read) {
        if (message != null) {
            // read doubles as the recycle state: true expunges the message and marks any meta
            // created for it as recycled.
            boolean shouldRemove = read;
            Date syncDate = getSyncTime(message.getOwnerEmail());//新邮件同步时间
            message.setExpunged(shouldRemove);

            // The message is saved before any counting, so the counts taken through refreshMeta
            // already see its new flag.
            messageInfoDao.updateInTx(message);
            // A message received before the getSyncTime cutoff is saved, but no meta is touched.
            if (!message.getReceivedDate().before(syncDate)) {
                // True when no meta of this thread has the target recycle state yet, so one must
                // be created. Example: recycling the only message of a thread whose one meta is
                // not recycled gives a count of 0, so containsChange is true.
                boolean containsChange = messageMetaDao.queryBuilder().where(
                        MessageMetaDao.Properties.OwnerEmail.eq(message.getOwnerEmail()),
                        MessageMetaDao.Properties.TrackId.eq(message.getTrackId()),
                        MessageMetaDao.Properties.Title.eq(message.getTitle()),
                        MessageMetaDao.Properties.HasRecycle.eq(shouldRemove)
                ).count() <= 0;
                List<MessageMeta> metas = messageMetaDao.queryBuilder().where(
                        MessageMetaDao.Properties.OwnerEmail.eq(message.getOwnerEmail()),
                        MessageMetaDao.Properties.TrackId.eq(message.getTrackId()),
                        MessageMetaDao.Properties.Title.eq(message.getTitle())
                ).build().list();
                // Every existing meta of the thread, in either state, is recounted; in the example
                // the unrecycled meta now has 0 messages, so refreshMeta deletes it.
                for (MessageMeta meta : metas) refreshMeta(meta, syncDate);
                if (containsChange) {
                    // The new meta is built from the message and inserted with the target state;
                    // refreshMeta does not recount it here.
                    MessageMeta meta = new MessageMeta(message);
                    meta.setHasRecycle(shouldRemove);
                    messageMetaDao.insert(meta);
                }
            }
        }
    }

    /**
     * Moves a thread's meta and its messages into or out of the recycle state, handles reminder
     * alarms, merges duplicate metas of the thread into one and recounts it; a null meta changes
     * nothing.
     */
    private void updateMetaRead(MessageMeta meta, boolean read) {
        if (meta != null) {
            // A meta with a delay time has its alarm cancelled on every call, whether recycling or
            // restoring.
            if (meta.getDelayTime() != null)
                AlarmScheduler.getInstance().cancelAlarm(meta, CustomApplication.getInstance());
            boolean shouldRemove = read;
            Date syncDate = getSyncTime(meta.getOwnerEmail());//新邮件同步时间
            // Fetches the thread's messages inside the window that are in the opposite state:
            // recycling picks those with expunged false, restoring those with expunged true, and
            // the loop flips each one.
            List<MailMessageInfo> allMessages = queryMessages(meta.getOwnerEmail(), syncDate, meta.getTrackId(), meta.getTitle(), !shouldRemove);
            if (!allMessages.isEmpty()) {
                for (MailMessageInfo message : allMessages) {
                    message.setExpunged(read);
                    // Only when recycling: a message with a delay send time is passed to
                    // MailRemindManager with 1, and one with only a remind time with 2; a message
                    // with both takes the delay-send branch.
                    if (read && (message.getDelaySendTime() != null || message.getRemindTime() != null)) {
                        if (message.getDelaySendTime() != null) {
                            MailRemindManager.getInstance().handleReminderAlarm(message, CustomApplication.getInstance(), 1);
                        } else {
                            MailRemindManager.getInstance().handleReminderAlarm(message, CustomApplication.getInstance(), 2);
                        }
                    }
                }
                messageInfoDao.updateInTx(allMessages);//更新所有符合条件的消息
            }

            // All metas of the thread, whatever their recycle state, so duplicates can be merged.
            List<MessageMeta> allMetas = messageMetaDao.queryBuilder().where(
                    MessageMetaDao.Properties.OwnerEmail.eq(meta.getOwnerEmail()),
                    MessageMetaDao.Properties.TrackId.eq(meta.getTrackId()),
                    MessageMetaDao.Properties.Title.eq(meta.getTitle())
            ).build().list();
            // Keeps the meta with the latest received date and deletes the rest, switching meta to
            // a newer row when one turns up. Example: meta A received at time 1, stored B at 3 and
            // C at 2: B is newer, so A is deleted and meta becomes B; C is older than B, so C is
            // deleted.
            if (allMetas.size() > 1) {
                for (MessageMeta storeMeta : allMetas) {
                    // Skips the row that is meta itself; a meta with no id yet is compared against
                    // every stored row.
                    if (meta.getId() == null || !meta.getId().equals(storeMeta.getId())) {
                        // On equal received dates the current meta is kept and the stored row is
                        // deleted.
                        if (meta.getReceivedDate().before(storeMeta.getReceivedDate())) {
                            messageMetaDao.delete(meta);
                            meta = storeMeta;
                        } else {
                            messageMetaDao.delete(storeMeta);
                        }
                    }
                }
            }
            // The surviving meta takes the target state before the recount, because refreshMeta
            // counts only messages whose expunged flag equals hasRecycle.
            meta.setHasRecycle(shouldRemove);
            refreshMeta(meta, syncDate);//更新原来的Meta
        }
    }

    //新邮件同步时间
    private Date getSyncTime(String ownerEmail) {
        // The cutoff starts from the stored account's added date, or from the current time when no
        // account is stored for this owner. The result of MailAccountSync.minusOneYear is the
        // lower bound on received date for all meta counting.
        MailAccountInfo account = MailAccountStore.getInstance().queryByEmail(ownerEmail);
        Date syncDate = account != null ? account.getAddedDate() : new Date();
        return MailAccountSync.minusOneYear(syncDate);
    }

    /**
     * Recounts a meta's messages in its own recycle state after the given date; a meta left with
     * no messages is deleted if stored, otherwise its counts and latest preview are saved.
     */
    private void refreshMeta(MessageMeta meta, Date date) {
        int creator = countMessages(meta.getOwnerEmail(), date, meta.getTrackId(), meta.getTitle(), false, meta.hasRecycle());
        if (creator <= 0) {
            // A meta without an id was never inserted, so there is no row to delete and it is just
            // left unsaved.
            if (meta.getId() != null)
                messageMetaDao.delete(meta);
        } else {
            // unread counts unread rows, within the same recycle state as the meta.
            int unread = countMessages(meta.getOwnerEmail(), date, meta.getTrackId(), meta.getTitle(), true, meta.hasRecycle());
            // The preview comes from the newest non-expunged message whatever the meta's state, so
            // for a recycled meta latest can be null and newMessage then keeps its old value.
            MailMessageInfo latest = queryLatestMessage(meta.getOwnerEmail(), date, meta.getTrackId(), meta.getTitle());
            if (latest != null) {//latest不为空
                meta.setNewMessage(latest.getMessage());
            }
            meta.setMessageCount(creator);
            meta.setUnreadMessageCount(unread);
            messageMetaDao.update(meta);
        }
    }

    /**
     * Lists a thread's messages after the date whose expunged flag equals remained, limited to
     * folder types 1 and 2 like the count and latest queries, so all three look at the same rows.
     */
    private List<MailMessageInfo> queryMessages(String ownerEmail, Date date, String trackId, String title, boolean remained) {
        return messageInfoDao.queryBuilder()
                .where(
                        MailMessageInfoDao.Properties.OwnerEmail.eq(ownerEmail),
                        MailMessageInfoDao.Properties.TrackId.eq(trackId),
                        MailMessageInfoDao.Properties.Title.eq(title),
                        MailMessageInfoDao.Properties.Expunged.eq(remained),
                        MailMessageInfoDao.Properties.ReceivedDate.gt(date),
                        MailMessageInfoDao.Properties.FolderType.in(Arrays.asList(1, 2))
                )
                .build()
                .list();
    }

    /**
     * Recounts the given metas as not recycled, from a raw account date that it shifts itself,
     * then saves them in one transaction; unlike refreshMeta it never deletes a meta or sets its
     * preview, so a count of 0 is simply stored.
     */
    private void refreshMetas(Date date, List<MessageMeta> metas) {
        if (!metas.isEmpty()) {
            // Reassigns the parameter, because callers pass the unshifted added date.
            date = MailAccountSync.minusOneYear(date);
            for (MessageMeta meta : metas) {
                int creator = countMessages(meta.getOwnerEmail(), date, meta.getTrackId(), meta.getTitle(), false, false);
                int unread = countMessages(meta.getOwnerEmail(), date, meta.getTrackId(), meta.getTitle(), true, false);
                meta.setMessageCount(creator);
                meta.setUnreadMessageCount(unread);
            }
            messageMetaDao.updateInTx(metas);
        }
    }

    /**
     * Returns the newest non-expunged message of a thread after the date, or null when there is
     * none; limit(1) keeps the query to a single row.
     */
    private MailMessageInfo queryLatestMessage(String ownerEmail, Date date, String trackId, String title) {
        List<MailMessageInfo> allMessages = messageInfoDao.queryBuilder()
                .orderDesc(MailMessageInfoDao.Properties.ReceivedDate)
                .where(
                        MailMessageInfoDao.Properties.OwnerEmail.eq(ownerEmail),
                        MailMessageInfoDao.Properties.TrackId.eq(trackId),
                        MailMessageInfoDao.Properties.Title.eq(title),
                        MailMessageInfoDao.Properties.Expunged.eq(false),
                        MailMessageInfoDao.Properties.ReceivedDate.gt(date),
                        MailMessageInfoDao.Properties.FolderType.in(Arrays.asList(1, 2))
                )
                .limit(1)
                .build()
                .list();
        return !allMessages.isEmpty() ? allMessages.get(0) : null;
    }

    /**
     * Counts a thread's messages after the date whose expunged flag equals recycle, limited to
     * folder types 1 and 2; with unread true, only unread ones are counted.
     */
    private int countMessages(String ownerEmail, Date date, String trackId, String title, boolean unread, boolean recycle) {
        long count;
        if (unread) {
            count = messageInfoDao.queryBuilder().where(MailMessageInfoDao.Properties.OwnerEmail.eq(ownerEmail),
                    MailMessageInfoDao.Properties.TrackId.eq(trackId),
                    MailMessageInfoDao.Properties.Title.eq(title),
                    MailMessageInfoDao.Properties.Unread.eq(true),
                    MailMessageInfoDao.Properties.Expunged.eq(recycle),
                    MailMessageInfoDao.Properties.FolderType.in(Arrays.asList(1, 2)),
                    MailMessageInfoDao.Properties.ReceivedDate.gt(date)
            )
                    .count();
        } else {
            count = messageInfoDao.queryBuilder().where(MailMessageInfoDao.Properties.OwnerEmail.eq(ownerEmail),
                    MailMessageInfoDao.Properties.TrackId.eq(trackId),
                    MailMessageInfoDao.Properties.Title.eq(title),
                    MailMessageInfoDao.Properties.Expunged.eq(recycle),
                    MailMessageInfoDao.Properties.ReceivedDate.gt(date),
                    MailMessageInfoDao.Properties.FolderType.in(Arrays.asList(1, 2))
            )
                    .count();
        }
        return (int) count;
    }

    /**
     * Unsubscribes and forgets every running request registered under an equal tag, so their
     * callbacks stop receiving results and get no onFinish. tag must not be null, because equals
     * is called on it. The work inside call keeps going, since none of the call bodies check for
     * unsubscription.
     */
    public void cancelRequests(Object tag) {
        synchronized (subscriptions) {
            Iterator<CallbackSubscriber> iterator = subscriptions.iterator();
            while (iterator.hasNext()) {
                CallbackSubscriber next = iterator.next();
                if (tag.equals(next.getTag())) {
                    // unsubscribe does not call removeSubscription, so the entry is removed here
                    // through the iterator, which avoids a ConcurrentModificationException while
                    // looping.
                    next.unsubscribe();
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Called from onStart, so each subscribe adds one entry.
     */
    private void addSubscription(CallbackSubscriber subscriber) {
        synchronized (subscriptions) {
            subscriptions.add(subscriber);
        }
    }

    /**
     * A subscriber already dropped by cancelRequests is not found, and the remove then does
     * nothing.
     */
    private void removeSubscription(CallbackSubscriber subscriber) {
        synchronized (subscriptions) {
            if (subscriber != null) subscriptions.remove(subscriber);
        }
    }

}
