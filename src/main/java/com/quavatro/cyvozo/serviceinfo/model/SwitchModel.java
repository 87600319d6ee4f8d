/*
 * Gson-mapped switch entry holding a name and two int settings, with value equality over all three
 * fields.
 */
package com.quavatro.cyvozo.serviceinfo.model;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.base.utils.ProguardKeep;

import java.io.Serializable;

public class SwitchModel implements ProguardKeep, Serializable {
    @SerializedName("name")
    public String name = "";

    /**
     * The JSON names default and switch are Java keywords, so the fields carry a trailing
     * underscore and are mapped back by SerializedName.
     */
    @SerializedName("default")
    public int default_ = 0;

    @SerializedName("switch")
    public int switch_ = 0;

    public SwitchModel() {
    }

    /**
     * ServiceInfoManager2.getSwitch uses this as a fallback when no model loads; both ints stay 0.
     */
    public SwitchModel(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        SwitchModel that = (SwitchModel) o;

        if (default_ != that.default_)
            return false;
        if (switch_ != that.switch_)
            return false;
        return !(name != null ? !name.equals(that.name) : that.name != null);

    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier combination. For example, name null, default_ 1 and switch_ 2
        // give 31*(31*0+1)+2 = 33.
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + default_;
        result = 31 * result + switch_;
        return result;
    }

    @Override
    public String toString() {
        return "SwitchModel{" +
                "name='" + name + '\'' +
                ", default_=" + default_ +
                ", switch_=" + switch_ +
                '}';
    }
}
