package com.android.billingclient.api;

import android.support.annotation.Nullable;

import java.util.List;

/**
 * Stand-in for Play Billing's purchase listener.
 */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases);
}
