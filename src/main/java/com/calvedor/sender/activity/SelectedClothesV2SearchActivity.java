/*
 * Shows a searchable grid of products passed in by the caller and returns the selection state when
 * closed. initData rebuilds the per-product counts so that each key is the matching object from
 * the passed product list, matched by id. initGridView gives those same objects and the count map
 * to ProductAdapter, and each change to the search text runs the adapter's filter. The back button
 * puts productsCount and selProducts into the result.
 */
package com.calvedor.sender.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.calvedor.sender.R;
import com.calvedor.sender.adapter.ProductAdapter;
import com.calvedor.sender.model.Product;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectedClothesV2SearchActivity extends InitActivity implements View.OnClickListener {
    ImageView backBtn;
    EditText searchView;

    GridView gridviewProduct;
    List<Product> products = new ArrayList<Product>();
    /**
     * The same list object goes to the adapter and back into the result, so any changes the
     * adapter makes to it are returned.
     */
    ArrayList<Product> selProducts;
    HashMap<Product, Integer> productsCount = new HashMap<Product, Integer>();

    @Override
    protected void initData() {
        products = (List<Product>) getIntent().getSerializableExtra("products");
        selProducts = (ArrayList<Product>) getIntent().getSerializableExtra("sel_products");
        HashMap<Product, Integer> tempProductsCount = (HashMap<Product, Integer>) getIntent().getSerializableExtra("products_count");

        // Indexes the passed products by id so that counts from the passed map, whose keys may be
        // other Product instances, can be re-keyed onto the objects the grid shows; if two
        // products share an id, the later one wins.
        HashMap<Integer, Product> temp = new HashMap<Integer, Product>();
        if (products != null) {
            for (Product product : products) {
                temp.put(product.getId(), product);
            }
        }

        if (tempProductsCount != null) {
            //遍历
            for (Product product : tempProductsCount.keySet()) {
                // Passed counts whose product id is not in the product list are dropped.
                if (temp.get(product.getId()) != null) {
                    //获取商品id对应的数量
                    int count = tempProductsCount.get(product);
                    //获取商品在热门里已经有多少件了
                    Integer hotCount = productsCount.get(product);
                    // A missing entry counts as zero; for a passed count of 2 with no stored
                    // entry, 2 is stored.
                    if (hotCount == null) {
                        hotCount = 0;
                    }
                    //放入商品数量,将商品总数量加到map
                    productsCount.put(temp.get(product.getId()), hotCount + count);
                }
            }
        }
    }

    @Override
    protected void initViews() {
        backBtn = (ImageView) findViewById(R.id.img_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("products_count", productsCount);
                intent.putExtra("sel_products", selProducts);
                // The caller receives the possibly changed counts and selections.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        gridviewProduct = (GridView) findViewById(R.id.gridview_product);
        gridviewProduct.setTextFilterEnabled(true);
        searchView = (EditText) findViewById(R.id.search);

    }


    @Override
    protected void handlerMessage(Message msg) {

    }

    /**
     * Converts dp to whole pixels with the screen density, truncating; at density 2.0, 5 dp gives
     * 10.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private void initGridView() {
        final ProductAdapter adapterProduct = new ProductAdapter(this, products, productsCount, null, selProducts);
        gridviewProduct.setAdapter(adapterProduct);
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text watchers are called on the main thread, so runOnUiThread runs the filter at
                // once.
                SelectedClothesV2SearchActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (gridviewProduct.getAdapter() != null) {
                            ((ProductAdapter) gridviewProduct.getAdapter()).getFilter().filter(searchView.getText());
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_selected_clothes_search);
        ButterKnife.bind(this);
        // initGridView reads gridviewProduct, searchView and products, which initViews and
        // initData assign, so it runs after them.
        super.onCreate(savedInstanceState);
        initGridView();
    }

    @Override
    public void onClick(View v) {

    }
}
