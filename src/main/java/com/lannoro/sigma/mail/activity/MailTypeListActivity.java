/*
 * Lets the user pick a mail provider from one of two fixed lists, a Chinese set and an
 * international set, and opens the matching sign-in or binding screen. The chosen list is kept in
 * chineseMode, which the toolbar's right button toggles and which is read from and written to
 * SettingPrefs under the key selected_typs. refreshMailTypes refills the shared mailTypes list
 * that setupList hands to the adapter, so setupList must run before the first refresh. Gmail and
 * Outlook go to their own authorize screens after a network check, and every other entry opens
 * BindMailActivity with its type.
 */
package com.lannoro.sigma.mail.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;

import com.lannoro.frame.activity.ActivityConfig;
import com.lannoro.lib.util.NetworkUtils;
import com.lannoro.sigma.R;
import com.lannoro.sigma.activity.CustomActivity;
import com.lannoro.sigma.dialog.DialogUtils;
import com.lannoro.sigma.event.EventFilter;
import com.lannoro.sigma.helper.SettingPrefs;
import com.lannoro.sigma.util.LocaleUtils;
import com.lannoro.view.adapter.CommonAdapter;
import com.lannoro.view.adapter.ViewHolder;
import com.zalvafen.ServerType;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class MailTypeListActivity extends CustomActivity {
    @Bind(R.id.mail_listview)
    ListView mListView;

    /**
     * Backing list for the adapter; it is cleared and refilled in place and never reassigned.
     */
    private List<MailTypeItem> mailTypes = new ArrayList<>();
    /**
     * True shows the Chinese provider list; it is set in initData from prefs or locale, flipped by
     * the toolbar button and saved in onPause.
     */
    private boolean chineseMode;

    private CommonAdapter<MailTypeItem> mailTypeAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Turns the event bus on for this screen, which subscribes to EventFilter in
        // onEventMainThread.
        ActivityConfig config = ActivityConfig.create().setEventBusEnabled(true);
        super.initActivity(savedInstanceState, config);
    }

    @Override
    protected void onPause() {
        // Saving here keeps the last chosen list for the next time the screen opens, also when the
        // screen is left through finish.
        saveChineseMode();
        super.onPause();
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish() so the close animation replaces the default exit transition
        // on every exit, including the one triggered by event type 5.
        overridePendingTransition(0, R.anim.activity_close);
    }

    @Override
    protected void initViews() {
        setBodyLayout(R.layout.activity_mail_type_list, true);

        setToolbarTitleRes(R.string.bind_mail);
        toolbar.setMainTitleLeftDrawable(R.drawable.nav_icon_cancel);

        // switches between the Chinese and the international provider list
        toolbar.setMainTitleRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chineseMode = !chineseMode;
                // refreshMailTypes swaps both the list contents and the toolbar icon for the new
                // mode.
                refreshMailTypes();
            }
        });
    }

    @Subscribe
    public void onEventMainThread(EventFilter event) {
        // Null events are ignored; only event type 5 is handled, and it closes this screen.
        if (event == null) return;

        switch (event.getEventTypes()) {
            case 5:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void bindButterKnife() {
        // setupList needs mListView, which is only bound once super.bindButterKnife() returns, and
        // the adapter it creates must exist before refreshMailTypes calls notifyDataSetChanged.
        super.bindButterKnife();

        setupList();
    }

    @Override
    protected void initData() {
        super.initData();

        // The mode has to be known before the first refresh, which picks both the list and the
        // toolbar icon from it.
        chineseMode = loadChineseMode();
        refreshMailTypes();
    }

    private void refreshMailTypes() {
        // The icon shows tran_nor in Chinese mode and tran_select in international mode.
        toolbar.setMainTitleRightDrawable(chineseMode ?
                R.drawable.mail_btn_tran_nor : R.drawable.mail_btn_tran_select);

        // Cleared and refilled in place because mailTypes is the list passed to the adapter's
        // constructor; notifyDataSetChanged then redraws the rows from it.
        mailTypes.clear();
        if (chineseMode) {
            mailTypes.addAll(getChineseMailTypes());
        } else {
            mailTypes.addAll(getOtherMailTypes());
        }
        mailTypeAdapter.notifyDataSetChanged();
    }

    private void setupList() {
        // Each row shows either a provider icon or, for type 0, a text label; convert runs for
        // every row that is drawn.
        mailTypeAdapter = new CommonAdapter<MailTypeItem>(mContext, R.layout.mail_type_item, mailTypes) {
            @Override
            public void convert(ViewHolder holder, int position, MailTypeItem itemData) {
                ImageView mailBox = holder.getImageView(R.id.mail_box);
                TextView otherMailLabel = (TextView) holder.getView(R.id.other_mail);

                // type 0 is the text-only "other" entry
                if (itemData.type == 0) {
                    // The label follows the current mode: a string resource in Chinese mode, the
                    // literal "Other" otherwise.
                    otherMailLabel.setText(chineseMode ? getString(R.string.other_mail) : "Other");
                    otherMailLabel.setVisibility(View.VISIBLE);
                    mailBox.setVisibility(View.GONE);
                } else {
                    otherMailLabel.setVisibility(View.GONE);
                    mailBox.setVisibility(View.VISIBLE);
                    // Any row whose type is not 0 loads iconRes, so such an entry needs a valid
                    // drawable id.
                    mailBox.setImageDrawable(ContextCompat.getDrawable(mContext, itemData.iconRes));
                }
            }

        };
        mListView.setAdapter(mailTypeAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the adapter's data, which is the current contents of
                // mailTypes.
                MailTypeItem item = mailTypeAdapter.getItem(position);
                if (item != null) {
                    switch (item.type) {
                        // Gmail and Outlook skip BindMailActivity and open their own authorize
                        // screens, but only when a network is available; offline, a toast with the
                        // network error message is shown and nothing opens.
                        case ServerType.ServerTypeGmail:
                            if (NetworkUtils.isNetworkAvailable(mContext)) {
                                Intent intent = new Intent(mContext, GoogleAuthorizeActivtiy.class);
                                startActivity(intent);
                            } else {
                                DialogUtils.showCustomToast(mContext, getString(R.string.message_network_error));
                            }
                            break;
                        case ServerType.ServerTypeOutLook:
                            if (NetworkUtils.isNetworkAvailable(mContext)) {
                                Intent intent = new Intent(mContext, OutlookAuthorizeActivity.class);
                                startActivity(intent);
                            } else {
                                DialogUtils.showCustomToast(mContext, getString(R.string.message_network_error));
                            }
                            break;
                        default:
                            // Every remaining type, including the trailing ServerTypeDefault
                            // entry, opens BindMailActivity, which receives the type under the
                            // extra key com.lannoro.sigma.extra.MailType.
                            Intent intent = new Intent(mContext, BindMailActivity.class);
                            intent.putExtra("com.lannoro.sigma.extra.MailType", item.type);
                            startActivity(intent);
                            break;
                    }
                }
            }
        });
    }

    private void saveChineseMode() {
        // Stored as "ZH" or "OTHER"; loadChineseMode reads it back.
        SettingPrefs.setPreference(this,
                "selected_typs",
                chineseMode ? "ZH" : "OTHER");
    }

    private boolean loadChineseMode() {
        // The default "" marks that nothing has been saved yet.
        String typesFlag = (String) SettingPrefs.getPreference(this,
                "selected_typs",
                "");
        // A stored value wins over the locale and is compared case-insensitively: "ZH" or "zh"
        // gives true and "OTHER" gives false, while an empty value falls back to
        // LocaleUtils.isChineseLocale().
        return !TextUtils.isEmpty(typesFlag) ? typesFlag.equalsIgnoreCase("ZH") :
                LocaleUtils.isChineseLocale();
    }

    /**
     * Nine entries in display order, ending with the ServerTypeDefault entry whose icon id is 0.
     */
    private List<MailTypeItem> getChineseMailTypes() {
        List<MailTypeItem> typeItems = new ArrayList<>();

        typeItems.add(new MailTypeItem(ServerType.ServerTypeAliyun, R.drawable.list_icon_aliyun));

        typeItems.add(new MailTypeItem(ServerType.ServerType163, R.drawable.list_icon_163));
        typeItems.add(new MailTypeItem(ServerType.ServerType126, R.drawable.list_icon_126));

        typeItems.add(new MailTypeItem(ServerType.ServerTypeQQ, R.drawable.list_icon_qq));

        typeItems.add(new MailTypeItem(ServerType.ServerTypeGmail, R.drawable.list_icon_google));

        typeItems.add(new MailTypeItem(ServerType.ServerTypeYahoo, R.drawable.list_icon_yahoo));

        typeItems.add(new MailTypeItem(ServerType.ServerTypeSina, R.drawable.list_icon_sina));

        typeItems.add(new MailTypeItem(ServerType.ServerTypeOutLook, R.drawable.list_icon_outlook));

        typeItems.add(new MailTypeItem(ServerType.ServerTypeDefault, 0));

        return typeItems;
    }

    /**
     * Also nine entries; Gmail, Yahoo and Outlook appear in both lists, and this one likewise ends
     * with the ServerTypeDefault entry and icon 0.
     */
    private List<MailTypeItem> getOtherMailTypes() {
        List<MailTypeItem> typeItems = new ArrayList<>();

        typeItems.add(new MailTypeItem(ServerType.ServerTypeICloud, R.drawable.list_icon_icloud));

        typeItems.add(new MailTypeItem(ServerType.ServerTypeGmail, R.drawable.list_icon_google));

        typeItems.add(new MailTypeItem(ServerType.ServerTypeYahoo, R.drawable.list_icon_yahoo));

        typeItems.add(new MailTypeItem(ServerType.ServerTypeAol, R.drawable.list_icon_aol));

        typeItems.add(new MailTypeItem(ServerType.ServerTypeOutLook, R.drawable.list_icon_outlook));

        typeItems.add(new MailTypeItem(ServerType.ServerTypeGMX, R.drawable.list_icon_gmx));

        typeItems.add(new MailTypeItem(ServerType.ServerTypeZoho, R.drawable.list_icon_zoho));

        typeItems.add(new MailTypeItem(ServerType.ServerTypeYandex, R.drawable.list_icon_yandex));

        typeItems.add(new MailTypeItem(ServerType.ServerTypeDefault, 0));

        return typeItems;
    }

    /**
     * Row model pairing a ServerType value with a drawable id; a row with type 0 is drawn as text,
     * so its icon is not used.
     */
    class MailTypeItem {
        int type = 0;
        int iconRes = 0;

        public MailTypeItem(int type, int iconRes) {
            this.type = type;
            this.iconRes = iconRes;
        }
    }
}
