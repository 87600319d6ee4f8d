/*
 * Data holder for a list of face-animation entries, each with a resource id, picture, name, status
 * and selection flag; toString on the outer object delegates to each entry's toString so the whole
 * list prints as one line.
 */
package com.quavatro.cyvozo.business.room.roompk.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.List;

public class FaceAnimEntity extends BaseModel {

  public List<FaceAnimData> data;

  @Override public String toString() {
    final StringBuilder sb = new StringBuilder();
    sb.append("FaceAnim");
    // Each entry is prefixed by '#', so two entries print as
    // FaceAnim#FaceAnimData{...}#FaceAnimData{...}; data has to be non-null before this is called.
    for (final FaceAnimData d : data) {
      sb.append("#");
      sb.append(d.toString());
    }
    return sb.toString();
  }

  public static class FaceAnimData implements ProguardKeep {

    public static final int DISABLE = 0;

    public int resource_id;

    public String resource_pic;

    public String resource_name;

    public int status;

    public boolean isSelect;

    @Override public String toString() {
      final StringBuilder sb = new StringBuilder();
      sb.append("FaceAnimData{");
      sb.append("resource_id=").append(resource_id);
      sb.append(", resource_pic='").append(resource_pic).append('\'');
      sb.append(", resource_name='").append(resource_name).append('\'');
      sb.append(", status=").append(status);
      sb.append(", isSelect=").append(isSelect);
      sb.append('}');
      return sb.toString();
    }
  }
}
