/*
 * Fills the view fields of MailSettingActivity from its layout and clears them again afterwards.
 * bind looks up each view by resource id in the given source and casts it to the declared type of
 * its field. unbind later sets the same fields back to null. The activity reads these fields right
 * after binding, so bind must run before any of them is used.
 */
package com.lannoro.sigma.mail.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lannoro.sigma.R;

/**
 * Generic over MailSettingActivity and its subclasses, so the same binder can set the
 * package-private fields of any of them.
 */
public class MailSettingActivity$$ViewBinder<T extends MailSettingActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every lookup: each pair of lines first finds the view and then
        // stores it, cast, in the target field.
        View view;
        // findRequiredView fails with the quoted field description when the id is missing from the
        // layout, so a renamed id shows up at bind time instead of as a null field later. castView
        // then narrows the View to the field type, for example ListView for mRecyclerView.
        view = finder.findRequiredView(source, R.id.bind_mail_view, "field 'mRecyclerView'");
        target.mRecyclerView = finder.castView(view, R.id.bind_mail_view, "field 'mRecyclerView'");
        view = finder.findRequiredView(source, R.id.mail_remind, "field 'mailRemind'");
        target.mailRemind = finder.castView(view, R.id.mail_remind, "field 'mailRemind'");
        view = finder.findRequiredView(source, R.id.language_layout, "field 'languageLayout'");
        target.languageLayout = finder.castView(view, R.id.language_layout, "field 'languageLayout'");
        view = finder.findRequiredView(source, R.id.schedule_item, "field 'scheduleItem'");
        target.scheduleItem = finder.castView(view, R.id.schedule_item, "field 'scheduleItem'");
        view = finder.findRequiredView(source, R.id.load_file_layout, "field 'loadFileLayout'");
        target.loadFileLayout = finder.castView(view, R.id.load_file_layout, "field 'loadFileLayout'");
        view = finder.findRequiredView(source, R.id.contact_us, "field 'contactUs'");
        target.contactUs = finder.castView(view, R.id.contact_us, "field 'contactUs'");
        view = finder.findRequiredView(source, R.id.about_us, "field 'aboutUs'");
        target.aboutUs = finder.castView(view, R.id.about_us, "field 'aboutUs'");
        view = finder.findRequiredView(source, R.id.clean_layout, "field 'cleanLayout'");
        target.cleanLayout = finder.castView(view, R.id.clean_layout, "field 'cleanLayout'");
        view = finder.findRequiredView(source, R.id.mail_language_tv, "field 'mailLanguageTv'");
        target.mailLanguageTv = finder.castView(view, R.id.mail_language_tv, "field 'mailLanguageTv'");
        view = finder.findRequiredView(source, R.id.load_file_type, "field 'loadFileType'");
        target.loadFileType = finder.castView(view, R.id.load_file_type, "field 'loadFileType'");
        view = finder.findRequiredView(source, R.id.version, "field 'version'");
        target.version = finder.castView(view, R.id.version, "field 'version'");
        view = finder.findRequiredView(source, R.id.cache_size, "field 'cache_size'");
        target.cache_size = finder.castView(view, R.id.cache_size, "field 'cache_size'");
        view = finder.findRequiredView(source, R.id.delay_item, "field 'delayItem'");
        target.delayItem = finder.castView(view, R.id.delay_item, "field 'delayItem'");
        view = finder.findRequiredView(source, R.id.app_version, "field 'appVersion'");
        target.appVersion = finder.castView(view, R.id.app_version, "field 'appVersion'");
    }

    @Override
    public void unbind(final T target) {
        // Clears the same fourteen fields that bind set, dropping the references to the view tree.
        // A field added to bind needs a matching line here, or it keeps its view after unbinding.
        target.mRecyclerView = null;
        target.mailRemind = null;
        target.languageLayout = null;
        target.scheduleItem = null;
        target.loadFileLayout = null;
        target.contactUs = null;
        target.aboutUs = null;
        target.cleanLayout = null;
        target.mailLanguageTv = null;
        target.loadFileType = null;
        target.version = null;
        target.cache_size = null;
        target.delayItem = null;
        target.appVersion = null;
    }
}
