/*
 * Collects a username and password and posts them to the login endpoint, along with a
 * push-messaging token and a fresh random device id; on success it opens MainActivity. onCreate
 * wires the views, requests permissions when the permission service reports any missing, and
 * builds the Retrofit API. onClick checks the fields and calls doLogin, whose asynchronous
 * callback stores the merchant id, name and login flag in shared preferences. The stored "uuid" is
 * what MainActivity later sends back when logging out.
 */
package galvitia.in.happyparkingmerchant.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import galvitia.in.happyparkingmerchant.R;
import galvitia.in.happyparkingmerchant.models.MerchantLoginModel;
import galvitia.in.happyparkingmerchant.services.MyFirebaseInstanceIDService;
import galvitia.in.happyparkingmerchant.services.RetrofitInstance;
import galvitia.in.happyparkingmerchant.services.RetrofitInterface;
import galvitia.in.happyparkingmerchant.services.RuntimePermissionService;
import galvitia.in.happyparkingmerchant.services.SharedPreferencesServices;

import java.util.List;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener
{
    Button btnSignin;
    EditText editUsername,editPassword;
    RuntimePermissionService permissionService;
    SharedPreferencesServices preferencesServices;
    RetrofitInterface webserviceAPI;
    RelativeLayout loading;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        preferencesServices = new SharedPreferencesServices(this);
        permissionService = new RuntimePermissionService(this);

        btnSignin = findViewById(R.id.btn_sign_in);
        btnSignin.setOnClickListener(this);

        editUsername = findViewById(R.id.edit_username);
        editPassword = findViewById(R.id.edit_password);


        // Permissions are asked for up front, and only when the status check reports they are not
        // all granted.
        if(!permissionService.getAllPermissionStatus())
            permissionService.setAllPermission();

        webserviceAPI = RetrofitInstance.getRetrofit().create(RetrofitInterface.class);
        loading = findViewById(R.id.progress);

    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.btn_sign_in:
                // Sign-in is attempted only when neither field is exactly empty or exactly one
                // space; otherwise the click does nothing.
                if(!editUsername.getText().toString().equals("") && !editUsername.getText().toString().equals(" ")
                     &&!editPassword.getText().toString().equals("") && !editPassword.getText().toString().equals(" "))
                    doLogin();
                break;
        }
    }

    private void doLogin()
    {
        // The progress overlay stays visible until one of the two callbacks hides it.
        loading.setVisibility(View.VISIBLE);

        // onTokenRefresh runs on this new instance before getFcmToken is read below, so the token
        // comes from the same instance.
        MyFirebaseInstanceIDService fcm = new MyFirebaseInstanceIDService();
        fcm.onTokenRefresh();

        String userName = editUsername.getText().toString();
        String userPass = editPassword.getText().toString();
        String fcmtoken = fcm.getFcmToken();
        // A new random id is made for every login attempt and saved before the request,
        // overwriting any earlier one. The value the server receives is therefore the one that
        // logout in MainActivity later reads and sends.
        String uuid = UUID.randomUUID().toString();

        preferencesServices.setSharedPreferences("uuid",uuid);

        Call<List<MerchantLoginModel>> apiCall = webserviceAPI.login(userName,userPass,fcmtoken,uuid);

        apiCall.enqueue(new Callback<List<MerchantLoginModel>>() {
            @Override
            public void onResponse(@NonNull Call<List<MerchantLoginModel>> call, @NonNull Response<List<MerchantLoginModel>> response)
            {
                loading.setVisibility(View.GONE);

                // Codes are told apart by value: 200 means success, 202 means the credentials were
                // rejected, and any other code is treated as a server error.
                if(response.code()==200)
                {
                    List<MerchantLoginModel> list = response.body();

                    // A 200 with a null body only hides the spinner. The merchant id and name are
                    // taken from the first list element.
                    if(list != null)
                    {
                        preferencesServices.setSharedPreferences("mid",list.get(0).getMerchantId());
                        preferencesServices.setSharedPreferences("mname",list.get(0).getMerchantName());
                        // login_status is set only here, after the merchant details are stored.
                        preferencesServices.setSharedPreferences("login_status",true);
                        Toast.makeText(LoginActivity.this, "Login Successfull...", Toast.LENGTH_LONG).show();
                        startActivity(new Intent(LoginActivity.this,MainActivity.class));
                        // finish removes the login screen, so pressing back in MainActivity does
                        // not return to it.
                        finish();
                    }
                }
                else if(response.code()==202)
                    Toast.makeText(LoginActivity.this, "Incorrect Username / Password", Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(LoginActivity.this, "Server Error, Please Try Later", Toast.LENGTH_LONG).show();

            }

            @Override
            public void onFailure(@NonNull Call<List<MerchantLoginModel>> call, @NonNull Throwable t)
            {
                loading.setVisibility(View.GONE);
                t.printStackTrace();
                Toast.makeText(LoginActivity.this, "Server Error", Toast.LENGTH_LONG).show();
            }
        });

    }
}
