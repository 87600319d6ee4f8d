/*
 * Maps each named entry source to one FromEntity that carries four labels (name, umeng, server,
 * tracker), all built once when the object first initializes. The init block fills a private map
 * keyed by name. getByKey and the lazy properties read that map, and any key that isn't registered
 * falls back to the "unknown" entry instead of null. The nested EnterSourceKind offers JVM-static
 * accessors that return these same instances, through either the lazy properties or a direct key
 * lookup, so Java callers also get one shared entity per name.
 */
package com.quavatro.cyvozo.common.plugin.model

/**
 * FROM 注册表
 */
object FromRegistry {
    /**
     * Keyed by each entity's name and written only by the init block below. After initialization
     * each name maps to exactly one instance, and every later lookup returns that same object.
     */
    private var cache: MutableMap<String, FromEntity> = mutableMapOf()

    /**
     * Object initializers run in textual order, so cache exists before this block writes to it.
     * The lazy delegates declared later are only evaluated on first read, and by then the map is
     * already full.
     */
    init {
        // Local helper that stores the entity under its name and returns it. name must be set
        // first because a null name throws NullPointerException at the !!, and a repeated name
        // would silently replace the earlier entry.
        fun FromEntity.register() = apply { cache[name!!] = this }

        // The fallback entry: getByKey returns it for every key it does not find, so it must stay
        // registered under exactly "unknown".
        FromEntity().apply {
            name = "unknown"
            umeng = "unknown"
            server = "unknown"
            tracker = "0"
        }.register()

        // For these entries the three text labels equal the name, and tracker is a numeric string
        // that counts up from "1" here to "25" at bubble.
        FromEntity().apply {
            name = "left_top"
            umeng = "left_top"
            server = "left_top"
            tracker = "1"
        }.register()
        FromEntity().apply {
            name = "searchRoom"
            umeng = "searchRoom"
            server = "searchRoom"
            tracker = "2"
        }.register()
        FromEntity().apply {
            name = "near"
            umeng = "near"
            server = "near"
            tracker = "3"
        }.register()
        FromEntity().apply {
            name = "recommend"
            umeng = "recommend"
            server = "recommend"
             tracker = "4"
        }.register()
        FromEntity().apply {
            name = "feed_flow"
            umeng = "feed_flow"
            server = "feed_flow"
             tracker = "5"
        }.register()
        FromEntity().apply {
            name = "my"
            umeng = "my"
            server = "my"
             tracker = "6"
        }.register()

        FromEntity().apply {
            name = "personinfo"
            umeng = "personinfo"
            server = "personinfo"
             tracker = "7"
        }.register()
        FromEntity().apply {
            name = "room_more_my_room"
            umeng = "room_more_my_room"
            server = "room_more_my_room"
               tracker = "8"
        }.register()
        FromEntity().apply {
            name = "first_login"
            umeng = "first_login"
            server = "first_login"
            tracker = "9"
        }.register()
        // The umeng label differs from the key here ("floating_view" versus "floatingview"), so
        // callers that need it must read the field rather than reuse the key.
        FromEntity().apply {
            name = "floatingview"
            umeng = "floating_view"
            server = "floatingview"
             tracker = "10"
        }.register()
        FromEntity().apply {
            name = "favorite"
            umeng = "favorite"
            server = "favorite"
             tracker = "11"
        }.register()
        // server holds "12", the same as tracker, instead of repeating the name.
        FromEntity().apply {
            name = "push"
            umeng = "push"
            server = "12"
             tracker = "12"
        }.register()

        // Only the name is a word here; umeng, server and tracker are all "13".
        FromEntity().apply {
            name = "homeRecommendMore"
            umeng = "13"
            server = "13"
             tracker = "13"
        }.register()

        FromEntity().apply {
            name = "follow"
            umeng = "follow"
            server = "follow"
             tracker = "14"
        }.register()
        FromEntity().apply {
            name = "friend"
            umeng = "friend"
            server = "friend"
             tracker = "15"
        }.register()
        FromEntity().apply {
            name = "qq"
            umeng = "qq"
            server = "qq"
             tracker = "16"
        }.register()
        FromEntity().apply {
            name = "wechat"
            umeng = "wechat"
            server = "wechat"
             tracker = "17"
        }.register()
        FromEntity().apply {
            name = "qzone"
            umeng = "qzone"
            server = "qzone"
             tracker = "18"
        }.register()
        FromEntity().apply {
            name = "moments"
            umeng = "moments"
            server = "moments"
             tracker = "19"
        }.register()
        FromEntity().apply {
            name = "banner"
            umeng = "banner"
            server = "banner"
             tracker = "20"
        }.register()
        FromEntity().apply {
            name = "web"
            umeng = "web"
            server = "web"
             tracker = "21"
        }.register()
        FromEntity().apply {
            name = "privatemsg"
            umeng = "privatemsg"
            server = "privatemsg"
             tracker = "22"
        }.register()
        FromEntity().apply {
            name = "my_fans"
            umeng = "my_fans"
            server = "my_fans"
             tracker = "23"
        }.register()
        FromEntity().apply {
            name = "sendgift"
            umeng = "sendgift"
            server = "sendgift"
             tracker = "24"
        }.register()
        FromEntity().apply {
            name = "bubble"
            umeng = "bubble"
            server = "bubble"
            tracker = "25"
        }.register()

        // From mine onward all four labels are the same string, and tracker no longer follows the
        // numeric sequence.
        FromEntity().apply {
            name = "mine"
            umeng = "mine"
            server = "mine"
            tracker = "mine"
        }.register()

        FromEntity().apply {
            name = "share"
            umeng = "share"
            server = "share"
            tracker = "share"
        }.register()
        FromEntity().apply {
            name = "home_recent"
            umeng = "home_recent"
            server = "home_recent"
            tracker = "home_recent"
        }.register()
        FromEntity().apply {
            name = "link"
            umeng = "link"
            server = "link"
            tracker = "link"
        }.register()
        FromEntity().apply {
            name = "schedule_main"
            umeng = "schedule_main"
            server = "schedule_main"
            tracker = "schedule_main"
        }.register()
        FromEntity().apply {
            name = "schedule_sub"
            umeng = "schedule_sub"
            server = "schedule_sub"
            tracker = "schedule_sub"
        }.register()
        FromEntity().apply {
            name = "tag_page"
            umeng = "tag_page"
            server = "tag_page"
            tracker = "tag_page"
        }.register()
    }


    /**
     * Exact, case-sensitive match on name. For example, getByKey("searchroom") with a lowercase r
     * finds no entry and returns the unknown entity whose tracker is "0". The !! would throw only
     * if "unknown" were missing from the map.
     */
    fun getByKey(key: String): FromEntity {
        return cache[key] ?: cache["unknown"]!!
    }

    /**
     * Delegates unchanged to getByKey, so value is compared with registered names and a miss has
     * the same unknown fallback.
     */
    fun getByValue(value: String): FromEntity {
        return getByKey(value)
    }

    /**
     * Each lazy property resolves its key once, on first read, and then keeps that instance.
     * Because the map is never rewritten after init, these properties hold the same objects that
     * getByKey returns.
     */
    val unknown by lazy {
        getByKey("unknown")
    }

    val leftTop by lazy {
        getByKey("left_top")
    }

    val search by lazy {
        getByKey("searchRoom")
    }

    val near by lazy {
        getByKey("near")
    }

    val recommend by lazy {
        getByKey("recommend")
    }

    val feedFlow by lazy {
        getByKey("feed_flow")
    }

    val my by lazy {
        getByKey("my")
    }

    val personInfo by lazy {
        getByKey("personinfo")
    }

    val roomMoreMyRoom by lazy {
        getByKey("room_more_my_room")
    }

    val firstLogin by lazy {
        getByKey("first_login")
    }

    val floatingViewFrom by lazy {
        getByKey("floatingview")
    }

    val favorite by lazy {
        getByKey("favorite")
    }

    val push by lazy {
        getByKey("push")
    }

    val homeRecommendMore by lazy {
        getByKey("homeRecommendMore")
    }

    val follow by lazy {
        getByKey("follow")
    }

    val friend by lazy {
        getByKey("friend")
    }

    val qq by lazy {
        getByKey("qq")
    }

    val wechat by lazy {
        getByKey("wechat")
    }

    val qzone by lazy {
        getByKey("qzone")
    }

    val moments by lazy {
        getByKey("moments")
    }

    val banner by lazy {
        getByKey("banner")
    }

    val web by lazy {
        getByKey("web")
    }

    val privatemsg by lazy {
        getByKey("privatemsg")
    }

    val myFans by lazy {
        getByKey("my_fans")
    }

    /**
     * Here the property names differ from their keys: worthyGift reads "sendgift" and bubbleReward
     * reads "bubble".
     */
    val worthyGift by lazy {
        getByKey("sendgift")
    }

    val bubbleReward by lazy {
        getByKey("bubble")
    }

    val mine by lazy {
        getByKey("mine")
    }

    val share by lazy {
        getByKey("share")
    }

    /**
     * The entry sources by the place that opens a room; each answers one registered entry, so a
     * source compares equal (by name) only to itself.
     */
    object EnterSourceKind {
        /**
         * A null name is replaced with "unknown", and any other unregistered name also falls back
         * to it, so the result is never null.
         */
        @JvmStatic
        fun fromName(name: String?): FromEntity = getByKey(name ?: "unknown")

        /**
         * Accessors that return a lazy property hand back the instance cached on its first read,
         * so repeated calls return the same object.
         */
        @JvmStatic
        fun homeFeed(): FromEntity = feedFlow

        @JvmStatic
        fun homeRecommend(): FromEntity = recommend

        @JvmStatic
        fun homePast(): FromEntity = homeRecommendMore

        /**
         * Sources without a lazy property look up their key on every call. Each call still returns
         * the one instance registered under that key.
         */
        @JvmStatic
        fun homeRecent(): FromEntity = getByKey("home_recent")

        @JvmStatic
        fun followSearch(): FromEntity = follow

        @JvmStatic
        fun favoriteList(): FromEntity = favorite

        @JvmStatic
        fun floatingView(): FromEntity = floatingViewFrom

        /** The room that a push notification hands to the main screen. */
        @JvmStatic
        fun fromLiveInfo(): FromEntity = push

        /** A room opened by an inke:// link. */
        @JvmStatic
        fun fromLink(): FromEntity = getByKey("link")

        /** The home title's top-left button creates a room, or enters the one that is live. */
        @JvmStatic
        fun createRoomSource(): FromEntity = leftTop

        /**
         * Returns the same leftTop instance as createRoomSource, so the entity alone cannot tell
         * the two sources apart.
         */
        @JvmStatic
        fun enterRoomSource(): FromEntity = leftTop

        /**
         * Like homeRecent, the schedule and tag-page sources are read straight from the map by
         * their literal keys. A misspelled key here would quietly yield the unknown entry.
         */
        @JvmStatic
        fun scheduleMain(): FromEntity = getByKey("schedule_main")

        @JvmStatic
        fun scheduleSub(): FromEntity = getByKey("schedule_sub")

        @JvmStatic
        fun tagPage(): FromEntity = getByKey("tag_page")
    }

}
