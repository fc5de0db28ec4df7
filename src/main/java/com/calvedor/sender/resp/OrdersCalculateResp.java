/*
 * Holds a price calculation reply. The nested OrdersCalculate keeps the totals, balance amounts,
 * freight and a per-product price list as received, and getPrice looks up one product in that
 * list. data and its clothes list must be set before getPrice runs.
 */
package com.calvedor.sender.resp;

import com.calvedor.sender.model.ClothesPrice;
import com.calvedor.sender.model.Product;

import java.util.List;

public class OrdersCalculateResp extends BaseResp {
    public static class OrdersCalculate {
        /**
         * balance, balanceToPay and remainingToPay are stored as received, and nothing here checks
         * that they add up to totalPrice.
         */
        float balance;
        float balanceToPay;
        List<ClothesPrice> clothes;
        float freightCharge;
        float productPrice;
        float remainingToPay;
        float totalPrice;

        public float getBalance() {
            return balance;
        }

        public void setBalance(float balance) {
            this.balance = balance;
        }

        public float getBalanceToPay() {
            return balanceToPay;
        }

        public void setBalanceToPay(float balanceToPay) {
            this.balanceToPay = balanceToPay;
        }

        public List<ClothesPrice> getClothes() {
            return clothes;
        }

        public void setClothes(List<ClothesPrice> clothes) {
            this.clothes = clothes;
        }

        public float getFreightCharge() {
            return freightCharge;
        }

        public void setFreightCharge(float freightCharge) {
            this.freightCharge = freightCharge;
        }

        public float getProductPrice() {
            return productPrice;
        }

        public void setProductPrice(float productPrice) {
            this.productPrice = productPrice;
        }

        public float getRemainingToPay() {
            return remainingToPay;
        }

        public void setRemainingToPay(float remainingToPay) {
            this.remainingToPay = remainingToPay;
        }

        public float getTotalPrice() {
            return totalPrice;
        }

        public void setTotalPrice(float totalPrice) {
            this.totalPrice = totalPrice;
        }
    }

    OrdersCalculate data;

    public OrdersCalculate getData() {
        return data;
    }

    public void setData(OrdersCalculate data) {
        this.data = data;
    }

    /**
     * Uses the first clothes entry whose productId equals the product's id and returns its price
     * plus its insurance premium, so a price of 12.5 with a premium of 1.5 gives 14.0. A product
     * with no entry yields 0, which cannot be told apart from a free item.
     */
    public float getPrice(Product product) {
        // A null data or a null clothes list makes this loop throw a NullPointerException.
        for (ClothesPrice price : getData().getClothes()) {
            if (price.getProductId() == product.getId()) {
                return price.getPrice() + price.getInsurancePremium();
            }
        }
        return 0;
    }
}
