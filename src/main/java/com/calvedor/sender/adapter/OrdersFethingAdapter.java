/*
 * Binds a list of pickup orders to list rows, each inflating one layout whose widgets are cached
 * in a Holder stored as the view's tag. getView fills a row from its Order, colors the pickup
 * window by how close it is, and maps status, pay status and the bag flag to at most one visible
 * action. Each action opens a dialog, starts an activity or sends a MyVolley request. Both request
 * kinds report to the shared handler, which shows a toast and, after a successful status update,
 * broadcasts a refresh. setOrders and setNow must run before the list draws, because getCount and
 * the date and overtime checks read them.
 */
package com.calvedor.sender.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.calvedor.sender.Const;
import com.calvedor.sender.R;
import com.calvedor.sender.activity.ScanTagnoActivity;
import com.calvedor.sender.activity.SelectedClothesV3Activity;
import com.calvedor.sender.activity.WaitingPayedV2Activity;
import com.calvedor.sender.dialog.AccepterOrderDialog;
import com.calvedor.sender.dialog.CallHotlineDialog;
import com.calvedor.sender.dialog.FetchOrderDialog;
import com.calvedor.sender.dialog.FinishOrderDialog;
import com.calvedor.sender.dialog.LoadingDialog;
import com.calvedor.sender.fragment.CategoryOrderFragment;
import com.calvedor.sender.fragment.PreOrderFragment;
import com.calvedor.sender.interf.NoItemListener;
import com.calvedor.sender.model.Order;
import com.calvedor.sender.net.MyVolley;
import com.calvedor.sender.sharef.UserInfosPref;
import com.calvedor.sender.util.DateUtil;
import com.calvedor.sender.view.CustomerServiceWindow;
import com.calvedor.sender.view.OperationToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OrdersFethingAdapter extends BaseAdapter {

	Context context;
	/**
	 * Reference time for the date label and the overtime check in getView; getTextColor reads the
	 * clock itself instead.
	 */
	Date now;
	List<Order> orders;
	AccepterOrderDialog acceptDialog;
	FetchOrderDialog fetchDialog;
	/**
	 * Handed to each FetchOrderDialog as its success listener, so it stays null unless set before
	 * a fetch button is tapped.
	 */
	CategoryOrderFragment fetchSuccLinstener;
	private LoadingDialog loadingDialog;
	FinishOrderDialog finishOrderDialog;
	NoItemListener noItemListener;
	/**
	 * Read once at construction and sent with status-update requests; uploadReason reads a fresh
	 * token instead.
	 */
	String accessToken;
	MyVolley updateStatusVolley;
	CallHotlineDialog callHotlineDialog;
	PreOrderFragment preOrderFragment;
	LatLng cLoc;

	public void setFetchSuccLinstener(CategoryOrderFragment fetchSuccLinstener) {
		this.fetchSuccLinstener = fetchSuccLinstener;
	}

	public void setcLoc(LatLng cLoc) {
		this.cLoc = cLoc;
	}

	public void setNow(Date now) {
		this.now = now;
	}

	/**
	 * Cancels any earlier dialog before making a new one, so at most one loading dialog is held by
	 * the adapter.
	 */
	private LoadingDialog getLoadingDialog(String message) {
		if (loadingDialog != null) {
			loadingDialog.cancel();
		}
		loadingDialog = new LoadingDialog(context, message);
		return loadingDialog;
	}

	/**
	 * Leaves preOrderFragment null, and AccepterOrderDialog then receives null.
	 */
	public OrdersFethingAdapter(Context context) {
		this.context = context;
		accessToken = UserInfosPref.getInstance(context).getUser().getAccessToken();
	}

	/**
	 * Keeps the fragment so accept dialogs opened from rows can report back to it.
	 */
	public OrdersFethingAdapter(Context context, PreOrderFragment preOrderFragment) {
		this.context = context;
		this.preOrderFragment = preOrderFragment;
		accessToken = UserInfosPref.getInstance(context).getUser().getAccessToken();
	}

	public void setNoItemListener(NoItemListener noItemListener) {
		this.noItemListener = noItemListener;
	}

	public List<Order> getOrders() {
		return orders;
	}

	/**
	 * The list is kept by reference, so deleteCell's removal changes the caller's list as well.
	 */
	public void setOrders(List<Order> orders) {
		this.orders = orders;
	}

	/**
	 * Dereferences orders, so setOrders must come before the adapter is attached.
	 */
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

	/**
	 * True only when now is strictly later; equal times count as not overtime, e.g. now 1000 ms
	 * and end 999 ms gives true.
	 */
	private boolean getOverTime(Date now, Date end) {
		long nowS = now.getTime();
		long endS = end.getTime();
		return (nowS - endS) > 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Order order = (Order) getItem(position);
		View view;
		if (convertView == null) {
			view = LayoutInflater.from(context).inflate(R.layout.pre_order_item_v2, parent, false);
			setViewHolder(view);
		} else {
			Holder holder = (Holder) convertView.getTag();
			// Rows collapsed by deleteCell are marked needInflate; reusing them would show a
			// zero-height or GONE row, so a fresh layout is inflated instead.
			if (holder.needInflate) {
				view = LayoutInflater.from(context).inflate(R.layout.pre_order_item_v2, parent, false);
				setViewHolder(view);
			} else {
				view = convertView;
			}
		}
		// Parsed once here and used for both the weekday and the relative date label.
		Date dateBegin = DateUtil.getServerDate(order.getExpectDateB());
		final Holder holder = (Holder) view.getTag();
		holder.addr.setText(order.getPickAddress());
		holder.phonenum.setText(order.getPickMobile());
		final String time1 = DateUtil.getHm(order.getExpectDateB());
		holder.time1.setText(time1);
		final String time2 = DateUtil.getHm(order.getExpectDateE());
		holder.time2.setText(time2);
		holder.week.setText("(" + DateUtil.getWeekOfDate(dateBegin) + ")");
		final String date = DateUtil.getMyDate(dateBegin, now);
		holder.date.setText(date);
		// The same color is applied to both times and the dash between them so the window reads as
		// one unit.
		int color = getTextColor(order);
		holder.time1.setTextColor(color);
		holder.line.setTextColor(color);
		holder.time2.setTextColor(color);
		if (getOverTime(now, DateUtil.getServerDate(order.getExpectDateE()))) {
			holder.overtime.setVisibility(View.VISIBLE);
			holder.overtime.setText("已超时");
		} else {
			holder.overtime.setText("未超时");
			holder.overtime.setVisibility(View.VISIBLE);
		}

		// An empty or null distance hides the label with INVISIBLE, not GONE, so the row layout
		// keeps its shape.
		if (!TextUtils.isEmpty(order.getDistance())) {
			holder.distance.setVisibility(View.VISIBLE);
			holder.distance.setText(order.getDistance() + "km");
		} else {
			holder.distance.setVisibility(View.INVISIBLE);
		}

		holder.phonenum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callHotlineDialog = new CallHotlineDialog(context).builder();
				callHotlineDialog.setOrderPhone(order.getPickMobile());
				callHotlineDialog.show();
			}
		});

		holder.doText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The adapter passes itself to the dialog, giving the dialog a route back to this
				// adapter, such as deleteCell.
				acceptDialog = new AccepterOrderDialog(context, OrdersFethingAdapter.this, preOrderFragment)
						.builder();
				acceptDialog.setOrderId(order.getId());
				acceptDialog.setDateText(date);
				acceptDialog.setTimeText(time1 + "-" + time2);
				acceptDialog.show();
			}
		});

		holder.fetchText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fetchDialog = new FetchOrderDialog(context, "确认开始取件？").builder();
				fetchDialog.setOrderId(order.getId());
				fetchDialog.setDateText(date);
				fetchDialog.setOnFetchOrderSuccLinstener(fetchSuccLinstener);
				fetchDialog.setContentText(time1 + "-" + time2);
				fetchDialog.setPhoneNum(order.getPickMobile());
				fetchDialog.show();
			}
		});

		holder.priceText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Pay status 10 or 20 opens the waiting-payment screen with the top of the task
				// cleared; any other value opens clothes selection with the full order attached.
				if (order.getPayStatus() == 10 || order.getPayStatus() == 20) {
					Intent intent = new Intent(context, WaitingPayedV2Activity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("order_id", order.getId());
					intent.putExtra("order_no", order.getOrderNo());
					context.startActivity(intent);
				} else {
					Intent intent = new Intent(context, SelectedClothesV3Activity.class);
					intent.putExtra("order_id", order.getId());
					intent.putExtra("order_no", order.getOrderNo());
					intent.putExtra("order_addr", order.getPickAddress());
					intent.putExtra("order_user", order.getPickContact());
					intent.putExtra("order_phone", order.getPickMobile());
					intent.putExtra("order", order);
					context.startActivity(intent);
				}
			}
		});

		holder.scanText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ScanTagnoActivity.class);
				intent.putExtra("order_id", order.getId());
				context.startActivity(intent);
			}
		});

		holder.finishText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The handler receives this request's success and failure under these what codes.
				updateStatusVolley = new MyVolley(context, Const.Message.MSG_UPDATE_STATUS_SUCC, Const.Message.MSG_UPDATE_STATUS_FAIL);
				// Parameters are ordered: the order id first, then the value "2"; the order of
				// these calls matters.
				updateStatusVolley.addOrderedParams(order.getId());
				updateStatusVolley.addOrderedParams("2");
				updateStatusVolley._requestGet(Const.Request.updateStatus, getLoadingDialog("操作中"), handler,
						accessToken);
			}
		});
		holder.orderId.setText("订单号：" + order.getOrderNo());

		// Each case shows exactly one action button, and any other status none; reasonText is
		// visible only for accept and start-fetching.
		switch (getOrderStatus(order.getStatus(), order.getPayStatus(), order.isGotBags())) {
		case Const.OrderStutas.STATUS_HAS_ASSIGNED:
			holder.doText.setVisibility(View.VISIBLE);
			holder.fetchText.setVisibility(View.GONE);
			holder.priceText.setVisibility(View.GONE);
			holder.scanText.setVisibility(View.GONE);
			holder.finishText.setVisibility(View.GONE);
			holder.reasonText.setVisibility(View.VISIBLE);
			break;
		case Const.OrderStutas.STATUS_STAER_FETCHING:
			holder.doText.setVisibility(View.GONE);
			holder.fetchText.setVisibility(View.VISIBLE);
			holder.priceText.setVisibility(View.GONE);
			holder.scanText.setVisibility(View.GONE);
			holder.finishText.setVisibility(View.GONE);
			holder.reasonText.setVisibility(View.VISIBLE);
			break;
		case Const.OrderStutas.STATUS_GET_PRICE:
			holder.doText.setVisibility(View.GONE);
			holder.fetchText.setVisibility(View.GONE);
			holder.priceText.setVisibility(View.VISIBLE);
			holder.scanText.setVisibility(View.GONE);
			holder.finishText.setVisibility(View.GONE);
			holder.reasonText.setVisibility(View.GONE);
			break;
		case Const.OrderStutas.STATUS_SCAN_TAGNO:
			holder.doText.setVisibility(View.GONE);
			holder.fetchText.setVisibility(View.GONE);
			holder.priceText.setVisibility(View.GONE);
			holder.scanText.setVisibility(View.VISIBLE);
			holder.finishText.setVisibility(View.GONE);
			holder.reasonText.setVisibility(View.GONE);
			break;
		case Const.OrderStutas.STATUS_DO_OVER:
			holder.doText.setVisibility(View.GONE);
			holder.fetchText.setVisibility(View.GONE);
			holder.priceText.setVisibility(View.GONE);
			holder.scanText.setVisibility(View.GONE);
			holder.finishText.setVisibility(View.VISIBLE);
			holder.reasonText.setVisibility(View.GONE);
			break;
		default:
			holder.doText.setVisibility(View.GONE);
			holder.fetchText.setVisibility(View.GONE);
			holder.priceText.setVisibility(View.GONE);
			holder.scanText.setVisibility(View.GONE);
			holder.finishText.setVisibility(View.GONE);
			holder.reasonText.setVisibility(View.GONE);
			break;
		}

		holder.name.setText(order.getPickContact());
		// The order rides on the view's tag so the single shared reasonClick listener knows which
		// row was tapped.
		holder.reasonText.setTag(order);
		String reason = order.getLastReceiverMemo();
		// Only null falls back to the prompt text; an empty memo is shown as an empty label.
		if (reason != null) {
			holder.reasonText.setText(reason);
		} else {
			holder.reasonText.setText("点击选择异常原因");
		}
		holder.reasonText.setOnClickListener(reasonClick);
		return view;
	}

	/**
	 * Three colors: the first once the window's start has passed, the second if it starts later
	 * today, the third for a later day. For example, a start at 18:00 today seen at 15:00 gives
	 * the second color.
	 */
	private int getTextColor(Order order) {
		Date expactedB = DateUtil.getServerDate(order.getExpectDateB());
		DateUtil.getServerDate(order.getExpectDateE());
		Date now = new Date();
		if (now.getTime() > expactedB.getTime()) {
			return Color.parseColor("#fa2424");
		} else {
			SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
			// Days are compared as yyyy-MM-dd strings in the device's default time zone.
			if (format1.format(now).equalsIgnoreCase(format1.format(expactedB.getTime()))) {
				return Color.parseColor("#f8b62d");
			} else {
				return Color.parseColor("#77c740");
			}

		}
	}

	/**
	 * @return 1: accept; 2: start fetching; 3: pricing; 4: scan tags; 5: finish; -1: none
	 */
	private int getOrderStatus(int status, int payed, boolean gotBags) {
		// Checks run in this order, so status decides first; e.g. INPUTBAG, payed, gotBags false
		// gives scan tags, while INPUTBAG, payed, gotBags true falls through to the last test and
		// gives finish.
		if (status == Order.STATUS_ALLOC) {
			return Const.OrderStutas.STATUS_HAS_ASSIGNED;
		} else if (status == Order.STATUS_ACCEPT) {
			return Const.OrderStutas.STATUS_STAER_FETCHING;
		} else if (status == Order.STATUS_INPUTBAG && payed != Order.PAYSTATUS_PAYED) {
			return Const.OrderStutas.STATUS_GET_PRICE;
		} else if (status == Order.STATUS_INPUTBAG && payed == Order.PAYSTATUS_PAYED && gotBags == false) {
			return Const.OrderStutas.STATUS_SCAN_TAGNO;
		} else if (gotBags == true) {
			return Const.OrderStutas.STATUS_DO_OVER;
		}

		return -1;
	}

	/**
	 * Looks up every row widget once per inflation and stores them on the view's tag, which
	 * getView and deleteCell both read back.
	 */
	public void setViewHolder(View view) {
		Holder holder = new Holder();
		holder.phonenum = (TextView) view.findViewById(R.id.tv_accept_order_phone);
		holder.addr = (TextView) view.findViewById(R.id.tv_accept_order_addr);
		holder.time1 = (TextView) view.findViewById(R.id.tv_accept_order_starttime);
		holder.line = (TextView) view.findViewById(R.id.short_line);
		holder.time2 = (TextView) view.findViewById(R.id.tv_accept_order_endtime);
		holder.date = (TextView) view.findViewById(R.id.tv_accept_order_date);
		holder.week = (TextView) view.findViewById(R.id.tv_accept_order_week);
		holder.orderId = (TextView) view.findViewById(R.id.tv_accept_order_no);
		holder.distance = (TextView) view.findViewById(R.id.tv_order_distance);
		holder.doText = (LinearLayout) view.findViewById(R.id.tv_do_accept);
		holder.fetchText = (LinearLayout) view.findViewById(R.id.tv_do_fetch);
		holder.priceText = (LinearLayout) view.findViewById(R.id.tv_do_price);
		holder.divider = view.findViewById(R.id.list_divider);
		holder.name = (TextView) view.findViewById(R.id.tv_accept_order_uname);
		holder.scanText = (LinearLayout) view.findViewById(R.id.tv_do_scan);
		holder.finishText = (LinearLayout) view.findViewById(R.id.tv_do_finish);
		holder.overtime = (TextView) view.findViewById(R.id.tv_order_overtime);
		holder.reasonText = (TextView) view.findViewById(R.id.tv_reason);
		view.setTag(holder);
	}

	class Holder {
		public TextView phonenum, addr, time1, line, time2, date, orderId, week, distance, name, overtime, reasonText;
		public LinearLayout doText, fetchText, priceText, scanText, finishText;
		public View divider;
		/**
		 * Set by deleteCell when a row has been collapsed; getView then inflates anew rather than
		 * reusing that view.
		 */
		public boolean needInflate;
		public Button doBtn;
	}

	/**
	 * Animates the row closed, then removes the order that was at index when called and
	 * refreshes.
	 */
	public void deleteCell(final View v, final int index) {
		// The Order object is captured now, not the index, so indices that shift during the 500 ms
		// animation cannot remove the wrong entry.
		final Order gone = orders.get(index);
		Animation.AnimationListener al = new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation arg0) {
				// Removal is by object through List.remove(Object), which matches with equals.
				orders.remove(gone);
				Holder vh = (Holder) v.getTag();
				vh.needInflate = true;
				notifyDataSetChanged();
				// Tells the listener once the last order is gone, so the screen can show its empty
				// state.
				if (orders.size() == 0 && noItemListener != null) {
					noItemListener.noItem();
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		};

		collapse(v, al);
	}

	private void collapse(final View v, Animation.AnimationListener al) {
		// Taken before the animation starts; later frames change the height, so it cannot be read
		// again per frame.
		final int initialHeight = v.getMeasuredHeight();

		Animation anim = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				// At the final frame the view is hidden instead of set to height 0.
				if (interpolatedTime == 1) {
					v.setVisibility(View.GONE);
				} else {
					// Shrinks linearly: with an initial height of 200 and time 0.25 the height is
					// 200 - 50 = 150.
					v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
					v.requestLayout();
				}
			}

			@Override
			public boolean willChangeBounds() {
				// Tells the animation framework that layout bounds change, so a new layout pass
				// runs each frame.
				return true;
			}
		};

		if (al != null) {
			anim.setAnimationListener(al);
		}
		// The listener's onAnimationEnd, and so the removal in deleteCell, fires after these 500
		// ms.
		anim.setDuration(500);
		v.startAnimation(anim);
	}

	/**
	 * Receives both request types: MSG_UPDATE_STATUS_* for status updates, MSG_CUSTOMERSERVICE_*
	 * for reason uploads; arg1 == 0 means the server accepted.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Const.Message.MSG_UPDATE_STATUS_SUCC:
				if (msg.arg1 == 0) {
					// The broadcast lets listening screens reload the fetching list after a
					// successful status change.
					context.sendBroadcast(new Intent(Const.Filter.REFRESH_ORDER_FETCHING));
					OperationToast.showOperationResult(context, "操作成功", Toast.LENGTH_SHORT);
				} else {
					OperationToast.showOperationResult(context, msg.obj + "", Toast.LENGTH_SHORT);
				}
				break;
			case Const.Message.MSG_UPDATE_STATUS_FAIL:
				OperationToast.showOperationResult(context, "操作失败", Toast.LENGTH_SHORT);
				break;
			case Const.Message.MSG_CUSTOMERSERVICE_SUCC:
				if (msg.arg1 == 0) {
					OperationToast.showOperationResult(context, "提交客服成功", Toast.LENGTH_SHORT);
				} else if (msg.arg1 == 1) {
					Toast.makeText(context, R.string.load_fail, Toast.LENGTH_LONG).show();
				}
				break;
			case Const.Message.MSG_CUSTOMERSERVICE_FAIL:
				Toast.makeText(context, R.string.load_fail, Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	private View.OnClickListener reasonClick = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			// Returns early for a view whose tag holds no order.
			final Order order = (Order) v.getTag();
			if (order == null)
				return;
			ArrayList<String> list = new ArrayList<>();
			list.add("用户电话无法接通");
			list.add("上门后家里无人");
			list.add("用户临时有事推迟上门");
			list.add("收发员个人原因无法取件");
			CustomerServiceWindow customerService = new CustomerServiceWindow();

			customerService.show(v, list, new CustomerServiceWindow.CustomerServiceListener() {

				@Override
				public void onSubmit(String reason) {
					// The label and memo are updated right away, before the server replies, so
					// they keep the chosen reason even if the upload fails.
					uploadReason(order, reason);
					((TextView) v).setText(reason);
					order.setReceiverMemo(reason);
				}
			});
		}
	};

	private void uploadReason(Order order, String reason) {

		if (order == null)
			return;
		// Stored on the order before sending, so the local copy holds the reason whatever the
		// request's outcome.
		order.setReason(reason);
		MyVolley reasonVolley = new MyVolley(context, Const.Message.MSG_CUSTOMERSERVICE_SUCC, Const.Message.MSG_CUSTOMERSERVICE_FAIL);
		UserInfosPref pref = UserInfosPref.getInstance(context);
		// Read from preferences on each call rather than the field set in the constructor.
		String accessToken = pref.getUser().getAccessToken();
		reasonVolley.addParams("orderId", order.getId());
		reasonVolley.addParams("reason", reason);
		// Sent as 0 on every reason upload from this list.
		reasonVolley.addParams("isReturn", 0);
		reasonVolley.requestPost(Const.Request.reason, handler, accessToken);
	}
}
