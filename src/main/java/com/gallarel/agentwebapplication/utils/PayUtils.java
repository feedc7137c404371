/*
 * Lazily creates one WeChat API object from the application context, so MyApplication.onCreate
 * must have run first; false turns off the SDK's signature check.
 */
package com.gallarel.agentwebapplication.utils;

import com.gallarel.agentwebapplication.base.MyApplication;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class PayUtils {

    private static IWXAPI wxapi;

    public static IWXAPI getWXAPI() {
        if (wxapi == null) {
            wxapi = WXAPIFactory.createWXAPI(MyApplication.getContext(), "YOUR_WECHAT_APP_ID", false);
        }
        return wxapi;
    }
}
