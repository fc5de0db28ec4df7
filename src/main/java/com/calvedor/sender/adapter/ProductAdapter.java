/*
 * Backs a product list in which each row shows an image, a name and a count, with add and minus
 * buttons. The count map is keyed by the row's product and is changed in place by the click
 * listeners. Each add also appends a clone of the product to the selection list, and each minus
 * removes one entry with a matching id. After every change the optional listener's onUpdate runs
 * and the rows redraw. The filter swaps the visible list for a subset of the full list, chosen by
 * a label keyword or a name substring, and leaves the full list untouched.
 */
package com.calvedor.sender.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.calvedor.sender.R;
import com.calvedor.sender.dialog.InputSizeDialog;
import com.calvedor.sender.model.Product;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProductAdapter extends BaseAdapter implements Filterable {

    Context context;
    List<Product> products;
    List<Product> productsFiltered;
    /**
     * Holds clones, one per add click, so the same product can appear several times; each clone
     * links back to its row product and may carry a size.
     */
    List<Product> selProducts;
    /**
     * Keyed by the original row product, never by a clone; a missing key reads as a count of zero.
     */
    HashMap<Product, Integer> productsCount;

    ProductCountUpdateListener listener;

    /**
     * Products whose valuation model equals this value need a size from a dialog before they are
     * counted.
     */
    private final int SIZE_MODEL = 2;

    public ProductAdapter(Context context, List<Product> products, HashMap<Product, Integer> countMap, ProductCountUpdateListener listener) {
        this.context = context;
        this.products = products;
        // Both fields start as the same list. getCount and getItem read only productsFiltered,
        // which the filter and setProducts replace.
        this.productsFiltered = products;
        this.productsCount = countMap;
        this.listener = listener;
        this.selProducts = new ArrayList<Product>();
    }

    /**
     * Lets the caller pass its own selection list, so clones added here are visible to it and
     * entries already in it can be removed by minus clicks.
     */
    public ProductAdapter(Context context, List<Product> products, HashMap<Product, Integer> countMap, ProductCountUpdateListener listener, List<Product> selProducts) {
        this.context = context;
        this.products = products;
        this.productsFiltered = products;
        this.productsCount = countMap;
        this.listener = listener;
        this.selProducts = selProducts;
    }

    public HashMap<Product, Integer> getProductsCount() {
        return productsCount;
    }

    public void setProductsCount(HashMap<Product, Integer> productsCount) {
        this.productsCount = productsCount;
        notifyDataSetChanged();
    }

    public List<Product> getProducts() {
        return products;
    }

    /**
     * Resets the visible list to the full list, so any active filter is dropped until the filter
     * runs again.
     */
    public void setProducts(List<Product> products) {
        this.products = products;
        this.productsFiltered = products;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return productsFiltered != null ? productsFiltered.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // The position must be below getCount; the only bounds check is the list's own.
        return productsFiltered != null ? productsFiltered.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions in the visible list, so they change whenever the filter changes that
        // list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A holder is created only when a row is inflated; recycled rows reuse the holder stored
        // in their tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.layout_product_item, null);
            ViewHolder holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        final ViewHolder holder = (ViewHolder) convertView.getTag();
        final Product product = (Product) getItem(position);
        holder.tvName.setText(product.getProductName());
        // Tagging both buttons with the product lets the shared listeners find the row's product
        // without tracking positions.
        holder.btnAdd.setTag(product);
        holder.btnMinus.setTag(product);
        holder.btnMinus.setOnClickListener(minusClick);
        holder.btnAdd.setOnClickListener(addClick);
        Integer count = productsCount.get(product);
        // A missing or zero count shows "0" and disables minus, so the UI cannot push a count
        // below zero.
        if (count != null && count > 0) {
            holder.tvCount.setText("" + count);
            holder.btnMinus.setEnabled(true);
        } else {
            holder.tvCount.setText("0");
            holder.btnMinus.setEnabled(false);
        }
        holder.imageProduct.setTag(product);
        // A new options object is built for every row; cacheOnDisc asks the image loader to keep
        // the image on disk.
        DisplayImageOptions.Builder options = new DisplayImageOptions.Builder();
        options.cacheOnDisc();
        ImageLoader.getInstance().displayImage(product.getImgUrl(),holder.imageProduct, options.build());
        return convertView;
    }


    View.OnClickListener minusClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Product product = (Product) v.getTag();
            // Scans from the end, so the most recently added clone is removed first, and only one
            // per click. Matching is by id because the entries are clones, not the tagged product.
            for (int i = selProducts.size() - 1; i >= 0; i--) {
                Product p = selProducts.get(i);
                if (p.getId() == product.getId()) {
                    selProducts.remove(p);
                    break;
                }
            }
            synchronized (productsCount) {
                // A missing key is stored as 0, is not decremented, and is then removed. A count
                // of 1 drops to 0 and is also removed, so a minus never leaves a zero entry
                // behind.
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

            if (listener != null) {
                listener.onUpdate();

            }
            notifyDataSetChanged();
        }
    };

    View.OnClickListener addClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Product product = (Product) v.getTag();
            // The clone keeps the row product as its parent, while the count is kept against the
            // row product itself.
            final Product newProduct = (Product) product.clone();
            newProduct.setNewProductName(product.getProductName());
            newProduct.setParent(product);
            // For size-model products, nothing is added or counted until the dialog's size
            // callback runs.
            if (product.getValuationModel() == SIZE_MODEL) {
                InputSizeDialog dialog = new InputSizeDialog(context).builder();
                dialog.setSelSizeListner(new InputSizeDialog.OnSelSizeListner() {
                    @Override
                    public void size(int size) {
                        // The chosen size is stored on this clone only, so clones of the same
                        // product can hold different sizes.
                        newProduct.setSize(size);
                        selProducts.add(newProduct);

                        synchronized (productsCount) {
                            // A missing key becomes 0 and is then incremented, so a first add
                            // stores 1.
                            if (productsCount.get(product) == null) {
                                productsCount.put(product, new Integer(0));
                            }
                            Integer count = productsCount.get(product);
                            count++;
                            productsCount.put(product, count);
                        }

                        if (listener != null) {
                            listener.onUpdate();

                        }
                        notifyDataSetChanged();
                    }
                });
                dialog.show();
            } else {
                // Non-size products follow the same steps as the size callback, but run them at
                // once.
                selProducts.add(newProduct);

                synchronized (productsCount) {
                    if (productsCount.get(product) == null) {
                        productsCount.put(product, new Integer(0));
                    }
                    Integer count = productsCount.get(product);
                    count++;
                    productsCount.put(product, count);
                }

                if (listener != null) {
                    listener.onUpdate();

                }
                notifyDataSetChanged();
            }
        }
    };

    @Override
    public Filter getFilter() {
        // The filter is created lazily once and then reused for every later call.
        if (filter == null) {
            filter = new ProductFilter();
        }
        return filter;
    }

    static class ViewHolder {
        @Bind(R.id.image_product) ImageView imageProduct;
        @Bind(R.id.tv_name) TextView tvName;
        @Bind(R.id.btn_minus) ImageButton btnMinus;
        @Bind(R.id.tv_count) TextView tvCount;
        @Bind(R.id.btn_add) ImageButton btnAdd;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    public interface ProductCountUpdateListener {
        public void onUpdate();
    }

    ProductFilter filter;
    private final Object mLock = new Object();

    /**
     * As with any android Filter, performFiltering runs on a worker thread and publishResults on
     * the UI thread.
     */
    class ProductFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            if (prefix == null || prefix.length() == 0) {
                synchronized (mLock) {
                    // An empty prefix returns the full list object itself rather than a copy, so
                    // afterwards the visible list and the full list are the same object.
                    results.values = products;
                    results.count = products.size();
                }
            } else {
                // Only the prefix is lowercased. A name matches when it contains that lowercase
                // text exactly, so "Tea" matches "green tea" but not "Green Tea".
                String prefixString = prefix.toString().toLowerCase();
                List<Product> values = products;
                final int count = values.size();

                final List<Product> newValues = new ArrayList<Product>(count);

                for (int i = 0; i < count; i++) {
                    final Product value = values.get(i);

                    // "label:1" and "label:2" keep only items with that label number, and
                    // "label:all" copies every item into a new list. The checks ignore case.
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
                    } else {
                        if (value.getProductName() != null
                                &&
                                value.getProductName().contains(prefixString)) {
                            newValues.add(value);
                        }
                    }

                }

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The visible list is replaced here. An empty result calls notifyDataSetInvalidated
            // instead of notifyDataSetChanged.
            productsFiltered = (List<Product>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }

    }
}
