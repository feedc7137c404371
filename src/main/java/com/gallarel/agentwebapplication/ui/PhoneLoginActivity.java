/*
 * Logs a user in with a phone number and an SMS code, tied to a WeChat openid taken from the
 * launch extras. The code button validates the number, starts a 60-second countdown on itself,
 * shows a progress dialog and posts send-sms-code; a successful reply stores its data field in
 * codeData. The login button validates both fields and calls gettoLogin. gettoLogin will not
 * proceed until codeData is set, then posts an oauth token request with openid, phone, captcha and
 * captcha_id. When the reply has an access_token, the login state and a token URL go to
 * preferences, all tracked activities are finished and MainActivity opens.
 */
package com.gallarel.agentwebapplication.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.gallarel.agentwebapplication.MainActivity;
import com.gallarel.agentwebapplication.R;
import com.gallarel.agentwebapplication.base.MyApplication;
import com.gallarel.agentwebapplication.utils.ActivityUtil;
import com.gallarel.agentwebapplication.utils.CommonUtils;
import com.gallarel.agentwebapplication.utils.CountDownTimerUtils;
import com.gallarel.agentwebapplication.utils.OkHttpManager;
import com.gallarel.agentwebapplication.utils.ProgressDialog;
import com.gallarel.agentwebapplication.utils.SP_Utils;
import com.gallarel.agentwebapplication.utils.StatusBarUtil;

import java.util.regex.Pattern;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneLoginActivity extends AppCompatActivity {

    private EditText restphone;
    private EditText resetcode;
    private TextView getresetcode;
    private OkHttpManager okhttpManager;
    Button button;
    /**
     * oppenid comes from the APP_OPENID extra and stays null when there are no extras. codeData
     * holds the captcha id from the SMS reply and gates gettoLogin.
     */
    String oppenid, codeData;
    protected ProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarUtil.setColor(this, CommonUtils.getColor(this, R.color.colorToolBar1), 0);
        setContentView(R.layout.activity_phone);

        //获取okhttpmanager实例
        okhttpManager = OkHttpManager.getInstance(getApplicationContext());
        // Registered with ActivityUtil so that finishAllActivity after login also closes this
        // screen.
        ActivityUtil.getInstance().addActivity(this);

        Bundle bundle = getIntent().getExtras();//得到封装着数据的Bundle
        if(bundle != null){
            oppenid = bundle.getString("APP_OPENID");
        }

        restphone = findViewById(R.id.edt_rest_phone);
        resetcode = findViewById(R.id.edt_reset_code);
        getresetcode = findViewById(R.id.tv_get_reset_code);
        button = findViewById(R.id.btn_login);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String phone = restphone.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(PhoneLoginActivity.this, "手机号不能为空！", Toast.LENGTH_SHORT).show();
                    return;
                }
                String code = resetcode.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    Toast.makeText(PhoneLoginActivity.this, "验证码不能为空！", Toast.LENGTH_SHORT).show();
                    return;
                }

                // isCellPhoneNumber shows its own toast on a mismatch, so a false result needs no
                // message here.
                if(isCellPhoneNumber(phone,"")){
                    gettoLogin(code,phone);
                }
            }
        });

        getresetcode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String phone = restphone.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(PhoneLoginActivity.this, "手机号不能为空！", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(isCellPhoneNumber(phone,"")) {
                    // The countdown runs for 60000 ms in 1000 ms ticks on the code button, and it
                    // starts before the request is sent.
                    new CountDownTimerUtils(getresetcode, 60000, 1000,PhoneLoginActivity.this).start();
                    showLoading("加载中...");
                    getSmsCode(phone);
                }
            }
        });

    }

    /**
     * An empty regex selects the built-in mobile pattern: an allowed prefix such as 13x, 15x or
     * 18x followed by exactly 8 digits. For example, 13812345678 matches but 12812345678 does not.
     * A non-empty regex replaces this pattern entirely.
     */
    public boolean isCellPhoneNumber(String num, String regex) {
        String REGEX;
        if (TextUtils.isEmpty(regex)) {
            REGEX = "^((13[0-9])|(14(0|[5-7]|9))|(15([0-3]|[5-9]))|(16(2|[5-7]))|(17[0-8])|(18[0-9])|(19([0-3]|[5-9])))\\d{8}$";
        }else {
            REGEX=regex;
        }

        Pattern compile = Pattern.compile(REGEX);
        if (!compile.matcher(num).matches()) {
            Toast.makeText(this,"输入有误，此号码不是手机号！",Toast.LENGTH_SHORT).show();
            return false;
        }

        // Reached only after a match on the same input, so this always returns true.
        return compile.matcher(num).matches();
    }


    private void getSmsCode(String phone) {
        FormBody.Builder bodyBuilder = new FormBody.Builder();
        bodyBuilder.add("phone", phone);
        // t_ignore carries the current epoch milliseconds, so it differs on every request.
        bodyBuilder.add("t_ignore", ""+System.currentTimeMillis());

        okhttpManager.doPost("https://app.example/api/blade-system/user/send-sms-code", bodyBuilder, 0, new OkHttpManager.IResponseCallback() {

            @Override
            public void onSuccess(int code, String message) {
                Log.e("token", "获取token信息成功------->>>" + message);
                dismissLoading();
                try {
                    // Empty bodies are ignored. A body that is not JSON, or that lacks success,
                    // data or msg, throws JSONException, which is only printed.
                    if (!TextUtils.isEmpty(message) && !"".equals(message)) {
                        JSONObject jsonObject = new JSONObject(message);
                        boolean codestatus = jsonObject.getBoolean("success");

                        if (codestatus) {
                            // Kept as the captcha_id that gettoLogin sends back with the user's
                            // code.
                            codeData = jsonObject.getString("data");

                        } else {
                            Toast.makeText(PhoneLoginActivity.this,jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String error) {
                Log.e("tokenFail", "获取token信息失败------->>>" + error);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(PhoneLoginActivity.this, error, Toast.LENGTH_SHORT).show();
                        dismissLoading();
                    }
                });
            }
        });
    }


    private void gettoLogin(String code, String phone) {
        // codeData is set only by a successful SMS reply, so the user must request a code first.
        // The typed code itself is not compared with anything here.
        if(TextUtils.isEmpty(codeData)){
            Toast.makeText(this,"请获取验证码！", Toast.LENGTH_SHORT).show();
            return;
        }

        showLoading("加载中...");

        FormBody.Builder bodyBuilder = new FormBody.Builder();
        // Form fields for the token endpoint: the openid from the launch extras plus the phone,
        // captcha and captcha_id pair.
        bodyBuilder.add("openid", oppenid);
        bodyBuilder.add("type", "account");
        bodyBuilder.add("grant_type", "wx_openid");
        bodyBuilder.add("scope", "all");
        bodyBuilder.add("phone", phone);
        bodyBuilder.add("captcha", code);
        bodyBuilder.add("captcha_id", codeData);
        bodyBuilder.add("t_ignore", ""+System.currentTimeMillis());

        okhttpManager.doPost("https://app.example/api/blade-auth/oauth/token", bodyBuilder, 0, new OkHttpManager.IResponseCallback() {

            @Override
            public void onSuccess(int code, String message) {
                // the response carries the access token, so its body is not logged
                Log.e("token", "获取token信息成功------->>>");
                dismissLoading();
                try {
                    if (!TextUtils.isEmpty(message) && !"".equals(message)) {
                        JSONObject jsonObject = new JSONObject(message);
                        if(jsonObject.has("access_token")){
                            String accessToken = jsonObject.getString("access_token");

                            // Persists the login state and a URL that carries the access token as
                            // a query parameter.
                            SP_Utils.put(MyApplication.getContext(), "loginstatus", "2");
                            SP_Utils.put(MyApplication.getContext(), "url","https://app.example/#/skipLogin/tokenlogin?token=" + accessToken);
                            ActivityUtil.getInstance().finishAllActivity();//干掉所有activity
                            Intent intent = new Intent(PhoneLoginActivity.this, MainActivity.class);
                            // MainActivity is started after every tracked activity, this one
                            // included, has been finished.
                            startActivity(intent);

                        } else {
                            // A reply that parses as JSON but has no access_token lands here.
                            Toast.makeText(PhoneLoginActivity.this,"系统异常", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(PhoneLoginActivity.this,"操作失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String error) {
                Log.e("tokenFail", "获取token信息失败------->>>" + error);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(PhoneLoginActivity.this, error, Toast.LENGTH_SHORT).show();
                        dismissLoading();
                    }
                });
            }
        });
    }

    /**
     * One ProgressDialog per activity is created on first use and reused afterwards, with only its
     * title changed.
     */
    protected void showLoading(String msg) {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.newInstance();
        }
        progressDialog.setTitle(msg);
        progressDialog.show(getSupportFragmentManager());
    }

    protected void dismissLoading() {
        // Only a visible dialog is dismissed, so calls after it has closed do nothing. Exceptions
        // from dismiss are printed and swallowed.
        if (progressDialog != null && progressDialog.isVisible()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
