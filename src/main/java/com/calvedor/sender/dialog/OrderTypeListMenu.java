/*
 * A drop-down popup listing four order types whose labels come from the layout. The constructor
 * inflates the content and pairs each label with its view. showPopupMenu() creates the PopupWindow
 * on first use, highlights the entry whose label equals selectedType and shows it below the
 * anchor, so it must come before showAsDropDown(), dismiss() or any click. A click closes the
 * popup and passes that entry's current label to the optional listener; clicks do not change
 * selectedType, so callers set it themselves.
 */
package com.calvedor.sender.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calvedor.sender.R;

import java.util.ArrayList;

public class OrderTypeListMenu implements View.OnClickListener {
	TextView orderTypeText1;
	TextView orderTypeText2;
	TextView orderTypeText3;
	TextView orderTypeText4;
	/**
	 * Labels are read once in the constructor, so later text changes on the views are not seen
	 * when matching selectedType.
	 */
	ArrayList<OrderTypeItem> datas = new ArrayList<>();
	private PopupWindow popupWindow;
	private View content;
	Context context;
	public String getSelectedType() {
		return selectedType;
	}

	public void setSelectedType(String selectedType) {
		this.selectedType = selectedType;
	}

	/**
	 * Compared by label; a value matching no label, including null, leaves all four entries
	 * unselected.
	 */
	String selectedType;

	public OnTypeItemClickedListener getOnTypeItemClickedListener() {
		return onTypeItemClickedListener;
	}

	public void setOnTypeItemClickedListener(
			OnTypeItemClickedListener onTypeItemClickedListener) {
		this.onTypeItemClickedListener = onTypeItemClickedListener;
	}

	OnTypeItemClickedListener onTypeItemClickedListener;

	public OrderTypeListMenu(Context context) {
		this.context = context;
		content = LayoutInflater.from(context).inflate(R.layout.order_type_list,null);
		orderTypeText1 = (TextView)content.findViewById(R.id.text_order_type1);
		orderTypeText2 =(TextView) content.findViewById(R.id.text_order_type2);
		orderTypeText3 = (TextView)content.findViewById(R.id.text_order_type3);
		orderTypeText4 = (TextView)content.findViewById(R.id.text_order_type4);
		orderTypeText1.setOnClickListener(this);
		orderTypeText2.setOnClickListener(this);
		orderTypeText3.setOnClickListener(this);
		orderTypeText4.setOnClickListener(this);

		datas.add(new OrderTypeItem(orderTypeText1.getText().toString(),orderTypeText1));
		datas.add(new OrderTypeItem(orderTypeText2.getText().toString(),orderTypeText2));
		datas.add(new OrderTypeItem(orderTypeText3.getText().toString(),orderTypeText3));
		datas.add(new OrderTypeItem(orderTypeText4.getText().toString(),orderTypeText4));
	}

	/**
	 * The background drawable plus outside-touchable lets touches outside close the popup;
	 * update() applies the focus and touch flags set after showing.
	 */
	public void showAsDropDown(View parent) {
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(parent);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
	}
	public  void dismiss(){
		if(popupWindow.isShowing()){
			popupWindow.dismiss();
		}
	}

	/**
	 * With selectedType equal to the second label, only the second view gets selected state and
	 * the other three are cleared.
	 */
	private void setSelectedItem() {
		for (OrderTypeItem typeItem : datas) {
			if (new OrderTypeItem(selectedType).equals(typeItem)) {
				typeItem.textView.setSelected(true);
			}else{
				typeItem.textView.setSelected(false);
			}

		}

	}
	public void showPopupMenu(View parent) {
		if (popupWindow == null) {
			// Created once and reused; the true argument makes it focusable.
			popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		}
        setSelectedItem();
		showAsDropDown(parent);
	}
	@Override
	public void onClick(View view) {
		// Dismissed before the callback, so a listener that reopens the menu finds it closed.
		popupWindow.dismiss();
		if (view == orderTypeText1) {
			if(onTypeItemClickedListener!=null){
				onTypeItemClickedListener.typeItemClickedListener(orderTypeText1.getText().toString());
			}
		} else if (view == orderTypeText2) {
			if(onTypeItemClickedListener!=null){
				onTypeItemClickedListener.typeItemClickedListener(orderTypeText2.getText().toString());
			}
		} else if (view == orderTypeText3) {
			if(onTypeItemClickedListener!=null){
				onTypeItemClickedListener.typeItemClickedListener(orderTypeText3.getText().toString());
			}
		} else if (view == orderTypeText4) {
			if(onTypeItemClickedListener!=null){
				onTypeItemClickedListener.typeItemClickedListener(orderTypeText4.getText().toString());
			}
		}
	}

	/**
	 * Equality and hash use only the label; the one-argument constructor builds a probe for
	 * matching without a view.
	 */
	class OrderTypeItem {

		public OrderTypeItem(String orderType,TextView textView) {
			this.orderType = orderType;
			this.textView=textView;
		}
		public OrderTypeItem(String orderType) {
			this.orderType = orderType;
		}
		String orderType;
		TextView textView;
		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof OrderTypeItem)) return false;

			OrderTypeItem that = (OrderTypeItem) o;

			if (orderType != null ? !orderType.equals(that.orderType) : that.orderType != null)
				return false;

			return true;
		}

		@Override
		public int hashCode() {
			return orderType != null ? orderType.hashCode() : 0;
		}
	}
	public interface OnTypeItemClickedListener {
		void typeItemClickedListener(String type);
	}
}
