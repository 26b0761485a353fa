/*
 * Holds one confirmed payment as plain getter and setter pairs with no checks, so paySuccess
 * receives exactly the values set.
 */
package com.minozo.sgkoreasdk.pay;

/**
 * A payment the server has confirmed: price, product, store order and quantity.
 */
public class PayResult {
    private float price;
    private String item_id;
    private String order_id;
    /**
     * Quantity bought, kept apart from price.
     */
    private int amount;

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getItem_id() {
        return item_id;
    }

    public void setItem_id(String item_id) {
        this.item_id = item_id;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }
}
