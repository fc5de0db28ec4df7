/*
 * Binds the three optional check labels of a ServicesView.HeaderViewHolder by id and clears them
 * on unbind.
 */
package com.calvedor.sender.view;

import android.view.View;

import butterknife.ButterKnife;

import com.calvedor.sender.R;

public class ServicesView$HeaderViewHolder$$ViewBinder<T extends ServicesView.HeaderViewHolder> implements ButterKnife.ViewBinder<T> {
  
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findOptionalView returns null for an absent id, so a header layout may leave out any
        // label and that field stays null.
        view = finder.findOptionalView(source, R.id.check_label_all, null);
        target.labelAll = finder.castView(view, R.id.check_label_all, "field 'labelAll'");
        view = finder.findOptionalView(source, R.id.check_label_1, null);
        target.label1 = finder.castView(view, R.id.check_label_1, "field 'label1'");
        view = finder.findOptionalView(source, R.id.check_label_2, null);
        target.label2 = finder.castView(view, R.id.check_label_2, "field 'label2'");
    }

    @Override
    public void unbind(T target) {
        target.labelAll = null;
        target.label1 = null;
        target.label2 = null;
    }
}
