/*
 * A LinearLayout form for picking a wash type, a treatment and an additional service for one
 * product, with optional insurance amount and percent fields whose price is computed as they
 * change. initWithServices inflates and binds the form, then requests each of the three service
 * lists that is still missing. The handler stores the replies in static lists shared by every
 * instance and by the static name and default helpers. Once all three lists exist, checkServices
 * builds radio rows whose listeners keep the three selected ids in step. setOkClickListener must
 * precede initWithServices, and initSelectedServices must follow it.
 */
package com.calvedor.sender.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.calvedor.sender.Const;
import com.calvedor.sender.R;
import com.calvedor.sender.model.Product;
import com.calvedor.sender.model.Property;
import com.calvedor.sender.net.MyVolley;
import com.calvedor.sender.resp.PropertyResp;
import com.calvedor.sender.sharef.UserInfosPref;
import com.calvedor.sender.util.JsonParser;
import com.calvedor.sender.util.ResourceUtil;

import java.util.List;

public class ServicesView extends LinearLayout
{
	@Bind(R.id.ll_washtype)
	LinearLayout llWashContainer;
	@Bind(R.id.ll_treatment)
	LinearLayout llTreatment;
	@Bind(R.id.ll_additional)
	LinearLayout llAdditional;
	@Bind(R.id.tv_name)
	TextView tvName;
	@Bind(R.id.btn_ok)
	public Button btnOK;
	@Bind(R.id.btn_minus)
	ImageButton btnMinus;
	@Bind(R.id.btn_add)
	ImageButton btnAdd;
	@Bind(R.id.tv_insurance)
	public TextView tvInsurance;
	@Bind(R.id.ll_insurance)
	public ViewGroup llInsurance;
	@Bind(R.id.et_insurance)
	public EditText etInsurance;
	@Bind(R.id.et_insurance_percent)
	public TextView etInsurancePercent;
	@Bind(R.id.tv_insurance_price)
	public TextView tvInsurancePrice;

	/**
	 * These lists are static, so once a reply fills one it outlives this view and later instances
	 * skip its request. A null list means it has not been loaded.
	 */
	static List<Property> washServices;
	static List<Property> treatmentServices;
	static List<Property> additionalServices;
	/**
	 * Only stored here; it is handed to btnOK inside initWithServices, so setting it afterwards
	 * does not change the button.
	 */
	private View.OnClickListener okClickListener;

	public View.OnClickListener getOkClickListener() {
		return okClickListener;
	}

	public void setOkClickListener(View.OnClickListener okClickListener) {
		this.okClickListener = okClickListener;
	}

	/**
	 * Shared by btnMinus and btnAdd. A percent text that is not an integer counts as 0.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int percent = 0;
			try
			{
				percent = Integer.parseInt(etInsurancePercent.getText().toString());
			} catch (Exception e) {
			}
			// Minus lowers the percent by one, never below 0, and skips 2, so 3 goes straight to
			// 0. Add raises it by one but to at least 3 and at most 5, so 0 becomes 3 and 5 stays
			// 5.
			switch(v.getId())
			{
				case R.id.btn_minus:
					percent --;
					if(percent < 0)
					{
						percent = 0;
					}
					if(percent == 2)
					{
						percent = 0;
					}

					break;
				case R.id.btn_add:
					percent ++;
					if(percent < 3)
					{
						percent = 3;
					}
					if(percent > 5)
					{
						percent = 5;
					}
					break;
			}
			// Writing the text fires the percent watcher, which recomputes the insurance price.
			etInsurancePercent.setText(percent + "");

		}
	};

	/**
	 * Computes price times percent over 100 and shows it with two decimals: for example 250 and 3
	 * give 750 / 100 = 7.50. If either field is empty or not an integer, the exception is
	 * swallowed and the previous price text stays.
	 */
	private void updateInsurance()
	{
		try
		{
			long price = Integer.parseInt(etInsurance.getText().toString());
			long percent = Integer.parseInt(etInsurancePercent.getText().toString());
			double priceInsurance = price * percent / 100.0f;
			tvInsurancePrice.setText(String.format("%.2f", priceInsurance));
		} catch (Exception e) {
		}
	}

	public void initWithServices()
	{
		// The layout is inflated without a parent, then given full width and wrap-content height
		// before it is added.
		ViewGroup vg = (ViewGroup) View.inflate(getContext(), R.layout.dialog_selected_services, null);
		vg.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		this.addView(vg);
		// This must come after addView, because the binder looks the ids up in this view's own
		// hierarchy.
		ButterKnife.bind(this);
		btnOK.setOnClickListener(okClickListener);
		btnAdd.setOnClickListener(clickListener);

		btnMinus.setOnClickListener(clickListener);

		// Both fields recompute on every edit, so the price follows typing in either one.
		etInsurance.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				updateInsurance();
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		etInsurancePercent.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				updateInsurance();
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});


		// The handler reads only the three success codes; a failure code reaches the default
		// branch and is ignored.
		MyVolley washVolley = new MyVolley(getContext(), Const.Message.MSG_WASHSERVICE_SUCC, Const.Message.MSG_WASHSERVICE_FAIL);
		MyVolley treatmentVolley = new MyVolley(getContext(), Const.Message.MSG_TREATMENTSERVICE_SUCC, Const.Message.MSG_TRRATMENTSERVICE_FAIL);
		MyVolley additionalVolley = new MyVolley(getContext(), Const.Message.MSG_ADDITIONALSERVICE_SUCC, Const.Message.MSG_ADDITIONALSERVICE_FAIL);

		// Each list is requested only while it is still null. The three replies may arrive in any
		// order, and checkServices waits until all of them are present.
		if(washServices == null)
			washVolley.requestGet(Const.Request.propertyServices + "?type=3", handler,
					UserInfosPref.getInstance(getContext()).getUser().getAccessToken());
		if(treatmentServices == null)
			treatmentVolley.requestGet(Const.Request.propertyServices + "?type=5", handler,
					UserInfosPref.getInstance(getContext()).getUser().getAccessToken());
		if(additionalServices == null)
			additionalVolley.requestGet(Const.Request.propertyServices + "?type=6", handler,
					UserInfosPref.getInstance(getContext()).getUser().getAccessToken());

		// When all three lists are already cached from an earlier instance, no reply will come, so
		// the rows are built here at once.
		if(washServices != null && treatmentServices != null && additionalServices != null)
			checkServices();
	}

	/**
	 * Replies are dropped when the context is gone or is finishing. The context is cast to
	 * Activity, so this view must live in an Activity.
	 */
	protected  Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(getContext() == null)
			{
				return;
			}
			Activity activity = (Activity) getContext();
			if(activity .isFinishing())
			{
				return;
			}

			switch (msg.what)
			{
				case Const.Message.MSG_WASHSERVICE_SUCC:
					// If parsing yields null, the list stays null, so a later initWithServices
					// requests it again.
					PropertyResp resp = JsonParser.jsonToObject("" + msg.obj,
							PropertyResp.class);
					if(resp != null)
					{
						// Each success fills one list and calls checkServices, which builds the
						// rows only once the other two lists are present as well.
						washServices = resp.getData();
						checkServices();
					}
					break;
				case Const.Message.MSG_TREATMENTSERVICE_SUCC:
					PropertyResp respTreatment = JsonParser.jsonToObject("" + msg.obj,
							PropertyResp.class);
					if(respTreatment != null)
					{
						treatmentServices = respTreatment.getData();
						checkServices();
					}
					break;
				case Const.Message.MSG_ADDITIONALSERVICE_SUCC:
					PropertyResp respAdditional = JsonParser.jsonToObject("" + msg.obj,
							PropertyResp.class);
					if(respAdditional != null)
					{
						additionalServices = respAdditional.getData();
						checkServices();
					}
					break;
				default:
					break;
			}
		}};

	public ServicesView(Context context) {
		super(context);
	}

	public ServicesView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public ServicesView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 洗涤类型
	 */
	private int washTypeSelected = 0;

	/**
	 * 护理类型
	 */
	private int treatmentSelected = 0;

	/**
	 * 附加服务
	 */
	private int additionalSelected = 0;

	/**
	 * 返回洗涤类型名称，未找到或为第一项（默认）时返回 null
	 */
	public static String getWashName(int washType)
	{
		String name = null;
		if (washServices != null && washServices.size() > 0)
		{
			// Example: with ids [10, 11, 12], 11 yields the second entry's name. Both 10, as the
			// first entry, and 99, as an unknown id, yield null.
			for (int i = 0; i < washServices.size(); i++)
			{
				if (washServices.get(i).getId() == washType)
				{
					if (i == 0)
					{
						return null;
					}
					name = washServices.get(i).getPropertyName();
					return name;
				}
			}
		}
		return name;
	}

	public static String getTreatmentName(int treatment)
	{
		// Same lookup over treatmentServices: the first entry, an unknown id or an unloaded or
		// empty list all give null.
		String name = null;
		if (treatmentServices != null && treatmentServices.size() > 0)
		{
			for (int i = 0; i < treatmentServices.size(); i++)
			{
				if (treatmentServices.get(i).getId() == treatment)
				{
					if (i == 0)
					{
						return null;
					}
					name = treatmentServices.get(i).getPropertyName();
					return name;
				}
			}
		}
		return name;
	}

	public static String getAdditionalName(int additional)
	{
		// Same lookup over additionalServices, giving null for the first entry, an unknown id or
		// an unloaded list.
		String name = null;
		if (additionalServices != null && additionalServices.size() > 0)
		{
			for (int i = 0; i < additionalServices.size(); i++)
			{
				if (additionalServices.get(i).getId() == additional)
				{
					if (i == 0)
					{
						return null;
					}
					name = additionalServices.get(i).getPropertyName();
					return name;
				}
			}
		}
		return name;
	}

	public int getWashTypeSelected() {

		return washTypeSelected;
	}

	public void setWashTypeSelected(int washTypeSelected) {
		this.washTypeSelected = washTypeSelected;
	}

	public int getTreatmentSelected() {
		return treatmentSelected;
	}

	public void setTreatmentSelected(int treatmentSelected) {
		this.treatmentSelected = treatmentSelected;
	}

	public int getAdditionalSelected() {
		return additionalSelected;
	}

	private int washSize = -1;

	public int getWashSize() {
		// Reads the trimmed size input. Empty text gives 0, and non-numeric text throws
		// NumberFormatException from Integer.parseInt.
		String size = inputSizeEdit.getText().toString().trim();
		return TextUtils.isEmpty(size) ? 0 : Integer.parseInt(size);
	}

	public void setAdditionalSelected(int additionalSelected) {
		this.additionalSelected = additionalSelected;
	}

	public class PropertyViewHolder extends RecyclerView.ViewHolder {


		public PropertyViewHolder(View itemView) {
			super(itemView);
			ButterKnife.bind(this, itemView);
		}

		public void render(Property property) {

		}
	}

	public class HeaderViewHolder extends RecyclerView.ViewHolder {

		/**
		 * Nullable makes each label optional, so a header layout without one of these ids still
		 * binds.
		 */
		@Nullable
		@Bind(R.id.check_label_all)
		CheckedTextView labelAll;

		@Nullable
		@Bind(R.id.check_label_1)
		CheckedTextView label1;

		@Nullable
		@Bind(R.id.check_label_2)
		CheckedTextView label2;

		public HeaderViewHolder(View itemView) {
			super(itemView);
			ButterKnife.bind(this, itemView);
		}

		public void render(ServicesView header) {

		}
	}

	/**
	 * Lays the three lists out one after another, each under its own title row. It reads the
	 * static lists directly, so all three must be loaded before it is queried.
	 */
	public class ServicesCyclerAdapter extends RecyclerView.Adapter<PropertyViewHolder>
	{
		public static final int VIEWTYPE_WASH = 1;

		public static final int VIEWTYPE_TREATMENT = 2;

		public static final int VIEWTYPE_ADDITIONAL = 3;

		public static final int VIEWTYPE_TITLE = 4;

		@Override
		public int getItemViewType(int position) {
			// With w wash and t treatment items: position 0 is a title, 1 to w are wash, w+1 is a
			// title, the next t are treatment, then a title, and the rest are additional. For
			// example, w = 2 and t = 3 give title 0, wash 1 to 2, title 3, treatment 4 to 6, title
			// 7 and additional from 8.
			int viewType = VIEWTYPE_TITLE;

			if(position == 0)
			{
				viewType = VIEWTYPE_TITLE;
			} else if(position < washServices.size()  + 1)
			{
				viewType = VIEWTYPE_WASH;
			} else if(position == washServices.size() + 1)
			{
				viewType = VIEWTYPE_TITLE;
			} else if(position < washServices.size() + 1 + treatmentServices.size() + 1)
			{
				viewType = VIEWTYPE_TREATMENT;
			}	else if(position == washServices.size() + 1 + treatmentServices.size() + 1 )
			{
				viewType = VIEWTYPE_TITLE;
			} else
			{
				viewType = VIEWTYPE_ADDITIONAL;
			}

			return viewType;
		}

		@Override
		public PropertyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View itemView = getLayoutInflater(parent).inflate(R.layout.layout_product_item, parent, false);
			return new PropertyViewHolder(itemView);
		}

		@Override
		public void onBindViewHolder(PropertyViewHolder holder, int position) {
			Property property = getItem(position);

			holder.render(property);

		}

		Property getItem(int position) {
			return null;
		}

		@Override
		public int getItemCount() {
			// The row count is each list's size plus one title per list, so 2, 3 and 4 items give
			// 12 rows.
			return washServices.size() + 1 + treatmentServices.size() + 1 + additionalServices.size() + 1;
		}
		private LayoutInflater getLayoutInflater(ViewGroup parent) {
			return LayoutInflater.from(parent.getContext());
		}
	}

	ServicesCyclerAdapter adapter;
	@Bind(R.id.dialog_container_input_size)
	LinearLayout inputSizeParent;
	@Bind(R.id.dialog_edit_input_size)
	EditText inputSizeEdit;
	HeaderViewHolder headerViewHolder;

	/**
	 * 判断商品的洗涤类型是否为默认服务（未设置或为第一项）
	 */
	public static boolean isDefaultWashType(Product product)
	{
		// A wash type of zero or less always counts as default, and once the list is loaded so
		// does the first entry's id. For example, with first id 10, both 0 and 10 give true and 11
		// gives false; with no list, 10 gives false.
		boolean defaultWashType = true;
		if (washServices != null && washServices.size() > 0) {

			defaultWashType = product.getWashType() <= 0 || product.getWashType() == washServices.get(0).getId();
		}else
		{
			defaultWashType = product.getWashType() <= 0;
		}
		return defaultWashType;
	}

	public static boolean isDefaultTreatment(Product product)
	{
		// Same test, applied to the treatment id against the first treatment entry.
		boolean isdefaultTreatment = true;
		if (treatmentServices != null && treatmentServices.size() > 0) {

			isdefaultTreatment = product.getTreatment() <= 0 || product.getTreatment() == treatmentServices.get(0).getId();
		}else
		{
			isdefaultTreatment = product.getTreatment() <= 0;
		}
		return isdefaultTreatment;

	}

	public static boolean isDefaultAdditional(Product product)
	{
		// Same test, applied to the additional id against the first additional entry.
		if (additionalServices != null && additionalServices.size() > 0){

			return product.getAdditional() <= 0 || product.getAdditional() == additionalServices.get(0).getId();
		}else
		{
			return product.getAdditional() <= 0;
		}
	}

	public int getInsurancePrice()
	{
		// Empty or non-integer text gives 0 instead of an exception.
		int price = 0;
		try
		{
			price = Integer.parseInt(etInsurance.getText().toString());
		}catch (Exception e)
		{

		}
		return price;
	}

	public int getInsurancePercent()
	{
		// Empty or non-integer text gives 0 instead of an exception.
		int percent = 0;
		try
		{
			percent = Integer.parseInt(etInsurancePercent.getText().toString());
		} catch (Exception e) {

		}
		return percent;
	}

	/**
	 * 按选中的ID勾选容器中的单选按钮，ID为0时选中第一个
	 * @param container  服务按钮所在的容器
	 * @param tag		 选中的ID
	 */
	public void check(ViewGroup container,int tag)
	{
		// Expects each child of container to be a row ViewGroup, as initRadioServiecs builds.
		// Children without a tag, such as the invisible filler buttons, are skipped.
		for(int i=0;i<container.getChildCount();i++)
		{
			ViewGroup viewRow = (ViewGroup) container.getChildAt(i);
			for (int j =0 ;j<viewRow.getChildCount();j++)
			{
				View view = viewRow.getChildAt(j);
				if(view.getTag() == null) continue;
				int viewTag = (int) view.getTag();
				if(view instanceof RadioButton)
				{
					// Tag 0 checks the first button of the first row; any other tag checks only
					// the button with that id and unchecks the rest. Checking a button fires its
					// listener from checkServices, which stores the button's id and calls check
					// again, so tag 0 ends with the first entry's id selected. This recursion
					// stops because setChecked does not notify when the state is unchanged.
					if(tag == 0 && j ==0 && i==0){
						((RadioButton)view).setChecked(true);

					}else {
						((RadioButton)view).setChecked(tag == viewTag);
					}

				}
			}
		}
	}

	public void initSelectedServices(Product product)
	{
		// Does nothing for a null product. The size input is shown only for valuation model 2, and
		// each selected id is stored before check runs on its group.
		if(product != null){

			if(product.getValuationModel() == 2){
				washSize = product.getSize();
				inputSizeParent.setVisibility(View.VISIBLE);
				inputSizeEdit.setText(product.getSize() + "");
			}else {
				washSize = -1;
				inputSizeParent.setVisibility(View.GONE);
			}
			tvName.setText("所选品类：" + product.getProductName());
			washTypeSelected = product.getWashType();
			check(llWashContainer,washTypeSelected);
			treatmentSelected = product.getTreatment();
			check(llTreatment,treatmentSelected);
			additionalSelected = product.getAdditional();
			check(llAdditional,additionalSelected);
			// When insurance is not needed the fields are only hidden, so their earlier texts
			// still reach getInsurancePrice and getInsurancePercent.
			if(product.isNeedInsurance())
			{
				tvInsurance.setVisibility(View.VISIBLE);
				llInsurance.setVisibility(View.VISIBLE);
				etInsurance.setText(""  + product.getInsurancePrice());
				etInsurancePercent.setText("" + product.getInsurancePercent());
				updateInsurance();
			} else
			{
				tvInsurance.setVisibility(View.GONE);
				llInsurance.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 三类服务都加载完成后生成对应的单选按钮
	 */
	private void checkServices()
	{
        // Rows are replaced, so a further call (a later reply of this view) builds them anew.
        if(washServices == null || treatmentServices == null || additionalServices == null)
            return;
		llWashContainer.removeAllViews();
		llTreatment.removeAllViews();
		llAdditional.removeAllViews();
		// The rows are plain LinearLayouts rather than a RadioGroup, so the buttons do not exclude
		// each other by themselves. Each listener stores the newly checked id and reruns check to
		// uncheck the rest of its group.
		initRadioServiecs(llWashContainer, washServices, washTypeSelected, new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				int tag = (int) buttonView.getTag();
				if(isChecked)
				{
					washTypeSelected = tag;
					check(llWashContainer,washTypeSelected);

				}
			}
		});
		initRadioServiecs(llTreatment, treatmentServices, treatmentSelected, new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				int tag = (int) buttonView.getTag();
				if(isChecked)
				{
					treatmentSelected = tag;
					check(llTreatment,treatmentSelected);
				}
			}
		});
		initRadioServiecs(llAdditional, additionalServices, additionalSelected, new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				int tag = (int) buttonView.getTag();
				if(isChecked)
				{
					additionalSelected = tag;
					check(llAdditional,additionalSelected);
				}
			}
		});
	}

	/**
	 * 每行支持的radio数
	 */
	private static final int SINGLE_ROW_RADIO_COUNT = 3;

	/**
	 * 按每行固定数量生成服务单选按钮，不足一行的位置用不可见按钮占位
	 */
	private void initRadioServiecs(LinearLayout container, List<Property> properties, int selectedId, CompoundButton.OnCheckedChangeListener listener)
	{
		// This is the ceiling of size over three: 7 entries give 2 + 1 = 3 rows with 9 slots, the
		// last 2 made invisible. An empty list gives no rows.
		int rows = properties.size() / SINGLE_ROW_RADIO_COUNT + (properties.size() % SINGLE_ROW_RADIO_COUNT > 0 ? 1 : 0);

		for(int i = 0; i < rows; i++)
		{
			LinearLayout row = new LinearLayout(this.getContext());
			row.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			container.addView(row);
			row.setOrientation(LinearLayout.HORIZONTAL);

			row.setGravity(Gravity.FILL_HORIZONTAL);
			for(int j = i * SINGLE_ROW_RADIO_COUNT; j < (i * SINGLE_ROW_RADIO_COUNT + SINGLE_ROW_RADIO_COUNT); j++)
			{
				RadioButton btn = new RadioButton(getContext());
				btn.setButtonDrawable(getContext().getResources().getDrawable(R.drawable.checkbox_rewash_bg));
				btn.setTextColor(getResources().getColor(R.color.text_main));
				btn.setCompoundDrawablePadding(ResourceUtil.dp2px(getContext(), 5));
				// Zero width with weight 1 splits each row into three equal columns, and the
				// invisible slots keep that width in a short last row.
				LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
				lp.weight = 1.0f;
				btn.setLayoutParams(lp);
				row.addView(btn);
				if(j < properties.size())
				{
					Property property = properties.get(j);

					btn.setText(property.getPropertyName());
					// The listener is attached before setChecked, so the preselected button fires
					// it and check runs while rows are still being added.
					btn.setOnCheckedChangeListener(listener);
					btn.setTag(property.getId());
					btn.setChecked(selectedId == property.getId());

				}
				else
				{
					// INVISIBLE keeps the slot's space, unlike GONE. Having no tag, these buttons
					// are ignored by check.
					btn.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	public void initAdapter()
	{
		// The header layout is inflated without a parent, and its optional labels are bound
		// through HeaderViewHolder.
		View headerView = View.inflate(getContext(), R.layout.layout_selected_clothes_header, null);
		headerViewHolder = new HeaderViewHolder(headerView);
		adapter = new ServicesCyclerAdapter();

	}


}
