// Stand-in for the app's backend (accounts, VIP prices / activity / coupons / card, orders, ad, switch, support and
// update configuration) and for the third-party HTTP APIs the app calls (NetEase SMS code and one-click check, WeChat
// OAuth): a small in-memory server on the JDK's HttpServer; configuration comes from stubs/backend-data.json.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class BackendServer {

    /** 配置文件，相对工作目录（在仓库根目录运行） */
    public static final String DATA_FILE = "stubs/backend-data.json";

    private static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private static final Map<String, Order> orders = new ConcurrentHashMap<>();
    /** 微信 access_token → openid */
    private static final Map<String, String> wechatTokens = new ConcurrentHashMap<>();
    private static final AtomicLong nextId = new AtomicLong(1);
    private static HttpServer server;
    private static JsonObject data;

    private BackendServer() {
    }

    /** 在本机回环地址的 port 端口启动；已启动时什么也不做 */
    public static synchronized void start(int port) {
        if (delegate("start", int.class, port) || server != null) {
            return;
        }
        try {
            data = GSON.fromJson(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8), JsonObject.class);
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", BackendServer::handle);
        server.start();
    }

    /** 停止并清空账号和订单 */
    public static synchronized void stop() {
        if (delegate("stop", null, null)) {
            return;
        }
        if (server != null) {
            server.stop(0);
            server = null;
        }
        accounts.clear();
        orders.clear();
        wechatTokens.clear();
    }

    /** 把订单标记为已支付，下单用户成为会员（只有测试自己调用） */
    public static void markOrderPaid(String orderNo) {
        if (delegate("markOrderPaid", String.class, orderNo)) {
            return;
        }
        Order order = orders.computeIfAbsent(orderNo, k -> new Order());
        order.paid = true;
        for (Account account : accounts.values()) {
            if (Objects.equals(account.username, order.username) || Objects.equals(account.id, order.userId)) {
                JsonObject goods = goods(order.vipPriceId);
                account.isVip = 1;
                account.vipType = goods != null && goods.has("vipType") ? goods.get("vipType").getAsString() : "1";
                account.vipDay = goods != null && goods.has("days") ? goods.get("days").getAsString() : "";
                account.orderNo = orderNo;
            }
        }
    }

    /**
     * Robolectric 的每个沙箱各自重新加载本类；这时调用转给系统类加载器里的那一份，
     * 所有沙箱共用一个服务器和一份账号、订单状态。转出去了返回 true。
     */
    private static boolean delegate(String method, Class<?> type, Object arg) {
        Class<?> shared;
        try {
            shared = Class.forName(BackendServer.class.getName(), true, ClassLoader.getSystemClassLoader());
        } catch (ClassNotFoundException e) {
            return false;
        }
        if (shared == BackendServer.class) {
            return false;
        }
        try {
            if (type == null) {
                shared.getMethod(method).invoke(null);
            } else {
                shared.getMethod(method, type).invoke(null, arg);
            }
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        Map<String, String> p = params(exchange);
        Object body;
        int status = 200;
        try {
            body = answer(path, p);
        } catch (RuntimeException e) {
            body = result(500, String.valueOf(e), null);
            status = 500;
        }
        if (body == null) {
            body = result(404, "not found: " + path, null);
            status = 404;
        }
        boolean html = body instanceof String;
        byte[] bytes = (html ? (String) body : GSON.toJson(body)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", (html ? "text/html" : "application/json") + ";charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Object answer(String path, Map<String, String> p) {
        switch (path) {
            case "api/doRegisterOnNew":
                return register(p);
            case "api/doLoginOnNew": {
                Account account = accounts.get(p.getOrDefault("username", ""));
                if (account == null) {
                    return result(0, "账号不存在", null);
                }
                // loginType 6 是验证码登录：验证码已由 App 校验，不比对密码
                if (!"6".equals(p.get("loginType")) && !Objects.equals(account.password, p.get("pwd"))) {
                    return result(0, "密码错误", null);
                }
                // 用户信息里的 loginType 是这次登录的方式
                account.loginType = p.getOrDefault("loginType", account.loginType);
                return result(200, "登录成功", account);
            }
            case "api/updatePswOnNew": {
                Account account = accounts.get(p.getOrDefault("username", ""));
                if (account == null || !Objects.equals(account.password, p.get("oldPsw"))) {
                    return result(0, account == null ? "账号不存在" : "原密码错误", null);
                }
                account.password = p.get("newPsw");
                return result(200, "修改成功", account);
            }
            case "api/delAccount": {
                Account account = accounts.get(p.getOrDefault("username", ""));
                if (account == null) {
                    return result(0, "注销失败", null);
                }
                accounts.remove(account.username);
                return result(200, "注销成功", null);
            }
            case "api/userIsVip": {
                Account account = accounts.get(p.getOrDefault("username", ""));
                return account != null && account.isVip == 1 ? result(200, "会员", null) : result(0, "非会员", null);
            }
            case "api/appIsRenew": {
                JsonObject update = data.getAsJsonObject("update");
                boolean newer = update.get("versionCode").getAsInt() > Integer.parseInt(p.getOrDefault("versionCode", "0"));
                return newer ? result(200, "有新版本", update) : result(0, "已是最新版本", null);
            }
            case "api/queryAdIdByPackage": {
                JsonObject ad = data.getAsJsonObject("adConfig").deepCopy();
                ad.addProperty("code", 200);
                return ad;
            }
            case "api/queryVipPriceByKey":
                return result(200, "", data.get("vipGoods"));
            case "api/vip/queryVipCardConfig":
                return result(200, "", data.get("vipCard"));
            case "api/vip/queryActivityConfig": {
                Map<String, Object> r = result(200, "", data.get("activity"));
                r.put("couponList", data.get("coupons"));
                return r;
            }
            case "api/querySwitchConfig":
                return result(200, "", data.get("switchConfig"));
            case "api/querySupportConfig":
                return result(200, "", data.get("support"));
            case "wxPayOnConfig/createOrderOnPackageName": {
                createOrder(p, "code");
                JsonObject wechat = data.getAsJsonObject("wechatPay");
                Map<String, Object> pay = new LinkedHashMap<>();
                pay.put("appId", wechat.get("appId").getAsString());
                pay.put("partnerId", wechat.get("partnerId").getAsString());
                pay.put("prepayId", "wx" + randomDigits(20));
                pay.put("packageValue", "Sign=WXPay");
                pay.put("nonceStr", randomDigits(16));
                pay.put("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
                pay.put("sign", randomDigits(32));
                Map<String, Object> r = result(200, "下单成功", null);
                r.put("data", pay);
                return r;
            }
            case "wxPayOnConfig/queryOrderStatusOnPackageName": {
                Order order = orders.get(p.getOrDefault("orderCode", ""));
                if (order == null) {
                    return result(0, "订单不存在", null);
                }
                Map<String, Object> r = result(200, "", null);
                r.put("data", Map.of("trade_state", order.paid ? "SUCCESS" : "NOTPAY"));
                return r;
            }
            case "wxPayOnConfig/viewNewOnLoading":
                return payPage(createOrder(p, "code"), p);
            case "orderApi/getOrderStatus": {
                // 查询的订单号服务端还没见过时，记为该用户的未支付订单
                Order order = createOrder(p, "orderNo");
                Map<String, Object> r = result(200, "", null);
                r.put("data", order.paid ? 2 : 1);
                return r;
            }
            case "sms/sendcode.action": {
                String mobile = p.getOrDefault("mobile", "");
                if (mobile.isEmpty()) {
                    Map<String, Object> r = result(414, "mobile is empty", null);
                    r.put("desc", "手机号为空");
                    return r;
                }
                // No message is sent and no AppKey, Nonce, CurTime or CheckSum header is checked,
                // unlike NetEase's sendcode.action, which authenticates the request and texts the
                // code to the number.
                return result(200, "sent", randomDigits(Integer.parseInt(p.getOrDefault("codeLen", "6"))));
            }
            case "v1/oneclick/check":
                // 没有运营商，本服务从未签发过一键登录 token
                return result(400, "token 无效", null);
            case "sns/oauth2/access_token": {
                String code = p.getOrDefault("code", "");
                if (code.isEmpty()) {
                    return Map.of("errcode", 40029, "errmsg", "invalid code");
                }
                // Ignores appid, secret and grant_type, lets the same code be exchanged again, and
                // leaves out refresh_token and scope, unlike WeChat's access_token endpoint, which
                // checks the app's credentials, accepts each code once and returns both.
                String token = randomDigits(32);
                wechatTokens.put(token, "wx_" + code);
                return Map.of("access_token", token, "expires_in", 7200, "openid", "wx_" + code);
            }
            case "sns/userinfo": {
                String openid = wechatTokens.get(p.getOrDefault("access_token", ""));
                if (openid == null || !openid.equals(p.get("openid"))) {
                    return Map.of("errcode", 40001, "errmsg", "invalid credential");
                }
                // Only the openid and a fixed nickname come back, unlike WeChat's userinfo, which
                // also returns sex, province, city, country, headimgurl and privilege.
                return Map.of("openid", openid, "nickname", "微信用户");
            }
            default:
                return null;
        }
    }

    private static synchronized Object register(Map<String, String> p) {
        String username = p.getOrDefault("username", "");
        if (username.isEmpty()) {
            return result(0, "用户名不能为空", null);
        }
        if (accounts.containsKey(username)) {
            return result(1, "账号已存在", null);
        }
        Account account = new Account();
        account.id = String.valueOf(nextId.getAndIncrement());
        account.username = username;
        account.password = p.get("pwd");
        account.nickName = p.getOrDefault("nickName", username);
        account.loginType = p.get("loginType");
        accounts.put(username, account);
        return result(200, "注册成功", account);
    }

    private static Order createOrder(Map<String, String> p, String orderKey) {
        return orders.computeIfAbsent(p.getOrDefault(orderKey, ""), k -> {
            Order order = new Order();
            order.username = p.get("username");
            order.userId = p.containsKey("userid") ? p.get("userid") : p.get("userId");
            order.vipPriceId = p.get("vipPriceId");
            return order;
        });
    }

    private static String payPage(Order order, Map<String, String> p) {
        JsonObject goods = goods(order.vipPriceId);
        String price = goods == null ? "" : goods.get("productPrice").getAsString();
        String code = p.getOrDefault("code", "");
        String link = "alipay".equals(p.get("type"))
                ? "alipays://platformapi/startapp?saId=10000007&orderNo=" + code
                : "weixin://wap/pay?prepayid=wx" + code;
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>订单支付</title></head><body>"
                + "<h3>" + escape(p.getOrDefault("name", "")) + "</h3>"
                + "<p>订单号：" + escape(code) + "</p><p>金额：￥" + escape(price) + "</p>"
                + "<a id=\"pay\" href=\"" + escape(link) + "\">去支付</a>"
                + "<script>if (window.AndroidJs) AndroidJs.hideLoadingDialog();"
                + "location.href = document.getElementById('pay').href;</script>"
                + "</body></html>";
    }

    private static JsonObject goods(String id) {
        for (JsonElement goods : data.getAsJsonArray("vipGoods")) {
            if (goods.getAsJsonObject().get("id").getAsString().equals(id)) {
                return goods.getAsJsonObject();
            }
        }
        return null;
    }

    private static Map<String, Object> result(int code, String msg, Object obj) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("code", code);
        r.put("msg", msg);
        if (obj != null) {
            r.put("obj", obj);
        }
        return r;
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> p = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), p);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.contains("x-www-form-urlencoded")) {
            parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        }
        return p;
    }

    private static void parse(String encoded, Map<String, String> p) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int i = pair.indexOf('=');
            String key = i < 0 ? pair : pair.substring(0, i);
            String value = i < 0 ? "" : pair.substring(i + 1);
            p.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static String randomDigits(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** 账号：密码为客户端提交的摘要，不随用户信息返回 */
    private static final class Account {
        String id;
        String username;
        transient String password;
        String nickName;
        String loginType;
        int isVip;
        String vipType = "";
        String vipDay = "";
        String orderNo = "";
    }

    private static final class Order {
        String username;
        String userId;
        String vipPriceId;
        boolean paid;
    }
}
