/*
 * Requests a dynamic share entry from the server. It copies the share type, creator id, creator
 * name and user name into a request parameter object, and passes that object to HttpRequests.send
 * along with a BeanResponse that expects DynamicShareEntity. It returns an rx Observable for the
 * caller to subscribe to. The nested parameter class carries the request configuration annotation
 * and the four values that are sent.
 */
package com.quavatro.cyvozo.newcontributor.widget.share;

import com.quavatro.cyvozo.mechanism.http.HttpRequests;
import com.quavatro.cyvozo.mechanism.http.build.InkeURLBuilder;
import com.quavatro.cyvozo.network.builder.URLBuilder;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.BeanResponse;
import com.quavatro.cyvozo.newcontributor.entity.DynamicShareEntity;

import rx.Observable;

public class DynamicNetManager {

    public static Observable<BeanResponse<DynamicShareEntity>> requestDynamicShare(int type, String creator,
                                                                                   String creator_name,
                                                                                   String username) {
        // A new parameter object is built on each call, so concurrent requests never share field
        // values.
        ContributorShareParam share = new ContributorShareParam();
        share.type = type;
        share.creator = creator;
        share.creator_name = creator_name;
        share.user_name = username;
        return HttpRequests.send(share, new BeanResponse(DynamicShareEntity.class), null, (byte) 0);
    }

    /**
     * The annotation binds this class to the LIVE_SHARE_ADDR config, built by InkeURLBuilder with
     * cacheable set to true.
     */
    @URLBuilder.RequestConfig(name = "LIVE_SHARE_ADDR",builder = InkeURLBuilder.class,cacheable = true)
    private static class ContributorShareParam extends ParamEntity {
        public String user_name;
        public String creator_name;
        public String creator;
        public int type;

    }


}
