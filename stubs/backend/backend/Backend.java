// Stands in for the SDK's servers: every URL the code calls reaches it through the JVM proxy settings that start() sets.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;

/**
 * One dispatcher behind an http and an https (CONNECT tunnel) MockWebServer. Each tunnel gets a
 * certificate for the host it was opened to, signed by a root the JVM's trust store holds.
 */
public final class Backend extends Dispatcher {

    /** A minor whose counted play time passes this gets "continue": false from the health reports. */
    public static final long PLAY_LIMIT_MS = 90 * 60 * 1000L;

    public static final class User {
        public String account, password, guid, token, name, realName, idCard = "";
        public int age;
        public BigDecimal balance = BigDecimal.ZERO;
        public long playedMs, lastReport;
        final List<Voucher> vouchers = new ArrayList<>();
    }

    public static final class Voucher {
        public String id, name, value, endTime;
    }

    public static final class Order {
        public String orderNo, payTypeId, goodsName, createTime;
        public User user;
        public BigDecimal amount, realAmount;
        /** 1 unpaid, 2 paid. */
        public int status = 1;
        public boolean recharge;
    }

    // pay_type_id, pay_name, class_name, payment_type, data_type, is_account_balance; the id's first digit is the platform
    private static final String[][] CHANNELS = {
            {"31", "支付宝", "Alipay", "1", "1", "0"}, {"32", "支付宝网页支付", "Alipay", "1", "5", "0"},
            {"33", "微信支付", "Wechat", "2", "2", "0"}, {"34", "余额", "Balance", "3", "3", "1"},
            {"35", "银联支付", "Unionpay", "5", "1", "0"},
            {"41", "支付宝扫码", "Alipay", "1", "4", "0"}, {"42", "微信扫码", "Wechat", "2", "4", "0"},
            {"44", "余额", "Balance", "3", "3", "1"}};
    // id, goods_price, discount (percent off), discount_price
    private static final String[][] GOODS = {{"1", "6.00", "0", "6.00"}, {"2", "30.00", "0", "30.00"},
            {"3", "98.00", "10", "88.20"}, {"4", "328.00", "10", "295.20"}};
    private static final String PLUGIN_APP_ID = "1500000001";
    private static final String PLUGIN_KEY = "7d1f0c9a3be24e58";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Backend INSTANCE = new Backend();
    private static boolean tamperNext;
    private static final ThreadLocal<String> tunnelHost = new ThreadLocal<>();
    private static final Map<String, SSLSocketFactory> hostSockets = new ConcurrentHashMap<>();
    private static final Logger LOG = Logger.getLogger(MockWebServer.class.getName());
    private static HeldCertificate root;
    private static MockWebServer http, https;

    private static final List<User> users = new CopyOnWriteArrayList<>();
    private static final Map<String, Order> orders = new LinkedHashMap<>();
    private static final Map<String, Object[]> versions = new HashMap<>();
    private static final List<Map<String, String>> reports = new CopyOnWriteArrayList<>();
    private static final List<String> requests = new CopyOnWriteArrayList<>();
    private static final List<String> overTls = new CopyOnWriteArrayList<>();
    private static volatile long answerDelayMs;
    private static final Map<String, Map<String, String>> sent = new ConcurrentHashMap<>();
    private static boolean emulatorOn;
    private static User emulatorUser;
    private static int seq;

    private Backend() {
    }

    /** Starts both servers once and points the JVM's proxy and trust store at them. */
    public static synchronized void start() {
        if (http != null) {
            return;
        }
        LOG.setLevel(Level.WARNING);
        try {
            root = new HeldCertificate.Builder().certificateAuthority(0).commonName("backend stand-in").build();
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(null, null);
            store.setCertificateEntry("backend", root.certificate());
            File file = File.createTempFile("backend", ".p12");
            file.deleteOnExit();
            try (OutputStream out = new FileOutputStream(file)) {
                store.store(out, "backend".toCharArray());
            }
            System.setProperty("javax.net.ssl.trustStore", file.getAbsolutePath());
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            System.setProperty("javax.net.ssl.trustStorePassword", "backend");
            http = new MockWebServer();
            http.setDispatcher(INSTANCE);
            http.start(InetAddress.getByName("127.0.0.1"), 0);
            https = new MockWebServer();
            https.setDispatcher(INSTANCE);
            https.useHttps(new TunnelSocketFactory(), true);
            https.setProtocols(Collections.singletonList(Protocol.HTTP_1_1));
            https.start(InetAddress.getByName("127.0.0.1"), 0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(http.getPort()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(https.getPort()));
        System.setProperty("http.nonProxyHosts", "");
    }

    public static synchronized void reset() {
        users.clear();
        orders.clear();
        versions.clear();
        reports.clear();
        requests.clear();
        overTls.clear();
        answerDelayMs = 0;
        sent.clear();
        emulatorOn = false;
        emulatorUser = null;
    }

    public static synchronized User addUser(String account, String password, int age, String idCard) {
        User u = new User();
        u.account = account;
        u.name = account;
        u.password = md5(password);
        u.age = age;
        u.idCard = idCard == null ? "" : idCard;
        u.guid = String.valueOf(100000 + users.size() + 1);
        u.token = UUID.randomUUID().toString().replace("-", "");
        users.add(u);
        return u;
    }

    /** The emulator's signed-in user; null means the emulator runs with nobody signed in. Until called, no emulator answers. */
    public static synchronized void signInEmulator(User user) {
        emulatorOn = true;
        emulatorUser = user;
    }

    public static synchronized void credit(User user, String amount) {
        user.balance = user.balance.add(new BigDecimal(amount));
    }

    public static synchronized Voucher addVoucher(User user, String name, String value) {
        Voucher v = new Voucher();
        v.id = String.valueOf(++seq);
        v.name = name;
        v.value = new BigDecimal(value).setScale(2, RoundingMode.HALF_UP).toPlainString();
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_MONTH, 30);
        v.endTime = new SimpleDateFormat("yyyy-MM-dd").format(end.getTime());
        user.vouchers.add(v);
        return v;
    }

    /** Marks an order paid; a paid recharge order credits its user. */
    /** The next answer of the signed pay plugin request is changed after it was signed. */
    public static synchronized void tamperNextSigned() {
        tamperNext = true;
    }

    public static synchronized void markPaid(String orderNo) {
        Order o = orders.get(orderNo);
        if (o.status != 2 && o.recharge) {
            o.user.balance = o.user.balance.add(o.amount);
        }
        o.status = 2;
    }

    public static synchronized Order lastOrder() {
        Order last = null;
        for (Order o : orders.values()) {
            last = o;
        }
        return last;
    }

    public static synchronized void setLatestVersion(String packageName, int versionCode, byte[] apk) {
        versions.put(packageName, new Object[]{versionCode, apk});
    }

    /** The 10-minute reports received, each as its query parameters. */
    public static List<Map<String, String>> reports() {
        return reports;
    }

    /** Paths of the requests received, in order (CONNECT excluded). */
    public static List<String> requests() {
        return requests;
    }

    /** Paths of the requests that came through a TLS tunnel, in order. */
    public static List<String> overTls() {
        return overTls;
    }

    /** Every later answer waits this long before its headers, as on a slow network. */
    public static void answerAfter(long millis) {
        answerDelayMs = millis;
    }

    /** The parameters (query and form) of the last request to a path. */
    public static Map<String, String> sent(String path) {
        return sent.get(path);
    }

    @Override
    public MockResponse peek() {
        // Every tunnel is switched to TLS after its answer here, where OkHttp's default Dispatcher
        // peek gives KEEP_OPEN and MockWebServer would keep the tunnel as plain HTTP.
        return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String target = request.getRequestLine().split(" ")[1];
        if ("CONNECT".equals(request.getMethod())) {
            tunnelHost.set(target.substring(0, target.lastIndexOf(':')));
            return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
        }
        HttpUrl url = HttpUrl.get(target.startsWith("/") ? "http://" + request.getHeader("Host") + target : target);
        String body = request.getBody().readUtf8();
        Map<String, String> p = new LinkedHashMap<>();
        for (String name : url.queryParameterNames()) {
            p.put(name, url.queryParameter(name));
        }
        if (body.contains("=") && !"plugin.pay.example".equals(url.host())) {
            p.putAll(form(body));
        }
        requests.add(url.encodedPath());
        if (request.getHandshake() != null) {
            overTls.add(url.encodedPath());
        }
        sent.put(url.encodedPath(), p);
        synchronized (Backend.class) {
            try {
                return answer(url, p, body).setHeadersDelay(answerDelayMs, TimeUnit.MILLISECONDS);
            } catch (RuntimeException | GeneralSecurityException e) {
                return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
            }
        }
    }

    private static MockResponse answer(HttpUrl url, Map<String, String> p, String body) throws GeneralSecurityException {
        String host = url.host();
        String path = url.encodedPath();
        if (path.endsWith(".png")) {
            return png(path);
        }
        if (path.startsWith("/bs/download/")) {
            Object[] v = versions.get(path.substring(13, path.length() - 4));
            return v == null ? new MockResponse().setResponseCode(404)
                    : new MockResponse().setHeader("Content-Type", "application/vnd.android.package-archive")
                    .setBody(new Buffer().write((byte[]) v[1]));
        }
        if ("plugin.pay.example".equals(host)) {
            return plugin(path, body);
        }
        User u = user(p.get("token"), p.get("guid"));
        switch (path.substring(path.lastIndexOf('/') + 1)) {
            case "sdk_userinfo":
                if (!emulatorOn) {
                    return new MockResponse().setResponseCode(404);
                }
                return new MockResponse().setBody(GSON.toJson(map("token", emulatorUser == null ? "" : emulatorUser.token,
                        "guid", emulatorUser == null ? "" : emulatorUser.guid)));
            case "check_token.html":
                u = user(p.get("bs_token"), p.get("bs_guid"));
                return u == null ? json(false, "登录已失效，请重新登录", null) : json(true, "验证成功", userResult(u));
            case "login.html":
                for (User each : users) {
                    if (each.account.equals(p.get("account")) && each.password.equalsIgnoreCase(String.valueOf(p.get("password")))) {
                        return json(true, "登录成功", userResult(each));
                    }
                }
                return json(false, "账号或密码错误", null);
            case "sdk_upgrade":
                return upgrade(host, p);
            case "sdk_acu":
                reports.add(p);
                return json(true, "", null);
            case "healthy_report":
            case "healthy_report_without_cumulate_play_time":
                return health(path.endsWith("healthy_report"), p);
            case "getOrderStatus":
                Order o = orders.get(p.get("orderNo"));
                return o == null ? json(false, "订单不存在", map("orderNo", p.get("orderNo"), "status", 0))
                        : json(true, o.status == 2 ? "支付成功" : "订单未支付", map("orderNo", o.orderNo, "status", o.status));
            case "aliAppCallback.html":
                for (Order each : orders.values()) {
                    if (p.get("payData") != null && p.get("payData").contains(each.orderNo)) {
                        return each.status == 2 ? json(true, "支付成功", null) : json(false, "订单未支付", null);
                    }
                }
                return json(false, "订单不存在", null);
            case "h5pay.html":
                return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                        .setBody("<html><head><title>微信支付</title></head><body>" + p.get("orderNo") + "</body></html>");
            case "ucenterConfig.html":
                return "tikectRule".equals(p.get("name"))
                        ? json(true, "", "<p>1. 代金券仅限本游戏内使用。</p><p>2. 每笔订单限用一张，不找零、不可提现。</p><p>3. 过期自动作废。</p>")
                        : json(false, "配置不存在", null);
            case "payRechargeGoods.html":
                List<Object> goods = new ArrayList<>();
                for (String[] g : GOODS) {
                    goods.add(map("id", g[0], "name", g[1].replace(".00", "") + "元", "goods_price", g[1], "goods_price_text", "¥" + g[1],
                            "discount", g[2], "discount_price", g[3], "discount_price_text", "0".equals(g[2]) ? "" : "优惠价¥" + g[3]));
                }
                return json(true, "", goods);
            case "payChannelList.html":
                List<Object> list = new ArrayList<>();
                for (String[] c : CHANNELS) {
                    if (c[0].startsWith(String.valueOf(p.get("platform_type"))) && ("2".equals(p.get("use_type")) || "0".equals(c[5]))) {
                        String icon = "https://" + host + "/static/pay_" + c[0];
                        list.add(map("pay_type_id", c[0], "pay_name", c[1], "class_name", c[2], "payment_type", c[3], "data_type", c[4],
                                "is_account_balance", c[5], "discount", "0", "discount_price_text", "",
                                "img_icon", icon + ".png", "img_icon2", icon + "_2.png"));
                    }
                }
                return u == null ? expired() : json(true, "", list);
        }
        if (u == null) {
            return expired();
        }
        switch (path.substring(path.lastIndexOf('/') + 1)) {
            case "userRowInfo.html":
                return json(true, "", map("accountBalance", money(u.balance), "bindBsCoin", money(u.balance)));
            case "modifyUserNamePwd.html":
                if (p.get("userName") == null && p.get("userPwd") == null) {
                    return json(false, "没有要修改的内容", null);
                }
                if (p.get("userName") != null) {
                    u.name = p.get("userName");
                }
                if (p.get("userPwd") != null) {
                    u.password = p.get("userPwd");
                }
                return json(true, "修改成功", null);
            case "checkIdCard.html":
                String id = String.valueOf(p.get("id_number"));
                if (p.get("real_name") == null || p.get("real_name").isEmpty() || !id.matches("\\d{17}[\\dXx]")) {
                    return json(false, "姓名或身份证号码不正确", null);
                }
                u.realName = p.get("real_name");
                u.idCard = id;
                u.age = ageOf(id);
                return json(true, "认证成功", null);
            case "payTicketList.html":
                List<Object> tickets = new ArrayList<>();
                for (Voucher v : u.vouchers) {
                    tickets.add(map("id", v.id, "name", v.name, "value", v.value, "end_time", v.endTime));
                }
                return json(true, "", page(tickets, p));
            case "payRecordList.html":
                List<Object> records = new ArrayList<>();
                for (Order o : orders.values()) {
                    if (o.user == u) {
                        records.add(0, map("orderNo", o.orderNo, "goods_name", o.goodsName, "amount", money(o.amount),
                                "real_amount", money(o.realAmount), "status", o.status, "status_text", o.status == 2 ? "已支付" : "未支付",
                                "pay_name", channel(o.payTypeId)[1], "create_time", o.createTime));
                    }
                }
                return json(true, "", page(records, p));
            case "createOrder":
                return createOrder(host, u, p);
            case "createRechargeOrder":
                return createRechargeOrder(host, u, p);
        }
        return new MockResponse().setResponseCode(404).setBody("no such path: " + path);
    }

    private static MockResponse createOrder(String host, User u, Map<String, String> p) {
        String[] c = channel(p.get("pay_type"));
        if (c == null) {
            return json(false, "请选择支付方式", null);
        }
        BigDecimal amount = new BigDecimal(p.get("goods_price")).multiply(new BigDecimal(p.get("goods_nums")));
        Voucher voucher = null;
        for (Voucher v : u.vouchers) {
            if (v.id.equals(p.get("prop_id"))) {
                voucher = v;
            }
        }
        BigDecimal real = amount.subtract(voucher == null ? BigDecimal.ZERO : new BigDecimal(voucher.value)).max(BigDecimal.ZERO);
        boolean balance = "1".equals(c[5]);
        if (balance && u.balance.compareTo(real) < 0) {
            return json(false, "余额不足", null);
        }
        u.vouchers.remove(voucher);
        Order o = order(u, c, amount, real, p.get("goods_name"), false);
        if (balance || real.signum() == 0) {
            u.balance = u.balance.subtract(real);
            o.status = 2;
        }
        return json(true, balance ? "支付成功" : "下单成功", orderResult(host, o, c));
    }

    private static MockResponse createRechargeOrder(String host, User u, Map<String, String> p) {
        String[] c = channel(p.get("payType"));
        if (c == null || "1".equals(c[5])) {
            return json(false, "请选择支付方式", null);
        }
        BigDecimal price = null;
        if ("-1".equals(p.get("goods_id"))) {
            price = new BigDecimal(p.get("custom_price"));
        }
        for (String[] g : GOODS) {
            if (g[0].equals(p.get("goods_id"))) {
                price = new BigDecimal("0".equals(g[2]) ? g[1] : g[3]);
            }
        }
        if (price == null || price.signum() <= 0) {
            return json(false, "请选择充值金额", null);
        }
        BigDecimal amount = price.multiply(new BigDecimal(p.get("goods_nums")));
        return json(true, "下单成功", orderResult(host, order(u, c, amount, amount, "余额充值", true), c));
    }

    private static Order order(User u, String[] c, BigDecimal amount, BigDecimal real, String goodsName, boolean recharge) {
        Order o = new Order();
        o.createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        o.orderNo = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", ++seq);
        o.user = u;
        o.payTypeId = c[0];
        o.goodsName = goodsName;
        o.amount = amount;
        o.realAmount = real;
        o.recharge = recharge;
        orders.put(o.orderNo, o);
        return o;
    }

    private static Map<String, Object> orderResult(String host, Order o, String[] c) {
        String payData;
        if (c[0].startsWith("4")) {
            payData = "https://" + host + "/v1/order/qrcode.png?orderNo=" + o.orderNo;
        } else if ("5".equals(c[4])) {
            payData = GSON.toJson(pluginForm(host, o));
        } else if ("Wechat".equals(c[2])) {
            payData = GSON.toJson(map("mwebUrl", "https://" + host + "/v1/order/h5pay.html?orderNo=" + o.orderNo));
        } else {
            payData = "out_trade_no=" + o.orderNo + "&total_amount=" + money(o.realAmount) + "&subject=" + enc(o.goodsName);
            payData += "&sign=" + md5(payData + PLUGIN_KEY);
        }
        return map("orderNo", o.orderNo, "realAmount", money(o.realAmount), "payData", payData, "refererUrl", "https://" + host + "/");
    }

    /** The pay plugin's form for data type 5, signed as the plugin's server checks it. */
    private static Map<String, String> pluginForm(String host, Order o) {
        Map<String, String> f = new TreeMap<>();
        f.put("appId", PLUGIN_APP_ID);
        f.put("deviceType", "01");
        f.put("funcode", "PP001");
        f.put("mhtCharset", "UTF-8");
        f.put("mhtCurrencyType", "156");
        f.put("mhtOrderAmt", o.realAmount.movePointRight(2).setScale(0, RoundingMode.HALF_UP).toPlainString());
        f.put("mhtOrderDetail", o.goodsName);
        f.put("mhtOrderName", o.goodsName);
        f.put("mhtOrderNo", o.orderNo);
        f.put("mhtOrderStartTime", o.orderNo.substring(0, 14));
        f.put("mhtOrderTimeOut", "3600");
        f.put("mhtOrderType", "01");
        f.put("mhtReserved", "guid=" + o.user.guid);
        f.put("mhtSignType", "MD5");
        f.put("notifyUrl", "https://" + host + "/v1/order/notify");
        f.put("version", "1.0.0");
        f.put("payChannelType", "12");
        f.put("mhtSignature", md5(join(f) + "&" + md5(PLUGIN_KEY)));
        return f;
    }

    /**
     * The pay plugin's server (app.config.ServerConfig): k=v&k=v in and out, answered by function code, the trade
     * status from the order's state. /signed takes Base64(AES(Base64(text))) and answers Base64(text) signed with
     * HMAC-SHA256, under the key the plugin shares (app.config.KeyProvider).
     */
    private static MockResponse plugin(String path, String body) throws GeneralSecurityException {
        boolean signed = path.equals("/signed");
        if (signed) {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(PLUGIN_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            body = new String(Base64.getDecoder().decode(cipher.doFinal(Base64.getDecoder().decode(body.trim()))), StandardCharsets.UTF_8);
        }
        Map<String, String> req = new TreeMap<>(form(body));
        String signature = req.remove("mhtSignature");
        Map<String, String> out = new TreeMap<>();
        out.put("funcode", String.valueOf(req.get("funcode")));
        out.put("responseTime", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
        Order o = orders.get(req.get("mhtOrderNo"));
        if (req.get("mhtOrderNo") == null) {
            out.put("responseCode", "A002");
            out.put("responseMsg", "缺少参数mhtOrderNo");
        } else if (o == null) {
            out.put("responseCode", "A002");
            out.put("responseMsg", "PE011#订单不存在");
        } else if (signature != null && !signature.equals(md5(join(req) + "&" + md5(PLUGIN_KEY)))) {
            out.put("responseCode", "A002");
            out.put("responseMsg", "PE011#签名错误");
        } else {
            out.put("responseCode", "A001");
            out.put("mhtOrderNo", o.orderNo);
            out.put("transStatus", o.status == 2 ? "A001" : "A003");
        }
        if (!signed) {
            return new MockResponse().setBody(join(out));
        }
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(PLUGIN_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(join(out).getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        out.put("signature", hex.toString());
        if (tamperNext) {
            tamperNext = false;
            out.put("responseTime", "19700101000000");
        }
        return new MockResponse().setBody(Base64.getEncoder().encodeToString(join(out).getBytes(StandardCharsets.UTF_8)));
    }

    private static MockResponse upgrade(String host, Map<String, String> p) {
        StringBuilder names = new StringBuilder();
        for (String name : new TreeMap<>(p).keySet()) {
            if (!name.equals("signature") && !name.equals("timestamp")) {
                names.append(name);
            }
        }
        String ts = p.get("timestamp");
        if (ts == null || !ts.matches("\\d+") || !md5(names + ts).equalsIgnoreCase(String.valueOf(p.get("signature")))) {
            return json(false, "签名错误", null);
        }
        Object[] v = versions.get(p.get("package_name"));
        if (v == null || (Integer) v[0] <= Integer.parseInt(p.get("version_code"))) {
            return json(true, "已是最新版本", map());
        }
        return json(true, "发现新版本", map("version_code", String.valueOf(v[0]),
                "download_url", "http://" + host + "/bs/download/" + p.get("package_name") + ".apk",
                "package_size", String.format("%.2f", ((byte[]) v[1]).length / 1048576.0)));
    }

    private static MockResponse health(boolean cumulate, Map<String, String> p) {
        User u = null;
        for (User each : users) {
            if (each.guid.equals(p.get("user_id"))) {
                u = each;
            }
        }
        if (u == null) {
            return json(false, "用户不存在", null);
        }
        String id = p.get("shenfenzheng");
        int age = id != null && id.length() >= 10 ? ageOf(id) : Integer.parseInt(p.get("age"));
        long now = System.currentTimeMillis();
        if (cumulate && u.lastReport > 0) {
            u.playedMs += now - u.lastReport;
        }
        u.lastReport = now;
        return json(true, "", map("continue", age >= 18 || u.playedMs <= PLAY_LIMIT_MS, "play_time", u.playedMs / 60000));
    }

    private static User user(String token, String guid) {
        for (User u : users) {
            if (u.token.equals(token) && u.guid.equals(guid)) {
                return u;
            }
        }
        return null;
    }

    private static Map<String, Object> userResult(User u) {
        return map("bs_token", u.token, "bs_guid", u.guid, "bs_uname", u.name, "age", u.age, "idCard", u.idCard);
    }

    private static String[] channel(String id) {
        for (String[] c : CHANNELS) {
            if (c[0].equals(id)) {
                return c;
            }
        }
        return null;
    }

    private static int ageOf(String idCard) {
        return Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(idCard.substring(6, 10));
    }

    private static <T> List<T> page(List<T> all, Map<String, String> p) {
        int page = Integer.parseInt(p.getOrDefault("page", "1"));
        int size = Integer.parseInt(p.getOrDefault("pagesize", "20"));
        int from = Math.min(all.size(), (page - 1) * size);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private static MockResponse expired() {
        return json(false, "登录已失效，请重新登录", null);
    }

    private static MockResponse json(boolean success, String message, Object result) {
        Map<String, Object> m = map("success", success, "message", message, "error_code", success ? 0 : 1, "result", result);
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(GSON.toJson(m));
    }

    private static MockResponse png(String path) {
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 64; i++) {
            image.setRGB(i % 8, i / 8, path.hashCode() * (i + 1));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(out.toByteArray()));
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static Map<String, String> form(String body) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                m.put(pair.substring(0, eq), dec(pair.substring(eq + 1)));
            }
        }
        return m;
    }

    private static String join(Map<String, String> m) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : m.entrySet()) {
            sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }

    private static String money(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String dec(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IOException | IllegalArgumentException e) {
            return s;
        }
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Hands each tunnel a certificate for the host its CONNECT named. */
    private static final class TunnelSocketFactory extends SSLSocketFactory {
        @Override
        public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
            String name = tunnelHost.get();
            SSLSocketFactory factory = hostSockets.computeIfAbsent(name, h -> new HandshakeCertificates.Builder()
                    .heldCertificate(new HeldCertificate.Builder().addSubjectAlternativeName(h).signedBy(root).build(), root.certificate())
                    .build().sslSocketFactory());
            return factory.createSocket(s, host, port, autoClose);
        }

        @Override
        public String[] getDefaultCipherSuites() {
            // No cipher suites are reported here, unlike the JDK's SSL socket factories, which
            // list the suites they support; MockWebServer only calls the layering createSocket
            // above.
            return new String[0];
        }

        @Override
        public String[] getSupportedCipherSuites() {
            return new String[0];
        }

        @Override
        public Socket createSocket(String host, int port) {
            // This and the other unlayered overloads throw here, where the JDK's factories open a
            // new TLS socket to the given address.
            throw new UnsupportedOperationException();
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress local, int localPort) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Socket createSocket(InetAddress host, int port) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Socket createSocket(InetAddress host, int port, InetAddress local, int localPort) {
            throw new UnsupportedOperationException();
        }
    }
}
