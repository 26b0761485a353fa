/*
 * Points DataModel at the user_data_url meta-data value, so a MemberC passed as params is posted
 * there.
 */
package com.minozo.sgkoreasdk.model;

import com.minozo.sgkoreasdk.api.SGKoreaSDK;
import com.minozo.sgkoreasdk.utils.ConfigUtils;

/**
 * Sends a MemberC to the user-data server.
 */
public class UploadUserDataModel extends DataModel<String> {

    @Override
    protected String url() {
        return ConfigUtils.getMetaValue(SGKoreaSDK.getSDKInstance().getContext(), "user_data_url");
    }
}
