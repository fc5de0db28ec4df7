/*
 * Screen for picking the products of an order. Categories load from the server into a header
 * selector, the chosen category's products fill a three-column grid, and plus and minus taps on
 * each cell change the counts held in productsCount. Every count change goes through
 * countUpdateListener, which rebuilds per-category totals for the selector and calls updatePrice.
 * updatePrice shows a local estimate using the shipping-fee rule and then asks the server to
 * calculate; the reply replaces the shown fee and total. The category list and shipping info come
 * from two GET requests started in initViews, and their results return as messages to
 * handlerMessage. sendToPay first slides up a review list of the chosen items; a later call
 * confirms and posts the order for payment, after which the waiting-payment screen opens and this
 * one finishes.
 */
package com.calvedor.sender.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.calvedor.sender.Const;
import com.calvedor.sender.R;
import com.calvedor.sender.adapter.ProductAdapter;
import com.calvedor.sender.adapter.ProductListAdapter;
import com.calvedor.sender.dialog.SendPayDialog;
import com.calvedor.sender.dialog.SendPayV2Dialog;
import com.calvedor.sender.dialog.ServicesDialog;
import com.calvedor.sender.model.Order;
import com.calvedor.sender.model.Product;
import com.calvedor.sender.model.ProductCategory;
import com.calvedor.sender.model.ProductCategorysData;
import com.calvedor.sender.model.ProductItem;
import com.calvedor.sender.model.ShippingFee;
import com.calvedor.sender.net.MyVolley;
import com.calvedor.sender.resp.OrdersCalculateResp;
import com.calvedor.sender.resp.PriceCategoriesResp;
import com.calvedor.sender.resp.ShippingFeeResp;
import com.calvedor.sender.sharef.UserInfosPref;
import com.calvedor.sender.util.JsonParser;
import com.calvedor.sender.view.BadgeView;
import com.calvedor.sender.view.OperationToast;
import com.calvedor.sender.view.ProductCategoryView;
import com.calvedor.sender.view.ServicesView;
import com.calvedor.sender.view.TabBorderRecyclerView;
import com.karumi.headerrecyclerview.HeaderRecyclerViewAdapter;
import com.karumi.headerrecyclerview.HeaderSpanSizeLookup;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选件
 *
 */
public class SelectedClothesV2Activity extends LoadingActivity implements View.OnClickListener, SendPayDialog.SendSuccListener{

    /**
     * Title-bar views are looked up by id in initViews rather than bound.
     */
    TextView titleText;
    Button backBtn;
    ImageButton btnRight;
    /**
     * Review list inside the slide-up panel; sendToPay gives it a new adapter each time the panel
     * opens.
     */
    @Nullable @Bind(R.id.listview) ListView listView;

    //dialog选择服务的view
    @Nullable @Bind(R.id.ll_dialog_selectservice) ServicesView serviceView;

    /**
     * Built anew on each confirming call of sendToPay; the field keeps only the latest dialog.
     */
    SendPayV2Dialog sendPayDialog;

    //拉起底部的容器
    @Nullable @Bind(R.id.ll_cart) FrameLayout llCart;
    /**
     * Badge on the cart showing the total item count; updatePrice shows it while the count is
     * above zero and hides it otherwise.
     */
    BadgeView badgeView;
    @Nullable @Bind(R.id.tv_total_price) TextView tvTotalPrice;
    /**
     * Found in initViews by the same id as tvTotalPrice, so both fields point to one view; the
     * price code writes through this field.
     */
    TextView totalPriceText;
    @Nullable @Bind(R.id.tv_trans_fee_tips) TextView transPriceDescText;
    /**
     * Shipping-fee text, written first by updatePrice's local rule and then by
     * updateOrdersCaculteResp with the server's freightCharge.
     */
    @Nullable @Bind(R.id.tv_trans_fee) TextView transPriceText;

    @Nullable @Bind(R.id.ll_cart_container) ViewGroup llCartContainer;
    @Nullable @Bind(R.id.ll_dialog_sendpay) ViewGroup llDialogSendPay;
    /**
     * Its visibility is the open or closed state of the review panel: sendToPay, onClick and
     * onBackPressed all test or set it.
     */
    @Nullable @Bind(R.id.ll_dialog_sendpay_container) ViewGroup llDialogSendPayContainer;

    @Nullable @Bind(R.id.tv_send_pay) TextView tvSendPay;


    //顶部订单信息
    TextView orderIdText;
    TextView orderAddrText;
    //商品类型容器，顶部可以下钻切换
    View productCategoryViewParent;
    /**
     * Header category selector; it receives the category list in initPriceForm and per-category
     * counts from countUpdateListener.
     */
    ProductCategoryView productCategoryView;

    /**
     * Created in initData for the two startup requests; each carries its own success and fail
     * message codes, which is how handlerMessage tells the replies apart.
     */
    MyVolley priceCategoryVolley, shippingCategoryVolley;
    //存储
    HashMap<Product, Integer> productsCount = new HashMap<Product, Integer>();
    /**
     * Count per class id, with key 0 holding the hot-category total; countUpdateListener replaces
     * it with a new map on every update.
     */
    HashMap<Integer, Integer> categoryCount = new HashMap<Integer, Integer>();
    //顶部tabbar选中的filter
    String filter = "label:all";

    /**
     * Request code that onActivityResult matches for the search screen.
     */
    private final int REQUEST_SEARCH = 1;

    View headerView;
    /**
     * The single header holder, made once in initViews; onCreateHeaderViewHolder always returns it
     * instead of inflating a new one.
     */
    HeaderViewHolder headerViewHolder;

    /**
     * Product grid with the header as its first row; setTabHeight receives the header height minus
     * 58dp once the header is laid out.
     */
    @Nullable @Bind(R.id.recycler_view) TabBorderRecyclerView recyclerView;
    ProductCyclerAdapter adapter;

    //各种id以及地址
    String orderId, orderAddr, orderPhone, orderContact, orderNo;
    //订单简要信息
    Order order;
    //占位布局
    LinearLayout sendToPayParent;

    //总价格
    float totalPrice;

    //默认运费
    String feePrice;
    //返单运费线
    String totalFeePrice;

    //推送支付时附带的备注
    String demo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set and bound before super.onCreate, so the bound fields are already
        // filled for any view code that the base onCreate triggers.
        setContentView(R.layout.activity_selected_clothesv2);
        ButterKnife.bind(this);
        super.onCreate(savedInstanceState);
        ImageLoader imageLoader = ImageLoader.getInstance();
        // Sets up the shared ImageLoader with default settings; ProductViewHolder.render loads
        // product images through getInstance.
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding after super.onDestroy nulls the bound views, so any code reaching them
        // afterwards finds null.
        ButterKnife.unbind(this);
    }

    @Override
    protected void initData() {
        priceCategoryVolley = new MyVolley(this, Const.Message.MSG_GET_PRICE_CATEGORY_SUCC, Const.Message.MSG_GET_PRICE_CATEGORY_FAIL);
        shippingCategoryVolley = new MyVolley(this, Const.Message.MSG_SHIPPING_CATEGORY_SUCC, Const.Message.MSG_SHIPPING_CATEGORY_FAIL);

        orderId = getIntent().getStringExtra("order_id");
        orderAddr = getIntent().getStringExtra("order_addr");
        orderContact = getIntent().getStringExtra("order_user");
        orderPhone = getIntent().getStringExtra("order_phone");
        orderNo = getIntent().getStringExtra("order_no");
        // Optional; when it is null, the calculate request in updatePrice omits storeId,
        // pickMobile and deliverType.
        order = (Order) getIntent().getSerializableExtra("order");
    }

    @Override
    protected void initViews() {

        titleText = (TextView)findViewById(R.id.tv_title);
        titleText.setText(R.string.fetch_price);
        backBtn = (Button)findViewById(R.id.btn_left);
        btnRight = (ImageButton) findViewById(R.id.btn_right);

        btnRight.setOnClickListener(this);
        // The search button stays hidden until the categories load, because its click reads
        // productCategories, which is null before then.
        btnRight.setVisibility(View.INVISIBLE);
        adapter = new ProductCyclerAdapter();

        recyclerView.setHasFixedSize(true);
        // Three columns; HeaderSpanSizeLookup makes the header row span all three, while each
        // product takes one column.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        HeaderSpanSizeLookup headerSpanSizeLookup = new HeaderSpanSizeLookup(adapter, layoutManager);
        layoutManager.setSpanSizeLookup(headerSpanSizeLookup);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Inflated with no parent so it can serve as the adapter's header item; its subviews are
        // read directly from it below.
        headerView = getLayoutInflater().inflate(R.layout.layout_selected_clothes_header, null, false);
        headerViewHolder = new HeaderViewHolder(headerView);
        // Giving the adapter a header value makes it show one header row; onBindHeaderViewHolder
        // passes the activity back to render.
        adapter.setHeader(this);

        sendToPayParent = (LinearLayout) findViewById(R.id.ll_send_to_pay);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        totalPriceText = (TextView)findViewById(R.id.tv_total_price);
        orderIdText = (TextView)headerView.findViewById(R.id.tv_top_order_id);
        orderAddrText = (TextView)headerView.findViewById(R.id.tv_top_order_addr);
        orderPhoneText = (TextView)headerView.findViewById(R.id.tv_top_order_phone);
        orderContactText = (TextView)headerView.findViewById(R.id.tv_top_order_contact);
        orderIdText.setText("订单号：" + orderNo);
        orderAddrText.setText(orderAddr);
        orderContactText.setText(orderContact);
        orderPhoneText.setText(orderPhone);

        // The current time as a query value makes each GET URL distinct, so a cached reply is not
        // reused; the reply comes back as MSG_GET_PRICE_CATEGORY_SUCC or
        // MSG_GET_PRICE_CATEGORY_FAIL.
        priceCategoryVolley.requestGet(Const.Request.priceCategoryV2 + "?_=" +(new Date()).getTime(), getHandler(), UserInfosPref.getInstance(this).getUser().getAccessToken());
        shippingCategoryVolley.addParams("orderId", orderId);
        // Shipping info for this order. Its reply sets feePrice and totalFeePrice; until it
        // arrives both are null, and updatePrice shows a fee of 0.00.
        shippingCategoryVolley.requestGet(Const.Request.getFreightInfo, getHandler(), UserInfosPref.getInstance(this).getUser().getAccessToken());
        orderAddrText.setText(orderAddr);
        orderContactText.setText(orderContact);
        orderPhoneText.setText(orderPhone);

        productCategoryViewParent = (ViewGroup)headerView.findViewById(R.id.ll_category_container);
        productCategoryView = (ProductCategoryView) headerView.findViewById(R.id.ll_product_category);
        badgeView = new BadgeView(this, llCart);

        // Badge sized as a 14dp square and pinned to the top-right corner.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dp2px(14), dp2px(14));
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        badgeView.setTextSize(11);
        badgeView.setLayoutParams(lp);
        //设置红点的背景色
        badgeView.setBadgeBackgroundColor(Color.argb(255, 250, 161, 33));

        llCartContainer.setOnClickListener(this);
        llDialogSendPayContainer.setOnClickListener(this);

        headerViewHolder.labelAll.setOnClickListener(this);
        headerViewHolder.label1.setOnClickListener(this);
        headerViewHolder.label2.setOnClickListener(this);

        // handlerMessage ends the loading state with hideLoading after the category reply, except
        // when that reply has no data or the request fails outright.
        showLoding();
        serviceView.initWithServices();

        // addOnAttachStateChangeListener needs API 12, so older devices never set the tab height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            headerView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    // Waits 500 ms after attach so the header has been measured, then gives the
                    // grid the header height minus 58dp. For example, a 400px header at density 2
                    // gives 400 − 116 = 284px. A header still measuring zero leaves the tab height
                    // unset.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (headerView.getMeasuredHeight() > 0) {
                                recyclerView.setTabHeight(headerView.getMeasuredHeight() - dp2px(58));
                            }
                        }
                    }, 500);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {

                }
            });
        }


    }


    /**
     * Recomputes the cart from productsCount: the item total and the sum of productPrice × count,
     * plus the fee when due. It updates the badge and totals, then posts the items to
     * ordersCalculate, and updateOrdersCaculteResp later replaces this estimate with the server's
     * figures. For example, 2 items at 15 and 1 at 20 give 50; with feePrice "8" and totalFeePrice
     * "100", 50 is below 100, so 8.00 and 58.00 are shown.
     */
    public void updatePrice() {
        //价格计算 根据所有选中商品的数量进行计算

        Integer totalCount = 0;
        BigDecimal price = new BigDecimal(0);
        synchronized (productsCount) {
            for (Product product : productsCount.keySet()) {
                Integer categoryId = product.getClassId();
                Integer count = productsCount.get(product);

                totalCount += count;
                price = price.add(new BigDecimal(product.getProductPrice() * count));
            }
        }
        // Fee rule: no items means no fee. With items, the fee is waived when no per-order fee is
        // known or when the goods sum reaches totalFeePrice; otherwise the fee is shown and added
        // to the total.
        if (totalCount <= 0) {
            transPriceText.setText("0.00");
        } else {
            if (TextUtils.isEmpty(feePrice)) {
                transPriceText.setText("0.00");
            } else  if (Float.compare(price.floatValue(), Float.parseFloat(totalFeePrice)) >= 0) {
                transPriceText.setText("0.00");
            } else {
                transPriceText.setText(String.format("%.2f", new BigDecimal(feePrice).floatValue()));

                price = price.add(new BigDecimal(feePrice));
            }

        }
        if (totalFeePrice != null) {
        }

        // The badge shows the item count, not the number of distinct products: 3 shirts and 2
        // trousers show 5.
        if (totalCount != null && totalCount > 0) {
            //有东西
            badgeView.setText("" + totalCount);
            badgeView.show();
        } else {
            //东西都没有,隐藏
            badgeView.hide();
        }
        // totalPrice feeds the amount in sendToPay's confirmation dialog until the server's figure
        // overwrites it.
        totalPrice = price.floatValue();
        totalPriceText.setText(String.format("合计：%.2f元", price.floatValue()));



        //请求后台获取具体价格以及运费

        MyVolley orderPricecVolley = new MyVolley(this, Const.Message.MSG_ORDER_PRICE_SUCC, Const.Message.MSG_ORDER_PRICE_FAIL);

        try {
            ArrayList<ProductItem> items = new ArrayList<>();
            JSONArray arrayParam = new JSONArray();
            // Only counts above zero are sent. Each becomes a JSON object with string values, and
            // the service and insurance fields are added only when positive. For example, product
            // 12 ×3 with wash type 2 gives {productId:"12", count:"3", washTypeId:"2"}.
            for (Product product : productsCount.keySet()) {
                Integer count = productsCount.get(product);
                if (count != null && count.intValue() > 0) {

                    ProductItem item = new ProductItem();
                    item.setProductId("" + product.getId());
                    item.setCount("" + String.valueOf(productsCount.get(product)));
                    items.add(item);

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("productId", "" + product.getId());
                    jsonObject.put("count", "" + item.getCount());
                    if (product.getWashType() > 0) {
                        item.setWashTypeId(product.getWashType());
                        jsonObject.put("washTypeId", "" + item.getWashTypeId());
                    }
                    if (product.getTreatment() > 0) {
                        item.setTreatmentId(product.getTreatment());
                        jsonObject.put("treatmentId", "" + item.getTreatmentId());
                    }
                    if (product.getAdditional() > 0) {
                        item.setAdditionalId(product.getAdditional());
                        jsonObject.put("additionalId", "" + item.getAdditionalId());
                    }
                    if (product.getInsurancePrice() > 0) {
                        jsonObject.put("insurancePrice", "" + product.getInsurancePrice());
                    }
                    if (product.getInsurancePercent() > 0) {
                        jsonObject.put("insuranceRate", "" + product.getInsurancePercent());
                    }

                    arrayParam.put(jsonObject);
                }

            }

            orderPricecVolley.addParams("orderProductDetails", arrayParam);
            if (order != null) {
                orderPricecVolley.addParams("storeId", order.getStoreId());
                orderPricecVolley.addParams("pickMobile", order.getPickMobile());
                orderPricecVolley.addParams("deliverType", order.getDeliverType());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // orderId goes in through addOrderedParams, apart from the named params above; a loading
        // dialog is shown while the request runs and the reply goes to handler.
        orderPricecVolley.addOrderedParams("" + orderId);
        orderPricecVolley._requestPost(Const.Request.ordersCalculate, getLoadingDialog("价格计算中"), handler, UserInfosPref.getInstance(this).getUser().getAccessToken());
    }

    private int dp2px(int dp) {
        // Converts dp to pixels with the screen density and truncates: 14dp at density 3 gives
        // 42px, and 58dp at density 1.5 gives 87px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }


    /**
     * Stores the category list for the search click and onActivityResult, and builds the selector.
     * The selector's checked id is used directly as an index into prices, so ids outside the list
     * are ignored and the ids must match list positions; position 0 is the hot category whenever
     * one was built.
     */
    private void initPriceForm(final List<ProductCategory> prices) {
        this.productCategories = prices;
        productCategoryView.createProductView(productCategories, new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId >= 0 && checkedId < prices.size()) {
                    //UI根据当前选中的品类选中对应的商品
                    adapter.setItems(prices.get(checkedId).getProducts());
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }


    @Override
    protected void handlerMessage(Message msg) {
        switch (msg.what) {
            case Const.Message.MSG_GET_PRICE_CATEGORY_SUCC:
                if (msg.arg1 == Const.Request.REQUEST_SUCC){
                    // Measures and logs how long parsing the category reply took.
                    Long time = System.currentTimeMillis();
                    PriceCategoriesResp resp = JsonParser.jsonToObject(msg.obj + "", PriceCategoriesResp.class);
                    Long opTime = System.currentTimeMillis() - time;
                    Log.e("Lazyathome", "PriceCategoriesResp" +opTime +"ms");
                    ProductCategorysData data = resp.getData();
                    if (data != null) {

                        // Builds the selector's list: a hot category with id 0 first, when the
                        // reply has hots, followed by the other categories in reply order.
                        ArrayList<ProductCategory> priceDatas = new ArrayList<>();
                        ProductCategory hot = new ProductCategory();
                        if (data != null && data.getHots() != null) {
                            hot.setId(0);
                            hot.setName("热门品类");
                            //热门品类找 热门商品的 详情
                            HashMap<Integer, Product> temp = new HashMap<Integer, Product>();

                            if (data.getOthers() != null) {
                                for (int i = 0; i < data.getOthers().size(); i++) {
                                    List<Product> products = data.getOthers().get(i).getProducts();
                                    for (Product product : products) {

                                        if (temp.get(product.getId()) != null) {
                                            Log.d("", product.getProductName() != null ? product.getProductName() : "$hot issue");
                                        }
                                        temp.put(product.getId(), product);
                                    }
                                }
                            }

                            ArrayList<Product> hotList = new ArrayList<>();
                            // Hot entries with no match elsewhere keep the object from the reply;
                            // they belong to no other category, so the search screen, which skips
                            // id 0, never lists them.
                            for (int i = 0; i < data.getHots().size(); i++) {
                                Product product = temp.get(data.getHots().get(i).getId());
                                if (product != null) {
                                    hotList.add(product);
                                } else {
                                    hotList.add(data.getHots().get(i));//如果hot没有值了，那么就用这个id的data
                                }
                            }
                            hot.setProducts(hotList);
                            priceDatas.add(hot);
                        }
                        if (data.getOthers() != null) {
                            priceDatas.addAll(data.getOthers());
                        }
                        initPriceForm(priceDatas);
                        // The selector and the search button are shown only after
                        // productCategories has been set, so the search click never reads a null
                        // list.
                        productCategoryViewParent.setVisibility(View.VISIBLE);
                        btnRight.setVisibility(View.VISIBLE);
                    } else {
                        // A reply without data shows its text in the no-data state, and the break
                        // skips hideLoading.
                        this.showNoData(msg.obj + "");
                        break;
                    }
                } else {
                    this.showNoData(msg.obj + "");
                }
                hideLoading();
                break;
            case Const.Message.MSG_GET_PRICE_CATEGORY_FAIL:
                this.showNetFail();
                break;
            case Const.Message.MSG_CALC_PRICE_SUCC:
                // Reply to the confirm-and-push post from sendToPay. On success it broadcasts
                // refreshes for the order lists and map, opens the waiting-payment screen with
                // CLEAR_TOP, and finishes. On failure only a toast appears and the screen stays.
                if (msg.arg1 == Const.Request.REQUEST_SUCC) {
                    sendBroadcast(new Intent(Const.Filter.REFRESH_ORDER_FETCHING));
                    sendBroadcast(new Intent(Const.Filter.REFRESH_ORDER_MAP));
                    OperationToast.showOperationResult(this, "操作成功", Toast.LENGTH_SHORT);
                    Intent intent = new Intent(this, WaitingPayedV2Activity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("order_id", orderId);
                    intent.putExtra("order_no", orderNo);
                    startActivity(intent);
                    this.finish();
                } else {
                    OperationToast.showOperationResult(this, "操作失败", Toast.LENGTH_SHORT);
                }

                break;
            case Const.Message.MSG_ORDER_PRICE_SUCC:
                // Server calculation requested by updatePrice; a reply that does not parse leaves
                // the local estimate on screen.
                final OrdersCalculateResp resp = JsonParser.jsonToObject(msg.obj + "", OrdersCalculateResp.class);
                if (resp != null) {//这边要通过商品获取到对应的价格
                    // runOnUiThread makes the view updates in updateOrdersCaculteResp run on the
                    // UI thread, whichever thread delivered the message.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateOrdersCaculteResp(resp);
                        }
                    });

                }

                break;
                //首先获取到运费信息
            case Const.Message.MSG_SHIPPING_CATEGORY_SUCC:
                if (msg.arg1 == Const.Request.REQUEST_SUCC){
                    ShippingFeeResp shippingResp = JsonParser.jsonToObject(msg.obj + "", ShippingFeeResp.class);
                    // Sets the two strings that updatePrice's fee rule reads.
                    initShippingFee(shippingResp.getData());
                } else {
                    this.showNoData(msg.obj + "");
                }
                break;
            case Const.Message.MSG_SHIPPING_CATEGORY_FAIL:
                this.showNetFail();
                break;
            default:
                break;
        }

    }

    /**
     * Applies the server calculation. Each chosen product takes its price from the reply, the
     * review list is refreshed, and the shown fee and total become the reply's freightCharge and
     * totalPrice, replacing updatePrice's estimate.
     */
    private void updateOrdersCaculteResp(OrdersCalculateResp resp) {
        Integer totalCount = 0;
        BigDecimal price = new BigDecimal(0);
        synchronized (productsCount) {
            for (Product product : productsCount.keySet()) {
                Integer categoryId = product.getClassId();
                Integer count = productsCount.get(product);


                totalCount += count;
                price = price.add(new BigDecimal(product.getProductPrice() * count));

                // Writes the server price into the shared Product object, so every list holding
                // that object sees the new value after a refresh.
                product.setPrice(resp.getPrice(product));
            }
        }
        //刷新UI
        ProductListAdapter adapter = (ProductListAdapter)listView.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        transPriceText.setText(String.format("%.2f", new BigDecimal(resp.getData().getFreightCharge()).floatValue()));

        // Overwrites the local estimate, so the amount later shown in the confirmation dialog is
        // the server's.
        totalPrice = resp.getData().getTotalPrice();
        totalPriceText.setText(String.format("合计：%.2f元", totalPrice));
    }

    //初始化运费信息
    private void initShippingFee(ShippingFee fee){
        // totalFeePrice is the goods sum at which shipping is waived, and feePrice is the
        // per-order fee; both stay strings until updatePrice parses them.
        totalFeePrice = fee.getTotalPrice();
        feePrice = fee.getShippingFee();//每单的运费信息
    }

    /**
     * Sums every stored count and returns 0 for an empty map; sendToPay uses it to require at
     * least one item.
     */
    public int getTotalCount() {
        Integer totalCount = 0;
        synchronized (productsCount) {
            for (Product product : productsCount.keySet()) {
                Integer count = productsCount.get(product);

                totalCount += count;
            }
        }
        return totalCount;
    }

    /**
     * Drops entries counted zero or less before the review list is built. Keys are collected
     * first, because removing entries while iterating the key set would throw
     * ConcurrentModificationException.
     */
    private void removeUnusedCount(){
        synchronized (productsCount) {
            ArrayList<Product> removeKey = new ArrayList<>();
            for (Product product : productsCount.keySet()) {

                Integer count = productsCount.get(product);
                if (count.intValue() <= 0) {
                    removeKey.add(product);
                }
            }
            for (Product product : removeKey) {
                productsCount.remove(product);
            }
        }
    }

    /**
     * Two-step push. With the review panel closed, it slides the panel up and fills the list; with
     * the panel open, it shows a confirmation dialog whose pay button posts the order. With no
     * items, only a toast asking to price first appears.
     */
    public void sendToPay(View view) {

        if (productsCount != null && productsCount.size()> 0 && getTotalCount() > 0) {
            //展示选好的数据列表
            if (llDialogSendPayContainer.getVisibility() == View.INVISIBLE) {
                //展示列表
                serviceView.setVisibility(View.INVISIBLE);
                // Inside this branch the panel is INVISIBLE, so this always makes it VISIBLE.
                llDialogSendPayContainer.setVisibility(llDialogSendPayContainer.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);

                //slide in from bottom
                TranslateAnimation translateAnimation;
                // The animation starts offset by the panel's own height and moves to 0 over 500
                // ms, so the panel slides up from below its final position.
                translateAnimation = new TranslateAnimation(0, 0, llDialogSendPay.getHeight(), 0);
                translateAnimation.setDuration(500);
                llDialogSendPay.startAnimation(translateAnimation);


                removeUnusedCount();
                // A fresh adapter on each opening. It receives productsCount itself plus
                // tableViewCountUpdateListener, which reprices and redraws the grid, and
                // addServiceListener.
                listView.setAdapter(new ProductListAdapter(this, productsCount, tableViewCountUpdateListener, addServiceListener, null));
                tvSendPay.setText("确认推送支付");
            } else {
                // Confirm step: the dialog states totalPrice, which is the server's figure once a
                // calculation reply has arrived and the local estimate before that.
                sendPayDialog = new SendPayV2Dialog(this, "推送支付？").builder();
                sendPayDialog.setContentText("客户应支付金额：" + String.format("%.2f", totalPrice) + "元，确定推送？");
                sendPayDialog.setPayClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Builds the same product JSON as updatePrice but posts to calcPriceV2,
                        // adds the memo when demo is non-empty, and routes the reply to
                        // MSG_CALC_PRICE_SUCC.
                        MyVolley calcPriceVolley = new MyVolley(SelectedClothesV2Activity.this, Const.Message.MSG_CALC_PRICE_SUCC, Const.Message.MSG_CALC_PRICE_FAIL);

                        try {
                            ArrayList<ProductItem> items = new ArrayList<>();
                            JSONArray arrayParam = new JSONArray();
                            for (Product product : productsCount.keySet()) {
                                Integer count = productsCount.get(product);
                                if (count != null && count.intValue() > 0) {

                                    ProductItem item = new ProductItem();
                                    item.setProductId("" + product.getId());
                                    item.setCount("" + String.valueOf(productsCount.get(product)));
                                    items.add(item);
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("productId", "" + product.getId());
                                    jsonObject.put("count", "" + item.getCount());
                                    if (product.getWashType() > 0) {
                                        item.setWashTypeId(product.getWashType());
                                        jsonObject.put("washTypeId", "" + item.getWashTypeId());
                                    }
                                    if (product.getTreatment() > 0) {
                                        item.setTreatmentId(product.getTreatment());
                                        jsonObject.put("treatmentId", "" + item.getTreatmentId());
                                    }
                                    if (product.getAdditional() > 0) {
                                        item.setAdditionalId(product.getAdditional());
                                        jsonObject.put("additionalId", "" + item.getAdditionalId());
                                    }
                                    if (product.getInsurancePrice() > 0) {
                                        jsonObject.put("insurancePrice", "" + product.getInsurancePrice());
                                    }
                                    if (product.getInsurancePercent() > 0) {
                                        jsonObject.put("insuranceRate", "" + product.getInsurancePercent());
                                    }

                                    arrayParam.put(jsonObject);
                                }

                            }

                            calcPriceVolley.addParams("orderProductDetails", arrayParam);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (!TextUtils.isEmpty(demo)) {
                            calcPriceVolley.addParams("memo", demo);
                        }
                        calcPriceVolley.addOrderedParams(orderId + "");

                        calcPriceVolley._requestPost(Const.Request.calcPriceV2, getLoadingDialog("推送支付中"), handler, UserInfosPref.getInstance(SelectedClothesV2Activity.this).getUser().getAccessToken());


                    }
                });
                sendPayDialog.show();
            }

        } else {
            OperationToast.showOperationResult(SelectedClothesV2Activity.this, "请先计价", Toast.LENGTH_SHORT);
        }

    }




    //清单列表数量变化时刷新计数和商品列表
    ProductAdapter.ProductCountUpdateListener tableViewCountUpdateListener = new ProductAdapter.ProductCountUpdateListener() {
        // Used by the review list: it runs the same recount and repricing as a grid tap, then
        // redraws every grid item, because counts shown in the grid may have changed.
        @Override
        public void onUpdate() {
            countUpdateListener.onUpdate();
            adapter.notifyItemRangeChanged(0, adapter.getItemCount());

        }
    };
    //收集计数,更新顶部label
    ProductAdapter.ProductCountUpdateListener countUpdateListener = new ProductAdapter.ProductCountUpdateListener() {
        // Rebuilds categoryCount from productsCount. Key 0 always starts at 0, each product adds
        // its count under its class id, and products with a positive hot value also add to key 0.
        // For example, 2 of a hot shirt in class 5 and 1 plain trousers in class 6 give {0:2, 5:2,
        // 6:1}. It then updates the selector and reprices.
        @Override
        public void onUpdate() {
            synchronized (productsCount) {
                // A new map each time, so a class whose products were all removed drops out
                // instead of keeping its old count.
                categoryCount = new HashMap<Integer, Integer>();
                if (categoryCount.get(0) == null) {
                    categoryCount.put(0, 0);
                }
                for (Product product : productsCount.keySet()) {
                    Integer categoryId = product.getClassId();

                    if (categoryCount.get(categoryId) == null) {
                        categoryCount.put(categoryId, 0);
                    }
                    Integer count = categoryCount.get(categoryId);
                    count += productsCount.get(product);
                    categoryCount.put(categoryId, count);

                    if (product.getHotValue() > 0) {
                        count = categoryCount.get(0);
                        count += productsCount.get(product);
                        categoryCount.put(0, count);
                    }
                }
            }
            productCategoryView.updateProductCount(categoryCount);
            updatePrice();
        }
    };

    /**
     * Passed to the review-list adapter and expects the clicked view's tag to be a Product. The
     * dialog starts from that product's current services; on confirm it writes wash type,
     * treatment and additional service back to the product, plus insurance only when the product
     * needs it.
     */
    private View.OnClickListener addServiceListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Product tag = (Product)v.getTag();
            final ServicesDialog dialog = new ServicesDialog(SelectedClothesV2Activity.this);
            if (tag != null) {
                ServicesView servicesView = dialog.builder(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //把选中的服务写回商品并重新计价
                        tag.setAdditional(dialog.getServicesView().getAdditionalSelected());
                        tag.setWashType(dialog.getServicesView().getWashTypeSelected());
                        tag.setTreatment(dialog.getServicesView().getTreatmentSelected());
                        if (tag.isNeedInsurance()) {
                            tag.setInsurancePercent(dialog.getServicesView().getInsurancePercent());
                            tag.setInsurancePrice(dialog.getServicesView().getInsurancePrice());
                        }
                        // Services change the price, so the server calculation is requested again;
                        // counts are unchanged, so categoryCount is not rebuilt.
                        updatePrice();
                    }
                }).getServicesView();
                servicesView.initWithServices();
                servicesView.initSelectedServices(tag);
            }
            dialog.show();
        }
    } ;

    @Override
    public void onClick(View view) {
        if (view == llCartContainer) {
            //此部分逻辑整合到sendToPay中
        } else if (llDialogSendPayContainer == view) {
            // Restores the button label that sendToPay replaced when the panel opened.
            tvSendPay.setText("计价完成");
            llDialogSendPayContainer.setVisibility(View.INVISIBLE);
        } else if (headerViewHolder.labelAll == view) {
            headerViewHolder.labelAll.setChecked(true);
            headerViewHolder.label1.setChecked(false);
            headerViewHolder.label2.setChecked(false);
            filter = "label:all";
            adapter.updateFilter();

        } else if (headerViewHolder.label1 == view) {
            headerViewHolder.labelAll.setChecked(false);
            headerViewHolder.label1.setChecked(true);
            headerViewHolder.label2.setChecked(false);
            filter = "label:1";
            adapter.updateFilter();

        } else if (headerViewHolder.label2 == view) {
            headerViewHolder.labelAll.setChecked(false);
            headerViewHolder.label1.setChecked(false);
            headerViewHolder.label2.setChecked(true);
            filter = "label:2";
            adapter.updateFilter();

        } else if (btnRight == view) {
            Intent intent = new Intent(this, SelectedClothesV2SearchActivity.class);
            // Counts go over as a serializable extra; onActivityResult maps the returned ones back
            // onto this screen's Product objects by id.
            intent.putExtra("products_count", productsCount);
            // The hot category (id 0) is skipped because hot products are the same objects as in
            // the other categories and would appear twice.
            ArrayList<Product> lists = new ArrayList<Product>();
            for (int i = 0; i < productCategories.size(); i++) {
                if (productCategories.get(i).getId() == 0) {
                    continue;
                }
                lists.addAll(productCategories.get(i).getProducts());
            }
            intent.putExtra("products", lists);
            intent.putExtra("sel_products", new ArrayList<Product>());
            startActivityForResult(intent, REQUEST_SEARCH);
        }
    }
    TextView orderPhoneText;
    TextView orderContactText;
    /**
     * Set in initPriceForm and null until the category reply arrives; the search click and
     * onActivityResult read it.
     */
    List<ProductCategory> productCategories;

    @Override
    public void onBackPressed() {

        if (llDialogSendPayContainer.getVisibility() != View.VISIBLE) {
            finish();
        } else {
            tvSendPay.setText("计价完成");
            llDialogSendPayContainer.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public void sendSucc() {
        Intent intent = new Intent(this, WaitingPayedActivity.class);
        intent.putExtra("order_id", orderId);
        intent.putExtra("order_no", orderNo);
        startActivity(intent);
        finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SEARCH && resultCode == RESULT_OK && data != null) {
            HashMap<Product, Integer> tempProductsCount = (HashMap<Product, Integer>) data.getSerializableExtra("products_count");
            //更新图标
            HashMap<Integer, Product> temp = new HashMap<Integer, Product>();

            if (productCategories != null) {
                for (int i = 0; i < productCategories.size(); i++) {
                    if (productCategories.get(i).getId() == 0) {
                        continue;
                    }
                    List<Product> products = productCategories.get(i).getProducts();
                    for (Product product : products) {

                        temp.put(product.getId(), product);
                    }
                }
            }
            synchronized (productsCount) {
                if (tempProductsCount != null) {
                    for (Product product : tempProductsCount.keySet()) {
                        // The returned objects are different instances, so the lookup by id maps
                        // each one onto the grid's key.
                        if (temp.get(product.getId()) != null) {
                            productsCount.put(temp.get(product.getId()), tempProductsCount.get(product));
                        }
                    }
                }
            }

            countUpdateListener.onUpdate();
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Grid adapter with one header row (the activity) followed by products. It keeps the
     * unfiltered list in origin, so a label change can refilter without the selector supplying the
     * list again.
     */
    public class ProductCyclerAdapter extends HeaderRecyclerViewAdapter<RecyclerView.ViewHolder, SelectedClothesV2Activity, Product, SelectedClothesV2Activity> {
        private final String LOG_TAG = ProductCyclerAdapter.class.getSimpleName();
        //记录过滤后的列表和原始列表
        List<Product> items, origin;

        @Override
        public void setItems(List<Product> items) {
            // origin is set before filtering because updateFilter refilters from it.
            origin = items;
            List<Product> newItems = filterItems(items);
            // The base adapter and this.items both receive the filtered list, and
            // notifyDataSetChanged redraws the whole grid, header included.
            super.setItems(newItems);
            this.items = newItems;
            notifyDataSetChanged();
        }

        public void updateFilter(){
            setItems(this.origin);
        }


        /**
         * Returns the list unchanged for a null filter or "label:all". "label:1" or "label:2"
         * keeps products whose label equals that number, and any other filter keeps products whose
         * name contains the filter text. Label strings compare ignoring case, but the name match
         * is case-sensitive. For example, "label:2" applied to labels 1, 2, 2 keeps the last two.
         */
        private List<Product> filterItems(List<Product> items) {
            String prefixString = SelectedClothesV2Activity.this.filter;
            if (prefixString != null) {
                if (!prefixString.equalsIgnoreCase("label:all")) {
                    List<Product> values = items;
                    int count = values.size();

                    ArrayList<Product> newValues = new ArrayList<Product>(count);

                    for (int i = 0; i < count; i++) {
                        Product value = values.get(i);
                        if (prefixString.equalsIgnoreCase("label:1")) {
                            if (value.getLabel() == 1) {
                                newValues.add(value);
                            }
                        } else if (prefixString.equalsIgnoreCase("label:2")) {
                            if (value.getLabel() == 2) {
                                newValues.add(value);
                            }
                        } else if (prefixString.equalsIgnoreCase("label:all")) {
                            newValues.add(value);
                        } else if (value.getProductName() == null) {
                            continue;
                        } else {
                            if (value.getProductName().contains(prefixString)) {
                                newValues.add(value);
                            }
                        }
                    }
                    items = newValues;
                }
            }
            return items;
        }


        @Override
        protected RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {

            // Always returns the one holder made in initViews, so the header view is never
            // recreated and its label fields stay the ones onClick compares against.
            return headerViewHolder;
        }

        @Override
        protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            // Inflated with the parent so it gets layout params, but not attached; the grid
            // attaches it.
            View itemView = getLayoutInflater(parent).inflate(R.layout.layout_product_item, parent, false);
            return new ProductViewHolder(itemView);
        }

        @Override
        protected void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
            // render has an empty body, so binding the header changes nothing; the header's
            // content is set directly in initViews and onClick.
            SelectedClothesV2Activity header = getHeader();
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            headerViewHolder.render(header);
        }

        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            // getItem resolves the adapter position to an entry of the filtered list handed to the
            // base setItems.
            Product product = getItem(position);
            ProductViewHolder productViewHolder = (ProductViewHolder) holder;
            productViewHolder.render(product);
        }

        private LayoutInflater getLayoutInflater(ViewGroup parent) {
            return LayoutInflater.from(parent.getContext());
        }

        /**
         * The recycling callbacks only log at verbose level.
         */
        @Override
        protected void onHeaderViewRecycled(RecyclerView.ViewHolder holder) {
            Log.v(LOG_TAG, "onHeaderViewRecycled(RecyclerView.ViewHolder holder)");
        }

        @Override
        protected void onItemViewRecycled(RecyclerView.ViewHolder holder) {
            Log.v(LOG_TAG, "onItemViewRecycled(RecyclerView.ViewHolder holder)");
        }

        @Override
        protected void onFooterViewRecycled(RecyclerView.ViewHolder holder) {
            Log.v(LOG_TAG, "onFooterViewRecycled(RecyclerView.ViewHolder holder)");
        }


    }

    /**
     * Holds the header's three filter labels, bound from the header view when the holder is
     * created; it is static, so it needs no activity instance.
     */
    static public class HeaderViewHolder extends RecyclerView.ViewHolder {
        @Nullable @Bind(R.id.check_label_all) CheckedTextView labelAll;
        @Nullable @Bind(R.id.check_label_1) CheckedTextView label1;
        @Nullable @Bind(R.id.check_label_2) CheckedTextView label2;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void render(SelectedClothesV2Activity header) {
        }
    }

    /**
     * Grid cell for one product; it is an inner class so its click handlers can change the
     * activity's productsCount and call countUpdateListener directly.
     */
    public class ProductViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.image_product) ImageView imageProduct;
        @Bind(R.id.tv_name) TextView tvName;
        @Bind(R.id.btn_minus) ImageButton btnMinus;
        @Bind(R.id.tv_count) TextView tvCount;
        @Bind(R.id.btn_add) ImageButton btnAdd;


        public ProductViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Reads the product from the button tag set in render and treats a missing entry as 0. A
         * positive count drops by one, and reaching zero removes the entry, so grid taps never
         * leave a zero in productsCount. For example, a count of 1 becomes 0 and the product is
         * removed.
         */
        View.OnClickListener minusClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Product product = (Product) v.getTag();
                synchronized (productsCount) {
                    if (productsCount.get(product) == null) {
                        productsCount.put(product, new Integer(0));
                    }
                    Integer count = productsCount.get(product);
                    if (count > 0) {
                        count--;
                        productsCount.put(product, count);
                    }
                    if (count <= 0) {
                        productsCount.remove(product);
                    }
                }
                if (countUpdateListener != null) {
                    countUpdateListener.onUpdate();
                }
                // Redraws this cell only; the recount has already updated the selector counts and
                // prices.
                render(product);
            }
        };

        /**
         * Same lookup as minusClick, with no upper limit: a missing entry starts at 0 and becomes
         * 1.
         */
        View.OnClickListener addClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Product product = (Product) v.getTag();
                synchronized (productsCount) {
                    if (productsCount.get(product) == null) {
                        productsCount.put(product, new Integer(0));
                    }
                    Integer count = productsCount.get(product);
                    count++;
                    productsCount.put(product, count);
                }
                if (countUpdateListener != null) {
                    countUpdateListener.onUpdate();
                }
                render(product);
            }
        };

        /**
         * Runs on bind and after each tap. It retags both buttons with this product so the shared
         * click handlers know which product to change, shows the count, and disables minus at
         * zero.
         */
        public void render(Product product) {
            tvName.setText(product.getProductName());
            btnAdd.setTag(product);
            btnMinus.setTag(product);
            btnMinus.setOnClickListener(minusClick);
            btnAdd.setOnClickListener(addClick);

            Integer count = productsCount.get(product);

            if (count != null && count > 0) {
                tvCount.setText("" + count);
                btnMinus.setEnabled(true);
            } else {
                tvCount.setText("0");
                btnMinus.setEnabled(false);
            }

            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.showStubImage(0);
            builder.cacheOnDisc();

            // The image view's tag remembers the product last loaded, so re-rendering the same
            // product after a tap does not restart the load, while a recycled cell given another
            // product loads its image anew.
            if (imageProduct.getTag() != product) {
                imageProduct.setTag(product);
                ImageLoader.getInstance().displayImage(product.getImgUrl(), imageProduct, builder.build());
            }

        }
    }
}
