/*
 * Shows a price form for one order's clothes and pushes a payment request for it. initData reads
 * the order extras and creates two request objects. initViews looks up views and starts the
 * price-category and shipping-fee requests, whose replies come back through handlerMessage. The
 * category reply builds one row per PriceData with minus and plus controls; each tap updates that
 * item's count and subtotal in the shared priceDatas list and calls setTotalNum, which sums the
 * list and adds the shipping fee when it applies. sendToPay hands the counted items to a
 * SendPayDialog, and sendSucc moves on to WaitingPayedActivity.
 */
package com.calvedor.sender.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvedor.sender.Const;
import com.calvedor.sender.R;
import com.calvedor.sender.dialog.SendPayDialog;
import com.calvedor.sender.model.PriceData;
import com.calvedor.sender.model.PriceItem;
import com.calvedor.sender.model.ShippingFee;
import com.calvedor.sender.model.UpdatePriceItems;
import com.calvedor.sender.net.MyVolley;
import com.calvedor.sender.resp.PriceCategoryResp;
import com.calvedor.sender.resp.ShippingFeeResp;
import com.calvedor.sender.sharef.UserInfosPref;
import com.calvedor.sender.util.JsonParser;
import com.calvedor.sender.util.NumberUtil;
import com.calvedor.sender.view.OperationToast;

import java.util.ArrayList;
import java.util.List;

public class SelectedClothesActivity extends LoadingActivity implements
        View.OnClickListener, SendPayDialog.SendSuccListener {
    View tempView;
    //清单
    List<PriceData> priceDatas;
    float price1 = 0;
    float price2;
    float price3;

    float tPrice = 0.0f;
    /**
     * Item count and amount due, rebuilt from priceDatas on every setTotalNum call; totalPrice
     * includes the shipping fee when one is charged, and sendToPay both checks totalAmmout and
     * shows totalPrice.
     */
    int totalAmmout = 0;
    float totalPrice = 0.0f;

    Button backBtn;
    TextView titleText;
    EditText demoEdit;
    LinearLayout priceParent;
    ScrollView priceScrollView;
    LinearLayout sendToPayParent;
    //衣服总数和总价
    TextView clothesTotalText;
    TextView totalPriceText;
    //运费
    TextView transPriceText;
    /**
     * Fee and free-shipping threshold, kept as strings from the shipping reply; both stay null
     * until initShippingFee runs, and setTotalNum treats an empty feePrice as no fee.
     */
    String feePrice;
    String totalFeePrice;
    TextView transPriceDescText;
    TextView orderIdText;
    String orderId;
    String orderNo;
    TextView orderAddrText;
    String orderAddr;
    TextView orderContactText;
    String orderContact;
    TextView orderPhoneText;
    String orderPhone;

    SendPayDialog sendPayDialog;
    String demo;

    /**
     * Each request object carries its own success and failure message codes, which handlerMessage
     * switches on to tell the two replies apart.
     */
    MyVolley priceCategoryVolley;
    MyVolley shippingCategoryVolley;

    @Override
    protected void initData() {
        priceCategoryVolley = new MyVolley(this, Const.Message.MSG_GET_PRICE_CATEGORY_SUCC, Const.Message.MSG_GET_PRICE_CATEGORY_FAIL);
        shippingCategoryVolley = new MyVolley(this, Const.Message.MSG_SHIPPING_CATEGORY_SUCC, Const.Message.MSG_SHIPPING_CATEGORY_FAIL);
        // order_id is passed to the pay dialog and to the next screen, while order_no is what the
        // header shows; both go to WaitingPayedActivity on success.
        orderId = getIntent().getStringExtra("order_id");
        orderAddr = getIntent().getStringExtra("order_addr");
        orderContact = getIntent().getStringExtra("order_user");
        orderPhone = getIntent().getStringExtra("order_phone");
        orderNo = getIntent().getStringExtra("order_no");
    }

    @Override
    protected void initViews() {
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText(R.string.fetch_price);
        backBtn = (Button) findViewById(R.id.btn_left);
        priceScrollView = (ScrollView) findViewById(R.id.sv_price);
        sendToPayParent = (LinearLayout) findViewById(R.id.ll_send_to_pay);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectedClothesActivity.this.finish();
            }
        });
        clothesTotalText = (TextView) findViewById(R.id.tv_clothes_total);
        totalPriceText = (TextView) findViewById(R.id.tv_total_price);
        transPriceText = (TextView) findViewById(R.id.trans_price_text);
        priceParent = (LinearLayout) findViewById(R.id.ll_price_container);
        orderIdText = (TextView) findViewById(R.id.tv_top_order_id);
        orderAddrText = (TextView) findViewById(R.id.tv_top_order_addr);
        orderPhoneText = (TextView) findViewById(R.id.tv_top_order_phone);
        orderContactText = (TextView) findViewById(R.id.tv_top_order_contact);
        demoEdit = (EditText) findViewById(R.id.et_price_demo);
        // Both requests start together and may reply in either order; the loading view is hidden
        // by whichever success reply comes first.
        priceCategoryVolley.requestGet(Const.Request.priceCategory, getHandler(), UserInfosPref.getInstance(this).getUser().getAccessToken());
        shippingCategoryVolley.requestGet(Const.Request.shippingCategory, getHandler(), UserInfosPref.getInstance(this).getUser().getAccessToken());
        orderIdText.setText("订单号：" + orderNo);
        orderAddrText.setText(orderAddr);
        orderContactText.setText(orderContact);
        orderPhoneText.setText(orderPhone);
        transPriceDescText = (TextView) findViewById(R.id.text_trance_price_desc);
        showLoding();
    }

    /**
     * Adds one row per category to priceParent and wires its controls; the listeners write counts
     * and subtotals back into the same PriceData objects, which is how setTotalNum and
     * getUpdteData see them.
     */
    private void initPriceForm(List<PriceData> prices) {
        for (final PriceData price : prices) {
            // Called first so that the sub-description read a few lines below is filled in.
            price.setSubDes();
            tempView = getLayoutInflater().
                    inflate(R.layout.price_category_item, null);
            final TextView clothesPriceText = (TextView) tempView.findViewById(R.id.tv_clothes_price);
            final TextView subPriceText = (TextView) tempView.findViewById(R.id.tv_price_sub_des);
            final TextView morePriceText = (TextView) tempView.findViewById(R.id.tv_price_more_des);
            final TextView clothesAmmoutText = (TextView) tempView.findViewById(R.id.tv_clothes_ammount);
            final TextView clothesSubTotalText = (TextView) tempView.findViewById(R.id.tv_price_subtotal);
            final LinearLayout subParent = (LinearLayout) tempView.findViewById(R.id.ll_price_sub);
            final LinearLayout addParent = (LinearLayout) tempView.findViewById(R.id.ll_price_add);
            final ImageView folderImage = (ImageView) tempView.findViewById(R.id.iv_price_folder);

            subPriceText.setText(price.getSubDes());
            // Rows without extra text hide the fold toggle with INVISIBLE, which keeps its space
            // in the row, and hide the text itself with GONE.
            if (price.isHasMoreDes()) {
                morePriceText.setText(price.getMoreDes());
            } else {
                folderImage.setVisibility(View.INVISIBLE);
                morePriceText.setVisibility(View.GONE);
            }
            folderImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toggle's selected state doubles as the expanded flag.
                    if (folderImage.isSelected()) {
                        folderImage.setSelected(false);
                        morePriceText.setVisibility(View.GONE);
                    } else {
                        folderImage.setSelected(true);
                        morePriceText.setVisibility(View.VISIBLE);
                    }
                }
            });
            clothesPriceText.setText(price.getPrice());
            subParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String ammont = clothesAmmoutText.getText().toString().trim();
                    // The count never drops below zero: while the label shows 0, a tap does
                    // nothing.
                    if (!ammont.equals("0")) {
                        int num = Integer.parseInt(ammont) - 1;
                        clothesAmmoutText.setText("" + num);
                        float subPrice = 0.0f;
                        // The subtotal is recomputed from unit price times count and rounded to
                        // one decimal, not adjusted from the old value; for price 2.25 and count
                        // 3, 6.75 becomes 67.5, rounds to 68, and gives 6.8.
                        subPrice = Math.round(Float.parseFloat(price.getPrice()) * num * 10) / (float) (10);
                        clothesSubTotalText.setText(NumberUtil.formatNumber("" + subPrice));
                        price.setClothesAmmount(num);
                        price.setSubPrice(subPrice);
                        setTotalNum(prices);
                    }
                }
            });
            addParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String ammont = clothesAmmoutText.getText().toString().trim();
                    // The count is read back from the label, so the label holds the running count
                    // for this row.
                    int num = Integer.parseInt(ammont) + 1;
                    clothesAmmoutText.setText("" + num);
                    float subPrice = 0.0f;
                    subPrice = Math.round(Float.parseFloat(price.getPrice()) * num * 10) / (float) (10);
                    clothesSubTotalText.setText(NumberUtil.formatNumber("" + subPrice));
                    price.setClothesAmmount(num);
                    price.setSubPrice(subPrice);
                    setTotalNum(prices);
                }
            });
            priceParent.addView(tempView);
            // Each row schedules this for 100 ms later; with an empty list nothing is posted, and
            // the scroll view and pay bar keep the visibility the layout gives them.
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    priceScrollView.scrollTo(0, 0);
                    priceScrollView.setVisibility(View.VISIBLE);
                    sendToPayParent.setVisibility(View.VISIBLE);
                }
            }, 100);
        }
    }


    @Override
    protected void handlerMessage(Message msg) {
        switch (msg.what) {
            case Const.Message.MSG_GET_PRICE_CATEGORY_SUCC:
                hideLoading();
                // arg1 carries the request outcome; any other value is treated as a server message
                // and shown as text.
                if (msg.arg1 == Const.Request.REQUEST_SUCC) {
                    PriceCategoryResp resp = JsonParser.jsonToObject(msg.obj + "", PriceCategoryResp.class);
                    priceDatas = resp.getData();
                    // priceDatas is assigned before the rows are built, since the row listeners
                    // and initShippingFee total this same list.
                    initPriceForm(priceDatas);
                } else {
                    showNoData(msg.obj + "");
                }
                break;
            case Const.Message.MSG_GET_PRICE_CATEGORY_FAIL:
                showNetFail();
                break;
            case Const.Message.MSG_SHIPPING_CATEGORY_SUCC:
                hideLoading();
                if (msg.arg1 == Const.Request.REQUEST_SUCC) {
                    ShippingFeeResp resp = JsonParser.jsonToObject(msg.obj + "", ShippingFeeResp.class);
                    initShippingFee(resp.getData());
                } else {
                    showNoData(msg.obj + "");
                }
                break;
            case Const.Message.MSG_SHIPPING_CATEGORY_FAIL:
                showNetFail();
                break;
            default:
                break;
        }
    }

    private void initShippingFee(ShippingFee fee) {
        // Until this reply arrives feePrice is null and setTotalNum shows totals without a fee;
        // rows counted before it are totalled again with the fee.
        transPriceDescText.setText("订单满" + fee.getTotalPrice() + "元，免取送费");
        totalFeePrice = fee.getTotalPrice();
        feePrice = fee.getShippingFee();
        if (priceDatas != null) {
            setTotalNum(priceDatas);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews looks views up by id, so the layout is set before super.onCreate.
        setContentView(R.layout.activity_selected_clothes);
        super.onCreate(savedInstanceState);

    }

    public void sendToPay(View view) {
        // Nothing can be sent until at least one item is counted; otherwise a short toast asks the
        // user to price first.
        if (totalAmmout > 0) {
            demo = demoEdit.getText().toString().trim();
            sendPayDialog = new SendPayDialog(this, "推送支付？").builder();
            sendPayDialog.setOrderId(orderId);
            sendPayDialog.setContentText("客户应支付金额：" + NumberUtil.formatNumber("" + totalPrice) + "元，确定推送？");
            // Only items with a non-zero count are sent; the amount text uses totalPrice, which
            // already includes any fee.
            sendPayDialog.setItems(getUpdteData(priceDatas));
            sendPayDialog.setDemo(demo);
            sendPayDialog.setSendSuccListener(this);
            sendPayDialog.show();
        } else {
            OperationToast.showOperationResult(this, "请先计价", Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Rebuilds totals from every row and decides the fee. Example: threshold 50, fee 5, subtotals
     * 20 and 12.5 sum to 32.5, which is under 50 with items counted, so the total becomes 37.5 and
     * the fee label shows 5.
     */
    private void setTotalNum(List<PriceData> prices) {
        //获取改变后的总量与总价
        totalAmmout = 0;
        totalPrice = 0.0f;
        for (PriceData p : prices) {
            totalPrice += p.getSubPrice();
            totalAmmout += p.getClothesAmmount();
        }
        clothesTotalText.setText(totalAmmout + "");
        // The sum is rounded to one decimal before it is compared with the threshold.
        totalPrice = Math.round(totalPrice * 10) / (float) (10);
        if (TextUtils.isEmpty(feePrice)) {
            totalPriceText.setText(NumberUtil.formatNumber("" + totalPrice));
            transPriceText.setText("0.00");
        } else {
            // Reaching the threshold exactly also waives the fee.
            if (Float.compare(totalPrice, Float.parseFloat(totalFeePrice)) >= 0) {
                totalPriceText.setText(NumberUtil.formatNumber("" + totalPrice));
                transPriceText.setText("0.00");
            } else {
                if (totalAmmout > 0) {
                    totalPrice += Float.parseFloat(feePrice);
                    totalPriceText.setText(NumberUtil.formatNumber("" + totalPrice));
                    transPriceText.setText(NumberUtil.formatNumber("" + feePrice));
                } else if (totalAmmout == 0) {
                    totalPriceText.setText("0.00");
                    transPriceText.setText("0.00");
                }
            }
        }
    }

    /**
     * Builds the dialog payload from counted items only; numbers go as strings, with the subtotal
     * in Java float-to-string form, such as 6.8.
     */
    private UpdatePriceItems getUpdteData(List<PriceData> prices) {
        UpdatePriceItems items = new UpdatePriceItems();
        List<PriceItem> sendItems = new ArrayList<PriceItem>();
        for (PriceData p : prices) {
            if (p.getClothesAmmount() > 0) {
                PriceItem item = new PriceItem();
                item.setCategoryId(p.getId() + "");
                item.setCount(p.getClothesAmmount() + "");
                item.setTotalPrice(p.getSubPrice() + "");
                item.setCategoryName(p.getName());
                sendItems.add(item);
            }
        }
        items.setItems(sendItems);
        return items;
    }

    @Override
    public void sendSucc() {
        Intent intent = new Intent(this, WaitingPayedActivity.class);
        intent.putExtra("order_id", orderId);
        intent.putExtra("order_no", orderNo);
        startActivity(intent);
        finish();
    }
}
