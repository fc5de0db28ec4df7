/*
 * Shows one order's price breakdown and payment state, fetched from the server using the id passed
 * in the launching intent. initData reads the intent extras and the token and builds detailVolley.
 * initViews wires the views and fires the first detail request. Its reply comes back through
 * handlerMessage, which stores the order and passes it to refreshViews to fill the price rows and
 * switch between the unpaid and paid layouts. Refresh, payment success and onNewIntent all repeat
 * the same request, and the stored order then feeds the pay dialog, the reselect screen and the
 * scan screen.
 */
package com.calvedor.sender.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvedor.sender.Const;
import com.calvedor.sender.R;
import com.calvedor.sender.adapter.TopAdapter;
import com.calvedor.sender.dialog.PayDialog;
import com.calvedor.sender.dialog.PayForDialog;
import com.calvedor.sender.model.Cloth;
import com.calvedor.sender.model.Order;
import com.calvedor.sender.model.OrderItem;
import com.calvedor.sender.net.MyVolley;
import com.calvedor.sender.resp.OrderDetailResp;
import com.calvedor.sender.sharef.UserInfosPref;
import com.calvedor.sender.util.JsonParser;
import com.calvedor.sender.util.NumberUtil;
import com.calvedor.sender.view.MyList;

import java.util.Date;

public class WaitingPayedV2Activity extends LoadingActivity implements PayForDialog.PaySuccListener, View.OnClickListener {
	TextView titleText;
	
	RelativeLayout parent;
	TextView transPriceText, totalAmmountText, memoText, totalPriceText;
	LinearLayout itemsParent;
	LinearLayout payParent, scanParent;
	
	Button backBtn, refreshBtn;
	MyList topList;
	
	PayDialog payDialog;
	String totalPrice;

	String accessToken;
	String orderId;
	TopAdapter adapter;
	private MyVolley detailVolley;
	/**
	 * Null until the first successful detail reply. pay checks it, while the reselect and scan
	 * handlers read it directly.
	 */
	private Order order;
	/**
	 * Order number taken from the intent; pay passes this, not the loaded order's number, to the
	 * dialog.
	 */
	String orderNo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so any view lookup reached from the base
		// class's setup already finds these views.
		setContentView(R.layout.activity_waiting_payedv2);
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void initData() {
		orderId = getIntent().getStringExtra("order_id");
		orderNo = getIntent().getStringExtra("order_no");
		// Replies to detail requests arrive on this activity's handler as MSG_GET_DETAIL_SUCC or
		// MSG_GET_DETAIL_FAIL, and handlerMessage dispatches on those codes.
		detailVolley = new MyVolley(this, Const.Message.MSG_GET_DETAIL_SUCC, Const.Message.MSG_GET_DETAIL_FAIL);
		UserInfosPref userInfos = UserInfosPref.getInstance(this);
		accessToken = userInfos.getUser().getAccessToken();
	}
	@Override
	protected void initViews() {
		titleText = (TextView) findViewById(R.id.tv_title);
		titleText.setText("等待支付");
		
		parent = (RelativeLayout) findViewById(R.id.rl_price_container);
		transPriceText = (TextView) findViewById(R.id.trans_price_text);
		totalAmmountText = (TextView) findViewById(R.id.tv_clothes_total);
		memoText = (TextView) findViewById(R.id.tv_price_demo);
		itemsParent = (LinearLayout) findViewById(R.id.ll_price_container);
		totalPriceText = (TextView) findViewById(R.id.tv_total_price);
		payParent = (LinearLayout) findViewById(R.id.pay_parent);
		scanParent = (LinearLayout) findViewById(R.id.ll_scan_tagno);
		scanParent.setOnClickListener(this);
		topList = (MyList) findViewById(R.id.lv_order_top);
		
		backBtn = (Button) findViewById(R.id.btn_left);
		refreshBtn = (Button) findViewById(R.id.btn_right);
		refreshBtn.setBackgroundResource(R.mipmap.icon_refresh);
		refreshBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				detailVolley.requestGet(Const.Request.detail+"/"+orderId, getLoadingDialog("刷新中"),getHandler(),
						accessToken);
			}
		});
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The first load uses no dialog; showLoding covers the screen instead, and handlerMessage
		// hides it when any reply arrives.
		detailVolley.requestGet(Const.Request.detail+"/"+orderId, getHandler(),accessToken);
		showLoding();
		reselect=(LinearLayout) findViewById(R.id.ll_reselect);
		reselect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent in;
				// Hands the loaded order to the clothes selection screen, both as separate fields
				// and as the whole Order object.
				in=new Intent(getApplication(),SelectedClothesV3Activity.class);
				in.putExtra("order_id", order.getId());
				in.putExtra("order_no", order.getOrderNo());
				in.putExtra("order_addr", order.getPickAddress());
				in.putExtra("order_user", order.getPickContact());
				in.putExtra("order_phone", order.getPickMobile());
				in.putExtra("order", order);
				startActivity(in);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_order_detail, menu);
		return true;
	}
	@Override
	public void paySucc() {
		// Fetching again after payment brings up the paid layout. The two broadcasts let receivers
		// registered for those filters refresh as well.
		detailVolley.requestGet(Const.Request.detail+"/"+orderId, getLoadingDialog("刷新中"),getHandler(),
				accessToken);
		sendBroadcast(new Intent(Const.Filter.REFRESH_ORDER_FETCHING));
		sendBroadcast(new Intent(Const.Filter.REFRESH_ORDER_MAP));
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Fills every price view from order. It can run many times, so the item rows are cleared and
	 * rebuilt on each call.
	 */
	private void refreshViews(Order order){
		parent.setVisibility(View.VISIBLE);
		totalPrice = order.getTotalPrice();
		// An empty count leaves whatever text the view already holds.
		if(!TextUtils.isEmpty(order.getItemsTotalCount())){
			totalAmmountText.setText(order.getItemsTotalCount());
		}
		if(!TextUtils.isEmpty(order.getFreightCharge())){
			transPriceText.setText(NumberUtil.formatNumber(order.getFreightCharge()));
		}else{
			transPriceText.setText("0.00");
		}
		
		// A memo of only spaces counts as no memo, so the placeholder is shown instead.
		if(!TextUtils.isEmpty(order.getMemo())&&!TextUtils.isEmpty(order.getMemo().trim())){
			memoText.setText(order.getMemo());
		}else{
			memoText.setText("无备注");
		}
		totalPriceText.setText(NumberUtil.formatNumber(order.getTotalPrice()));
		itemsParent.removeAllViews();
		// Clothes take precedence: if the order has any clothes, its items are not listed. Each
		// cloth gets one row with amount 1 and its own price. Rows alternate colors by index, so
		// rows 0, 2 and 4 get line_gray and rows 1 and 3 get light_white.
		if(order.getClothes()!=null&&order.getClothes().size()>0){
			for(int i = 0; i < order.getClothes().size(); i++){
				Cloth item = order.getClothes().get(i);
				View itemView = getLayoutInflater().inflate(R.layout.price_detail_item, null);
				TextView priceText = (TextView) itemView.findViewById(R.id.tv_clothes_price);
				TextView ammountText = (TextView) itemView.findViewById(R.id.tv_clothes_ammount);
				TextView subPriceText = (TextView) itemView.findViewById(R.id.tv_price_subtotal);
				priceText.setText(item.getName());
				ammountText.setText("1");
				subPriceText.setText(NumberUtil.formatNumber("" + item.getPrice()));
				if(i % 2 == 0){
					itemView.setBackgroundColor(getResources().getColor(R.color.line_gray));
				}else{
					itemView.setBackgroundColor(getResources().getColor(R.color.light_white));
				}
				itemsParent.addView(itemView);
			}
		}else if(order.getItems()!=null&&order.getItems().size()>0){
			for(int i = 0; i < order.getItems().size(); i++){
				OrderItem item = order.getItems().get(i);
				View itemView = getLayoutInflater().inflate(R.layout.price_detail_item, null);
				TextView priceText = (TextView) itemView.findViewById(R.id.tv_clothes_price);
				TextView ammountText = (TextView) itemView.findViewById(R.id.tv_clothes_ammount);
				TextView subPriceText = (TextView) itemView.findViewById(R.id.tv_price_subtotal);
				priceText.setText(item.getDescription());
				ammountText.setText("" + item.getCount());
				subPriceText.setText(NumberUtil.formatNumber("" + item.getTotalPrice()));
				if(i % 2 == 0){
					itemView.setBackgroundColor(getResources().getColor(R.color.line_gray));
				}else{
					itemView.setBackgroundColor(getResources().getColor(R.color.light_white));
				}
				itemsParent.addView(itemView);
			}
		}
		
		// payParent stays invisible in both branches. Only the scan row, the reselect row and the
		// title depend on pay status, and reselect is removed from the layout once the order is
		// paid.
		if(order.getPayStatus() != Order.PAYSTATUS_PAYED){
			payParent.setVisibility(View.INVISIBLE);
			scanParent.setVisibility(View.INVISIBLE);
			reselect.setVisibility(View.VISIBLE);
		}else{
			scanParent.setVisibility(View.VISIBLE);
			payParent.setVisibility(View.INVISIBLE);
			titleText.setText("已支付");
			reselect.setVisibility(View.GONE);
		}
		
		adapter=new TopAdapter(this, order);
		topList.setAdapter(adapter);
	}
	@Override
	protected void onNewIntent(Intent intent) {
		// The stored orderId is reused. Extras on the new intent are not read, so the screen
		// reloads the same order.
		super.onNewIntent(intent);
		detailVolley.requestGet(Const.Request.detail+"/"+orderId, getLoadingDialog("刷新中"),getHandler(),
				accessToken);
	}
	@Override
	protected void handlerMessage(Message msg) {
		hideLoading();
		switch (msg.what) {
		case Const.Message.MSG_GET_DETAIL_SUCC://detail
			// Loading was already hidden for any message. Within a delivered reply, arg1 separates
			// success from a failure reported in the response: a failure shows msg.obj as the
			// no-data text, while MSG_GET_DETAIL_FAIL shows the network failure view.
			if(msg.arg1 == Const.Request.REQUEST_SUCC){
				
				parent.setVisibility(View.VISIBLE);
				payParent.setVisibility(View.INVISIBLE);
				// msg.obj is the response body, parsed into OrderDetailResp. Its data becomes the
				// order kept for pay, reselect and scan.
				OrderDetailResp resp = JsonParser.jsonToObject("" + msg.obj, OrderDetailResp.class);
				Date now = new Date(resp.getNowL());
				this.order = resp.getData();
				refreshViews(order);
			}else if(msg.arg1 == Const.Request.REQUEST_FAIL){
				showNoData("" + msg.obj);
			}
			break;
		case Const.Message.MSG_GET_DETAIL_FAIL:
			showNetFail();
			break;
		default:
			break;
		}
	}
	

	/**
	 * Public, with a single View parameter, which is the signature Android uses for a layout
	 * onClick attribute. It does nothing until the order has loaded.
	 */
	public void pay(View view){
		if(this.order != null){
			PayForDialog dialog = new PayForDialog(this, orderNo, order.getTotalPrice()).builder();
			dialog.setPaySuccListener(this);
			dialog.show();
		}
	}
	LinearLayout reselect;
	@Override
	public void onClick(View v) {
		if(v == scanParent){
			Intent in = new Intent(this, ScanTagnoActivity.class);
			in.putExtra("order_id", order.getId());
			startActivity(in);
			// This screen is finished after launching the scan screen, so going back from there
			// does not return here.
			finish();
		}
	}
}
