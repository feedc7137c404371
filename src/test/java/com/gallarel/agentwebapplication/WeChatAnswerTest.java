/*
 * Checks how each WeChat entry activity reacts to an SDK response: the toast it shows, whether its
 * listener hears the response, and that it finishes. answer packs the response into a Bundle,
 * sends it with the SDK's MMessageActV2 to the entry class, and then builds that activity from the
 * intent Robolectric recorded. heard collects what the registered listeners receive.
 */
package com.gallarel.agentwebapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.gallarel.agentwebapplication.shfapp.wxapi.WXEntryActivity;
import com.gallarel.agentwebapplication.shfapp.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WeChatAnswerTest {

    /**
     * A new list for each test, since JUnit makes a new instance for each test method.
     */
    private final List<Object> heard = new ArrayList<>();

    /** Plays WeChat: hands the answer to the activity through the SDK, as WeChat does on a phone. */
    private static void answer(Class<? extends Activity> entry, BaseResp resp, String toast) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = entry.getName();
        args.bundle = bundle;
        // The assertion needs send to report success; Robolectric only records the started intent,
        // so the activity is built by hand on the next line.
        assertTrue(MMessageActV2.send(app, args));
        Activity activity = Robolectric.buildActivity(entry, shadowOf(app).getNextStartedActivity()).setup().get();
        // A null toast means no toast may have been shown yet.
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    private static PayResp pay(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        // errStr is set on every response, but only the ERR_COMM case is expected to show it,
        // after the separator.
        resp.errStr = "签名错误";
        return resp;
    }

    private void paysThrough(Class<? extends Activity> entry) {
        answer(entry, pay(BaseResp.ErrCode.ERR_OK), "微信支付成功!");
        // Success is expected to reach the listener once; cancel and error must not, so the count
        // stays at 1.
        assertEquals(1, heard.size());
        answer(entry, pay(BaseResp.ErrCode.ERR_USER_CANCEL), "您已取消付款!");
        answer(entry, pay(BaseResp.ErrCode.ERR_COMM), "参数错误----签名错误");
        assertEquals(1, heard.size());
    }

    @Test
    public void shfappPayResult() {
        WXPayEntryActivity.setOnPayListener(heard::add);
        paysThrough(WXPayEntryActivity.class);
    }

    @Test
    public void driverappPayResult() {
        // The driverapp entry registers through setOnPaymentListener instead.
        com.gallarel.agentwebapplication.driverapp.wxapi.WXPayEntryActivity.setOnPaymentListener(heard::add);
        paysThrough(com.gallarel.agentwebapplication.driverapp.wxapi.WXPayEntryActivity.class);
    }

    @Test
    public void backFromMiniProgramOrShare() {
        WXEntryActivity.setOnAppletReturnsToAppListener(resp -> heard.add(resp.extMsg));
        WXLaunchMiniProgram.Resp back = new WXLaunchMiniProgram.Resp();
        back.extMsg = "{\"paid\":true}";
        answer(WXEntryActivity.class, back, null);
        assertEquals("{\"paid\":true}", heard.get(0));

        // A new response has errCode 0, which is ERR_OK, so it counts as a successful share.
        SendMessageToWX.Resp share = new SendMessageToWX.Resp();
        answer(WXEntryActivity.class, share, "分享成功");
        share.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        answer(WXEntryActivity.class, share, "分享取消");
        share.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        answer(WXEntryActivity.class, share, "分享被拒绝");
    }
}
