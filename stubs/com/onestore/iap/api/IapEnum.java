/*
 * Defines only the in-app type.
 */
package com.onestore.iap.api;

/**
 * Stand-in for ONE store's product types.
 */
public class IapEnum {

    public enum ProductType {
        IN_APP("inapp");

        private final String mType;

        ProductType(String type) {
            mType = type;
        }

        public String getType() {
            return mType;
        }
    }
}
