package com.onestore.iap.api;

/**
 * Stand-in for a ONE store product; the stand-in store has no catalogue.
 */
public class ProductDetail {
}
