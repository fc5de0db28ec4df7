/*
 * Binds a list of orders awaiting return to rows of R.layout.pre_send_order_item. Each row shows
 * the pickup address, the distance to MyLocation.cLoc, the contact and phone, the wash-done and
 * unpack day and time, the hours since pickup colored by age, the order number and a send-back
 * button. The phone and send-back views carry their Order in the view tag, so one shared listener
 * per field serves every row. A send-back tap issues a GET through MyVolley with message ids 21
 * and 22, and the reply reaches handler and then handlerMessage on the thread that built the
 * adapter. deleteCell shrinks a row over 800 ms and only then drops its order, flags the row so
 * getView inflates a new one, and tells noItemListener when the list is empty.
 */
package com.calvedor.sender.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.calvedor.sender.Const;
import com.calvedor.sender.R;
import com.calvedor.sender.dialog.CallHotlineDialog;
import com.calvedor.sender.interf.NoItemListener;
import com.calvedor.sender.model.Order;
import com.calvedor.sender.net.MyVolley;
import com.calvedor.sender.sharef.UserInfosPref;
import com.calvedor.sender.util.DateUtil;
import com.calvedor.sender.util.MyLocation;
import com.calvedor.sender.view.OperationToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Random;

/**
 * Positions index orders directly and getItemId returns the position itself, so the ids of later
 * rows shift after each deletion.
 */
public class ToSendOrderListAdapter extends BaseAdapter {
	/**
	 * After setOrders this is the caller's own list, so deleteCell removes from the caller's list
	 * too; until then getCount returns 0.
	 */
	List<Order> orders = new ArrayList<Order>();
	Context context;
	/**
	 * Reference time for the today label and for the elapsed-hour text and color. It is null until
	 * setNow, and getView dereferences it whenever an order has a parsed wash-done date, an unpack
	 * date or a pick date.
	 */
	Date now;

	/**
	 * Optional; it is told only when a deleteCell removal leaves the list empty, and a null
	 * listener skips the callback.
	 */
	NoItemListener noItemListener;
	
	

	public Context getContext() {
		return context;
	}

	public void setNow(Date now) {
		this.now = now;
	}

	public void setNoItemListener(NoItemListener noItemListener) {
		this.noItemListener = noItemListener;
	}

	public List<Order> getOrders() {
		return orders;
	}

	public ToSendOrderListAdapter(Context context) {
		this.context = context;
		initReasonAdapter();
	}

	SendingDelayReasonAdapter reasonAdapter;
	ArrayList<String> reasons = new ArrayList<String>();

	private void initReasonAdapter() {
		reasons.add("客户当前不方便，需要另约时间");
		reasons.add("取送人员没时间");
		reasons.add("客户电话打不通");
		reasons.add("开始送返按钮无法点击");
		reasons.add("其他");
		reasonAdapter = new SendingDelayReasonAdapter(context, reasons);
	}

	/**
	 * Keeps the reference, not a copy, and does not refresh the list view itself.
	 */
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
		if (v == null) {
			v = LayoutInflater.from(context).inflate(
					R.layout.pre_send_order_item, parent, false);
			setViewHolder(v);
		} else {
			// a collapsed (deleted) row must not be reused
			if (((Holder) v.getTag()).needInflate) {
				v = LayoutInflater.from(context).inflate(
						R.layout.pre_send_order_item, parent, false);
				setViewHolder(v);
			}
		}
		Holder holder = (Holder) v.getTag();
		// Every text field is set or cleared on each bind because a recycled row still holds the
		// previous order's values.
		holder.addr.setText(order.getPickAddress());
		// getDistance yields an empty string when there is no current location or no pickup
		// coordinates.
		holder.distance.setText(getDistance(order));
		if (!TextUtils.isEmpty(order.getPickContact())) {
			holder.name.setText(order.getPickContact());
		} else {
			holder.name.setText("");
		}
		if (!TextUtils.isEmpty(order.getPickMobile())) {
			holder.phoneNum.setText(order.getPickMobile());
		} else {
			holder.phoneNum.setText("");
		}
		// The order rides in the view tag so the shared phoneClick and addressClick listeners can
		// tell which row was tapped.
		holder.phoneNum.setTag(order);
		holder.phoneNum.setOnClickListener(phoneClick);
		holder.addr.setTag(order);
		holder.addr.setOnClickListener(addressClick);

		// These are cleared first so a recycled row shows nothing when the wash-done date is
		// absent or getServerDate yields null.
		holder.washDay.setText("");
		holder.washTime.setText("");
		if (order.getWashDoneDate() != null) {
			Date dateWash = DateUtil.getServerDate(order.getWashDoneDate());
			if (dateWash != null) {
				holder.washDay.setText(getFetchDay(dateWash, now));
				SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
				holder.washTime.setText(formatter.format(dateWash));
			}
		}

		// The day and the time below both come from unpackDate; getUnpackTime returns an empty
		// time when it is null.
		if (order.getUnpackDate() != null) {
			Date dateInstore = DateUtil.getServerDate(order.getUnpackDate());
			holder.fetchDay.setText(getFetchDay(dateInstore, now));
		}
		holder.fetchTime.setText(getUnpackTime(order));
		// Color and text come from the same rounded hour count, so they always agree: green up to
		// 48, orange from 49 to 60, red above 60.
		holder.usedTime.setTextColor(getTotalHourColor(order, now));
		holder.usedTime.setText(getTotalHour(order, now));
		holder.orderNo.setText(context.getResources().getString(
				R.string.order_)
				+ order.getOrderNo());
		// Tagging the button with its order lets sendBackClick send that order's id.
		holder.btnSendBack.setTag(order);
		holder.btnSendBack.setOnClickListener(sendBackClick);

		return v;
	}

	/**
	 * Formats both dates as MM-dd and returns 今日 when they match, otherwise the month-day of dt.
	 * The year is ignored, so a date exactly one year before now also counts as today.
	 */
	public static String getFetchDay(Date dt, Date now) {

		SimpleDateFormat formatter = new SimpleDateFormat("MM-dd");
		formatter.format(now);
		Calendar c = new GregorianCalendar();
		c.setTime(now);

		String t0 = formatter.format(c.getTime());
		String dateString = formatter.format(dt);
		if (t0.equals(dateString)) {
			dateString = "今日";
		}
		return dateString;
	}
	
	/**
	 * 比较时间的大小，1:提前30分以上，2:提前30分内，3:在时间段内，4:其他
	 */
	private int compareTime(long now, long begin, long end) {

		int status = 1;

		// 提前多少时间
		long before = begin - now;

		if (before <= 1800000L) {
			if (before >= 0) {
				status = 2;
			} else if ((now > begin) && (now < end)) {
				status = 3;
			} else {
				status = 4;
			}
		}

		return status;
	}

	/**
	 * Hours from pickDate to now, rounded to the nearest whole hour: 90 minutes gives 1.5 and
	 * prints 2, while 89 minutes gives about 1.48 and prints 1. A pick date later than now gives a
	 * negative number, and no pick date gives an empty string.
	 */
	public static String getTotalHour(Order order, Date now) {
		String hour = "";
		if (order.getPickDate() == null) {
			hour = "";
		} else {
			Date dateBegin = DateUtil.getServerDate(order.getPickDate());
			double t = (now.getTime() - dateBegin.getTime()) / 3600000.0;
			hour = "" + (int) Math.round(t);
		}
		return hour;
	}

	/**
	 * Uses the same rounding as getTotalHour. So 60.4 hours rounds to 60 and stays orange, 60.5
	 * rounds to 61 and turns red, and 48 or less, or no pick date, is green.
	 */
	public static int getTotalHourColor(Order order, Date now) {
		int color = 0;
		if (order.getPickDate() == null) {
			color = Color.rgb(119, 199, 64);
		} else {
			Date dateBegin = DateUtil.getServerDate(order.getPickDate());
			double t = (now.getTime() - dateBegin.getTime()) / 3600000.0;
			int hour = (int) Math.round(t);
			if (hour > 60) {
				color = Color.rgb(250, 36, 36);
			} else if (hour > 48) {
				color = Color.rgb(248, 182, 45);
			} else {
				color = Color.rgb(119, 199, 64);
			}
		}

		return color;
	}

	/**
	 * Returns the HH:mm of the unpack date in the device's default time zone, or an empty string
	 * when there is no unpack date.
	 */
	public static String getUnpackTime(Order order) {
		// 取件时间
		String fetchStr = "";
		if (order.getUnpackDate() == null) {
			fetchStr = "";
		} else {
			Date dateBegin = DateUtil.getServerDate(order.getUnpackDate());

			SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
			fetchStr += formatter.format(dateBegin);
		}
		return fetchStr;
	}

	/**
	 * Looks up each row view once and stores them in a Holder set as the view's tag, which getView
	 * reads back on reuse; needInflate starts false on the new holder.
	 */
	public void setViewHolder(View v) {
		Holder holder = new Holder();
		holder.washDay = (TextView) v.findViewById(R.id.tv_order_wash_day);
		holder.washTime = (TextView) v.findViewById(R.id.tv_order_wash_time);
		holder.fetchDay = (TextView) v.findViewById(R.id.tv_order_fetch_day);
		holder.fetchTime = (TextView) v.findViewById(R.id.tv_order_fetch_time);
		holder.orderNo = (TextView) v.findViewById(R.id.tv_order_no);
		holder.usedTime = (TextView) v.findViewById(R.id.tv_order_usedtime);
		holder.name = (TextView) v.findViewById(R.id.tv_name);
		holder.phoneNum = (TextView) v.findViewById(R.id.tv_phone);
		holder.addr = (TextView) v.findViewById(R.id.tv_order_addr);
		holder.distance = (TextView) v.findViewById(R.id.tv_order_distance);
		holder.titleTop = (RelativeLayout) v
				.findViewById(R.id.rl_fetch_order_top_title);
		holder.btnSendBack = (TextView) v.findViewById(R.id.button_sendback);
		v.setTag(holder);
	}

	/**
	 * MyLocation.get is called before MyLocation.cLoc is read. Without a current location, or with
	 * either coordinate null, the text is empty. Parse or distance failures are caught and leave
	 * orderDis at 0, so the row shows 0.00km. The distance is divided by 1000 and printed with two
	 * decimals, so 1234 becomes 1.23km.
	 */
	private String getDistance(Order order) {
		MyLocation.get(context, null);
		String distance = "";
		if (MyLocation.cLoc == null) {
			distance = "";
		} else {
			if (order.getPickLatitude() != null
					&& order.getPickLogitude() != null) {
				double orderDis = 0;
				try {
					LatLng from = new LatLng(Double.parseDouble(order
							.getPickLatitude()),
							Double.parseDouble(order.getPickLogitude()));
					MyLocation.get(context, null);
					orderDis = MyLocation.getDistance(from, MyLocation.cLoc) / 1000.0;
				} catch (Error e) {
					e.printStackTrace();
				} catch (Exception excption) {
					excption.printStackTrace();
				}
				distance = String.format("%.02fkm", orderDis);

			} else {
				distance = "";
			}
		}

		return distance;

	}

	/**
	 * Row view cache kept in each row's tag. Here needInflate is set only by deleteCell, so
	 * getView inflates a fresh row instead of reusing one that has been collapsed.
	 */
	class Holder {
		public TextView washDay;
		public TextView washTime;
		public TextView fetchDay;
		public TextView fetchTime;
		public TextView orderNo;
		public TextView usedTime;
		public TextView name;
		public TextView phoneNum;
		public TextView addr;
		public TextView distance;
		public RelativeLayout titleTop;
		public TextView btnSendBack;
		boolean needInflate;
	}

	/**
	 * The order is captured now because index may point at a different order by the time the
	 * animation ends. v must be the row showing that order, and the order stays in the list while
	 * the row shrinks.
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
				// This runs only after the collapse ends, so the order stays in the data until
				// then. gone is the order at index when deleteCell was called.
				orders.remove(gone);
				Holder holder = (Holder) v.getTag();
				// This flag makes getView inflate anew rather than reuse a row that collapse left
				// GONE with a shrunken height.
				holder.needInflate = true;
				// Rebinds the remaining rows so they close the gap left by the removed order.
				notifyDataSetChanged();
				if (orders.size() == 0 && noItemListener != null) {
					noItemListener.noItem();
				}
			}
		};
		collapse(v, al);
	}

	/**
	 * Shrinks v's layout height linearly from its measured height, then hides it. With a 200 px
	 * row at interpolatedTime 0.25, the height is 200 - 50 = 150. The view must already be
	 * measured and have layout params, since both are read here.
	 */
	private void collapse(final View v, AnimationListener al) {
		final int initialHeight = v.getMeasuredHeight();

		Animation anim = new Animation() {

			@Override
			protected void applyTransformation(float interpolatedTime,
					Transformation t) {
				// On the last frame the view is set GONE instead of height 0. Its layout params
				// keep the last shrunken height, so the view cannot be reused as is.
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
		anim.setDuration(800);
		v.startAnimation(anim);
	}

	/**
	 * Codes 21 and 22 are the success and failure ids given to MyVolley in sendBackClick, and
	 * MSG_CUSTOMERSERVICE_* are the ids from uploadReason. An arg1 of 0 means the server accepted
	 * the request.
	 */
	protected void handlerMessage(Message msg) {
		switch (msg.what) {
		case 21:
			// Success broadcasts REFRESH_ORDER_SENDING and shows the success toast. Any other arg1
			// shows msg.obj as text, and a null obj prints as null.
			if (msg.arg1 == 0) {
				context.sendBroadcast(new Intent(Const.Filter.REFRESH_ORDER_SENDING));
				OperationToast.showOperationResult(context, context.getString(R.string.operation_succ), Toast.LENGTH_SHORT);
			} else {
				OperationToast.showOperationResult(context, msg.obj + "", Toast.LENGTH_SHORT);
			}

			break;
		case 22:
			OperationToast.showOperationResult(context, context.getString(R.string.request_fail), Toast.LENGTH_SHORT);
			break;
		case Const.Message.MSG_CUSTOMERSERVICE_SUCC:
			// arg1 of 1 shows the load_fail toast; any other nonzero value shows nothing.
			if (msg.arg1 == 0) {
				OperationToast.showOperationResult(getContext(), "提交客服成功", Toast.LENGTH_SHORT);
			} else if (msg.arg1 == 1) {
				Toast.makeText(getContext(), R.string.load_fail,
						Toast.LENGTH_LONG).show();
			}
			break;
		case Const.Message.MSG_CUSTOMERSERVICE_FAIL:
			Toast.makeText(getContext(), R.string.load_fail, Toast.LENGTH_LONG)
					.show();
			break;
		default:
			break;
		}
	}

	/**
	 * Created with no Looper argument, so it handles messages on the thread that constructed the
	 * adapter. The context must be an Activity or the cast throws, and messages that arrive while
	 * it is finishing are dropped, so no toast or broadcast follows closing the screen.
	 */
	protected Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			Activity ac = (Activity) getContext();
			if (!ac.isFinishing()) {
				handlerMessage(msg);
			}
		};
	};

	public Handler getHandler() {
		return handler;
	}

	private OnClickListener addressClick = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
		}
	};

	/**
	 * Reads the order from the tapped view's tag and opens a call dialog preset to its pickup
	 * mobile number.
	 */
	private OnClickListener phoneClick = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			Order order = (Order) arg0.getTag();
			CallHotlineDialog orderPhone = new CallHotlineDialog(context)
					.builder();
			orderPhone.setOrderPhone(order.getPickMobile());
			orderPhone.show();
		}
	};

	/**
	 * Sends a GET to return_accept, then a slash and the order id, with the stored user's access
	 * token. MyVolley reports back through handler with what set to 21 or 22.
	 */
	private OnClickListener sendBackClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Order order = (Order) v.getTag();
			MyVolley returnAcceptVolley = new MyVolley(context, 21, 22);
			returnAcceptVolley.requestGet(Const.Request.return_accept + "/" + order.getId(), getHandler(),
					UserInfosPref.getInstance(context).getUser().getAccessToken());
		}
	};

	/**
	 * A null order is ignored. Otherwise the reason is stored on the order and posted with
	 * isReturn set to 1, and the reply arrives as MSG_CUSTOMERSERVICE_SUCC or _FAIL.
	 */
	private void uploadReason(Order order, String reason) {
		if (order != null) {
			order.setReason(reason);
			MyVolley upload = new MyVolley(getContext(), Const.Message.MSG_CUSTOMERSERVICE_SUCC, Const.Message.MSG_CUSTOMERSERVICE_FAIL);
			UserInfosPref userInfos = UserInfosPref.getInstance(getContext());
			String accessToken = userInfos.getUser().getAccessToken();
			upload.addParams("orderId", order.getId());
			upload.addParams("reason", reason);
			upload.addParams("isReturn", 1);
			upload.requestPost(Const.Request.reason, getHandler(), accessToken);
		}
	}

	private int getDelayReasonIndex(Order order) {
		Random ran = new Random();
		return ran.nextInt(reasons.size() - 1);
	}
}
