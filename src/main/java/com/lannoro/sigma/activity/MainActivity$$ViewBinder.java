/*
 * Connects the views of a MainActivity layout to the activity's fields and click handlers, and
 * later clears those fields. bind looks up each id in source through the Finder and stores the
 * view on the target, casting it with castView when the field has a narrower type. For clickable
 * ids it also installs a DebouncingOnClickListener that calls the matching no-argument method on
 * the target. unbind nulls the same twelve fields that bind sets, so it belongs after bind, once
 * the activity no longer reads them.
 */
package com.lannoro.sigma.activity;

import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lannoro.sigma.R;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * Generic in T so a subclass of MainActivity can be bound with the same lookups; the target's
 * fields are written directly, so they must stay non-private and in this package.
 */
public class MainActivity$$ViewBinder<T extends MainActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * target is final so the anonymous listeners below can capture it; the last argument of each
     * findRequiredView names the field or method that needed the view, for the error reported when
     * the id is missing from source.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.line, "field 'line'");
        // line, newMailButton, modeTabLayout and topiclayout are declared as plain View, so they
        // are assigned without castView.
        target.line = view;
        view = finder.findRequiredView(source, R.id.drawer_layout, "field 'mDrawerLayout'");
        // castView converts the found view to the field's declared type, here DrawerLayout, and
        // reports the id and description if the view has another type.
        target.mDrawerLayout = finder.castView(view, R.id.drawer_layout, "field 'mDrawerLayout'");
        view = finder.findRequiredView(source, R.id.left_drawer, "field 'mLeftDrawer'");
        target.mLeftDrawer = finder.castView(view, R.id.left_drawer, "field 'mLeftDrawer'");
        // One lookup serves both the field and the click handler, which is why the description
        // names both.
        view = finder.findRequiredView(source, R.id.btn_new_email, "field 'newMailButton' and method 'onClickNewMail'");
        target.newMailButton = view;
        // The debouncing listener ignores a click that follows an accepted one too closely, so a
        // quick double tap reaches onClickNewMail once instead of opening two screens.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.onClickNewMail();
            }
        });
        view = finder.findRequiredView(source, R.id.text_username, "field 'usernameTextView'");
        target.usernameTextView = finder.castView(view, R.id.text_username, "field 'usernameTextView'");
        view = finder.findRequiredView(source, R.id.icon_account_dropdown, "field 'accountDropDownView'");
        target.accountDropDownView = finder.castView(view, R.id.icon_account_dropdown, "field 'accountDropDownView'");
        view = finder.findRequiredView(source, R.id.text_mail, "field 'emailTextView'");
        target.emailTextView = finder.castView(view, R.id.text_mail, "field 'emailTextView'");
        view = finder.findRequiredView(source, R.id.tab_mode_layout, "field 'modeTabLayout'");
        target.modeTabLayout = view;
        view = finder.findRequiredView(source, R.id.btn_topic, "field 'topicButton' and method 'onClickTopic'");
        // The listener is set on view, not on the cast field; both refer to the same object.
        target.topicButton = finder.castView(view, R.id.btn_topic, "field 'topicButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.onClickTopic();
            }
        });
        view = finder.findRequiredView(source, R.id.btn_emailbox, "field 'mailBoxButton' and method 'onClickMailBox'");
        target.mailBoxButton = finder.castView(view, R.id.btn_emailbox, "field 'mailBoxButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.onClickMailBox();
            }
        });
        view = finder.findRequiredView(source, R.id.layout_topic, "field 'topiclayout'");
        target.topiclayout = view;
        view = finder.findRequiredView(source, R.id.listview_mail_box, "field 'mailBoxListView'");
        target.mailBoxListView = finder.castView(view, R.id.listview_mail_box, "field 'mailBoxListView'");
        // From here on the ids only carry click handlers; no field keeps these views, so unbind
        // has nothing of theirs to clear.
        view = finder.findRequiredView(source, R.id.layout_account, "method 'onChangedAccount'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.onChangedAccount();
            }
        });
        view = finder.findRequiredView(source, R.id.btn_add_mail, "method 'onClickAddMail'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.onClickAddMail();
            }
        });
        view = finder.findRequiredView(source, R.id.btn_setting, "method 'onClickSetting'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.onClickSetting();
            }
        });
        view = finder.findRequiredView(source, R.id.menu_mail_collect, "method 'onClickCollectMail'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.onClickCollectMail();
            }
        });
        view = finder.findRequiredView(source, R.id.menu_mail_delay, "method 'onClickDelayMail'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.onClickDelayMail();
            }
        });
        view = finder.findRequiredView(source, R.id.menu_mail_attachment, "method 'onClickAttachment'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.onClickAttachment();
            }
        });
        view = finder.findRequiredView(source, R.id.menu_all_mail, "method 'onClickAllMail'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.onClickAllMail();
            }
        });
        view = finder.findRequiredView(source, R.id.menu_mail_contacts, "method 'onClickContacts'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.onClickContacts();
            }
        });
        view = finder.findRequiredView(source, R.id.menu_recycle_mail, "method 'onClickRecycle'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.onClickRecycle();
            }
        });
    }

    /**
     * Only the field references are cleared; the click listeners set in bind stay on their views
     * and still hold target.
     */
    @Override public void unbind(T target) {
        target.line = null;
        target.mDrawerLayout = null;
        target.mLeftDrawer = null;
        target.newMailButton = null;
        target.usernameTextView = null;
        target.accountDropDownView = null;
        target.emailTextView = null;
        target.modeTabLayout = null;
        target.topicButton = null;
        target.mailBoxButton = null;
        target.topiclayout = null;
        target.mailBoxListView = null;
    }
}
