/*
 * Binds the compose-mail screen's views to the activity's fields and releases them again. bind
 * looks up each view by its resource ID in the given source and casts it to the type of the
 * matching field. ButterKnife's findRequiredView raises an error naming the field when an ID is
 * absent, so every view listed here must exist in the layout that the activity inflates. unbind
 * sets the same fields back to null so the activity no longer holds them after teardown, and both
 * methods must cover the same set of fields.
 */
package com.lannoro.sigma.mail.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.lannoro.sigma.R;

public class NewMailActivity$$ViewBinder<T extends com.lannoro.sigma.mail.activity.NewMailActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each pair of calls finds a view and then casts it to the type of the target field. The quoted
   * string only labels the field in the error raised when the view is missing or the cast fails.
   * The pairs are independent, since each writes its own field and the local view is reused only
   * as scratch between them.
   */
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.receiver_tv, "field 'receiverTv'");
    target.receiverTv = finder.castView(view, R.id.receiver_tv, "field 'receiverTv'");
    view = finder.findRequiredView(source, R.id.mail_add_receiver, "field 'mailAddReceiver'");
    target.mailAddReceiver = finder.castView(view, R.id.mail_add_receiver, "field 'mailAddReceiver'");
    view = finder.findRequiredView(source, R.id.sender_folder, "field 'senderFolder'");
    target.senderFolder = finder.castView(view, R.id.sender_folder, "field 'senderFolder'");
    view = finder.findRequiredView(source, R.id.mail_sender, "field 'mailSender'");
    target.mailSender = finder.castView(view, R.id.mail_sender, "field 'mailSender'");
    view = finder.findRequiredView(source, R.id.edit_mail_title, "field 'editMailTitle'");
    target.editMailTitle = finder.castView(view, R.id.edit_mail_title, "field 'editMailTitle'");
    view = finder.findRequiredView(source, R.id.receiver_row, "field 'receiverRow'");
    target.receiverRow = finder.castView(view, R.id.receiver_row, "field 'receiverRow'");
    view = finder.findRequiredView(source, R.id.edit_mail_content, "field 'editMailContent'");
    target.editMailContent = finder.castView(view, R.id.edit_mail_content, "field 'editMailContent'");
    view = finder.findRequiredView(source, R.id.search_contact_list, "field 'search_contact_list'");
    target.search_contact_list = finder.castView(view, R.id.search_contact_list, "field 'search_contact_list'");
    view = finder.findRequiredView(source, R.id.mail_sender_layout, "field 'mailSenderLayout'");
    target.mailSenderLayout = finder.castView(view, R.id.mail_sender_layout, "field 'mailSenderLayout'");
    view = finder.findRequiredView(source, R.id.sender_layout, "field 'sender_layout'");
    target.sender_layout = finder.castView(view, R.id.sender_layout, "field 'sender_layout'");
    view = finder.findRequiredView(source, R.id.receiver_layout, "field 'receiverLayout'");
    target.receiverLayout = finder.castView(view, R.id.receiver_layout, "field 'receiverLayout'");
    view = finder.findRequiredView(source, R.id.webview, "field 'webview'");
    target.webview = finder.castView(view, R.id.webview, "field 'webview'");
    view = finder.findRequiredView(source, R.id.reply_tips, "field 'replyTips'");
    target.replyTips = finder.castView(view, R.id.reply_tips, "field 'replyTips'");
    view = finder.findRequiredView(source, R.id.parent_view, "field 'parentView'");
    target.parentView = finder.castView(view, R.id.parent_view, "field 'parentView'");
    view = finder.findRequiredView(source, R.id.photo_item, "field 'photoItem'");
    target.photoItem = finder.castView(view, R.id.photo_item, "field 'photoItem'");
    view = finder.findRequiredView(source, R.id.picture_item, "field 'pictureItem'");
    target.pictureItem = finder.castView(view, R.id.picture_item, "field 'pictureItem'");
    view = finder.findRequiredView(source, R.id.delay_item, "field 'delayItem'");
    target.delayItem = finder.castView(view, R.id.delay_item, "field 'delayItem'");
    view = finder.findRequiredView(source, R.id.remind_item, "field 'remindItem'");
    target.remindItem = finder.castView(view, R.id.remind_item, "field 'remindItem'");
    // The layout ID and the field name differ here and for the next binding, so renaming either
    // side must keep this mapping in step with the @Bind annotations on the activity.
    view = finder.findRequiredView(source, R.id.select_mail_file_linearlayout, "field 'horizontalLinearlayout'");
    target.horizontalLinearlayout = finder.castView(view, R.id.select_mail_file_linearlayout, "field 'horizontalLinearlayout'");
    view = finder.findRequiredView(source, R.id.select_mail_file_listview, "field 'horizontalListView'");
    target.horizontalListView = finder.castView(view, R.id.select_mail_file_listview, "field 'horizontalListView'");
    view = finder.findRequiredView(source, R.id.button_entry, "field 'buttonEntry'");
    target.buttonEntry = finder.castView(view, R.id.button_entry, "field 'buttonEntry'");
  }

  /**
   * Clears every field that bind sets. A field added to bind but not here would keep its view
   * referenced after unbinding.
   */
  @Override public void unbind(T target) {
    target.receiverTv = null;
    target.mailAddReceiver = null;
    target.senderFolder = null;
    target.mailSender = null;
    target.editMailTitle = null;
    target.receiverRow = null;
    target.editMailContent = null;
    target.search_contact_list = null;
    target.mailSenderLayout = null;
    target.sender_layout = null;
    target.receiverLayout = null;
    target.webview = null;
    target.replyTips = null;
    target.parentView = null;
    target.photoItem = null;
    target.pictureItem = null;
    target.delayItem = null;
    target.remindItem = null;
    target.horizontalLinearlayout = null;
    target.horizontalListView = null;
    target.buttonEntry = null;
  }
}
