/*
 * Shows the full list of mail search matches for one query and one kind of result, then opens the
 * screen that fits whatever entry the user taps. initViews reads the query text and result kind
 * from the launching intent and loads the active account names. initData then builds the list,
 * runs the search and refreshes the adapter, so it depends on initViews having run first. The
 * results list is shared with the adapter, so the adapter sees every change made to it.
 */
package com.lannoro.sigma.mail.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import butterknife.Bind;

import com.lannoro.sigma.R;
import com.lannoro.sigma.activity.CustomActivity;
import com.lannoro.sigma.application.CustomApplication;
import com.lannoro.sigma.mail.adapter.SearchPreviewAdapter;
import com.lannoro.sigma.mail.model.MailFile;
import com.lannoro.sigma.mail.model.SearchMailInfo;
import com.lannoro.sigma.mail.remind.MailSearcher;
import com.lannoro.sigma.mail.store.MailContactStore;
import com.lannoro.sigma.mail.store.MailMessageInfoQuery;
import com.lannoro.sigma.mail.store.MessageMetaQuery;
import com.lannoro.sigma.ui.BlankItemDecoration;
import com.lannoro.sigma.ui.DividerItemDecoration;
import com.lannoro.sigma.util.FileUtils;
import com.lannoro.view.recyclerview.CustomRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 显示更多的搜索内容
 */
public class ShowMoreSearchMailActivtiy extends CustomActivity {

    private MessageMetaQuery recordStore;
    private MailMessageInfoQuery mailSettings;
    private MailContactStore accountStore;
    private SearchPreviewAdapter adapter;

    /**
     * initViews replaces this list with the session's active names, and that value may be null,
     * which the click handler checks for.
     */
    private List<String> ownerEmails = new ArrayList<>();

    @Bind(R.id.show_more_search_mail_list) CustomRecyclerView recycleview;
    /**
     * This same list instance is given to the adapter, so it must be cleared and refilled in place
     * rather than reassigned, or the adapter would keep showing the old list.
     */
    private List<SearchMailInfo> results = new ArrayList<>();
    private String type;
    private String content;


    @Override
    protected void initViews() {
        setBodyLayout(R.layout.activity_show_more_search_mail, true);
        toolbar.setMainTitle(getString(R.string.search_mail_title));
        toolbar.setMainTitleLeftText(getString(R.string.mail_back));
        ownerEmails = CustomApplication.getSession().getActiveNames();
        // Both extras are optional: when either is missing its field stays null, the search in
        // initData is skipped and the list stays empty.
        if(getIntent().hasExtra("type")){
            type = getIntent().getStringExtra("type");
        }
        if(getIntent().hasExtra("content")){
            content = getIntent().getStringExtra("content");
        }
    }

    @Override
    protected void initData() {
        super.initData();
        recordStore = MessageMetaQuery.getInstance();
        mailSettings = MailMessageInfoQuery.getInstance();
        accountStore = MailContactStore.getInstance();
        adapter = new SearchPreviewAdapter(this,results,accountStore, imageLoader);
        // Turns off the overscroll glow on the inner RecyclerView, then adds a blank decoration
        // and a divider decoration, in that order, around a vertical linear layout.
        recycleview.getRecyclerView().setOverScrollMode(View.OVER_SCROLL_NEVER);
        recycleview.addItemDecoration(new BlankItemDecoration());
        recycleview.setLayoutManager(new LinearLayoutManager(this));
        recycleview.addItemDecoration(new DividerItemDecoration(
                this, 1, R.drawable.divider, 0));
        recycleview.setAdapter(adapter);
        adapter.setClickListener(new SearchPreviewAdapter.OnPreviewClickListener() {
            @Override
            public void onPreviewClick(SearchMailInfo searchMailInfo, int position) {
                // 0: 邮件, 1: 联系人会话, 2: 附件
                if(results.get(position).getType() == 0){
                    // A mail match opens the message screen, keyed by owner email and track id,
                    // with the title and avatar color passed along for display.
                    Intent i = new Intent(ShowMoreSearchMailActivtiy.this, MailMessageActivtiy.class);
                    i.putExtra("com.lannoro.sigma.extra.OwnerEmail", searchMailInfo.getMessageMeta().getOwnerEmail());
                    i.putExtra("com.lannoro.sigma.extra.Title", searchMailInfo.getMessageMeta().getTitle());
                    i.putExtra("com.lannoro.sigma.extra.TrackId", searchMailInfo.getMessageMeta().getTrackId());
                    i.putExtra("com.lannoro.sigma.extra.Color", searchMailInfo.getMessageMeta().getUserPhotoColor());
                    startActivity(i);
                }else if(results.get(position).getType() == 1){
                    Intent i = new Intent(ShowMoreSearchMailActivtiy.this, ChatMailActivity.class);
                    // The chat screen gets a list that holds only the first active account, or an
                    // empty list when no account is active.
                    ArrayList<String> emails = new ArrayList<>();
                    if(ownerEmails != null && ownerEmails.size() > 0){
                        emails.add(ownerEmails.get(0));
                    }
                    i.putExtra("com.lannoro.sigma.extra.OwnerEmail", emails);
                    i.putExtra("com.lannoro.sigma.extra.Account", searchMailInfo.getMailContactInfo().getEmail());
                    startActivity(i);
                }else if(results.get(position).getType() == 2){
                    MailFile file = results.get(position).getMailFile();
                    // An attachment that already exists locally opens in the in-app preview if its
                    // type is supported, and through FileUtils.openFile if not; a missing file
                    // goes to the download screen instead.
                    File data = new File(file.getFilePath());
                    if(data.exists()){
                        if(file.isSupportedFile()){
                            Intent intent = new Intent(ShowMoreSearchMailActivtiy.this, PreviewMailImageActivity.class);
                            intent.putExtra("com.lannoro.sigma.extra.MESSAGE_MAIL_FILE",file);
                            startActivity(intent);
                        }else{
                            FileUtils.openFile(ShowMoreSearchMailActivtiy.this, data,file.getFilePath());
                        }
                    }else {
                        Intent intent = new Intent(ShowMoreSearchMailActivtiy.this, DownloadOrPreviewFileActivity.class);
                        intent.putExtra("com.lannoro.sigma.extra.MESSAGE_MAIL_FILE",file);
                        startActivity(intent);
                    }
                }
            }
        });

        if(!TextUtils.isEmpty(content) && !TextUtils.isEmpty(type)) {
            // Clearing first means a repeated initData replaces earlier matches instead of
            // appending duplicates.
            results.clear();
            List<String> allContacts = new ArrayList<>();
            // The MailSearcher singleton does the search, using the content and kind together with
            // the active accounts and the three stores.
            List<SearchMailInfo> searchResult = MailSearcher.getInstance().loadMore(content,type, mailSettings,ownerEmails, recordStore, accountStore);
            results.addAll(searchResult);
            adapter.notifyDataSetChanged();
        }


    }
}
