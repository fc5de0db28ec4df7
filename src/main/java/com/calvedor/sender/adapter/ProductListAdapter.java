/*
 * Backs a list of single product items, one row per item, and keeps a per-parent count map in step
 * with that list as rows are added or removed. getView reuses row views through ViewHolder, shows
 * the name and price, and toggles four service icons. It also tags the add, minus and add-service
 * buttons with the row's product, so the shared click listeners know which item was pressed. The
 * minus listener drops that item and lowers its parent's count; the add listener clones the
 * parent, after asking for a size when needed, appends the copy and raises the count. The list and
 * the count map are the caller's objects and are changed in place.
 */
package com.calvedor.sender.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.calvedor.sender.R;
import com.calvedor.sender.dialog.InputSizeDialog;
import com.calvedor.sender.model.Product;
import com.calvedor.sender.util.ResourceUtil;
import com.calvedor.sender.view.ServicesView;

import java.util.HashMap;
import java.util.List;

public class ProductListAdapter extends BaseAdapter {
    /**
     * Valuation model value that makes addClick ask for a size through InputSizeDialog before it
     * adds the item.
     */
    private final int SIZE_MODEL = 2;
    Context context;
    List<Product> products;
    /**
     * Number of items for each parent product, keyed by getParent(). A parent is removed instead
     * of being stored with zero, so a missing key means no items.
     */
    HashMap<Product, Integer> productsCount;
    /**
     * Optional listener, called after every add or remove so the owner can react to the changed
     * list and counts.
     */
    ProductAdapter.ProductCountUpdateListener listener;
    View.OnClickListener addServiceClick;

    public ProductListAdapter(Context context, HashMap<Product, Integer> count,
                              ProductAdapter.ProductCountUpdateListener listener,
                              View.OnClickListener addServiceClick,
                              List<Product> products) {
        this.context = context;
        this.products = products;
        productsCount = count;
        this.listener = listener;
        this.addServiceClick = addServiceClick;

    }

    @Override
    public int getCount() {
        // A null list shows as an empty list instead of failing.
        return products != null ? products.size() : 0;

    }

    @Override
    public Object getItem(int position) {
        return products != null ? products.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an item's id changes when an earlier row is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a fresh row is inflated and given a holder; a recycled convertView already carries
        // its holder in the tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.layout_product_listitem, null);
            ViewHolder holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        Product product = (Product) getItem(position);

        SpannableStringBuilder nameString = new SpannableStringBuilder(product.getNewProductName());
        // Each icon is set both ways on every call, because a recycled row may still show the
        // previous product's icons.
        if (!ServicesView.isDefaultWashType(product)) {
            holder.iconWashType.setVisibility(View.VISIBLE);
        } else {
            holder.iconWashType.setVisibility(View.GONE);
        }
        if (!ServicesView.isDefaultTreatment(product)) {
            holder.iconTreatment.setVisibility(View.VISIBLE);
        } else {
            holder.iconTreatment.setVisibility(View.GONE);
        }
        if (!ServicesView.isDefaultAdditional(product)) {
            holder.iconAdditional.setVisibility(View.VISIBLE);
        } else {
            holder.iconAdditional.setVisibility(View.GONE);
        }
        // Insurance shows only when it is requested and has a positive price; for example, a
        // product that needs insurance at price 0 keeps the icon hidden.
        if (product.isNeedInsurance() && product.getInsurancePrice() > 0) {
            holder.iconInsurance.setVisibility(View.VISIBLE);
        } else {
            holder.iconInsurance.setVisibility(View.GONE);
        }

        holder.tvName.setText(nameString);
        // Tags are reset on each bind so that a recycled row's buttons point at the product now
        // shown, not the one the row held before.
        holder.btnAdd.setTag(product);
        holder.btnMinus.setTag(product);
        holder.btnMinus.setOnClickListener(minusClick);
        holder.btnAdd.setOnClickListener(addClick);

        holder.btnAddService.setTag(product);
        holder.btnAddService.setOnClickListener(addServiceClick);

        // every list row stands for a single item
        holder.tvCount.setText("1");
        // The price is printed with two decimals, so 12.5 shows as 12.50.
        holder.tvPrice.setText(String.format("%.2f", product.getProductPrice()));
        return convertView;
    }

    /**
     * Removes the tapped item and takes one off its parent's count. A count of 3 becomes 2, while
     * a count of 1 drops the key entirely.
     */
    View.OnClickListener minusClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Product product = (Product) v.getTag();

            products.remove(product);
            ProductListAdapter.this.notifyDataSetChanged();
            Integer count = productsCount.get(product.getParent());
            if (count > 1) {
                count = count - 1;
                productsCount.put(product.getParent(), count);
            } else productsCount.remove(product.getParent());
            if (listener != null) listener.onUpdate();
        }
    };
    /**
     * Appends the title with one space on each side and covers that text with an ImageSpan, whose
     * frame drawable is stretched to the measured text width before the text is drawn on top. The
     * span end is start + title length + 2 to include both spaces; for example, title "XL"
     * appended at length 5 spans 5 to 9.
     */
    private void addBorder(SpannableStringBuilder span, String title) {
        if (title != null) {
            int start = span.length();
            span.append(" " + title + " ");
            int end = start + title.length() + 2;

            context.getResources().getDrawable(R.drawable.blue_frame);

            span.setSpan(new ImageSpan(context, R.drawable.blue_frame, ImageSpan.ALIGN_BASELINE) {
                @Override
                public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
                    // The paint is set to 14dp before measuring, so the frame width matches the
                    // text drawn afterwards with the same paint.
                    paint.setTextSize(ResourceUtil.dp2px(context, 14));
                    int len = Math.round(paint.measureText(text, start, end));
                    getDrawable().setBounds(0, top, len, bottom - top);
                    // super.draw paints the frame first, and the text is then drawn over it at the
                    // same x and baseline.
                    super.draw(canvas, text, start, end, x, top, y, bottom, paint);

                    canvas.drawText(text.subSequence(start, end).toString(), x, y,
                            paint);
                }
            }, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
    }

    /**
     * Adds one more item of the tapped product's parent. The parent's count starts at 0 when
     * absent and is then incremented, so an absent count becomes 1. A clone of the parent, named
     * after the tapped product, is appended to the list.
     */
    View.OnClickListener addClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Product product = (Product) v.getTag();
            // size-priced products ask for the size before being added
            if (product.getValuationModel() == SIZE_MODEL) {
                // For the size model nothing changes until the dialog reports a size; the count,
                // the clone and the list update all happen inside the callback.
                InputSizeDialog dialog = new InputSizeDialog(context).builder();
                dialog.setSelSizeListner(new InputSizeDialog.OnSelSizeListner() {
                    @Override
                    public void size(int size) {
                        if (productsCount.get(product.getParent()) == null)
                            productsCount.put(product.getParent(), new Integer(0));
                        Integer count = productsCount.get(product.getParent());
                        productsCount.put(product.getParent(), ++count);
                        // The copy starts from the parent rather than from the tapped row, then
                        // gets the size just chosen and the tapped product's name.
                        Product newProduct = (Product) product.getParent().clone();
                        newProduct.setSize(size);
                        newProduct.setNewProductName(product.getProductName());
                        newProduct.setParent(product.getParent());
                        products.add(newProduct);
                        if (listener != null) listener.onUpdate();
                        ProductListAdapter.this.notifyDataSetChanged();
                    }

                });

                dialog.show();

            } else {
                if (productsCount.get(product.getParent()) == null)
                    productsCount.put(product.getParent(), new Integer(0));
                Integer count = productsCount.get(product.getParent());
                productsCount.put(product.getParent(), ++count);

                Product newProduct = (Product) product.getParent().clone();
                newProduct.setParent(product.getParent());
                newProduct.setNewProductName(product.getProductName());
                products.add(newProduct);
                if (listener != null) listener.onUpdate();
                ProductListAdapter.this.notifyDataSetChanged();
            }
        }
    };

    /**
     * Holds one row's views. The constructor binds them by id through ButterKnife, so every field
     * is set once the holder exists.
     */
    static class ViewHolder {
        @Bind(R.id.tv_name)
        TextView tvName;
        @Bind(R.id.btn_minus)
        ImageButton btnMinus;
        @Bind(R.id.tv_count)
        TextView tvCount;
        @Bind(R.id.btn_add)
        ImageButton btnAdd;
        @Bind(R.id.tv_price)
        TextView tvPrice;
        @Bind(R.id.tv_addservice)
        ImageButton btnAddService;
        @Bind(R.id.ll_icon)
        View llIcon;
        @Bind(R.id.icon_washtype)
        View iconWashType;
        @Bind(R.id.icon_treatment)
        View iconTreatment;
        @Bind(R.id.icon_additional)
        View iconAdditional;
        @Bind(R.id.icon_insurance)
        View iconInsurance;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }


}
