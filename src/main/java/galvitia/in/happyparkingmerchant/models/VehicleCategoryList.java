/*
 * Holds one entry of the vehicle category reply, mapping the JSON keys id, rate and size onto
 * String fields that can only be read through getters.
 */
package galvitia.in.happyparkingmerchant.models;

import com.google.gson.annotations.SerializedName;

public class VehicleCategoryList {
    @SerializedName("id")
    private String id;
    @SerializedName("rate")
    private String rate;
    @SerializedName("size")
    private String size;

    public String getId() {
        return id;
    }

    public String getRate() {
        return rate;
    }

    public String getSize() {
        return size;
    }
}
