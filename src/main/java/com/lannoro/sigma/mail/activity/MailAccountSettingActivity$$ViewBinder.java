/*
 * Binds each view field of MailAccountSettingActivity to the view with the matching layout id, and
 * clears those fields again on unbind.
 */
package com.lannoro.sigma.mail.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.lannoro.sigma.R;

public class MailAccountSettingActivity$$ViewBinder<T extends MailAccountSettingActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Every field goes through findRequiredView, so a missing id throws instead of leaving the field
   * null. castView then casts the view to the field's declared type. The quoted field name is the
   * text used in those error messages.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.mailMainAccount = finder.castView((View) finder.findRequiredView(source, R.id.mail_main_account, "field 'mailMainAccount'"), R.id.mail_main_account, "field 'mailMainAccount'");
    target.mailSignature = finder.castView((View) finder.findRequiredView(source, R.id.mail_signature, "field 'mailSignature'"), R.id.mail_signature, "field 'mailSignature'");
    target.mailNotice = finder.castView((View) finder.findRequiredView(source, R.id.mail_notice, "field 'mailNotice'"), R.id.mail_notice, "field 'mailNotice'");
    target.text_username = finder.castView((View) finder.findRequiredView(source, R.id.text_username, "field 'text_username'"), R.id.text_username, "field 'text_username'");
    target.text_mail = finder.castView((View) finder.findRequiredView(source, R.id.text_mail, "field 'text_mail'"), R.id.text_mail, "field 'text_mail'");
    target.sign = finder.castView((View) finder.findRequiredView(source, R.id.sign, "field 'sign'"), R.id.sign, "field 'sign'");
    target.mailUserPic = finder.castView((View) finder.findRequiredView(source, R.id.mail_user_pic, "field 'mailUserPic'"), R.id.mail_user_pic, "field 'mailUserPic'");
    target.photoView = finder.castView((View) finder.findRequiredView(source, R.id.photo_view, "field 'photoView'"), R.id.photo_view, "field 'photoView'");
    target.saveMailAccount = finder.castView((View) finder.findRequiredView(source, R.id.save_mail_account, "field 'saveMailAccount'"), R.id.save_mail_account, "field 'saveMailAccount'");
    target.editSignatue = finder.castView((View) finder.findRequiredView(source, R.id.edit_signatue, "field 'editSignatue'"), R.id.edit_signatue, "field 'editSignatue'");
  }

  /**
   * Sets all ten fields bound above back to null, so the activity keeps no view references
   * afterwards. Any field read after this sees null.
   */
  @Override public void unbind(T target) {
    target.mailMainAccount = null;
    target.mailSignature = null;
    target.mailNotice = null;
    target.text_username = null;
    target.text_mail = null;
    target.sign = null;
    target.mailUserPic = null;
    target.photoView = null;
    target.saveMailAccount = null;
    target.editSignatue = null;
  }
}
