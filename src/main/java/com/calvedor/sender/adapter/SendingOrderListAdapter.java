/*
 * Binds a list of orders to rows of the sending_order_item layout, filling each row with pickup
 * contact, address, distance, wash-done and in-store times, and elapsed hours measured against a
 * shared now date. Each clickable widget carries its Order as a tag, so one listener per action
 * serves every row by reading the order back from the clicked view. The send-back button confirms,
 * then sends a status request whose outcome returns through the Handler as message 21 or 22.
 * deleteCell shrinks a row's height to zero and only then drops the order, refreshes and tells the
 * listener when the list is empty.
 */
package com.calvedor.sender.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.calvedor.sender.view.OperationToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * 订单列表
 *
 */
public class SendingOrderListAdapter extends BaseAdapter {
    /**
     * Backing list for the rows; setOrders swaps in the caller's list by reference, and deleteCell
     * removes from it directly, so the caller and this adapter see the same removals.
     */
    List<Order> orders = new ArrayList<Order>();
    Context context;
    /**
     * Reference time for the relative day labels and elapsed hours; getView reads it on every
     * bind, so after setNow and a refresh every row is recomputed against the new date.
     */
    Date now;
    /**
     * Notified from deleteCell once the removal leaves the list with zero orders.
     */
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

    public SendingOrderListAdapter(Context context) {
        super();
        this.context = context;
        // Field initializers such as reasons run before this constructor body, so the list already
        // exists when initReasonAdapter fills it.
        initReasonAdapter();
    }

    /**
     * Fixed delay-reason texts in display order, with the catch-all entry last; reasonAdapter is
     * built over this same list.
     */
    ArrayList<String> reasons = new ArrayList<String>();
    SendingDelayReasonAdapter reasonAdapter;

    private void initReasonAdapter() {
        reasons.add("客户当前不方便，需要另约时间");
        reasons.add("取送人员没时间");
        reasons.add("客户电话打不通");
        reasons.add("开始送返按钮无法点击");
        reasons.add("其他");
        reasonAdapter = new SendingDelayReasonAdapter(context, reasons);
    }

    /**
     * Does not refresh the view itself; the caller has to call notifyDataSetChanged for the new
     * orders to appear.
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
        // The position doubles as the id, so ids of later rows shift down by one whenever
        // deleteCell removes an order.
        return position;
    }

    /**
     * One listener shared by all rows: the order comes from the phone view's tag set in getView,
     * and its pick-up mobile is passed into the hotline dialog before it is shown.
     */
    private View.OnClickListener phoneClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Order order = (Order) v.getTag();
            CallHotlineDialog callHotlineDialog = new CallHotlineDialog(context).builder();
            callHotlineDialog.setOrderPhone(order.getPickMobile());
            callHotlineDialog.show();
        }
    };
    private View.OnClickListener addressClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        }
    };

    /**
     * Two steps: a confirmation dialog, then on confirm a GET to updateStatus/{id}/5 carrying the
     * user's access token; 21 and 22 match the message codes handlerMessage switches on.
     */
    private View.OnClickListener sendBackClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Final so the confirm listener created below can still use this order when it fires
            // later.
            final Order order = (Order) v.getTag();
            final CommonDialog dialog = new CommonDialog(context);
            dialog.builder("确认送返?", "确认送返完成", new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    MyVolley volley = new MyVolley(context, 21, 22);
                    //5已完成
                    volley.requestGet(
                            Const.Request.updateStatus
                                    + "/" + order.getId() + "/5",
                            getHandler(),
                            UserInfosPref.getInstance(context).getUser()
                                    .getAccessToken());
                    // The dialog closes as soon as the request is queued, without waiting for the
                    // reply; the outcome arrives later through the handler.
                    dialog.cancel();
                }
            }, null);
            dialog.show();
        }
    };


    private View.OnClickListener rewashClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Order order = (Order) v.getTag();
            // The whole Order travels as the "order" extra, and the activity is started from the
            // clicked view's own context.
            Intent intent = new Intent(v.getContext(), RewashActivity.class);
            intent.putExtra("order", order);
            v.getContext().startActivity(intent);

        }
    };


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        final Order order = (Order) getItem(position);

        // A recycled view is reused unless deleteCell flagged its holder needInflate; that view
        // was shrunk and set GONE, so a fresh one is inflated instead.
        if (view == null) {
            view =
                    LayoutInflater.from(context).inflate(R.layout.sending_order_item, parent,
                            false);
            setViewHolder(view);
        } else {
            Holder viewHolder = (Holder) view.getTag();
            if (viewHolder.needInflate) {
                view =
                        LayoutInflater.from(context).inflate(R.layout.sending_order_item, parent,
                                false);
                setViewHolder(view);
            }
        }

        // Read from the tag after either branch, since setViewHolder stores a holder on every
        // newly inflated view.
        Holder viewHolder = (Holder) view.getTag();
        viewHolder.addr.setText(order.getPickAddress());
        // An empty or null distance hides the label with INVISIBLE, which keeps its space in the
        // layout; a value such as "1.25" shows as "1.25km".
        if (!TextUtils.isEmpty(order.getDistance())) {
            viewHolder.distance.setVisibility(View.VISIBLE);
            viewHolder.distance.setText(order.getDistance() + "km");
        } else {
            viewHolder.distance.setVisibility(View.INVISIBLE);
        }
        // Text is set explicitly to empty because a recycled row still holds the previous order's
        // name and number.
        if (!TextUtils.isEmpty(order.getPickContact())) {
            viewHolder.name.setText(order.getPickContact());
        } else {
            viewHolder.name.setText("");
        }
        if (!TextUtils.isEmpty(order.getPickMobile())) {
            viewHolder.phoneNum.setText(order.getPickMobile());
        } else {
            viewHolder.phoneNum.setText("");
        }
        // Tags are set again on every bind so that clicks on a recycled row act on the order now
        // shown, not the one it first displayed.
        viewHolder.phoneNum.setTag(order);
        viewHolder.phoneNum.setOnClickListener(phoneClick);
        viewHolder.addr.setTag(order);
        viewHolder.addr.setOnClickListener(addressClick);

        // Cleared first so that an order with no wash-done date, or one DateUtil cannot parse,
        // shows blank rather than an earlier row's values.
        viewHolder.washDay.setText("");
        viewHolder.washTime.setText("");
        if (order.getWashDoneDate() != null) {
            Date dateWash = DateUtil.getServerDate(order.getWashDoneDate());
            if (dateWash != null) {
                viewHolder.washDay.setText(getFetchDay(dateWash, now));
                // 24-hour clock, so a wash finished at 2:05 pm shows as 14:05.
                SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
                viewHolder.washTime.setText(formatter.format(dateWash));
            }
        }
        if (order.getInstoreDate() != null) {
            Date dateInstore = DateUtil.getServerDate(order.getInstoreDate());
            // Day label for the in-store date, relative to now through the same helper used for
            // the wash day.
            viewHolder.fetchDay.setText(getFetchDay(dateInstore, now));
        }
        // Pickup time and elapsed hours come from ToSendOrderListAdapter's static helpers, so both
        // lists format them the same way.
        viewHolder.fetchTime.setText(ToSendOrderListAdapter.getUnpackTime(order));
        viewHolder.usedTime.setText(ToSendOrderListAdapter.getTotalHour(order, now));
        viewHolder.orderNo.setText(context.getResources().getString(R.string.order_)
                + order.getOrderNo());
        viewHolder.btnSendBack.setTag(order);
        viewHolder.btnSendBack.setOnClickListener(sendBackClick);
        viewHolder.btnRewash.setTag(order);
        viewHolder.btnRewash.setOnClickListener(rewashClick);

        return view;
    }


    /**
     * Delegates so that this list and ToSendOrderListAdapter label days identically.
     */
    public static String getFetchDay(Date dt, Date now) {
        return ToSendOrderListAdapter.getFetchDay(dt, now);
    }

    /**
     * Returns 1 when begin is more than 30 minutes after now, 2 when it falls within the next 30
     * minutes, and otherwise 3 if now lies strictly between begin and end, else 4. For example,
     * now 10:00 and begin 10:20 gives a gap of 1,200,000 ms, so 2; begin 9:00 with end 11:00 gives
     * a negative gap, so 3.
     */
    private int compareTime(long now, long begin, long end) {
        int flag = 1;
        if ((begin - now) <= 30 * 60 * 1000) {
            if ((begin - now) >= 0 & (begin - now) <= 30 * 60 * 1000) {
                flag = 2;
            } else if (now > begin && now < end) {
                flag = 3;
            } else {
                flag = 4;
            }
        }
        return flag;
    }

    /**
     * Looks up every row widget once and keeps them in a Holder on the view's tag, so later binds
     * skip findViewById; needInflate starts false.
     */
    public void setViewHolder(View view) {
        Holder viewHolder = new Holder();
        viewHolder.washDay = (TextView) view.findViewById(R.id.tv_order_wash_day);
        viewHolder.washTime = (TextView) view.findViewById(R.id.tv_order_wash_time);
        viewHolder.fetchDay = (TextView) view.findViewById(R.id.tv_order_fetch_day);
        viewHolder.fetchTime = (TextView) view.findViewById(R.id.tv_order_fetch_time);
        viewHolder.orderNo = (TextView) view.findViewById(R.id.tv_order_no);
        viewHolder.usedTime = (TextView) view.findViewById(R.id.tv_order_usedtime);
        viewHolder.name = (TextView) view.findViewById(R.id.tv_name);
        viewHolder.phoneNum = (TextView) view.findViewById(R.id.tv_phone);
        viewHolder.addr = (TextView) view.findViewById(R.id.tv_order_addr);
        viewHolder.distance = (TextView) view.findViewById(R.id.tv_order_distance);
        viewHolder.titleTop = (RelativeLayout) view.findViewById(R.id.rl_fetch_order_top_title);
        viewHolder.btnSendBack = (TextView) view.findViewById(R.id.button_sendback);
        viewHolder.btnRewash = (TextView) view.findViewById(R.id.tv_rewash);
        view.setTag(viewHolder);
    }

    /**
     * Plays the collapse animation on the row, then removes the order that was at index when
     * called, only when the animation ends. The row is flagged needInflate so
     * getView inflates a fresh view instead of reusing this shrunken, GONE one.
     */
    public void deleteCell(final View v, final int index) {
        // The order is captured now because the removal waits 800 ms for the animation;
        // remove(Object) then drops the first element equal to it, whatever its index is by then.
        final Order gone = orders.get(index);
        Animation.AnimationListener al = new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation arg0) {
                orders.remove(gone);
                Holder vh = (Holder) v.getTag();
                // Marks this collapsed view so getView will not hand it out again for another
                // order.
                vh.needInflate = true;
                notifyDataSetChanged();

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
        // Measured once before the animation starts; each frame sets height to initialHeight minus
        // initialHeight times t, so a 200 px row is 150 px at t = 0.25.
        final int initialHeight = v.getMeasuredHeight();

        Animation anim = new Animation() {

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // At the final frame the view is set GONE instead of being given a height of zero.
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().height =
                            initialHeight - (int) (initialHeight * interpolatedTime);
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
        /**
         * Set only by deleteCell once a row has collapsed; getView checks it before reusing a
         * view.
         */
        boolean needInflate;
        public TextView btnSendBack;
        public TextView btnRewash;
        public RelativeLayout titleTop;

    }


    /**
     * Code 21 with arg1 0 broadcasts REFRESH_ORDER_SENDING so the sending list reloads; any other
     * arg1 shows msg.obj as a toast, while code 22 shows the generic request_fail text.
     */
    protected void handlerMessage(Message msg) {
        switch (msg.what) {
            case 21:
                if (msg.arg1 == 0) {
                    context.sendBroadcast(new Intent(Const.Filter.REFRESH_ORDER_SENDING));
                } else {
                    OperationToast.showOperationResult(context, msg.obj + "", Toast.LENGTH_SHORT);
                }
                break;

            case 22:
                OperationToast.showOperationResult(context, context.getString(R.string.request_fail),
                        Toast.LENGTH_SHORT);

                break;
        }
    }

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the adapter; it forwards each message to handlerMessage, which subclasses may override.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            SendingOrderListAdapter.this.handlerMessage(msg);
        }
    };

    public Handler getHandler() {
        return handler;
    }

    /**
     * Hours since the accept date, rounded to the nearest whole hour: 150 minutes gives 2.5, which
     * Math.round turns into 3.
     */
    private String getTotalHour(Order order) {
        if (order.getAcceptDate() == null) {
            return "";
        } else {
            Date dateBegin = DateUtil.getServerDate(order.getAcceptDate());

            double totalhour = (now.getTime() - dateBegin.getTime()) / 3600000.0;

            return ((int) Math.round(totalhour)) + "";
        }
    }

    /**
     * Returns the in-store time as HH:mm, or an empty string when the order has no in-store date.
     */
    private String getInstoreTime(Order order) {
        if (order.getInstoreDate() == null) {
            return "";
        } else {
            String str = "";

            Date dateBegin = DateUtil.getServerDate(order.getInstoreDate());

            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
            str += formatter.format(dateBegin);
            return str;
        }
    }

    /**
     * Returns empty when there is no current location or either pick-up coordinate is null;
     * otherwise both coordinate strings are parsed and the result of MyLocation.getDistance is
     * divided by 1000.
     */
    private String getDistance(Order order) {
        MyLocation.get(context, null);
        if (MyLocation.cLoc == null) {
            return "";
        }
        if (order.getPickLatitude() == null || order.getPickLogitude() == null) {
            return "";
        } else {
            double distance = 0;
            try {
                LatLng orderLoc =
                        new LatLng(Double.parseDouble(order.getPickLatitude()),
                                Double.parseDouble(order.getPickLogitude()));

                MyLocation.get(context, null);
                distance = MyLocation.getDistance(orderLoc, MyLocation.cLoc) / 1000.0;

            } catch (Error error) {
                error.printStackTrace();
            } catch (Exception excption) {
                excption.printStackTrace();
            }

            // Two decimals plus the km suffix: a computed 1.2345 becomes "1.23km".
            return String.format("%.02fkm", distance);
        }
    }

    private int getDelayReasonIndex(Order order) {
        Random r = new Random();
        // nextInt(size - 1) yields 0 to size minus 2, which with the five reasons above is an
        // index from 0 to 3.
        return r.nextInt(reasons.size() - 1);
    }
}
