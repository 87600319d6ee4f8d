package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The back end's gifts and wallet (part P09): the gift tables the gift walls ask for, each user's
 * balance, sending a gift, and charge orders.
 *
 * A gift costs its gold times its bundle and repeat count: sending takes that from the sender's
 * gold and adds it to the receiver's silver (the receiver's gain); a sender without enough gold
 * gets dm_error -17 and keeps his balance. The receiver's silver is his gain (points), worth
 * POINT_CENTS each. Charge products are listed from the back end's own
 * table; an order made for one stays unpaid, whatever the app reports about it, until the pay
 * vendor's confirmation arrives ({@link #confirmPaid}, which only a test calls, the pay SDKs
 * being stand-ins that never pay); then the product's gold is added once.
 *
 * The caller of a call is the uid it sends.
 */
public final class Gifts {
    /** The answer's error when the sender's gold doesn't cover the gift. */
    public static final int NOT_ENOUGH_GOLD = -17;
    /** The answer's error when the gain is below the least withdrawal. */
    public static final int NOT_ENOUGH_GAIN = -18;
    /** What one point of gain is worth, in cents. */
    public static final int POINT_CENTS = 1;
    /** The least money that can be withdrawn, in cents. */
    public static final int MIN_WITHDRAW_CENTS = 10000;
    /** The customer service account that pays withdrawals out (CONVERSION_INFO). */
    public static final int CUSTOMER_SERVICE_UID = 1000;

    /** One gift of a table. table: 2 live rooms (and short video, chat), 4 multi-live, 5 game rooms. */
    public static final class Gift {
        public final int id;
        public final String name;
        public final int gold;
        public final int type;
        public final int table;

        Gift(int id, String name, int gold, int type, int table) {
            this.id = id;
            this.name = name;
            this.gold = gold;
            this.type = type;
            this.table = table;
        }

        Map<String, Object> toJson(String origin) {
            Map<String, Object> gift = new LinkedHashMap<>();
            gift.put("id", id);
            gift.put("name", name);
            gift.put("gold", gold);
            gift.put("gold_type", 1);
            gift.put("type", type);
            gift.put("icon", origin + "/files/gift_" + id);
            gift.put("image", origin + "/files/gift_" + id);
            gift.put("bundle", 1);
            return gift;
        }
    }

    /** A charge product: num gold for pay_money (cents). */
    public static final class Product {
        public final int id;
        public final int num;
        public final int payMoney;

        Product(int id, int num, int payMoney) {
            this.id = id;
            this.num = num;
            this.payMoney = payMoney;
        }
    }

    /** A charge order: unpaid until the vendor confirms it. */
    public static final class Order {
        public final String id;
        public final int uid;
        public final Product product;
        public final String channel;
        public volatile boolean paid;
        /** What the app last reported for it (PAYMENT_STATUS_NOTIFY); it changes nothing. */
        public volatile String reportedStatus;

        Order(String id, int uid, Product product, String channel) {
            this.id = id;
            this.uid = uid;
            this.product = product;
            this.channel = channel;
        }
    }

    private final Backend backend;
    private final Map<Integer, Gift> gifts = new ConcurrentHashMap<>();
    private final Map<Integer, Product> products = new ConcurrentHashMap<>();
    private final Map<String, Order> orders = new ConcurrentHashMap<>();
    /** uid -> {gold, silver} */
    private final Map<Integer, long[]> balances = new ConcurrentHashMap<>();
    private final AtomicInteger nextOrder = new AtomicInteger(1);
    /** Every gift sent: {sender, receiver, cost in gold, time in ms}, oldest first. */
    private final List<long[]> sends = new CopyOnWriteArrayList<>();
    /** uid -> his withdrawals, oldest first: {order, point, money (cents), desc, time} */
    private final Map<Integer, List<Map<String, Object>>> withdrawals = new ConcurrentHashMap<>();
    /** Points-to-gold offers of the conversion list: product id -> {point, gold}, in product order. */
    private final Map<Integer, int[]> conversions = new java.util.concurrent.ConcurrentSkipListMap<>();

    private Gifts(Backend backend) {
        this.backend = backend;
    }

    /** Adds the gift and wallet calls to the back end and returns them, to fill with gifts and balances. */
    public static Gifts install(Backend backend) {
        Gifts g = new Gifts(backend);
        backend.route("GIFT_INFO", "/api/gift/info", call -> g.giftList(tableOf(intArg(call, "type"))));
        backend.route("USER_GIFTS_WALL", "/api/gift/user_gifts_wall", call -> g.giftList(tableOf(intArg(call, "type"))));
        backend.route("USER_STATISTIC_INFO", "/api/statistic/info", g::account);
        backend.route("MESSAGE_SEND_GIFT", "/api/message/send_gift", g::sendGiftCall);
        backend.route("PAYMENT_INFO", "/api/payment/info", g::paymentInfo);
        backend.route("CHARGE_PAYMENT_SHOW", "/api/payment/show", g::paymentInfo);
        backend.route("PAYMENT_CREATE", "/api/payment/create", g::createOrder);
        backend.route("PAYMENT_STATUS_NOTIFY", "/api/payment/status_notify", g::statusNotify);
        backend.route("CONVERSION_RATE", "/api/conversion/rate", g::gainRate);
        backend.route("CONVERSION_IS_BIND", "/api/conversion/is_bind", g::withdrawAccount);
        backend.route("CASH_CONVERSION_MONEY_HISTORY", "/api/conversion/money_history", g::withdrawHistory);
        backend.route("ROOM_RANK_LIST", "/api/statistic/room_rank_list", g::contributors);
        backend.route("GIFT_RESOURCE", "/api/resource/gift", g::giftResources);
        backend.route("LIVE_GIFT_ICON", "/api/resource/gift_icon", g::giftLabels);
        backend.route("CONVERSION_LIST", "/api/conversion/list", g::conversionList);
        backend.route("CONVERSION_INFO", "/api/conversion/info", g::withdrawInfo);
        return g;
    }

    // ---------------------------------------------------------------- state

    public Gift addGift(int id, String name, int gold, int type, int table) {
        Gift gift = new Gift(id, name, gold, type, table);
        gifts.put(id, gift);
        return gift;
    }

    public Product addProduct(int id, int num, int payMoney) {
        Product product = new Product(id, num, payMoney);
        products.put(id, product);
        return product;
    }

    /** A conversion offer: point points buy gold gold (test set-up). */
    public void addConversion(int productId, int point, int gold) {
        conversions.put(productId, new int[]{point, gold});
    }

    public void setGold(int uid, long gold) {
        balanceOf(uid)[0] = gold;
    }

    public long gold(int uid) {
        return balanceOf(uid)[0];
    }

    public long silver(int uid) {
        return balanceOf(uid)[1];
    }

    public Order order(String id) {
        return orders.get(id);
    }

    /** The pay vendor confirms an order: its gold is added once. False for an unknown order. */
    public boolean confirmPaid(String orderId) {
        Order order = orders.get(orderId);
        if (order == null) {
            return false;
        }
        synchronized (order) {
            if (!order.paid) {
                order.paid = true;
                long[] balance = balanceOf(order.uid);
                synchronized (balance) {
                    balance[0] += order.product.num;
                }
            }
        }
        return true;
    }

    /**
     * Sends a gift: the sender's gold falls by its cost, the receiver's silver rises by it. Other
     * parts' senders (the room's connection, a private chat) call this too. Returns the sender's
     * gold left.
     */
    public long sendGift(int sender, int receiver, int giftId, int repeat, int bundle) throws Backend.Failure {
        Gift gift = gifts.get(giftId);
        if (gift == null) {
            throw new Backend.Failure(404, "no gift " + giftId);
        }
        long cost = (long) gift.gold * Math.max(1, bundle) * Math.max(1, repeat);
        long[] from = balanceOf(sender);
        synchronized (from) {
            if (from[0] < cost) {
                throw new Backend.Failure(NOT_ENOUGH_GOLD, "balance not enough");
            }
            from[0] -= cost;
        }
        long[] to = balanceOf(receiver);
        synchronized (to) {
            to[1] += cost;
        }
        sends.add(new long[]{sender, receiver, cost, System.currentTimeMillis()});
        return from[0];
    }

    /**
     * Withdraws the user's whole gain: its points leave his balance and the money they are worth
     * goes on his withdraw history. The app's own withdraw call is signed with a key pair that
     * this back end doesn't hold, so a test stands for the payout here. Returns the money in
     * cents; a gain below MIN_WITHDRAW_CENTS fails and stays.
     */
    public long withdraw(int uid) throws Backend.Failure {
        long[] balance = balanceOf(uid);
        long points;
        synchronized (balance) {
            points = balance[1];
            if (points * POINT_CENTS < MIN_WITHDRAW_CENTS) {
                throw new Backend.Failure(NOT_ENOUGH_GAIN, "gain below the least withdrawal");
            }
            balance[1] = 0;
        }
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("order", "withdraw_" + nextOrder.getAndIncrement());
        entry.put("point", points);
        entry.put("money", points * POINT_CENTS);
        entry.put("desc", "withdraw");
        entry.put("time", System.currentTimeMillis() / 1000);
        withdrawals.computeIfAbsent(uid, k -> new CopyOnWriteArrayList<>()).add(entry);
        return points * POINT_CENTS;
    }

    private long[] balanceOf(int uid) {
        return balances.computeIfAbsent(uid, k -> new long[2]);
    }

    // ---------------------------------------------------------------- calls

    /** The live room's per-user table (6) is the live room table (2). */
    private static int tableOf(int type) {
        return type == 6 || type == 0 ? 2 : type;
    }

    private Object giftList(int table) {
        Map<String, Object> answer = Backend.ok();
        List<Map<String, Object>> list = new ArrayList<>();
        String origin = backend.origin();
        List<Gift> sorted = new ArrayList<>(gifts.values());
        sorted.sort((a, b) -> Integer.compare(a.id, b.id));
        for (Gift gift : sorted) {
            if (gift.table == table) {
                list.add(gift.toJson(origin));
            }
        }
        answer.put("gifts", list);
        answer.put("dft_select", list.isEmpty() ? 0 : list.get(0).get("id"));
        return answer;
    }

    private Object account(Backend.Call call) {
        long[] balance = balanceOf(intArg(call, "uid"));
        Map<String, Object> account = new LinkedHashMap<>();
        account.put("gold", balance[0]);
        account.put("cash_money", 0);
        account.put("silver", balance[1]);
        account.put("point", 0);
        account.put("black_diamond", 0);
        Map<String, Object> answer = Backend.ok();
        answer.put("account", account);
        return answer;
    }

    /**
     * CONVERSION_RATE {uid}: the user's gain (my gain): the points are the silver that received
     * gifts brought, worth POINT_CENTS cents each.
     */
    private Object gainRate(Backend.Call call) {
        long points = balanceOf(intArg(call, "uid"))[1];
        Map<String, Object> answer = Backend.ok();
        answer.put("point", points);
        answer.put("money", points * POINT_CENTS / 100.0);
        answer.put("today_money", 0);
        answer.put("min_money", MIN_WITHDRAW_CENTS / 100.0);
        answer.put("cash_account_total", 0);
        answer.put("withdraw_freezed", 0);
        return answer;
    }

    /**
     * GIFT_RESOURCE {version}: each gift's display resource, under the gift's id (the res_id that the
     * room's gift messages carry): its picture, and aid 5 (a combo, shown with a count) for gifts of
     * type 1, 8 (shown once) for the others.
     */
    private Object giftResources(Backend.Call call) {
        String origin = backend.origin();
        List<Gift> sorted = new ArrayList<>(gifts.values());
        sorted.sort((a, b) -> Integer.compare(a.id, b.id));
        List<Map<String, Object>> resources = new ArrayList<>();
        for (Gift gift : sorted) {
            Map<String, Object> resource = new LinkedHashMap<>();
            resource.put("id", gift.id);
            resource.put("pic", origin + "/files/gift_" + gift.id);
            resource.put("aid", gift.type == 1 ? 5 : 8);
            resources.add(resource);
        }
        Map<String, Object> answer = Backend.ok();
        answer.put("version", gifts.size());
        answer.put("resources", resources);
        return answer;
    }

    /** LIVE_GIFT_ICON {version}: the gift labels; this back end has none. */
    private Object giftLabels(Backend.Call call) {
        Map<String, Object> answer = Backend.ok();
        answer.put("version", "0");
        answer.put("icon_info", new ArrayList<>());
        return answer;
    }

    /**
     * ROOM_RANK_LIST {liver_uid, start, count, type}: the receiver's contributors, the gold each sent
     * him within the period (day, week, month; anything else all time), most first.
     */
    private Object contributors(Backend.Call call) {
        int receiver = intArg(call, "liver_uid");
        String type = call.param("type") == null ? "" : call.param("type");
        long now = System.currentTimeMillis();
        long since = "day".equals(type) ? now - 24L * 3600 * 1000
                : "week".equals(type) ? now - 7L * 24 * 3600 * 1000
                : "month".equals(type) ? now - 30L * 24 * 3600 * 1000 : 0;
        Map<Long, Long> bySender = new LinkedHashMap<>();
        long income = 0;
        for (long[] send : sends) {
            if (send[1] == receiver && send[3] >= since) {
                bySender.merge(send[0], send[2], Long::sum);
                income += send[2];
            }
        }
        List<Map.Entry<Long, Long>> ranked = new ArrayList<>(bySender.entrySet());
        ranked.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        int start = Math.max(0, intArg(call, "start"));
        int count = intArg(call, "count") > 0 ? intArg(call, "count") : ranked.size();
        List<Map<String, Object>> contributions = new ArrayList<>();
        for (Map.Entry<Long, Long> entry : ranked.subList(Math.min(start, ranked.size()), Math.min(start + count, ranked.size()))) {
            Map<String, Object> user = new LinkedHashMap<>();
            user.put("id", entry.getKey());
            Map<String, Object> contribution = new LinkedHashMap<>();
            contribution.put("user", user);
            contribution.put("contribution", entry.getValue());
            contributions.add(contribution);
        }
        Map<String, Object> answer = Backend.ok();
        answer.put("start", start);
        answer.put("count", contributions.size());
        answer.put("income", income);
        answer.put("contributions", contributions);
        answer.put("open_all", 1);
        answer.put("board_type", type);
        return answer;
    }

    /** CASH_CONVERSION_MONEY_HISTORY {uid, start, count}: his withdrawals, newest first. */
    private Object withdrawHistory(Backend.Call call) {
        List<Map<String, Object>> all = new ArrayList<>(withdrawals.getOrDefault(intArg(call, "uid"), new ArrayList<>()));
        java.util.Collections.reverse(all);
        int start = Math.max(0, intArg(call, "start"));
        int count = intArg(call, "count") > 0 ? intArg(call, "count") : all.size();
        long totalMoney = 0;
        for (Map<String, Object> entry : all) {
            totalMoney += (Long) entry.get("money");
        }
        Map<String, Object> answer = Backend.ok();
        answer.put("history", all.subList(Math.min(start, all.size()), Math.min(start + count, all.size())));
        answer.put("start", start);
        answer.put("total", all.size());
        answer.put("total_money", totalMoney);
        return answer;
    }

    /** CONVERSION_INFO: the customer service that pays withdrawals out, and the least money withdrawn (yuan). */
    private Object withdrawInfo(Backend.Call call) {
        Map<String, Object> customer = new LinkedHashMap<>();
        customer.put("id", CUSTOMER_SERVICE_UID);
        customer.put("nick", "service");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("customer_id", CUSTOMER_SERVICE_UID);
        data.put("customer_info", customer);
        data.put("limit_money", MIN_WITHDRAW_CENTS / 100);
        Map<String, Object> answer = Backend.ok();
        answer.put("data", data);
        return answer;
    }

    /** CONVERSION_LIST: the points-to-gold offers, in product order. */
    private Object conversionList(Backend.Call call) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map.Entry<Integer, int[]> offer : conversions.entrySet()) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("product_id", offer.getKey());
            item.put("point", offer.getValue()[0]);
            item.put("gold", offer.getValue()[1]);
            item.put("money", offer.getValue()[0] * POINT_CENTS / 100.0);
            item.put("desc", "");
            list.add(item);
        }
        Map<String, Object> answer = Backend.ok();
        answer.put("list", list);
        return answer;
    }

    /** CONVERSION_IS_BIND {uid}: no withdraw account (WeChat) is bound here. */
    private Object withdrawAccount(Backend.Call call) {
        Map<String, Object> answer = Backend.ok();
        answer.put("bind", 0);
        answer.put("account", "");
        answer.put("image", "");
        return answer;
    }

    /** MESSAGE_SEND_GIFT {uid, id (receiver), gift_id, repeat, bundle}: short video and private chat gifts. */
    private Object sendGiftCall(Backend.Call call) throws Backend.Failure {
        int sender = intArg(call, "uid");
        int receiver = intArg(call, "id");
        int giftId = intArg(call, "gift_id");
        int repeat = intArg(call, "repeat");
        int bundle = intArg(call, "bundle");
        long left = sendGift(sender, receiver, giftId, repeat, bundle);
        Gift gift = gifts.get(giftId);
        Map<String, Object> msg = new LinkedHashMap<>();
        msg.put("gift_id", giftId);
        msg.put("gift_name", gift.name);
        msg.put("repeat", Math.max(1, repeat));
        msg.put("bundle", Math.max(1, bundle));
        msg.put("sender", sender);
        msg.put("receiver", receiver);
        Map<String, Object> answer = Backend.ok();
        answer.put("gold", left);
        answer.put("msg", msg);
        return answer;
    }

    private Object paymentInfo(Backend.Call call) {
        List<Product> sorted = new ArrayList<>(products.values());
        sorted.sort((a, b) -> Integer.compare(a.id, b.id));
        List<Map<String, Object>> payments = new ArrayList<>();
        for (Product product : sorted) {
            Map<String, Object> payment = new LinkedHashMap<>();
            payment.put("id", product.id);
            payment.put("num", product.num);
            payment.put("pay_money", product.payMoney);
            payment.put("desc", product.num + "");
            payments.add(payment);
        }
        Map<String, Object> answer = Backend.ok();
        answer.put("payments", payments);
        answer.put("defalut_id", sorted.isEmpty() ? 0 : sorted.get(0).id);
        answer.put("defalut_channel", 0);
        return answer;
    }

    /** PAYMENT_CREATE {uid, charge_id, manner or channel}: a new unpaid order. */
    private Object createOrder(Backend.Call call) throws Backend.Failure {
        Product product = products.get(intArg(call, "charge_id"));
        if (product == null) {
            throw new Backend.Failure(404, "no product " + call.param("charge_id"));
        }
        String manner = call.param("manner") != null ? call.param("manner") : call.param("channel");
        String id = "order_" + nextOrder.getAndIncrement();
        orders.put(id, new Order(id, intArg(call, "uid"), product, manner));
        Map<String, Object> productJson = new LinkedHashMap<>();
        productJson.put("id", product.id);
        productJson.put("num", product.num);
        productJson.put("pay_money", product.payMoney);
        Map<String, Object> mannerJson = new LinkedHashMap<>();
        mannerJson.put("name", manner);
        Map<String, Object> answer = Backend.ok();
        answer.put("order", id);
        answer.put("price", product.payMoney);
        answer.put("product", productJson);
        answer.put("manner", mannerJson);
        answer.put("is_first_charge", false);
        return answer;
    }

    /** The app reports a pay result; the order's state only changes on the vendor's confirmation. */
    private Object statusNotify(Backend.Call call) {
        Order order = call.param("order") == null ? null : orders.get(call.param("order"));
        if (order != null) {
            order.reportedStatus = call.param("status");
        }
        return Backend.ok();
    }

    private static int intArg(Backend.Call call, String name) {
        String value = call.param(name);
        if (value == null && call.json().has(name)) {
            value = call.json().get(name).getAsString();
        }
        try {
            return value == null || value.isEmpty() ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
