/*
 * Binds the five views of a product grid cell (image, name, minus button, count, add button) into
 * a ProductViewHolder and clears them on unbind. Unlike the other two binders here, it uses
 * findRequiredView. A cell layout lacking any of these ids therefore makes bind throw, with the
 * named field in the message, instead of leaving a null field.
 */
package com.calvedor.sender.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.calvedor.sender.R;

// Generated code from Butter Knife. Do not modify!
public class SelectedClothesV2Activity$ProductViewHolder$$ViewBinder<T extends com.calvedor.sender.activity.SelectedClothesV2Activity.ProductViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image_product, "field 'imageProduct'");
    target.imageProduct = finder.castView(view, R.id.image_product, "field 'imageProduct'");
    view = finder.findRequiredView(source, R.id.tv_name, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.tv_name, "field 'tvName'");
    view = finder.findRequiredView(source, R.id.btn_minus, "field 'btnMinus'");
    target.btnMinus = finder.castView(view, R.id.btn_minus, "field 'btnMinus'");
    view = finder.findRequiredView(source, R.id.tv_count, "field 'tvCount'");
    target.tvCount = finder.castView(view, R.id.tv_count, "field 'tvCount'");
    view = finder.findRequiredView(source, R.id.btn_add, "field 'btnAdd'");
    target.btnAdd = finder.castView(view, R.id.btn_add, "field 'btnAdd'");
  }

  /**
   * Clears the same five fields bind filled.
   */
  @Override public void unbind(T target) {
    target.imageProduct = null;
    target.tvName = null;
    target.btnMinus = null;
    target.tvCount = null;
    target.btnAdd = null;
  }
}
