/*
 * Gson-filled entry of the upcoming-transactions reply, reading "transactionId" and "count";
 * UpcomingAdapter both shows and sends the id.
 */
package galvitia.in.happyparkingmerchant.models;

import com.google.gson.annotations.SerializedName;

public class TransactionIdModel {
    @SerializedName("transactionId")
    private String transactionId;
    @SerializedName("count")
    private int count;

    public String getTransactionId() {
        return transactionId;
    }

    public int getCount() {
        return count;
    }
}
