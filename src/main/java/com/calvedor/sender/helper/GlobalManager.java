/*
 * Keeps a process-wide list of price categories fetched from the server and maps category ids to
 * display names. initPriceData sends a GET with the stored user's access token, and the reply
 * lands on the shared handler, which parses and stores the list so getPriceName can resolve ids.
 */
package com.calvedor.sender.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.calvedor.sender.Const;
import com.calvedor.sender.model.PriceData;
import com.calvedor.sender.net.MyVolley;
import com.calvedor.sender.resp.PriceCategoryResp;
import com.calvedor.sender.sharef.UserInfosPref;
import com.calvedor.sender.util.JsonParser;

import java.util.List;

public class GlobalManager {

	private static GlobalManager instance;

	/**
	 * Lazily creates one shared instance; its handler binds to the looper of the thread making the
	 * first call, so that thread needs a looper.
	 */
	public static GlobalManager getInstance() {
		if (instance == null) {
			instance = new GlobalManager();
		}
		return instance;
	}

	private List<PriceData> priceDatas;
	
	public void initPriceData(Context context){
		MyVolley priceCategoryVolley = new MyVolley(context, Const.Message.MSG_GET_PRICE_CATEGORY_SUCC, Const.Message.MSG_GET_PRICE_CATEGORY_FAIL);
		priceCategoryVolley.requestGet(Const.Request.priceCategory, getHandler(), UserInfosPref.getInstance(context).getUser().getAccessToken());
	}
	
	public List<PriceData> getPriceDatas (){
		return priceDatas;
	}

	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			handlerMessage(msg);
		}
	};

	/**
	 * Only a success message with REQUEST_SUCC replaces the list; a failed request reaches the
	 * default branch and leaves any earlier list in place.
	 */
	protected void handlerMessage(Message msg) {
		switch (msg.what) {
		
		case Const.Message.MSG_GET_PRICE_CATEGORY_SUCC:// 价格分类请求成功
			if (msg.arg1 == Const.Request.REQUEST_SUCC) {
				PriceCategoryResp resp = JsonParser.jsonToObject("" + msg.obj, PriceCategoryResp.class);
				setPriceDatas(resp.getData());
			}
			break;

		default:
			break;
		}
	}

	public Handler getHandler() {
		return handler;
	}

	public void setPriceDatas(List<PriceData> priceDatas) {
		this.priceDatas = priceDatas;
	}
	
	public String getPriceName(int categoryId){
		// Before the categories have arrived, or when their request failed, the id is the name.
		if(priceDatas != null){
			// Linear search by id; an id not in the list falls through to its own text, so 7
			// becomes "7".
			for(PriceData data : priceDatas){
				if(data.getId() == categoryId){
					return data.getName();
				}
			}
		}
		return ""+categoryId;
	}
}
