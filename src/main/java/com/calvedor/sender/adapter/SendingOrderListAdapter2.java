/*
 * Binds a list of Order objects to two kinds of rows. Orders in STATUS_OUTSTORE or
 * STATUS_TO_CONFIRM get the hand-over layout with a delay-reason picker, and all others get the
 * sending layout with send-back and rewash buttons. getView picks the layout through
 * getItemViewType, caches child views in Holder or Holder2 tags, and fills times and elapsed hours
 * against the shared now date, which setNow must supply first. Button clicks send status-update or
 * reason requests through MyVolley, whose replies come back to the adapter's own Handler to show a
 * toast and broadcast a refresh. deleteCell animates a row shut and then drops its order from the
 * list.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.calvedor.sender.Const;
import com.calvedor.sender.R;
import com.calvedor.sender.activity.RewashActivity;
import com.calvedor.sender.dialog.CallHotlineDialog;
import com.calvedor.sender.dialog.CommonDialog;
import com.calvedor.sender.interf.NoItemListener;
import com.calvedor.sender.model.Order;
import com.calvedor.sender.net.MyVolley;
import com.calvedor.sender.sharef.UserInfosPref;
import com.calvedor.sender.util.DateUtil;
import com.calvedor.sender.util.MyLocation;
import com.calvedor.sender.view.CustomerServiceWindow;
import com.calvedor.sender.view.OperationToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class SendingOrderListAdapter2 extends BaseAdapter {
	Context context;
	/**
	 * Replaced wholesale by setOrders. deleteCell removes from whichever list is held, so the
	 * caller's own list shrinks too.
	 */
	List<Order> orders = new ArrayList<Order>();
	
	/**
	 * View type codes returned by getItemViewType. Both lie below TYPE_COUNT (1001), because
	 * BaseAdapter expects type values from 0 to getViewTypeCount() - 1.
	 */
	private final static int TO_SEND = 1000;
	
	private final static int TO_HANDEROVER = 360;
	private final static int TYPE_COUNT = 1001;
	/**
	 * Reference time for elapsed hours and day labels. It must be set through setNow before any
	 * row is bound, since getTotalHour and getTotalHourColor call now.getTime().
	 */
	Date now;
	/**
	 * Four fixed reason labels, filled by initReasonAdapter and offered by the picker in
	 * reasonClick.
	 */
	ArrayList<String> reasons = new ArrayList<String>();
	SendingDelayReasonAdapter reasonAdapter ;
	
	/**
	 * Optional; it is told when deleteCell empties the list.
	 */
	NoItemListener noItemListener;
	
	
	public SendingOrderListAdapter2(Context context) {
		super();
		this.context = context;
		initReasonAdapter();
		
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

	private void initReasonAdapter() {
		reasons.add("客户时间另约");
		reasons.add("客户电话无法接通");
		reasons.add("客户自取");
		reasons.add("其他");
		
		reasonAdapter = new SendingDelayReasonAdapter(context, reasons);
	}

	/**
	 * Keeps the given list itself rather than a copy, and does not call notifyDataSetChanged.
	 */
	public void setOrders(List<Order> orders) {
		this.orders = orders;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public int getCount() {
		return orders.size();
	}

	@Override
	public int getItemViewType(int position) {
		// Example: an order whose status is STATUS_TO_CONFIRM maps to 360 and gets the hand-over
		// layout; any other status maps to 1000.
		Order order = (Order) getItem(position);
		int stt = order.getStatus();
		if (stt == Order.STATUS_OUTSTORE || stt == Order.STATUS_TO_CONFIRM){
			return TO_HANDEROVER;
		} else {
			return TO_SEND;
		}
	}
	@Override
	public Object getItem(int position) {
		return orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when rows are removed.
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Order order = (Order) getItem(position);
		
		// The type decides both which layout is inflated and which holder class the tag is cast
		// to, so it must stay in step with setViewHolder and setViewHolder2.
		int type = getItemViewType(position);
		if (convertView == null) {
			switch (type) {
			case TO_HANDEROVER:
				convertView = LayoutInflater.from(context).inflate(R.layout.to_send_order_item, parent, false);
				setViewHolder2(convertView);
				
				break;
			case TO_SEND:
				convertView = LayoutInflater.from(context).inflate(R.layout.sending_order_item, parent, false);
				setViewHolder(convertView);
				break;
			}
		} else {
			Holder holder;
			switch (type) {
			// Hand-over rows are reused as they are, because nothing ever sets needInflate on a
			// Holder2.
			case TO_HANDEROVER:
				break;
			case TO_SEND:
				holder = (Holder) convertView.getTag();
				// a row collapsed by deleteCell is inflated afresh, not reused
				if (holder.needInflate) {
					convertView = LayoutInflater.from(context).inflate(R.layout.sending_order_item, parent, false);
					setViewHolder(convertView);
				}
				break;
			}
		}
		
		
		switch (type) {
		case TO_HANDEROVER:
			Holder2 holder2 = (Holder2) convertView.getTag();
			holder2.addr.setText(order.getPickAddress());
			
			// Hand-over rows work out the distance from the current location, while sending rows
			// show the order's own distance string.
			holder2.distance.setText(getDistance(order));
			
			if (!TextUtils.isEmpty(order.getPickContact())){
				holder2.name.setText(order.getPickContact());
			}else {
				holder2.name.setText("");
			}
			
			if (!TextUtils.isEmpty(order.getPickMobile())){
				holder2.phoneNum.setText(order.getPickMobile());
			}else {
				holder2.phoneNum.setText("");
			}
			
			holder2.phoneNum.setTag(order);
			holder2.phoneNum.setOnClickListener(phoneClick);
			
			holder2.addr.setTag(order);
			
			holder2.addr.setOnClickListener(addressClick);
			
			holder2.tvReason.setTag(order);
			holder2.tvReason.setOnClickListener(reasonClick);
			
			// Shows the memo last saved on the order, or else the prompt string.
			String reason = order.getLastSenderMemo();
			if (reason != null){
				holder2.tvReason.setText(reason);
			} else {
				holder2.tvReason.setText(R.string.label_select_reason);
			}
			
			// Cleared first so that a recycled row does not keep the previous order's wash time
			// when this order has none.
			holder2.washDay.setText("");
			holder2.washTime.setText("");
			if (order.getWashDoneDate()!=null){
				Date dt = DateUtil.getServerDate(order.getWashDoneDate());
				if (dt!=null){
					holder2.washDay.setText(getFetchDay(dt,now));
					SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
					holder2.washTime.setText(sdf.format(dt));
				}
			}

			
			// Hand-over rows take the fetch day from the unpack date, while sending rows use the
			// instore date.
			if (order.getUnpackDate()!=null){
				Date dt = DateUtil.getServerDate(order.getUnpackDate());
				holder2.fetchDay.setText(getFetchDay(dt,now));
			}
			
			
			holder2.fetchTime.setText(getUnpackTime(order));
			// The color comes from the same rounded pick-date hours that getTotalHour shows.
			holder2.usedTime.setTextColor(getTotalHourColor(order, now));
			holder2.usedTime.setText(getTotalHour(order,now));

			
			holder2.orderNo.setText(context.getResources().getString(R.string.order_)+order.getOrderNo());
			holder2.btnSendBack.setTag(order);
			// Unlike sending rows, hand-over send-back goes straight to the request with no
			// confirmation dialog.
			holder2.btnSendBack.setOnClickListener(sendBackClick2);
			
			break;
		case TO_SEND:

			Holder holder = (Holder) convertView.getTag();
			holder.addr.setText(order.getPickAddress());
			if (!TextUtils.isEmpty(order.getDistance())){
				holder.distance.setVisibility(View.VISIBLE);
				holder.distance.setText(order.getDistance()+"km");
			}else {
				holder.distance.setVisibility(View.INVISIBLE);
			}
			
			if (!TextUtils.isEmpty(order.getPickContact())){
				holder.name.setText(order.getPickContact());
			}else {
				holder.name.setText("");
			}
			
			if (!TextUtils.isEmpty(order.getPickMobile())){
				holder.phoneNum.setText(order.getPickMobile());
			}else {
				holder.phoneNum.setText("");
			}
			
			
			holder.phoneNum.setTag(order);
			holder.phoneNum.setOnClickListener(phoneClick);
			
			holder.addr.setTag(order);
			holder.addr.setOnClickListener(addressClick);
			
			holder.washDay.setText("");
			holder.washTime.setText("");
			if (order.getWashDoneDate()!=null){
				Date dt = DateUtil.getServerDate(order.getWashDoneDate());
				if (dt!=null){
					holder.washDay.setText(getFetchDay(dt,now));
					SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
					holder.washTime.setText(sdf.format(dt));
				}
			}
			if (order.getInstoreDate()!=null){
				Date dt = DateUtil.getServerDate(order.getInstoreDate());
				holder.fetchDay.setText(getFetchDay(dt,now));
			}
			
			
			// Sending rows use ToSendOrderListAdapter's static helpers rather than this class's
			// own.
			holder.fetchTime.setText(ToSendOrderListAdapter.getUnpackTime(order));
			holder.usedTime.setText(ToSendOrderListAdapter.getTotalHour(order,now));
			
			holder.orderNo.setText(context.getResources().getString(R.string.order_)+order.getOrderNo());
			holder.btnSendBack.setTag(order);
			holder.btnSendBack.setOnClickListener(sendBackClick);
			
			
			holder.btnRewash.setTag(order);
			holder.btnRewash.setOnClickListener(rewashClick);


			
			break;

		}
		
		return convertView;
	}
	/**
	 * Delegates to ToSendOrderListAdapter so that both adapters label days the same way.
	 */
	public static String getFetchDay(Date dt, Date now) {
		return ToSendOrderListAdapter.getFetchDay(dt, now);
		

	}
	/**
	 * Returns an empty string when the order has no unpack date. Otherwise it gives hours and
	 * minutes in 24-hour form; for example, a server time of 14:05 gives "14:05".
	 */
	public static String getUnpackTime(Order order) {
		String str = "";
		if (order.getUnpackDate() == null) {
			return str;
		}
		Date dt= DateUtil.getServerDate(order.getUnpackDate());
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		str +=sdf.format(dt);
		return str;
		
	}
	/**
	 * Hours from the pick date to now, rounded to the nearest whole hour. For example, 47.5 hours
	 * rounds to 48 and is returned as "48". The result is empty when there is no pick date.
	 */
	public static String getTotalHour(Order order, Date now) {
		
		String msg = "";
		if (order.getPickDate() == null) {
			return msg;
		}
		Date dtBegin= DateUtil.getServerDate(order.getPickDate());
		double offsetHour= (double) (now.getTime()-dtBegin.getTime())/(double)(60*60*1000);
		msg += (int) Math.round(offsetHour);
		return msg;
		
	}
	/**
	 * Uses the same rounded hour count as getTotalHour. Above 60 hours gives the first color, 49
	 * to 60 the second, and 48 or fewer, or a missing pick date, the third. Example: 48.4 hours
	 * rounds to 48 and gets the third color.
	 */
	public static int getTotalHourColor(Order order, Date now) {
		
		int color;
		if (order.getPickDate() == null) {
			color = Color.rgb(0x77, 0xc7, 0x40);
			
			return color;
		}
		Date dtBegin= DateUtil.getServerDate(order.getPickDate());
		double offsetHour= (double) (now.getTime()-dtBegin.getTime())/(double)(60*60*1000);
		int offHour = (int) Math.round(offsetHour);
		if (offHour>60){
			color = Color.rgb(0xfa, 0x24, 0x24);
		} else if (offHour>48){
			color = Color.rgb(0xf8, 0xb6, 0x2d);
		} else {
			color = Color.rgb(0x77, 0xc7, 0x40);
		}

		return color;
		
	}
	
	private int compareTime(long currentTime, long orderTime, long endTime) {
		int tag;
		boolean cT=false;
		boolean cF=false;
		if(orderTime-currentTime<=30*60*1000){
			if(orderTime-currentTime>=0){
				cT=true;
			}
			if(orderTime-currentTime>30*60*1000){
				cF=true;
			}
			
			if(cT&!cF){
				tag = 2;
			}else {
				if(currentTime>orderTime&&currentTime<endTime){
					tag = 3;
				}else{					
					tag = 4;
				}			
			}
		}else {
			tag = 1;
		}
		
		
		return tag;
	}
	/**
	 * Each row view carries its Order as its tag. This listener opens the call dialog with the
	 * order's pickup mobile number.
	 */
	private View.OnClickListener phoneClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Order tag = (Order) v.getTag();
			CallHotlineDialog callHotlineDialog = new CallHotlineDialog(context).builder();
			callHotlineDialog.setOrderPhone(tag.getPickMobile());
        	callHotlineDialog.show();
		}
	};
	
	private View.OnClickListener addressClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
		}
	};

	
	/**
	 * Asks for confirmation, then requests status 5 for the order. The codes 21 and 22 are the
	 * message codes that handlerMessage handles.
	 */
	private View.OnClickListener sendBackClick= new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			final Order order = (Order) v.getTag();
			final CommonDialog dialog = new CommonDialog(context);
			View.OnClickListener okListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MyVolley volley = new MyVolley(context, 21, 22);
					volley.requestGet(Const.Request.updateStatus+"/" + order.getId() + "/5", getHandler(), UserInfosPref.getInstance(context).getUser().getAccessToken());
					// The dialog closes as soon as the request is sent, before any reply arrives.
					dialog.cancel();
				}
			};
			dialog.builder("确认送返?", "确认送返完成", okListener, null);
			dialog.show();
		}
	};
	
	/**
	 * Sends status 4 at once with no confirmation. Replies reach the same handler cases as
	 * sendBackClick.
	 */
	private View.OnClickListener sendBackClick2= new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			final Order order = (Order) v.getTag();
					MyVolley volley = new MyVolley(context, 21, 22);
					volley.requestGet(Const.Request.updateStatus+"/" + order.getId() + "/4", getHandler(), UserInfosPref.getInstance(context).getUser().getAccessToken());
		}
	};
	
	/**
	 * Starts RewashActivity from the clicked view's context with the order as the "order" extra,
	 * so Order has to be storable in an Intent extra.
	 */
	private View.OnClickListener rewashClick= new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			final Order order = (Order) v.getTag();
			Intent intent = new Intent(v.getContext(), RewashActivity.class);
			intent.putExtra("order", order);
			v.getContext().startActivity(intent);
			
			
		}
	};
	/**
	 * Child views of a sending row. needInflate marks a row that deleteCell has collapsed and
	 * hidden, so getView inflates a fresh view instead of reusing that one.
	 */
	class Holder {
		public TextView washDay;
		public TextView washTime;
		public TextView fetchDay;
		public TextView fetchTime;
		public TextView orderNo;
		public TextView usedTime;
		public TextView distance;
		public TextView name;
		public TextView phoneNum;
		public TextView addr;
		public RelativeLayout titleTop;
		public TextView btnSendBack;

		public TextView btnRewash;
		
		boolean needInflate;
	}
	/**
	 * Child views of a hand-over row. Unlike Holder, it has the reason label and no rewash button.
	 */
	class Holder2 {
		public TextView washDay;
		public TextView washTime;
		public TextView fetchDay;
		public TextView fetchTime;
		public TextView orderNo;
		public TextView usedTime;
		public TextView distance;
		public TextView name;
		public TextView phoneNum;
		public TextView addr;
		public RelativeLayout titleTop;
		

		public TextView btnSendBack;
		public TextView tvReason;
		boolean needInflate;
	}
	
	/**
	 * Looks the views up once per inflated row and stores them as the tag, which getView casts
	 * back according to the view type. needInflate starts as false.
	 */
	public void setViewHolder(View conView) {
		Holder holder = new Holder();
		holder.washDay = (TextView) conView.findViewById(R.id.tv_order_wash_day);
		holder.washTime = (TextView) conView.findViewById(R.id.tv_order_wash_time);
		holder.fetchDay = (TextView) conView.findViewById(R.id.tv_order_fetch_day);
		holder.fetchTime = (TextView) conView.findViewById(R.id.tv_order_fetch_time);
		holder.orderNo = (TextView) conView.findViewById(R.id.tv_order_no);
		holder.usedTime = (TextView) conView.findViewById(R.id.tv_order_usedtime);
		holder.name = (TextView) conView.findViewById(R.id.tv_name);
		holder.phoneNum = (TextView) conView.findViewById(R.id.tv_phone);
		holder.addr = (TextView) conView.findViewById(R.id.tv_order_addr);
		holder.distance = (TextView) conView.findViewById(R.id.tv_order_distance);
		holder.titleTop = (RelativeLayout) conView.findViewById(R.id.rl_fetch_order_top_title);
		
		holder.btnSendBack = (TextView) conView.findViewById(R.id.button_sendback);
		holder.btnRewash = (TextView) conView.findViewById(R.id.tv_rewash);
		
		conView.setTag(holder);
	}
	
	public void setViewHolder2(View conView) {
		Holder2 holder = new Holder2();
		holder.washDay = (TextView) conView.findViewById(R.id.tv_order_wash_day);
		holder.washTime = (TextView) conView.findViewById(R.id.tv_order_wash_time);
		holder.fetchDay = (TextView) conView.findViewById(R.id.tv_order_fetch_day);
		holder.fetchTime = (TextView) conView.findViewById(R.id.tv_order_fetch_time);
		holder.orderNo = (TextView) conView.findViewById(R.id.tv_order_no);
		holder.usedTime = (TextView) conView.findViewById(R.id.tv_order_usedtime);
		holder.name = (TextView) conView.findViewById(R.id.tv_name);
		holder.phoneNum = (TextView) conView.findViewById(R.id.tv_phone);
		holder.addr = (TextView) conView.findViewById(R.id.tv_order_addr);
		holder.distance = (TextView) conView.findViewById(R.id.tv_order_distance);
		holder.titleTop = (RelativeLayout) conView.findViewById(R.id.rl_fetch_order_top_title);
		holder.btnSendBack = (TextView) conView.findViewById(R.id.button_sendback);
		holder.tvReason = (TextView) conView.findViewById(R.id.tv_reason);
		conView.setTag(holder);
	}
	
	/**
	 * The order at index is taken now and removed only when the collapse ends, even if rows
	 * moved meanwhile. v must carry a Holder tag, which only sending-type rows have.
	 */
	public void deleteCell(final View v, final int index) {   
		final Order gone = orders.get(index);
		Animation.AnimationListener al = new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation arg0) {
				orders.remove(gone);

				// The holder is flagged rather than the view reset, because collapse leaves the
				// view GONE.
				Holder holder = (Holder) v.getTag();
				holder.needInflate = true;
				notifyDataSetChanged();
				// The listener hears only about the removal that empties the list.
				if (orders.size() == 0 && noItemListener !=null ){
					noItemListener.noItem();
				}

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationStart(Animation animation) {

			}

		};

		collapse(v, al);       
	}   


	private void collapse(final View v, Animation.AnimationListener al) {  
		// The height is read once, before the animation starts; a view that was never measured
		// reports 0.
		final int initialHeight = v.getMeasuredHeight();  

		Animation anim = new Animation() {  
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {  
				// At the end the view is hidden instead of being set to zero height. Example: a
				// 200 px row at interpolated time 0.25 gets 200 - 50 = 150 px.
				if (interpolatedTime == 1) {  
					v.setVisibility(View.GONE);  
				} else {  
					v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);  
					v.requestLayout();  
				}  
			}  

			@Override
			public boolean willChangeBounds() {  
				return true;  
			}  
		};  

		if(al != null) {
			anim.setAnimationListener(al);
		}
		anim.setDuration(800);
		v.startAnimation(anim);
	}  
	
	
	/**
	 * Built without a Looper argument, so it runs on the thread that constructs the adapter. This
	 * is where replies from MyVolley requests arrive.
	 */
	protected Handler handler = new Handler(){
		@Override
        public void handleMessage(Message msg) {
    	 	 	handlerMessage(msg);
    	}
    };
    
    protected void handlerMessage(Message msg){
    	switch (msg.what) {
		case 21:
			// An arg1 of 0 triggers a REFRESH_ORDER_SENDING broadcast, so listeners can reload,
			// and then a success toast. Any other value shows msg.obj as the toast text.
			if (msg.arg1 == 0){
				context.sendBroadcast(new Intent(Const.Filter.REFRESH_ORDER_SENDING));
				OperationToast.showOperationResult(context, context.getString(R.string.operation_succ), Toast.LENGTH_SHORT);
			}else {
				OperationToast.showOperationResult(context, msg.obj + "", Toast.LENGTH_SHORT);
			}
			break;
		case 22:
			OperationToast.showOperationResult(context, context.getString(R.string.request_fail), Toast.LENGTH_SHORT);
			break;
		// Replies to the reason upload (MSG_CUSTOMERSERVICE_*) end up here and show no toast.
		default:
			break;
		}
    }

	public Handler getHandler() {
		return handler;
	}
	
	private String getTotalHour(Order order) {
		String msg = "";
		if (order.getAcceptDate() == null) {
			return msg;
		}
		Date dtBegin= DateUtil.getServerDate(order.getAcceptDate());
		double offsetHour= (double) (now.getTime()-dtBegin.getTime())/(double)(60*60*1000);
		msg += (int) Math.round(offsetHour);
		return msg;
	}
	
	private String getInstoreTime(Order order) {
		String str = "";
		if (order.getInstoreDate() == null) {
			return str;
		}
		Date dt= DateUtil.getServerDate(order.getInstoreDate());
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		str +=sdf.format(dt);
		return str;
	}
	
	// Distance from the current location to the pickup point, in km
	private String getDistance(Order order) {
		// The static cLoc is checked right after this call; with no location yet, the row shows no
		// distance.
		MyLocation.get(context, null);
		if (MyLocation.cLoc == null) {
			return "";
		}
		if (order.getPickLatitude() == null || order.getPickLogitude() == null) {
			return "";
		}
		double distance = 0;
		try {
			// A bad coordinate string makes parseDouble throw, and the catch leaves distance at 0,
			// so the row reads 0.00km. Example: a value of 1534 from getDistance becomes 1.534 and
			// prints as 1.53km.
			LatLng lng = new LatLng(Double.parseDouble(order.getPickLatitude()), Double.parseDouble(order.getPickLogitude()));
			MyLocation.get(context, null);
			distance = MyLocation.getDistance(lng, MyLocation.cLoc) / 1000.0;
		} catch (Error e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return String.format("%.02fkm", distance);
	}
	
	private View.OnClickListener reasonClick = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			Order order = (Order) v.getTag();

			if (order != null) {
				// A new window is built on every click and offered the same reasons list.
				CustomerServiceWindow cs = new CustomerServiceWindow();
				
				cs.show(v, reasons, new CustomerServiceWindow.CustomerServiceListener() {
					
					@Override
					public void onSubmit(String customerService) {
						
						// Reads the tag again at submit time, so the order is whichever one the
						// label carries at that moment.
						final Order order = (Order) v.getTag();
						uploadReason(order, customerService);
						
						((TextView) v).setText(customerService);
						// The label and the memo change locally at once, without waiting for the
						// upload reply.
						order.setSenderMemo(customerService);
					
					}
				});
			}
		
		}
	};
	
	private int getDelayReasonIndex(Order order){
		Random r = new Random();
		return r.nextInt(reasons.size()-1);
	}

	public Context getContext() {
		return context;
	}
	
	/**
	 * Stores the reason on the order, then posts orderId, reason and isReturn=1 with the user's
	 * access token. A null order sends nothing.
	 */
	private void uploadReason(Order o, String reason) {
		if (o != null) {
			o.setReason(reason);
			MyVolley volley = new MyVolley(getContext(), Const.Message.MSG_CUSTOMERSERVICE_SUCC, Const.Message.MSG_CUSTOMERSERVICE_FAIL);
			UserInfosPref userInfos = UserInfosPref.getInstance(getContext());
			String token = userInfos.getUser().getAccessToken();
			volley.addParams("orderId", o.getId());
			volley.addParams("reason", reason);
			volley.addParams("isReturn", 1);
			volley.requestPost(Const.Request.reason, getHandler(), token);
		}
		
	}
}
