/*
 * Gson-filled record for one past transaction, holding its id, date string, coordinates as
 * strings, three charges and a count. The class has getters but no setters, so its values are set
 * only by deserialization.
 */
package galvitia.in.happyparkingmerchant.models;

import com.google.gson.annotations.SerializedName;

public class PastTransactionModel {
    @SerializedName("tid")
    private String transactionId;

    @SerializedName("date")
    private String stamp;
    @SerializedName("lat")
    private String lattitude;

    @SerializedName("lng")
    private String longitude;

    /**
     * The JSON keys do not follow the field letters: "t_charge" fills mCharge, "m_charge" fills
     * uCharge and "app_charge" fills pCharge. HistoryAdapter then shows each field in the text
     * view with the matching letter.
     */
    @SerializedName("t_charge")
    private String mCharge;

    @SerializedName("m_charge")
    private String uCharge;

    @SerializedName("app_charge")
    private String pCharge;

    @SerializedName("count")
    private int count;

    public String getTransactionId() {
        return transactionId;
    }
    public String getStamp() {
        return stamp;
    }
    public String getLattitude() {
        return lattitude;
    }
    public String getLongitude() {
        return longitude;
    }
    public String getmCharge() {
        return mCharge;
    }
    public String getuCharge() {
        return uCharge;
    }
    public String getpCharge() {
        return pCharge;
    }

    public int getCount() {
        return count;
    }
}
