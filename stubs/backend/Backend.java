/*
 * Stand-in for the backend at https://app.example, which can't be had here. A MockWebServer on this machine
 * acts as the HTTPS proxy for app.example (https.proxyHost/Port), so the app's URLs stay as they are; its
 * certificate (stubs/app.example.p12) is trusted through stubs/trust.p12. It sends no real SMS: each code goes
 * to the inbox, as to the user's phone, and is printed.
 */
package backend;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

public class Backend extends Dispatcher {

    public final MockWebServer server = new MockWebServer();
    /** phone -> the last code sent to it */
    public final Map<String, String> inbox = new ConcurrentHashMap<>();
    public final Set<String> tokens = ConcurrentHashMap.newKeySet();
    /** the form of the last request */
    public volatile HttpUrl lastForm;
    /** captcha id -> {phone, code} */
    private final Map<String, String[]> captchas = new ConcurrentHashMap<>();
    private final Map<String, Long> sentAt = new ConcurrentHashMap<>();
    private final Random random = new Random();

    public void start() throws Exception {
        char[] password = "changeit".toCharArray();
        System.setProperty("javax.net.ssl.trustStore", "stubs/trust.p12");
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(new FileInputStream("stubs/app.example.p12"), password);
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        server.useHttps(tls.getSocketFactory(), true);
        server.setDispatcher(this);
        server.start();
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
    }

    @Override
    public MockResponse peek() {
        return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        if ("CONNECT".equals(request.getMethod())) {
            return peek();
        }
        HttpUrl form = lastForm = HttpUrl.get("http://form/?" + request.getBody().readUtf8());
        String phone = form.queryParameter("phone");
        if (request.getPath().equals("/api/blade-system/user/send-sms-code")) {
            Long last = sentAt.get(String.valueOf(phone));
            if (phone == null || phone.isEmpty() || last != null && System.currentTimeMillis() - last < 60000) {
                return json("{\"success\":false,\"msg\":\"请勿频繁获取验证码\"}");
            }
            String code = String.format("%06d", random.nextInt(1000000));
            String captchaId = UUID.randomUUID().toString();
            captchas.put(captchaId, new String[]{phone, code});
            sentAt.put(phone, System.currentTimeMillis());
            inbox.put(phone, code);
            System.out.println("SMS to " + phone + ": " + code);
            return json("{\"success\":true,\"data\":\"" + captchaId + "\"}");
        }
        if (request.getPath().equals("/api/blade-auth/oauth/token")) {
            String[] sent = captchas.get(String.valueOf(form.queryParameter("captcha_id")));
            String openid = form.queryParameter("openid");
            if ("wx_openid".equals(form.queryParameter("grant_type")) && openid != null && !openid.isEmpty()
                    && sent != null && sent[0].equals(phone) && sent[1].equals(form.queryParameter("captcha"))) {
                captchas.remove(form.queryParameter("captcha_id"));
                String token = UUID.randomUUID().toString();
                tokens.add(token);
                return json("{\"access_token\":\"" + token + "\",\"token_type\":\"bearer\"}");
            }
            return json("{\"success\":false,\"msg\":\"验证码不正确\"}");
        }
        return new MockResponse().setResponseCode(404);
    }

    private static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json;charset=UTF-8").setBody(body);
    }
}
