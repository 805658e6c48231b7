/*
 * Connects ten view fields of ForwardMailActivity to views in its layout through ButterKnife's
 * Finder, and clears them again. bind looks up each id in source, casts the view to the field's
 * type and stores it in target, so the fields can be used only after bind has run. unbind sets the
 * same ten fields back to null, after which the activity must not touch them.
 */
package com.lannoro.sigma.mail.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.lannoro.sigma.R;
import com.lannoro.view.custom.RowLayout;

/**
 * 视图绑定格式：
 * ClassName$$ViewBinder
 */
public class ForwardMailActivity$$ViewBinder<T extends ForwardMailActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        // Each view is required: findRequiredView fails, with the quoted field description in its
        // message, when the id is not found in source, and castView fails the same way when the
        // view's type does not match the field.
        view = finder.findRequiredView(source, R.id.select_photo, "field 'selectPhoto'");
        target.selectPhoto = finder.castView(view, R.id.select_photo, "field 'selectPhoto'");
        view = finder.findRequiredView(source, R.id.attachment_file, "field 'attachmentFile'");
        target.attachmentFile = finder.castView(view, R.id.attachment_file, "field 'attachmentFile'");
        view = finder.findRequiredView(source, R.id.attachment_count, "field 'attachmentCount'");
        target.attachmentCount = finder.castView(view, R.id.attachment_count, "field 'attachmentCount'");
        view = finder.findRequiredView(source, R.id.photo_count, "field 'photoCount'");
        target.photoCount = finder.castView(view, R.id.photo_count, "field 'photoCount'");
        view = finder.findRequiredView(source, R.id.forward_mail_receiver_row, "field 'receiverRow'");
        target.receiverRow = finder.castView(view, R.id.forward_mail_receiver_row, "field 'receiverRow'");
        view = finder.findRequiredView(source, R.id.forward_mail_add_receiver, "field 'mailAddReceiver'");
        target.mailAddReceiver = finder.castView(view, R.id.forward_mail_add_receiver, "field 'mailAddReceiver'");
        view = finder.findRequiredView(source, R.id.search_forward_mail_contact_list, "field 'search_contact_list'");
        target.search_contact_list = finder.castView(view, R.id.search_forward_mail_contact_list, "field 'search_contact_list'");
        view = finder.findRequiredView(source, R.id.forward_mail_title, "field 'mailTitle'");
        target.mailTitle = finder.castView(view, R.id.forward_mail_title, "field 'mailTitle'");
        view = finder.findRequiredView(source, R.id.edit_forward_mail_content, "field 'editMailContent'");
        target.editMailContent = finder.castView(view, R.id.edit_forward_mail_content, "field 'editMailContent'");
        view = finder.findRequiredView(source, R.id.webview, "field 'webview'");
        target.webview = finder.castView(view, R.id.webview, "field 'webview'");
    }

    @Override
    public void unbind(T target) {
        // Clears exactly the fields that bind sets, in the same order, so the activity holds no
        // view references after unbinding.
        target.selectPhoto = null;
        target.attachmentFile = null;
        target.attachmentCount = null;
        target.photoCount = null;
        target.receiverRow = null;
        target.mailAddReceiver = null;
        target.search_contact_list = null;
        target.mailTitle = null;
        target.editMailContent = null;
        target.webview = null;
    }
}
