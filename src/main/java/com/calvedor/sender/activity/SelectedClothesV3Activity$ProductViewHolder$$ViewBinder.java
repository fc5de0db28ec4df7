/*
 * Binds the five views of one product grid cell into a ProductViewHolder and clears them on
 * unbind. Unlike the activity and header binders, every lookup here is required. If the inflated
 * cell lacks one of these ids, findRequiredView throws with the field name, so a holder never
 * renders with a missing view.
 */
package com.calvedor.sender.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calvedor.sender.R;

public class SelectedClothesV3Activity$ProductViewHolder$$ViewBinder<T extends com.calvedor.sender.activity.SelectedClothesV3Activity.ProductViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field name is used only in the exception message when the view is absent.
    view = finder.findRequiredView(source, R.id.image_product, "field 'imageProduct'");
    target.imageProduct = (ImageView) finder.castView(view, R.id.image_product, "field 'imageProduct'");
    view = finder.findRequiredView(source, R.id.tv_name, "field 'tvName'");
    target.tvName = (TextView) finder.castView(view, R.id.tv_name, "field 'tvName'");
    view = finder.findRequiredView(source, R.id.btn_minus, "field 'btnMinus'");
    target.btnMinus = (ImageButton) finder.castView(view, R.id.btn_minus, "field 'btnMinus'");
    view = finder.findRequiredView(source, R.id.tv_count, "field 'tvCount'");
    target.tvCount = (TextView) finder.castView(view, R.id.tv_count, "field 'tvCount'");
    view = finder.findRequiredView(source, R.id.btn_add, "field 'btnAdd'");
    target.btnAdd = (ImageButton) finder.castView(view, R.id.btn_add, "field 'btnAdd'");
  }

  @Override public void unbind(T target) {
    target.imageProduct = null;
    target.tvName = null;
    target.btnMinus = null;
    target.tvCount = null;
    target.btnAdd = null;
  }
}
