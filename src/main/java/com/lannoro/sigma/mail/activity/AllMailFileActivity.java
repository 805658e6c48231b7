/*
 * Shows one list of mail attachments across all accounts in the session. initData fills
 * accountList and calls loadFiles. loadFiles queries MailFileStore on the io scheduler and passes
 * the result to showFiles on the main thread. showFiles copies the result into files, the list the
 * adapter reads from, and switches the empty placeholder on or off. Pull-to-refresh and event type
 * 6 both load the list again; loadSubscription holds only the newest query and cancels the
 * previous one. Tapping a row opens that file, and search passes a copy of the account list.
 */
package com.lannoro.sigma.mail.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.lannoro.frame.activity.ActivityConfig;
import com.lannoro.lib.imageloader.ImageLoader2;
import com.lannoro.lib.imageloader.ImageOptions;
import com.lannoro.lib.util.WindowUtils;
import com.lannoro.sigma.R;
import com.lannoro.sigma.activity.CustomActivity;
import com.lannoro.sigma.application.CustomApplication;
import com.lannoro.sigma.event.EventFilter;
import com.lannoro.sigma.helper.IntentHelper;
import com.lannoro.sigma.mail.store.MailFileStore;
import com.lannoro.sigma.mail.model.MailFile;
import com.lannoro.sigma.mail.util.MailUtils;
import com.lannoro.sigma.ui.CustomToolbar;
import com.lannoro.sigma.ui.DividerItemDecoration;
import com.lannoro.sigma.util.DateUtils2;
import com.lannoro.view.recyclerview.CustomRecyclerView;
import com.lannoro.view.recyclerview.adapter.CommonViewHolder;
import com.lannoro.view.recyclerview.adapter.ListItemAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class AllMailFileActivity extends CustomActivity {
    @Bind(R.id.line)
    View line;
    @Bind(R.id.mail_file_view)
    CustomRecyclerView mRecyclerView;
    @Bind(R.id.current_no_file)
    LinearLayout currentNoFile;
    private ListItemAdapter<MailFile> fileAdapter;
    /**
     * Account names used as owners in the file query; the query reads this list from the io
     * thread.
     */
    private List<String> accountList = new ArrayList<>();
    /**
     * The same list instance the adapter holds, so showFiles must change it in place rather than
     * assign a new list.
     */
    private List<MailFile> files = new ArrayList<>();
    private Subscription loadSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Turning the event bus on is what lets onEventMainThread below receive EventFilter posts.
        initActivity(savedInstanceState, ActivityConfig.create().setEventBusEnabled(true));
    }

    @Subscribe
    public void onEventMainThread(EventFilter eventFilter) {
        if (eventFilter != null) {
            switch (eventFilter.getEventTypes()) {
                // Event type 6 reloads the list; every other type is ignored.
                case 6:
                    reloadFiles();
                    break;
                default:
                    break;
            }
        }
    }

    @OnClick(R.id.search_layout)
    public void onClickSearch() {
        // Passes a copy, so the search screen cannot change this activity's account list.
        IntentHelper.openSearchMailFile(this, new ArrayList<>(accountList));
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_all_mail_file);
        WindowUtils.setStatusBarColorRes(this, R.color.attachment_file_bg);
        toolbar = (CustomToolbar) findViewById(R.id.toolbar);
        toolbar.setMainTitle(getString(R.string.all_mail_file));
        toolbar.setMainTitleLeftText(getString(R.string.mail_back));
        toolbar.setMainTitleLeftDrawable(R.drawable.nav_back_white);
        toolbar.setToolbarBackground(R.color.attachment_file_bg);
        toolbar.setMainTitleColor(Color.parseColor("#FFFFFF"));
        toolbar.setMainTitleLeftColor(Color.parseColor("#FFFFFF"));
        setSupportActionBar(toolbar);

        toolbar.setMainTitleLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithTransition();
            }
        });
    }

    @Override
    protected void bindButterKnife() {
        super.bindButterKnife();
        initRecyclerView();
    }

    @Override
    protected void initData() {
        super.initData();
        // The accounts must be added before loadFiles, because the query runs over this list.
        this.accountList.addAll(CustomApplication.getSession().getAccountNames());
        loadFiles();
    }

    protected void reloadFiles() {
        loadFiles();
    }

    private void initRecyclerView() {
        mRecyclerView.setRefreshListener(new CustomRecyclerView.RefreshListener() {
            @Override
            public void onRefresh() {
                loadFiles();
            }
        });
        mRecyclerView.setMode(CustomRecyclerView.Mode.PULL_FROM_START);
        // The adapter wraps the files list itself, not a copy.
        fileAdapter = new ListItemAdapter<MailFile>(mContext, R.layout.all_mail_file_item, files) {
            @Override
            public void convert(CommonViewHolder holder, int position, MailFile item) {
                ImageView avatarGridView = holder.getImageView(R.id.mail_avatar);
                // Files the app can preview and that have a local path show an image, falling back
                // to a generic icon on error; all others get an icon chosen from the file name.
                if (item.isSupportedFile() && !TextUtils.isEmpty(item.getFilePath())) {
                    AllMailFileActivity.this.imageLoader.load(item.getFilePath(), avatarGridView, ImageOptions.create().setErrorResId(R.drawable.chatfile_icon_img));
                } else {
                    int iconId = MailUtils.getChatFileIcon(item.getFileName());
                    ImageLoader2.loadResource(AllMailFileActivity.this.mContext, iconId, avatarGridView);
                }
                holder.setText2(R.id.file_name, item.getFileName());
                holder.setText2(R.id.file_time, DateUtils2.formatRelativeDate(item.getReceivedDate(), AllMailFileActivity.this.mContext));
                TextView mailTitleView = (TextView) holder.getView(R.id.mail_title);
                mailTitleView.setText(getString(R.string.mail_come_from) + " " + item.getMailTitle());
                mailTitleView.setVisibility(View.VISIBLE);
            }
        };
        fileAdapter.setItemClickListener(new ListItemAdapter.ItemClickListener() {
            @Override
            public void onItemClick(CommonViewHolder viewHolder, int position) {
                // isClickAllowed guards against taps in quick succession, and a null item is
                // skipped so a tap during a reload does nothing.
                if (isClickAllowed()) {
                    MailFile item = fileAdapter.getItem(position);
                    if (item != null) {
                        IntentHelper.openMailFile(mContext, item);
                    }
                }
            }
        });
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, 1, R.drawable.divider, 0));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setAdapter(fileAdapter);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.right_out);
    }

    @Override
    protected void onDestroy() {
        // Cancels a query still in flight, so its callback cannot touch views after the activity
        // is destroyed.
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    private void loadFiles() {
        // The query runs on the io thread and the result arrives on the main thread.
        // loadSubscription keeps only the latest load; an earlier one is unsubscribed.
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
        }
        loadSubscription = Observable.create(new Observable.OnSubscribe<List<MailFile>>() {
            @Override
            public void call(Subscriber<? super List<MailFile>> subscriber) {
                // Only onNext is emitted, so the subscriber receives exactly one list per load.
                subscriber.onNext(MailFileStore.getInstance().queryByOwners(accountList));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<MailFile>>() {
            @Override
            public void call(List<MailFile> files) {
                showFiles(files);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // On error the list keeps its previous contents; only the refresh spinner stops.
                mRecyclerView.finishRefreshing();
            }
        });
    }

    private void showFiles(List<MailFile> files) {
        // An empty result shows the placeholder; the list is still cleared below, so old rows
        // disappear.
        if (files.isEmpty()) {
            files = new ArrayList<>();
            currentNoFile.setVisibility(View.VISIBLE);
        } else {
            currentNoFile.setVisibility(View.GONE);
        }
        this.files.clear();
        this.files.addAll(files);
        fileAdapter.notifyDataSetChanged();
        // Stops the pull-to-refresh spinner once the new data is shown.
        mRecyclerView.finishRefreshing();
    }
}
