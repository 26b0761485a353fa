package com.igaworks.commerce;

import java.util.Map;

/**
 * Stand-in for IGAWorks Commerce's product, as the purchase event reports it.
 */
public class IgawCommerceProductModel {

    private final String mText;

    private IgawCommerceProductModel(String text) {
        mText = text;
    }

    public static IgawCommerceProductModel create(String productId, String productName, Double price, Double discount, Integer quantity,
                                                  IgawCommerce.Currency currency, IgawCommerceProductCategoryModel category,
                                                  Map<String, String> extraAttrs) {
        return new IgawCommerceProductModel("{" + productId + ", " + productName + ", " + price + " " + currency + ", discount " + discount
                + ", x" + quantity + ", " + category + "}");
    }

    @Override
    public String toString() {
        return mText;
    }
}
