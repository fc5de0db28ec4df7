/*
 * Holds the app's shared constants in nested static classes: page size, a phone-number pattern,
 * action and status codes, action strings, handler message codes and server addresses. Nearly all
 * members are compile-time finals. Request is the exception: its endpoint URLs are mutable static
 * strings that setServer rebuilds from one base address, and its static initializer fills them
 * with the production base when the class loads. A URL string read before a later setServer call
 * keeps the base that was active when it was read.
 */
package com.calvedor.sender;

public class Const {
    
    public static final String EMPTY = "";
    public static final String PACKAGE = "com.calvedor.sender";
    /**
     * 一页大小
     */
    public static final int PAGE_SIZE = 10;

    /**
     * Matches 11 digits: a leading 1, a second digit of 0 or 3 to 9, then nine more digits. For
     * example, 13812345678 matches, and 12812345678 fails on its second digit. The pattern has no
     * anchors, so String.matches tests the whole input while Matcher.find also accepts it inside
     * longer text.
     */
    public static final String PHONE = "1[03456789]\\d{9}";
    public static final String WE_APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String MCH_ID = "YOUR_WECHAT_MCH_ID";
    /**
     * Codes that tell pick entries from send entries, with 0 for an entry that is neither.
     */
    public static class History_Action {
        public static final int ACTION_UNDEFINED = 0;
        public static final int ACTION_PICK = 1;
        public static final int ACTION_SEND = 2;
    }

    /**
     * The numbering skips 3, so callers must use these names rather than loop over a range of
     * values.
     */
    public static class UpdateStatus_Action {
        public static final int ACTION_ONDOOR = 1;
        public static final int ACTION_PICK = 2;
        public static final int ACTION_SENDBACK = 4;
        public static final int ACTION_FINISH = 5;
    }

    /**
     * Each string is PACKAGE plus a suffix, so REFRESH_ORDER_MAP becomes
     * com.calvedor.sender.refresh_order_map. Both parts are constants, so every value here is a
     * compile-time constant.
     */
    public static class Filter {
        public static final String REFRESH_ORDER_FETCHING = PACKAGE + ".refresh_order_fetching";
        public static final String REFRESH_ORDER_SENDING = PACKAGE + ".refresh_order_sending";
        public static final String REFRESH_ORDER_FETCHING_COUNT = PACKAGE + ".refresh_order_fetching_count";
        public static final String REFRESH_ORDER_SENDING_COUNT = PACKAGE + ".refresh_order_sending_count";
        public static final String REFRESH_ORDER_MAP_COUNT = PACKAGE + ".refresh_order_map_count";
        public static final String REFRESH_ORDER_MAP= PACKAGE + ".refresh_order_map";
        public static final String REFRESH_PRE_ORDER = PACKAGE + ".refresh_pre_order";
        public static final String REFRESH_ORDER_SEARCH = PACKAGE + ".refresh_order_search";
        public static final String WE_PAY_RESULT_FILTER = PACKAGE + ".we_pay_result";

    }
    
    /**
     * Bag-level transfer states use 1 and 2, while OrderStutas gives the same two labels 6 and 7.
     * Bag and order status values must not be compared with each other's constants.
     */
    public static class BagStatus {
        public static final int STATUS_WAIT_TRANSFER = 1; // 等待转运
        public static final int STATUS_TRANSFER_OVER = 2; // 转运完成
    }
    
    public static class OrderStutas {
        public static final int STATUS_HAS_ASSIGNED = 1;// 订单已分配员工
        public static final int STATUS_STAER_FETCHING = 2;// 开始取件
        public static final int STATUS_NOT_DELAY = 3;// 未延误
        public static final int STATUS_SCAN_TAGNO = 4;// 扫描包裹签
        public static final int STATUS_DELAYED_ORDER = 4;// 取件/送件延误
        public static final int STATUS_GET_PRICE = 3;// 称重中
        public static final int STATUS_REWASH_ORDER = 5; // 重洗订单 
        /**
         * The order-level transfer states follow the rewash code 5 as 6 and 7.
         */
        public static final int STATUS_WAIT_TRANSFER = 6; // 等待转运
        public static final int STATUS_TRANSFER_OVER = 7; // 转运完成
        public static final int STATUS_DO_OVER = 5;
    }
    
    /**
     * Integer codes, mostly in success/failure pairs on adjacent numbers. Download and
     * waiting-dialog events sit in the 1000 range, order and account requests use low numbers, and
     * payment, push, search and delivery results start at 114.
     */
    public static class Message {
        public static final int MSG_DOWNLOAD_START = 1000;
        public static final int MSG_DOWNLOAD = 1001;
        public static final int MSG_DOWNLOAD_FINISH = 1002;
        public static final int MSG_DOWNLOAD_FAIL = 1003;
        public static final int MSG_SHOW_OPERATION_WAINTING_DIALOG = 1004;
        public static final int MSG_HIDE_OPERATION_WAINTING_DIALOG = 1005;
        public static final int MSG_ORDER_FINAL_PRICE_SUCC = 1006;
        public static final int MSG_ORDER_FINAL_PRICE_FAIL = 1007;

        /**
         * Login runs in the reverse order to the other pairs: success is 1 and failure is 2.
         */
        public static final int MSG_LOGIN_FAIL = 2;
        public static final int MSG_LOGIN_SUCC = 1;
        public static final int MSG_ACCEPT_ORDER_SUCC = 3;
        public static final int MSG_ACCEPT_ORDER_FAIL = 4;
        public static final int MSG_GET_ACCEPT_ORDER_LIST_SUCC = 5;
        public static final int MSG_GET_ACCEPT_ORDER_LIST_FAIL = 6;
        public static final int MSG_MORE_ACCEPT_ORDER_LIST_SUCC = 7;
        public static final int MSG_MORE_ACCEPT_ORDER_LIST_FAIL = 8;
        public static final int MSG_GET_FETCH_ORDER_LIST_SUCC = 9;
        public static final int MSG_GET_FETCH_ORDER_LIST_FAIL = 10;
        public static final int MSG_MORE_FETCH_ORDER_LIST_SUCC = 11;
        public static final int MSG_MORE_FETCH_ORDER_LIST_FAIL = 12;
        public static final int MSG_TODAY_FETCHED_LIST_SUCC = 13;
        public static final int MSG_TODAY_FETCHED_LIST_FAIL = 14;
        public static final int MSG_TODAY_SENT_LIST_SUCC = 15;
        public static final int MSG_TODAY_SENT_LIST_FAIL = 16;
        public static final int MSG_CHECK_UPGRADE_SUCC = 17;
        public static final int MSG_CHECK_UPGRADE_FAIL = 18;
        public static final int MSG_UPDATE_STATUS_SUCC = 19;
        public static final int MSG_UPDATE_STATUS_FAIL = 20;
        public static final int MSG_GET_PRICE_CATEGORY_SUCC = 21;
        public static final int MSG_GET_PRICE_CATEGORY_FAIL = 22;
        public static final int MSG_CALC_PRICE_SUCC = 23;
        public static final int MSG_CALC_PRICE_FAIL = 24;
        public static final int MSG_GET_DETAIL_SUCC = 25;
        public static final int MSG_GET_DETAIL_FAIL = 26;
        public static final int MSG_ASSIST_PAY_SUCC = 27;
        public static final int MSG_ASSIST_PAY_FAIL = 28;
        public static final int MSG_PICK_SUCC = 29;
        public static final int MSG_PICK_FAIL = 30;
        public static final int MSG_SEARCH_SUCC = 29;
        public static final int MSG_SEARCH_FAIL = 30;
        public static final int MSG_UPLOADTOKEN_SUCC = 31;
        public static final int MSG_UPLOADTOKEN_FAIL = 32;
        public static final int MSG_UPLOADHEAD_SUCC = 33;
        public static final int MSG_UPLOADHEAD_FAIL = 34;
        public static final int MSG_REWASH_SUCC = 31;
        public static final int MSG_REWASH_FAIL = 32;

        public static final int MSG_PROFILE_SUCC = 35;
        public static final int MSG_PROFILE_FAIL = 36;

        public static final int MSG_CUSTOMERSERVICE_SUCC = 37;
        public static final int MSG_CUSTOMERSERVICE_FAIL = 38;
        public static final int MSG_TREATMENTSERVICE_SUCC = 42;
        public static final int MSG_TRRATMENTSERVICE_FAIL = 43;
        public static final int MSG_ADDITIONALSERVICE_SUCC = 44;
        public static final int MSG_ADDITIONALSERVICE_FAIL = 45;
        
        public static final int MSG_ORDER_PRICE_SUCC = 46;
        public static final int MSG_ORDER_PRICE_FAIL = 47;
        
        public static final int MSG_WASHSERVICE_SUCC = 40;
        public static final int MSG_WASHSERVICE_FAIL = 41;
        
        
        /**
         * The WeChat pay pair and the push codes follow the Alipay pair, which sits at 114 and
         * 115.
         */
        public static final int MSG_WEPAY_SUCC = 116;
        public static final int MSG_WEPAY_FAIL = 117;
        public static final int MSG_GET_DEVICE_TOKEN = 118;
        public static final int MSG_PUSH_MESSAGE = 119;
        public static final int MSG_SHIPPING_CATEGORY_SUCC = 120;
        public static final int MSG_SHIPPING_CATEGORY_FAIL = 121;
        public static final int MSG_CHANGE_PASSWORD_SUCC = 122;
        public static final int MSG_CHANGE_PASSWORD_FAIL = 123;
        public static final int MSG_ALIPAY_SUCC = 114;
        public static final int MSG_ALIPAY_FAIL = 115;
        
        public static final int MSG_ALIPAY_RESULT = 126;
        
        public static final int MSG_ORDER_SEARCH_SUCC = 124;
        public static final int MSG_ORDER_SEARCH_FAIL = 125; 
        
        public static final int MSG_MORE_ORDER_SEARCH_SUCC = 126;
        public static final int MSG_MORE_ORDER_SEARCH_FAIL = 127; 
        
        public static final int MSG_MIXED_QUERY_SUCC = 128;
        public static final int MSG_MIXED_QUERY_FAIL = 129; 
        
        public static final int MSG_SEND_FINISH_SUCC = 130;
        public static final int MSG_SEND_FINISH_FAIL = 131;
        

    }

    /**
     * Unlike the other nested classes, the URL fields here are not final, because setServer
     * reassigns them at runtime.
     */
    public static class Request {
        
        /**
         * Request outcome codes: 0 for success, 1 for failure.
         */
        public static final int REQUEST_SUCC = 0;
        public static final int REQUEST_FAIL = 1;

        /**
         * Base hosts for production, development on port 9095, test, and payment. setServer
         * accepts any base written without a trailing slash, because every path it appends starts
         * with a slash.
         */
        public static final String WX_SERVER = "http://clerk.backend.example";
        public static final String WXDEV_SERVER = "http://clerkdev.backend.example:9095";
        public static final String WXTEST_SERVER = "http://wxtest.backend.example";
        public static final String WX_PAY_SERVER = "http://wx.backend.example";

        /**
         * These initial values are overwritten when the static block below runs
         * setServer(WX_SERVER), since static initializers run in text order. Moving that block
         * above these declarations would let these initializers run last and win instead.
         */
        public static String SERVER = WX_SERVER + "/ldj-clerk";
        public static String getAliPayInfo1 = "http://wx.backend.example/ldj-app/pay/getAliPayInfo";
        public static String getWxPayInfo1 = "http://wx.backend.example/ldj-app/pay/getWxPayInfo";
        
        public static final String ENDFIX = ".do";
        
        public static String login;
        public static String wait;
        public static String accept;
        public static String processing;
        public static String return_wait; //订单洗衣回到待处理
        public static String return_processing;//订单送衣等待出发回到送衣
        public static String updateStatus;
        public static String priceCategory;
        public static String priceCategoryV2;
        public static String calcPrice;
        public static String calcPriceV2;
        public static String detail;
        public static String assistPay;
        public static String history;
        public static String addBags;
        public static String rewash;
        public static String reason;
        public static String notice;
        public static String queryOrderForAccept;
        public static String queryOrderForPick;
        public static String queryOrderForFetch;
        public static String checkUpdate;
        public static String uploadPic;
        public static String operatoresSave;
        public static String profile;
        public static String shippingCategory;
        public static String orderSearch;
        public static String mixedQuery;
        public static String changePassword;
        public static String wash_done;
        public static String return_accept;
        public static String getFreightInfo;
        public static String propertyServices;
        public static String ordersCalculate;

        
        public static String setServer(String server){
            
            SERVER = server+"/ldj-clerk";
            login = SERVER + "/operators/login";
            wait = SERVER + "/orders/wait";
            accept = SERVER + "/orders/accept";
            processing = SERVER + "/orders/processing";
            return_wait = SERVER + "/orders/return_wait";
            return_processing = SERVER + "/orders/return_processing";
            updateStatus = SERVER + "/orders/update_status";
            priceCategory = SERVER + "/orders/priceCategory";
            priceCategoryV2 = SERVER + "/orders/priceCategories";
            calcPrice = SERVER + "/orders/calcPrice";
            calcPriceV2 = SERVER + "/orders/calcPriceNew";
            detail = SERVER + "/orders/detail";
            assistPay = SERVER + "/orders/assistPay";
            history = SERVER + "/orders/history";
            addBags = SERVER + "/orders/receiveDone";
            rewash = SERVER + "/orders/create_rewash_new";
            reason = SERVER + "/orders/reason";
            notice = SERVER + "/orders/notice";
            // These three query paths use /order/ instead of /orders/ and carry the .do suffix in
            // the string itself.
            queryOrderForAccept = SERVER + "/order/queryOrderForAccept.do";
            queryOrderForPick = SERVER + "/order/queryPickableOrders.do";
            queryOrderForFetch = SERVER + "/order/queryFetchableOrders.do";
            checkUpdate = SERVER + "/version/check";
            uploadPic = SERVER + "/pic/upload_info";
            operatoresSave = SERVER + "/operators/save";
            profile = SERVER + "/operators/profile";
            shippingCategory = SERVER + "/orders/shipping_category";
            orderSearch = SERVER + "/orders/orderSearch";
            mixedQuery = SERVER + "/orders/mixedQuery";
            wash_done = SERVER + "/orders/wash_done";
            return_accept = SERVER + "/orders/return_accept";
            //正式服务器的支付接口在支付服务器上
            if(WX_SERVER.equalsIgnoreCase(server)){
                // The equality check ignores case. Reassigning the parameter changes only the two
                // pay URLs built next; the lines after them build from SERVER, which already holds
                // the original base plus /ldj-clerk.
                server = WX_PAY_SERVER;
            }
            getAliPayInfo1 = server + "/ldj-app/pay/getAliPayInfo";
            getWxPayInfo1 = server + "/ldj-app/pay/getWxPayInfo";
            changePassword = SERVER + "/operators/changePassword";
            getFreightInfo = SERVER+"/orders/getFreightInfo";
            propertyServices = SERVER+"/clothes/property";
            ordersCalculate = SERVER+"/orders/calculate";
            return SERVER;
        }
        
        static {
            // Runs once when the class is first loaded, so endpoints read without an earlier
            // setServer call point at production, with pay URLs on WX_PAY_SERVER.
            setServer(WX_SERVER);
        }

    }
}
