/*
 * Gson target for a slot reply: it maps the JSON field "slot" onto slotValue, which callers read
 * and can overwrite through the accessors.
 */
package galvitia.in.happyparkingmerchant.models;

import com.google.gson.annotations.SerializedName;

public class CurrentSlotModel {
    @SerializedName("slot")
    private String slotValue;

    public String getSlotValue() {
        return slotValue;
    }

    public void setSlotValue(String slotValue) {
        this.slotValue = slotValue;
    }
}
