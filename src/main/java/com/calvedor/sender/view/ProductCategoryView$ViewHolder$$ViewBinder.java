/*
 * Binds ProductCategoryView.ViewHolder fields through ButterKnife: bind finds the category radio
 * button and the badge frame by id in the source view and casts them to the field types, and
 * unbind clears both fields. findRequiredView fails with the quoted field name when an id is
 * absent from the layout.
 */
package com.calvedor.sender.view;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;

import butterknife.ButterKnife;

import com.calvedor.sender.R;

public class ProductCategoryView$ViewHolder$$ViewBinder<T extends ProductCategoryView.ViewHolder> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_category_name, "field 'tvCategoryName'");
    target.tvCategoryName = finder.castView(view, R.id.tv_category_name, "field 'tvCategoryName'");
    view = finder.findRequiredView(source, R.id.badge_root, "field 'badgeRoot'");
    target.badgeRoot = finder.castView(view, R.id.badge_root, "field 'badgeRoot'");
  }

  /**
   * Dropping both references lets the row views be released while the holder lives on.
   */
  @Override public void unbind(T target) {
    target.tvCategoryName = null;
    target.badgeRoot = null;
  }
}
