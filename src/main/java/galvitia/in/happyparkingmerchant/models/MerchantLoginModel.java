/*
 * Gson fills these read-only fields from the sign-in reply's "mid" and "mname" keys, and a field
 * stays null when its key is absent.
 */
package galvitia.in.happyparkingmerchant.models;

import com.google.gson.annotations.SerializedName;

public class MerchantLoginModel {
    @SerializedName("mid")
    private String merchantId;
    @SerializedName("mname")
    private String merchantName;

    public String getMerchantId() {
        return merchantId;
    }

    public String getMerchantName() {
        return merchantName;
    }
}
