/*
 * Drives PhoneLoginActivity under Robolectric against a local Backend server: it types a phone
 * number, asks for a code, reads that code from the backend's inbox, logs in, and checks what is
 * stored and loaded afterwards. Each test gets a new Backend and an activity started with an
 * openid extra. Replies arrive on OkHttp threads, so the waits poll while idling the main looper
 * to run the posted callbacks.
 */
package com.gallarel.agentwebapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.gallarel.agentwebapplication.ui.PhoneLoginActivity;
import com.gallarel.agentwebapplication.utils.SP_Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class PhoneLoginTest {

    private static final String PHONE = "13812345678";
    private final Backend backend = new Backend();
    private PhoneLoginActivity activity;

    @Before
    public void setUp() throws Exception {
        backend.start();
        activity = start();
    }

    @After
    public void tearDown() throws Exception {
        backend.server.shutdown();
    }

    private PhoneLoginActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhoneLoginActivity.class).putExtra("APP_OPENID", "wx-openid-1");
        return Robolectric.buildActivity(PhoneLoginActivity.class, intent).setup().get();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        // Idling runs the main-thread work the click posted, so toasts raised without a network
        // call can be asserted at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 200 polls of 50 ms, about 10 seconds, idling the main looper each time; the
        // final assert fails the test on timeout.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    private void waitForToast(final String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private void getCode() throws Exception {
        type(R.id.edt_rest_phone, PHONE);
        tap(R.id.tv_get_reset_code);
        // The loading dialog is taken right after the tap; once it hides, the reply has been
        // handled.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
    }

    @Test
    public void getsCodeThenLogsIn() throws Exception {
        getCode();
        TextView getCode = activity.findViewById(R.id.tv_get_reset_code);
        assertFalse(getCode.isEnabled());
        // The timer's first tick can land just under 60 seconds, so both 60 and 59 are accepted.
        assertTrue(getCode.getText().toString().matches("(60|59)秒后重新获取"));

        // The backend's inbox plays the SMS the user would receive.
        type(R.id.edt_reset_code, backend.inbox.get(PHONE));
        tap(R.id.btn_login);
        waitFor(activity::isFinishing);
        assertEquals("wx-openid-1", backend.lastForm.queryParameter("openid"));
        assertEquals(PHONE, backend.lastForm.queryParameter("phone"));
        // This test issues only one token, so the first one is it.
        String token = backend.tokens.iterator().next();
        assertEquals("https://app.example/#/skipLogin/tokenlogin?token=" + token, SP_Utils.getString(activity, "url", null));
        assertEquals("2", SP_Utils.getString(activity, "loginstatus", null));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // Starts MainActivity from the recorded intent; its WebView is the only child of the
        // content view.
        WebView web = (WebView) ((ViewGroup) Robolectric.buildActivity(MainActivity.class, next).setup().get()
                .findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://app.example/#/skipLogin/tokenlogin?token=" + token, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void mainScreenOpensTheSiteBeforeAnyLogin() {
        // With no "url" stored, MainActivity falls back to its default address.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        WebView web = (WebView) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://app.example/", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void refusesEmptyOrWrongInput() throws Exception {
        tap(R.id.tv_get_reset_code);
        assertEquals("手机号不能为空！", ShadowToast.getTextOfLatestToast());
        tap(R.id.btn_login);
        assertEquals("手机号不能为空！", ShadowToast.getTextOfLatestToast());
        // Eleven digits that the activity is expected to reject as not a mobile number, while
        // login with no code reports the missing code first.
        type(R.id.edt_rest_phone, "12345678901");
        tap(R.id.btn_login);
        assertEquals("验证码不能为空！", ShadowToast.getTextOfLatestToast());
        tap(R.id.tv_get_reset_code);
        assertEquals("输入有误，此号码不是手机号！", ShadowToast.getTextOfLatestToast());
        // The refused request leaves the button enabled and sends no SMS.
        assertTrue(activity.findViewById(R.id.tv_get_reset_code).isEnabled());
        assertTrue(backend.inbox.isEmpty());

        type(R.id.edt_rest_phone, PHONE);
        type(R.id.edt_reset_code, "123456");
        // A code typed without ever requesting one is refused before any request.
        tap(R.id.btn_login);
        assertEquals("请获取验证码！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongCodeIsASystemError() throws Exception {
        getCode();
        // Picks a code that is sure to differ from the one sent.
        type(R.id.edt_reset_code, backend.inbox.get(PHONE).equals("000000") ? "000001" : "000000");
        tap(R.id.btn_login);
        // The backend answers a wrong code with success false, which the activity is expected to
        // show as a generic error while it stays open.
        waitForToast("系统异常");
        assertFalse(activity.isFinishing());
    }

    @Test
    public void showsTheBackendsRefusal() throws Exception {
        getCode();
        // A second activity on the same Backend, within its 60-second cooldown, is expected to
        // show the backend's refusal message as a toast.
        activity = start();
        getCode();
        assertEquals("请勿频繁获取验证码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showsANetworkFailure() throws Exception {
        // With the server down the call fails, and OkHttpManager passes the exception's toString
        // on, so the toast names the exception.
        backend.server.shutdown();
        type(R.id.edt_rest_phone, PHONE);
        tap(R.id.tv_get_reset_code);
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Exception"));
    }
}
