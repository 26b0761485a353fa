/*
 * Points DataModel at the payment_data_url meta-data value, so a PaymentC passed as params is
 * posted there.
 */
package com.minozo.sgkoreasdk.model;

import com.minozo.sgkoreasdk.api.SGKoreaSDK;
import com.minozo.sgkoreasdk.utils.ConfigUtils;

/**
 * Sends a PaymentC to the payment-data server.
 */
public class UploadPaymentModel extends DataModel<String> {

    @Override
    protected String url() {
        return ConfigUtils.getMetaValue(SGKoreaSDK.getSDKInstance().getContext(), "payment_data_url");
    }
}
