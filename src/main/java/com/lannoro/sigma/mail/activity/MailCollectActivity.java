/*
 * Shows the user's collected mails in a pull-to-refresh swipe list and lets them remove mails from
 * the collection one at a time or in bulk. Loading runs a store query on an IO thread and hands
 * the result to showMails on the main thread. showMails sets every item's collect flag back to
 * true and switches between the list and an empty view. In edit mode the collect flag doubles as
 * the selection mark: a cleared flag means selected, and selectedMails tracks the same mails. Each
 * removal path clears the flag, saves it through updateInfo and then either reloads or drops the
 * row from mailList.
 */
package com.lannoro.sigma.mail.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.daimajia.swipe.SwipeLayout;
import com.lannoro.lib.util.DensityUtil;
import com.lannoro.lib.util.WindowUtils;
import com.lannoro.sigma.R;
import com.lannoro.sigma.activity.CustomActivity;
import com.lannoro.sigma.adapter.SwipeRecyclerBaseAdapter;
import com.lannoro.sigma.application.CustomApplication;
import com.lannoro.sigma.dialog.DialogUtils;
import com.lannoro.sigma.event.EventFilter;
import com.lannoro.sigma.helper.IntentHelper;
import com.lannoro.sigma.mail.store.MailContactStore;
import com.lannoro.sigma.mail.store.MailMessageInfoQuery;
import com.lannoro.sigma.mail.model.MailContactInfo;
import com.lannoro.sigma.mail.model.MailMessageInfo;
import com.lannoro.sigma.mail.util.MailUtils;
import com.lannoro.sigma.ui.CustomToolbar;
import com.lannoro.sigma.ui.DividerItemDecoration;
import com.lannoro.sigma.util.DateUtils2;
import com.lannoro.view.recyclerview.CustomRecyclerView;
import com.lannoro.view.recyclerview.adapter.CommonViewHolder;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MailCollectActivity extends CustomActivity {
    /**
     * Optional title from the launching intent. When it is non-empty, loadMails narrows the query
     * to that track title together with trackId.
     */
    private String title;
    @Bind(R.id.line)
    View line;
    @Bind(R.id.mail_collect_view)
    CustomRecyclerView mRecyclerView;
    @Bind(R.id.cancel_collect)
    TextView cancelCollect;
    @Bind(R.id.select_all)
    TextView selectAll;
    @Bind(R.id.edit_mail_layout)
    RelativeLayout editMailLayout;
    @Bind(R.id.current_no_collect)
    LinearLayout currentNoCollect;

    private String trackId;
    private List<MailMessageInfo> mailList = new ArrayList<>();
    private SwipeRecyclerBaseAdapter<MailMessageInfo> mailAdapter;
    private MailMessageInfoQuery mailCollectManager;
    /**
     * True while the edit bar is shown. convert reads it to choose between avatar and checkbox,
     * and the row click reads it to choose between opening a mail and toggling its selection.
     */
    public boolean editMode = false;
    /**
     * Active account addresses from the session, filled in initData. Both load queries are limited
     * to these owners.
     */
    protected List<String> ownerEmails = new ArrayList<>();
    /**
     * Mails selected in edit mode, with new selections inserted at the front.
     */
    List<MailMessageInfo> selectedMails = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    /**
     * Subscription of the latest load, kept so that a new load or onDestroy can cancel it.
     */
    private Subscription loadSubscription;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_mail_collect);
        WindowUtils.setStatusBarColorRes(this, R.color.serach_bg);
        toolbar = (CustomToolbar) findViewById(R.id.toolbar);
        toolbar.setMainTitle(getString(R.string.has_collect));
        toolbar.setMainTitleLeftDrawable(R.drawable.nav_back_white);
        toolbar.setMainTitleLeftText(getString(R.string.mail_back));
        toolbar.setToolbarBackground(R.color.serach_bg);
        toolbar.setMainTitleRightDrawable(R.drawable.list_icon_editw_nor);
        toolbar.setMainTitleColor(Color.parseColor("#FFFFFF"));
        toolbar.setMainTitleLeftColor(Color.parseColor("#FFFFFF"));
        setSupportActionBar(toolbar);
        // 用户点击返回按钮
        toolbar.setMainTitleLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 用户点击编辑按钮
        toolbar.setMainTitleRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each toggle starts from an empty selection. The reload below returns the items
                // with their collect flag set again, so no row stays checked.
                selectedMails.clear();
                if (editMode) {
                    editMode = false;
                    toolbar.setMainTitleRightDrawable(R.drawable.list_icon_editw_nor);
                    editMailLayout.setVisibility(View.GONE);
                    toolbar.setMainTitleLeftVisible(View.VISIBLE);
                } else {
                    editMode = true;
                    toolbar.setMainTitleRightDrawable(R.drawable.list_icon_editw_sel);
                    editMailLayout.setVisibility(View.VISIBLE);
                    // The toolbar's back control is hidden while editing, so edit mode has to be
                    // left through this button or the cancel action.
                    toolbar.setMainTitleLeftVisible(View.GONE);
                    // Cancel stays hidden until at least one mail is selected.
                    cancelCollect.setVisibility(View.GONE);
                    selectAll.setText(getString(R.string.select_all));
                }
                loadMails();
            }
        });
    }

    @OnClick(R.id.search_layout)
    public void onClickSearch() {
        // The search screen receives the same owner addresses that limit this list's queries.
        IntentHelper.openSearchMailCollect(this, new ArrayList<>(ownerEmails));
    }

    @Override
    protected void bindButterKnife() {
        // super binds the views first; initRecyclerView needs mRecyclerView to be non-null.
        super.bindButterKnife();
        initRecyclerView();
        // Both extras are optional. Without a title, loadMails lists every collected mail of the
        // owners.
        if (getIntent().hasExtra("com.lannoro.sigma.extra.Title")) {
            title = getIntent().getStringExtra("com.lannoro.sigma.extra.Title");
        }
        if (getIntent().hasExtra("com.lannoro.sigma.extra.TrackId")) {
            trackId = getIntent().getStringExtra("com.lannoro.sigma.extra.TrackId");
        }
    }

    @Override
    protected void initData() {
        super.initData();
        // Must be filled before the first loadMails below, because both queries filter by these
        // addresses.
        ownerEmails.addAll(CustomApplication.getSession().getActiveNames());
        // OR-ing in the underline flag keeps whatever flags the paint already has.
        selectAll.getPaint().setFlags(selectAll.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG); // 下划线
        mailCollectManager = MailMessageInfoQuery.getInstance();
        cancelCollect.getPaint().setFlags(cancelCollect.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG); // 下划线
        cancelCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 用户点击取消收藏按钮
                editMode = false;
                // Selected mails were marked by clearing their collect flag, so each save below
                // persists them as uncollected. The reload then leaves them out of the list.
                if (selectedMails != null && selectedMails.size() > 0) {
                    for (MailMessageInfo mailInfo : selectedMails) {
                        mailInfo.setHasCollect(false);
                        mailCollectManager.updateInfo(mailInfo);
                    }
                }
                selectedMails.clear();
                editMailLayout.setVisibility(View.GONE);
                toolbar.setMainTitleLeftVisible(View.VISIBLE);
                toolbar.setMainTitleRightDrawable(R.drawable.list_icon_editw_nor);
                // The reload shows the saved changes and sets the flag again on every remaining
                // item, leaving no row checked.
                loadMails();
            }
        });
        selectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label text is the only record of the select-all state: if it reads the
                // cancel label, every mail is currently selected.
                if (!mailList.isEmpty()) {
                    if (selectAll.getText().toString().equals(getString(R.string.cancel_select_all))) {
                        // Deselect all: selection emptied and every flag set back to true, which
                        // convert renders as unchecked.
                        cancelCollect.setVisibility(View.GONE);
                        selectedMails.clear();
                        for (MailMessageInfo mailInfo : mailList) {
                            mailInfo.setHasCollect(true);
                        }
                        mailAdapter.notifyDataSetChanged();
                        selectAll.setText(getString(R.string.select_all));
                    } else {
                        // Select all: every mail joins selectedMails and gets a cleared flag. For
                        // example, with 3 mails selectedMails holds 3 and the label switches to
                        // cancel-select-all.
                        cancelCollect.setVisibility(View.VISIBLE);
                        selectedMails.clear();
                        selectedMails.addAll(mailList);
                        for (MailMessageInfo mailInfo : mailList) {
                            mailInfo.setHasCollect(false);
                        }
                        mailAdapter.notifyDataSetChanged();
                        selectAll.setText(getString(R.string.cancel_select_all));
                    }
                }
            }
        });
        // First load, once the owners and the manager are ready.
        loadMails();
    }

    @Override
    protected void onDestroy() {
        // Cancels an unfinished load so its result is not delivered to the views of a destroyed
        // activity.
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    private void loadMails() {
        // Cancels the previous load so that an older, slower result cannot overwrite a newer one.
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
        }
        loadSubscription = Observable
                .create(new Observable.OnSubscribe<List<MailMessageInfo>>() {
                    @Override
                    public void call(Subscriber<? super List<MailMessageInfo>> subscriber) {
                        // Runs on an IO thread and emits one list per subscription. An empty title
                        // selects the all-collected query; otherwise the query is scoped by
                        // trackId and title.
                        subscriber.onNext(TextUtils.isEmpty(title) ? mailCollectManager.listCollected(ownerEmails) :
                                mailCollectManager.listCollectedByTrackTitle(ownerEmails, trackId, title));
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<MailMessageInfo>>() {
                    @Override
                    public void call(List<MailMessageInfo> mailList) {
                        // The parameter shadows the mailList field; showMails copies the items
                        // into the field.
                        showMails(mailList);
                    }
                });
    }

    /**
     * 初始化RecyclerView
     */
    private void initRecyclerView() {
        mRecyclerView.getRecyclerView().setOverScrollMode(View.OVER_SCROLL_NEVER);
        mRecyclerView.setRefreshListener(new CustomRecyclerView.RefreshListener() {
            @Override
            public void onRefresh() {
                loadMails();
            }
        });
        // Only pulling from the top is enabled, and each pull reloads through loadMails.
        mRecyclerView.setMode(CustomRecyclerView.Mode.PULL_FROM_START);
        final int avatarSize = DensityUtil.dp2px(this, 3);
        // The adapter is given the mailList field itself; code below changes that list in place
        // and then notifies the adapter.
        mailAdapter = new SwipeRecyclerBaseAdapter<MailMessageInfo>(this, R.layout.activity_mail_collect_item, mailList) {

            @Override
            public int getSwipeLayoutId(int position) {
                return R.id.swipe;
            }

            @Override
            public void convert(final CommonViewHolder holder, final int position, final MailMessageInfo mailInfo) {
                holder.setText2(R.id.mail_time, DateUtils2.formatRelativeDate(mailInfo.getReceivedDate(), MailCollectActivity.this));
                // An empty From leaves the sender blank instead of being parsed; otherwise index 0
                // of the parsed pair is the display name.
                if (!TextUtils.isEmpty(mailInfo.getFrom()))
                    holder.setText2(R.id.mail_from, MailUtils.parseNameAndEmail(mailInfo.getFrom())[0].trim());
                else
                    holder.setText2(R.id.mail_from, "");
                holder.setText2(R.id.mail_title, mailInfo.getTitle());
                holder.setText2(R.id.mail_message, mailInfo.getMessage());
                final ImageView attachIcon = holder.getImageView(R.id.mail_attachment);
                if (mailInfo.isHasAttachment()) {
                    attachIcon.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the icon's space, so rows with and without
                    // attachments lay out alike.
                    attachIcon.setVisibility(View.INVISIBLE);
                }
                final CheckBox itemCheck = (CheckBox) holder.getView(R.id.itemCheck);
                // The checkbox ignores touches. The container's click listener below owns the
                // selection and sets the checked state.
                itemCheck.setClickable(false);
                itemCheck.setFocusable(false);
                if (!editMode) {
                    String name = MailUtils.parseNameAndEmail(mailInfo.getFrom())[0].trim();
                    // Only the first character is kept: "Alice" gives "A", and an empty name stays
                    // empty.
                    name = name.length() > 0 ? name.charAt(0) + "" : name;
                    com.a.a.a avatar = com.a.a.a.bw().a(name, ContextCompat.getColor(MailCollectActivity.this, MailUtils.getColor(getContactColor(mailInfo.getFrom()))), avatarSize);
                    holder.getImageView(R.id.mail_avatar).setImageDrawable(avatar);
                    itemCheck.setVisibility(View.GONE);
                    holder.getImageView(R.id.mail_avatar).setVisibility(View.VISIBLE);
                } else {
                    // 编辑模式下，收藏标记为false表示该项已选中
                    itemCheck.setChecked(!mailInfo.isHasCollect());
                    itemCheck.setVisibility(View.VISIBLE);
                    holder.getImageView(R.id.mail_avatar).setVisibility(View.GONE);
                }
                holder.getView(R.id.container).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 点击查看邮件详情
                        if (!editMode) {
                            // Opens the mail using its owner, title, track id, UID and the
                            // sender's contact colour, with right_in animating the new screen in.
                            Intent intent = new Intent(MailCollectActivity.this, MailMessageActivtiy.class);
                            intent.putExtra("com.lannoro.sigma.extra.OwnerEmail", mailInfo.getOwnerEmail());
                            intent.putExtra("com.lannoro.sigma.extra.Title", mailInfo.getTitle());
                            intent.putExtra("com.lannoro.sigma.extra.TrackId", mailInfo.getTrackId());
                            intent.putExtra("com.lannoro.sigma.extra.MailUID", mailInfo.getMailUid());
                            intent.putExtra("com.lannoro.sigma.extra.Color", getContactColor(mailInfo.getFrom()));
                            startActivity(intent);
                            overridePendingTransition(R.anim.right_in, 0);
                        } else {
                            // A cleared flag means this row is selected, so this branch deselects
                            // it and the else branch selects it.
                            if (!mailInfo.isHasCollect()) {
                                itemCheck.setChecked(false);
                                mailInfo.setHasCollect(true);
                                if (isSelected(mailInfo)) {
                                    selectedMails.remove(mailInfo);
                                    // After a removal the count is below the total, so the label
                                    // goes back to select-all. Cancel stays visible only while
                                    // something is still selected.
                                    if (selectedMails.size() == 0 || selectedMails.size() != mailList.size()) {
                                        selectAll.setText(getString(R.string.select_all));
                                    }
                                    if (selectedMails.size() > 0) {
                                        cancelCollect.setVisibility(View.VISIBLE);
                                    } else {
                                        cancelCollect.setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                itemCheck.setChecked(true);
                                mailInfo.setHasCollect(false);
                                // isSelected matches by UID, so a mail whose UID is already in the
                                // selection is not added twice.
                                if (!isSelected(mailInfo)) {
                                    selectedMails.add(0, mailInfo);
                                    // Once the count equals the list size, for example 5 of 5, the
                                    // label switches to cancel-select-all.
                                    if (selectedMails.size() == mailList.size()) {
                                        selectAll.setText(getString(R.string.cancel_select_all));
                                    }
                                    cancelCollect.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                });
                // A long press offers, through a dialog, the same removal as the swipe delete.
                holder.getView(R.id.container).setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showCancelDialog(mailInfo, position);
                        return true;
                    }
                });
                final SwipeLayout layout = (SwipeLayout) holder.getView(R.id.swipe);
                layout.setShowMode(SwipeLayout.ShowMode.LayDown);
                if (editMode) {
                    // Swiping is disabled in edit mode so the delete panel cannot be opened while
                    // rows act as checkboxes.
                    layout.setRightSwipeEnabled(false);
                } else {
                    layout.setRightSwipeEnabled(true);
                }
                layout.setClickToClose(true);
                // The view tagged "Bottom1" is the panel revealed by dragging from the right edge.
                layout.addDrag(SwipeLayout.DragEdge.Right, layout.findViewWithTag("Bottom1"));
                holder.getView(R.id.delete_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removal uses the mail's current index in the list. The swipe is
                        // closed first so the recycled view does not reappear opened.
                        if (isClickAllowed()) {
                            // The index must be read before the mail is removed, because
                            // notifyItemRemoved needs the row's old position.
                            int index = mailList.indexOf(mailInfo);
                            swipeHelper.closeItem(index);
                            mailInfo.setHasCollect(false);
                            mailCollectManager.updateInfo(mailInfo);
                            mailList.remove(mailInfo);
                            mailAdapter.notifyItemRemoved(index);
                            // Removing the last mail switches to the empty view and hides the edit
                            // button, as showMails does for an empty result.
                            if (mailList.size() == 0) {
                                toolbar.setMainTitleRightVisible(View.GONE);
                                mRecyclerView.setVisibility(View.GONE);
                                currentNoCollect.setVisibility(View.VISIBLE);
                            }
                            DialogUtils.showCustomToast(MailCollectActivity.this, getString(R.string.cancel_collect_ok));
                            // Posts an event carrying the uncollected mail; the dialog path posts
                            // the same event.
                            post(new EventFilter(7, mailInfo));
                        }
                    }
                });
                // Registers this row with the adapter's swipeHelper under its bound position.
                swipeHelper.bindView(holder.itemView, position);
            }
        };
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this,
                1, R.drawable.divider, 0));
        layoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mailAdapter);
    }

    /**
     * Shows two choices: index 0 uncollects the mail, and index 1 or dismissing the dialog does
     * nothing.
     */
    public void showCancelDialog(final MailMessageInfo mailInfo, final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(R.string.clip_title);
        builder.setItems(new String[]{getString(R.string.cancel_mail_collection), getString(R.string.cancel)},
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                // 用户选择取消收藏该邮件
                                mailInfo.setHasCollect(false);
                                mailCollectManager.updateInfo(mailInfo);
                                // The index comes from the current list, because a row bound
                                // before an earlier removal can carry an older position.
                                int index = mailList.indexOf(mailInfo);
                                mailList.remove(mailInfo);
                                mailAdapter.notifyItemRemoved(index);
                                // Same empty-state handling as the swipe delete.
                                if (mailList.size() == 0) {
                                    toolbar.setMainTitleRightVisible(View.GONE);
                                    mRecyclerView.setVisibility(View.GONE);
                                    currentNoCollect.setVisibility(View.VISIBLE);
                                }
                                DialogUtils.showCustomToast(MailCollectActivity.this, getString(R.string.cancel_collect_ok));
                                post(new EventFilter(7, mailInfo));
                                break;
                            case 1:
                                break;
                        }
                    }
                });
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Compares mail UIDs as strings, so a different object for the same mail still counts as
     * selected.
     */
    public boolean isSelected(MailMessageInfo mailInfo) {
        for (MailMessageInfo info : selectedMails) {
            if (String.valueOf(info.getMailUid()).equals(String.valueOf(mailInfo.getMailUid()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Takes the photo color of the first contact stored for the address in this From value
     * ("Name <addr>" or a bare address). It returns 0 when no contact exists or the query returns
     * null.
     */
    public int getContactColor(final String email) {
        MailContactStore mailContactStore = MailContactStore.getInstance();
        // Index 1 of the parsed pair is the address used for the contact lookup.
        List<MailContactInfo> list = mailContactStore.queryByEmail(MailUtils.parseNameAndEmail(email)[1]);
        if (list != null && list.size() > 0)
            return list.get(0).getUserPhotoColor();
        else
            return 0;
    }

    @Override
    public void finish() {
        super.finish();
        // Plays the slide-out animation on every finish, including the toolbar's back control.
        overridePendingTransition(0, R.anim.right_out);
    }

    private void showMails(List<MailMessageInfo> items) {
        if (items == null) {
            // A null result is treated like an empty one, which shows the empty view.
            items = new ArrayList<>();
        }
        // Cleared first so that a reload replaces the items instead of appending to them.
        mailList.clear();
        if (!items.isEmpty()) {
            toolbar.setMainTitleRightVisible(View.VISIBLE);
            List<MailMessageInfo> list = new ArrayList<>();
            for (MailMessageInfo mailInfo : items) {
                // Every loaded item starts with its flag set, which edit mode reads as unselected.
                mailInfo.setHasCollect(true);
                // Inserting at index 0 reverses the query order: results A, B, C are shown as C,
                // B, A.
                list.add(0, mailInfo);
            }
            mailList.addAll(0, list);
            mRecyclerView.setVisibility(View.VISIBLE);
            currentNoCollect.setVisibility(View.GONE);
        } else {
            mRecyclerView.setVisibility(View.GONE);
            currentNoCollect.setVisibility(View.VISIBLE);
            mailList.addAll(items);
            toolbar.setMainTitleRightVisible(View.GONE);
        }
        // One full refresh covers both branches, since the list contents were replaced wholesale.
        mailAdapter.notifyDataSetChanged();
    }
}
