/*
 * Splash screen that waits Page_Delay_Duration, then opens MainActivity if the stored
 * "login_status" flag is true, or LoginActivity if it is not. It finishes itself in both cases, so
 * back does not return to it. onDestroy removes the pending task.
 */
package galvitia.in.happyparkingmerchant.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import galvitia.in.happyparkingmerchant.R;
import galvitia.in.happyparkingmerchant.services.SharedPreferencesServices;

public class SplashScreenActivity extends AppCompatActivity {

    /**
     * Delay in milliseconds passed to postDelayed, 3000 ms being three seconds.
     */
    static final long Page_Delay_Duration = 3000;
    private SharedPreferencesServices preferencesServices;
    /**
     * Created on the main thread, so the delayed task runs there and can start activities.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        preferencesServices = new SharedPreferencesServices(this);


        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Check if already logged in
                preferencesServices.getSharedPreferences("login_status");
                // The flag is read when the delay ends, not when the screen opens.
                if (preferencesServices.getSharedPreferences("login_status")) {
                    startActivity(new Intent(SplashScreenActivity.this, MainActivity.class));
                    finish();
                } else {
                    startActivity(new Intent(SplashScreenActivity.this, LoginActivity.class));
                    finish();
                }

            }
        }, Page_Delay_Duration);
    }

    @Override
    protected void onDestroy() {
        // Leaving before the delay ends opens no further screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
