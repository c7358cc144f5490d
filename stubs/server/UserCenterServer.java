// Stand-in for the app's user and payment server (AppConfig.userCenterUrl), which UserHelper reaches
// through the Retrofit interface UserService: phone sign-in with SMS codes, WeChat sign-in, logout,
// password reset, account deletion, the paid-membership query and the Alipay/WeChat order data.
// Users and sessions live in memory. No payment is ever recorded (there is no pay provider here),
// so query_user_bl_pay_info always lists none, and the order data it signs names an app no pay
// SDK on this machine accepts.
// Codes the "SMS gateway" sent can be read back with GET /debug/last_code?phone_num=<number>.
// Run: java stubs/server/UserCenterServer.java <port>
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Serves the user-center and pay endpoints over one JDK HttpServer. Every request goes through the
 * synchronized dispatch. For endpoint paths, dispatch picks a handler by path, requires
 * package_name and looks up the sessionid cookie in memory. It then turns the handler's map, or
 * the Answer it throws, into a JSON body carrying status_code and desc. Handlers share the static
 * user, session and SMS-code maps, so accounts are kept per package name and last only while the
 * process runs. Signing in sets the cookie that the session-only paths need. A phone number must
 * first be sent an SMS code before it can register, reset its password or sign in on a new device.
 */
public class UserCenterServer {

    static final int OK = 200, BAD_REQUEST = 201, DOES_NOT_EXIST = 202, EMPTY_PARAMS = 206,
            INVALID_PARAMS = 207, LOGIN_REQUIRED = 410, NEED_VERIFY_CODE = 422;

    static final String ALIPAY_APP_ID = "2021000000000000";
    static final String WECHAT_APP_ID = "wx0000000000000000";
    static final String WECHAT_MCH_ID = "1900000000";
    static final String WECHAT_API_KEY = "standinstandinstandinstandin0000";
    static final String SESSION_COOKIE = "sessionid";

    static class User {
        long id;
        String phone = "";
        String password;
        String nickname = "";
        long createTs;
        final Set<String> devices = new HashSet<>();
    }

    /** Thrown by a handler to answer with a status code and a description. */
    static class Answer extends Exception {
        final int code;

        Answer(int code, String desc) {
            super(desc);
            this.code = code;
        }
    }

    interface Endpoint {
        Map<String, Object> handle(Map<String, String> form, String pkg, User user, HttpExchange ex) throws Exception;
    }

    static final SecureRandom random = new SecureRandom();
    static final Map<String, User> users = new HashMap<>();      // package|phone or package|wx:openid
    static final Map<String, User> sessions = new HashMap<>();   // session id -> user
    static final Map<String, String> smsCodes = new HashMap<>(); // phone -> last code sent
    static final Map<String, Endpoint> endpoints = new HashMap<>();
    static final Set<String> needSession = new HashSet<>();
    static long nextUserId = 10001;
    static KeyPair alipayKey;

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        alipayKey = generator.generateKeyPair();

        endpoints.put("api/user/send_sms_verify_code/", UserCenterServer::sendSmsVerifyCode);
        endpoints.put("api/user/pre_check/", UserCenterServer::preCheck);
        endpoints.put("api/user/login/", UserCenterServer::login);
        endpoints.put("api/user/wechat_login/", UserCenterServer::wechatLogin);
        endpoints.put("api/user/logout/", UserCenterServer::logout);
        endpoints.put("api/user/reset_password/", UserCenterServer::resetPassword);
        endpoints.put("api/user/delete/", UserCenterServer::delete);
        endpoints.put("api/user/query_user_bl_pay_info/", UserCenterServer::queryPayInfo);
        endpoints.put("api/pay/app_bl_choose_recharge_type/", UserCenterServer::alipayOrder);
        endpoints.put("api/pay/app_bl_wechat_choose_recharge_type/", UserCenterServer::wechatOrder);
        endpoints.put("api/pay/alipay_sync_notify/", UserCenterServer::alipaySyncNotify);
        endpoints.put("api/user/query_wechat_config/", UserCenterServer::queryWechatConfig);
        needSession.add("api/user/logout/");
        needSession.add("api/user/delete/");
        needSession.add("api/user/query_user_bl_pay_info/");
        needSession.add("api/pay/app_bl_choose_recharge_type/");
        needSession.add("api/pay/app_bl_wechat_choose_recharge_type/");
        needSession.add("api/pay/alipay_sync_notify/");

        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", ex -> {
            try {
                dispatch(ex);
            } catch (Exception e) {
                send(ex, 500, "text/plain", String.valueOf(e));
            } finally {
                ex.close();
            }
        });
        server.start();
    }

    static synchronized void dispatch(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if ("GET".equals(ex.getRequestMethod()) && path.equals("/debug/last_code")) {
            String code = smsCodes.get(parseForm(ex.getRequestURI().getRawQuery()).get("phone_num"));
            send(ex, code == null ? 404 : 200, "text/plain", code == null ? "" : code);
            return;
        }

        String key = path.substring(1);
        Endpoint endpoint = endpoints.get(key);
        if (endpoint == null) {
            send(ex, 404, "text/plain", "not found");
            return;
        }
        if (!"POST".equals(ex.getRequestMethod())) {
            send(ex, 405, "text/plain", "method not allowed");
            return;
        }

        Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        Map<String, Object> answer;
        try {
            String pkg = require(form, "package_name");
            User user = sessions.get(sessionId(ex));
            if (needSession.contains(key) && user == null) {
                throw new Answer(LOGIN_REQUIRED, "登录已过期，请重新登录");
            }
            answer = endpoint.handle(form, pkg, user, ex);
            answer.put("status_code", OK);
            answer.putIfAbsent("desc", "成功");
        } catch (Answer a) {
            answer = new LinkedHashMap<>();
            answer.put("status_code", a.code);
            answer.put("desc", a.getMessage());
        } catch (Exception e) {
            answer = new LinkedHashMap<>();
            answer.put("status_code", BAD_REQUEST);
            answer.put("desc", "请求失败：" + e);
        }
        send(ex, 200, "application/json; charset=utf-8", toJson(answer));
    }

    // ---- user ----

    static Map<String, Object> sendSmsVerifyCode(Map<String, String> form, String pkg, User user, HttpExchange ex) throws Answer {
        String phone = requirePhone(form);
        smsCodes.put(phone, String.format("%06d", random.nextInt(1000000)));
        return desc("验证码已发送");
    }

    static Map<String, Object> preCheck(Map<String, String> form, String pkg, User user, HttpExchange ex) throws Answer {
        String phone = requirePhone(form);
        Map<String, Object> answer = new LinkedHashMap<>();
        // A registered number may sign in with its password alone; a new one needs an SMS code.
        answer.put("is_check_pass", users.containsKey(pkg + "|" + phone));
        return answer;
    }

    static Map<String, Object> login(Map<String, String> form, String pkg, User user, HttpExchange ex) throws Answer {
        String phone = requirePhone(form);
        String password = require(form, "password");
        String device = form.getOrDefault("device_uuid", "");
        User found = users.get(pkg + "|" + phone);
        if (found == null) {
            checkCode(phone, form.get("verify_code"), "注册需要短信验证码");
            found = newUser();
            found.phone = phone;
            found.password = password;
            users.put(pkg + "|" + phone, found);
        } else {
            if (!found.password.equals(password)) {
                throw new Answer(INVALID_PARAMS, "手机号或密码错误");
            }
            // A device this account has not signed in from needs an SMS code.
            if (!found.devices.contains(device)) {
                checkCode(phone, form.get("verify_code"), "在新设备上登录，请输入短信验证码");
            }
        }
        return signedIn(found, device, ex);
    }

    static Map<String, Object> wechatLogin(Map<String, String> form, String pkg, User user, HttpExchange ex) throws Answer {
        // No WeChat service to trade the code for an openid here: the code itself stands for it.
        String code = require(form, "code");
        User found = users.get(pkg + "|wx:" + code);
        if (found == null) {
            found = newUser();
            found.nickname = "微信用户" + code.substring(Math.max(0, code.length() - 4));
            users.put(pkg + "|wx:" + code, found);
        }
        Map<String, Object> answer = signedIn(found, form.getOrDefault("device_uuid", ""), ex);
        answer.put("wechat_nickname", found.nickname);
        return answer;
    }

    static Map<String, Object> logout(Map<String, String> form, String pkg, User user, HttpExchange ex) {
        sessions.remove(sessionId(ex));
        return desc("已退出登录");
    }

    static Map<String, Object> resetPassword(Map<String, String> form, String pkg, User user, HttpExchange ex) throws Answer {
        String phone = requirePhone(form);
        String password = require(form, "password");
        User found = users.get(pkg + "|" + phone);
        if (found == null) {
            throw new Answer(DOES_NOT_EXIST, "该手机号尚未注册");
        }
        checkCode(phone, form.get("verify_code"), "重置密码需要短信验证码");
        found.password = password;
        return desc("密码已重置");
    }

    static Map<String, Object> delete(Map<String, String> form, String pkg, User user, HttpExchange ex) {
        users.values().removeIf(u -> u == user);
        sessions.values().removeIf(u -> u == user);
        return desc("账号已注销");
    }

    static Map<String, Object> queryPayInfo(Map<String, String> form, String pkg, User user, HttpExchange ex) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("pay_history_list", new ArrayList<>());
        answer.put("now_ts", System.currentTimeMillis() / 1000L);
        return answer;
    }

    static Map<String, Object> queryWechatConfig(Map<String, String> form, String pkg, User user, HttpExchange ex) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("appid", WECHAT_APP_ID);
        return answer;
    }

    // ---- pay ----

    static Map<String, Object> alipayOrder(Map<String, String> form, String pkg, User user, HttpExchange ex) throws Exception {
        String[] order = requireOrder(form);
        String bizContent = "{\"out_trade_no\":\"" + newTradeNo() + "\",\"total_amount\":\"" + order[2]
                + "\",\"subject\":\"" + jsonEscape(order[0]) + "\",\"product_code\":\"QUICK_MSECURITY_PAY\"}";
        Map<String, String> params = new TreeMap<>();
        params.put("app_id", ALIPAY_APP_ID);
        params.put("biz_content", bizContent);
        params.put("charset", "utf-8");
        params.put("format", "json");
        params.put("method", "alipay.trade.app.pay");
        params.put("sign_type", "RSA2");
        params.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        params.put("version", "1.0");

        Signature signer = Signature.getInstance("SHA256withRSA");
        // main generates this private key afresh on each start, so it matches no public key on
        // record with Alipay, while real Alipay app payments are checked against the key the
        // merchant registered.
        signer.initSign(alipayKey.getPrivate());
        signer.update(join(params, false).getBytes(StandardCharsets.UTF_8));
        params.put("sign", Base64.getEncoder().encodeToString(signer.sign()));

        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("pay_url", join(params, true));
        return answer;
    }

    static Map<String, Object> wechatOrder(Map<String, String> form, String pkg, User user, HttpExchange ex) throws Exception {
        requireOrder(form);
        Map<String, String> params = new TreeMap<>();
        params.put("appid", WECHAT_APP_ID);
        params.put("partnerid", WECHAT_MCH_ID);
        // Real WeChat Pay hands out the prepayid from its unified-order call, but here it is built
        // locally, so WeChat holds no order under it.
        params.put("prepayid", "wx" + newTradeNo());
        params.put("package", "Sign=WXPay");
        params.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
        params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000L));
        byte[] md5 = MessageDigest.getInstance("MD5")
                .digest((join(params, false) + "&key=" + WECHAT_API_KEY).getBytes(StandardCharsets.UTF_8));
        StringBuilder sign = new StringBuilder();
        for (byte b : md5) {
            sign.append(String.format("%02X", b));
        }

        Map<String, Object> answer = new LinkedHashMap<>(params);
        answer.put("timestamp", Long.parseLong(params.get("timestamp")));
        answer.put("sign", sign.toString());
        return answer;
    }

    static Map<String, Object> alipaySyncNotify(Map<String, String> form, String pkg, User user, HttpExchange ex) throws Answer {
        require(form, "alipay_result");
        // Only Alipay's own notice could record a purchase, and none arrives here.
        return desc("已收到，支付结果以支付宝通知为准");
    }

    // ---- helpers ----

    static User newUser() {
        User user = new User();
        user.id = nextUserId++;
        user.createTs = System.currentTimeMillis() / 1000L;
        return user;
    }

    static Map<String, Object> signedIn(User user, String device, HttpExchange ex) {
        if (device.isEmpty() || !user.devices.contains(device)) {
            device = UUID.randomUUID().toString();
            user.devices.add(device);
        }
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, user);
        ex.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + sid + "; Path=/; HttpOnly");

        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("user_id", user.id);
        answer.put("device_uuid", device);
        answer.put("phone_num", user.phone);
        answer.put("head_img_url", "");
        answer.put("create_ts", user.createTs);
        answer.put("now_ts", System.currentTimeMillis() / 1000L);
        return answer;
    }

    static void checkCode(String phone, String code, String askDesc) throws Answer {
        if (code == null || code.isEmpty()) {
            throw new Answer(NEED_VERIFY_CODE, askDesc);
        }
        if (!code.equals(smsCodes.get(phone))) {
            throw new Answer(INVALID_PARAMS, "验证码错误");
        }
        smsCodes.remove(phone);
    }

    static String require(Map<String, String> form, String name) throws Answer {
        String value = form.get(name);
        if (value == null || value.isEmpty()) {
            throw new Answer(EMPTY_PARAMS, "缺少参数：" + name);
        }
        return value;
    }

    static String requirePhone(Map<String, String> form) throws Answer {
        String phone = require(form, "phone_num");
        if (!phone.matches("1\\d{10}")) {
            throw new Answer(INVALID_PARAMS, "手机号格式不正确");
        }
        return phone;
    }

    /** name, days, price of a recharge request. */
    static String[] requireOrder(Map<String, String> form) throws Answer {
        require(form, "recharge_type");
        String name = require(form, "recharge_name");
        String days = require(form, "recharge_days");
        String price = require(form, "recharge_price");
        try {
            if (Integer.parseInt(days) <= 0 || Double.parseDouble(price) <= 0) {
                throw new NumberFormatException();
            }
        } catch (NumberFormatException e) {
            throw new Answer(INVALID_PARAMS, "充值时长或金额不正确");
        }
        return new String[]{name, days, String.format("%.2f", Double.parseDouble(price))};
    }

    static Map<String, Object> desc(String desc) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("desc", desc);
        return answer;
    }

    static String newTradeNo() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%06d", random.nextInt(1000000));
    }

    static String sessionId(HttpExchange ex) {
        List<String> headers = ex.getRequestHeaders().get("Cookie");
        if (headers != null) {
            for (String header : headers) {
                for (String part : header.split(";")) {
                    String[] kv = part.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals(SESSION_COOKIE)) {
                        return kv[1];
                    }
                }
            }
        }
        return "";
    }

    static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        if (body == null || body.isEmpty()) {
            return form;
        }
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return form;
    }

    static String join(Map<String, String> params, boolean encode) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=')
                    .append(encode ? URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8) : e.getValue());
        }
        return sb.toString();
    }

    static String toJson(Object value) {
        if (value instanceof Map) {
            StringBuilder sb = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                if (sb.length() > 1) {
                    sb.append(',');
                }
                sb.append('"').append(jsonEscape(String.valueOf(e.getKey()))).append("\":").append(toJson(e.getValue()));
            }
            return sb.append('}').toString();
        }
        if (value instanceof List) {
            StringBuilder sb = new StringBuilder("[");
            for (Object item : (List<?>) value) {
                if (sb.length() > 1) {
                    sb.append(',');
                }
                sb.append(toJson(item));
            }
            return sb.append(']').toString();
        }
        if (value instanceof Number || value instanceof Boolean) {
            return String.valueOf(value);
        }
        return value == null ? "null" : "\"" + jsonEscape(String.valueOf(value)) + "\"";
    }

    static String jsonEscape(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
