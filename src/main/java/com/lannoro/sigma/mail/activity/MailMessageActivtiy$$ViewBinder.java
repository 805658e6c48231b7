/*
 * Fills the activity's fifteen view fields from its layout and clears them again. bind looks up
 * each id in source through the ButterKnife finder, casts the found view to the field's declared
 * type and assigns it to the target. unbind nulls the same fields, so bind must have run before
 * any of them is read, and they are unusable after unbind.
 */
package com.lannoro.sigma.mail.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.lannoro.sigma.R;
import com.lannoro.sigma.ui.HorizontalListView;
import com.lannoro.view.recyclerview.CustomRecyclerView;

public class MailMessageActivtiy$$ViewBinder<T extends com.lannoro.sigma.mail.activity.MailMessageActivtiy> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup; it only carries the found view into the cast on the
    // following line.
    View view;
    // findRequiredView throws when the id is missing from source, and castView throws when the
    // view has a different type; the quoted text only names the field in that error. Every lookup
    // here is required, so the layout must contain all fifteen ids.
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = (CustomRecyclerView) finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.bottom_edittext, "field 'bottomEdittext'");
    target.bottomEdittext = (EditText) finder.castView(view, R.id.bottom_edittext, "field 'bottomEdittext'");
    view = finder.findRequiredView(source, R.id.select_mail_file_linearlayout, "field 'horizontalLinearlayout'");
    target.horizontalLinearlayout = (LinearLayout) finder.castView(view, R.id.select_mail_file_linearlayout, "field 'horizontalLinearlayout'");
    view = finder.findRequiredView(source, R.id.parent_view, "field 'parentView'");
    target.parentView = (LinearLayout) finder.castView(view, R.id.parent_view, "field 'parentView'");
    view = finder.findRequiredView(source, R.id.select_mail_file_listview, "field 'horizontalListView'");
    target.horizontalListView = (HorizontalListView) finder.castView(view, R.id.select_mail_file_listview, "field 'horizontalListView'");
    view = finder.findRequiredView(source, R.id.send_mail, "field 'sendMail'");
    target.sendMail = (ImageView) finder.castView(view, R.id.send_mail, "field 'sendMail'");
    view = finder.findRequiredView(source, R.id.send_mail_layout, "field 'sendMailLayout'");
    target.sendMailLayout = (LinearLayout) finder.castView(view, R.id.send_mail_layout, "field 'sendMailLayout'");
    view = finder.findRequiredView(source, R.id.enter_bar, "field 'enterBar'");
    target.enterBar = (LinearLayout) finder.castView(view, R.id.enter_bar, "field 'enterBar'");
    view = finder.findRequiredView(source, R.id.send_layout, "field 'send_layout'");
    target.send_layout = (LinearLayout) finder.castView(view, R.id.send_layout, "field 'send_layout'");
    view = finder.findRequiredView(source, R.id.show_guide, "field 'showGuide'");
    target.showGuide = (ImageView) finder.castView(view, R.id.show_guide, "field 'showGuide'");
    view = finder.findRequiredView(source, R.id.get_it, "field 'getIt'");
    target.getIt = (Button) finder.castView(view, R.id.get_it, "field 'getIt'");
    view = finder.findRequiredView(source, R.id.photo_item, "field 'photoItem'");
    target.photoItem = (ImageView) finder.castView(view, R.id.photo_item, "field 'photoItem'");
    view = finder.findRequiredView(source, R.id.picture_item, "field 'pictureItem'");
    target.pictureItem = (ImageView) finder.castView(view, R.id.picture_item, "field 'pictureItem'");
    view = finder.findRequiredView(source, R.id.delay_item, "field 'delayItem'");
    target.delayItem = (ImageView) finder.castView(view, R.id.delay_item, "field 'delayItem'");
    view = finder.findRequiredView(source, R.id.remind_item, "field 'remindItem'");
    target.remindItem = (ImageView) finder.castView(view, R.id.remind_item, "field 'remindItem'");
  }

  @Override
  public void unbind(T target) {
    // Nulling drops the activity's references to its views, and any later read of these fields
    // gets null. This set of fields must stay the same as the set assigned in bind.
    target.mRecyclerView = null;
    target.bottomEdittext = null;
    target.horizontalLinearlayout = null;
    target.parentView = null;
    target.horizontalListView = null;
    target.sendMail = null;
    target.sendMailLayout = null;
    target.enterBar = null;
    target.send_layout = null;
    target.showGuide = null;
    target.getIt = null;
    target.photoItem = null;
    target.pictureItem = null;
    target.delayItem = null;
    target.remindItem = null;
  }
}
