/*
 * Shows the messages of one mail folder in a pull-to-refresh list, with a search header and a
 * load-more footer. lazyLoad clears the list and, after 250 ms, reads the locally stored messages
 * for the selected account and folder; if that is empty on the first load, it asks the server
 * instead. Server results are appended (load more), prepended (pull refresh) or used to replace
 * the list through applyMessages, which edits the shared messages list that the adapter shows.
 * onLoadFinished then picks between the error panel and the footer state and stops the refresh
 * indicator. Every request is tagged with LOG_TAG, so changeFolder and onDestroyView can cancel
 * them.
 */
package com.lannoro.sigma.mail.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.lannoro.lib.util.DensityUtil;
import com.lannoro.lib.util.NetworkUtils;
import com.lannoro.sigma.R;
import com.lannoro.sigma.application.CustomApplication;
import com.lannoro.sigma.fragment.BaseProgressFragment;
import com.lannoro.sigma.log.AppLog;
import com.lannoro.sigma.mail.activity.MailDetailActivity;
import com.lannoro.sigma.mail.activity.SearchMailActivtiy;
import com.lannoro.sigma.mail.model.MailAccountInfo;
import com.lannoro.sigma.mail.model.MailMessageInfo;
import com.lannoro.sigma.mail.remind.MailCallback;
import com.lannoro.sigma.mail.remind.MailManager;
import com.lannoro.sigma.mail.util.MailUtils;
import com.lannoro.sigma.mail.value.MailMessageBundle;
import com.lannoro.sigma.ui.DividerItemDecoration;
import com.lannoro.sigma.util.DateUtils2;
import com.lannoro.view.recyclerview.CustomRecyclerView;
import com.lannoro.view.recyclerview.adapter.CommonViewHolder;
import com.lannoro.view.recyclerview.adapter.HeaderFooterAdapter;

import java.util.ArrayList;
import java.util.List;

public class MailBoxFragment extends BaseProgressFragment {

    @Bind(R.id.recycler_view)
    CustomRecyclerView mRecyclerView;

    @Bind(R.id.layout_mail_message)
    View mailMessageLayout;
    @Bind(R.id.image_error)
    ImageView errorImageView;
    @Bind(R.id.text_error)
    TextView errorTextView;

    /**
     * Comes from the "folder_name" argument or from changeFolder; loadLocalMail and fetchMail do
     * nothing while it is empty.
     */
    private String folderName;

    /**
     * Becomes true only after init has built the list, and isInitialized reports it.
     */
    private boolean initialized = false;
    /**
     * Footer row holding the spinner, the "more" text and the "end" text; updateFooter and
     * hideFooter switch it and its children.
     */
    private View footerView;
    private View progressView;
    private View moreTextView;
    private View endTextView;

    /**
     * 首次加载时本地邮件为空，则从服务器拉取
     */
    private boolean firstLoad = true;

    /**
     * The same list object is handed to the adapter, so it is only changed in place and must be
     * followed by a notify call.
     */
    private List<MailMessageInfo> messages;
    private HeaderFooterAdapter<MailMessageInfo> adapter;
    /**
     * Set when a load-more fetch returns nothing, which hides "more" and shows "end"; reset when
     * local messages are applied.
     */
    private boolean reachedEnd;
    private View searchHeaderView;

    public MailBoxFragment() {
        super(R.layout.fragment_mail_box);
    }

    /**
     * 是否已初始化
     */
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    protected void init() {
        super.init();

        // Without arguments, folderName stays empty and loading does nothing until changeFolder
        // supplies a name.
        Bundle arguments = getArguments();
        if (arguments != null) {
            folderName = arguments.getString("folder_name");
            firstLoad = true;
        }

        // Creates messages and adapter; before this, lazyLoad skips clearing because adapter is
        // still null.
        setupRecyclerView();

        initialized = true;
    }

    @Override
    public void onDestroyView() {
        // Cancels every request this fragment issued under LOG_TAG before the view goes away.
        MailManager.getInstance().cancelRequests(LOG_TAG);
        super.onDestroyView();
    }

    public void changeFolder(String mFolderName) {
        AppLog.error(LOG_TAG, "onChangedFolder >>>>> " + mFolderName);
        // An empty name or the current folder is ignored; calling changeFolder("INBOX") twice
        // reloads only once.
        if (!TextUtils.isEmpty(mFolderName)) {
            if (!mFolderName.equals(folderName)) {
                // 加载新邮箱
                folderName = mFolderName;
                // Reset so that an empty local store for the new folder makes loadLocalMail ask
                // the server again.
                firstLoad = true;
                // A load still running for the previous folder would fill this one's list.
                MailManager.getInstance().cancelRequests(LOG_TAG);

                lazyLoad();

                // Clears the previous folder's error panel and footer; the refresh indicator
                // started by lazyLoad shows progress meanwhile.
                hideMessageLayout();
                hideFooter();
            }
        }
    }

    @Override
    protected void lazyLoad() {
        if (adapter != null) {
            messages.clear();
            adapter.notifyDataSetChanged();
        }

        mRecyclerView.startRefreshing();
        // The local query runs 250 ms later on the handler, after the indicator has started and
        // the old rows are gone.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadLocalMail();
            }
        }, 250);
    }

    // ------------------------- 核心内容 -------------------------

    private void setupRecyclerView() {
        // Pulling from the top calls refreshMail, which prepends newer server messages.
        mRecyclerView.setMode(CustomRecyclerView.Mode.PULL_FROM_START);
        mRecyclerView.setRefreshListener(new CustomRecyclerView.RefreshListener() {
            @Override
            public void onRefresh() {
                refreshMail();
            }
        });

        messages = new ArrayList<>();
        adapter = new HeaderFooterAdapter<MailMessageInfo>(mActivity, R.layout.mail_box_item_content, messages) {
            // Both values are computed once per adapter, not per row: a 3 dp corner radius in
            // pixels and one color.
            int radius = DensityUtil.dp2px(mActivity, 3);
            int avatarColor = ContextCompat.getColor(MailBoxFragment.this.getContext(), R.color.piv_bg_4);

            @Override
            public void convert(CommonViewHolder holder, final int position, final MailMessageInfo message) {
                holder.setText2(R.id.mail_time, DateUtils2.formatRelativeDate(message.getReceivedDate(), mActivity));
                holder.setText2(R.id.mail_title, message.getSubject());
                // Only the first part returned by parseNameAndEmail is shown, trimmed.
                holder.setText2(R.id.mail_from, MailUtils.parseNameAndEmail(message.getFrom())[0].trim());
                holder.setText2(R.id.mail_message, message.getMessage());

                // 未读
                ImageView tipView = holder.getImageView(R.id.mail_tip);
                if (message.isUnread()) {
                    com.a.a.a avatar = com.a.a.a.bw().a("", avatarColor, radius);
                    tipView.setVisibility(View.VISIBLE);
                    tipView.setImageDrawable(avatar);
                } else {
                    tipView.setVisibility(View.GONE);
                }

                // 附件
                ImageView attachmentView = holder.getImageView(R.id.mail_attachment);
                if (message.isHasAttachment()) {
                    attachmentView.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the attachment icon's space, so rows line
                    // up whether or not they have one.
                    attachmentView.setVisibility(View.INVISIBLE);
                }

                // The listener is replaced on every bind, so it always holds the message and
                // position of the row's latest bind.
                holder.getView(R.id.container).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openMailDetail(message);
                        markRead(message, position);
                    }
                });
            }
        };

        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(mActivity, 1, R.drawable.divider, 0));

        setupHeaderAndFooter();

        mRecyclerView.setAdapter(adapter);
    }

    private void openMailDetail(MailMessageInfo messageInfo) {
        Intent intent = new Intent(mActivity, MailDetailActivity.class);
        // The message is passed to the detail screen wrapped in a MailMessageBundle under this
        // extra key.
        intent.putExtra("com.lannoro.sigma.extra.MailMessageBundle", new MailMessageBundle(messageInfo));
        mActivity.startActivity(intent);
        mActivity.overridePendingTransition(R.anim.activity_open, 0);
    }

    /**
     * 标记邮件为已读
     *
     * @param mailMessageInfo 邮件实体
     * @param adapterPosition Adapter适配位置
     */
    private void markRead(MailMessageInfo mailMessageInfo, final int adapterPosition) {
        // Read messages send no request; this check uses the flag as held in the list.
        if (!mailMessageInfo.isUnread()) {
            return;
        }

        // Without a selected account, nothing is marked and the row keeps its unread tip.
        MailAccountInfo accountInfo = CustomApplication.getSession().getSelectedAccount();
        if (accountInfo != null) {
            MailManager.getInstance().markMessageRead(LOG_TAG, accountInfo, mailMessageInfo, new MailCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean aBoolean) {
                    // Only a true result redraws the row; false or an error leaves the list as it
                    // is.
                    if (aBoolean) {
                        // 通知标记已读
                        adapter.notifyItemChanged(adapterPosition + 1);
                    }
                }
            });
        }
    }

    /**
     * 头部搜索和尾部更多
     */
    private void setupHeaderAndFooter() {
        LayoutInflater inflater = LayoutInflater.from(mActivity);

        // 添加搜索
        searchHeaderView = inflater.inflate(R.layout.search_view, null);
        searchHeaderView.findViewById(R.id.search_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = CustomApplication.getSession().getSelectedName();
                Intent intent = new Intent(getContext(), SearchMailActivtiy.class);
                ArrayList<String> emails = new ArrayList<>();
                emails.add(email);
                intent.putStringArrayListExtra("account", emails);
                getContext().startActivity(intent);
            }
        });
        // Header and footer are added before the adapter is attached in setupRecyclerView.
        adapter.addHeaderView(searchHeaderView);

        // 添加更多或全部加载的视图
        footerView = inflater.inflate(R.layout.recycle_footer_view, null);
        // Hidden until load more starts or a load finishes with messages.
        footerView.setVisibility(View.GONE);

        progressView = footerView.findViewById(R.id.progress_mail);
        moreTextView = footerView.findViewById(R.id.text_mail_more);
        endTextView = footerView.findViewById(R.id.text_mail_end);
        moreTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });
        adapter.addFooterView(footerView);
    }

    /**
     * With start true it shows the spinner while a load-more runs; with false it hides the spinner
     * and shows either "more" or "end". Example: a load-more returns no messages, so reachedEnd
     * becomes true, and onLoadFinished calls updateFooter(false), which hides "more" and shows
     * "end".
     */
    private void updateFooter(boolean start) {
        if (footerView.getVisibility() != View.VISIBLE) {
            footerView.setVisibility(View.VISIBLE);
        }
        if (start) {
            progressView.setVisibility(View.VISIBLE);
            moreTextView.setVisibility(reachedEnd ? View.GONE : View.VISIBLE);
            moreTextView.setVisibility(reachedEnd ? View.GONE : View.VISIBLE);
        } else {
            progressView.setVisibility(View.GONE);
            moreTextView.setVisibility(reachedEnd ? View.GONE : View.VISIBLE);
            endTextView.setVisibility(reachedEnd ? View.VISIBLE : View.GONE);
        }
    }

    private void hideFooter() {
        if (footerView.getVisibility() != View.GONE) {
            footerView.setVisibility(View.GONE);
        }
    }

    /**
     * 加载本地Mail
     */
    private void loadLocalMail() {
        // The selected name is used as the account email; the query needs both it and a folder
        // name.
        String email = CustomApplication.getSession().getSelectedName();

        if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(folderName)) {
            MailManager.getInstance().queryMessagesByFolder(LOG_TAG, email, folderName, new MailCallback<List<MailMessageInfo>>() {
                @Override
                public void onSuccess(List<MailMessageInfo> localMessages) {
                    // Only the first empty result goes to the server: firstLoad turns false and
                    // fetchMail(true, false) appends the server messages to the list lazyLoad just
                    // cleared.
                    if (localMessages.isEmpty() && firstLoad) {
                        firstLoad = false;
                        // 第一次打开邮箱并且本地邮件为空，请求服务器
                        fetchMail(true, false);
                    } else {
                        // 否则，通知刷新
                        reachedEnd = false;
                        // Any other result, even an empty one, replaces the list and makes "more"
                        // available again.
                        applyMessages(false, false, localMessages);
                    }
                }

                @Override
                public void onFinish() {
                    // firstLoad is false once the empty-first-load branch has handed off to
                    // fetchMail, whose own onFinish then ends the load instead.
                    if (firstLoad) {
                        onLoadFinished();
                    }
                }
            });
        }
    }

    private void loadMore() {
        // The spinner is shown before the request; append is true, so the results go to the end of
        // the list.
        updateFooter(true);
        fetchMail(true, false);
    }

    private void refreshMail() {
        // asyncDB true means newer messages are put at the head of the list and nothing is
        // appended.
        fetchMail(false, true);
    }

    /**
     * 拉取服务器邮件
     *
     * @param append  是否是加载，true是加载更多的邮件将添加到List尾部
     * @param asyncDB true是下拉刷新，新邮件将添加到List头部
     */
    private void fetchMail(final boolean append, final boolean asyncDB) {
        MailAccountInfo accountInfo = CustomApplication.getSession().getSelectedAccount();

        // With no account or folder it returns before any request, leaving the footer and
        // indicator untouched.
        if (accountInfo == null || TextUtils.isEmpty(folderName)) {
            return;
        }

        // When offline it ends the load at once, so the indicator stops and, on an empty list, the
        // offline image is shown.
        if (!NetworkUtils.isNetworkAvailable(mActivity)) {
            showToastById(R.string.message_network_error);
            onLoadFinished();
            return;
        }

        MailManager.getInstance().loadMessages(LOG_TAG, asyncDB, accountInfo, folderName, new MailCallback<List<MailMessageInfo>>() {
            @Override
            public void onSuccess(List<MailMessageInfo> remoteMessages) {
                // Only an empty load-more marks the end; an empty pull refresh does not.
                if (append && remoteMessages.isEmpty()) {
                    reachedEnd = true;
                }
                applyMessages(append, asyncDB, remoteMessages);
            }

            @Override
            public void onFinish() {
                onLoadFinished();
            }
        });
    }

    /**
     * 新数据应用
     */
    private void applyMessages(boolean append, boolean order, List<MailMessageInfo> newMessages) {
        // append adds to the tail and order adds to the head, and both return early on an empty
        // input without notifying; otherwise the list is replaced, so an empty input clears it.
        // Example: list [a, b] and a refresh returning [c] gives [c, a, b].
        if (append) {
            if (newMessages.isEmpty()) {
                return;
            }
            messages.addAll(newMessages);
        } else if (order) {
            if (newMessages.isEmpty()) {
                return;
            }
            messages.addAll(0, newMessages);
        } else {
            messages.clear();
            messages.addAll(newMessages);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 处理加载完毕后
     */
    private void onLoadFinished() {
        if (messages.isEmpty()) {
            // Network state at finish time picks the message: an offline image and text, or the
            // empty-folder one.
            if (!NetworkUtils.isNetworkAvailable(mActivity)) {
                this.showError(R.drawable.error_bg_wifi, R.string.not_load_mail);
            } else {
                this.showError(R.drawable.error_bg_none, R.string.empty_mail);
            }

            // updateFooter makes the footer visible and sets its children, and hideFooter hides it
            // again; the children's states stay set for the next time it is shown.
            updateFooter(false);
            hideFooter();
        } else {
            updateFooter(false);
            hideMessageLayout();
        }

        // Reached on every path through this method, so the pull indicator always stops here.
        mRecyclerView.finishRefreshing();
    }

    /**
     * 显示异常的页面
     */
    private void showError(@DrawableRes int iconId, @StringRes int titleId) {
        if (mailMessageLayout.getVisibility() != View.VISIBLE) {
            mailMessageLayout.setVisibility(View.VISIBLE);
        }
        // The panel is shown first, then its icon and text are replaced.
        errorImageView.setImageResource(iconId);
        errorTextView.setText(titleId);
    }

    private void hideMessageLayout() {
        if (mailMessageLayout.getVisibility() != View.GONE) {
            mailMessageLayout.setVisibility(View.GONE);
        }
    }

}
