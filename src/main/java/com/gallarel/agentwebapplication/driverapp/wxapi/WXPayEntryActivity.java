/*
 * Receives the WeChat SDK's payment result and turns it into a toast, a callback and closing of
 * the screen. onCreate and onNewIntent pass the launching intent to the IWXAPI from PayUtils, and
 * the SDK answers through onResp. For a pay response, an OK code fires the statically registered
 * click listener, while cancel and other errors only show a message. Every path ends in finish().
 */
package com.gallarel.agentwebapplication.driverapp.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.gallarel.agentwebapplication.utils.PayUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXPayEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {

    private IWXAPI wxapi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxapi = PayUtils.getWXAPI();
        wxapi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() pointing at the newest delivery when this activity instance
        // is reused.
        setIntent(intent);
        wxapi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Log.e("wxpayresult", "paycode---->>>" + baseResp.errCode + "---" + baseResp.transaction);
            if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                Toast.makeText(this, "微信支付成功!", Toast.LENGTH_SHORT).show();
                // The listener is called with a null view and no null check, so
                // setOnPaymentListener has to run before a successful payment reaches this line.
                mLstener.onClick(null);
                finish();
            } else if (baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                Toast.makeText(this, "您已取消付款!", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Toast.makeText(this, "参数错误----" + baseResp.errStr, Toast.LENGTH_SHORT).show();
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * Static, so one registration is shared by every instance of this activity and outlives any of
     * them.
     */
    private static View.OnClickListener mLstener;

    public static void setOnPaymentListener(View.OnClickListener lstener) {
        mLstener = lstener;
    }

}
