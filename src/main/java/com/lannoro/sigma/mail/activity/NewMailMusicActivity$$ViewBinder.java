/*
 * Connects the NewMailMusicActivity fields to views through ButterKnife. bind looks up eight
 * required views by id, the four LinearLayout rows and their four CheckBoxes, and stores each in
 * the matching field. unbind sets all eight back to null.
 */
package com.lannoro.sigma.mail.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.lannoro.sigma.R;

public class NewMailMusicActivity$$ViewBinder<T extends NewMailMusicActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails, naming the quoted field, if the id is missing from the source;
    // castView then converts the view to the field's declared type.
    view = finder.findRequiredView(source, R.id.mail_music_0, "field 'mailMusic0'");
    target.mailMusic0 = finder.castView(view, R.id.mail_music_0, "field 'mailMusic0'");
    view = finder.findRequiredView(source, R.id.mail_music_1, "field 'mailMusic1'");
    target.mailMusic1 = finder.castView(view, R.id.mail_music_1, "field 'mailMusic1'");
    view = finder.findRequiredView(source, R.id.mail_music_2, "field 'mailMusic2'");
    target.mailMusic2 = finder.castView(view, R.id.mail_music_2, "field 'mailMusic2'");
    view = finder.findRequiredView(source, R.id.mail_music_3, "field 'mailMusic3'");
    target.mailMusic3 = finder.castView(view, R.id.mail_music_3, "field 'mailMusic3'");
    // Check boxes pair with the rows by index: mail_music_N_check belongs to row mail_music_N.
    view = finder.findRequiredView(source, R.id.mail_music_0_check, "field 'mailMusic0Check'");
    target.mailMusic0Check = finder.castView(view, R.id.mail_music_0_check, "field 'mailMusic0Check'");
    view = finder.findRequiredView(source, R.id.mail_music_1_check, "field 'mailMusic1Check'");
    target.mailMusic1Check = finder.castView(view, R.id.mail_music_1_check, "field 'mailMusic1Check'");
    view = finder.findRequiredView(source, R.id.mail_music_2_check, "field 'mailMusic2Check'");
    target.mailMusic2Check = finder.castView(view, R.id.mail_music_2_check, "field 'mailMusic2Check'");
    view = finder.findRequiredView(source, R.id.mail_music_3_check, "field 'mailMusic3Check'");
    target.mailMusic3Check = finder.castView(view, R.id.mail_music_3_check, "field 'mailMusic3Check'");
  }

  /**
   * Nulling the fields drops the references to the views, so any later use of these fields meets
   * null.
   */
  @Override public void unbind(T target) {
    target.mailMusic0 = null;
    target.mailMusic1 = null;
    target.mailMusic2 = null;
    target.mailMusic3 = null;
    target.mailMusic0Check = null;
    target.mailMusic1Check = null;
    target.mailMusic2Check = null;
    target.mailMusic3Check = null;
  }
}
