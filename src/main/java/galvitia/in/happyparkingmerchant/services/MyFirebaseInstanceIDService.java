/*
 * Receives token refresh callbacks from Firebase Instance ID and keeps the latest token in an
 * instance field. getFcmToken therefore returns null until onTokenRefresh has run on that same
 * service object.
 */
package galvitia.in.happyparkingmerchant.services;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    private String fcmToken = null;
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
         fcmToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("fcbToken", "onTokenRefresh: "+fcmToken);
    }
    public String getFcmToken() {
        return fcmToken;
    }
}
