package com.igaworks.commerce;

/**
 * Stand-in for IGAWorks Commerce's product category.
 */
public class IgawCommerceProductCategoryModel {

    private final String mCategory;

    private IgawCommerceProductCategoryModel(String category) {
        mCategory = category;
    }

    public static IgawCommerceProductCategoryModel create(String category) {
        return new IgawCommerceProductCategoryModel(category);
    }

    @Override
    public String toString() {
        return mCategory;
    }
}
