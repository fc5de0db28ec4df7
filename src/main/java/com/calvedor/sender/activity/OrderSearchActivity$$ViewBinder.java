/*
 * Connects the three search-screen views to OrderSearchActivity's fields through ButterKnife: bind
 * finds each required view by id, casts it to the field's type and assigns it, and unbind clears
 * the fields again.
 */
package com.calvedor.sender.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calvedor.sender.R;
import com.calvedor.sender.view.XListView;

public class OrderSearchActivity$$ViewBinder<T extends OrderSearchActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * The description strings name the target field and appear in ButterKnife's error when a
   * required view is missing.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text_order_type, "field 'orderTypeText'");
    target.orderTypeText = (TextView) finder.castView(view, R.id.text_order_type, "field 'orderTypeText'");
    view = finder.findRequiredView(source, R.id.eidt_order_type, "field 'orderTypeEdit'");
    target.orderTypeEdit = (EditText) finder.castView(view, R.id.eidt_order_type, "field 'orderTypeEdit'");
    view = finder.findRequiredView(source, R.id.list_order, "field 'orderList'");
    target.orderList = (XListView) finder.castView(view, R.id.list_order, "field 'orderList'");
  }

  @Override public void unbind(T target) {
    target.orderTypeText = null;
    target.orderTypeEdit = null;
    target.orderList = null;
  }
}
