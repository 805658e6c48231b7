/*
 * Wires the add-contact screen's views into its fields. bind looks up each of the four views by id
 * in source and casts it to the field's type; a missing required view makes ButterKnife throw, and
 * the message names the field. unbind sets all four fields back to null so the activity no longer
 * holds the views.
 */
package com.lannoro.sigma.mail.activity;

import butterknife.ButterKnife;

import com.lannoro.sigma.R;

public class AddFriendActivity$$ViewBinder<T extends AddFriendActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    target.friendMail = finder.castView(finder.findRequiredView(source, R.id.friend_mail, "field 'friendMail'"), R.id.friend_mail, "field 'friendMail'");
    target.friendName = finder.castView(finder.findRequiredView(source, R.id.friend_name, "field 'friendName'"), R.id.friend_name, "field 'friendName'");
    target.setTopLayout = finder.castView(finder.findRequiredView(source, R.id.set_top_layout, "field 'setTopLayout'"), R.id.set_top_layout, "field 'setTopLayout'");
    target.setTopTv = finder.castView(finder.findRequiredView(source, R.id.set_top_tv, "field 'setTopTv'"), R.id.set_top_tv, "field 'setTopTv'");
  }

  @Override
  public void unbind(T target) {
    target.friendMail = null;
    target.friendName = null;
    target.setTopLayout = null;
    target.setTopTv = null;
  }
}
