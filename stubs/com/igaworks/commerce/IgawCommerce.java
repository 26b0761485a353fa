package com.igaworks.commerce;

/**
 * Stand-in for IGAWorks Commerce's currencies and payment methods.
 */
public class IgawCommerce {

    public enum Currency {
        KR_KRW
    }

    public enum IgawPaymentMethod {
        MobilePayment
    }
}
