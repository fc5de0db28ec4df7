/*
 * Binds the views of one product list row into a ProductListAdapter.ViewHolder, and later releases
 * them. bind looks up each id in the given source through the ButterKnife finder and stores the
 * view in the matching holder field. unbind sets the same eleven fields back to null, so the
 * holder stops referring to the row's views.
 */
package com.calvedor.sender.adapter;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calvedor.sender.R;

public class ProductListAdapter$ViewHolder$$ViewBinder<T extends ProductListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T>{
  /**
   * Each lookup is required, so a layout missing any of these ids fails here, with the quoted
   * field name in the message, instead of leaving a null field for getView to hit later.
   */
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_name, "field 'tvName'");
    // castView converts the found view to the field's declared type, which is TextView or
    // ImageButton for the first six fields.
    target.tvName = finder.castView(view, R.id.tv_name, "field 'tvName'");
    view = finder.findRequiredView(source, R.id.btn_minus, "field 'btnMinus'");
    target.btnMinus = finder.castView(view, R.id.btn_minus, "field 'btnMinus'");
    view = finder.findRequiredView(source, R.id.tv_count, "field 'tvCount'");
    target.tvCount = finder.castView(view, R.id.tv_count, "field 'tvCount'");
    view = finder.findRequiredView(source, R.id.btn_add, "field 'btnAdd'");
    target.btnAdd = finder.castView(view, R.id.btn_add, "field 'btnAdd'");
    view = finder.findRequiredView(source, R.id.tv_price, "field 'tvPrice'");
    target.tvPrice = finder.castView(view, R.id.tv_price, "field 'tvPrice'");
      view = finder.findRequiredView(source, R.id.tv_addservice, "field 'btnAddService'");
      target.btnAddService = finder.castView(view, R.id.tv_addservice, "field 'btnAddService'");
      // The row container and the four service icons are plain View fields, so the found view is
      // assigned directly without a cast.
      view = finder.findRequiredView(source, R.id.ll_icon, "field 'llIcon'");
          target.llIcon = view;
      view = finder.findRequiredView(source, R.id.icon_washtype, "field 'iconWashType'");
          target.iconWashType = view;
      view = finder.findRequiredView(source, R.id.icon_treatment, "field 'iconTreatment'");
          target.iconTreatment = view;
      view = finder.findRequiredView(source, R.id.icon_additional, "field 'iconAdditional'");
          target.iconAdditional = view;
      view = finder.findRequiredView(source, R.id.icon_insurance, "field 'iconInsurance'");
          target.iconInsurance = view;

  }

  /**
   * Clears every field that bind filled, in the same order, so the holder no longer holds the
   * row's views.
   */
  @Override public void unbind(T target) {
    target.tvName = null;
    target.btnMinus = null;
    target.tvCount = null;
    target.btnAdd = null;
    target.tvPrice = null;
    target.btnAddService=null;
    target.llIcon = null;
      target.iconWashType = null;
      target.iconTreatment = null;
      target.iconAdditional = null;
      target.iconInsurance = null;
  }
}
