/*
 * Wraps four album requests as RxJava Observables: fetching a user's album, and deleting,
 * replacing or adding a photo. Each method fills a nested ParamEntity subclass and hands it to
 * HttpRequests.send with a BeanResponse bound to the matching result class. The RequestConfig
 * annotation on each parameter class picks the request name and URL builder used.
 */
package com.quavatro.cyvozo.business.user.album.model;

import com.quavatro.cyvozo.business.user.album.model.result.AddPhotoResult;
import com.quavatro.cyvozo.business.user.album.model.result.DeletePhotoResult;
import com.quavatro.cyvozo.business.user.album.model.result.GetAlbumResult;
import com.quavatro.cyvozo.business.user.album.model.result.ReplacePhotoResult;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.mechanism.http.HttpRequests;
import com.quavatro.cyvozo.network.builder.URLBuilder;
import com.quavatro.cyvozo.network.http.response.BeanResponse;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

import rx.Observable;

public class AlbumModelImpl {
    public Observable<BeanResponse<GetAlbumResult>> getAlbum(int userId) {
        GetAlbumParam param = new GetAlbumParam();
        param.userid = userId;
        return HttpRequests.send(param, new BeanResponse<>(GetAlbumResult.class), null, (byte) 0);
    }

    /**
     * Deletes the photo at slot pos of the user's album, and the reply is parsed into
     * DeletePhotoResult.
     */
    public Observable<BeanResponse<DeletePhotoResult>> deletePhoto(int userId, int pos) {
        DeletePhotoParam param = new DeletePhotoParam();
        param.uid = userId;
        param.pos = pos;
        return HttpRequests.send(param, new BeanResponse<>(DeletePhotoResult.class), null, (byte) 0);
    }

    /**
     * Takes the URL of an already uploaded file, not a local path, and puts it at slot pos;
     * AlbumPresenter uploads first and passes the returned URL here.
     */
    public Observable<BeanResponse<ReplacePhotoResult>> replacePhoto(int userId, String fileUrl, int pos) {
        ReplacePhotoParam param = new ReplacePhotoParam();
        param.uid = userId;
        param.pic = fileUrl;
        param.pos = pos;
        return HttpRequests.send(param, new BeanResponse<>(ReplacePhotoResult.class), null, (byte) 0);
    }

    /**
     * Same fields as replacePhoto, but sent under the add request name, so the only difference
     * lies in which parameter class is used.
     */
    public Observable<BeanResponse<AddPhotoResult>> addPhoto(int userId, String fileUrl, int pos) {
        AddPhotoParam param = new AddPhotoParam();
        param.uid = userId;
        param.pic = fileUrl;
        param.pos = pos;
        return HttpRequests.send(param, new BeanResponse<>(AddPhotoResult.class), null, (byte) 0);
    }


    @URLBuilder.RequestConfig(name = "PROFILE_ALBUM_GET_PICS", builder = InkeDefaultURLBuilder.class)
    private static class GetAlbumParam extends ParamEntity {
        /**
         * The album fetch names its user field userid, while the three photo requests use uid.
         */
        int userid;
    }

    @URLBuilder.RequestConfig(name = "PROFILE_ALBUM_DEL_PIC", builder = InkeDefaultURLBuilder.class)
    public static final class DeletePhotoParam extends ParamEntity {
        int uid;
        int pos;
    }

    @URLBuilder.RequestConfig(name = "PROFILE_ALBUM_UPDATE_PIC", builder = InkeDefaultURLBuilder.class)
    public static final class ReplacePhotoParam extends ParamEntity {
        int uid;
        String pic;
        int pos;
    }

    @URLBuilder.RequestConfig(name = "PROFILE_ALBUM_ADD_PIC", builder = InkeDefaultURLBuilder.class)
    public static final class AddPhotoParam extends ParamEntity {
        int uid;
        String pic;
        int pos;
    }
}
