/*
 * Lists pickup orders in a ListView, showing each order's address, contact, booking window and an
 * urgency color computed from the current time. getView reuses row views through a Holder kept in
 * the view tag. It classifies each order with compareTime against the now field and writes that
 * class back into the order's status. deleteCell collapses a row over 800 ms and only then removes
 * its order, marking the row so getView inflates a fresh view instead of recycling the collapsed
 * one. setNow must be called before the list draws, because getView reads now unguarded.
 */
package com.calvedor.sender.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.calvedor.sender.R;
import com.calvedor.sender.dialog.CallHotlineDialog;
import com.calvedor.sender.interf.NoItemListener;
import com.calvedor.sender.model.FetchOrder;
import com.calvedor.sender.model.Order;
import com.calvedor.sender.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FetchOrderListAdapter extends BaseAdapter {
	/**
	 * Held by reference: setOrders stores the caller's list without copying it or notifying the
	 * view, and deleteCell removes entries from that same list.
	 */
	List<FetchOrder> orders = new ArrayList<FetchOrder>();
	Context context;
	/**
	 * Only checked for null; a null location hides the distance text in every row.
	 */
	LatLng cLoc;
	NoItemListener noItemListener;
	
	public void setcLoc(LatLng cLoc) {
		this.cLoc = cLoc;
	}

	public void setNow(Date now) {
		this.now = now;
	}

	public void setNoItemListener(NoItemListener noItemListener) {
		this.noItemListener = noItemListener;
	}

	Date now;

	public FetchOrderListAdapter(Context context) {
		super();
		this.context = context;
	}

	public List<FetchOrder> getOrders() {
		return orders;
	}

	public void setOrders(List<FetchOrder> orders) {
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
		final FetchOrder order = (FetchOrder) getItem(position);

		View view;
		// A recycled view is reused only if deleteCell has not collapsed it. A collapsed row is
		// shrunk or gone, so a flagged one is replaced by a freshly inflated view.
		if (convertView == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.fetch_order_item, parent, false);
			setViewHolder(view);
		} else {
			Holder h = (Holder) convertView.getTag();
			if (h.needInflate) {
				view = LayoutInflater.from(context).inflate(
						R.layout.fetch_order_item, parent, false);
				setViewHolder(view);
			} else {
				view = convertView;
			}
		}
		
		Holder holder = (Holder) view.getTag();
		holder.addr.setText(context.getResources().getString(R.string.addr_)
				+ order.getUserAddress());
		// The first row's divider takes no space, while the others stay invisible but keep their
		// spacing.
		if(position == 0){
			holder.divider.setVisibility(View.GONE);
		}else{
			holder.divider.setVisibility(View.INVISIBLE);
		}
		if(!TextUtils.isEmpty(order.getUserName())){
			holder.phonenum.setText(order.getUserName() + "  " + order.getUserPhoneNo());
		}else{
			holder.phonenum.setText(order.getUserPhoneNo());
		}
		// The order is stored on the phone view so the shared phoneClick listener can find which
		// row was tapped.
		holder.phonenum.setTag(order);
		holder.phonenum.setOnClickListener(phoneClick);
		final Date dateBegin = DateUtil.getServerDate(order.getExpectTimeBegin());
		final Date dateEnd = DateUtil.getServerDate(order.getExpectTimeEnd());
		holder.date.setText(DateUtil.getMyDate(dateBegin, now));
		
		holder.orderNo.setText(context.getResources().getString(R.string.order_id)
				+ ":" + order.getOrderNo());
		holder.startTime.setText(DateUtil.getHm(order.getExpectTimeBegin()));
		holder.endTime.setText(DateUtil.getHm(order.getExpectTimeEnd()));
		holder.callImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// ACTION_CALL dials straight away instead of opening the dialer, and Android
				// allows that only with the CALL_PHONE permission.
				Intent callIntent=new  Intent(Intent.ACTION_CALL,Uri.parse("tel:"+order.getUserPhoneNo()));  
				context.startActivity(callIntent);
			}
		});
		if(cLoc == null){
			holder.distance.setVisibility(View.INVISIBLE);
		}else{
			holder.distance.setVisibility(View.VISIBLE);
			holder.distance.setText("" + order.getDistance());
		}
		holder.week.setText("(" + DateUtil.getWeekOfDate(dateBegin) + ")");
		holder.map.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		// The computed class both colors the title bar and is written back into the order's
		// status, so statuses change whenever rows are drawn. Only class 4 shows the overdue
		// label.
		switch (compareTime(now.getTime(), dateBegin.getTime(), dateEnd.getTime())) {
		case 1://30分钟以上
			holder.titleTop.setBackgroundColor(context.getResources().getColor(R.color.prompt1));
			holder.outTime.setVisibility(View.GONE);
			order.setStatus(1);
			break;
		case 2://30分钟以内
			holder.titleTop.setBackgroundColor(context.getResources().getColor(R.color.prompt2));
			holder.outTime.setVisibility(View.GONE);
			order.setStatus(2);
			break;
		case 3://期间
			holder.titleTop.setBackgroundColor(context.getResources().getColor(R.color.prompt3));
			holder.outTime.setVisibility(View.GONE);
			order.setStatus(3);
			break;
		case 4://过期
			holder.titleTop.setBackgroundColor(context.getResources().getColor(R.color.prompt3));
			holder.outTime.setVisibility(View.VISIBLE);
			order.setStatus(4);
			break;

		}
		return view;
	}
	
	/***
	 * 1:30分钟之前，2:30分钟以内，3:期间,4:过期
	 */
	private int compareTime(long millionNow, long millionBegin, long millionEnd){
		// Starts at 1 and changes only when the start is at most 30 minutes (1,800,000 ms) away.
		// With now at 0, a start at +20 min gives 2, and a start exactly at 0 also gives 2. A
		// start at -10 min with the end at +20 min gives 3. A start at -10 min with the end at -5
		// min, or an end equal to now, gives 4. A start at +40 min stays 1.
		int result = 1;
		if((millionBegin - millionNow) <= 30 * 60 * 1000){
			if((millionBegin - millionNow) >= 0){
				result = 2;
			}else if((millionNow > millionBegin)&&(millionNow < millionEnd)){
				result = 3;
			}else{
				result = 4;
			}
		}
		return result;
	}

	private View.OnClickListener phoneClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is the FetchOrder set in getView, and the dialog is given its getPickMobile
			// value.
			Order order = (Order) v.getTag();
			CallHotlineDialog dialog = new CallHotlineDialog(context).builder();
			dialog.setOrderPhone(order.getPickMobile());
			dialog.show();
		}
	};

	class Holder {
		public TextView addr, phonenum, orderNo, date, startTime, week, outTime, endTime, distance;
		public RelativeLayout titleTop;
		public ImageView callImage, locImage;
		public LinearLayout map;
		public View divider;
		/**
		 * Set by deleteCell on a collapsed row and read in getView; a fresh Holder starts as
		 * false.
		 */
		boolean needInflate;
	}

	public void setViewHolder(View view) {
		Holder holder = new Holder();
		holder.phonenum = (TextView) view
				.findViewById(R.id.tv_fetch_order_phone);
		holder.addr = (TextView) view.findViewById(R.id.tv_fetch_order_addr);
		holder.orderNo = (TextView) view.findViewById(R.id.tv_fetch_order_no);
		holder.startTime = (TextView) view.findViewById(R.id.tv_fetch_order_starttime);
		holder.endTime = (TextView) view.findViewById(R.id.tv_fetch_order_endtime);
		holder.date = (TextView) view.findViewById(R.id.tv_fetch_order_date);
		holder.week = (TextView) view.findViewById(R.id.tv_fetch_order_week);
		holder.titleTop = (RelativeLayout) view.findViewById(R.id.rl_fetch_order_top_title);
		holder.outTime = (TextView) view.findViewById(R.id.tv_fetch_order_outtime);
		holder.callImage = (ImageView) view.findViewById(R.id.iv_fetch_order_item_call);
		holder.distance = (TextView) view.findViewById(R.id.tv_fetch_order_distance);
		holder.locImage = (ImageView) view.findViewById(R.id.iv_fetch_order_loc);
		holder.map = (LinearLayout) view.findViewById(R.id.ll_fetch_order_map);
		holder.divider = view.findViewById(R.id.item_divider);
		view.setTag(holder);
	}

	/**
	 * The order at index is taken now and removed only when the 800 ms collapse ends.
	 * An empty list notifies noItemListener.
	 */
	public void deleteCell(final View v, final int index) {
		// Captures the Order object rather than the index, so the later removal takes the right
		// entry even if positions shift during the animation.
		final Order gone = orders.get(index);
		Animation.AnimationListener al = new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation arg0) {
				orders.remove(gone);
				Holder h = (Holder) v.getTag();
				// Without this flag, the gone or shrunken view could be recycled for another
				// order.
				h.needInflate = true;
				notifyDataSetChanged();
				if(orders.size() == 0 && noItemListener != null){
					noItemListener.noItem();
				}
			}
			@Override public void onAnimationRepeat(Animation animation) {}
			@Override public void onAnimationStart(Animation animation) {}
		};

		collapse(v, al);
	}

	private void collapse(final View v, Animation.AnimationListener al) {
		// The view must already be measured. The height then shrinks linearly: for example, 200 px
		// at interpolatedTime 0.25 becomes 200 - 50 = 150.
		final int initialHeight = v.getMeasuredHeight();

		Animation anim = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				// On the final frame the view is set GONE rather than given height 0.
				if (interpolatedTime == 1) {
					v.setVisibility(View.GONE);
				}else {
					v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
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
		anim.setDuration(800);
		v.startAnimation(anim);
	}
}
