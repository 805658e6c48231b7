/*
 * Connects the five views of BindMailActivity's layout to its fields by resource id, and releases
 * them again. bind looks up each view and casts it to the field's type. Each call carries a field
 * description that the finder uses in its error message. unbind sets the same five fields back to
 * null, so the activity no longer holds the views.
 */
package com.lannoro.sigma.mail.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lannoro.sigma.R;

public class BindMailActivity$$ViewBinder<T extends BindMailActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Every lookup is required. If a view is missing from the layout or has the wrong type, the
    // finder fails instead of leaving the field null.
    view = finder.findRequiredView(source, R.id.mail_edittext, "field 'mailEdittext'");
    target.mailEdittext = (EditText) finder.castView(view, R.id.mail_edittext, "field 'mailEdittext'");
    view = finder.findRequiredView(source, R.id.password_edittext, "field 'passwordEdittext'");
    target.passwordEdittext = (EditText) finder.castView(view, R.id.password_edittext, "field 'passwordEdittext'");
    view = finder.findRequiredView(source, R.id.check_mail, "field 'chechMail'");
    target.chechMail = (TextView) finder.castView(view, R.id.check_mail, "field 'chechMail'");
    view = finder.findRequiredView(source, R.id.password_check, "field 'passwordCheck'");
    target.passwordCheck = (CheckBox) finder.castView(view, R.id.password_check, "field 'passwordCheck'");
    view = finder.findRequiredView(source, R.id.quest_button, "field 'questButton'");
    target.questButton = (Button) finder.castView(view, R.id.quest_button, "field 'questButton'");
  }

  @Override public void unbind(T target) {
    target.mailEdittext = null;
    target.passwordEdittext = null;
    target.chechMail = null;
    target.passwordCheck = null;
    target.questButton = null;
  }
}
