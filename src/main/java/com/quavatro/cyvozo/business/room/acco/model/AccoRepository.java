package com.quavatro.cyvozo.business.room.acco.model;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.entity.acco.AccoListModel;
import com.quavatro.cyvozo.entity.acco.AccoModel;
import com.quavatro.cyvozo.mechanism.http.HttpCallback;

import java.util.List;

/**
 * 歌曲数据仓库
 */
public interface AccoRepository {

  /**
   * 按类型和pgKey分页拉取歌曲列表
   */
  void fetchList(int type, String pgKey, int limit, HttpCallback<AccoListModel> listener);


  /**
   * 删除指定的歌曲
   */
  void removeTracks(List<AccoModel> accoModelList, HttpCallback<BaseModel> listener);
}
