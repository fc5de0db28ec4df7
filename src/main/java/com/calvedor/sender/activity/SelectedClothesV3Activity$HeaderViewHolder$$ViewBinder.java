/*
 * Binds the three filter labels of the grid header into a HeaderViewHolder, using the header view
 * passed to ButterKnife.bind, and nulls them on unbind. The lookups are optional, so a label
 * missing from the layout leaves its field null instead of throwing.
 */
package com.calvedor.sender.activity;

import android.view.View;
import android.widget.CheckedTextView;

import butterknife.ButterKnife;

import com.calvedor.sender.R;

public class SelectedClothesV3Activity$HeaderViewHolder$$ViewBinder<T extends com.calvedor.sender.activity.SelectedClothesV3Activity.HeaderViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findOptionalView(source, R.id.check_label_all, null);
    target.labelAll = (CheckedTextView) finder.castView(view, R.id.check_label_all, "field 'labelAll'");
    view = finder.findOptionalView(source, R.id.check_label_1, null);
    target.label1 = (CheckedTextView) finder.castView(view, R.id.check_label_1, "field 'label1'");
    view = finder.findOptionalView(source, R.id.check_label_2, null);
    target.label2 = (CheckedTextView) finder.castView(view, R.id.check_label_2, "field 'label2'");
  }

  @Override public void unbind(T target) {
    target.labelAll = null;
    target.label1 = null;
    target.label2 = null;
  }
}
