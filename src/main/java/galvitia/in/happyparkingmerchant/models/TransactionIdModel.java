package galvitia.in.happyparkingmerchant.models;

import com.google.gson.annotations.SerializedName;

public class TransactionIdModel {
    @SerializedName("transactionId")
    private String ids;
    @SerializedName("count")
    private int count;

    public String getIds() {
        return ids;
    }

    public int getCount() {
        return count;
    }
}
