/*
 * Holds the device-security data used by this package: the bound country code and phone, two
 * flags, and the list of devices. It can travel in a Parcel. writeToParcel and the Parcel
 * constructor must handle the fields in the same order: securityswitch, devices_list, enable,
 * country_code, then phone.
 */
package com.quavatro.cyvozo.business.user.account.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备安全信息结果实体
 */
public class DeviceSecurityInfoResultModel extends BaseModel implements Parcelable {
    private String country_code;
    private String phone;
    private boolean enable;
    /**
     * DevicesAdapter allows the long-press delete only while this flag is true.
     */
    private boolean securityswitch;
    private List<DeviceModel> devices_list;

    public String getCountry_code() {
        return country_code;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isSecurityswitch() {
        return securityswitch;
    }

    public void setSecurityswitch(boolean securityswitch) {
        this.securityswitch = securityswitch;
    }

    public List<DeviceModel> getDevices_list() {
        return devices_list;
    }

    public void setDevices_list(List<DeviceModel> devices_list) {
        this.devices_list = devices_list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean is written as one byte, 1 for true and 0 for false. The constructor reads
        // any nonzero byte back as true.
        dest.writeByte(this.securityswitch ? (byte) 1 : (byte) 0);
        dest.writeList(this.devices_list);
        dest.writeByte(this.enable ? (byte) 1 : (byte) 0);
        dest.writeString(this.country_code);
        dest.writeString(this.phone);
    }

    public DeviceSecurityInfoResultModel() {
    }

    protected DeviceSecurityInfoResultModel(Parcel in) {
        this.securityswitch = in.readByte() != 0;
        // readList fills an existing list, so one must be allocated before the call. The
        // DeviceModel class loader lets the list elements be rebuilt.
        this.devices_list = new ArrayList<DeviceModel>();
        in.readList(this.devices_list, DeviceModel.class.getClassLoader());
        this.enable = in.readByte() != 0;
        this.country_code = in.readString();
        this.phone = in.readString();
    }

    /**
     * Android uses this CREATOR to unparcel the model, and it delegates to the protected Parcel
     * constructor.
     */
    public static final Parcelable.Creator<DeviceSecurityInfoResultModel> CREATOR = new Parcelable.Creator<DeviceSecurityInfoResultModel>() {
        @Override
        public DeviceSecurityInfoResultModel createFromParcel(Parcel source) {
            return new DeviceSecurityInfoResultModel(source);
        }

        @Override
        public DeviceSecurityInfoResultModel[] newArray(int size) {
            return new DeviceSecurityInfoResultModel[size];
        }
    };
}
