/*
 * Binds SelectedClothesV2Activity's view fields for Butter Knife and clears them again. bind looks
 * up each id in the source with findOptionalView, so an id missing from the layout leaves its
 * field null instead of throwing. castView then assigns the view to the field whose name it
 * carries in its error text. unbind sets the same eleven fields back to null so the activity stops
 * holding those views. bind must run after the layout is set, because the lookups read views from
 * the source.
 */
package com.calvedor.sender.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.calvedor.sender.R;

// Generated code from Butter Knife. Do not modify!
public class SelectedClothesV2Activity$$ViewBinder<T extends com.calvedor.sender.activity.SelectedClothesV2Activity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description is null because an optional lookup reports nothing when the view is absent;
    // the field name passed to castView is what appears if the view has the wrong type.
    view = finder.findOptionalView(source, R.id.recycler_view, null);
    target.recyclerView = finder.castView(view, R.id.recycler_view, "field 'recyclerView'");
    view = finder.findOptionalView(source, R.id.ll_cart, null);
    target.llCart = finder.castView(view, R.id.ll_cart, "field 'llCart'");
    view = finder.findOptionalView(source, R.id.tv_total_price, null);
    target.tvTotalPrice = finder.castView(view, R.id.tv_total_price, "field 'tvTotalPrice'");
    view = finder.findOptionalView(source, R.id.tv_trans_fee_tips, null);
    target.transPriceDescText = finder.castView(view, R.id.tv_trans_fee_tips, "field 'transPriceDescText'");
    view = finder.findOptionalView(source, R.id.tv_trans_fee, null);
    target.transPriceText = finder.castView(view, R.id.tv_trans_fee, "field 'transPriceText'");
    view = finder.findOptionalView(source, R.id.ll_cart_container, null);
    target.llCartContainer = finder.castView(view, R.id.ll_cart_container, "field 'llCartContainer'");
    view = finder.findOptionalView(source, R.id.ll_dialog_sendpay, null);
    target.llDialogSendPay = finder.castView(view, R.id.ll_dialog_sendpay, "field 'llDialogSendPay'");
    view = finder.findOptionalView(source, R.id.ll_dialog_sendpay_container, null);
    target.llDialogSendPayContainer = finder.castView(view, R.id.ll_dialog_sendpay_container, "field 'llDialogSendPayContainer'");
    view = finder.findOptionalView(source, R.id.listview, null);
    target.listView = finder.castView(view, R.id.listview, "field 'listView'");
    view = finder.findOptionalView(source, R.id.tv_send_pay, null);
    target.tvSendPay = finder.castView(view, R.id.tv_send_pay, "field 'tvSendPay'");
    view = finder.findOptionalView(source, R.id.ll_dialog_selectservice, null);
    target.serviceView = finder.castView(view, R.id.ll_dialog_selectservice, "field 'serviceView'");
  }

  /**
   * Nulls every field bind set, so code that reaches these fields after unbind finds null rather
   * than a view.
   */
  @Override public void unbind(T target) {
    target.recyclerView = null;
    target.llCart = null;
    target.tvTotalPrice = null;
    target.transPriceDescText = null;
    target.transPriceText = null;
    target.llCartContainer = null;
    target.llDialogSendPay = null;
    target.llDialogSendPayContainer = null;
    target.listView = null;
    target.tvSendPay = null;
    target.serviceView = null;
  }
}
