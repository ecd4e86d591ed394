/*
 * Declares the backend calls as Retrofit methods. Every endpoint is a POST that carries its
 * arguments as URL query parameters and expects a JSON array, which is parsed into a list of the
 * named model. Callers build an implementation through RetrofitInstance and run the returned Call;
 * UpcomingAdapter, for example, enqueues aproveUpcomingTransaction.
 */
package galvitia.in.happyparkingmerchant.services;

import galvitia.in.happyparkingmerchant.models.CurrentSlotModel;
import galvitia.in.happyparkingmerchant.models.MerchantLoginModel;
import galvitia.in.happyparkingmerchant.models.MerchantProfileModel;
import galvitia.in.happyparkingmerchant.models.PastTransactionModel;
import galvitia.in.happyparkingmerchant.models.StatusCodeModel;
import galvitia.in.happyparkingmerchant.models.TransactionIdModel;
import galvitia.in.happyparkingmerchant.models.VehicleCategoryList;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface RetrofitInterface {

    /**
     * Login sends the Firebase token and a device id along with the credentials, all in the query
     * string; logout later posts a merchant id and device id to DeleteFcmToken.
     */
    @POST("merchant_login")
    Call<List<MerchantLoginModel>> login(@Query("username") String username,
                                         @Query("password") String password,
                                         @Query("fcmtoken") String fcmToken,
                                         @Query("deviceid") String deviceId);

    @POST("Merchant_Details")
    Call<List<MerchantProfileModel>> userProfile(@Query("merchant_id") String mid);

    /**
     * offset is passed through to the server unchanged as a query parameter.
     */
    @POST("UpcomingTransactionServlet")
    Call<List<TransactionIdModel>> getUpcomingTransaction(@Query("mid") String mid, @Query("offset") int offset);

    /**
     * offset and user travel as query parameters alongside the merchant id.
     */
    @POST("PastTransactionServlet")
    Call<List<PastTransactionModel>> getPastTransaction(@Query("mid") String mid, @Query("offset") int offset, @Query("user") String user);

    @Multipart
    @POST("ImageUpload")
    Call<List<StatusCodeModel>> uploadParkingSpace(@Query("userid") String uid,
                                                   @Query("category") String category,
                                                   @Query("size") String size,
                                                   @Query("lattitude") String lattitude,
                                                   @Query("longitude") String longitude,
                                                   @Query("landmark") String landmark,
                                                   @Query("opplandmark") String opplandmark,
                                                   @Part MultipartBody.Part file);

    /**
     * UpcomingAdapter treats any 200 reply with a non-null body from this call as a successful
     * allotment.
     */
    @POST("Allot_MerchantParking")
    Call<List<StatusCodeModel>> aproveUpcomingTransaction(@Query("mid") String mid, @Query("tid") String tid);

    @POST("ResponseVehicleSize")
    Call<List<VehicleCategoryList>> getVehicleCategory();

    /**
     * fetchSlot and updateSlot both identify the merchant through merchant_id, and the slot value
     * is sent as a string.
     */
    @POST("LastSlotFetch")
    Call<List<CurrentSlotModel>> fetchSlot(@Query("merchant_id") String mid);

    @POST("UpdatecurrentSlot")
    Call<List<StatusCodeModel>> updateSlot(@Query("merchant_id")String mid,@Query("slot") String slot);

    @POST("DeleteFcmToken")
    Call<List<StatusCodeModel>> logout(@Query("mid") String uid, @Query("deviceid") String deviceId);
}
