/*
 * Serializable record of one order: identity, pickup contact and location, a date string for each
 * step, prices and counts held as strings, plus its items, bags and clothes. The status and
 * payStatus codes, together with gotBags and clothes, drive getOrderStatusStr, which maps them to
 * a display label. Sender and receiver memos can only be written here, and they are read back only
 * as their last line through getLastSenderMemo and getLastReceiverMemo.
 */
package com.calvedor.sender.model;

import java.io.Serializable;
import java.util.List;

public class Order implements Serializable {

	// 订单状态
	public static final int STATUS_ALLOC = 120;	//库管员分配订单给派送员
	public static final int STATUS_ACCEPT = 200;	//待取衣
	public static final int STATUS_INPUTBAG = 220;	//已扫描收袋
	public static final int STATUS_PICK = 240;	//揽件
	public static final int STATUS_INSTORE = 300;	//到店确认
	public static final int STATUS_INFACTORY = 320;	//分拨至工厂
	public static final int STATUS_WASHING = 340;
	public static final int STATUS_OUTSTORE = 360;
	public static final int STATUS_TO_CONFIRM = 380;
	public static final int STATUS_DEPART = 400;
	public static final int STATUS_ARRIVE = 800;
	public static final int STATUS_COMPLETE = 900;
	public static final int STATUS_CANCEL = 920;

	/**
	 * getOrderStatusStr treats any payStatus below PAYSTATUS_PAYED as unpaid and checks for
	 * PAYSTATUS_PAYED by exact equality.
	 */
	public static final int PAYSTATUS_WAIT = 10; //待付款
	public static final int PAYSTATUS_PAYED = 30;//已付款

	/**
	 * All dates are kept as strings exactly as set; nothing in this class parses, formats or
	 * compares them.
	 */
	String acceptDate;
	String arriveDate;
	String callDate;
	String completeDate;
	String expectDateB;
	String expectDateE;
	String id;
	String instoreDate;
	String operaterId;
	String orderNo;
	String outstoreDate;
	int payStatus;
	String pickAddress;
	String pickContact;
	String pickGender;
	/**
	 * Pickup coordinates are strings as well, so callers must parse them before using them as
	 * numbers.
	 */
	String pickLatitude;
	String pickLogitude;
	String pickMobile;
	int status;
	String storeId;
	String totalPrice;
	String userId;
	String freightCharge; // 运费
	String itemsTotalCount; //衣物总件数
	String senderMemo;//派送员备注
	String receiverMemo;//客户备注
	/**
	 * Only consulted by getOrderStatusStr when status falls between STATUS_ACCEPT and
	 * STATUS_INPUTBAG, where a true value wins over every payment check.
	 */
	boolean gotBags;     //是否已扫描收袋
	int type; //订单来源
	String memo; //订单备注


	/**
	 * The three lists may be null when never set. The setters store the given list itself, so
	 * later changes to that list show through the getters.
	 */
	List<OrderItem> items;

	List<Bag> bags;

	List<Cloth> clothes;

	String washDoneDate;

	String reason;
	
	String setoutDate;
	String unpackDate;
	String pickDate;
	int deliverType;
	
	String distance;


	public String getFreightCharge() {
		return freightCharge;
	}

	public void setFreightCharge(String freightCharge) {
		this.freightCharge = freightCharge;
	}

	public String getItemsTotalCount() {
		return itemsTotalCount;
	}

	public void setItemsTotalCount(String itemsTotalCount) {
		this.itemsTotalCount = itemsTotalCount;
	}

	public boolean isGotBags() {
		return gotBags;
	}

	public void setGotBags(boolean gotBags) {
		this.gotBags = gotBags;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getAcceptDate() {
		return acceptDate;
	}

	public void setAcceptDate(String acceptDate) {
		this.acceptDate = acceptDate;
	}

	public String getArriveDate() {
		return arriveDate;
	}

	public void setArriveDate(String arriveDate) {
		this.arriveDate = arriveDate;
	}

	public String getCallDate() {
		return callDate;
	}

	public void setCallDate(String callDate) {
		this.callDate = callDate;
	}

	public String getCompleteDate() {
		return completeDate;
	}

	public void setCompleteDate(String completeDate) {
		this.completeDate = completeDate;
	}

	public String getExpectDateB() {
		return expectDateB;
	}

	public void setExpectDateB(String expectDateB) {
		this.expectDateB = expectDateB;
	}

	public String getExpectDateE() {
		return expectDateE;
	}

	public void setExpectDateE(String expectDateE) {
		this.expectDateE = expectDateE;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getInstoreDate() {
		return instoreDate;
	}

	public void setInstoreDate(String instoreDate) {
		this.instoreDate = instoreDate;
	}

	public String getOperaterId() {
		return operaterId;
	}

	public void setOperaterId(String operaterId) {
		this.operaterId = operaterId;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getOutstoreDate() {
		return outstoreDate;
	}

	public void setOutstoreDate(String outstoreDate) {
		this.outstoreDate = outstoreDate;
	}

	public int getPayStatus() {
		return payStatus;
	}

	public void setPayStatus(int payStatus) {
		this.payStatus = payStatus;
	}

	public String getPickAddress() {
		return pickAddress;
	}

	public void setPickAddress(String pickAddress) {
		this.pickAddress = pickAddress;
	}

	public String getPickContact() {
		return pickContact;
	}

	public void setPickContact(String pickContact) {
		this.pickContact = pickContact;
	}

	public String getPickGender() {
		return pickGender;
	}

	public void setPickGender(String pickGender) {
		this.pickGender = pickGender;
	}

	public String getPickLatitude() {
		return pickLatitude;
	}

	public void setPickLatitude(String pickLatitude) {
		this.pickLatitude = pickLatitude;
	}

	public String getPickLogitude() {
		return pickLogitude;
	}

	public void setPickLogitude(String pickLogitude) {
		this.pickLogitude = pickLogitude;
	}

	public String getPickMobile() {
		return pickMobile;
	}

	public void setPickMobile(String pickMobile) {
		this.pickMobile = pickMobile;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getStoreId() {
		return storeId;
	}

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public List<OrderItem> getItems() {
		return items;
	}

	public void setItems(List<OrderItem> items) {
		this.items = items;
	}

	public List<Bag> getBags() {
		return bags;
	}

	public void setBags(List<Bag> bags) {
		this.bags = bags;
	}

	public List<Cloth> getClothes() {
		return clothes;
	}

	public void setClothes(List<Cloth> clothes) {
		this.clothes = clothes;
	}

	public String getWashDoneDate() {
		return washDoneDate;
	}

	public void setWashDoneDate(String washDoneDate) {
		this.washDoneDate = washDoneDate;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getSetoutDate() {
		return setoutDate;
	}

	public void setSetoutDate(String setoutDate) {
		this.setoutDate = setoutDate;
	}

	public String getUnpackDate() {
		return unpackDate;
	}

	public void setUnpackDate(String unpackDate) {
		this.unpackDate = unpackDate;
	}

	public String getPickDate() {
		return pickDate;
	}

	public void setPickDate(String pickDate) {
		this.pickDate = pickDate;
	}

	public int getDeliverType() {
		return deliverType;
	}

	public void setDeliverType(int deliverType) {
		this.deliverType = deliverType;
	}
	
	/**
	 * Walks the status codes from lowest to highest and returns the label of the first code that
	 * status does not exceed, so values between codes take the next code's label: 150 gives the
	 * accepted label, 250 the arrived-at-store label, and anything up to 120 (negatives too) the
	 * awaiting-acceptance label. Only 201–220 looks further: gotBags first, then non-empty clothes
	 * with payStatus below PAYSTATUS_PAYED gives awaiting payment, paid without bags gives
	 * awaiting bag scan, otherwise awaiting counting and pricing. Above 920 the number itself is
	 * returned, e.g. 999 gives "999".
	 */
	public String getOrderStatusStr() {
		return status <= Order.STATUS_ALLOC ? "待接单"
				: status <= Order.STATUS_ACCEPT ? "已接单"
						: status <= Order.STATUS_INPUTBAG ? gotBags ? "已扫描收袋"
								: (clothes != null && clothes.size() > 0 && payStatus < Order.PAYSTATUS_PAYED) ? "待付款"
										: (payStatus == Order.PAYSTATUS_PAYED && !gotBags) ? "待扫描收袋"
												: (payStatus == Order.PAYSTATUS_PAYED && gotBags) ? "已扫描收袋"
														: "待计件计价" // Order.PAYSTATUS_WAIT
								: status <= Order.STATUS_PICK ? "待交接"
										: status <= Order.STATUS_INSTORE ? "已到店"
												: status <= Order.STATUS_INFACTORY ? "已到工厂"
														: status <= Order.STATUS_WASHING ? "洗涤中"
																: status <= Order.STATUS_OUTSTORE ? "待出库"
																		: status <= Order.STATUS_TO_CONFIRM ? "待送返"
																				: status <= Order.STATUS_DEPART ? "送返中"
																						: status <= Order.STATUS_ARRIVE ? "已送达"
																								: status <= Order.STATUS_COMPLETE ? "已完成"
																										: status <= Order.STATUS_CANCEL ? "已取消"
																												: ""
																														+ status;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	/**
	 * The memo is stored whole, possibly as several newline-separated lines; the only way back out
	 * is getLastReceiverMemo.
	 */
	public void setReceiverMemo(String memo) {
		this.receiverMemo = memo;
	}

	public void setSenderMemo(String memo) {
		this.senderMemo = memo;
	}


	/**
	 * Trims the memo, splits it on '\n' and returns the final piece. For example, "call
	 * first\nleft at door\n" trims to two lines and yields "left at door". Because trimming
	 * removes trailing whitespace, the result is null only when the memo is null or blank. A blank
	 * memo splits to no pieces, so the length check guards the index.
	 */
	public String getLastSenderMemo() {
		if( senderMemo != null) {
			String[] sendMemos = senderMemo.trim().split("\\n");
			if((sendMemos != null) && (sendMemos.length > 0)) {
				String s = sendMemos[sendMemos.length - 1];
				if(s.length() > 0) return  s;
			}
		}
		return null;
	}

	/**
	 * Same last-line rule as getLastSenderMemo, applied to receiverMemo.
	 */
	public String getLastReceiverMemo() {
		if(receiverMemo != null) {
			String[] sendMemos = receiverMemo.trim().split("\\n");
			if((sendMemos != null) && (sendMemos.length > 0)) {
				String s = sendMemos[sendMemos.length - 1];
				if(s.length() > 0) return s;
			}
		}
		return null;
	}
}
