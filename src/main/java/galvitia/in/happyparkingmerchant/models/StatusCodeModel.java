package galvitia.in.happyparkingmerchant.models;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the reply to a call that only reports success; the callers read the HTTP code.
 */
public class StatusCodeModel {
    @SerializedName("status")
    private String status;
}
