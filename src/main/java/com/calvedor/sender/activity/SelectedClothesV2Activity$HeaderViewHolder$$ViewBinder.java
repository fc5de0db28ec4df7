/*
 * Fills the three filter-label fields of a HeaderViewHolder from the inflated header view and
 * clears them on unbind. The lookups are optional, so an id absent from the header layout leaves
 * its field null rather than failing.
 */
package com.calvedor.sender.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.calvedor.sender.R;

// Generated code from Butter Knife. Do not modify!
public class SelectedClothesV2Activity$HeaderViewHolder$$ViewBinder<T extends com.calvedor.sender.activity.SelectedClothesV2Activity.HeaderViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findOptionalView(source, R.id.check_label_all, null);
    target.labelAll = finder.castView(view, R.id.check_label_all, "field 'labelAll'");
    view = finder.findOptionalView(source, R.id.check_label_1, null);
    target.label1 = finder.castView(view, R.id.check_label_1, "field 'label1'");
    view = finder.findOptionalView(source, R.id.check_label_2, null);
    target.label2 = finder.castView(view, R.id.check_label_2, "field 'label2'");
  }

  /**
   * Only the three fields are nulled; the views themselves are left as they are.
   */
  @Override public void unbind(T target) {
    target.labelAll = null;
    target.label1 = null;
    target.label2 = null;
  }
}
