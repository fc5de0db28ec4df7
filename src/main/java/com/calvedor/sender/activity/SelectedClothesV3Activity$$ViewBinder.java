/*
 * Fills the activity's view fields from its layout when ButterKnife.bind runs on a
 * SelectedClothesV3Activity, and clears them again on ButterKnife.unbind. Each field is looked up
 * by its resource id and then cast to the field's declared type. If the cast fails, the quoted
 * field name appears in the error. bind and unbind touch the same eleven fields, so a field added
 * to one must also be added to the other.
 */
package com.calvedor.sender.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calvedor.sender.R;
import com.calvedor.sender.view.ServicesView;
import com.calvedor.sender.view.TabBorderRecyclerView;

public class SelectedClothesV3Activity$$ViewBinder<T extends com.calvedor.sender.activity.SelectedClothesV3Activity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The lookup is optional: an id missing from the layout yields null instead of throwing, which
    // matches the @Nullable fields. castView passes that null through, so the field stays null and
    // code reading it gets null.
    view = finder.findOptionalView(source, R.id.recycler_view, null);
    target.recyclerView = (TabBorderRecyclerView) finder.castView(view, R.id.recycler_view, "field 'recyclerView'");
    view = finder.findOptionalView(source, R.id.ll_cart, null);
    target.llCart = (FrameLayout) finder.castView(view, R.id.ll_cart, "field 'llCart'");
    view = finder.findOptionalView(source, R.id.tv_total_price, null);
    target.tvTotalPrice = (TextView) finder.castView(view, R.id.tv_total_price, "field 'tvTotalPrice'");
    view = finder.findOptionalView(source, R.id.tv_trans_fee_tips, null);
    target.transPriceDescText = (TextView) finder.castView(view, R.id.tv_trans_fee_tips, "field 'transPriceDescText'");
    view = finder.findOptionalView(source, R.id.tv_trans_fee, null);
    target.transPriceText = (TextView) finder.castView(view, R.id.tv_trans_fee, "field 'transPriceText'");
    view = finder.findOptionalView(source, R.id.ll_cart_container, null);
    target.llCartContainer = (ViewGroup) finder.castView(view, R.id.ll_cart_container, "field 'llCartContainer'");
    view = finder.findOptionalView(source, R.id.ll_dialog_sendpay, null);
    target.llDialogSendPay = (ViewGroup) finder.castView(view, R.id.ll_dialog_sendpay, "field 'llDialogSendPay'");
    view = finder.findOptionalView(source, R.id.ll_dialog_sendpay_container, null);
    target.llDialogSendPayContainer = (ViewGroup) finder.castView(view, R.id.ll_dialog_sendpay_container, "field 'llDialogSendPayContainer'");
    view = finder.findOptionalView(source, R.id.listview, null);
    target.listView = (ListView) finder.castView(view, R.id.listview, "field 'listView'");
    view = finder.findOptionalView(source, R.id.tv_send_pay, null);
    target.tvSendPay = (TextView) finder.castView(view, R.id.tv_send_pay, "field 'tvSendPay'");
    view = finder.findOptionalView(source, R.id.ll_dialog_selectservice, null);
    target.serviceView = (ServicesView) finder.castView(view, R.id.ll_dialog_selectservice, "field 'serviceView'");
  }

  /**
   * Sets every bound field back to null so the activity no longer holds its views.
   * ButterKnife.unbind in onDestroy leads here.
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
