/*
 * Binds today's fetched orders to rows of R.layout.today_fetched_item. Each row shows the order
 * number, a status label that getOrderType picks from the order's type, and an OrderBagDetailView
 * given the whole order. Tapping a row opens OrderDetailActivity with the order as the order
 * extra. deleteCell shrinks a row over 500 ms, removes its order only when the shrink ends, flags
 * the row so getView inflates a fresh one, and calls noItemListener once the list is empty.
 * setOrders must be called before the adapter is used, because orders starts out null.
 */
package com.calvedor.sender.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvedor.sender.Const;
import com.calvedor.sender.R;
import com.calvedor.sender.activity.OrderDetailActivity;
import com.calvedor.sender.interf.NoItemListener;
import com.calvedor.sender.model.Order;
import com.calvedor.sender.view.OrderBagDetailView;

import java.util.Date;
import java.util.List;

/**
 * Positions index orders directly and getItemId returns the position, so ids shift after each
 * removal.
 */
public class TodayFetchedAdapter extends BaseAdapter {
	/**
	 * Null until setOrders, and getCount throws before then. The caller's list is stored as is, so
	 * deleteCell's removals show up in it.
	 */
	List<Order> orders;
	Context context;
	Date now;
	Order order;
	NoItemListener noItemListener;

	public void setNow(Date now) {
		this.now = now;
	}

	public void setNoItemListener(NoItemListener noItemListener) {
		this.noItemListener = noItemListener;
	}

	public List<Order> getOrders() {
		return orders;
	}

	public TodayFetchedAdapter(Context context) {
		this.context = context;

	}

	public void setOrders(List<Order> orders) {
		this.orders = orders;
	}

	@Override
	public int getCount() {
		return orders.size();
	}

	@Override
	public Object getItem(int position) {
		return orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Order order = (Order) getItem(position);
		View v = convertView;
		if (v == null || ((Holder) v.getTag()).needInflate) {
			// a row collapsed by deleteCell is inflated afresh, not reused
			v = LayoutInflater.from(context).inflate(R.layout.today_fetched_item,
					parent, false);
			setViewHolder(v);
		} 
		Holder holder = (Holder) v.getTag();
		// A new listener is set on every bind, so a recycled row opens the order now at this
		// position, not the one it showed before.
		holder.layoutOrder.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(context, OrderDetailActivity.class);
				i.putExtra("order", order);
				context.startActivity(i);
			}
			
		});
		holder.id.setText(order.getOrderNo());
		// The three known cases set both text and color. Any other value empties the label but
		// keeps whatever color the recycled view last had.
		switch (getOrderType(order.getType())) {
		case Const.OrderStutas.STATUS_NOT_DELAY:
			holder.orderStatus.setText(R.string.not_delay);
			holder.orderStatus.setTextColor(context.getResources().getColor(
					R.color.text_black));
			break;

		case Const.OrderStutas.STATUS_DELAYED_ORDER:
			holder.orderStatus.setText(R.string.delayed);
			holder.orderStatus.setTextColor(context.getResources().getColor(
					R.color.text_red));
			break;

		case Const.OrderStutas.STATUS_REWASH_ORDER:
			holder.orderStatus.setText(R.string.return_to_wash_order);
			holder.orderStatus.setTextColor(context.getResources().getColor(
					R.color.text_red));
			break;
		default:
			holder.orderStatus.setText("");
			break;
		}
		// The bag detail view receives the whole order and fills its own part of the row.
		holder.orderBagDetailView.setOrder(order);
		return v;
	}

	private int getTransferStatus(int status) {
		int finalStatus = -1;
		if(status == Order.STATUS_PICK){
			finalStatus = Const.OrderStutas.STATUS_WAIT_TRANSFER;
		}else if(status == Order.STATUS_INSTORE || status == Order.STATUS_INFACTORY){
			finalStatus = Const.OrderStutas.STATUS_TRANSFER_OVER;
		}
		return finalStatus;
	}

	/**
	 * Maps the server type to a display case: 1 gives 3 (not delayed), 2 gives 5 (returned to
	 * wash), and 3 gives 4 (delayed). Anything else gives -1, which clears the status view.
	 */
	private int getOrderType(int type) {
		int finalType = -1;
		if (type == 1) {
			finalType = Const.OrderStutas.STATUS_NOT_DELAY;
		} else if (type == 2) {
			finalType = Const.OrderStutas.STATUS_REWASH_ORDER;
		} else if (type == 3) {
			finalType = Const.OrderStutas.STATUS_DELAYED_ORDER;
		}
		return finalType;
	}

	/**
	 * Looks up the row views once and stores them in a Holder on the view's tag; needInflate
	 * starts false.
	 */
	public void setViewHolder(View v) {
		Holder holder = new Holder();
		holder.layoutOrder = (LinearLayout) v.findViewById(R.id.layout_today_fetched_order);
		holder.id = (TextView) v.findViewById(R.id.tv_today_fetched_order_id);
		holder.orderStatus = (TextView) v
				.findViewById(R.id.tv_today_fetched_order_status);
		holder.divider = v.findViewById(R.id.list_divider);
		holder.orderBagDetailView = (OrderBagDetailView)v.findViewById(R.id.detail_today_fetched);
		v.setTag(holder);
	}

	/**
	 * Per-row view cache. needInflate is set only by deleteCell so a collapsed row is never
	 * rebound.
	 */
	class Holder {
		LinearLayout layoutOrder;
		TextView id;
		TextView orderStatus;
		View divider;
		OrderBagDetailView orderBagDetailView;
		public boolean needInflate;
	}

	/**
	 * The order is captured before the animation because index may refer to another order when it
	 * ends; v must be the row currently showing that order.
	 */
	public void deleteCell(final View v, final int index) {
		final Order gone = orders.get(index);
		AnimationListener al = new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				// This runs after the collapse ends. gone is the order at index when
				// deleteCell was called.
				orders.remove(gone);
				Holder holder = (Holder) v.getTag();
				// Keeps getView from reusing this view, which collapse left GONE with a shrunken
				// height.
				holder.needInflate = true;
				notifyDataSetChanged();
				if(orders.size() == 0 && noItemListener != null){
					noItemListener.noItem();
				}
			}
		};
		collapse(v, al);
	}

	/**
	 * Shrinks the height linearly from its measured value to nothing over 500 ms, then sets GONE;
	 * a 120 px row at interpolatedTime 0.5 is 120 - 60 = 60 px high. v must already be measured
	 * and have layout params.
	 */
	private void collapse(final View v, AnimationListener al) {
		final int initialHeight = v.getMeasuredHeight();

		Animation anim = new Animation() {

			@Override
			protected void applyTransformation(float interpolatedTime,
					Transformation t) {
				// The last frame hides the view rather than setting its height to 0, so its layout
				// params keep the last shrunken height.
				if (interpolatedTime == 1) {
					v.setVisibility(View.GONE);
				} else {
					v.getLayoutParams().height = initialHeight
							- (int) (initialHeight * interpolatedTime);
					v.requestLayout();
				}
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};
		if (al != null) {
			anim.setAnimationListener(al);
		}
		anim.setDuration(500);
		v.startAnimation(anim);
	}

}
