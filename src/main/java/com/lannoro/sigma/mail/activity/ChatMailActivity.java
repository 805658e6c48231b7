/*
 * Shows the mail threads with one contact across a set of owner accounts, under a collapsing
 * toolbar. initData reads the owners and the contact from the intent, takes the title from the
 * contact store, and starts loadMessages. loadMessages filters the owners' non-recycled threads on
 * an IO thread, then refills the shared messages list on the main thread. The adapter, built in
 * bindButterKnife, draws each thread with count and avatar badges, opens it on tap and deletes it
 * on swipe. A header row leads to editing the contact or writing a new mail, and an event of type
 * 23 refreshes the title.
 */
package com.lannoro.sigma.mail.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import butterknife.Bind;

import com.letter.avatar.LetterAvatar;
import com.daimajia.swipe.SwipeLayout;
import com.lannoro.frame.activity.ActivityConfig;
import com.lannoro.lib.util.DensityUtil;
import com.lannoro.lib.util.WindowUtils;
import com.lannoro.sigma.R;
import com.lannoro.sigma.activity.CustomActivity;
import com.lannoro.sigma.adapter.SwipeRecyclerBaseAdapter;
import com.lannoro.sigma.application.CustomApplication;
import com.lannoro.sigma.event.EventFilter;
import com.lannoro.sigma.mail.store.MailContactStore;
import com.lannoro.sigma.mail.store.MailMessageInfoQuery;
import com.lannoro.sigma.mail.store.MessageMetaQuery;
import com.lannoro.sigma.mail.model.MailContactInfo;
import com.lannoro.sigma.mail.model.MailMessageInfo;
import com.lannoro.sigma.mail.model.MessageMeta;
import com.lannoro.sigma.mail.util.MailUtils;
import com.lannoro.sigma.ui.DividerItemDecoration;
import com.lannoro.sigma.util.DateUtils2;
import com.lannoro.view.recyclerview.adapter.CommonViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ChatMailActivity extends CustomActivity implements View.OnClickListener {

    /**
     * The contact address after initData parses it. It is matched against track ids and passed to
     * the contact editor and the new-mail screen.
     */
    private String account;
    /**
     * The toolbar title: the name parsed from the account extra, replaced by the stored contact
     * name when one is found.
     */
    private String title = "";

    /**
     * The adapter renders messages directly. The list is never reassigned; loadMessages and
     * deleteMessage only clear, refill or remove entries, then notify the adapter.
     */
    private SwipeRecyclerBaseAdapter<MessageMeta> adapter;
    private List<MessageMeta> messages = new ArrayList<>();
    private ArrayList<String> ownerEmails = new ArrayList<>();
    /**
     * The current load. Each new load unsubscribes the previous one, and onDestroy unsubscribes
     * the last one.
     */
    private Subscription subscription;

    CollapsingToolbarLayout toolbarLayout;

    @Bind(R.id.mail_contact_list)
    RecyclerView mRecyclerView;
    @Bind(R.id.bar)
    AppBarLayout bar;

    private MessageMetaQuery metaStore;
    private MailMessageInfoQuery messageStore;
    private MailContactStore contactStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The event bus is turned on here so that onEventMainThread receives EventFilter posts
        // while the screen is alive.
        ActivityConfig config = ActivityConfig.create().setEventBusEnabled(true);
        initActivity(savedInstanceState, config);
    }

    @Subscribe
    public void onEventMainThread(EventFilter event) {
        // Only event type 23 is handled. The contact is looked up again so a changed name appears;
        // when no contact is found, the current title stays.
        if (event == null)
            return;
        switch (event.getEventTypes()) {
            case 23:
                List<MailContactInfo> contacts = contactStore.queryByOwnersAndEmail(ownerEmails, account);
                if (!contacts.isEmpty())
                    title = contacts.get(0).getName();
                toolbarLayout.setTitle(title);
                break;
        }
    }


    @Override
    protected void initViews() {
        // The status bar is made translucent only above API level 19.
        if (Build.VERSION.SDK_INT > 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activrty_mail_chat_sec);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);
            toolbar.setNavigationIcon(R.drawable.nav_back_white);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        toolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.chat_mail_toolbar);
        ImageView imgaeView = (ImageView) findViewById(R.id.backdrop);
        ViewCompat.setTransitionName(imgaeView, "transitionPic");
        imgaeView.setBackgroundResource(R.drawable.detail_bg_img);
    }

    @Override
    protected void bindButterKnife() {
        super.bindButterKnife();
        initRecyclerView();
    }

    @Override
    protected void initData() {
        // ownerEmails can be null when the extra is absent; loadMessages checks for that before
        // querying.
        ownerEmails = getIntent().getStringArrayListExtra("com.lannoro.sigma.extra.OwnerEmail");
        account = getIntent().getStringExtra("com.lannoro.sigma.extra.Account");
        // parseNameAndEmail splits the raw account extra: index 0 is the starting title and index
        // 1 is the bare address that replaces account.
        final String[] nameAndEmail = MailUtils.parseNameAndEmail(account);
        title = nameAndEmail[0];
        account = nameAndEmail[1];

        metaStore = MessageMetaQuery.getInstance();
        messageStore = MailMessageInfoQuery.getInstance();
        contactStore = MailContactStore.getInstance();
        final List<MailContactInfo> contacts = contactStore.queryByOwnersAndEmail(ownerEmails, account);
        if (!contacts.isEmpty())
            title = contacts.get(0).getName();
        toolbarLayout.setTitle(title);
        // The app bar is sized to a third of the screen height with integer division. For example,
        // 2000 px gives 2000 * 1 = 2000, and 2000 / 3 = 666 px.
        int height = WindowUtils.getScreenHeight(mContext) * 1 / 3;
        ViewGroup.LayoutParams lay = bar.getLayoutParams();
        lay.width = WindowManager.LayoutParams.MATCH_PARENT;
        lay.height = height;
        bar.setLayoutParams(lay);
        loadMessages();
    }

    @Override
    protected void onDestroy() {
        if (subscription != null)
            subscription.unsubscribe();
        super.onDestroy();
    }

    private void loadMessages() {
        if (subscription != null)
            subscription.unsubscribe();
        // The query and filtering run on an IO thread, and the result is delivered on the main
        // thread, where the adapter's list may be touched.
        subscription = Observable.create(new Observable.OnSubscribe<List<MessageMeta>>() {
            @Override
            public void call(Subscriber<? super List<MessageMeta>> subscriber) {
                List<MessageMeta> messages = new ArrayList<MessageMeta>();
                if (null != ownerEmails && ownerEmails.size() > 0) {
                    List<MessageMeta> allTracks = metaStore.listNotRecycledByOwners(ownerEmails);
                    for (MessageMeta meta : allTracks) {
                        // A thread is kept when its track id contains the contact address. With no
                        // owners, one empty list is emitted.
                        if (meta.getTrackId().contains(account)) {
                            messages.add(meta);
                        }
                    }
                }
                subscriber.onNext(messages);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<MessageMeta>>() {

            @Override
            public void call(List<MessageMeta> messageMetas) {
                showMessages(messageMetas);
            }

            public void showMessages(List<MessageMeta> messageMetas) {
                messages.clear();
                // Clearing and refilling keeps the same list instance that the adapter was built
                // with.
                messages.addAll(0, messageMetas);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void initRecyclerView() {
        mRecyclerView.setHasFixedSize(true);
        // Both sizes are converted from dp once: 3 dp for the avatar and 11 dp for the count
        // badge. Each is passed as the last argument of buildRoundRect.
        final int radius = DensityUtil.dp2px(this, 3.0F);
        final int px = DensityUtil.dp2px(this, 11.0F);
        adapter = new SwipeRecyclerBaseAdapter<MessageMeta>(this, R.layout.chat_mail_item, messages) {
            @Override
            public int getSwipeLayoutId(int position) {
                return R.id.swipe;
            }

            @Override
            public void convert(final CommonViewHolder holder, final int position, final MessageMeta meta) {
                //最近联系人时间
                final String time = DateUtils2.formatRelativeDate(meta.getReceivedDate(), ChatMailActivity.this);
                holder.setText2(R.id.mail_time, time);
                holder.setText2(R.id.mail_title, meta.getTitle());
                holder.setText2(R.id.mail_message, meta.getNewMessage());
                ImageView imgCount = holder.getImageView(R.id.msg_count);
                // The badge shows the total message count. It uses the piv_bg_4 color when
                // anything is unread, and the msg_count color when all are read but there is more
                // than one message. A single read message hides it. For example, 3 messages with 1
                // unread show 3 in piv_bg_4, and 1 read message shows no badge.
                if (meta.getUnreadMessageCount() > 0) {
                    int color = ContextCompat.getColor(ChatMailActivity.this, R.color.piv_bg_4);
                    LetterAvatar letter = LetterAvatar.builder().buildRoundRect("" + meta.getMessageCount(), color, px);
                    imgCount.setVisibility(View.VISIBLE);
                    imgCount.setImageDrawable(letter);

                } else if (meta.getMessageCount() > 1) {
                    int color = ContextCompat.getColor(ChatMailActivity.this, R.color.msg_count);
                    LetterAvatar letter = LetterAvatar.builder().buildRoundRect("" + meta.getMessageCount(), color, px);
                    imgCount.setVisibility(View.VISIBLE);
                    imgCount.setImageDrawable(letter);

                } else {
                    imgCount.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(meta.getFrom()))
                    holder.setText2(R.id.mail_from, meta.getFrom());
                else
                    holder.setText2(R.id.mail_from, "");

                ImageView imgAttachment = holder.getImageView(R.id.mail_attachment);
                if (meta.hasAttachment())
                    imgAttachment.setVisibility(View.VISIBLE);
                else
                    imgAttachment.setVisibility(View.INVISIBLE);

                // The avatar letter is the first character of the sender at this position in
                // messages, or N when that sender is empty.
                String sendName = TextUtils.isEmpty(messages.get(position).getFrom()) ? "" + "N" :
                        messages.get(position).getFrom().charAt(0) + "";
                int colorId = meta.getUserPhotoColor();
                // The stored photo color id goes through MailUtils.getColor to a color resource,
                // which is then resolved to a color value for the avatar.
                int color = MailUtils.getColor(colorId);
                LetterAvatar letter = LetterAvatar.builder().buildRoundRect(sendName, ContextCompat.getColor(ChatMailActivity.this,
                        color), radius);
                holder.getImageView(R.id.mail_avatar).setImageDrawable(letter);

                holder.getView(R.id.container).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The thread opens only when isClickAllowed permits. It passes owner,
                        // title, track id and avatar color to MailMessageActivtiy.
                        if (isClickAllowed()) {
                            Intent intent = new Intent(ChatMailActivity.this, MailMessageActivtiy.class);
                            intent.putExtra("com.lannoro.sigma.extra.OwnerEmail", meta.getOwnerEmail());
                            intent.putExtra("com.lannoro.sigma.extra.Title", meta.getTitle());
                            intent.putExtra("com.lannoro.sigma.extra.TrackId", meta.getTrackId());
                            intent.putExtra("com.lannoro.sigma.extra.Color", meta.getUserPhotoColor());
                            startActivity(intent);
                            overridePendingTransition(R.anim.right_in, 0);
                        }
                    }
                });
                SwipeLayout swipeLayout = (SwipeLayout) holder.getView(R.id.swipe);
                swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
                swipeLayout.setClickToClose(true);
                // Dragging from the right edge reveals the view tagged Bottom1, which holds the
                // delete action.
                swipeLayout.addDrag(SwipeLayout.DragEdge.Right, swipeLayout.findViewWithTag("Bottom1"));
                holder.getView(R.id.delete_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row is deleted first, then the swipe helper closes the open row at
                        // this position.
                        deleteMessage(meta);
                        swipeHelper.closeItem(position);
                    }
                });
                swipeHelper.bindView(holder.itemView, position);
            }
        };

        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, 1, R.drawable.divider, 0));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL,
                false));
        // The header is inflated without a parent, and both of its buttons route to this
        // activity's onClick.
        View header = LayoutInflater.from(this).inflate(R.layout.mail_to_top, null);
        header.findViewById(R.id.edit_friend).setOnClickListener(this);
        header.findViewById(R.id.send_mail).setOnClickListener(this);
        adapter.addHeaderView(header);
        mRecyclerView.setAdapter(adapter);
    }

    private void deleteMessage(MessageMeta chat) {
        // Finds the non-recycled entries with the same owner, track id and title. When exactly two
        // exist, the earlier-dated entry is kept and the other is deleted. For example, if the
        // first entry is dated 10:00 and the second 12:00, the first takes the second's date,
        // latest message, attachment flag and unread count. On equal dates, the second entry is
        // kept. With any other count, the entry is only marked recycled.
        List<MessageMeta> tracks = metaStore.listNotRecycled(chat.getOwnerEmail(), chat.getTrackId(), chat.getTitle());

        if (!tracks.isEmpty() && tracks.size() == 2) {
            MessageMeta high = tracks.get(0);
            MessageMeta low = tracks.get(1);
            // keep the entry that remains and carry over the newer one's data
            if (high.getReceivedDate().before(low.getReceivedDate())) {
                high.setReceivedDate(low.getReceivedDate());
                high.setNewMessage(low.getNewMessage());
                high.setHasAttachment(low.hasAttachment());
                high.setUnreadMessageCount(low.getUnreadMessageCount());
                metaStore.updateMeta(high);
                metaStore.deleteMeta(low);
            } else {
                low.setReceivedDate(high.getReceivedDate());
                low.setNewMessage(high.getNewMessage());
                low.setHasAttachment(high.hasAttachment());
                low.setUnreadMessageCount(high.getUnreadMessageCount());
                metaStore.updateMeta(low);
                metaStore.deleteMeta(high);
            }
        } else {
            chat.setHasRecycle(true);
            metaStore.updateMeta(chat);
        }
        // The row leaves the shown list at once, without waiting for the reload below.
        messages.remove(messages.indexOf(chat));
        adapter.notifyDataSetChanged();
        // Every stored message of the thread is marked expunged, and all of them are saved in one
        // call.
        List<MailMessageInfo> fileInfos = messageStore.listByOwnerTrackTitle(chat.getOwnerEmail(), chat.getTrackId(), chat.getTitle());
        for (MailMessageInfo messageInfo : fileInfos) {
            messageInfo.setExpunged(true);
        }
        messageStore.updateAll(fileInfos);
        // The list is reloaded from the store, and then an EventFilter of type 8 is posted after
        // all the changes are saved.
        loadMessages();
        post(new EventFilter(8, null));
    }

    @Override
    public void onClick(View view) {
        // edit_friend opens the contact editor with the first owner, the contact address and the
        // current title.
        switch (view.getId()) {
            case R.id.edit_friend:
                Intent intent = new Intent(this, AddFriendActivity.class);
                intent.putExtra("com.lannoro.sigma.extra.OwnerEmail", ownerEmails.get(0));
                intent.putExtra("com.lannoro.sigma.extra.SelectEmail", account);
                intent.putExtra("com.lannoro.sigma.extra.Account", title);
                startActivity(intent);
                break;
            case R.id.send_mail:
                // With several owners, the sender choice (SelectEmail) is the session user's
                // address; list is a copy, so ownerEmails keeps every owner.
                ArrayList<String> list = new ArrayList<>(ownerEmails);
                if (null != ownerEmails && ownerEmails.size() > 1) {
                    String nativeEmail = CustomApplication.getSession().username;
                    if (!TextUtils.isEmpty(nativeEmail)) {
                        list.clear();
                        list.add(nativeEmail);
                    }
                }
                // The new mail goes to the contact, with the first owner as OwnerEmail and the
                // first entry of list as the chosen sender.
                Intent intent1 = new Intent(this, NewMailActivity.class);
                intent1.putExtra("com.lannoro.sigma.extra.Account", account);
                intent1.putExtra("com.lannoro.sigma.extra.OwnerEmail", ownerEmails.get(0));
                intent1.putExtra("com.lannoro.sigma.extra.SelectEmail", list.get(0));
                startActivity(intent1);
                overridePendingTransition(R.anim.activity_open, 0);
                break;
        }
    }

    @Override
    public void finish() {
        // Every exit plays right_out, including the toolbar's back arrow, because it also calls
        // finish.
        super.finish();
        overridePendingTransition(0, R.anim.right_out);
    }
}
