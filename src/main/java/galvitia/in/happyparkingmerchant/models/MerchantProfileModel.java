/*
 * Holds a merchant profile as Gson decodes it. Each field is filled from the reply key named in
 * its SerializedName annotation, which here matches the field name, and stays null when that key
 * is absent. The class has getters and no setters.
 */
package galvitia.in.happyparkingmerchant.models;

import com.google.gson.annotations.SerializedName;

public class MerchantProfileModel {
    @SerializedName("mid")
    private String mid;
    @SerializedName("mname")
    private String mname;
    @SerializedName("memail")
    private String memail;
    @SerializedName("mcontact")
    private String mcontact;
    @SerializedName("mcity")
    private String mcity;
    @SerializedName("mstate")
    private String mstate;

    public String getMid() {
        return mid;
    }

    public String getMname() {
        return mname;
    }

    public String getMemail() {
        return memail;
    }

    public String getMcontact() {
        return mcontact;
    }

    public String getMcity() {
        return mcity;
    }

    public String getMstate() {
        return mstate;
    }
}
