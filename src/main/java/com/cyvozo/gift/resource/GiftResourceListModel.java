/*
 * Carries one gift resource list as served and cached: a version plus resource entries grouped by
 * kind, which GiftResourceRepository merges into one map keyed by id.
 */
package com.cyvozo.gift.resource;

import com.cyvozo.gift.spine.model.SVGAResourceModel;
import com.cyvozo.gift.spine.model.SpineResourcesModel;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import com.cyvozo.gift.spine.model.SenseTimeResourcesModel;

import java.util.List;

/**
 * Gift资源列表的数据结构
 *
 */
public class GiftResourceListModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    public int version;

    public List<NomGiftResourceModel> resources;

    public List<SpineResourcesModel> spine_resource;

    public List<SVGAResourceModel> svga_resource;

    public List<SenseTimeResourcesModel> sensetime_resource;
}
