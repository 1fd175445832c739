package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the car-sharing backend's data store: everything the stand-in server holds, in
 * memory, seeded from seed.json (stations, car models and cars, users, coupons, coupon codes,
 * orders, violations, payments, transactions, invoices, messages, activities, car introductions,
 * the update record, the launch ad, places for the map search). Changes last for the server's
 * lifetime.
 */
public class State {

    public static final String TIME = "yyyy/MM/dd HH:mm";
    public static final String DATE = "yyyy/MM/dd";

    public static class City {
        public String name = "";
        public String adcode = "";
    }

    public static class Price {
        public String rentalPriceID;
        public String name;
        public String price;
        public String originalPrice;
        public String unit;
        public String startTime;
        public String endTime;
    }

    public static class CarModel {
        public String carID;
        public String name;
        public String bodyType;
        public String seat;
        public String carDiscount = "";
        public String insuranceText = "";
        public String insuranceAmount = "0";
        public String keyPositionImgUrl = "";
        public String useCarIntroduceUrl = "";
        public String image = "";
        public List<Price> rentalPrice = new ArrayList<>();
    }

    public static class Discount {
        public String kind = "";
        public String discount = "1";
        public String startTime = "";
        public String endTime = "";
    }

    public static class Station {
        public String rentalStationID;
        public String name;
        public String street;
        public double latitude;
        public double longitude;
        public int backType = 601;
        public int capacity;
        public String district = "";
        public List<String> images = new ArrayList<>();
        public List<String> bigImages = new ArrayList<>();
        public Discount stationDiscount = new Discount();
    }

    public static class Car {
        public String rentalCarID;
        public String carID;
        public String stationID;
        public String license;
        public String engineNumber;
        public String chassisNumber;
        public String licenseImage = "";
        /** Remaining range in km. */
        public double mileage;
        public String online = "1";
        /** "300" free, "301" booked, "302" in use. */
        public String status = "300";
    }

    public static class User {
        public String userID;
        public String mobile;
        /** As the client sends it (Base64); only the OLD password screens set one. */
        public String password;
        public String nickname = "";
        public String portrait = "";
        public int sex;
        public int age;
        public int job;
        public int business;
        public String companyName = "";
        public double wallet;
        /** 1 unpaid, 2 paid, 3 refunded (confirm), 4 refunding, 5 refund failed. */
        public int depositState = 1;
        public double depositAmount;
        public long refundRequested;
        public String freeDeposit = "0";
        public String depositWarning = "";
        /** 200 none, 201 reviewing, 202 failed, 203 expired, 299 passed. */
        public String authStatus = "200";
        public Map<String, String> authImages = new LinkedHashMap<>();
        public Map<String, String> authErrors = new LinkedHashMap<>();
        public String deviceToken = "";
        public boolean newUser;
        public Set<String> drawnCodes = new HashSet<>();
        public Set<Integer> readMessages = new HashSet<>();
        public List<Long> cancels = new ArrayList<>();
    }

    public static class Coupon {
        public String couponID;
        public String userID;
        public String name;
        public double amount;
        public String needHour = "0";
        public String endTime;
        public String usedOrderID = "";
    }

    public static class CouponCode {
        public String code;
        public String name;
        public double amount;
        public String needHour = "0";
        public int validDays = 30;
        public String expires = "2099/12/31";
        /** 0 = any number of users, each once; otherwise the number of times it can be drawn. */
        public int uses;
        public int drawn;
    }

    public static class Order {
        public String orderID;
        public String userID;
        public String rentalCarID;
        public String pickUpStationID;
        public String returnStationID;
        /** 101 booked, 102 in use, 103 returned and unpaid, 100 cancelled, 199 finished. */
        public String status;
        public long createTime;
        public long openTime;
        public long endTime;
        public long payTime;
        public long cancelTime;
        public String boxPassword = "";
        public double mileage;
        /** Billed cost, fixed once the order is 103. */
        public double cost;
        public String couponID = "";
        public double reliefAmount;
        public double walletAmount;
        /** Paid through a channel (or still to pay while unpaid). */
        public double amount;
        public boolean locked = true;
    }

    public static class Violation {
        public String illegalRecordID;
        public String userID;
        public String orderID;
        public String createTime;
        public String illegalTime;
        public String illegalPlace;
        public String illegalReason;
        public String illegalScore;
        public String illegalAmount;
        public String handleTime = "";
        public String handleText = "";
    }

    public static class Payment {
        public String paymentOrderId;
        public String userID;
        public String createTime;
        public String payTime = "";
        public String amount;
        public String reason = "";
        public String kind = "";
    }

    public static class Transaction {
        public String userID;
        /** 0 consume, 1 recharge, 2 refund. */
        public int transactionType;
        public String date;
        public String amount;
    }

    public static class Invoice {
        public String invoiceID;
        public String userID;
        public String amount;
        public String title;
        public String tfn = "";
        public String deliveryName;
        public String deliveryMobile;
        public String deliveryAddress;
        public String deliveryCompany = "";
        public String deliveryNumber = "";
        public String deliveryStatus = "0";
        public String createTime;
        /** 1100 not issued, 1101 issued. */
        public String authStatus = "1100";
    }

    public static class Message {
        public String title;
        public String content;
        public String createTime;
    }

    public static class Activity {
        public String adImage;
        public String thumb;
        public String link = "";
        public int kind;
        public String title;
        public int subject;
    }

    public static class Introduction {
        public String name;
        public String url;
    }

    public static class Update {
        public int versionCode;
        public String version;
        public String forceUpgrade = "0";
        public String upgradeReason = "";
        public String packageUrl;
    }

    public static class RechargeItem {
        public String amount;
        public String discountAmount = "0";
        public String addAmount = "0";
    }

    public static class RechargeOrder {
        public String rechargeOrderID;
        public String userID;
        public double amount;
        public double addAmount;
        public long createTime;
        /** "1500" unpaid, "1599" paid. */
        public String rechargeStatus = "1500";
    }

    public static class DepositOrder {
        public String depositOrderID;
        public String userID;
        public double amount;
        public long createTime;
        public boolean paid;
    }

    public static class Reason {
        public String id;
        public String name;
    }

    public static class Remind {
        public String remindID;
        public String userID;
        public String rentalStationID;
        public long endTime;
    }

    public static class Place {
        public String id;
        public String name;
        public String address;
        public double latitude;
        public double longitude;
        public String type = "";
        public String typecode = "";
        public String adname = "";
        public String adcode = "";
    }

    public static class Share {
        public String title;
        public String content;
        public String link;
    }

    /** A record of something the app sent that the backend only keeps (feedback, suggestions, statistics). */
    public static class Note {
        public String kind;
        public String userID;
        public long time;
        public Map<String, String> fields;
    }

    /** seed.json as written; orders carry their times as text. */
    static class Seed {
        City city = new City();
        double depositAmount;
        double newUserWallet;
        List<CouponCode> newUserCoupons = new ArrayList<>();
        int freeCancelMinutes = 15;
        int freeCancelsPerDay = 3;
        int refundSeconds = 5;
        int smsCodeMinutes = 10;
        int pageSize = 10;
        String invoiceServiceName = "";
        String rechargeActivity = "";
        List<RechargeItem> rechargeList = new ArrayList<>();
        List<CarModel> carModels = new ArrayList<>();
        List<Station> stations = new ArrayList<>();
        List<Car> cars = new ArrayList<>();
        List<User> users = new ArrayList<>();
        List<Coupon> coupons = new ArrayList<>();
        List<CouponCode> couponCodes = new ArrayList<>();
        List<SeedOrder> orders = new ArrayList<>();
        List<Violation> violations = new ArrayList<>();
        List<Payment> payments = new ArrayList<>();
        List<Transaction> transactions = new ArrayList<>();
        List<Invoice> invoices = new ArrayList<>();
        List<Message> messages = new ArrayList<>();
        List<Activity> activities = new ArrayList<>();
        List<Introduction> introductions = new ArrayList<>();
        List<Reason> cancelReasons = new ArrayList<>();
        List<Place> places = new ArrayList<>();
        Update update;
        String launchImage = "";
        Share share = new Share();
        Map<String, String> pages = new LinkedHashMap<>();
    }

    static class SeedOrder {
        String orderID, userID, rentalCarID, pickUpStationID, returnStationID, status;
        String createTime, openTime, endTime, payTime, cancelTime;
        String couponID = "";
        boolean channelPaid;
    }

    // ---- what the server holds ----
    public final Seed config;
    public final String baseUrl;
    public final Map<String, CarModel> models = new LinkedHashMap<>();
    public final Map<String, Station> stations = new LinkedHashMap<>();
    public final Map<String, Car> cars = new LinkedHashMap<>();
    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, Coupon> coupons = new LinkedHashMap<>();
    public final Map<String, CouponCode> couponCodes = new LinkedHashMap<>();
    public final Map<String, Order> orders = new LinkedHashMap<>();
    public final Map<String, Violation> violations = new LinkedHashMap<>();
    public final Map<String, Payment> payments = new LinkedHashMap<>();
    public final List<Transaction> transactions = new ArrayList<>();
    public final List<Invoice> invoices = new ArrayList<>();
    public final Map<String, RechargeOrder> rechargeOrders = new LinkedHashMap<>();
    public final Map<String, DepositOrder> depositOrders = new LinkedHashMap<>();
    public final Map<String, Remind> reminds = new LinkedHashMap<>();
    public final List<Note> notes = new ArrayList<>();
    /** Last SMS code sent to each mobile, and when. */
    public final Map<String, String> smsCodes = new HashMap<>();
    public final Map<String, Long> smsTimes = new HashMap<>();
    /** Uploaded images by path (/img/upload/...). */
    public final Map<String, byte[]> uploads = new HashMap<>();
    private long nextId = 100000;

    State(Seed seed, String baseUrl) throws ParseException {
        this.config = seed;
        this.baseUrl = baseUrl;
        for (CarModel m : seed.carModels) models.put(m.carID, m);
        for (Station s : seed.stations) stations.put(s.rentalStationID, s);
        for (Car c : seed.cars) cars.put(c.rentalCarID, c);
        for (User u : seed.users) users.put(u.userID, u);
        for (Coupon c : seed.coupons) coupons.put(c.couponID, c);
        for (CouponCode c : seed.couponCodes) couponCodes.put(c.code.toUpperCase(Locale.ROOT), c);
        for (Violation v : seed.violations) violations.put(v.illegalRecordID, v);
        for (Payment p : seed.payments) payments.put(p.paymentOrderId, p);
        transactions.addAll(seed.transactions);
        invoices.addAll(seed.invoices);
        for (SeedOrder so : seed.orders) {
            Order o = new Order();
            o.orderID = so.orderID;
            o.userID = so.userID;
            o.rentalCarID = so.rentalCarID;
            o.pickUpStationID = so.pickUpStationID;
            o.returnStationID = so.returnStationID;
            o.status = so.status;
            o.createTime = parse(so.createTime);
            o.openTime = parse(so.openTime);
            o.endTime = parse(so.endTime);
            o.payTime = parse(so.payTime);
            o.cancelTime = parse(so.cancelTime);
            orders.put(o.orderID, o);
            if (o.endTime > 0) {
                o.cost = Billing.cost(this, o, o.openTime, o.endTime);
                o.mileage = Billing.km(stations.get(o.pickUpStationID), stations.get(o.returnStationID));
            }
            if (o.payTime > 0) {
                Coupon c = coupons.get(so.couponID);
                if (c != null) {
                    o.couponID = c.couponID;
                    o.reliefAmount = Math.min(c.amount, o.cost);
                    c.usedOrderID = o.orderID;
                }
                double rest = Billing.round(o.cost - o.reliefAmount);
                if (so.channelPaid) o.amount = rest; else o.walletAmount = rest;
            }
        }
    }

    static long parse(String time) throws ParseException {
        if (time == null || time.isEmpty()) return 0;
        return new SimpleDateFormat(time.length() > 10 ? TIME : DATE).parse(time).getTime();
    }

    public static String format(long millis) {
        return millis <= 0 ? "" : new SimpleDateFormat(TIME).format(millis);
    }

    public synchronized String newId() {
        return String.valueOf(++nextId);
    }

    /** Replaces the {base} placeholder of seeded URLs with the server's address. */
    public String url(String s) {
        return s == null ? "" : s.replace("{base}", baseUrl);
    }

    public User userByMobile(String mobile) {
        for (User u : users.values()) {
            if (u.mobile.equals(mobile)) return u;
        }
        return null;
    }

    /** The user's order that is booked, in use or returned but unpaid, if any. */
    public Order openOrder(String userID) {
        for (Order o : orders.values()) {
            if (o.userID.equals(userID) && ("101".equals(o.status) || "102".equals(o.status) || "103".equals(o.status))) {
                return o;
            }
        }
        return null;
    }

    /** The last SMS code sent to a mobile, for tests. */
    public String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /**
     * Reads the seed: the file named by the system property standin.seed, else
     * stubs/server/seed.json under the working directory, else server/seed.json on the class path.
     */
    static Seed loadSeed() throws IOException {
        Gson gson = new GsonBuilder().create();
        String path = System.getProperty("standin.seed", "stubs/server/seed.json");
        File file = new File(path);
        if (file.isFile()) {
            try (Reader r = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                return gson.fromJson(r, Seed.class);
            }
        }
        InputStream in = State.class.getResourceAsStream("seed.json");
        if (in == null) throw new IOException("seed file not found: " + file.getAbsolutePath());
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return gson.fromJson(r, Seed.class);
        }
    }
}
