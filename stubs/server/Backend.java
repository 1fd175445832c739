package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the car-sharing backend's app API (the POST endpoints under /api): each endpoint
 * reads its form fields and the userID header, works on the State, and answers with the JSON the
 * app's beans read: errorCode 0 on success, the app's own error codes otherwise. Payment channels
 * hand out pay parameters but nothing is ever paid through them; signatures are not checked.
 */
public class Backend {

    /** One request as the server parsed it: form or multipart fields, uploaded files, headers. */
    public static class Request {
        public String path;
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();
        public final Map<String, String> headers = new HashMap<>();

        public String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v.trim();
        }

        public String header(String name) {
            String v = headers.get(name.toLowerCase(Locale.ROOT));
            return v == null ? "" : v.trim();
        }
    }

    /** A failure the app knows by its errorCode; status and orderID go along where the app reads them. */
    public static class ApiError extends RuntimeException {
        final int code;
        final String status;
        final String orderID;

        ApiError(int code, String message) {
            this(code, message, null, null);
        }

        ApiError(int code, String message, String status, String orderID) {
            super(message);
            this.code = code;
            this.status = status;
            this.orderID = orderID;
        }
    }

    interface Endpoint {
        JsonObject handle(Request r);
    }

    private final State s;
    private final Map<String, Endpoint> routes = new HashMap<>();
    private final Set<String> verifiedMobiles = new HashSet<>();
    private final SecureRandom random = new SecureRandom();

    public Backend(State state) {
        this.s = state;
        // account
        routes.put("/account/login/code", r -> sendCode(r, "login"));
        routes.put("/account/getCode", r -> sendCode(r, "register"));
        routes.put("/account/forget/getCode", r -> sendCode(r, "forget"));
        routes.put("/account/verify/login", this::loginByCode);
        routes.put("/account/verify", r -> verify(r, true));
        routes.put("/account/forget/verify", r -> verify(r, false));
        routes.put("/account/register", r -> setPassword(r, true));
        routes.put("/account/forget/changePassword", r -> setPassword(r, false));
        routes.put("/account/login", this::loginByPassword);
        routes.put("/account/logout", r -> ok());
        routes.put("/account/user", r -> userInfo(requireUser(r), false));
        routes.put("/account/info", this::editAccount);
        // stations and cars
        routes.put("/station/list", this::stationList);
        routes.put("/station/getLatlngImage", this::stationImages);
        routes.put("/stationCars/get", this::stationCars);
        routes.put("/rentalCar/getCarsByStation", this::stationCars);
        routes.put("/rentalCar/choose", this::chooseCar);
        routes.put("/remind/rentalStation/list", this::remindList);
        routes.put("/remind/rentalStation/add", this::remindAdd);
        routes.put("/remind/rentalStation/cancel", this::remindCancel);
        routes.put("/station/recommend", r -> note(r, "station suggestion", "Thanks, we got your suggestion"));
        routes.put("/car/introduction/list", this::introductions);
        // orders
        routes.put("/rentalCar/newOrder", this::createOrder);
        routes.put("/rentalCar/order", this::createOrder);
        routes.put("/order/getRentOrder", r -> orderItem(ownOrder(r), false));
        routes.put("/order/lock", this::lock);
        routes.put("/order/find", this::findCar);
        routes.put("/order/cancel_15", this::cancelOrder);
        routes.put("/order/cancel", this::cancelOrder);
        routes.put("/order/endRentalOrder", this::endOrder);
        routes.put("/order/changeReturnStation", this::changeReturnStation);
        routes.put("/order/list", this::orderList);
        routes.put("/order/settleRentOrder", this::settleOrder);
        routes.put("/order/rentOrderPay", this::planPayment);
        routes.put("/pay/free/order", this::payFromWallet);
        routes.put("/pay/alipay/order", this::orderChannel);
        routes.put("/pay/wechat/order", this::orderChannel);
        routes.put("/pay/unionpay/order", this::orderChannel);
        // wallet, deposit, payments
        routes.put("/recharge/activity/list", this::rechargeActivities);
        routes.put("/recharge/new/order", this::rechargeOrder);
        for (String channel : new String[] {"alipay", "alipay2", "wechat", "wechat2", "unionpay"}) {
            routes.put("/recharge/" + channel + "/order", this::rechargeChannel);
        }
        routes.put("/recharge/info", this::rechargeInfo);
        routes.put("/deposit/info", this::depositInfo);
        routes.put("/deposit/recharge", this::depositOrder);
        routes.put("/deposit/alipay", this::depositChannel);
        routes.put("/deposit/wechatpay", this::depositChannel);
        routes.put("/deposit/unionpay", this::depositChannel);
        routes.put("/deposit/refund", this::depositRefund);
        routes.put("/deposit/confirmreture", this::depositConfirm);
        routes.put("/payment/list", this::paymentList);
        routes.put("/payment/details", this::paymentDetails);
        routes.put("/payment/alipay/order", this::paymentChannel);
        routes.put("/payment/wechat/order", this::paymentChannel);
        routes.put("/payment/unionpay/order", this::paymentChannel);
        routes.put("/transaction/list", this::transactionList);
        // coupons, invoices, messages, violations, the rest
        routes.put("/coupon/list", r -> couponList(r, "order"));
        routes.put("/coupon/usable/list", r -> couponList(r, "usable"));
        routes.put("/coupon/unusable/list", r -> couponList(r, "unusable"));
        routes.put("/coupon/draw", this::drawCoupon);
        routes.put("/coupon/appShare", this::appShare);
        routes.put("/invoice/quota", this::invoiceQuota);
        routes.put("/invoice/list", this::invoiceList);
        routes.put("/invoice/add", this::invoiceAdd);
        routes.put("/message/list", this::messageList);
        routes.put("/message/options", this::messageOptions);
        routes.put("/illegalRecord/list", this::violationList);
        routes.put("/illegalRecord/show", this::violationShow);
        routes.put("/activity/list", this::activities);
        routes.put("/feedback", this::feedback);
        routes.put("/upgrade/check", this::upgradeCheck);
        routes.put("/resource/launch", this::launchAd);
        for (String kind : new String[] {"launch", "station", "nouserstation", "operate", "nouseroperate"}) {
            routes.put("/statistics/" + kind, r -> note(r, "statistics " + kind, "OK"));
        }
    }

    public boolean handles(String path) {
        return routes.containsKey(path);
    }

    /** Answers one API request; the caller sends the result as the HTTP 200 body. */
    public JsonObject handle(Request r) {
        synchronized (s) {
            try {
                return routes.get(r.path).handle(r);
            } catch (ApiError e) {
                JsonObject o = new JsonObject();
                o.addProperty("errorCode", e.code);
                o.addProperty("errorMessage", e.getMessage());
                if (e.status != null) o.addProperty("status", e.status);
                if (e.orderID != null) o.addProperty("orderID", e.orderID);
                return o;
            }
        }
    }

    // ------------------------------------------------------------------ helpers

    static JsonObject ok() {
        return ok("OK");
    }

    static JsonObject ok(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("errorCode", 0);
        o.addProperty("errorMessage", message);
        return o;
    }

    /**
     * The user named by the userID header (or form field). The app sends either the user id or a
     * JSON object holding a userID field; both name the same user.
     */
    State.User user(Request r) {
        String token = r.header("userID");
        if (token.isEmpty()) token = r.param("userID");
        String id = token;
        if (token.startsWith("{")) {
            try {
                id = findUserId(JsonParser.parseString(token));
            } catch (RuntimeException e) {
                id = null;
            }
        }
        State.User u = id == null ? null : s.users.get(id);
        if (u != null) processRefund(u);
        return u;
    }

    private static String findUserId(JsonElement e) {
        if (e == null || !e.isJsonObject()) return null;
        for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
            if (("userID".equals(entry.getKey()) || "userId".equals(entry.getKey())) && entry.getValue().isJsonPrimitive()) {
                return entry.getValue().getAsString();
            }
            String inner = findUserId(entry.getValue());
            if (inner != null) return inner;
        }
        return null;
    }

    State.User requireUser(Request r) {
        State.User u = user(r);
        if (u == null) throw new ApiError(-40001, "Please log in first");
        return u;
    }

    State.Order ownOrder(Request r) {
        State.User u = requireUser(r);
        State.Order o = s.orders.get(r.param("orderID"));
        if (o == null || !o.userID.equals(u.userID)) throw new ApiError(-50001, "No such order");
        return o;
    }

    static String now() {
        return State.format(System.currentTimeMillis());
    }

    static double number(String text, double fallback) {
        try {
            return Double.parseDouble(text.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    static int page(Request r) {
        return Math.max(1, (int) number(r.param("page"), 1));
    }

    /** Puts one page of items under key, with page and pageCount at the top level. */
    <T> JsonObject paged(Request r, List<T> items, String key, java.util.function.Function<T, JsonObject> toJson) {
        int size = s.config.pageSize;
        int page = page(r);
        JsonArray array = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(items.size(), page * size); i++) {
            array.add(toJson.apply(items.get(i)));
        }
        JsonObject o = ok();
        o.add(key, array);
        o.addProperty("page", page);
        o.addProperty("pageCount", Math.max(1, (items.size() + size - 1) / size));
        return o;
    }

    private String digits(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(random.nextInt(10));
        return b.toString();
    }

    private JsonObject note(Request r, String kind, String message) {
        State.Note n = new State.Note();
        State.User u = user(r);
        n.kind = kind;
        n.userID = u == null ? "" : u.userID;
        n.time = System.currentTimeMillis();
        n.fields = new HashMap<>(r.params);
        n.fields.remove("sign");
        n.fields.remove("timestamp");
        s.notes.add(n);
        return ok(message);
    }

    // ------------------------------------------------------------------ account

    private static void checkMobile(String mobile) {
        if (!mobile.matches("1\\d{10}")) throw new ApiError(-40013, "Please enter a valid mobile number");
    }

    private JsonObject sendCode(Request r, String purpose) {
        String mobile = r.param("mobile");
        checkMobile(mobile);
        if ("register".equals(purpose) && s.userByMobile(mobile) != null) {
            throw new ApiError(-40002, "This mobile number is already registered");
        }
        if ("forget".equals(purpose) && s.userByMobile(mobile) == null) {
            throw new ApiError(-40001, "No account uses this mobile number");
        }
        String code = digits(4);
        s.smsCodes.put(mobile, code);
        s.smsTimes.put(mobile, System.currentTimeMillis());
        System.out.println("[stand-in server] SMS to " + mobile + ": verification code " + code);
        return ok("The verification code has been sent");
    }

    /** Checks and uses up the code last sent to the mobile. */
    private void checkCode(String mobile, String code) {
        String sent = s.smsCodes.get(mobile);
        if (sent == null) throw new ApiError(-40004, "Get a verification code for this mobile number first");
        if (System.currentTimeMillis() - s.smsTimes.get(mobile) > s.config.smsCodeMinutes * 60000L) {
            s.smsCodes.remove(mobile);
            throw new ApiError(-40003, "The verification code has expired");
        }
        if (!sent.equals(code)) throw new ApiError(-40003, "Wrong verification code");
        s.smsCodes.remove(mobile);
    }

    private State.User createUser(String mobile) {
        State.User u = new State.User();
        u.userID = s.newId();
        u.mobile = mobile;
        u.wallet = s.config.newUserWallet;
        u.newUser = true;
        s.users.put(u.userID, u);
        for (State.CouponCode gift : s.config.newUserCoupons) addCoupon(u, gift);
        return u;
    }

    private JsonObject loginByCode(Request r) {
        String mobile = r.param("mobile");
        checkMobile(mobile);
        checkCode(mobile, r.param("code"));
        State.User u = s.userByMobile(mobile);
        boolean created = u == null;
        if (created) u = createUser(mobile);
        else u.newUser = false;
        if (!r.param("deviceToken").isEmpty()) u.deviceToken = r.param("deviceToken");
        return userInfo(u, created);
    }

    private JsonObject verify(Request r, boolean register) {
        String mobile = r.param("mobile");
        checkMobile(mobile);
        if (register && s.userByMobile(mobile) != null) throw new ApiError(-40002, "This mobile number is already registered");
        if (!register && s.userByMobile(mobile) == null) throw new ApiError(-40001, "No account uses this mobile number");
        checkCode(mobile, r.param("code"));
        verifiedMobiles.add(mobile);
        JsonObject o = ok();
        o.addProperty("mobile", mobile);
        return o;
    }

    private JsonObject setPassword(Request r, boolean register) {
        String mobile = r.param("mobile");
        if (!verifiedMobiles.contains(mobile)) throw new ApiError(-40004, "Verify this mobile number with a code first");
        State.User u = s.userByMobile(mobile);
        if (register && u != null) throw new ApiError(-40002, "This mobile number is already registered");
        if (!register && u == null) throw new ApiError(-40001, "No account uses this mobile number");
        if (register) u = createUser(mobile);
        u.password = r.param("password");
        if (!r.param("deviceToken").isEmpty()) u.deviceToken = r.param("deviceToken");
        verifiedMobiles.remove(mobile);
        return userInfo(u, register);
    }

    private JsonObject loginByPassword(Request r) {
        State.User u = s.userByMobile(r.param("mobile"));
        if (u == null) throw new ApiError(-40001, "No account uses this mobile number");
        if (u.password == null || !u.password.equals(r.param("password"))) throw new ApiError(-40005, "Wrong password");
        u.newUser = false;
        return userInfo(u, false);
    }

    /** Profile edits, the portrait and the ID images (as files or as Base64 fields). */
    private JsonObject editAccount(Request r) {
        State.User u = requireUser(r);
        if (r.params.containsKey("nickname")) u.nickname = r.param("nickname");
        if (r.params.containsKey("companyName")) u.companyName = r.param("companyName");
        if (!r.param("sex").isEmpty()) u.sex = (int) number(r.param("sex"), u.sex);
        if (!r.param("age").isEmpty()) u.age = (int) number(r.param("age"), u.age);
        if (!r.param("job").isEmpty()) u.job = (int) number(r.param("job"), u.job);
        if (!r.param("business").isEmpty()) u.business = (int) number(r.param("business"), u.business);
        byte[] portrait = image(r, "portrait");
        if (portrait != null) u.portrait = store(u, "portrait", portrait);
        boolean idChanged = false;
        for (String key : new String[] {"licenseImage", "idImage", "idHandImage"}) {
            byte[] bytes = image(r, key);
            if (bytes != null) {
                u.authImages.put(key, store(u, key, bytes));
                idChanged = true;
            }
        }
        if (idChanged) {
            u.authStatus = "201";
            u.authErrors.clear();
        }
        return userInfo(u, false);
    }

    private static byte[] image(Request r, String key) {
        if (r.files.containsKey(key)) return r.files.get(key);
        String text = r.param(key);
        if (text.isEmpty()) return null;
        try {
            return Base64.getMimeDecoder().decode(text);
        } catch (IllegalArgumentException e) {
            throw new ApiError(-1, "The image " + key + " could not be read");
        }
    }

    private String store(State.User u, String key, byte[] bytes) {
        String path = "/img/upload/" + u.userID + "/" + key + "-" + s.newId() + ".png";
        s.uploads.put(path, bytes);
        return s.baseUrl + path;
    }

    JsonObject userJson(State.User u) {
        JsonObject o = new JsonObject();
        o.addProperty("userID", u.userID);
        o.addProperty("mobile", u.mobile);
        o.addProperty("nickname", u.nickname);
        o.addProperty("portrait", s.url(u.portrait));
        o.addProperty("sex", u.sex);
        o.addProperty("age", u.age);
        o.addProperty("job", u.job);
        o.addProperty("business", u.business);
        o.addProperty("companyName", u.companyName);
        JsonObject auth = new JsonObject();
        auth.addProperty("status", u.authStatus);
        auth.addProperty("mobileCallError", "");
        auth.addProperty("validateError", "202".equals(u.authStatus) ? "Some photos could not be verified" : "");
        JsonObject images = new JsonObject();
        JsonObject errors = new JsonObject();
        String[][] keys = {{"licenseImage", "licenseAuthError"}, {"idImage", "idImageAuthError"},
                {"idHandImage", "idHandImageAuthError"}};
        for (String[] key : keys) {
            images.addProperty(key[0], s.url(u.authImages.get(key[0])));
            String error = u.authErrors.get(key[0]);
            errors.addProperty(key[1], error == null ? "" : error);
        }
        auth.add("authImage", images);
        auth.add("authImageMessage", errors);
        o.add("authLicense", auth);
        o.addProperty("wallet", Billing.money(u.wallet));
        int coupons = 0;
        for (State.Coupon c : s.coupons.values()) {
            if (c.userID.equals(u.userID) && "400".equals(couponState(c))) coupons++;
        }
        o.addProperty("couponCount", coupons);
        o.addProperty("depositAmount", Billing.money(u.depositAmount));
        o.addProperty("depositStatus", u.depositState);
        o.addProperty("freeDeposit", u.freeDeposit);
        o.addProperty("depositWarning", u.depositWarning);
        State.Order open = s.openOrder(u.userID);
        o.addProperty("noPayOrderID", open != null && "103".equals(open.status) ? open.orderID : "");
        o.addProperty("progressOrderID", open != null && !"103".equals(open.status) ? open.orderID : "");
        o.addProperty("progressOrderStatus", open != null && !"103".equals(open.status) ? open.status : "");
        int illegal = 0;
        for (State.Violation v : s.violations.values()) {
            if (v.userID.equals(u.userID) && v.handleTime.isEmpty()) illegal++;
        }
        o.addProperty("illegalCount", illegal);
        o.addProperty("messageCount", s.config.messages.size() - u.readMessages.size());
        o.addProperty("newUser", u.newUser);
        o.addProperty("freeCancelCount", Math.max(0, s.config.freeCancelsPerDay - cancelsToday(u)));
        return o;
    }

    JsonObject userInfo(State.User u, boolean registered) {
        JsonObject o = ok();
        o.addProperty("registered", registered);
        o.add("user", userJson(u));
        return o;
    }

    // ------------------------------------------------------------------ stations and cars

    private List<State.Car> carsAt(State.Station st) {
        List<State.Car> list = new ArrayList<>();
        for (State.Car c : s.cars.values()) {
            if (c.stationID.equals(st.rentalStationID)) list.add(c);
        }
        return list;
    }

    /** Free spaces: capacity less the cars parked there and the cars on their way back to it. */
    int parkingSpaces(State.Station st) {
        int taken = carsAt(st).size();
        for (State.Order o : s.orders.values()) {
            if (("101".equals(o.status) || "102".equals(o.status)) && st.rentalStationID.equals(o.returnStationID)
                    && !st.rentalStationID.equals(s.cars.get(o.rentalCarID).stationID)) {
                taken++;
            }
        }
        return Math.max(0, st.capacity - taken);
    }

    JsonObject stationJson(State.Station st, double walkDistance) {
        int total = 0, online = 0, usable = 0;
        for (State.Car c : carsAt(st)) {
            total++;
            if ("1".equals(c.online)) {
                online++;
                if ("300".equals(c.status)) usable++;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("rentalStationID", st.rentalStationID);
        o.addProperty("name", st.name);
        o.addProperty("street", st.street);
        o.addProperty("latitude", String.valueOf(st.latitude));
        o.addProperty("longitude", String.valueOf(st.longitude));
        o.addProperty("totalRentalCarCount", String.valueOf(total));
        o.addProperty("onlineRentalCarCount", String.valueOf(online));
        o.addProperty("usableRentalCarCount", String.valueOf(usable));
        o.addProperty("parkingSpaceCount", String.valueOf(parkingSpaces(st)));
        JsonArray images = new JsonArray();
        for (String i : st.images) images.add(s.url(i));
        JsonArray bigImages = new JsonArray();
        for (String i : st.bigImages) bigImages.add(s.url(i));
        o.add("images", images);
        o.add("bigImages", bigImages);
        JsonObject discount = new JsonObject();
        discount.addProperty("kind", st.stationDiscount.kind);
        discount.addProperty("discount", st.stationDiscount.discount);
        discount.addProperty("startTime", st.stationDiscount.startTime);
        discount.addProperty("endTime", st.stationDiscount.endTime);
        o.add("stationDiscount", discount);
        o.addProperty("backType", st.backType);
        o.addProperty("walkDistance", Math.round(walkDistance));
        o.addProperty("currentTime", System.currentTimeMillis());
        return o;
    }

    JsonObject priceJson(State.Price p, Integer minutes) {
        JsonObject o = new JsonObject();
        o.addProperty("rentalPriceID", p.rentalPriceID);
        o.addProperty("name", p.name);
        o.addProperty("price", p.price);
        o.addProperty("originalPrice", p.originalPrice);
        o.addProperty("unit", p.unit);
        o.addProperty("startTime", p.startTime);
        o.addProperty("endTime", p.endTime);
        if (minutes != null) {
            o.addProperty("time", String.valueOf(minutes));
            o.addProperty("amount", Billing.money(minutes * Double.parseDouble(p.price)));
        }
        return o;
    }

    JsonObject carJson(State.Car c) {
        State.CarModel m = s.models.get(c.carID);
        JsonObject o = new JsonObject();
        o.addProperty("rentalCarID", c.rentalCarID);
        o.addProperty("license", c.license);
        o.addProperty("engineNumber", c.engineNumber);
        o.addProperty("chassisNumber", c.chassisNumber);
        o.addProperty("online", c.online);
        o.addProperty("status", c.status);
        o.addProperty("mileage", String.valueOf(Math.round(c.mileage)));
        o.addProperty("image", s.url(m.image));
        o.addProperty("licenseImage", s.url(c.licenseImage));
        StringBuilder priceText = new StringBuilder();
        boolean discounted = false;
        for (State.Price p : m.rentalPrice) {
            if (priceText.length() > 0) priceText.append(", ");
            priceText.append(p.name).append(" ").append(p.price).append(p.unit)
                    .append(" (").append(p.startTime).append("-").append(p.endTime).append(")");
            discounted |= number(p.price, 0) != number(p.originalPrice, 0);
        }
        o.addProperty("rentalPriceText", priceText.toString());
        o.addProperty("discountText", discounted ? " (discounted)" : "");
        State.Station st = s.stations.get(c.stationID);
        o.addProperty("back", st.backType == 600 ? "Return to this station" : "Return to any station");
        JsonObject position = new JsonObject();
        position.addProperty("latitude", String.valueOf(st.latitude));
        position.addProperty("longitude", String.valueOf(st.longitude));
        o.add("position", position);
        JsonObject car = new JsonObject();
        car.addProperty("carID", m.carID);
        car.addProperty("name", m.name);
        car.addProperty("bodyType", m.bodyType);
        car.addProperty("seat", m.seat);
        car.addProperty("carDiscount", m.carDiscount);
        car.addProperty("insuranceText", m.insuranceText);
        car.addProperty("insuranceAmount", m.insuranceAmount);
        car.addProperty("keyPositionImgUrl", s.url(m.keyPositionImgUrl));
        car.addProperty("useCarIntroduceUrl", s.url(m.useCarIntroduceUrl));
        o.add("car", car);
        o.add("rentalStation", stationJson(st, 0));
        JsonArray prices = new JsonArray();
        for (State.Price p : m.rentalPrice) prices.add(priceJson(p, null));
        o.add("rentalPrice", prices);
        return o;
    }

    private JsonObject stationList(Request r) {
        double maxLat = number(r.param("maxlat"), 90), minLat = number(r.param("minlat"), -90);
        double maxLng = number(r.param("maxlng"), 180), minLng = number(r.param("minlng"), -180);
        boolean returnMap = "601".equals(r.param("backType"));
        String pickUp = r.param("pickUpRentalStationID");
        JsonArray list = new JsonArray();
        for (State.Station st : s.stations.values()) {
            if (st.latitude < minLat || st.latitude > maxLat || st.longitude < minLng || st.longitude > maxLng) continue;
            if (returnMap && st.backType != 601 && !st.rentalStationID.equals(pickUp)) continue;
            list.add(stationJson(st, Billing.meters((maxLat + minLat) / 2, (maxLng + minLng) / 2, st.latitude, st.longitude)));
        }
        if (list.size() == 0) throw new ApiError(-20001, "No station in this area yet");
        JsonObject o = ok();
        o.add("stations", list);
        return o;
    }

    private State.Station station(String id) {
        State.Station st = s.stations.get(id);
        if (st == null) throw new ApiError(-20001, "No such station");
        return st;
    }

    private JsonObject stationImages(Request r) {
        JsonObject o = ok();
        o.add("rentalStation", stationJson(station(r.param("stationID")), 0));
        return o;
    }

    private JsonObject stationCars(Request r) {
        State.Station st = station(r.param("stationID"));
        JsonArray cars = new JsonArray();
        for (State.Car c : carsAt(st)) cars.add(carJson(c));
        JsonObject o = ok();
        o.add("rentalStation", stationJson(st, 0));
        o.add("rentalCars", cars);
        return o;
    }

    private JsonObject chooseCar(Request r) {
        State.Car c = s.cars.get(r.param("rentalCarID"));
        if (c == null) throw new ApiError(-30001, "No such car");
        JsonObject o = ok();
        o.add("rentalCar", carJson(c));
        return o;
    }

    private State.Remind activeRemind(State.User u) {
        for (Iterator<State.Remind> it = s.reminds.values().iterator(); it.hasNext(); ) {
            State.Remind m = it.next();
            if (m.endTime <= System.currentTimeMillis()) it.remove();
            else if (m.userID.equals(u.userID)) return m;
        }
        return null;
    }

    private JsonObject remindJson(State.Remind m) {
        JsonObject o = ok();
        if (m != null) {
            JsonObject remind = new JsonObject();
            remind.addProperty("rentalStationID", m.rentalStationID);
            remind.addProperty("endTime", State.format(m.endTime));
            remind.addProperty("remindID", m.remindID);
            o.add("remind", remind);
        }
        return o;
    }

    private JsonObject remindList(Request r) {
        return remindJson(activeRemind(requireUser(r)));
    }

    private JsonObject remindAdd(Request r) {
        State.User u = requireUser(r);
        State.Station st = station(r.param("rentalStationID"));
        State.Remind old = activeRemind(u);
        if (old != null) s.reminds.remove(old.remindID);
        State.Remind m = new State.Remind();
        m.remindID = s.newId();
        m.userID = u.userID;
        m.rentalStationID = st.rentalStationID;
        m.endTime = System.currentTimeMillis() + (long) (number(r.param("minute"), 30) * 60000);
        s.reminds.put(m.remindID, m);
        return remindJson(m);
    }

    private JsonObject remindCancel(Request r) {
        State.User u = requireUser(r);
        State.Remind m = s.reminds.get(r.param("remindID"));
        if (m == null || !m.userID.equals(u.userID)) throw new ApiError(-1, "No such reminder");
        s.reminds.remove(m.remindID);
        return ok();
    }

    private JsonObject introductions(Request r) {
        JsonArray list = new JsonArray();
        for (State.Introduction i : s.config.introductions) {
            JsonObject o = new JsonObject();
            o.addProperty("name", i.name);
            o.addProperty("url", s.url(i.url));
            list.add(o);
        }
        JsonObject o = ok();
        o.add("introductions", list);
        return o;
    }

    // ------------------------------------------------------------------ orders

    private int cancelsToday(State.User u) {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        int n = 0;
        for (long t : u.cancels) if (t >= day.getTimeInMillis()) n++;
        return n;
    }

    private static long billFrom(State.Order o) {
        return o.openTime > 0 ? o.openTime : o.createTime;
    }

    /** What a renter must have before booking, in the order the app checks it. */
    private void checkRenter(State.User u) {
        switch (u.authStatus) {
            case "200": throw new ApiError(-40009, "Please verify your identity first");
            case "201": throw new ApiError(-40010, "Your identity is being reviewed");
            case "202": throw new ApiError(-40011, "Your identity could not be verified");
            case "203": throw new ApiError(-40012, "Your identity documents have expired");
            default: break;
        }
        if (u.depositState != 2 && !"1".equals(u.freeDeposit)) {
            throw new ApiError(-180001, "Please pay the deposit before renting a car");
        }
        State.Order open = s.openOrder(u.userID);
        if (open != null) {
            boolean billed = "103".equals(open.status);
            throw new ApiError(billed ? -50007 : -50002, billed ? "You have an order to pay" : "You have an order in progress",
                    open.status, open.orderID);
        }
        for (State.Violation v : s.violations.values()) {
            if (v.userID.equals(u.userID) && v.handleTime.isEmpty()) {
                throw new ApiError(-60002, "You have a traffic violation to handle");
            }
        }
        for (State.Payment p : s.payments.values()) {
            if (p.userID.equals(u.userID) && p.payTime.isEmpty()) {
                throw new ApiError(-170001, "You have payments to settle");
            }
        }
    }

    private JsonObject createOrder(Request r) {
        State.User u = requireUser(r);
        checkRenter(u);
        State.Car car = s.cars.get(r.param("rentalCarID"));
        if (car == null || !"300".equals(car.status) || !"1".equals(car.online)) {
            throw new ApiError(-30001, "This car is no longer available");
        }
        State.Station pickUp = s.stations.get(car.stationID);
        String returnID = r.param("returnStationID").isEmpty() ? pickUp.rentalStationID : r.param("returnStationID");
        if (pickUp.backType == 600 && !returnID.equals(pickUp.rentalStationID)) {
            throw new ApiError(-30003, "Cars from this station must be returned to it");
        }
        State.Station back = station(returnID);
        if (back != pickUp && parkingSpaces(back) <= 0) throw new ApiError(-20002, "The return station has no free parking space");
        State.Order o = new State.Order();
        o.orderID = s.newId();
        o.userID = u.userID;
        o.rentalCarID = car.rentalCarID;
        o.pickUpStationID = pickUp.rentalStationID;
        o.returnStationID = back.rentalStationID;
        o.status = "101";
        o.createTime = System.currentTimeMillis();
        o.boxPassword = digits(4);
        s.orders.put(o.orderID, o);
        car.status = "301";
        return orderItem(o, false);
    }

    JsonObject orderJson(State.Order o) {
        long now = System.currentTimeMillis();
        boolean running = "101".equals(o.status) || "102".equals(o.status);
        long from = "101".equals(o.status) ? 0 : billFrom(o);
        long to = running ? now : o.endTime;
        JsonObject j = new JsonObject();
        j.addProperty("orderID", o.orderID);
        j.addProperty("status", o.status);
        j.addProperty("createTime", State.format(o.createTime));
        j.addProperty("payTime", State.format(o.payTime));
        j.addProperty("endTime", State.format(o.endTime));
        j.addProperty("cancelTime", State.format(o.cancelTime));
        j.addProperty("useTime", State.format(o.openTime));
        j.addProperty("mileage", Billing.money(o.mileage));
        double cost = running ? ("102".equals(o.status) ? Billing.cost(s, o, from, to) : 0) : o.cost;
        j.addProperty("amount", Billing.money(running ? cost : o.amount));
        j.addProperty("reliefAmount", Billing.money(o.reliefAmount));
        j.addProperty("walletAmount", Billing.money(o.walletAmount));
        long offsetFrom = "101".equals(o.status) ? o.createTime : billFrom(o);
        long offsetTo = running ? now : (o.endTime > 0 ? o.endTime : offsetFrom);
        j.addProperty("offset", String.valueOf(Math.max(0, (offsetTo - offsetFrom) / 1000)));
        j.addProperty("type", "1");
        long window = s.config.freeCancelMinutes * 60000L;
        j.addProperty("createOffSeconds", String.valueOf("101".equals(o.status)
                ? Math.max(0, (o.createTime + window - now) / 1000) : 0));
        j.addProperty("boxPassword", o.boxPassword);
        j.add("pickUpRentalStation", stationJson(s.stations.get(o.pickUpStationID), 0));
        j.add("returnRentalStation", stationJson(s.stations.get(o.returnStationID), 0));
        j.add("rentalCar", carJson(s.cars.get(o.rentalCarID)));
        State.Coupon coupon = s.coupons.get(o.couponID);
        if (coupon != null) j.add("coupon", couponJson(coupon, null));
        int[] minutes = from > 0 ? Billing.split(s, o, from, to) : new int[Billing.prices(s, o).size()];
        JsonArray prices = new JsonArray();
        List<State.Price> list = Billing.prices(s, o);
        for (int p = 0; p < list.size(); p++) prices.add(priceJson(list.get(p), minutes[p]));
        JsonObject charge = new JsonObject();
        charge.addProperty("cost", Billing.money(cost));
        charge.add("rentalPrice", prices);
        JsonObject detail = new JsonObject();
        detail.addProperty("cost", Billing.money(cost));
        detail.add("charge", charge);
        j.add("costDetail", detail);
        return j;
    }

    /** OrderItemEntity: the order, and for an unpaid one the best coupon and what the wallet can cover. */
    JsonObject orderItem(State.Order o, boolean resetPlan) {
        State.User u = s.users.get(o.userID);
        if (resetPlan && "103".equals(o.status)) unplan(o);
        JsonObject j = ok();
        j.addProperty("orderID", o.orderID);
        j.addProperty("status", o.status);
        j.add("order", orderJson(o));
        if ("103".equals(o.status)) {
            State.Coupon best = null;
            for (State.Coupon c : s.coupons.values()) {
                if (c.userID.equals(u.userID) && usableFor(c, o) && (best == null || c.amount > best.amount)) best = c;
            }
            if (best != null) j.add("coupon", couponJson(best, o));
            j.addProperty("maxWalletAmount", Billing.money(Math.min(u.wallet, o.cost)));
        }
        j.addProperty("wallet", Billing.money(u.wallet));
        return j;
    }

    private static ApiError ended(State.Order o) {
        return new ApiError(-50003, "This order has ended", o.status, o.orderID);
    }

    private JsonObject lock(Request r) {
        State.Order o = ownOrder(r);
        if (!"101".equals(o.status) && !"102".equals(o.status)) throw ended(o);
        if ("0".equals(r.param("status"))) {
            if ("101".equals(o.status)) {
                o.status = "102";
                o.openTime = System.currentTimeMillis();
                s.cars.get(o.rentalCarID).status = "302";
            }
            o.locked = false;
            return ok("The doors are open");
        }
        o.locked = true;
        return ok("The doors are locked");
    }

    private JsonObject findCar(Request r) {
        State.Order o = ownOrder(r);
        if (!"101".equals(o.status) && !"102".equals(o.status)) throw ended(o);
        return ok("The car is flashing its lights and sounding its horn");
    }

    private JsonObject cancelOrder(Request r) {
        State.Order o = ownOrder(r);
        if ("102".equals(o.status)) throw new ApiError(-1, "The car is in use; return it to end the order");
        if (!"101".equals(o.status)) throw ended(o);
        State.User u = s.users.get(o.userID);
        long now = System.currentTimeMillis();
        boolean overtime = now - o.createTime > s.config.freeCancelMinutes * 60000L;
        boolean overCount = cancelsToday(u) >= s.config.freeCancelsPerDay;
        u.cancels.add(now);
        s.cars.get(o.rentalCarID).status = "300";
        o.returnStationID = o.pickUpStationID;
        if (!overtime && !overCount) {
            o.status = "100";
            o.cancelTime = now;
            return ok("The order is cancelled");
        }
        o.status = "103";
        o.endTime = now;
        o.cost = Billing.cost(s, o, o.createTime, now);
        unplan(o);
        throw new ApiError(overtime ? -50013 : -50008, overtime
                ? "The booking was held past the free time; the hold is charged"
                : "You have used today's free cancellations; the hold is charged", o.status, o.orderID);
    }

    private JsonObject endOrder(Request r) {
        State.Order o = ownOrder(r);
        if ("101".equals(o.status)) throw new ApiError(-1, "Open the car before returning it");
        if (!"102".equals(o.status)) throw ended(o);
        long now = System.currentTimeMillis();
        State.Car car = s.cars.get(o.rentalCarID);
        o.endTime = now;
        o.cost = Billing.cost(s, o, o.openTime, now);
        o.mileage = Billing.km(s.stations.get(o.pickUpStationID), s.stations.get(o.returnStationID));
        o.status = "103";
        o.locked = true;
        car.stationID = o.returnStationID;
        car.status = "300";
        car.mileage = Math.max(0, car.mileage - o.mileage);
        unplan(o);
        return orderItem(o, false);
    }

    private JsonObject changeReturnStation(Request r) {
        State.Order o = ownOrder(r);
        if (!"101".equals(o.status) && !"102".equals(o.status)) throw ended(o);
        State.Station pickUp = s.stations.get(o.pickUpStationID);
        State.Station st = station(r.param("rentalStationID"));
        if (pickUp.backType == 600 && st != pickUp) throw new ApiError(-30003, "Cars from this station must be returned to it");
        if (!st.rentalStationID.equals(o.returnStationID) && st != pickUp && parkingSpaces(st) <= 0) {
            throw new ApiError(-20002, "This station has no free parking space");
        }
        o.returnStationID = st.rentalStationID;
        return ok("The return station is changed");
    }

    private JsonObject orderList(Request r) {
        State.User u = requireUser(r);
        List<State.Order> mine = new ArrayList<>();
        double km = 0;
        for (State.Order o : s.orders.values()) {
            if (o.userID.equals(u.userID)) {
                mine.add(o);
                km += o.mileage;
            }
        }
        Collections.sort(mine, (a, b) -> Long.compare(b.createTime, a.createTime));
        JsonObject j = paged(r, mine, "orders", this::orderJson);
        j.addProperty("totalMileage", Billing.money(km));
        j.addProperty("orderCount", String.valueOf(mine.size()));
        return j;
    }

    private JsonObject settleOrder(Request r) {
        State.Order o = ownOrder(r);
        if ("101".equals(o.status) || "102".equals(o.status)) throw new ApiError(-1, "Return the car before paying");
        return orderItem(o, true);
    }

    /**
     * Splits what the order costs: the coupon first, then the wallet, the rest through a payment
     * channel. Nothing is charged yet.
     */
    private void plan(State.Order o, State.User u, State.Coupon coupon) {
        o.couponID = coupon == null ? "" : coupon.couponID;
        o.reliefAmount = coupon == null ? 0 : Math.min(coupon.amount, o.cost);
        double rest = Billing.round(o.cost - o.reliefAmount);
        o.walletAmount = Billing.round(Math.min(Math.max(0, u.wallet), rest));
        o.amount = Billing.round(rest - o.walletAmount);
    }

    /** Nothing deducted yet: the whole cost is still to pay. */
    private static void unplan(State.Order o) {
        o.couponID = "";
        o.reliefAmount = 0;
        o.walletAmount = 0;
        o.amount = o.cost;
    }

    private State.Order unpaidOrder(Request r) {
        State.Order o = ownOrder(r);
        if ("199".equals(o.status)) throw new ApiError(-50004, "This order is already paid", o.status, o.orderID);
        if (!"103".equals(o.status)) throw new ApiError(-1, "Return the car before paying");
        return o;
    }

    private JsonObject planPayment(Request r) {
        State.Order o = unpaidOrder(r);
        State.User u = s.users.get(o.userID);
        State.Coupon coupon = null;
        if (!r.param("couponID").isEmpty()) {
            coupon = s.coupons.get(r.param("couponID"));
            if (coupon == null || !coupon.userID.equals(u.userID) || !usableFor(coupon, o)) {
                throw new ApiError(-70001, "This coupon can't be used for this order");
            }
        }
        plan(o, u, coupon);
        return orderItem(o, false);
    }

    /** Pays an order whose cost the coupon and the wallet cover ("free order"). */
    private JsonObject payFromWallet(Request r) {
        State.Order o = unpaidOrder(r);
        State.User u = s.users.get(o.userID);
        State.Coupon coupon = s.coupons.get(o.couponID);
        plan(o, u, coupon != null && usableFor(coupon, o) ? coupon : null);
        if (o.amount > 0) throw new ApiError(-180004, "Your wallet balance is not enough to pay this order");
        u.wallet = Billing.round(u.wallet - o.walletAmount);
        if (coupon != null && o.couponID.equals(coupon.couponID)) coupon.usedOrderID = o.orderID;
        o.status = "199";
        o.payTime = System.currentTimeMillis();
        if (o.walletAmount > 0) addTransaction(u, 0, o.walletAmount);
        return ok("Paid");
    }

    private JsonObject orderChannel(Request r) {
        State.Order o = unpaidOrder(r);
        if (o.amount <= 0) throw new ApiError(-1, "Nothing is left to pay through this channel");
        return payParameters(r, o.orderID, o.amount, "Car rental order " + o.orderID);
    }

    /**
     * PayEntity for a channel: Alipay order string and sign, WeChat pay request, UnionPay tn. The
     * stand-in never receives a channel's notification, so nothing becomes paid this way.
     */
    private JsonObject payParameters(Request r, String tradeNo, double amount, String subject) {
        long seconds = System.currentTimeMillis() / 1000;
        String channel = r.path.contains("ali") ? "alipay" : r.path.contains("wechat") ? "wechat" : "unionpay";
        JsonObject j = ok();
        String alipay = "partner=\"2088000000000000\"&seller_id=\"pay@rental.example\"&out_trade_no=\"" + tradeNo
                + "\"&subject=\"" + subject + "\"&body=\"" + subject + "\"&total_fee=\"" + Billing.money(amount)
                + "\"&notify_url=\"" + s.baseUrl + "/pay/notify/alipay\"&service=\"mobile.securitypay.pay\""
                + "&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
        j.addProperty("alipayString", alipay);
        j.addProperty("sign", Base64.getEncoder().encodeToString(hash("SHA-256", alipay)));
        JsonObject wx = new JsonObject();
        wx.addProperty("appid", "wx0000000000000000");
        wx.addProperty("partnerid", "1900000000");
        wx.addProperty("prepayid", "wx" + new SimpleDateFormat("yyyyMMddHHmmss").format(seconds * 1000) + tradeNo);
        wx.addProperty("noncestr", hex(hash("MD5", tradeNo + "/" + System.nanoTime())));
        wx.addProperty("timestamp", String.valueOf(seconds));
        wx.addProperty("package", "Sign=WXPay");
        wx.addProperty("paySign", hex(hash("MD5", wx.toString())).toUpperCase());
        j.add("payParameters", wx);
        j.addProperty("tn", new SimpleDateFormat("yyyyMMddHHmmss").format(seconds * 1000) + digits(7));
        State.Note n = new State.Note();
        n.kind = "pay request " + channel;
        n.userID = requireUser(r).userID;
        n.time = seconds * 1000;
        n.fields = new HashMap<>();
        n.fields.put("tradeNo", tradeNo);
        n.fields.put("amount", Billing.money(amount));
        s.notes.add(n);
        return j;
    }

    private static byte[] hash(String algorithm, String text) {
        try {
            return MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder b = new StringBuilder();
        for (byte x : bytes) b.append(String.format("%02x", x & 0xff));
        return b.toString();
    }

    // ------------------------------------------------------------------ wallet and deposit

    private void addTransaction(State.User u, int type, double amount) {
        State.Transaction t = new State.Transaction();
        t.userID = u.userID;
        t.transactionType = type;
        t.date = now();
        t.amount = Billing.money(amount);
        s.transactions.add(t);
    }

    private JsonObject rechargeActivities(Request r) {
        State.User u = requireUser(r);
        JsonObject j = ok();
        j.addProperty("wallet", Billing.money(u.wallet));
        j.addProperty("rechargeActivity", s.config.rechargeActivity);
        JsonArray list = new JsonArray();
        for (State.RechargeItem item : s.config.rechargeList) {
            JsonObject o = new JsonObject();
            o.addProperty("amount", item.amount);
            o.addProperty("discountAmount", item.discountAmount);
            o.addProperty("addAmount", item.addAmount);
            list.add(o);
        }
        j.add("rechargeList", list);
        return j;
    }

    private JsonObject rechargeOrder(Request r) {
        State.User u = requireUser(r);
        double amount = number(r.param("amount"), 0);
        if (amount <= 0) throw new ApiError(-1, "Choose an amount to recharge");
        State.RechargeOrder o = new State.RechargeOrder();
        o.rechargeOrderID = s.newId();
        o.userID = u.userID;
        o.amount = amount;
        for (State.RechargeItem item : s.config.rechargeList) {
            if (number(item.amount, -1) == amount) o.addAmount = number(item.addAmount, 0);
        }
        o.createTime = System.currentTimeMillis();
        s.rechargeOrders.put(o.rechargeOrderID, o);
        JsonObject j = ok();
        j.addProperty("rechargeOrderID", o.rechargeOrderID);
        j.addProperty("rechargeStatus", o.rechargeStatus);
        j.addProperty("wallet", Billing.money(u.wallet));
        return j;
    }

    private State.RechargeOrder rechargeOrder(Request r, String key) {
        State.User u = requireUser(r);
        State.RechargeOrder o = s.rechargeOrders.get(r.param(key));
        if (o == null || !o.userID.equals(u.userID)) throw new ApiError(-50001, "No such recharge order");
        return o;
    }

    private JsonObject rechargeChannel(Request r) {
        State.RechargeOrder o = rechargeOrder(r, "orderID");
        if ("1599".equals(o.rechargeStatus)) throw new ApiError(-50004, "This recharge is already paid");
        return payParameters(r, o.rechargeOrderID, o.amount, "Wallet recharge");
    }

    private JsonObject rechargeInfo(Request r) {
        State.RechargeOrder o = rechargeOrder(r, "rechargeOrderID");
        JsonObject j = ok();
        j.addProperty("rechargeOrderID", o.rechargeOrderID);
        j.addProperty("rechargeStatus", o.rechargeStatus);
        j.addProperty("wallet", Billing.money(s.users.get(o.userID).wallet));
        return j;
    }

    /** A requested refund is carried out refundSeconds after the request (4 -> 3). */
    private void processRefund(State.User u) {
        if (u.depositState == 4 && System.currentTimeMillis() - u.refundRequested >= s.config.refundSeconds * 1000L) {
            u.depositState = 3;
            addTransaction(u, 2, u.depositAmount);
        }
    }

    private boolean returnable(State.User u) {
        return (u.depositState == 2 || u.depositState == 5) && s.openOrder(u.userID) == null;
    }

    private JsonObject depositInfo(Request r) {
        State.User u = requireUser(r);
        JsonObject j = ok();
        j.addProperty("state", u.depositState);
        j.addProperty("depositAmount", Billing.money(u.depositAmount));
        j.addProperty("rechargeAmount", Billing.money(s.config.depositAmount));
        j.addProperty("returnable", returnable(u));
        if (!r.param("depositOrderID").isEmpty()) {
            State.DepositOrder d = s.depositOrders.get(r.param("depositOrderID"));
            if (d == null || !d.userID.equals(u.userID)) throw new ApiError(-50001, "No such deposit order");
            j.addProperty("depositOrderID", d.depositOrderID);
        }
        return j;
    }

    private JsonObject depositOrder(Request r) {
        State.User u = requireUser(r);
        if (u.depositState != 1) throw new ApiError(-1, "The deposit is already paid");
        State.DepositOrder d = new State.DepositOrder();
        d.depositOrderID = s.newId();
        d.userID = u.userID;
        d.amount = s.config.depositAmount;
        d.createTime = System.currentTimeMillis();
        s.depositOrders.put(d.depositOrderID, d);
        JsonObject j = ok();
        j.addProperty("depositOrderID", d.depositOrderID);
        return j;
    }

    private JsonObject depositChannel(Request r) {
        State.User u = requireUser(r);
        State.DepositOrder d = s.depositOrders.get(r.param("depositOrderID"));
        if (d == null || !d.userID.equals(u.userID)) throw new ApiError(-50001, "No such deposit order");
        if (u.depositState != 1) throw new ApiError(-50004, "The deposit is already paid");
        return payParameters(r, d.depositOrderID, d.amount, "Rental deposit");
    }

    private JsonObject depositRefund(Request r) {
        State.User u = requireUser(r);
        if (u.depositState != 2 && u.depositState != 5) throw new ApiError(-1, "There is no deposit to refund");
        if (!returnable(u)) throw new ApiError(-1, "Finish and pay your order before asking for the deposit back");
        u.depositState = 4;
        u.refundRequested = System.currentTimeMillis();
        return ok("The refund is on its way");
    }

    private JsonObject depositConfirm(Request r) {
        State.User u = requireUser(r);
        if (u.depositState != 3) throw new ApiError(-1, "There is no refund to confirm");
        u.depositState = 1;
        u.depositAmount = 0;
        return ok("Refund confirmed");
    }

    private JsonObject paymentJson(State.Payment p) {
        JsonObject o = new JsonObject();
        o.addProperty("paymentOrderId", p.paymentOrderId);
        o.addProperty("createTime", p.createTime);
        o.addProperty("payTime", p.payTime);
        o.addProperty("amount", p.amount);
        o.addProperty("reason", p.reason);
        o.addProperty("kind", p.kind);
        return o;
    }

    private JsonObject paymentList(Request r) {
        State.User u = requireUser(r);
        List<State.Payment> mine = new ArrayList<>();
        for (State.Payment p : s.payments.values()) if (p.userID.equals(u.userID)) mine.add(p);
        return paged(r, mine, "payments", this::paymentJson);
    }

    private State.Payment payment(Request r, String key) {
        State.User u = requireUser(r);
        State.Payment p = s.payments.get(r.param(key));
        if (p == null || !p.userID.equals(u.userID)) throw new ApiError(-50001, "No such payment");
        return p;
    }

    private JsonObject paymentDetails(Request r) {
        JsonObject j = ok();
        j.add("payment", paymentJson(payment(r, "paymentID")));
        return j;
    }

    private JsonObject paymentChannel(Request r) {
        State.Payment p = payment(r, "orderID");
        if (!p.payTime.isEmpty()) throw new ApiError(-50004, "This payment is already settled");
        return payParameters(r, p.paymentOrderId, number(p.amount, 0), p.reason);
    }

    private JsonObject transactionList(Request r) {
        State.User u = requireUser(r);
        int type = (int) number(r.param("transactionType"), -1);
        List<State.Transaction> mine = new ArrayList<>();
        for (int i = s.transactions.size() - 1; i >= 0; i--) {
            State.Transaction t = s.transactions.get(i);
            if (t.userID.equals(u.userID) && (type < 0 || t.transactionType == type)) mine.add(t);
        }
        return paged(r, mine, "transactions", t -> {
            JsonObject o = new JsonObject();
            o.addProperty("transactionType", t.transactionType);
            o.addProperty("date", t.date);
            o.addProperty("amount", t.amount);
            return o;
        });
    }

    // ------------------------------------------------------------------ coupons

    /** 401 used, 402 expired (after its end date), 400 usable. */
    static String couponState(State.Coupon c) {
        if (!c.usedOrderID.isEmpty()) return "401";
        try {
            return State.parse(c.endTime) + 86400000L <= System.currentTimeMillis() ? "402" : "400";
        } catch (java.text.ParseException e) {
            return "402";
        }
    }

    private boolean usableFor(State.Coupon c, State.Order o) {
        if (!"400".equals(couponState(c))) return false;
        double hours = (o.endTime - billFrom(o)) / 3600000.0;
        return hours >= number(c.needHour, 0);
    }

    JsonObject couponJson(State.Coupon c, State.Order order) {
        JsonObject o = new JsonObject();
        o.addProperty("couponID", c.couponID);
        o.addProperty("name", c.name);
        o.addProperty("amount", Billing.money(c.amount));
        o.addProperty("endTime", c.endTime);
        o.addProperty("needHour", c.needHour);
        o.addProperty("valid", couponState(c));
        if (order != null) o.addProperty("orderValid", usableFor(c, order) ? "501" : "500");
        return o;
    }

    private JsonObject couponList(Request r, String mode) {
        State.User u = requireUser(r);
        State.Order order = null;
        if ("order".equals(mode) && !r.param("orderID").isEmpty()) order = ownOrder(r);
        List<State.Coupon> list = new ArrayList<>();
        for (State.Coupon c : s.coupons.values()) {
            if (!c.userID.equals(u.userID)) continue;
            boolean usable = "400".equals(couponState(c));
            if ("unusable".equals(mode) ? !usable : usable) list.add(c);
        }
        final State.Order forOrder = order;
        return paged(r, list, "coupons", c -> couponJson(c, forOrder));
    }

    private State.Coupon addCoupon(State.User u, State.CouponCode code) {
        State.Coupon c = new State.Coupon();
        c.couponID = s.newId();
        c.userID = u.userID;
        c.name = code.name;
        c.amount = code.amount;
        c.needHour = code.needHour;
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_MONTH, code.validDays);
        c.endTime = new SimpleDateFormat(State.DATE).format(end.getTime());
        s.coupons.put(c.couponID, c);
        return c;
    }

    private JsonObject drawCoupon(Request r) {
        State.User u = requireUser(r);
        String key = r.param("code").toUpperCase(Locale.ROOT);
        State.CouponCode code = s.couponCodes.get(key);
        if (code == null) throw new ApiError(-70002, "Unknown coupon code");
        if (u.drawnCodes.contains(key) || (code.uses > 0 && code.drawn >= code.uses)) {
            throw new ApiError(-70003, "This coupon code has already been used");
        }
        try {
            if (State.parse(code.expires) + 86400000L <= System.currentTimeMillis()) {
                throw new ApiError(-70004, "This coupon code has expired");
            }
        } catch (java.text.ParseException e) {
            throw new ApiError(-70004, "This coupon code has expired");
        }
        u.drawnCodes.add(key);
        code.drawn++;
        State.Coupon c = addCoupon(u, code);
        JsonObject j = ok("You got a coupon: " + c.name);
        j.addProperty("couponID", c.couponID);
        return j;
    }

    private JsonObject appShare(Request r) {
        JsonObject j = ok();
        State.User u = user(r);
        j.addProperty("title", s.config.share.title);
        j.addProperty("content", s.config.share.content);
        j.addProperty("link", s.url(s.config.share.link) + (u == null ? "" : "?inviter=" + u.userID));
        return j;
    }

    // ------------------------------------------------------------------ invoices

    /** What may still be invoiced: everything paid for rentals less what was already invoiced. */
    private double invoiceQuota(State.User u) {
        double quota = 0;
        for (State.Order o : s.orders.values()) {
            if (o.userID.equals(u.userID) && "199".equals(o.status)) quota += o.amount + o.walletAmount;
        }
        for (State.Invoice i : s.invoices) {
            if (i.userID.equals(u.userID)) quota -= number(i.amount, 0);
        }
        return Billing.round(Math.max(0, quota));
    }

    private JsonObject invoiceQuota(Request r) {
        JsonObject j = ok();
        j.addProperty("maxAmount", Billing.money(invoiceQuota(requireUser(r))));
        j.addProperty("serviceName", s.config.invoiceServiceName);
        return j;
    }

    private JsonObject invoiceJson(State.Invoice i) {
        JsonObject o = new JsonObject();
        o.addProperty("invoiceID", i.invoiceID);
        o.addProperty("amount", i.amount);
        o.addProperty("title", i.title);
        o.addProperty("tfn", i.tfn);
        o.addProperty("deliveryName", i.deliveryName);
        o.addProperty("deliveryMobile", i.deliveryMobile);
        o.addProperty("deliveryAddress", i.deliveryAddress);
        o.addProperty("deliveryCompany", i.deliveryCompany);
        o.addProperty("deliveryNumber", i.deliveryNumber);
        o.addProperty("deliveryStatus", i.deliveryStatus);
        o.addProperty("createTime", i.createTime);
        o.addProperty("authStatus", i.authStatus);
        o.addProperty("serviceName", s.config.invoiceServiceName);
        return o;
    }

    private JsonObject invoiceList(Request r) {
        State.User u = requireUser(r);
        List<State.Invoice> mine = new ArrayList<>();
        for (int i = s.invoices.size() - 1; i >= 0; i--) {
            if (s.invoices.get(i).userID.equals(u.userID)) mine.add(s.invoices.get(i));
        }
        return paged(r, mine, "invoices", this::invoiceJson);
    }

    private JsonObject invoiceAdd(Request r) {
        State.User u = requireUser(r);
        double amount = number(r.param("amount"), 0);
        if (amount <= 0) throw new ApiError(-1, "Enter the invoice amount");
        if (amount > invoiceQuota(u) + 0.001) throw new ApiError(-1, "The amount is more than you can invoice");
        for (String key : new String[] {"title", "name", "mobile", "address"}) {
            if (r.param(key).isEmpty()) throw new ApiError(-1, "Fill in the " + key);
        }
        State.Invoice i = new State.Invoice();
        i.invoiceID = s.newId();
        i.userID = u.userID;
        i.amount = Billing.money(amount);
        i.title = r.param("title");
        i.tfn = r.param("tfn");
        i.deliveryName = r.param("name");
        i.deliveryMobile = r.param("mobile");
        i.deliveryAddress = r.param("address");
        i.createTime = now();
        s.invoices.add(i);
        return ok("The invoice request is submitted");
    }

    // ------------------------------------------------------------------ messages, violations, the rest

    private JsonObject messageList(Request r) {
        State.User u = requireUser(r);
        List<Integer> indexes = new ArrayList<>();
        for (int i = 0; i < s.config.messages.size(); i++) indexes.add(i);
        JsonObject j = paged(r, indexes, "messages", i -> {
            State.Message m = s.config.messages.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("title", m.title);
            o.addProperty("content", m.content);
            o.addProperty("read", u.readMessages.contains(i) ? 1001 : 1000);
            o.addProperty("createTime", m.createTime);
            return o;
        });
        int size = s.config.pageSize;
        int page = page(r);
        for (int i = (page - 1) * size; i < Math.min(indexes.size(), page * size); i++) u.readMessages.add(i);
        return j;
    }

    private JsonObject messageOptions(Request r) {
        JsonArray reasons = new JsonArray();
        for (State.Reason reason : s.config.cancelReasons) {
            JsonObject o = new JsonObject();
            o.addProperty("id", reason.id);
            o.addProperty("name", reason.name);
            reasons.add(o);
        }
        JsonObject j = ok();
        j.add("cancelOrderOptions", reasons);
        j.addProperty("rechargeActivity", s.config.rechargeActivity);
        return j;
    }

    private JsonObject violationJson(State.Violation v) {
        JsonObject o = new JsonObject();
        o.addProperty("illegalRecordID", v.illegalRecordID);
        o.addProperty("createTime", v.createTime);
        o.addProperty("illegalTime", v.illegalTime);
        o.addProperty("handleText", v.handleText);
        o.addProperty("handleTime", v.handleTime);
        o.addProperty("illegalScore", v.illegalScore);
        o.addProperty("illegalAmount", v.illegalAmount);
        o.addProperty("illegalPlace", v.illegalPlace);
        o.addProperty("illegalReason", v.illegalReason);
        State.Order order = s.orders.get(v.orderID);
        if (order != null) {
            o.add("order", orderJson(order));
            o.add("rentalCar", carJson(s.cars.get(order.rentalCarID)));
        }
        return o;
    }

    private JsonObject violationList(Request r) {
        State.User u = requireUser(r);
        List<State.Violation> mine = new ArrayList<>();
        for (State.Violation v : s.violations.values()) if (v.userID.equals(u.userID)) mine.add(v);
        return paged(r, mine, "illegalRecords", this::violationJson);
    }

    private JsonObject violationShow(Request r) {
        State.User u = requireUser(r);
        State.Violation v = s.violations.get(r.param("illegalRecordID"));
        if (v == null || !v.userID.equals(u.userID)) throw new ApiError(-60001, "No such violation record");
        JsonObject j = ok();
        j.add("illegalRecord", violationJson(v));
        return j;
    }

    private JsonObject activities(Request r) {
        JsonArray list = new JsonArray();
        for (State.Activity a : s.config.activities) {
            JsonObject o = new JsonObject();
            o.addProperty("adImage", s.url(a.adImage));
            o.addProperty("thumb", s.url(a.thumb));
            o.addProperty("link", s.url(a.link));
            o.addProperty("kind", a.kind);
            o.addProperty("title", a.title);
            o.addProperty("subject", a.subject);
            list.add(o);
        }
        JsonObject j = ok();
        j.add("activities", list);
        return j;
    }

    private JsonObject feedback(Request r) {
        requireUser(r);
        if (r.param("content").isEmpty()) throw new ApiError(-1, "Please write your feedback");
        return note(r, "feedback", "Thanks for your feedback");
    }

    private JsonObject upgradeCheck(Request r) {
        State.Update u = s.config.update;
        int current = (int) number(r.param("VersionCode"), 0);
        JsonObject data = new JsonObject();
        boolean newer = u != null && u.versionCode > current;
        data.addProperty("canUpgrade", newer ? "1" : "0");
        data.addProperty("forceUpgrade", newer ? u.forceUpgrade : "0");
        if (u != null) {
            data.addProperty("version", u.version);
            data.addProperty("devVersionCode", String.valueOf(u.versionCode));
            data.addProperty("upgradeReason", u.upgradeReason);
            data.addProperty("packageUrl", s.url(u.packageUrl));
        }
        JsonObject j = ok();
        j.add("data", data);
        return j;
    }

    private JsonObject launchAd(Request r) {
        JsonObject j = ok();
        j.addProperty("img_url", s.url(s.config.launchImage));
        return j;
    }
}
