package com.minozo.sgkoreasdk.pojo;

/**
 * A confirmed payment for the payment-data server, with the player's data; the field names are the
 * JSON keys.
 */
public class PaymentC extends MemberC {
    /**
     * These join the inherited MemberC fields in one JSON object; amount here is a float.
     */
    private int pay_result;
    private float amount;
    private String item_id;
    private String trn_no;

    public void setPay_result(int pay_result) {
        this.pay_result = pay_result;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public void setItem_id(String item_id) {
        this.item_id = item_id;
    }

    public void setTrn_no(String trn_no) {
        this.trn_no = trn_no;
    }
}
