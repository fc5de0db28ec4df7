/*
 * Lets the user price an order: products are picked from category tabs in a three-column grid,
 * each confirmed tap adds one piece, and the server prices the chosen pieces before a payment push
 * is sent. initViews starts two GET requests, and their replies, like those of the later requests,
 * come back to handlerMessage by message code. selProducts holds one entry per piece, in the order
 * pricing replies are matched by index. productsCount holds the pieces per catalogue product for
 * the grid and badges. Pushing takes two rounds of sendToPay: the first reply reveals the
 * confirmation panel, the second opens the push dialog.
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
import com.calvedor.sender.dialog.InputSizeDialog;
import com.calvedor.sender.dialog.SendPayDialog;
import com.calvedor.sender.dialog.SendPayV2Dialog;
import com.calvedor.sender.dialog.ServicesDialog;
import com.calvedor.sender.model.Cloth;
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
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the cart, the confirmation panel, the filter labels and the
 * search button. It implements SendPayDialog.SendSuccListener through sendSucc.
 */
public class SelectedClothesV3Activity extends LoadingActivity implements View.OnClickListener, SendPayDialog.SendSuccListener {


    /**
     * Product grid whose first adapter position is the filter header. It is bound optionally, yet
     * initViews uses it without a null check, so the layout must provide it.
     */
    @Bind(R.id.recycler_view)
    @Nullable
    TabBorderRecyclerView recyclerView;
    /**
     * Bottom list of selected pieces, one row per entry of selProducts.
     */
    @Bind(R.id.listview)
    @Nullable
    ListView listView;
    ProductCyclerAdapter adapter;
    TextView titleText;
    Button backBtn;
    ImageButton btnRight;
    ProductCategoryView productCategoryView;
    View productCategoryViewParent;
    MyVolley shippingCategoryVolley;
    MyVolley priceCategoryVolley;
    /**
     * Pieces per product, keyed by the catalogue instance shown in the grid, not by the clones in
     * selProducts. The add, minus and counting code lock on this map. A count that reaches zero is
     * removed by the minus handler or by removeUnusedCount.
     */
    HashMap<Product, Integer> productsCount = new HashMap<>();
    /**
     * The category list as passed to initPriceForm: the hot category with id 0 comes first when
     * the reply had hot products, followed by the reply's other categories.
     */
    List<ProductCategory> productCategories;
    /**
     * Pieces per category id, rebuilt by countUpdateListener. Key 0 is the hot category, so a hot
     * product is also counted there besides its own class.
     */
    HashMap<Integer, Integer> categoryCount = new HashMap<>();
    LinearLayout sendToPayParent;
    TextView totalPriceText;

    TextView orderIdText;
    TextView orderAddrText;
    TextView orderPhoneText;
    TextView orderContactText;

    String orderId;
    String orderAddr;
    String orderContact;
    String orderNo;
    String orderPhone;
    /**
     * Grid filter chosen by the header labels: "label:all", "label:1" or "label:2".
     * ProductCyclerAdapter.filterItems reads it.
     */
    String filter = "label:all";
    /**
     * Filled from the freight reply by initShippingFee, together with feePrice.
     */
    String totalFeePrice;
    String feePrice;
    /**
     * Request code for the search screen, checked in onActivityResult.
     */
    private final int REQUEST_SEARCH = 1;
    HeaderViewHolder headerViewHolder;
    @Bind(R.id.ll_cart)
    @Nullable
    FrameLayout llCart;
    @Bind(R.id.tv_total_price)
    @Nullable
    TextView tvTotalPrice;
    /**
     * Count badge on the cart frame; it is hidden while the total is zero.
     */
    BadgeView badgeView;
    /**
     * One entry per piece, each a clone whose parent is the catalogue product, so two pieces of
     * one product can carry different services or sizes. Pricing replies are matched to this list
     * by index, so its order must not change between sending a request and handling its reply.
     */
    ArrayList<Product> selProducts = new ArrayList<>();
    View headerView;
    /**
     * Total from the last pricing reply, shown in the push dialog.
     */
    float totalPrice;

    @Bind(R.id.tv_trans_fee_tips)
    @Nullable
    TextView transPriceDescText;
    @Bind(R.id.tv_trans_fee)
    @Nullable
    TextView transPriceText;
    @Bind(R.id.ll_cart_container)
    @Nullable
    ViewGroup llCartContainer;
    @Bind(R.id.ll_dialog_sendpay)
    @Nullable
    ViewGroup llDialogSendPay;
    @Bind(R.id.ll_dialog_sendpay_container)
    @Nullable
    ViewGroup llDialogSendPayContainer;
    SendPayV2Dialog sendPayDialog;
    @Nullable
    @Bind(R.id.tv_send_pay)
    TextView tvSendPay;
    @Nullable
    @Bind(R.id.ll_dialog_selectservice)
    ServicesView serviceView;
    /**
     * Order passed in by the caller. Its clothes preselect pieces, and its getStoreId,
     * getPickMobile and getDeliverType values are sent with the pricing requests.
     */
    Order order;
    /**
     * Listener given to the bottom list's ProductListAdapter. After a change there it recounts the
     * badges, redraws every grid cell because counts may have changed, and reprices the selection.
     */
    ProductAdapter.ProductCountUpdateListener tableViewCountUpdateListener = new ProductAdapter.ProductCountUpdateListener() {
        @Override
        public void onUpdate() {
            countUpdateListener.onUpdate();
            adapter.notifyItemRangeChanged(0, adapter.getItemCount());
            updatePrice();
        }
    };
    /**
     * Click handler for the service button of a row in the bottom list; the row's piece is read
     * from the view tag. The dialog gets a confirm action only when the tag holds a piece, but it
     * is shown either way.
     */
    private View.OnClickListener addServiceListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Product tag = (Product) v.getTag();
            final ServicesDialog dialog = new ServicesDialog(SelectedClothesV3Activity.this);
            if (tag != null) {
                ServicesView servicesView = dialog.builder(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Area-priced pieces need a size: with a zero size a toast appears, the
                        // dialog stays open and nothing is stored.
                        if (tag.getValuationModel() == SIZE_MODEL) {
                            if (dialog.getServicesView().getWashSize() == 0) {
                                Toast.makeText(SelectedClothesV3Activity.this, R.string.input_size, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            tag.setSize(dialog.getServicesView().getWashSize());
                        }
                        // The dialog is cancelled first, but its ServicesView is still read
                        // afterwards to copy the choices onto the piece.
                        dialog.cancel();
                        tag.setAdditional(dialog.getServicesView().getAdditionalSelected());
                        tag.setWashType(dialog.getServicesView().getWashTypeSelected());
                        tag.setTreatment(dialog.getServicesView().getTreatmentSelected());
                        // Insurance values are copied only for pieces that need insurance; other
                        // pieces keep what they had.
                        if (tag.isNeedInsurance()) {
                            tag.setInsurancePercent(dialog.getServicesView().getInsurancePercent());
                            tag.setInsurancePrice(dialog.getServicesView().getInsurancePrice());
                        }

                        // Reprices so the list and the totals reflect the new services.
                        updatePrice();
                    }
                }).getServicesView();
                // Loads the service options, then marks the ones already stored on this piece.
                servicesView.initWithServices();
                servicesView.initSelectedServices(tag);
            }
            dialog.show();

        }
    };
    /**
     * Set when the order came with clothes. The first category reply then preselects them, and
     * refreshProducts clears the flag.
     */
    boolean needRefresh = false;
    /**
     * Sent as memo with the push request when not empty.
     */
    String demo;

    public SelectedClothesV3Activity() {
    }

    /**
     * Creates the two request helpers and copies the order details from the launching intent.
     * initViews shows these values and sends orderId with the freight request.
     */
    @Override
    protected void initData() {
        // These are the message codes handlerMessage receives for a response and for a
        // network failure.
        priceCategoryVolley = new MyVolley(this, Const.Message.MSG_GET_PRICE_CATEGORY_SUCC, Const.Message.MSG_GET_PRICE_CATEGORY_FAIL);
        shippingCategoryVolley = new MyVolley(this, Const.Message.MSG_SHIPPING_CATEGORY_SUCC, Const.Message.MSG_SHIPPING_CATEGORY_FAIL);
        orderId = getIntent().getStringExtra("order_id");
        orderAddr = getIntent().getStringExtra("order_addr");
        orderContact = getIntent().getStringExtra("order_user");
        orderPhone = getIntent().getStringExtra("order_phone");
        orderNo = getIntent().getStringExtra("order_no");
        order = (Order) getIntent().getSerializableExtra("order");
        // Preselection happens only when the order lists at least one cloth.
        if (order != null && order.getClothes() != null && order.getClothes().size() > 0) {
            needRefresh = true;
        }
    }

    /**
     * Builds the grid with its header, fills the header with the order details, starts the
     * category and freight requests and styles the cart badge. onCreateHeaderViewHolder hands out
     * headerViewHolder, so it must be set here before the grid's first layout.
     */
    @Override
    protected void initViews() {
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText(R.string.fetch_price);
        backBtn = (Button) findViewById(R.id.btn_left);
        btnRight = (ImageButton) findViewById(R.id.btn_right);
        btnRight.setOnClickListener(this);
        // Stays hidden until the categories arrive, because its click handler reads
        // productCategories.
        btnRight.setVisibility(View.INVISIBLE);


        adapter = new ProductCyclerAdapter();
        recyclerView.setHasFixedSize(true);

        // Three columns. HeaderSpanSizeLookup gives the header the whole row, while each product
        // takes one column.
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        final HeaderSpanSizeLookup headerSpanSizeLookup = new HeaderSpanSizeLookup(adapter, layoutManager);
        layoutManager.setSpanSizeLookup(headerSpanSizeLookup);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);


        // Inflated once with no parent and reused as the adapter's only header holder.
        headerView = getLayoutInflater().inflate(R.layout.layout_selected_clothes_header, null, false);
        headerViewHolder = new HeaderViewHolder(headerView);
        // The activity itself is the header data handed to HeaderViewHolder.render.
        adapter.setHeader(this);

        sendToPayParent = (LinearLayout) findViewById(R.id.ll_send_to_pay);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        totalPriceText = (TextView) findViewById(R.id.tv_total_price);
        orderIdText = (TextView) headerView.findViewById(R.id.tv_top_order_id);
        orderAddrText = (TextView) headerView.findViewById(R.id.tv_top_order_addr);
        orderPhoneText = (TextView) headerView.findViewById(R.id.tv_top_order_phone);
        orderContactText = (TextView) headerView.findViewById(R.id.tv_top_order_contact);
        // The header shows orderNo; orderId is only sent with requests.
        orderIdText.setText("订单号：" + orderNo);
        orderAddrText.setText(orderAddr);
        orderContactText.setText(orderContact);
        orderPhoneText.setText(orderPhone);
        // Adding the current time as the _ parameter makes each category request URL differ. The
        // reply comes back as MSG_GET_PRICE_CATEGORY_SUCC or _FAIL.
        priceCategoryVolley.requestGet(Const.Request.priceCategoryV2 + "?_=" + (new Date().getTime()), getHandler(), UserInfosPref.getInstance(this).getUser().getAccessToken());


        // Freight lookup for this order; its reply only fills totalFeePrice and feePrice.
        shippingCategoryVolley.addParams("orderId", orderId);
        shippingCategoryVolley.requestGet(Const.Request.getFreightInfo, getHandler(), UserInfosPref.getInstance(this).getUser().getAccessToken());

        orderAddrText.setText(orderAddr);
        orderContactText.setText(orderContact);
        orderPhoneText.setText(orderPhone);
        // This container is made visible in handlerMessage once the categories are in place.
        productCategoryViewParent = (ViewGroup) headerView.findViewById(R.id.ll_category_container);
        productCategoryView = (ProductCategoryView) headerView.findViewById(R.id.ll_product_category);


        // The badge sits on the cart frame as a 14dp square in its top-right corner.
        badgeView = new BadgeView(this, llCart);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dp2px(14), dp2px(14));
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        badgeView.setTextSize(11.f);
        badgeView.setLayoutParams(lp);
        badgeView.setBadgeBackgroundColor(Color.argb(0xFF, 0xFA, 0xA1, 0x21));
        llCartContainer.setOnClickListener(this);
        llDialogSendPayContainer.setOnClickListener(this);

        headerViewHolder.labelAll.setOnClickListener(this);
        headerViewHolder.label1.setOnClickListener(this);
        headerViewHolder.label2.setOnClickListener(this);

        // The loading state ends when the category reply is handled; the freight reply does not
        // touch it.
        showLoding();
        serviceView.initWithServices();
        // addOnAttachStateChangeListener needs API 12, so on older devices setTabHeight is never
        // called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            headerView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    // Waits 500 ms after the header is attached, giving layout time to measure it,
                    // then sets the tab height to the header height minus 58dp. For example, a
                    // 400px header at density 2 gives 400 - 116 = 284px. A header that still
                    // measures 0 is skipped.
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
     * Sends the same pricing request as updatePrice but under the final-price message codes, so
     * the reply also runs finalPayInfo. Each piece in selProducts becomes its own JSON object with
     * count "1"; two pieces of product 7 give two objects {productId:"7", count:"1"}. Wash type,
     * treatment, additional service and insurance fields are added only when greater than zero,
     * and sqmCount only for area-priced products. orderId goes through addOrderedParams, and a
     * loading dialog is shown while the request runs.
     */
    public void updateFinalPrice() {
        MyVolley orderPricecVolley = new MyVolley(this, Const.Message.MSG_ORDER_FINAL_PRICE_SUCC, Const.Message.MSG_ORDER_FINAL_PRICE_FAIL);
        try {
            ArrayList<ProductItem> items = new ArrayList<>();
            JSONArray arrayParam = new JSONArray();
            for (Product product : selProducts) {
                ProductItem item = new ProductItem();
                item.setProductId("" + product.getId());
                item.setCount("" + String.valueOf(productsCount.get(product)));
                items.add(item);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("productId", "" + product.getId());
                jsonObject.put("count", "1");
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

                if (product.getValuationModel() == SIZE_MODEL) {
                    jsonObject.put("sqmCount", "" + product.getSize());
                }
                arrayParam.put(jsonObject);
            }
            orderPricecVolley.addParams("orderProductDetails", arrayParam);
            // Order-level fields are added only when an Order object was passed in.
            if (order != null) {
                orderPricecVolley.addParams("storeId", order.getStoreId());
                orderPricecVolley.addParams("pickMobile", order.getPickMobile());
                orderPricecVolley.addParams("deliverType", order.getDeliverType());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        orderPricecVolley.addOrderedParams("" + orderId);
        orderPricecVolley._requestPost(Const.Request.ordersCalculate, getLoadingDialog("价格计算中"), handler, UserInfosPref.getInstance(this).getUser().getAccessToken());

    }

    /**
     * Reprices the current selection after a service or count change. The reply
     * (MSG_ORDER_PRICE_SUCC) only updates prices, the list and the totals. The body is built
     * exactly as in updateFinalPrice and in the push request of finalPayInfo, so changes must be
     * made in all three to keep them alike.
     */
    public void updatePrice() {

        MyVolley orderPricecVolley = new MyVolley(this, Const.Message.MSG_ORDER_PRICE_SUCC, Const.Message.MSG_ORDER_PRICE_FAIL);
        try {
            ArrayList<ProductItem> items = new ArrayList<>();
            JSONArray arrayParam = new JSONArray();
            for (Product product : selProducts) {
                ProductItem item = new ProductItem();
                item.setProductId("" + product.getId());
                item.setCount("" + String.valueOf(productsCount.get(product)));
                items.add(item);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("productId", "" + product.getId());
                // Always "1", because each piece is sent on its own with its own services and
                // size.
                jsonObject.put("count", "1");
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

                if (product.getValuationModel() == SIZE_MODEL) {
                    jsonObject.put("sqmCount", "" + product.getSize());
                }
                arrayParam.put(jsonObject);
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
        orderPricecVolley.addOrderedParams("" + orderId);
        orderPricecVolley._requestPost(Const.Request.ordersCalculate, getLoadingDialog("价格计算中"), handler, UserInfosPref.getInstance(this).getUser().getAccessToken());

    }

    /**
     * Converts dp to whole pixels by truncating; 14dp at density 1.5 gives 21.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Keeps the category list and lets productCategoryView build one option per category. The
     * checked id is used as an index into prices, so the view must number its options 0..n-1 in
     * list order; other ids are ignored. Choosing a category replaces the grid items, which are
     * then filtered by the current label.
     */
    private void initPriceForm(List<ProductCategory> prices) {
        productCategories = prices;
        productCategoryView.createProductView(prices, new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId >= 0 && checkedId < prices.size()) {
                    adapter.setItems(prices.get(checkedId).getProducts());
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }


    /**
     * Recomputes the per-category counts from productsCount, then refreshes the category bar, the
     * badge and the total text. A hot product's count goes both to its class and to category 0.
     * For example, hot product A of class 3 with 2 pieces plus product B of class 5 with 1 piece
     * gives {0:2, 3:2, 5:1} and a badge of 3.
     */
    ProductAdapter.ProductCountUpdateListener countUpdateListener = new ProductAdapter.ProductCountUpdateListener() {
        @Override
        public void onUpdate() {
            synchronized (productsCount) {
                // A new map each time, so a category whose products were all removed drops out;
                // key 0 is always put back.
                categoryCount = new HashMap<>();
                if (categoryCount.get(0) == null) {
                    categoryCount.put(0, 0);
                }
                Set<Product> products = productsCount.keySet();
                for (Product key : products) {
                    Integer id = (key.getClassId());
                    if (categoryCount.get(id) == null) {
                        categoryCount.put(id, 0);
                    }
                    Integer count = (categoryCount.get(id));
                    count += productsCount.get(key);
                    categoryCount.put(id, count);
                    // Hot products are also counted under the hot category (id 0)
                    if (key.getHotValue() > 0) {
                        Integer hotCount = (categoryCount.get(0));
                        hotCount += productsCount.get(key);
                        categoryCount.put(0, hotCount);
                    }
                }
            }
            productCategoryView.updateProductCount(categoryCount);
            int totalCount = getTotalCount();
            // A total of zero or less hides the badge; otherwise the badge and the total text show
            // the piece count.
            if (totalCount <= 0) {
                badgeView.hide();
                tvTotalPrice.setText("合计：0");
            } else {
                badgeView.setText("" + totalCount);
                badgeView.show();
                tvTotalPrice.setText("合计：" + totalCount + "件");
            }

        }
    };

    /**
     * Holder for the single grid header, with the three filter labels bound from headerView.
     * render does nothing because the activity fills the header directly.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.check_label_all)
        @Nullable
        CheckedTextView labelAll;
        @Bind(R.id.check_label_1)
        @Nullable
        CheckedTextView label1;
        @Bind(R.id.check_label_2)
        @Nullable
        CheckedTextView label2;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void render(SelectedClothesV3Activity header) {
        }
    }

    /**
     * Handles request replies by message code. For most success codes, arg1 tells whether the
     * server accepted the request, and msg.obj holds the response text, which is either parsed or
     * shown as the error.
     */
    @Override
    protected void handlerMessage(Message msg) {
        switch (msg.what) {
            case Const.Message.MSG_GET_PRICE_CATEGORY_SUCC:
                if (msg.arg1 == Const.Request.REQUEST_SUCC) {
                    Long time = System.currentTimeMillis();
                    PriceCategoriesResp resp = JsonParser.jsonToObject("" + msg.obj, PriceCategoriesResp.class);
                    Long opTime = System.currentTimeMillis() - time;
                    ProductCategorysData data = resp.getData();
                    if (data != null) {
                        ArrayList<ProductCategory> priceDatas = new ArrayList<ProductCategory>();
                        List<ProductCategory> orderCategoryProducts = data.getOthers();
                        // Preselects the order's clothes. Each cloth's product id is looked up
                        // among the products of the non-hot categories; each match takes the
                        // cloth's size and joins selProducts.
                        if (needRefresh) {
                            List<Product> allProducts = new ArrayList<Product>();
                            if (orderCategoryProducts != null && orderCategoryProducts.size() > 0) {
                                for (ProductCategory pc : orderCategoryProducts) {
                                    if (pc.getProducts() != null && pc.getProducts().size() > 0) {
                                        allProducts.addAll(pc.getProducts());
                                    }
                                }
                            }
                            if (order != null && order.getClothes() != null && order.getClothes().size() > 0) {
                                for (Cloth c : order.getClothes()) {
                                    int productId = c.getProductId();
                                    for (Product p : allProducts) {
                                        // Matches through Product.equals against a product built
                                        // from the id alone.
                                        if (p.equals(new Product(productId))) {
                                            p.setSize(c.getSqmCount());
                                            selProducts.add(p);
                                        }
                                    }

                                    // Runs once per cloth, rebuilding clones and counts.
                                    // productCategories is not yet set at this point.
                                    refreshProducts();
                                }
                            }
                        }

                        // Built only when the reply has a hot list; it gets id 0 and is listed
                        // first.
                        ProductCategory hot = new ProductCategory();
                        if (data != null && data.getHots() != null) {
                            hot.setId(0);
                            hot.setName("热门品类");


                            // Indexes the other categories' products by id so the hot list reuses
                            // those same instances. Because counts are keyed by instance, a hot
                            // product then shows the same count in both tabs. A duplicate id is
                            // logged, and the later product wins.
                            HashMap<Integer, Product> temp = new HashMap<Integer, Product>();
                            if (data.getOthers() != null) {
                                for (int i = 0; i < data.getOthers().size(); i++) {
                                    for (Product product : data.getOthers().get(i).getProducts()) {
                                        if (temp.get(product.getId()) != null) {
                                            Log.d("", product.getProductName() != null ? product.getProductName() : "$hot issue");
                                        }
                                        temp.put(product.getId(), product);
                                    }
                                }
                            }
                            ArrayList<Product> hotList = new ArrayList<>();
                            for (int i = 0; i < data.getHots().size(); i++) {
                                Product product = temp.get(data.getHots().get(i).getId());
                                if (product != null) {
                                    hotList.add(product);
                                } else {
                                    // A hot product found in no other category is used as the
                                    // reply gave it.
                                    hotList.add(data.getHots().get(i));
                                }
                            }
                            hot.setProducts(hotList);
                            priceDatas.add(hot);
                        }
                        // The other categories follow, so when hot products exist, index 0 of the
                        // category list is the hot tab.
                        if (data.getOthers() != null) {
                            priceDatas.addAll(data.getOthers());
                        }
                        initPriceForm(priceDatas);
                        productCategoryViewParent.setVisibility(View.VISIBLE);
                        btnRight.setVisibility(View.VISIBLE);

                        // Recounts now that the categories are set, which also fills the category
                        // badges.
                        refreshProducts();
                    } else {
                        // Leaves by break, so hideLoading below does not run.
                        showNoData("" + msg.obj);
                        break;
                    }
                } else {
                    showNoData("" + msg.obj);
                }
                hideLoading();
                break;
            case Const.Message.MSG_GET_PRICE_CATEGORY_FAIL:
                showNetFail();
                break;
            // Reply to the payment push. On success the order lists are told to refresh, and
            // WaitingPayedV2Activity opens with CLEAR_TOP before this screen closes. On a refused
            // push the server message is shown, the screen closes and the same refresh broadcasts
            // are sent.
            case Const.Message.MSG_CALC_PRICE_SUCC:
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
                    OperationToast.showOperationResult(this, "" + msg.obj, Toast.LENGTH_SHORT);
                    this.finish();
                    sendBroadcast(new Intent(Const.Filter.REFRESH_ORDER_FETCHING));
                    sendBroadcast(new Intent(Const.Filter.REFRESH_ORDER_MAP));
                }
                break;
            // Reprice reply; a result that parses is applied on the UI thread through
            // runOnUiThread.
            case Const.Message.MSG_ORDER_PRICE_SUCC:

                final OrdersCalculateResp resp = JsonParser.jsonToObject("" + msg.obj, OrdersCalculateResp.class);
                if (resp != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateOrdersCaculteResp(resp);
                        }
                    });

                }
                break;
            case Const.Message.MSG_SHIPPING_CATEGORY_SUCC:
                // Only the freight reply's data is stored; a refused reply goes to showNoData.
                if (msg.arg1 == Const.Request.REQUEST_SUCC) {
                    ShippingFeeResp shippingResp = JsonParser.jsonToObject("" + msg.obj, ShippingFeeResp.class);
                    initShippingFee(shippingResp.getData());
                } else {
                    showNoData("" + msg.obj);
                }
                break;
            case Const.Message.MSG_SHIPPING_CATEGORY_FAIL:
                showNetFail();
                break;
            // Final-price reply: prices are applied before finalPayInfo, so the panel and the
            // dialog show the new total.
            case Const.Message.MSG_ORDER_FINAL_PRICE_SUCC:
                if (msg.arg1 == Const.Request.REQUEST_SUCC) {
                    final OrdersCalculateResp priceResp = JsonParser.jsonToObject("" + msg.obj, OrdersCalculateResp.class);

                    if (priceResp != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateOrdersCaculteResp(priceResp);
                                finalPayInfo();
                            }
                        });

                    }

                } else {
                    OperationToast.showOperationResult(this, "网络异常，稍后重试", Toast.LENGTH_SHORT);
                }
                break;
            case Const.Message.MSG_ORDER_FINAL_PRICE_FAIL:
                OperationToast.showOperationResult(this, "网络异常，稍后重试", Toast.LENGTH_SHORT);
                break;
        }
    }

    /**
     * Copies the server's per-piece prices onto selProducts by position: reply cloth i belongs to
     * entry i, so the reply must list the pieces in the order they were sent and no more of them.
     * Each price is the cloth price plus its insurance premium, summed as BigDecimal; for example
     * 25.00 + 1.50 gives 26.5. Area-priced pieces also take the server's size, shown after the
     * name as in "X(3)". The list, freight and total are refreshed afterwards.
     */
    private void updateOrdersCaculteResp(final OrdersCalculateResp resp) {
        for (int i = 0; i < resp.getData().getClothes().size(); i++) {
            BigDecimal price = new BigDecimal(resp.getData().getClothes().get(i).getPrice());
            price = price.add(new BigDecimal(resp.getData().getClothes().get(i).getInsurancePremium()));
            Product p = selProducts.get(i);
            p.setPrice(price.floatValue());
            p.setNewProductName(p.getProductName());
            if (p.getValuationModel() == SIZE_MODEL) {
                p.setSize(resp.getData().getClothes().get(i).getSqmCount());
                String name = p.getProductName();
                name += "(" + resp.getData().getClothes().get(i).getSqmCount() + ")";
                p.setNewProductName(name);
            }
        }
        // The bottom list's adapter is created on the first price reply and only notified
        // afterwards; refreshProducts and onActivityResult hand it any new selProducts list.
        ProductListAdapter adapter = (ProductListAdapter) listView.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            listView.setAdapter(new ProductListAdapter(this, productsCount, tableViewCountUpdateListener, addServiceListener, selProducts));
        }
        // Freight is shown with two decimals, so 8.5 becomes 8.50.
        transPriceText.setText(String.format("%.2f", new BigDecimal(resp.getData().getFreightCharge()).floatValue()));


        totalPrice = resp.getData().getTotalPrice();
        // Kept in totalPrice because the push dialog shows the same figure.
        totalPriceText.setText(String.format("合计：%.2f元", totalPrice));

    }

    /**
     * Keeps the freight reply's total and fee strings.
     */
    private void initShippingFee(ShippingFee fee) {
        totalFeePrice = fee.getTotalPrice();
        feePrice = fee.getShippingFee();
    }

    /**
     * Shows loading and requests the categories again with a new timestamp; the freight request is
     * not repeated.
     */
    @Override
    protected void refreshFromParent() {
        showLoding();
        priceCategoryVolley.requestGet(Const.Request.priceCategoryV2 + "?_=" + (new Date().getTime()), getHandler(), UserInfosPref.getInstance(this).getUser().getAccessToken());
    }



    /**
     * The layout is set and its views bound before super.onCreate, so any set-up the base class
     * runs from there already sees the bound fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_selected_clothesv3);
        ButterKnife.bind(this);
        super.onCreate(savedInstanceState);
        // 创建默认的ImageLoader配置参数
        ImageLoaderConfiguration configuration = ImageLoaderConfiguration
                .createDefault(this);

// Initialize ImageLoader with configuration.
        ImageLoader imageLoader = ImageLoader.getInstance();
        // ProductViewHolder.render displays images through the ImageLoader singleton, which needs
        // this configuration first.
        imageLoader.init(configuration);

    }

    /**
     * Views are unbound only after the base class has finished its own teardown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }

    /**
     * Sums productsCount under its lock. An empty map gives 0, and so does a map holding only zero
     * counts.
     */
    public int getTotalCount() {
        Integer totalCount = 0;
        synchronized (productsCount) {
            Set<Product> products = productsCount.keySet();
            for (Product key : products) {
                Integer count = productsCount.get(key);
                totalCount += count;
            }
        }
        return totalCount;
    }

    /**
     * Drops products whose count fell to zero or below. Keys are gathered first and removed after
     * the loop, because removing while iterating over keySet would throw
     * ConcurrentModificationException.
     */
    private void removeUnusedCount() {
        synchronized (productsCount) {
            ArrayList<Product> removeKey = new ArrayList<>();
            Set<Product> products = productsCount.keySet();
            for (Product key : products) {
                Integer count = productsCount.get(key);
                if (count <= 0) {
                    removeKey.add(key);
                }
            }
            for (Product key : removeKey) {
                productsCount.remove(key);
            }
        }
    }

    /**
     * Dispatches clicks by comparing the view with the bound fields.
     */
    @Override
    public void onClick(View view) {
        if (view == llCartContainer) {
            // Clicks on the cart container are ignored.
        } else if (llDialogSendPayContainer == view) {
            // Closes the confirmation panel and resets its button text, so the next final-price
            // reply opens the panel again instead of the push dialog.
            tvSendPay.setText("计价完成");
            llDialogSendPayContainer.setVisibility(View.INVISIBLE);

        } else if (headerViewHolder.labelAll == view) {
            // Exactly one label is checked. Setting filter and calling updateFilter reapplies it
            // to the whole category, not to the already filtered list.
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

            // Opens the search screen with the counts, the non-hot catalogue products and the
            // selected pieces; the result returns through onActivityResult under REQUEST_SEARCH.
            // productCategories is set when the categories arrive, which is also when this button
            // becomes visible.
            Intent intent = new Intent(this, SelectedClothesV2SearchActivity.class);
            intent.putExtra("products_count", productsCount);
            ArrayList lists = new ArrayList<>();
            // Skips the hot category (id 0), so hot products are not passed twice.
            for (int i = 0; i < productCategories.size(); i++) {
                if (productCategories.get(i).getId() == 0) {
                    continue;
                }
                lists.addAll(productCategories.get(i).getProducts());
            }
            intent.putExtra("products", lists);
            intent.putExtra("sel_products", selProducts);
            startActivityForResult(intent, REQUEST_SEARCH);
        }
    }

    /**
     * Back first closes the confirmation panel when it is visible; otherwise it finishes the
     * screen.
     */
    @Override
    public void onBackPressed() {
        if (llDialogSendPayContainer.getVisibility() != View.VISIBLE) {
            finish();
        } else {
            tvSendPay.setText("计价完成");
            llDialogSendPayContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Starts pushing payment and needs at least one counted piece. A map like {A:0} has size 1 but
     * a total of 0, so it is refused with a toast. Otherwise the final price is requested, and
     * finalPayInfo runs on the reply.
     */
    public void sendToPay(View view) {
        if (productsCount == null || productsCount.size() <= 0 || getTotalCount() <= 0) {
            OperationToast.showOperationResult(this, "请先计价", Toast.LENGTH_SHORT);
            return;
        }
        updateFinalPrice();

    }

    /**
     * Second step of pushing payment. Only an INVISIBLE panel selects the first branch, which
     * slides the confirmation panel in and drops zero counts. Any other visibility, GONE included,
     * leads to the push dialog.
     */
    private void finalPayInfo() {
        if (llDialogSendPayContainer.getVisibility() == View.INVISIBLE) {
            //展示计价完成
            serviceView.setVisibility(View.INVISIBLE);

            // Within this branch the panel is INVISIBLE, so this line makes it VISIBLE.
            llDialogSendPayContainer.setVisibility(llDialogSendPayContainer.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
            // Starts the panel one panel-height below its place and moves it up over 500 ms.
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, llDialogSendPay.getHeight(), 0);
            translateAnimation.setDuration(500);
            llDialogSendPay.startAnimation(translateAnimation);
            removeUnusedCount();
            tvSendPay.setText("确认推送支付");

        } else {
            //打开推送支付框
            sendPayDialog = new SendPayV2Dialog(this, "推送支付？").builder();
            sendPayDialog.setContentText("客户应支付金额：" + String.format("%.2f", totalPrice) + "元，确定推送？");
            sendPayDialog.setPayClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyVolley calcPriceVolley = new MyVolley(SelectedClothesV3Activity.this, Const.Message.MSG_CALC_PRICE_SUCC, Const.Message.MSG_CALC_PRICE_FAIL);

                    try {
                        ArrayList<ProductItem> items = new ArrayList<>();
                        JSONArray arrayParam = new JSONArray();
                        for (Product product : selProducts) {
                            ProductItem item = new ProductItem();
                            item.setProductId("" + product.getId());
                            item.setCount("" + String.valueOf(productsCount.get(product)));
                            items.add(item);
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("productId", "" + product.getId());
                            jsonObject.put("count", "1");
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

                            if (product.getValuationModel() == SIZE_MODEL) {
                                jsonObject.put("sqmCount", "" + product.getSize());
                            }
                            arrayParam.put(jsonObject);
                        }
                        // Unlike the pricing requests, the push sends no store, pick-up or
                        // delivery fields; memo is added only when demo is not empty.
                        calcPriceVolley.addParams("orderProductDetails", arrayParam);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (!TextUtils.isEmpty(demo)) {
                        calcPriceVolley.addParams("memo", demo);
                    }
                    calcPriceVolley.addOrderedParams("" + orderId);
                    calcPriceVolley._requestPost(Const.Request.calcPriceV2, getLoadingDialog("推送支付中"), handler, UserInfosPref.getInstance(SelectedClothesV3Activity.this).getUser().getAccessToken());

                }
            });
            sendPayDialog.show();
        }
    }

    /**
     * Called by SendPayDialog after a successful push; opens WaitingPayedActivity for this order
     * and closes the screen.
     */
    @Override
    public void sendSucc() {
        Intent intent = new Intent(this, WaitingPayedActivity.class);
        intent.putExtra("order_id", orderId);
        intent.putExtra("order_no", orderNo);
        startActivity(intent);
        this.finish();
    }

    /**
     * productsCount is rebuilt keyed by the entries as they were before cloning, not by the new
     * clones or their parents; for example, three entries that are the same instance P give {P:3}.
     * Called after preselection and after the categories arrive; the grid and category badges are
     * refreshed and needRefresh is cleared at the end.
     */
    private void refreshProducts() {
        productsCount.clear();
        // Replace each selected product by a fresh copy and rebuild the counts
        ArrayList<Product> newSelProducts = new ArrayList<>();
        for (Product product : selProducts) {
            Product newProduct = (Product) product.clone();
            newProduct.setNewProductName(product.getProductName());
            newProduct.setParent(product);
            newSelProducts.add(newProduct);
            if (productsCount.get(product) == null) {
                productsCount.put(product, new Integer(0));
            }
            Integer count = productsCount.get(product);
            count++;
            productsCount.put(product, count);
        }
        // From here on, selProducts holds only the new clones.
        selProducts = newSelProducts;
        // A bottom list built earlier is handed the new pieces.
        if (listView.getAdapter() != null) {
            listView.setAdapter(new ProductListAdapter(this, productsCount, tableViewCountUpdateListener, addServiceListener, selProducts));
        }
        HashMap<Integer, Product> temp = new HashMap<Integer, Product>();
        if (productCategories != null) {
            for (int i = 1; i < productCategories.size(); i++) {
                List<Product> products = productCategories.get(i).getProducts();
                for (Product product : products) {
                    temp.put(product.getId(), product);
                }
            }
        }
        countUpdateListener.onUpdate();
        adapter.notifyDataSetChanged();
        needRefresh = false;
    }

    /**
     * Applies the search screen's result, with selProducts taken as returned. The returned map's
     * keys are deserialized objects rather than this screen's instances, which is why counts are
     * looked up by id below; an id found in no non-hot category loses its count.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SEARCH && resultCode == RESULT_OK && data != null) {
            HashMap<Product, Integer> tempProductsCount = (HashMap<Product, Integer>) data.getSerializableExtra("products_count");
            selProducts = (ArrayList<Product>) data.getSerializableExtra("sel_products");
            if (listView.getAdapter() != null) {
                listView.setAdapter(new ProductListAdapter(this, productsCount, tableViewCountUpdateListener, addServiceListener, selProducts));
            }
            HashMap<Integer, Product> temp = new HashMap<Integer, Product>();
            if (productCategories != null) {
                // The hot category (id 0) is skipped, so a product listed only under hot loses its
                // count.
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
            productsCount.clear();
            synchronized (productsCount) {
                if (tempProductsCount != null) {
                    // Map the returned counts back onto this screen's product instances
                    for (Product product : tempProductsCount.keySet()) {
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
     * Grid adapter: one header followed by the products of the chosen category after label
     * filtering. origin keeps the unfiltered list so a new label can be applied to the whole
     * category.
     */
    public class ProductCyclerAdapter
            extends HeaderRecyclerViewAdapter<RecyclerView.ViewHolder, SelectedClothesV3Activity, Product, SelectedClothesV3Activity> {

        List<Product> items, origin;
        private final String LOG_TAG = ProductCyclerAdapter.class.getSimpleName();

        /**
         * Filters the list, hands it to the base adapter and redraws; called on a category change
         * and by updateFilter.
         */
        public void setItems(List<Product> _items) {
            origin = _items;
            List<Product> newItems = filterItems(_items);
            super.setItems(newItems);
            items = newItems;
            notifyDataSetChanged();
        }

        public void updateFilter() {
            setItems(origin);
        }


        /**
         * Returns the list unchanged for null or "label:all". "label:1" and "label:2" keep
         * products with that label, and any other filter keeps products whose name contains it.
         * For example, labels [1, 2, 2] under "label:2" keep the last two.
         */
        private List<Product> filterItems(List<Product> items) {
            String prefixString = filter;

            if (prefixString != null && !prefixString.equalsIgnoreCase("label:all")) {
                List<Product> values = items;

                int count = values.size();

                ArrayList<Product> newValues = new ArrayList<Product>(count);

                for (int i = 0; i < count; i++) {
                    Product value = values.get(i);
                    if (prefixString.equalsIgnoreCase("label:1")) {
                        if (value.getLabel() == 1) newValues.add(value);
                    } else if (prefixString.equalsIgnoreCase("label:2")) {
                        if (value.getLabel() == 2) newValues.add(value);
                    } else if (prefixString.equalsIgnoreCase("label:all")) {
                        newValues.add(value);
                    } else if (value.getProductName() != null && value.getProductName().contains(prefixString)) {
                        newValues.add(value);
                    }


                }


                items = newValues;

            }

            return items;

        }

        /**
         * Always the same pre-built holder, since the grid has a single header.
         */
        protected RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
            return headerViewHolder;
        }

        protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            View itemView = getLayoutInflater(parent).inflate(R.layout.layout_product_item, parent, false);
            return new ProductViewHolder(itemView);
        }

        protected void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
            SelectedClothesV3Activity header = getHeader();
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            headerViewHolder.render(header);
        }

        protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            Product product = getItem(position);
            ProductViewHolder productViewHolder = (ProductViewHolder) holder;
            productViewHolder.render(product);
        }

        private LayoutInflater getLayoutInflater(ViewGroup parent) {
            return LayoutInflater.from(parent.getContext());
        }

        protected void onHeaderViewRecycled(RecyclerView.ViewHolder viewHolder) {
            Log.v(LOG_TAG, "onHeaderViewRecycled(RecyclerView.ViewHolder holder)");
        }

        protected void onItemViewRecycled(RecyclerView.ViewHolder viewHolder) {
            Log.v(LOG_TAG, "onItemViewRecycled(RecyclerView.ViewHolder holder)");
        }

        protected void onFooterViewRecycled(RecyclerView.ViewHolder viewHolder) {
            Log.v(LOG_TAG, "onFooterViewRecycled(RecyclerView.ViewHolder holder)");
        }
    }

    /**
     * Valuation model of area-priced products: adding one asks for a size, the service dialog
     * requires a non-zero size, and requests include sqmCount.
     */
    private final int SIZE_MODEL = 2;

    /**
     * Grid cell for one catalogue product, with add and minus buttons. It is an inner class so its
     * handlers can change selProducts and productsCount.
     */
    public class ProductViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.image_product)
        ImageView imageProduct;
        @Bind(R.id.tv_name)
        TextView tvName;
        @Bind(R.id.btn_minus)
        ImageButton btnMinus;
        @Bind(R.id.tv_count)
        TextView tvCount;
        @Bind(R.id.btn_add)
        ImageButton btnAdd;
        /**
         * Removes one piece of the tagged product: the last matching entry in selProducts,
         * searched from the end so the most recent piece goes first, and one count. At zero the
         * count entry is removed, so a count of 1 becomes 0 and the key disappears. Unlike the
         * bottom list listener, this handler does not reprice.
         */
        View.OnClickListener minusClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Product product = (Product) v.getTag();
                for (int i = selProducts.size() - 1; i >= 0; i--) {
                    Product p = selProducts.get(i);
                    if (p.getId() == product.getId()) {
                        selProducts.remove(i);
                        break;
                    }
                }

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

                render(product);
            }
        };

        public ProductViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

        }

        /**
         * Tags both buttons with the product so the shared click handlers know which product was
         * tapped. It shows the count and disables minus at zero.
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
            // The image is reloaded only when the cell shows a different product instance, so
            // redrawing the same product does not restart the load.
            if (imageProduct.getTag() != product) {
                imageProduct.setTag(product);
                ImageLoader.getInstance().displayImage(product.getImgUrl(), imageProduct, builder.build());
            }

        }

        /**
         * Adds one piece of the tagged product as a clone whose parent is the catalogue product,
         * and counts it under the catalogue product. Area-priced products are added only when
         * InputSizeDialog calls back with a size; otherwise nothing is added.
         */
        View.OnClickListener addClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Product product = (Product) v.getTag();
                final Product newProduct = (Product) product.clone();
                newProduct.setNewProductName(product.getProductName());
                newProduct.setParent(product);

                if (product.getValuationModel() == SIZE_MODEL) {
                    // Area-priced products ask for the size before being added
                    InputSizeDialog dialog = new InputSizeDialog(SelectedClothesV3Activity.this).builder();
                    dialog.setSelSizeListner(new InputSizeDialog.OnSelSizeListner() {
                        @Override
                        public void size(int size) {
                            newProduct.setSize(size);
                            selProducts.add(newProduct);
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
                    });
                    dialog.show();
                } else {
                    selProducts.add(newProduct);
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

            }
        };
    }
}
