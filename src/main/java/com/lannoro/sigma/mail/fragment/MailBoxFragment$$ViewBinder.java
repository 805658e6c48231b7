/*
 * Binds the four view fields of a MailBoxFragment to views in its layout, and clears them again.
 * bind looks up each required id through the Finder and casts the view to the field's type, except
 * the message layout, which is kept as a plain View. unbind nulls the same four fields so the
 * fragment stops holding those views.
 */
package com.lannoro.sigma.mail.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.lannoro.sigma.R;

public class MailBoxFragment$$ViewBinder<T extends MailBoxFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
        target.mRecyclerView = finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
        view = finder.findRequiredView(source, R.id.layout_mail_message, "field 'mailMessageLayout'");
        target.mailMessageLayout = view;
        view = finder.findRequiredView(source, R.id.image_error, "field 'errorImageView'");
        target.errorImageView = finder.castView(view, R.id.image_error, "field 'errorImageView'");
        view = finder.findRequiredView(source, R.id.text_error, "field 'errorTextView'");
        target.errorTextView = finder.castView(view, R.id.text_error, "field 'errorTextView'");
    }

    @Override
    public void unbind(T target) {
        // Nulls exactly the fields bind set, so each newly bound field needs a line in both
        // methods.
        target.mRecyclerView = null;
        target.mailMessageLayout = null;
        target.errorImageView = null;
        target.errorTextView = null;
    }
}
