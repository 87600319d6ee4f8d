/*
 * Declares a source that requests link entry for an id as an Rx Observable. It also keeps the
 * entry entity, the entry count and the entry-number entity for later reads.
 */
package com.quavatro.cyvozo.business.room.link.data;

import com.quavatro.cyvozo.business.room.link.entity.LinkEnterEntity;
import com.quavatro.cyvozo.business.room.link.entity.LinkEnterNumEntity;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;

public interface LinkEnterDataSource {
    Observable<ObjectResponse<LinkEnterEntity>> requestEnter(String ut_id);
    void setEnterEntity(LinkEnterEntity enterEntity);
    LinkEnterEntity getEnterEntity();
    int getEnterCount();
    void setEnterCount(int count);
    void setEnterNumEntity(LinkEnterNumEntity numEntity);
    LinkEnterNumEntity getEnterNumEntity();
}
