/*
 * Sends the entry request through LinkNetManager and otherwise acts as a plain holder: each setter
 * overwrites one field, and the matching getter returns it. Nothing here stores the request's
 * result, so callers must save entry data through the setters themselves.
 */
package com.quavatro.cyvozo.business.room.link.data;

import com.quavatro.cyvozo.business.room.link.LinkNetManager;
import com.quavatro.cyvozo.business.room.link.entity.LinkEnterEntity;
import com.quavatro.cyvozo.business.room.link.entity.LinkEnterNumEntity;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;

public class LinkEnterDataSourceImpl implements LinkEnterDataSource {
    private LinkEnterEntity enterEntity;
    /**
     * Stays 0 until setEnterCount is called.
     */
    private int enterCount;
    private LinkEnterNumEntity enterNumEntity;
    @Override
    public Observable<ObjectResponse<LinkEnterEntity>> requestEnter(String ut_id) {
        // Returns LinkNetManager's Observable unchanged; no stored field is touched.
        return LinkNetManager.requestLinkEnter(ut_id);
    }
    @Override
    public void setEnterEntity(LinkEnterEntity enterEntity) {
        this.enterEntity = enterEntity;
    }
    @Override
    public LinkEnterEntity getEnterEntity() {
        return this.enterEntity;
    }
    @Override
    public void setEnterCount(int count) {
        this.enterCount = count;
    }
    @Override
    public int getEnterCount() {
        return this.enterCount;
    }
    @Override
    public void setEnterNumEntity(LinkEnterNumEntity numEntity) {
        this.enterNumEntity = numEntity;
    }
    @Override
    public LinkEnterNumEntity getEnterNumEntity() {
        return this.enterNumEntity;
    }
}
