/*
 * Connects SettingMailTypeActivity's eleven view fields to its layout. These are the address
 * field, four IMAP EditTexts with a ToggleButton, and four SMTP EditTexts with a ToggleButton.
 * bind finds each required id under source and casts it to the field's type. unbind clears all
 * eleven fields.
 */
package com.lannoro.sigma.mail.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.lannoro.sigma.R;

public class SettingMailTypeActivity$$ViewBinder<T extends SettingMailTypeActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // For each field, findRequiredView fails with the quoted field name in its message when
        // the id is missing. castView then checks that the view matches the field's type; for
        // example, R.id.ssl must resolve to a ToggleButton.
        View view;
        view = finder.findRequiredView(source, R.id.mail_edittext, "field 'mailEdittext'");
        target.mailEdittext = finder.castView(view, R.id.mail_edittext, "field 'mailEdittext'");
        view = finder.findRequiredView(source, R.id.web_edittext, "field 'webEdittext'");
        target.webEdittext = finder.castView(view, R.id.web_edittext, "field 'webEdittext'");
        view = finder.findRequiredView(source, R.id.username_edittext, "field 'usernameEdittext'");
        target.usernameEdittext = finder.castView(view, R.id.username_edittext, "field 'usernameEdittext'");
        view = finder.findRequiredView(source, R.id.password_edittext, "field 'passwordEdittext'");
        target.passwordEdittext = finder.castView(view, R.id.password_edittext, "field 'passwordEdittext'");
        view = finder.findRequiredView(source, R.id.duankou_edittext, "field 'duankouEdittext'");
        target.duankouEdittext = finder.castView(view, R.id.duankou_edittext, "field 'duankouEdittext'");
        view = finder.findRequiredView(source, R.id.ssl, "field 'ssl'");
        target.ssl = finder.castView(view, R.id.ssl, "field 'ssl'");
        view = finder.findRequiredView(source, R.id.smtp_web_edittext, "field 'smtpWebEdittext'");
        target.smtpWebEdittext = finder.castView(view, R.id.smtp_web_edittext, "field 'smtpWebEdittext'");
        view = finder.findRequiredView(source, R.id.smtp_username_edittext, "field 'smtpUsernameEdittext'");
        target.smtpUsernameEdittext = finder.castView(view, R.id.smtp_username_edittext, "field 'smtpUsernameEdittext'");
        view = finder.findRequiredView(source, R.id.smtp_password_edittext, "field 'smtpPasswordEdittext'");
        target.smtpPasswordEdittext = finder.castView(view, R.id.smtp_password_edittext, "field 'smtpPasswordEdittext'");
        view = finder.findRequiredView(source, R.id.smtp_duankou_edittext, "field 'smtpDuankouEdittext'");
        target.smtpDuankouEdittext = finder.castView(view, R.id.smtp_duankou_edittext, "field 'smtpDuankouEdittext'");
        view = finder.findRequiredView(source, R.id.smtp_ssl, "field 'smtpSsl'");
        target.smtpSsl = finder.castView(view, R.id.smtp_ssl, "field 'smtpSsl'");
    }

    @Override
    public void unbind(T target) {
        // Nulling every field, including the password views, leaves the activity holding no
        // references into the layout after unbind.
        target.mailEdittext = null;
        target.webEdittext = null;
        target.usernameEdittext = null;
        target.passwordEdittext = null;
        target.duankouEdittext = null;
        target.ssl = null;
        target.smtpWebEdittext = null;
        target.smtpUsernameEdittext = null;
        target.smtpPasswordEdittext = null;
        target.smtpDuankouEdittext = null;
        target.smtpSsl = null;
    }
}
