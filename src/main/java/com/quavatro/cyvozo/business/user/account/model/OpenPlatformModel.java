/*
 * Builds the account requests for identity checks, Weibo binding and the hot-up feature, and sends
 * each through HttpRequests.send with a private ParamEntity subclass whose RequestConfig
 * annotation names the request. Each public method fills a param object, wraps the expected model
 * class in a BeanResponse and returns the Observable, while the callback also receives the result.
 * Several requests carry an MD5 token made from the user id, a fresh random number and SECRET.
 * They send that random number as well, since the token alone does not show which value was
 * hashed. The nested model classes give the Gson shapes of the replies.
 */
package com.quavatro.cyvozo.business.user.account.model;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.common.audio.Md5Utils;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.mechanism.http.HttpParamsManager;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.mechanism.http.HttpRequests;
import com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo.ShareContent;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.builder.URLBuilder;
import com.quavatro.cyvozo.network.http.response.BeanResponse;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import java.security.SecureRandom;

import rx.Observable;

public class OpenPlatformModel {

    public static final String UPHOT_SUCCESS = "success";
    protected static final String TAG = OpenPlatformModel.class.getSimpleName();
    /**
     * All four token builders in this class append this value, so changing it changes every token
     * they produce.
     */
    private static final String SECRET = "YOUR_TOKEN_SECRET";
    private static final Object MLOCK = new Object();
    /**
     * One SecureRandom serves every token; nextInt(999999) yields 0 to 999998, so the random part
     * has at most six digits.
     */
    private static final SecureRandom RANDOM = new SecureRandom();
    private static OpenPlatformModel mInstance = null;
    public SinaWeiboInfo sinaWeiboInfo;

    /**
     * Creates the single instance lazily. The second null check inside the MLOCK block stops a
     * thread that waited for the lock from replacing an instance another thread made in the
     * meantime.
     */
    public static OpenPlatformModel getInstance() {
        if (mInstance == null) {
            synchronized (MLOCK) {
                if (mInstance == null) {
                    mInstance = new OpenPlatformModel();
                }
            }
        }
        return mInstance;
    }

    /**
     * Requests the verification info of uid, signed with a token. Example: uid 42 and random 1234
     * give the string "42+1234-" followed by SECRET. Its MD5 becomes param.token and 1234 goes in
     * param.random. A new random on each call gives a different token for the same uid.
     */
    public Observable<BeanResponse<VerifyModel>> getVerifyInfo(int uid, HttpCallback<BeanResponse<VerifyModel>> callback) {
        VerifyParam param = new VerifyParam();
        param.user_id = uid;
        StringBuffer tokenBuffer = new StringBuffer();
        int random = RANDOM.nextInt(999999);
        tokenBuffer.append(uid).append("+").append(random).append("-").append(SECRET);

        String token = Md5Utils.md5OfBytes(tokenBuffer.toString().getBytes());
        param.token = token;
        param.random = random;

        BeanResponse<VerifyModel> rspInkeDefault = new BeanResponse<>(VerifyModel.class);
        return HttpRequests.send(param, rspInkeDefault, callback, (byte) 0);

    }

    /**
     * Asks whether uid has a Weibo account bound. Unlike the signed requests, it sends only the
     * id, and it uses a field named id rather than user_id.
     */
    public Observable<BeanResponse<SinaWeiboInfoModel>> isBind(int uid, HttpCallback<BeanResponse<SinaWeiboInfoModel>> callback) {
        ReqWeiBoParam param = new ReqWeiBoParam();
        param.id = uid;

        BeanResponse<SinaWeiboInfoModel> rspInkeDefault = new BeanResponse<>(SinaWeiboInfoModel.class);
        return HttpRequests.send(param, rspInkeDefault, callback, (byte) 0);

    }

    /**
     * Binds the Weibo account in accessToken to the logged-in user. The secret field is the MD5 of
     * the Weibo uid, the app uid and the session joined by '#'. For example, Weibo uid w1, app uid
     * 42 and session s give the MD5 of "w1#42#s". The value therefore depends on the login
     * currently held by UserManager.
     */
    public Observable<BeanResponse<SinaWeiboInfoModel>> bindWeibo(
            Oauth2AccessToken accessToken,
            ShareContent user,
            HttpCallback<BeanResponse<SinaWeiboInfoModel>> callback) {

        BindWeiBoParam param = new BindWeiBoParam();

        String secret = Md5Utils.md5OfString(accessToken.getUid() +
                "#" + UserManager.getInstance().getUid() +
                "#" + UserManager.getInstance().getSession());

        param.url = user.summary;
        param.nick = user.title;
        param.img = user.url;
        param.openid = accessToken.getUid();
        param.access_token = accessToken.getToken();
        param.expire_time = accessToken.getExpiresTime();
        param.secret = secret;


        BeanResponse<SinaWeiboInfoModel> rspInkeDefault = new BeanResponse<>(SinaWeiboInfoModel.class);
        return HttpRequests.send(param, rspInkeDefault, callback, (byte) 0);

    }


    /**
     * UnbindWeiBoParam declares no fields, so this request carries only what HttpRequests and
     * InkeDefaultURLBuilder add.
     */
    public Observable<BeanResponse<SinaWeiboInfoModel>> unBindWeibo(
            HttpCallback<BeanResponse<SinaWeiboInfoModel>> callback) {

        UnbindWeiBoParam param = new UnbindWeiBoParam();
        BeanResponse<SinaWeiboInfoModel> rspInkeDefault = new BeanResponse<>(SinaWeiboInfoModel.class);
        return HttpRequests.send(param, rspInkeDefault, callback, (byte) 0);

    }

    /**
     * Applies the hot-up for the logged-in user. The uid is read from UserManager at call time
     * rather than passed in, and the token is built the same way as in getVerifyInfo.
     */
    public Observable<BeanResponse<HotUpJsonModel>> applyHotUp(HttpCallback<BeanResponse<HotUpJsonModel>> callback) {
        StringBuffer tokenBuffer = new StringBuffer();
        int random = RANDOM.nextInt(999999);
        int uid = UserManager.getInstance().getUid();

        tokenBuffer.append(uid).append("+").append(random).append("-").append(SECRET);

        String token = Md5Utils.md5OfBytes(tokenBuffer.toString().getBytes());

        HotUpParam param = new HotUpParam();
        param.random = random;
        param.token = token;
        param.user_id = uid;

        BeanResponse<HotUpJsonModel> rspInkeDefault = new BeanResponse<>(HotUpJsonModel.class);
        return HttpRequests.send(param, rspInkeDefault, callback, (byte) 0);

    }

    /**
     * Uses the same signing as applyHotUp; only the param class and the reply model differ.
     */
    public Observable<BeanResponse<HotRemainJsonModel>> getHotRemain(HttpCallback<BeanResponse<HotRemainJsonModel>> callback) {
        StringBuffer tokenBuffer = new StringBuffer();
        int random = RANDOM.nextInt(999999);
        int uid = UserManager.getInstance().getUid();

        tokenBuffer.append(uid).append("+").append(random).append("-").append(SECRET);

        String token = Md5Utils.md5OfBytes(tokenBuffer.toString().getBytes());

        HotRemainParam param = new HotRemainParam();
        param.random = random;
        param.token = token;
        param.user_id = uid;

        BeanResponse<HotRemainJsonModel> rspInkeDefault = new BeanResponse<>(HotRemainJsonModel.class);
        return HttpRequests.send(param, rspInkeDefault, callback, (byte) 0);

    }

    /**
     * Only the uid is sent here, with no token or random.
     */
    public Observable<BeanResponse<HotRocketStateJsonModel>> getHotRocketState(HttpCallback<BeanResponse<HotRocketStateJsonModel>> callback) {
        HotRocketStateParam param = new HotRocketStateParam();
        param.user_id = UserManager.getInstance().getUid();

        BeanResponse<HotRocketStateJsonModel> rspInkeDefault = new BeanResponse<>(HotRocketStateJsonModel.class);
        return HttpRequests.send(param, rspInkeDefault, callback, (byte) 0);

    }

    /**
     * Builds a URL string from the given url, then the shared query from getUrlWithAtom, then uid,
     * token and random. Example: url "u", shared query "a=1", uid 42 and random 7 give
     * "u?a=1&uid=42&token=" followed by the MD5 hex of "42+7-" plus SECRET, then "&random=7".
     */
    private String getPubParams(String url, int uid) {
        StringBuffer sb = new StringBuffer();
        StringBuffer tokenBuffer = new StringBuffer();
        int random = RANDOM.nextInt(999999);
        tokenBuffer.append(uid).append("+").append(random).append("-").append(SECRET);
        String token = Md5Utils.md5OfBytes(tokenBuffer.toString().getBytes());

        sb.append(getUrlWithAtom(url)).append("&uid=").append(uid)
                .append("&token=").append(token)
                .append("&random=").append(random);
        return sb.toString();
    }

    /**
     * Joins url and the shared parameter string from HttpParamsManager with '?', so url must not
     * already contain a query. Callers then append further pairs with '&'.
     */
    private static String getUrlWithAtom(String url) {
        String atom = HttpParamsManager.getInstance().getParamsString();
        StringBuffer sb = new StringBuffer();
        sb.append(url).append("?").append(atom);
        return sb.toString();
    }

    @URLBuilder.RequestConfig(name = "USER_SHOW", builder = InkeDefaultURLBuilder.class)
    private static class VerifyParam extends ParamEntity {
        public int user_id;
        public String token;
        public int random;

    }

    @URLBuilder.RequestConfig(name = "USER_WEIBO_ISBIND", builder = InkeDefaultURLBuilder.class)
    private static class ReqWeiBoParam extends ParamEntity {
        public int id;
    }

    @URLBuilder.RequestConfig(name = "USER_WEIBO_BIND", builder = InkeDefaultURLBuilder.class)
    private static class BindWeiBoParam extends ParamEntity {
        public String url;
        public String nick;
        public String img;
        public String openid;
        public String access_token;
        public long expire_time;
        public String secret;
    }

    @URLBuilder.RequestConfig(name = "USER_WEIBO_UNBIND", builder = InkeDefaultURLBuilder.class)
    private static class UnbindWeiBoParam extends ParamEntity {
    }

    @URLBuilder.RequestConfig(name = "USER_HOT_UP", builder = InkeDefaultURLBuilder.class)
    private static class HotUpParam extends ParamEntity {
        public int user_id;
        public String token;
        public int random;
    }

    @URLBuilder.RequestConfig(name = "USER_HOT_REMAIN", builder = InkeDefaultURLBuilder.class)
    private static class HotRemainParam extends ParamEntity {
        public int user_id;
        public String token;
        public int random;
    }

    @URLBuilder.RequestConfig(name = "USER_HOT_STATE", builder = InkeDefaultURLBuilder.class)
    private static class HotRocketStateParam extends ParamEntity {
        public int user_id;
    }


    public class VerifyModel extends BaseModel {

        private static final long serialVersionUID = -6253735457266316521L;

        @SerializedName("data")
        public VerifyInfo verifyInfo;
    }

    public class SinaWeiboInfoModel extends BaseModel {

        private static final long serialVersionUID = 1L;

        /**
         * These are the values to compare with isBinded: 1 means bound and 0 means not bound.
         */
        public static final int IS_BIND = 1;
        public static final int IS_NO_BIND = 0;


        @SerializedName("content")
        public SinaWeiboInfo info;

        /**
         * Gson reads this from the key "content.verify_res" as named here; compare it with IS_BIND
         * and IS_NO_BIND.
         */
        @SerializedName("content.verify_res")
        public int isBinded;

    }

    public class HotUpJsonModel extends BaseModel {

        public static final long serialVersionUID = 1L;

        public class Data {
            @SerializedName("title")
            public String title;

            @SerializedName("start_time")
            public long start_time;

            @SerializedName("end_time")
            public long end_time;

            @SerializedName("result")
            public String result;
        }

        @SerializedName("data")
        public Data data;

    }

    public class HotRocketStateJsonModel extends BaseModel {

        public class Data extends BaseModel {
            @SerializedName("state")
            public int state;

            @SerializedName("title")
            public String title;
        }

        @SerializedName("data")
        public Data data;

    }

    public class HotRemainJsonModel extends BaseModel {

        private static final long serialVersionUID = 1L;

        public class Data {
            @SerializedName("title")
            public String title;

            @SerializedName("remain")
            public int remain;

            @SerializedName("rocket_url")
            public String rocket_url;

            @SerializedName("rocket_bg_url")
            public String rocket_bg_url;

            @SerializedName("rocket_all_bg_url")
            public String rocket_all_bg_url;
        }

        @SerializedName("data")
        public Data data;

    }

}
