/*
 * Confirms submission of scanned tags for an order and posts them as a JSON array. setTagnos()
 * stores the tag container and deduplicates its list in place, and builder() must run before
 * show(). On confirm the order id is added, the tags are serialized, their "tags" array is sent as
 * "bags" with the access token read once in the constructor, and the dialog closes. The handler
 * reacts to the two codes given to the request helper: a real success broadcasts an order-list
 * refresh and notifies the optional scan listener, anything else shows a message toast.
 */
package com.calvedor.sender.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvedor.sender.Const;
import com.calvedor.sender.R;
import com.calvedor.sender.model.UploadTagno;
import com.calvedor.sender.model.UploadTagnos;
import com.calvedor.sender.net.MyVolley;
import com.calvedor.sender.sharef.UserInfosPref;
import com.calvedor.sender.util.JsonParser;
import com.calvedor.sender.view.OperationToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FinshScanDialog implements View.OnClickListener {
    Dialog dialog;
    private Context context;
	TextView okBtn;
	TextView cancelBtn;
    TextView titleText;
    String accessToken;
	LinearLayout container;
	Display display;
	View view;
    UserInfosPref userInfos;
    String orderId ;
	int index;
    ScanSuccListener sanSuccListener;
    MyVolley pickVolley;
    UploadTagnos tagnos;
    public void setSanSuccListener(ScanSuccListener scanSuccListener){
        this.sanSuccListener = scanSuccListener;
    }

	private LoadingDialog loadingDialog;
	/**
	 * The access token is captured here once, so a token changed in preferences after construction
	 * is not used by later submits.
	 */
	public FinshScanDialog(Context context) {
		this.context = context;
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
        pickVolley = new MyVolley(context,Const.Message.MSG_PICK_SUCC,Const.Message.MSG_PICK_FAIL);
        userInfos = UserInfosPref.getInstance(context);
        accessToken = userInfos.getUser().getAccessToken();
	}

    public void setOrderId(String orderId){
        this.orderId=orderId;
    }

    public FinshScanDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_scan_commit,
                null);


		container = (LinearLayout) view.findViewById(R.id.ll_dialog_container);

		dialog = new Dialog(context, R.style.CustomDialog);

		okBtn = (TextView) view.findViewById(R.id.btn_ok);
		okBtn.setOnClickListener(this);
        titleText = (TextView) view.findViewById(R.id.tv_dialog_title);
		cancelBtn = (TextView) view.findViewById(R.id.btn_cancel);
		cancelBtn.setOnClickListener(this);
		dialog.setContentView(view);
		dialog.setCancelable(false);

		// Same sizing as the other dialogs: 85% of display width, e.g. 720 px gives 612 px.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				(int) (display.getWidth() * 0.85), FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		container.setLayoutParams(params);
		dialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL);

		return this;
	}

	/**
	 * No Looper is passed, so it runs on the thread that constructed this dialog.
	 */
	Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
                    case Const.Message.MSG_PICK_SUCC:
                        // arg1 == 0 marks success; otherwise msg.obj is shown as text through
                        // string concatenation, which accepts any payload type.
                        if (msg.arg1 == 0) {
                            context.sendBroadcast(new Intent(Const.Filter.REFRESH_ORDER_FETCHING));
                            if(sanSuccListener!=null){
                                sanSuccListener.scanSucc();
                            }
                            OperationToast.showOperationResult(context, "操作成功", Toast.LENGTH_SHORT);
                        } else {
                            OperationToast.showOperationResult(context, msg.obj + "", Toast.LENGTH_SHORT);
                        }
                        break;
                    case Const.Message.MSG_PICK_FAIL:
                        // Only a String payload is shown as is; a null or other payload falls back
                        // to the load_fail string resource.
                        if(msg.obj!=null&&(msg.obj instanceof  String)) {
                            OperationToast.showOperationResult(context, (String) msg.obj, Toast.LENGTH_SHORT);
                        }else{
                            OperationToast.showOperationResult(context, context.getResources().getString(R.string.load_fail), Toast.LENGTH_SHORT);
                        }
                        break;
                    default:
                        break;
				}
			}

		};
	public UploadTagnos getTagnos() {
		return tagnos;
	}

	/**
	 * The caller's own object is kept and its list replaced, so the caller also sees the
	 * deduplicated tags; tagnos and its tag list must be non-null, or clearDuplicate() throws.
	 */
	public void setTagnos(UploadTagnos tagnos) {
		this.tagnos = tagnos;

        clearDuplicate(tagnos);
	}

    /**
     * Duplicates are judged by UploadTagno's equals and hashCode. The rebuilt list follows HashSet
     * iteration order, not scan order: [A, B, A] becomes two entries in unspecified order.
     */
    private void clearDuplicate(UploadTagnos tagnos) {
        List<UploadTagno> tags = tagnos.getTags();
        Set<UploadTagno> tagSet = new HashSet<>();

        for(UploadTagno tag:tags){
            tagSet.add(tag);
        }
        Iterator<UploadTagno> iterator = tagSet.iterator();
        List<UploadTagno> newTags = new ArrayList<>();

        while (iterator.hasNext()){
            newTags.add(iterator.next());
        }

        tagnos.setTags(newTags);
    }

    @Override
	public void onClick(View view) {
		if (view == okBtn) {
            pickVolley.addOrderedParams(orderId);
            try {
                // Round-trips the container through JsonParser to reach its "tags" array; if that
                // key is absent, the JSONException is caught, only the stack trace is printed and
                // no request is sent.
                JSONObject object = new JSONObject(JsonParser.ObjectToJsonStr(tagnos));
                JSONArray jsonArray = object.getJSONArray("tags");
                pickVolley.addParams("bags",jsonArray);
                pickVolley._requestPost(Const.Request.addBags, getLoadingDialog("提交衣袋中"), handler, accessToken);

            } catch (JSONException e) {
                e.printStackTrace();
            }
			// The dialog closes whether or not the request was sent; results come back through the
			// handler.
			dialog.cancel();
		} else if (view == cancelBtn) {
			dialog.cancel();
		}
	}

	public void show() {
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * Cancels any previous loading dialog so only the newest one is held.
	 */
	private LoadingDialog getLoadingDialog(String loadingText) {
		if (loadingDialog != null) {
			loadingDialog.cancel();
		}
		loadingDialog = new LoadingDialog(context, loadingText);
		return loadingDialog;
	}

    protected void showMessageToast(String msg){
        OperationToast.showOperationResult(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
    }
    protected void showImageToast(String msg,int resId){
        OperationToast.showOperationResult(context.getApplicationContext(), msg,resId);
    }

    public interface ScanSuccListener{
        void scanSucc();
    }
}
