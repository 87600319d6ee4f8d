/*
 * Groups a user's privilege data as Gson fills it from JSON through @SerializedName: a pretty
 * number, auth flags, dialog and chat display settings, badges, a count line, a VIP detail, an
 * upstart icon and a guard relation. The outer class and most nested beans are Parcelable, and
 * each writeToParcel flattens its parts in a fixed order that its Parcel constructor reads back in
 * the same order. Child beans are nested with writeParcelable, so each child's own CREATOR
 * rebuilds it. BadgesBean and the two HeadLineBean types are not Parcelable and cross a Parcel
 * only inside lists, while UpstartBean and GuardRelation go through Java serialization.
 */
package com.quavatro.cyvozo.common.plugin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 特权模型
 */

public class PrivilegeModel extends BaseModel implements Parcelable {
    /**
     * Filled from the JSON key good_number. It is rebuilt from the Parcel through
     * PrettyNumberModel.CREATOR.
     */
    @SerializedName("good_number")
    public PrettyNumberModel good_number;

    /**
     * Each accessor returns or stores the same reference, so a caller that edits a returned bean
     * changes this model's data.
     */
    public ChatInfoBean getChat_info() {
        return chat_info;
    }

    public void setChat_info(ChatInfoBean chat_info) {
        this.chat_info = chat_info;
    }

    public DetailBean getDetail() {
        return detail;
    }

    public void setDetail(DetailBean detail) {
        this.detail = detail;
    }

    public CountLineBean getCount_line() {
        return count_line;
    }

    public void setCount_line(CountLineBean count_line) {
        this.count_line = count_line;
    }

    /**
     * The list is typed with DialogInfoBean.HeadLineBean, which has only an icon, not with
     * ChatInfoBean.HeadLineBean, which adds type and icon_res, even though both are read from a
     * JSON key named head_line at their own level.
     */
    public List<DialogInfoBean.HeadLineBean> getHead_line() {
        return head_line;
    }

    public void setHead_line(List<DialogInfoBean.HeadLineBean> head_line) {
        this.head_line = head_line;
    }

    /**
     * UpstartBean is only Serializable, so it is written with writeSerializable rather than
     * writeParcelable.
     */
    @SerializedName("upstart")
    public UpstartBean upstart;

    /**
     * The viewer's guard relation with the anchor (is_guard 1: a guard); Serializable, parcelled
     * after upstart.
     */
    @SerializedName("guard_relation")
    public GuardRelation guard_relation;

    public GuardRelation getGuard_relation() {
        return guard_relation;
    }

    public void setGuard_relation(GuardRelation guard_relation) {
        this.guard_relation = guard_relation;
    }

    /**
     * Gson sets private fields by reflection, so these are filled from JSON without the setters;
     * the getters and setters serve other callers.
     */
    @SerializedName("auth_privilege")
    private AuthPrivilegeBean auth_privilege;
    @SerializedName("dialog_info")
    public DialogInfoBean dialog_info;
    /**
     * Each element is written by Parcel.writeValue inside writeList, so BadgesBean must be a type
     * that writeValue can write, since it has no CREATOR of its own.
     */
    @SerializedName("badges")
    private List<BadgesBean> badges;
    @SerializedName("head_line")
    private List<DialogInfoBean.HeadLineBean> head_line;
    @SerializedName("count_line")
    public CountLineBean count_line;
    @SerializedName("detail")
    private DetailBean detail;
    @SerializedName("chat_info")
    private ChatInfoBean chat_info;

    public AuthPrivilegeBean getAuth_privilege() {
        return auth_privilege;
    }

    public void setAuth_privilege(AuthPrivilegeBean auth_privilege) {
        this.auth_privilege = auth_privilege;
    }

    public DialogInfoBean getDialog_info() {
        return dialog_info;
    }

    public void setDialog_info(DialogInfoBean dialog_info) {
        this.dialog_info = dialog_info;
    }

    public List<BadgesBean> getBadges() {
        return badges;
    }

    public void setBadges(List<BadgesBean> badges) {
        this.badges = badges;
    }

    /**
     * Returns 0, so the Parcel is not flagged as holding file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel layout is good_number, auth_privilege, dialog_info, badges, head_line,
        // count_line, detail, chat_info, upstart, guard_relation. The Parcel constructor reads by position, so any
        // change here must be mirrored there. writeParcelable accepts null, and the matching
        // readParcelable then returns null.
        dest.writeParcelable(this.good_number, flags);
        dest.writeParcelable(this.auth_privilege, flags);
        dest.writeParcelable(this.dialog_info, flags);
        // writeList stores the size and then each element. A null list is written as size -1.
        dest.writeList(this.badges);
        dest.writeList(this.head_line);
        dest.writeParcelable(this.count_line, flags);
        dest.writeParcelable(this.detail, flags);
        dest.writeParcelable(this.chat_info, flags);
        dest.writeSerializable(this.upstart);
        dest.writeSerializable(this.guard_relation);
    }

    public PrivilegeModel() {
    }

    /**
     * Each read must sit at the same position as its field in writeToParcel. Swapping two reads
     * makes each one consume the other's bytes, which shifts or corrupts every value after them.
     */
    protected PrivilegeModel(Parcel in) {
        // Passing the app's own class loader lets readParcelable find the nested class by the name
        // stored in the Parcel; the default loader may not see app classes.
        this.good_number = in.readParcelable(PrettyNumberModel.class.getClassLoader());
        this.auth_privilege = in.readParcelable(AuthPrivilegeBean.class.getClassLoader());
        this.dialog_info = in.readParcelable(DialogInfoBean.class.getClassLoader());
        // A fresh ArrayList is made before readList, which only appends to it. A list written as
        // null (size -1) therefore comes back empty rather than null, so badges and head_line are
        // never null after unparcelling.
        this.badges = new ArrayList<BadgesBean>();
        in.readList(this.badges, BadgesBean.class.getClassLoader());
        this.head_line = new ArrayList<DialogInfoBean.HeadLineBean>();
        in.readList(this.head_line, DialogInfoBean.HeadLineBean.class.getClassLoader());
        this.count_line = in.readParcelable(CountLineBean.class.getClassLoader());
        this.detail = in.readParcelable(DetailBean.class.getClassLoader());
        this.chat_info = in.readParcelable(ChatInfoBean.class.getClassLoader());
        // readSerializable returns Serializable, so the cast is needed. It throws
        // ClassCastException if the stored object is of another type.
        this.upstart = (UpstartBean) in.readSerializable();
        this.guard_relation = (GuardRelation) in.readSerializable();
    }

    /**
     * Android looks up this static field by the name CREATOR when unparcelling. newArray only
     * allocates an array of the requested size, filled with nulls.
     */
    public static final Parcelable.Creator<PrivilegeModel> CREATOR = new Parcelable.Creator<PrivilegeModel>() {
        @Override
        public PrivilegeModel createFromParcel(Parcel source) {
            return new PrivilegeModel(source);
        }

        @Override
        public PrivilegeModel[] newArray(int size) {
            return new PrivilegeModel[size];
        }
    };

    /**
     * Holds two int flags, read from chat_auth and lku_auth. Each stays 0 when its key is absent
     * from the JSON, as Java initialises unset int fields to 0.
     */
    public static class AuthPrivilegeBean extends BaseModel implements Parcelable {
        /**
         * chat_auth : 0
         * lku_auth : 0
         */

        @SerializedName("chat_auth")
        private int chat_auth;
        @SerializedName("lku_auth")
        private int lku_auth;

        public int getChat_auth() {
            return chat_auth;
        }

        public void setChat_auth(int chat_auth) {
            this.chat_auth = chat_auth;
        }

        public int getLku_auth() {
            return lku_auth;
        }

        public void setLku_auth(int lku_auth) {
            this.lku_auth = lku_auth;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes the two ints as chat_auth then lku_auth, and the Parcel constructor reads them in
         * that order.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.chat_auth);
            dest.writeInt(this.lku_auth);
        }

        public AuthPrivilegeBean() {
        }

        protected AuthPrivilegeBean(Parcel in) {
            this.chat_auth = in.readInt();
            this.lku_auth = in.readInt();
        }

        /**
         * Used by readParcelable in PrivilegeModel's Parcel constructor to rebuild auth_privilege;
         * a null written there yields null without calling this.
         */
        public static final Parcelable.Creator<AuthPrivilegeBean> CREATOR = new Parcelable.Creator<AuthPrivilegeBean>() {
            @Override
            public AuthPrivilegeBean createFromParcel(Parcel source) {
                return new AuthPrivilegeBean(source);
            }

            @Override
            public AuthPrivilegeBean[] newArray(int size) {
                return new AuthPrivilegeBean[size];
            }
        };
    }

    /**
     * Holds one badge's icon and pos as ints. With no CREATOR, it crosses a Parcel only as an
     * element of PrivilegeModel's badges list.
     */
    public static class BadgesBean extends BaseModel {
        @SerializedName("icon")
        private int icon;
        @SerializedName("pos")
        private int pos;

        public int getIcon() {
            return icon;
        }

        public void setIcon(int icon) {
            this.icon = icon;
        }

        public int getPos() {
            return pos;
        }

        public void setPos(int pos) {
            this.pos = pos;
        }

    }

    /**
     * Holds chat display settings: a level cover and a list of chat head-line entries, parcelled
     * as level_cover then head_line.
     */
    public static class ChatInfoBean extends BaseModel implements Parcelable {
        @SerializedName("level_cover")
        private LevelCoverBean level_cover;
        @SerializedName("head_line")
        private List<HeadLineBean> head_line;

        public LevelCoverBean getLevel_cover() {
            return level_cover;
        }

        public void setLevel_cover(LevelCoverBean level_cover) {
            this.level_cover = level_cover;
        }

        public List<HeadLineBean> getHead_line() {
            return head_line;
        }

        public void setHead_line(List<HeadLineBean> head_line) {
            this.head_line = head_line;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(this.level_cover, flags);
            dest.writeList(this.head_line);
        }

        public ChatInfoBean() {
        }

        /**
         * As in the outer class, head_line starts as a new list, so a null list written by
         * writeToParcel reads back as an empty list.
         */
        protected ChatInfoBean(Parcel in) {
            this.level_cover = in.readParcelable(LevelCoverBean.class.getClassLoader());
            this.head_line = new ArrayList<HeadLineBean>();
            in.readList(this.head_line, HeadLineBean.class.getClassLoader());
        }

        public static final Parcelable.Creator<ChatInfoBean> CREATOR = new Parcelable.Creator<ChatInfoBean>() {
            @Override
            public ChatInfoBean createFromParcel(Parcel source) {
                return new ChatInfoBean(source);
            }

            @Override
            public ChatInfoBean[] newArray(int size) {
                return new ChatInfoBean[size];
            }
        };

        /**
         * Wraps one int so it can be nested with writeParcelable. A null level_cover is read back
         * as null, not as a cover with icon_left 0.
         */
        public static class LevelCoverBean extends BaseModel implements Parcelable {
            /**
             * icon_left : 1
             */

            @SerializedName("icon_left")
            private int icon_left;

            public int getIcon_left() {
                return icon_left;
            }

            public void setIcon_left(int icon_left) {
                this.icon_left = icon_left;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeInt(this.icon_left);
            }

            public LevelCoverBean() {
            }

            protected LevelCoverBean(Parcel in) {
                this.icon_left = in.readInt();
            }

            public static final Parcelable.Creator<LevelCoverBean> CREATOR = new Parcelable.Creator<LevelCoverBean>() {
                @Override
                public LevelCoverBean createFromParcel(Parcel source) {
                    return new LevelCoverBean(source);
                }

                @Override
                public LevelCoverBean[] newArray(int size) {
                    return new LevelCoverBean[size];
                }
            };
        }

        /**
         * Unlike DialogInfoBean.HeadLineBean, it also carries type and icon_res. It has no CREATOR
         * and crosses a Parcel only as an element of ChatInfoBean's head_line list.
         */
        public static class HeadLineBean extends BaseModel {
            @SerializedName("icon")
            private int icon;
            @SerializedName("type")
            private int type;@SerializedName("icon_res")
            private int icon_res;

            public int getIcon() {
                return icon;
            }

            public void setIcon(int icon) {
                this.icon = icon;
            }

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

            public int getIcon_res() {
                return icon_res;
            }

            public void setIcon_res(int icon_res) {
                this.icon_res = icon_res;
            }
        }
    }

    /**
     * Holds dialog display settings: a public title bean and a list of icon-only head-line
     * entries, parcelled as title then head_line.
     */
    public static class DialogInfoBean extends BaseModel implements Parcelable {
        @SerializedName("title")
        public TitleBean title;
        @SerializedName("head_line")
        private List<HeadLineBean> head_line;

        public TitleBean getTitle() {
            return title;
        }

        public void setTitle(TitleBean title) {
            this.title = title;
        }

        public List<HeadLineBean> getHead_line() {
            return head_line;
        }

        public void setHead_line(List<HeadLineBean> head_line) {
            this.head_line = head_line;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(this.title, flags);
            dest.writeList(this.head_line);
        }

        public DialogInfoBean() {
        }

        /**
         * title comes back null if it was null when written. head_line always comes back as a
         * list, empty if it was written as null.
         */
        protected DialogInfoBean(Parcel in) {
            this.title = in.readParcelable(TitleBean.class.getClassLoader());
            this.head_line = new ArrayList<HeadLineBean>();
            in.readList(this.head_line, HeadLineBean.class.getClassLoader());
        }

        public static final Parcelable.Creator<DialogInfoBean> CREATOR = new Parcelable.Creator<DialogInfoBean>() {
            @Override
            public DialogInfoBean createFromParcel(Parcel source) {
                return new DialogInfoBean(source);
            }

            @Override
            public DialogInfoBean[] newArray(int size) {
                return new DialogInfoBean[size];
            }
        };

        /**
         * The JSON key title_icon is exposed through getIcon and setIcon, so a caller of getIcon
         * reads title_icon. The Parcel order is title_icon then user_card_res.
         */
        public static class TitleBean extends BaseModel implements Parcelable {
            @SerializedName("title_icon")
            private int title_icon;
            @SerializedName("user_card_res")
            private int user_card_res;

            public int getIcon() {
                return title_icon;
            }

            public void setIcon(int icon) {
                this.title_icon = icon;
            }

            public int getUser_card_res() {
                return user_card_res;
            }

            public void setUser_card_res(int user_card_res) {
                this.user_card_res = user_card_res;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeInt(this.title_icon);
                dest.writeInt(this.user_card_res);
            }

            public TitleBean() {
            }

            protected TitleBean(Parcel in) {
                this.title_icon = in.readInt();
                this.user_card_res = in.readInt();
            }

            public static final Parcelable.Creator<TitleBean> CREATOR = new Parcelable.Creator<TitleBean>() {
                @Override
                public TitleBean createFromParcel(Parcel source) {
                    return new TitleBean(source);
                }

                @Override
                public TitleBean[] newArray(int size) {
                    return new TitleBean[size];
                }
            };
        }

        /**
         * Holds an icon-only head-line entry. It also types PrivilegeModel's own head_line list,
         * so one class serves both the dialog list and the top-level list.
         */
        public static class HeadLineBean extends BaseModel {
            @SerializedName("icon")
            private int icon;

            public int getIcon() {
                return icon;
            }

            public void setIcon(int icon) {
                this.icon = icon;
            }
        }
    }

    /**
     * Holds a count with a message, a link target and an int type. The JSON fields and the Parcel
     * slots both run count, href, msg, type.
     */
    public static class CountLineBean extends BaseModel implements Parcelable {
        /**
         * count : 0
         * msg :
         * href :
         * type : -1
         */

        @SerializedName("count")
        private int count;
        @SerializedName("href")
        private String href;
        @SerializedName("msg")
        private String msg;
        @SerializedName("type")
        private int type;

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public String getHref() {
            return href;
        }

        public void setHref(String href) {
            this.href = href;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Strings may be null: writeString records null and readString returns null, so a missing
         * href survives the round trip as null, not as an empty string.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.count);
            dest.writeString(this.href);
            dest.writeString(this.msg);
            dest.writeInt(this.type);
        }

        public CountLineBean() {
        }

        /**
         * Reads int, string, string, int, matching writeToParcel. Reading msg before href would
         * swap the two strings without any error.
         */
        protected CountLineBean(Parcel in) {
            this.count = in.readInt();
            this.href = in.readString();
            this.msg = in.readString();
            this.type = in.readInt();
        }

        public static final Parcelable.Creator<CountLineBean> CREATOR = new Parcelable.Creator<CountLineBean>() {
            @Override
            public CountLineBean createFromParcel(Parcel source) {
                return new CountLineBean(source);
            }

            @Override
            public CountLineBean[] newArray(int size) {
                return new CountLineBean[size];
            }
        };
    }

    /**
     * Wraps only the VIP bean, nested with writeParcelable so that VipBean.CREATOR rebuilds it.
     */
    public static class DetailBean extends BaseModel implements Parcelable {
        @SerializedName("vip")
        private VipBean vip;

        public VipBean getVip() {
            return vip;
        }

        public void setVip(VipBean vip) {
            this.vip = vip;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(this.vip, flags);
        }

        public DetailBean() {
        }

        protected DetailBean(Parcel in) {
            this.vip = in.readParcelable(VipBean.class.getClassLoader());
        }

        public static final Parcelable.Creator<DetailBean> CREATOR = new Parcelable.Creator<DetailBean>() {
            @Override
            public DetailBean createFromParcel(Parcel source) {
                return new DetailBean(source);
            }

            @Override
            public DetailBean[] newArray(int size) {
                return new DetailBean[size];
            }
        };

        /**
         * Holds a VIP level as an int and its display name. The Parcel order is level then name.
         */
        public static class VipBean extends BaseModel implements Parcelable {
            /**
             * level : 4
             * name : 贵族3
             */

            @SerializedName("level")
            private int level;
            @SerializedName("name")
            private String name;

            public int getLevel() {
                return level;
            }

            public void setLevel(int level) {
                this.level = level;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeInt(this.level);
                dest.writeString(this.name);
            }

            public VipBean() {
            }

            protected VipBean(Parcel in) {
                this.level = in.readInt();
                this.name = in.readString();
            }

            public static final Parcelable.Creator<VipBean> CREATOR = new Parcelable.Creator<VipBean>() {
                @Override
                public VipBean createFromParcel(Parcel source) {
                    return new VipBean(source);
                }

                @Override
                public VipBean[] newArray(int size) {
                    return new VipBean[size];
                }
            };
        }
    }

    /**
     * No serialVersionUID is declared, so Java computes one from the class structure, and
     * serialized bytes read back only into a class of the same shape.
     */
    public static class UpstartBean implements Serializable {
        @SerializedName("icon")
        public int icon;

        public UpstartBean() {
        }
    }
}
