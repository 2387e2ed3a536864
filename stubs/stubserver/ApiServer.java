// Stands in for the app's HTTP API server (config, login, SMS and image codes, wallet, cards, banks, rooms, help, transfers, real-name, upload): localhost only, state in memory.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class ApiServer {
    private static final int TOKEN_ERROR = 1030101;

    public static class Account {
        public String userId, areaCode, phone, nickName, account, passwordHash, payPasswordHash;
        public int sex = 1, realAuth, isSupportSecureChat;
        public BigDecimal balance = BigDecimal.ZERO, totalRecharge = BigDecimal.ZERO;
        // Logins wait for approval while >= 0: the number of polls answered "waiting" first.
        public int approvalPolls = -1;
        // Verdict the identity check gives this user: null until set.
        public Boolean realNameResult;
        public Map<String, String> wallet;                           // card/open account
        public final List<Map<String, Object>> cards = new ArrayList<>();     // card/ system
        public final List<Map<String, Object>> bankCards = new ArrayList<>(); // newborn/ system
    }

    public static class Room {
        public int redEnvelopesType, redPacketVerify;
        public final Map<String, Map<String, Object>> members = new LinkedHashMap<>();
        public final List<String> allowed = new ArrayList<>();
    }

    // Status queries a verified recharge answers "processing" before it shows paid (the bank takes that long).
    public volatile int paymentPolls;
    // When set, the bank refuses verified recharges: their orders end in this status, not "0".
    public volatile String refusedStatus;

    // ConfigBean fields answered by /config; tests may change them before the app fetches.
    public final Map<String, Object> config = new LinkedHashMap<>();
    // How far this server's clock is ahead of the device's, in milliseconds.
    public long clockOffset;

    private final HttpServer http;
    public final ChatServer chat;
    private final SecureRandom random = new SecureRandom();
    private int nextId = 100000;
    private final Map<String, Account> users = new LinkedHashMap<>();   // areaCode + phone
    private final Map<String, String> tokens = new HashMap<>();          // token -> userId
    private final Map<String, String> thirdAccounts = new HashMap<>();   // openid -> userId
    private final Map<String, String> smsCodes = new HashMap<>();        // phone -> code
    private final Map<String, String> imageCodes = new HashMap<>();      // areaCode + phone -> code
    private final Map<String, String> authKeys = new HashMap<>();        // authKey -> userId
    private final Map<String, String> bizIds = new HashMap<>();          // bizId -> userId
    private final Map<String, Map<String, Object>> orders = new HashMap<>();
    private final Map<String, Map<String, Object>> pendingBinds = new HashMap<>(); // order id or card number
    private final List<Map<String, Object>> banks = new ArrayList<>();
    private final Map<String, Room> rooms = new HashMap<>();
    private final List<Map<String, Object>> assistants = new ArrayList<>();
    private final Map<String, Map<String, Object>> transfers = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();

    private ApiServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        String base = "http://localhost:" + getPort() + "/";
        config.put("apiUrl", base);
        config.put("uploadUrl", base + "upload/UploadServlet");
        config.put("downloadAvatarUrl", base + "avatar/");
        config.put("xmppHost", "localhost");
        chat = new ChatServer(this, "localhost");
        config.put("xmppPort", chat.getPort());
        config.put("isOpenRegister", 1);
        config.put("isOpenImageCode", 1);
        config.put("regeditPhoneOrName", 0);
        config.put("enableWithdraw", 1);
        config.put("enableCashOut", 0);
        String[][] seed = {{"中国工商银行", "ICBC"}, {"中国农业银行", "ABC"}, {"中国银行", "BOC"},
                {"中国建设银行", "CCB"}, {"交通银行", "BCOM"}, {"招商银行", "CMB"}};
        for (String[] bank : seed) {
            banks.add(map("id", newId(), "bankFullName", bank[0], "bankShortName", bank[1]));
        }
    }

    public static ApiServer start() throws IOException {
        System.setProperty("java.awt.headless", "true");
        ApiServer server = new ApiServer();
        server.http.start();
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String configUrl() {
        return "http://localhost:" + getPort() + "/config";
    }

    public void stop() {
        http.stop(0);
        chat.stop();
    }

    // ---- test set-up and what a user would see elsewhere (their phone, the admin console) ----

    // Area code 86; the password is kept as the hash the app sends, the pay password as its MD5.
    public synchronized Account addUser(String phone, String password, String payPassword, String nickName) {
        Account user = new Account();
        user.userId = newId();
        user.areaCode = "86";
        user.phone = phone;
        user.nickName = nickName;
        user.account = user.userId;
        user.passwordHash = md5(password);
        user.payPasswordHash = payPassword == null ? null : md5(payPassword);
        users.put(user.areaCode + phone, user);
        return user;
    }

    public synchronized Account user(String phone) {
        return users.get("86" + phone);
    }

    // The last code texted to this number.
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    // The code drawn on the last image issued for area code + number (e.g. "8613800000000").
    public synchronized String imageCode(String telephone) {
        return imageCodes.get(telephone);
    }

    public synchronized void holdForApproval(String phone, int polls) {
        user(phone).approvalPolls = polls;
    }

    public synchronized void setRealNameResult(String phone, boolean passed) {
        user(phone).realNameResult = passed;
    }

    // A third-party identity that logs in as this user: the QQ openid or the WeChat code sent in thirdToken.
    public synchronized void bindThirdAccount(String phone, String openId) {
        thirdAccounts.put(openId, user(phone).userId);
    }

    public synchronized Room addRoomMember(String roomId, String userId, String nickname, int role) {
        Room room = rooms.computeIfAbsent(roomId, k -> new Room());
        room.members.put(userId, map("userId", userId, "nickname", nickname, "role", role));
        return room;
    }

    public synchronized Room room(String roomId) {
        return rooms.get(roomId);
    }

    public synchronized void addAssistant(int type, String question, String answer) {
        assistants.add(map("id", newId(), "type", type, "question", question, "answer", answer));
    }

    // status 1 waiting, 2 received, -1 sent back; answers the transfer id.
    public synchronized String addTransfer(String fromUserId, String toUserId, String money, String remark, int status) {
        String id = newId();
        transfers.put(id, map("id", id, "userId", fromUserId, "toUserId", toUserId, "money", new BigDecimal(money).doubleValue(),
                "remark", remark, "status", status, "createTime", System.currentTimeMillis() / 1000));
        return id;
    }

    // ---- HTTP ----

    private static class Answer {
        final int code;
        final String msg;
        final Object data;
        final String type;
        final byte[] bytes;

        Answer(int code, String msg, Object data) {
            this(code, msg, data, null, null);
        }

        Answer(int code, String msg, Object data, String type, byte[] bytes) {
            this.code = code;
            this.msg = msg;
            this.data = data;
            this.type = type;
            this.bytes = bytes;
        }
    }

    private static Answer ok(Object data) {
        return new Answer(1, "成功", data);
    }

    private static Answer fail(int code, String msg) {
        return new Answer(code, msg, null);
    }

    private static Answer fail(String msg) {
        return new Answer(0, msg, null);
    }

    private void handle(HttpExchange ex) throws IOException {
        Answer answer;
        try {
            byte[] body = readAll(ex.getRequestBody());
            Map<String, String> p = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            Map<String, byte[]> files = new LinkedHashMap<>();
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), p, files);
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), p);
            }
            synchronized (this) {
                answer = route(ex.getRequestURI().getPath().substring(1), p, files);
            }
        } catch (RuntimeException e) {
            answer = fail("服务器错误：" + e);
        }
        byte[] out;
        if (answer == null) {
            out = "Not Found".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(404, out.length);
        } else {
            if (answer.bytes != null) {
                out = answer.bytes;
            } else {
                Map<String, Object> json = map("resultCode", answer.code, "resultMsg", answer.msg,
                        "currentTime", System.currentTimeMillis() + clockOffset);
                if (answer.data != null) {
                    json.put("data", answer.data);
                }
                out = JSON.toJSONString(json).getBytes(StandardCharsets.UTF_8);
            }
            ex.getResponseHeaders().set("Content-Type", answer.type != null ? answer.type : "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, out.length);
        }
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Answer route(String path, Map<String, String> p, Map<String, byte[]> files) {
        switch (path) {
            case "config":
                return ok(config);
            case "getImgCode":
                return imageCode(p);
            case "verify/telephone": {
                boolean registered = users.containsKey(p.get("areaCode") + p.get("telephone"));
                if ("1".equals(p.get("verifyType")) != registered) {
                    return fail(registered ? "该手机号已注册" : "该手机号尚未注册");
                }
                return ok(null);
            }
            case "basic/randcode/sendSms":
                return sendLoginSms(p);
            case "user/login":
                return login(p);
            case "user/smsLogin":
                return smsLogin(p);
            case "user/checkAuthLogin":
                return checkAuthLogin(p.get("authKey"));
            case "upload/UploadServlet":
                return upload(files);
            case "assistant/list":
                return ok(assistants);
            case "bank/list":
                return ok(banks);
            case "room/redEnvelopes":
            case "room/redPacketPermiss":
            case "room/member/list":
            case "room/updatePermissions":
                return roomRequest(path, p);
        }
        if (path.startsWith("upload/files/")) {
            byte[] bytes = uploads.get(path);
            return bytes == null ? null : new Answer(1, null, null, "application/octet-stream", bytes);
        }
        if (path.startsWith("avatar/")) {
            return null; // no avatars are kept: the app shows its placeholder
        }
        Account me = tokenUser(p.get("access_token"));
        boolean known = path.startsWith("user/") || path.startsWith("realAuth/") || path.startsWith("card/")
                || path.startsWith("newborn/") || path.startsWith("skTransfer/");
        if (me == null) {
            return known ? fail(TOKEN_ERROR, "登录已过期，请重新登录") : null;
        }
        switch (path) {
            case "user/verifyPassword":
                return me.passwordHash.equals(p.get("password")) ? ok(null) : fail("密码错误");
            case "user/checkPayPassword":
                if (me.payPasswordHash == null) {
                    return fail("请先设置支付密码");
                }
                return md5(me.userId + me.payPasswordHash).equals(p.get("payPassword")) ? ok(null) : fail("支付密码错误");
            case "user/getUserMoeny":
                return ok(map("balance", me.balance.doubleValue()));
            case "user/recharge/total":
                return ok(map("total", me.totalRecharge.doubleValue()));
            case "realAuth/token": {
                String bizId = newId();
                bizIds.put(bizId, me.userId);
                return ok(map("token", Long.toHexString(random.nextLong()), "bizId", bizId));
            }
            case "realAuth/result":
                if (!me.userId.equals(bizIds.get(p.get("bizId")))) {
                    return fail("认证记录不存在");
                }
                if (me.realNameResult == null) {
                    return fail("认证结果尚未返回");
                }
                me.realAuth = me.realNameResult ? 1 : 0;
                return ok(me.realAuth);
            case "realAuth/state":
                return ok(me.realAuth);
            case "newborn/isKaiFu":
                if (me.wallet == null) {
                    return fail(1, "未开户");
                }
                return new Answer(1, "已开户", map("id", me.wallet.get("id"), "mobile", me.wallet.get("mobile")));
            case "card/open":
                return cardOpen(me, p);
            case "card/bind":
                return cardBind(me, p);
            case "card/bindConfirm":
                return cardBindConfirm(me, p);
            case "user/recharge/order":
                return rechargeOrder(me, p.get("cardId"), p.get("tranAmount"));
            case "user/recharge/verifySms":
                return rechargeVerify(me, p.get("orderId"), p.get("smsCode"));
            case "user/recharge/queryOrder":
                return queryOrder(me, p.get("tradeNo"));
            case "newborn/bindCard":
                return newbornBind(me, p);
            case "card/list":
                return ok(me.cards);
            case "card/unbind":
                return removeCard(me.cards, p.get("id"));
            case "newborn/cardList":
                return ok(me.bankCards);
            case "newborn/unbindCard":
                return removeCard(me.bankCards, p.get("cardId"));
            case "newborn/bindCardConfirm":
                return newbornConfirm(me, p);
            case "skTransfer/getTransferInfo": {
                Map<String, Object> transfer = transfers.get(p.get("id"));
                if (transfer == null || !me.userId.equals(transfer.get("userId")) && !me.userId.equals(transfer.get("toUserId"))) {
                    return fail("转账记录不存在");
                }
                int status = (Integer) transfer.get("status");
                return status == 2 ? new Answer(100301, "该转账已被领取", transfer)
                        : status == -1 ? new Answer(100302, "该转账已退回", transfer) : ok(transfer);
            }
        }
        return null;
    }

    // ---- login ----

    private Answer imageCode(Map<String, String> p) {
        String telephone = p.get("telephone");
        if (isEmpty(telephone)) {
            return fail("请输入手机号码");
        }
        String chars = "23456789ABCDEFGHJKMNPQRSTUVWXYZ";
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            code.append(chars.charAt(random.nextInt(chars.length())));
        }
        imageCodes.put(telephone, code.toString());
        BufferedImage image = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 100, 40);
        g.setColor(Color.DARK_GRAY);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 26));
        g.drawString(code.toString(), 14, 30);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new Answer(1, null, null, "image/png", out.toByteArray());
    }

    private Answer sendLoginSms(Map<String, String> p) {
        String key = p.get("areaCode") + p.get("telephone");
        if (Integer.valueOf(1).equals(config.get("isOpenImageCode"))) {
            String issued = imageCodes.get(key);
            if (issued == null || !issued.equalsIgnoreCase(p.get("imgCode"))) {
                return fail("图形验证码错误");
            }
            imageCodes.remove(key);
        }
        if ("0".equals(p.get("isRegister")) && !users.containsKey(key)) {
            return fail("该手机号尚未注册");
        }
        sendSms(p.get("telephone"));
        return ok(null);
    }

    private void sendSms(String phone) {
        smsCodes.put(phone, String.valueOf(100000 + random.nextInt(900000)));
    }

    private boolean takeSms(String phone, String code) {
        if (phone == null || code == null || !code.equals(smsCodes.get(phone))) {
            return false;
        }
        smsCodes.remove(phone);
        return true;
    }

    private Answer login(Map<String, String> p) {
        Account user;
        if (!isEmpty(p.get("thirdToken"))) {
            String openId = p.get("thirdToken");
            if (openId.startsWith("{")) {
                JSONObject third = JSON.parseObject(openId);
                openId = third.getString("openid") != null ? third.getString("openid") : third.getString("code");
            }
            user = findUser(thirdAccounts.get(openId));
            if (user == null) {
                return fail(1040305, "该第三方账号尚未绑定手机号，请先注册");
            }
        } else {
            user = users.get(p.get("areaCode") + p.get("telephone"));
            if (user == null) {
                return fail(1040306, "该手机号尚未注册，请先注册");
            }
            if (!user.passwordHash.equals(p.get("password"))) {
                return fail("帐号或密码错误");
            }
        }
        return loggedIn(user);
    }

    private Answer smsLogin(Map<String, String> p) {
        Account user = users.get(p.get("areaCode") + p.get("telephone"));
        if (user == null) {
            return fail(1040306, "该手机号尚未注册，请先注册");
        }
        if (!takeSms(p.get("telephone"), p.get("smsCode"))) {
            return fail("短信验证码错误");
        }
        if (user.approvalPolls >= 0) {
            smsCodes.put(p.get("telephone"), p.get("smsCode")); // kept for the login that is let through
        }
        return loggedIn(user);
    }

    private Answer loggedIn(Account user) {
        if (user.approvalPolls >= 0) {
            String authKey = Long.toHexString(random.nextLong());
            authKeys.put(authKey, user.userId);
            return ok(map("authKey", authKey));
        }
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        tokens.put(token, user.userId);
        Map<String, Object> data = userData(user);
        data.put("accessToken", token);
        data.put("payPassword", user.payPasswordHash == null ? 0 : 1);
        data.put("walletUserNo", user.wallet == null ? 0 : 1);
        data.put("isSupportSecureChat", user.isSupportSecureChat);
        data.put("isupdate", 0);
        return ok(data);
    }

    private Answer checkAuthLogin(String authKey) {
        Account user = findUser(authKeys.get(authKey));
        if (user == null) {
            return fail("授权已失效，请重新登录");
        }
        if (user.approvalPolls > 0) {
            user.approvalPolls--;
            return fail(101988, "等待其他设备确认登录");
        }
        user.approvalPolls = -1;
        authKeys.remove(authKey);
        return fail(101987, "已确认登录");
    }

    private Map<String, Object> userData(Account user) {
        return map("userId", user.userId, "nickName", user.nickName, "account", user.account, "telephone", user.areaCode + user.phone,
                "areaCode", user.areaCode, "sex", user.sex, "realAuth", user.realAuth, "balance", user.balance.doubleValue());
    }

    // ---- wallet and cards ----

    private Answer cardOpen(Account me, Map<String, String> p) {
        if (!matches(p.get("certNo"), "\\d{17}[\\dXx]")) {
            return fail("身份证号码格式错误");
        }
        if (!matches(p.get("mobile"), "1\\d{10}")) {
            return fail("手机号码格式错误");
        }
        if (me.wallet == null) {
            me.wallet = new HashMap<>();
            me.wallet.put("id", newId());
            me.wallet.put("userName", p.get("userName"));
            me.wallet.put("certNo", p.get("certNo"));
            me.wallet.put("mobile", p.get("mobile"));
        }
        return ok(map("id", me.wallet.get("id"), "certNo", me.wallet.get("certNo")));
    }

    private Answer cardBind(Account me, Map<String, String> p) {
        if (me.wallet == null || !me.wallet.get("id").equals(p.get("id"))) {
            return fail("请先开户");
        }
        Map<String, Object> card = newCard(p);
        if (card == null) {
            return fail("银行卡号格式错误");
        }
        card.put("userId", me.userId);
        card.put("bankName", "");
        String orderId = newId();
        pendingBinds.put(orderId, card);
        sendSms(p.get("mobile"));
        return ok(map("ncountOrderId", orderId));
    }

    private Answer cardBindConfirm(Account me, Map<String, String> p) {
        Map<String, Object> card = pendingBinds.get(p.get("ncountOrderId"));
        if (card == null || !me.userId.equals(card.get("userId"))) {
            return fail("请先获取验证码");
        }
        if (!takeSms((String) card.get("mobile"), p.get("smsCode"))) {
            return fail("验证码错误");
        }
        pendingBinds.remove(p.get("ncountOrderId"));
        card.remove("userId");
        me.cards.add(card);
        return ok(null);
    }

    private Answer newbornBind(Account me, Map<String, String> p) {
        Map<String, Object> card = newCard(p);
        if (card == null) {
            return fail("银行卡号格式错误");
        }
        if (!matches(p.get("mobile"), "1\\d{10}")) {
            return fail("手机号码格式错误");
        }
        card.put("userId", me.userId);
        card.put("bankFullName", "");
        card.put("bankShortName", "");
        for (Map<String, Object> bank : banks) {
            if (bank.get("id").equals(p.get("bankId"))) {
                card.put("bankFullName", bank.get("bankFullName"));
                card.put("bankShortName", bank.get("bankShortName"));
            }
        }
        pendingBinds.put(p.get("cardNo"), card);
        sendSms(p.get("mobile"));
        return ok(null);
    }

    private Answer newbornConfirm(Account me, Map<String, String> p) {
        Map<String, Object> card = pendingBinds.get(p.get("cardNo"));
        if (card == null || !me.userId.equals(card.get("userId"))) {
            return fail("请先获取验证码");
        }
        if (!takeSms((String) card.get("mobile"), p.get("smsCode"))) {
            return fail("验证码错误");
        }
        pendingBinds.remove(p.get("cardNo"));
        card.remove("userId");
        me.bankCards.add(card);
        return ok(null);
    }

    private Map<String, Object> newCard(Map<String, String> p) {
        if (!matches(p.get("cardNo"), "\\d{12,19}")) {
            return null;
        }
        return map("id", newId(), "cardNo", p.get("cardNo"), "cardType", isEmpty(p.get("cardType")) ? "1" : p.get("cardType"),
                "mobile", p.get("mobile"));
    }

    private Answer removeCard(List<Map<String, Object>> cards, String id) {
        return cards.removeIf(c -> c.get("id").equals(id)) ? ok(null) : fail("银行卡不存在");
    }

    private Answer rechargeOrder(Account me, String cardId, String amount) {
        for (Map<String, Object> card : me.bankCards) {
            if (card.get("id").equals(cardId)) {
                BigDecimal money;
                try {
                    money = new BigDecimal(amount);
                } catch (RuntimeException e) {
                    return fail("充值金额错误");
                }
                if (money.signum() <= 0) {
                    return fail("充值金额错误");
                }
                String orderId = newId();
                orders.put(orderId, map("user", me, "mobile", card.get("mobile"), "amount", money, "status", "1"));
                sendSms((String) card.get("mobile"));
                return ok(JSON.toJSONString(map("merOrderId", orderId)));
            }
        }
        return fail("银行卡不存在");
    }

    private Map<String, Object> order(Account me, String orderId) {
        Map<String, Object> order = orders.get(orderId);
        return order != null && order.get("user") == me ? order : null;
    }

    // Status "1" waits for the SMS code, "2" is being paid, "0" is paid.
    private Answer rechargeVerify(Account me, String orderId, String smsCode) {
        Map<String, Object> order = order(me, orderId);
        if (order == null || !"1".equals(order.get("status"))) {
            return fail("订单不存在或已支付");
        }
        if (!takeSms((String) order.get("mobile"), smsCode)) {
            return fail("验证码错误");
        }
        order.put("status", "2");
        if (paymentPolls == 0) {
            settle(order);
        }
        return ok(null);
    }

    private Answer queryOrder(Account me, String tradeNo) {
        Map<String, Object> order = order(me, tradeNo);
        if (order == null) {
            return fail("订单不存在");
        }
        if ("2".equals(order.get("status"))) {
            if (paymentPolls > 0) {
                paymentPolls--;
            } else {
                settle(order);
            }
        }
        return ok(JSON.toJSONString(map("status", order.get("status"))));
    }

    // The bank has paid: the balance and the recharge total rise, the order shows "0"; or it refuses.
    private void settle(Map<String, Object> order) {
        if (refusedStatus != null) {
            order.put("status", refusedStatus);
            return;
        }
        Account user = (Account) order.get("user");
        BigDecimal money = (BigDecimal) order.get("amount");
        user.balance = user.balance.add(money);
        user.totalRecharge = user.totalRecharge.add(money);
        order.put("status", "0");
    }

    // ---- rooms ----

    private Answer roomRequest(String path, Map<String, String> p) {
        Room room = rooms.get(p.get("roomId"));
        if (room == null) {
            return fail("群组不存在");
        }
        switch (path) {
            case "room/redEnvelopes": {
                Map<String, Object> member = room.members.get(p.get("userId"));
                if (member == null || (Integer) member.get("role") > 2) {
                    return fail("只有群主或管理员可以设置");
                }
                room.redEnvelopesType = Integer.parseInt(p.get("redEnvelopesType"));
                return ok(null);
            }
            case "room/redPacketPermiss":
                room.redPacketVerify = "1".equals(p.get("condition")) ? 1 : 0;
                return ok(null);
            case "room/member/list": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> member : room.members.values()) {
                    if ((Integer) member.get("role") == 1 || room.allowed.contains(member.get("userId"))) {
                        list.add(member);
                    }
                }
                return ok(list);
            }
            default:
                for (String id : split(p.get("allowList"))) {
                    if (!room.members.containsKey(id)) {
                        return fail("用户不在群内");
                    }
                    if (!room.allowed.contains(id)) {
                        room.allowed.add(id);
                    }
                }
                room.allowed.removeAll(split(p.get("denyList")));
                return ok(null);
        }
    }

    // ---- upload ----

    private Answer upload(Map<String, byte[]> files) {
        if (files.isEmpty()) {
            return fail("没有上传文件");
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map.Entry<String, byte[]> file : files.entrySet()) {
            String path = "upload/files/" + newId() + "/" + file.getKey();
            uploads.put(path, file.getValue());
            list.add(map("url", config.get("apiUrl") + path, "fileName", file.getKey(), "size", file.getValue().length));
        }
        return ok(list.size() == 1 ? list.get(0) : list);
    }

    // The chat server's sign-in: an access token issued to this user at login.
    public synchronized boolean isAccessToken(String userId, String token) {
        return userId.equals(tokens.get(token));
    }

    // ---- helpers ----

    private Account tokenUser(String token) {
        return token == null ? null : findUser(tokens.get(token));
    }

    private Account findUser(String userId) {
        for (Account user : users.values()) {
            if (user.userId.equals(userId)) {
                return user;
            }
        }
        return null;
    }

    private String newId() {
        return String.valueOf(nextId++);
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static List<String> split(String s) {
        List<String> list = new ArrayList<>();
        for (String part : isEmpty(s) ? new String[0] : s.split(",")) {
            if (!part.trim().isEmpty()) {
                list.add(part.trim());
            }
        }
        return list;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static boolean matches(String s, String regex) {
        return s != null && s.matches(regex);
    }

    // Same form as the app's HashUtil: MD5 as 32 lower-case hex digits.
    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (isEmpty(s)) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    // Plain fields go to params, file parts to files under their file name.
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> files) {
        byte[] delimiter = ("--" + boundary.replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length + 2;
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (fileName != null) {
                files.put(fileName.isEmpty() ? "file" : fileName, content);
            } else if (name != null) {
                params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attribute(String headers, String key) {
        int i = headers.indexOf(" " + key + "=\"");
        if (i < 0) {
            i = headers.indexOf(";" + key + "=\"");
        }
        if (i < 0) {
            return null;
        }
        int start = i + key.length() + 3;
        return headers.substring(start, headers.indexOf('"', start));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
