package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The back end's gifts and wallet: the gift tables the gift walls ask for, each user's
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
 * A user's gift package holds gifts he can send without gold (sendPackageGift), in the gift
 * wall's bag (BUBBLE_BAG) and in rooms on the long connection ("c.g").
 *
 * The first withdrawal binds a phone with a voice code, then spends a one-time token; the app
 * encrypts the phone and the withdraw secret with assets/rsa_public_key.pem, this back end's
 * public key (PRIVATE_KEY is its other half), and signs the rest with MD5 of its fields.
 *
 * The caller of a call is the uid it sends.
 */
public final class Gifts {
    /** The answer's error when the sender's gold doesn't cover the gift. */
    public static final int NOT_ENOUGH_GOLD = -17;
    /** The answer's error when the sender's package holds fewer of the gift. */
    public static final int NOT_ENOUGH_PACKAGE = -2;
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
    /** How often a giver gave a gift in a live ("liveid/uid/giftid"): the seq of the room's gift message. */
    private final Map<String, Integer> roomGives = new ConcurrentHashMap<>();
    /** uid -> his withdrawals, oldest first: {order, point, money (cents), desc, time} */
    private final Map<Integer, List<Map<String, Object>>> withdrawals = new ConcurrentHashMap<>();
    /** Points-to-gold offers of the conversion list: product id -> {point, gold}, in product order. */
    private final Map<Integer, int[]> conversions = new java.util.concurrent.ConcurrentSkipListMap<>();
    /** Withdraw phones: the full number (area code and number) -> the uid it is bound to. */
    private final Map<String, Integer> phoneOwners = new ConcurrentHashMap<>();
    /** Voice code requests: request id -> {uid, full number, code}. */
    private final Map<String, String[]> voiceRequests = new ConcurrentHashMap<>();
    /** uid -> his gift package: gift id -> how many he holds. */
    private final Map<Integer, Map<Integer, Integer>> packages = new ConcurrentHashMap<>();
    /** Enter-room effects: resource id -> the address of its SVGA bundle (a zip holding the .svga). */
    private final Map<Integer, String> enterEffects = new java.util.concurrent.ConcurrentSkipListMap<>();
    /** The receivers who hid all their rankings (BILL_BOARD_HIDE, action "add"). */
    private final java.util.Set<Integer> hiddenRankings = ConcurrentHashMap.newKeySet();
    /** The senders who hid themselves in contributor lists (USER_STATIATIC_HIDE, status 1). */
    private final java.util.Set<Integer> hiddenSenders = ConcurrentHashMap.newKeySet();
    /** Level gifts: gift id -> the user's level of it -> the tips a user at that level is shown. */
    private final Map<Integer, Map<Integer, List<String>>> levelLetters = new ConcurrentHashMap<>();
    /** uid -> the withdraw token issued to him and not spent yet. */
    private final Map<Integer, String> withdrawTokens = new ConcurrentHashMap<>();

    /**
     * The private half of this back end's key pair; the public half is the app's
     * assets/rsa_public_key.pem, which the app encrypts phones and withdraw secrets with.
     */
    private static final String PRIVATE_KEY = "MIICeAIBADANBgkqhkiG9w0BAQEFAASCAmIwggJeAgEAAoGBAM9qu/7gcIBmZh8igst+1plPxCQaq8PzymXX9VdnsMDdMkmYeHWvlO5uCYITRFlI6vFbLwNuGu9GURz84FMl2qFGWEoRcS4SrjWElpstw6DeVP+jaZ0Mxw8NP5QxIWsZI/SMCJFcv58L8pYz2qDeVFl9Aq/mmK93ZNCzUnEd4pTpAgMBAAECgYAUI13LWkkx/j8uCLDARzlYu0jk5H4G0XW2O6iDavrbTt6iDJ6tdnW0TJS5v1skfBLrihnfcGJHFwGrGdZB3GwEjaWRM62YcZaPteiRgrUB1WLEEMm+iatKvNiylmD5y7oe+Gu+PsN2M6G6V/GUZ4O6d/F5wnO/Q1SdtyHZPJQ5gQJBAPoT7ZIoHpbrKyHCt06Aj8O1kKsrj6xHhQye1IVnM1gOZBNSCn2OVy8wHnBknzuL6GVruJVQJs1ffXu8SF64WvkCQQDUVC3G/O99u6p+LLTzKAI+CyiACPjsEmly3viYy6Goi7MMvYAh8z5Szg5JcEeEHtJjRPvoLOfPpKTwjae+bBVxAkEAneBC1UiatzBUFIY270peeHGBmW5wz5R/PI5xIJ8cXPUI3OGoWceo5tN8A/yiQhd7abvt1eW5+WHVeG5PSe0dEQJBAK8q/1UhyKaPE1nioinUQP1UkUYHoOyJSAtnnenYXPbCwaVqFPJtTWZc7nZxtd5u2xzghX4GxfuNFjIKe2/ilVECQQDf/qJGXFvHYksfoPcl2OI3dwh3VXxyD+GQakuXAnW/MNw6D/K8pNzgljyr/ls9Ij1YEdYNLt1kOMv768lGgvNR";

    private Gifts(Backend backend) {
        this.backend = backend;
    }

    /** Adds the gift and wallet calls to the back end and returns them, to fill with gifts and balances. */
    public static Gifts install(Backend backend) {
        Gifts g = new Gifts(backend);
        backend.route("GIFT_INFO", "/api/gift/info", call -> g.giftList(tableOf(intArg(call, "type"))));
        backend.route("USER_GIFTS_WALL", "/api/gift/user_gifts_wall", call -> g.giftList(tableOf(intArg(call, "type"))));
        backend.route("USER_STATISTIC_INFO", "/api/statistic/info", g::account);
        backend.route("USER_STATISTIC_INOUT", "/api/statistic/inout", g::inOut);
        backend.route("MESSAGE_SEND_GIFT", "/api/message/send_gift", g::sendGiftCall);
        backend.route("PAYMENT_INFO", "/api/payment/info", g::paymentInfo);
        backend.route("CHARGE_PAYMENT_SHOW", "/api/payment/show", g::paymentInfo);
        backend.route("PAYMENT_CREATE", "/api/payment/create", g::createOrder);
        backend.route("CHARGE_GIFT_WALL_PAGE", "/api/payment/gift_wall_page", g::payCards);
        backend.route("PAYMENT_STATUS_NOTIFY", "/api/payment/status_notify", g::statusNotify);
        backend.route("CONVERSION_RATE", "/api/conversion/rate", g::gainRate);
        backend.route("CONVERSION_IS_BIND", "/api/conversion/is_bind", g::withdrawAccount);
        backend.route("CASH_CONVERSION_MONEY_HISTORY", "/api/conversion/money_history", g::withdrawHistory);
        backend.route("ROOM_RANK_LIST", "/api/statistic/room_rank_list", g::contributors);
        backend.route("BILL_BOARD_LIVE_GET", "/api/statistic/live_board", g::liveContributors);
        backend.route("GIFT_RESOURCE", "/api/resource/gift", g::giftResources);
        backend.route("LIVE_GIFT_ICON", "/api/resource/gift_icon", g::giftLabels);
        backend.route("CONVERSION_LIST", "/api/conversion/list", g::conversionList);
        backend.route("CONVERSION_INFO", "/api/conversion/info", g::withdrawInfo);
        backend.route("BUBBLE_BAG", "/api/bag/bubble_bag", g::bag);
        if (backend.conn() != null) {
            // A gift sent in a room on the long connection ("c.g": id, repeat, bundle, gt, the room's liveid).
            backend.conn().onMessage("c.g", g::giftOnConnection);
        }
        backend.route("COMMON_RESOURCE", "/api/resource/common", g::commonResources);
        backend.route("BILL_BOARD_HIDE", "/api/statistic/bill_board_hide", g::hideRankings);
        backend.route("USER_STATIATIC_HIDE", "/api/statistic/hide", g::hideSelf);
        backend.route("CONVERSION_IS_PHONE_BIND", "/api/conversion/is_phone_bind", g::phoneBindState);
        backend.route("CONVERSION_VOICE_CODE", "/api/conversion/voice_code", g::voiceCode);
        backend.route("CONVERSION_BIND_PHONE", "/api/conversion/bind_phone", g::bindPhone);
        backend.route("CONVERSION_TOKEN", "/api/conversion/token", g::withdrawToken);
        backend.route("CONVERSION_MONEY", "/api/conversion/money", g::withdrawMoney);
        backend.route("CONVERSION_LIST_INROOM", "/api/conversion/list_inroom", g::conversionList);
        backend.route("CONVERSION_PROP", "/api/conversion/prop", g::exchangePoints);
        backend.route("CONVERSION_POINT2GOLD", "/api/conversion/point2gold", g::pointsToGold);
        backend.route("CONVERSION_PROP_CUSTOM", "/api/conversion/prop_custom", g::exchangeOwnPoints);
        backend.route("USER_GIFT_LETTERS", "/api/gift/user_gift_letters", g::userLevelLetters);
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

    /** Makes the gift a level gift whose users at the level are shown these tips. */
    public void addLevelLetters(int giftId, int level, String... letters) {
        levelLetters.computeIfAbsent(giftId, k -> new ConcurrentSkipListMap<>()).put(level, java.util.Arrays.asList(letters));
    }

    /** A conversion offer: point points buy gold gold (test set-up). */
    public void addConversion(int productId, int point, int gold) {
        conversions.put(productId, new int[]{point, gold});
    }

    /** Puts count of a gift in the user's gift package. */
    public void addPackage(int uid, int giftId, int count) {
        packages.computeIfAbsent(uid, k -> new ConcurrentSkipListMap<>()).merge(giftId, count, Integer::sum);
    }

    /** How many of the gift the user's package holds. */
    public int packageCount(int uid, int giftId) {
        return packages.getOrDefault(uid, new ConcurrentSkipListMap<>()).getOrDefault(giftId, 0);
    }

    /**
     * Sends a gift from the sender's package: repeat times bundle of it leave the package, and the
     * receiver's silver rises by what they cost. A package that holds fewer fails and stays.
     */
    public void sendPackageGift(int sender, int receiver, int giftId, int repeat, int bundle) throws Backend.Failure {
        Gift gift = gifts.get(giftId);
        if (gift == null) {
            throw new Backend.Failure(404, "no gift " + giftId);
        }
        int count = Math.max(1, bundle) * Math.max(1, repeat);
        Map<Integer, Integer> bag = packages.computeIfAbsent(sender, k -> new ConcurrentSkipListMap<>());
        synchronized (bag) {
            if (bag.getOrDefault(giftId, 0) < count) {
                throw new Backend.Failure(NOT_ENOUGH_PACKAGE, "package not enough");
            }
            bag.merge(giftId, -count, Integer::sum);
        }
        long[] to = balanceOf(receiver);
        synchronized (to) {
            to[1] += (long) gift.gold * count;
        }
        sends.add(new long[]{sender, receiver, (long) gift.gold * count, System.currentTimeMillis()});
    }

    /** An enter-room effect: its SVGA bundle (a zip holding the .svga file) under the resource id that enter messages name. */
    public void addEnterEffect(int resId, byte[] svgaBundle) {
        enterEffects.put(resId, backend.putFile("enter_" + resId + ".zip", svgaBundle));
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
     * goes on his withdraw history (the app's CONVERSION_MONEY call, or a test). Returns the money
     * in cents; a gain below MIN_WITHDRAW_CENTS fails and stays.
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

    /** The voice code last asked for the full number (area code and number), null when none: what the phone hears. */
    public String voiceCodeFor(String phone) {
        String code = null;
        for (String[] request : voiceRequests.values()) {
            if (request[1].equals(phone)) {
                code = request[2];
            }
        }
        return code;
    }

    /** The uid the withdraw phone (area code and number) is bound to, null when none. */
    public Integer phoneOwner(String phone) {
        return phoneOwners.get(phone);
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
                Map<String, Object> json = gift.toJson(origin);
                if (levelLetters.containsKey(gift.id)) {
                    // a level gift (dyna 2): not gained yet, so the user is at its level 1
                    json.put("dyna", 2);
                    json.put("level_info", java.util.Collections.singletonMap("gift_level", 1));
                }
                list.add(json);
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
        // the points he can exchange for gold in a room are his gain
        account.put("point", balance[1]);
        account.put("black_diamond", balance[1]);
        Map<String, Object> answer = Backend.ok();
        answer.put("account", account);
        return answer;
    }

    /** USER_STATISTIC_INOUT {id}: the user's gold and the points that gifts to him brought (a room's gold count). */
    private Object inOut(Backend.Call call) {
        long[] balance = balanceOf(intArg(call, "id"));
        Map<String, Object> inout = new LinkedHashMap<>();
        inout.put("gold", balance[0]);
        inout.put("point", balance[1]);
        Map<String, Object> answer = Backend.ok();
        answer.put("inout", inout);
        return answer;
    }

    /**
     * CONVERSION_RATE {uid}: the user's gain (my gain): the points are the silver that received
     * gifts brought, worth POINT_CENTS cents each; today_money, what he can still withdraw today,
     * is all of it until his first withdrawal of the day, then nothing.
     */
    private Object gainRate(Backend.Call call) {
        long points = balanceOf(intArg(call, "uid"))[1];
        Map<String, Object> answer = Backend.ok();
        answer.put("point", points);
        answer.put("money", points * POINT_CENTS / 100.0);
        answer.put("today_money", withdrewToday(intArg(call, "uid")) ? 0 : points * POINT_CENTS / 100.0);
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
     * him within the period (day, week, month; anything else all time), most first, hide 1 for a
     * sender who hid himself; open_all is 1 when he hid all his rankings; button is the caller's
     * (hideButton); my_board_info is the caller's own entry (his rank from 0, -1 when unranked, what he
     * sent, his gold).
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
            contributions.add(contribution(entry.getKey().intValue(), entry.getValue()));
        }
        Map<String, Object> answer = Backend.ok();
        answer.put("start", start);
        answer.put("count", contributions.size());
        answer.put("income", income);
        answer.put("contributions", contributions);
        answer.put("open_all", hiddenRankings.contains(receiver) ? 1 : 0);
        int caller = intArg(call, "uid");
        answer.put("button", hideButton(caller, receiver));
        Map<String, Object> me = new LinkedHashMap<>();
        int rank = -1;
        for (int i = 0; i < ranked.size(); i++) {
            if (ranked.get(i).getKey() == caller) {
                rank = i;
            }
        }
        me.put("uid", caller);
        me.put("user", userJson(caller));
        me.put("rank", rank);
        me.put("contribution", bySender.getOrDefault((long) caller, 0L));
        me.put("num", gold(caller));
        me.put("hide", hiddenSenders.contains(caller) ? 1 : 0);
        answer.put("my_board_info", me);
        answer.put("board_type", type);
        return answer;
    }

    /**
     * BILL_BOARD_LIVE_GET {uid, liveid, start, count}: the host's contributors in his live, the gold
     * each sent him since it started, most first.
     */
    Object liveContributors(Backend.Call call) throws Backend.Failure {
        Map<Long, Long> bySender = liveGivers(intArg(call, "uid"), strArg(call, "liveid"));
        List<Map.Entry<Long, Long>> ranked = new ArrayList<>(bySender.entrySet());
        ranked.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        int start = Math.max(0, intArg(call, "start"));
        int count = intArg(call, "count") > 0 ? intArg(call, "count") : ranked.size();
        List<Map<String, Object>> contributions = new ArrayList<>();
        for (Map.Entry<Long, Long> entry : ranked.subList(Math.min(start, ranked.size()), Math.min(start + count, ranked.size()))) {
            contributions.add(contribution(entry.getKey().intValue(), entry.getValue()));
        }
        Map<String, Object> answer = Backend.ok();
        answer.put("start", start);
        answer.put("count", contributions.size());
        answer.put("contributions", contributions);
        return answer;
    }

    /** A row of a contributor list: the sender as the rooms or his account know him, what he sent. */
    private Map<String, Object> contribution(int sender, long gold) {
        Map<String, Object> contribution = new LinkedHashMap<>();
        contribution.put("user", userJson(sender));
        contribution.put("contribution", gold);
        contribution.put("hide", hiddenSenders.contains(sender) ? 1 : 0);
        return contribution;
    }

    private Map<String, Object> userJson(int uid) {
        Rooms rooms = backend.part(Rooms.class);
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("id", uid);
        user.put("nick", rooms == null ? "" : rooms.nick(uid));
        user.put("portrait", backend.origin() + "/files/portrait_" + uid);
        return user;
    }

    /**
     * Whether the caller may hide himself in the receiver's lists: -1 (no button) for the receiver,
     * -2 (may not) for one who never sent him a gift, else 1 while he hides, 0 while he shows.
     */
    private int hideButton(int caller, int receiver) {
        if (caller == receiver) {
            return -1;
        }
        for (long[] send : sends) {
            if (send[0] == caller && send[1] == receiver) {
                return hiddenSenders.contains(caller) ? 1 : 0;
            }
        }
        return -2;
    }

    /**
     * USER_STATIATIC_HIDE {uid, publisher, status}: the caller, if he may (hideButton), hides
     * himself in contributor lists (status 1) or shows again (0); status is his state after.
     */
    private Object hideSelf(Backend.Call call) {
        int uid = intArg(call, "uid");
        if (hideButton(uid, intArg(call, "publisher")) >= 0) {
            if (intArg(call, "status") == 1) {
                hiddenSenders.add(uid);
            } else {
                hiddenSenders.remove(uid);
            }
        }
        Map<String, Object> answer = Backend.ok();
        answer.put("status", hiddenSenders.contains(uid) ? 1 : 0);
        return answer;
    }

    /** Whether the sender hides himself in contributor lists (USER_STATIATIC_HIDE). */
    public boolean hides(int sender) {
        return hiddenSenders.contains(sender);
    }

    /** The gold each giver sent the host since the live began. */
    private Map<Long, Long> liveGivers(int host, String liveId) throws Backend.Failure {
        long since = backend.part(Rooms.class).live(liveId).startSeconds * 1000;
        Map<Long, Long> bySender = new LinkedHashMap<>();
        for (long[] send : sends) {
            if (send[1] == host && send[3] >= since) {
                bySender.merge(send[0], send[2], Long::sum);
            }
        }
        return bySender;
    }

    /** BUBBLE_BAG {uid, from}: the caller's gift package, each gift (from_type 1, a package gift) with how many he holds. */
    private Object bag(Backend.Call call) {
        List<Map<String, Object>> items = new ArrayList<>();
        String origin = backend.origin();
        for (Map.Entry<Integer, Integer> held : packages.getOrDefault(intArg(call, "uid"), new ConcurrentSkipListMap<>()).entrySet()) {
            Gift gift = gifts.get(held.getKey());
            if (gift == null || held.getValue() <= 0) {
                continue;
            }
            Map<String, Object> json = gift.toJson(origin);
            json.put("from_type", 1);
            Map<String, Object> bagItem = new LinkedHashMap<>();
            bagItem.put("tp", 1);
            bagItem.put("num", held.getValue());
            json.put("bag_item", bagItem);
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("gift", json);
            item.put("count", held.getValue());
            items.add(item);
        }
        Map<String, Object> answer = Backend.ok();
        answer.put("item_list", items);
        return answer;
    }

    /**
     * "c.g" on the long connection {id, repeat, bundle, gt, liveid}: a gift sent in a room to its
     * host (giveInRoom). A send that fails (not enough, no such room) changes nothing.
     */
    private void giftOnConnection(int uid, com.google.gson.JsonObject message) {
        try {
            Rooms rooms = backend.part(Rooms.class);
            if (rooms == null || !message.has("liveid") || !message.has("id")) {
                return;
            }
            int repeat = message.has("repeat") ? message.get("repeat").getAsInt() : 1;
            int bundle = message.has("bundle") ? message.get("bundle").getAsInt() : 1;
            int gt = message.has("gt") ? message.get("gt").getAsInt() : 0;
            giveInRoom(uid, message.get("liveid").getAsString(), message.get("id").getAsInt(), repeat, bundle, gt);
        } catch (Backend.Failure | RuntimeException refused) {
            // not sent: balances and packages stay
        }
    }

    /**
     * A gift given in a live room to its host: gt 3 and 4 (a package gift) come from the giver's
     * package, others cost his gold (and count in the host's PK, if any); the room then hears it,
     * as its public message with the gift, whose seq counts the gives of that gift by that giver in
     * that live, the host's totals in the live ("bblc": the gold he got, how many gave) and the
     * room's gold count ("iu").
     */
    public void giveInRoom(int uid, String liveId, int giftId, int repeat, int bundle, int gt) throws Backend.Failure {
        Rooms rooms = backend.part(Rooms.class);
        int host = rooms.live(liveId).hostId;
        if (gt == 3 || gt == 4) {
            sendPackageGift(uid, host, giftId, repeat, bundle);
        } else {
            sendGift(uid, host, giftId, repeat, bundle);
        }
        Gift gift = gifts.get(giftId);
        backend.part(RoomLinks.class).giftInPk(liveId, uid, (long) gift.gold * Math.max(1, bundle) * Math.max(1, repeat));
        com.google.gson.JsonObject given = new com.google.gson.JsonObject();
        given.addProperty("id", gift.id);
        given.addProperty("res_id", gift.id);
        given.addProperty("name", gift.name);
        given.addProperty("gold", gift.gold);
        given.addProperty("type", gift.type);
        given.addProperty("repeat", Math.max(1, repeat));
        given.addProperty("bundle", Math.max(1, bundle));
        given.addProperty("seq", roomGives.merge(liveId + "/" + uid + "/" + giftId, 1, Integer::sum));
        rooms.say(liveId, uid, gift.name, given);
        Map<Long, Long> givers = liveGivers(host, liveId);
        com.google.gson.JsonObject totals = new com.google.gson.JsonObject();
        totals.addProperty("tp", "bblc");
        totals.addProperty("bill_total", givers.values().stream().mapToLong(Long::longValue).sum());
        totals.addProperty("sender_total", givers.size());
        rooms.toRoom(liveId, totals);
        // and the room's gold count: the points that gifts brought its host ("iu")
        com.google.gson.JsonObject count = new com.google.gson.JsonObject();
        count.addProperty("tp", "iu");
        count.addProperty("num", balanceOf(host)[1]);
        rooms.toRoom(liveId, count);
    }

    /**
     * COMMON_RESOURCE {version}: the common resources; each enter-room effect as an SVGA bundle
     * (res_type 5, bz_type 5) under its resource id.
     */
    private Object commonResources(Backend.Call call) {
        List<Map<String, Object>> resources = new ArrayList<>();
        for (Map.Entry<Integer, String> effect : enterEffects.entrySet()) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("res_id", effect.getKey());
            item.put("res_type", 5);
            item.put("bz_type", 5);
            item.put("pic", effect.getValue());
            resources.add(item);
        }
        Map<String, Object> answer = Backend.ok();
        answer.put("version", enterEffects.size());
        answer.put("common_resource", resources);
        return answer;
    }

    /** BILL_BOARD_HIDE {uid, action, type "all"}: "add" hides all the caller's rankings, any other action shows them. */
    private Object hideRankings(Backend.Call call) {
        int uid = intArg(call, "uid");
        if ("add".equals(strArg(call, "action"))) {
            hiddenRankings.add(uid);
        } else {
            hiddenRankings.remove(uid);
        }
        return Backend.ok();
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

    /**
     * CONVERSION_PROP {product_id, nonce, timestamp, secret (MD5 of
     * product_id#nonce#timestamp#uid#session)}: the offer's points leave the caller's gain and its
     * gold is added; a gain below the offer fails and stays.
     */
    private Object exchangePoints(Backend.Call call) throws Backend.Failure {
        int uid = intArg(call, "uid");
        int productId = intArg(call, "product_id");
        checkSigned(strArg(call, "secret"), productId, strArg(call, "nonce"), strArg(call, "timestamp"), uid, strArg(call, "sid"));
        int[] offer = conversions.get(productId);
        if (offer == null) {
            throw new Backend.Failure(404, "no offer " + productId);
        }
        long[] balance = balanceOf(uid);
        synchronized (balance) {
            if (balance[1] < offer[0]) {
                throw new Backend.Failure(1004, "gain not enough");
            }
            balance[1] -= offer[0];
            balance[0] += offer[1];
        }
        return Backend.ok();
    }

    /** CONVERSION_POINT2GOLD {point_custom}: the gold those points bring. */
    private Object pointsToGold(Backend.Call call) throws Backend.Failure {
        Map<String, Object> answer = Backend.ok();
        answer.put("gold_num", goldFor(intArg(call, "point_custom")));
        return answer;
    }

    /** The gold points bring at the rate of the conversion list's first offer. */
    private long goldFor(long points) throws Backend.Failure {
        if (conversions.isEmpty()) {
            throw new Backend.Failure(404, "no offers");
        }
        int[] rate = conversions.values().iterator().next();
        return points * rate[1] / rate[0];
    }

    /**
     * CONVERSION_PROP_CUSTOM {point_custom, nonce, timestamp, secret (MD5 of
     * point_custom#nonce#timestamp#uid#session)}: those points leave the caller's gain and their
     * gold ({@link #goldFor}) is added; a gain below them fails and stays.
     */
    private Object exchangeOwnPoints(Backend.Call call) throws Backend.Failure {
        int uid = intArg(call, "uid");
        int points = intArg(call, "point_custom");
        checkSigned(strArg(call, "secret"), points, strArg(call, "nonce"), strArg(call, "timestamp"), uid, strArg(call, "sid"));
        long gold = goldFor(points);
        long[] balance = balanceOf(uid);
        synchronized (balance) {
            if (balance[1] < points) {
                throw new Backend.Failure(1004, "gain not enough");
            }
            balance[1] -= points;
            balance[0] += gold;
        }
        return Backend.ok();
    }

    /** USER_GIFT_LETTERS {bz_type}: the level gifts' tips, level by level. */
    private Object userLevelLetters(Backend.Call call) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map.Entry<Integer, Map<Integer, List<String>>> gift : levelLetters.entrySet()) {
            List<Map<String, Object>> levels = new ArrayList<>();
            for (Map.Entry<Integer, List<String>> level : gift.getValue().entrySet()) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("level", level.getKey());
                item.put("letter", level.getValue());
                levels.add(item);
            }
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("giftid", gift.getKey());
            item.put("letters", levels);
            list.add(item);
        }
        Map<String, Object> answer = Backend.ok();
        answer.put("gifts", list);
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

    /** CHARGE_GIFT_WALL_PAGE {uid}: the charge dialog's cards (the products) with the caller's gold. */
    private Object payCards(Backend.Call call) {
        @SuppressWarnings("unchecked")
        Map<String, Object> answer = (Map<String, Object>) paymentInfo(call);
        answer.put("defalut_channel", 1);
        Map<String, Object> balance = new LinkedHashMap<>();
        balance.put("gold", balanceOf(intArg(call, "uid"))[0]);
        answer.put("balance", balance);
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
        // the order as the pay SDK takes it
        answer.put("data", "out_trade_no=" + id + "&total_fee=" + product.payMoney);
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

    private boolean withdrewToday(int uid) {
        long dayStart = java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond();
        for (Map<String, Object> entry : withdrawals.getOrDefault(uid, new ArrayList<>())) {
            if ((Long) entry.get("time") >= dayStart) {
                return true;
            }
        }
        return false;
    }

    /** Decrypts what the app encrypted with assets/rsa_public_key.pem (RSA, PKCS#1 blocks, Base64). */
    static String decrypt(String base64) throws Backend.Failure {
        try {
            java.security.PrivateKey key = java.security.KeyFactory.getInstance("RSA").generatePrivate(
                    new java.security.spec.PKCS8EncodedKeySpec(java.util.Base64.getDecoder().decode(PRIVATE_KEY)));
            byte[] data = java.util.Base64.getMimeDecoder().decode(base64.replace(' ', '+'));
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(javax.crypto.Cipher.DECRYPT_MODE, key);
            int block = (((java.security.interfaces.RSAPrivateKey) key).getModulus().bitLength() + 7) / 8;
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            for (int offset = 0; offset < data.length; offset += block) {
                out.write(cipher.doFinal(data, offset, Math.min(block, data.length - offset)));
            }
            return new String(out.toByteArray(), java.nio.charset.StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new Backend.Failure(400, "cannot decrypt");
        }
    }

    /** Fails unless secret is the MD5 of the parts joined by "#" (the app's signature of a call). */
    private static void checkSigned(String secret, Object... parts) throws Backend.Failure {
        StringBuilder joined = new StringBuilder();
        for (Object part : parts) {
            joined.append(joined.length() == 0 ? "" : "#").append(part);
        }
        if (secret == null || !secret.equalsIgnoreCase(Backend.md5(joined.toString()))) {
            throw new Backend.Failure(403, "bad secret");
        }
    }

    /** The uid another than caller holds the number under; the check sends the number without its area code. */
    private Integer otherOwner(String number, int caller) {
        for (Map.Entry<String, Integer> owner : phoneOwners.entrySet()) {
            if ((owner.getKey().equals(number) || owner.getKey().endsWith(number)) && owner.getValue() != caller) {
                return owner.getValue();
            }
        }
        return null;
    }

    /** CONVERSION_IS_PHONE_BIND {phone (encrypted)}: bind when the number is another account's withdraw phone. */
    private Object phoneBindState(Backend.Call call) throws Backend.Failure {
        boolean bound = otherOwner(decrypt(strArg(call, "phone")), intArg(call, "uid")) != null;
        Map<String, Object> answer = Backend.ok();
        answer.put("bind", bound);
        answer.put("error_msg", bound ? "phone bound to another account" : "");
        return answer;
    }

    /**
     * CONVERSION_VOICE_CODE {phone (encrypted, area code and number), region, secret (MD5 of
     * phone#uid#session)}: a new request id; the phone is called with its code (voiceCodeFor).
     */
    private Object voiceCode(Backend.Call call) throws Backend.Failure {
        int uid = intArg(call, "uid");
        String phone = decrypt(strArg(call, "phone"));
        checkSigned(strArg(call, "secret"), phone, uid, strArg(call, "sid"));
        Map<String, Object> answer = Backend.ok();
        if (otherOwner(phone, uid) != null) {
            answer.put("bind", true);
            answer.put("error_msg", "phone bound to another account");
            return answer;
        }
        String requestId = "voice_" + nextOrder.getAndIncrement();
        String code = String.valueOf(1000 + new java.security.SecureRandom().nextInt(9000));
        voiceRequests.put(requestId, new String[]{String.valueOf(uid), phone, code});
        answer.put("bind", false);
        answer.put("request_id", requestId);
        return answer;
    }

    /**
     * CONVERSION_BIND_PHONE {request_id, phone (encrypted), code, secret (MD5 of
     * phone#code#uid#session)}: the code heard on that request binds the phone to the caller.
     */
    private Object bindPhone(Backend.Call call) throws Backend.Failure {
        int uid = intArg(call, "uid");
        String phone = decrypt(strArg(call, "phone"));
        String code = strArg(call, "code");
        checkSigned(strArg(call, "secret"), phone, code, uid, strArg(call, "sid"));
        String[] request = voiceRequests.get(String.valueOf(strArg(call, "request_id")));
        if (request == null || !request[0].equals(String.valueOf(uid)) || !request[1].equals(phone) || !request[2].equals(code)) {
            throw new Backend.Failure(1002, "wrong code");
        }
        voiceRequests.remove(strArg(call, "request_id"));
        phoneOwners.put(phone, uid);
        Map<String, Object> answer = Backend.ok();
        answer.put("bind", true);
        return answer;
    }

    /** CONVERSION_TOKEN {nonce, timestamp, secret (MD5 of nonce#timestamp#uid#session)}: a token for one withdrawal. */
    private Object withdrawToken(Backend.Call call) throws Backend.Failure {
        int uid = intArg(call, "uid");
        checkSigned(strArg(call, "secret"), strArg(call, "nonce"), strArg(call, "timestamp"), uid, strArg(call, "sid"));
        String token = Backend.md5(uid + ":" + System.nanoTime());
        withdrawTokens.put(uid, token);
        Map<String, Object> answer = Backend.ok();
        answer.put("token", token);
        return answer;
    }

    /**
     * CONVERSION_MONEY {nonce, timestamp, secret (encrypted nonce#timestamp#uid#session#device#token)}:
     * spends the caller's token and withdraws his gain ({@link #withdraw}) to his account; the
     * first withdrawal needs a bound phone. Answers the money (yuan) and points.
     */
    private Object withdrawMoney(Backend.Call call) throws Backend.Failure {
        int uid = intArg(call, "uid");
        String[] signed = decrypt(strArg(call, "secret")).split("#");
        String token = withdrawTokens.get(uid);
        if (signed.length < 6 || !signed[0].equals(strArg(call, "nonce")) || !signed[1].equals(strArg(call, "timestamp"))
                || !signed[2].equals(String.valueOf(uid)) || !signed[3].equals(strArg(call, "sid"))
                || token == null || !token.equals(signed[signed.length - 1])) {
            throw new Backend.Failure(403, "bad secret");
        }
        withdrawTokens.remove(uid);
        if (!phoneOwners.containsValue(uid)) {
            throw new Backend.Failure(1003, "no withdraw phone bound");
        }
        long points = silver(uid);
        long cents = withdraw(uid);
        Map<String, Object> answer = Backend.ok();
        answer.put("money", cents / 100);
        answer.put("point", points);
        return answer;
    }

    private static String strArg(Backend.Call call, String name) {
        String value = call.param(name);
        if (value == null && call.json().has(name)) {
            value = call.json().get(name).getAsString();
        }
        return value;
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
