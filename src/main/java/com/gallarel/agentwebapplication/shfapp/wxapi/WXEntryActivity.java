/*
 * Receives WeChat SDK callbacks for mini-program launches and message sharing, then closes itself.
 * onCreate builds its own IWXAPI from a fixed app id and feeds it the launch intent, and
 * onNewIntent does the same for later intents; the SDK answers through onResp. A mini-program
 * response goes to the listener registered through setOnAppletReturnsToAppListener. A share
 * response shows a toast chosen by its error code. finish() runs after every response.
 */
package com.gallarel.agentwebapplication.shfapp.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The third argument false turns off the SDK's signature check.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        // An exception from handleIntent is only printed, so no onResp follows and the activity is
        // not finished by this path.
        try {
            Intent intent = getIntent();
            api.handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            if(resp instanceof WXLaunchMiniProgram.Resp ){//小程序响应
                WXLaunchMiniProgram.Resp launchMiniProgramResp = (WXLaunchMiniProgram.Resp) resp;
                // The listener is optional; without one the mini-program reply is dropped.
                if(null != mLstener){
                    mLstener.onAppletReturnsToApp( launchMiniProgramResp);
                }
            }else{
                // Reached when the type says mini-program but the object is another class; only
                // its errStr is shown.
                Toast.makeText(this, resp.errStr, Toast.LENGTH_LONG).show();
            }

        }
        // Checked independently of the mini-program branch. Share codes other than the three
        // listed fall through with no toast.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Toast.makeText(this, "分享被拒绝", Toast.LENGTH_LONG).show();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Toast.makeText(this, "分享取消", Toast.LENGTH_LONG).show();
                break;
            case BaseResp.ErrCode.ERR_OK:
                Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
                break;
        }
        // Runs for every response type, including ones neither branch matches.
        finish();
    }

    /**
     * Static, so one registration serves all instances until it is replaced.
     */
    private static OnWxReturnsToAppListener mLstener;

    public static void setOnAppletReturnsToAppListener(OnWxReturnsToAppListener listener) {
        mLstener = listener;
    }
    /**
     * 小程序返回app的回调
     */
    public interface OnWxReturnsToAppListener {
        /**
         * 小程序返回app时将调用
         */
        void onAppletReturnsToApp(WXLaunchMiniProgram.Resp resp);
    }

}
