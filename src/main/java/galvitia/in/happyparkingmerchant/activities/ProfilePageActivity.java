/*
 * Merchant profile screen that shows the stored merchant's details and offers four actions: upload
 * parking details, update free slots, view past transactions, and log out. onCreate wires the
 * buttons to onClick and calls getUserProfile to fill the text views. Each action reads the
 * merchant id "mid" from SharedPreferencesServices and calls the Retrofit API asynchronously.
 * getUpdateSlot fetches the current slot count and hands it to openSlotUpdateDialog, which posts
 * the new value. dologout clears the stored login state and returns RESULT_OK with a "logout"
 * extra to the caller. onActivityResult reports a successful upload.
 */
package galvitia.in.happyparkingmerchant.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import galvitia.in.happyparkingmerchant.R;
import galvitia.in.happyparkingmerchant.models.CurrentSlotModel;
import galvitia.in.happyparkingmerchant.models.MerchantProfileModel;
import galvitia.in.happyparkingmerchant.models.StatusCodeModel;
import galvitia.in.happyparkingmerchant.services.LocationService;
import galvitia.in.happyparkingmerchant.services.RetrofitInstance;
import galvitia.in.happyparkingmerchant.services.RetrofitInterface;
import galvitia.in.happyparkingmerchant.services.SharedPreferencesServices;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfilePageActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Network and GPS checks must pass before the upload screen opens.
     */
    LocationService locationService;
    RetrofitInterface webserviceAPI;
    RelativeLayout loadingLayout;
    SharedPreferencesServices preferencesServices;
    /**
     * Request code that links startActivityForResult for the upload screen to its branch in
     * onActivityResult.
     */
    private static final int UPLOAD_DETAILS_CONSTANT = 14;
    Button btnUploadDetails, btnUpdateSlot, btnPastTrans, btnLogout;
    TextView currentUser, mid, mname, memail, mcontact, mcity, mstate;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_page);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        assert getSupportActionBar() != null;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        preferencesServices = new SharedPreferencesServices(this);
        webserviceAPI = RetrofitInstance.getRetrofit().create(RetrofitInterface.class);
        locationService = new LocationService(ProfilePageActivity.this);

        btnUploadDetails = findViewById(R.id.btn_upload_details);
        btnUploadDetails.setOnClickListener(this);

        btnUpdateSlot = findViewById(R.id.btn_update_slot);
        btnUpdateSlot.setOnClickListener(this);

        btnPastTrans = findViewById(R.id.btn_past_trans);
        btnPastTrans.setOnClickListener(this);

        btnLogout = findViewById(R.id.btn_logout);
        btnLogout.setOnClickListener(this);

        // Textview to show details
        currentUser=findViewById(R.id.currentUser);
        mid=findViewById(R.id.text_id);
        mname=findViewById(R.id.text_name);
        memail=findViewById(R.id.text_email);
        mcontact=findViewById(R.id.text_contact);
        mcity=findViewById(R.id.text_city);
        mstate=findViewById(R.id.text_state);

        loadingLayout = findViewById(R.id.progress);

        // Runs once per creation; the profile is not reloaded after returning from other screens.
        getUserProfile();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_upload_details:
                // The upload screen opens only when both the network and GPS checks pass. If one
                // fails, the matching start method on locationService is called instead and the
                // user must tap again.
                if (locationService.checkNetworkStatus()) {
                    if (locationService.checkGps()) {
                        // A location fix is requested before the upload screen is launched.
                        locationService.getLocation();
                        Intent intent = new Intent(ProfilePageActivity.this, UploadDetailsPageActivity.class);
                        startActivityForResult(intent, UPLOAD_DETAILS_CONSTANT);
                    } else {
                        locationService.startGps();
                    }
                } else {
                    locationService.startNetworkConnection();
                }

                break;
            case R.id.btn_update_slot:
                getUpdateSlot();
                break;
            case R.id.btn_past_trans:
                // Request code 10 has no branch in onActivityResult, so the result of the past
                // transactions screen is ignored.
                startActivityForResult(new Intent(ProfilePageActivity.this, PastTransactionActivity.class), 10);
                break;
            case R.id.btn_logout:
                dologout();
                break;
        }
    }

    private void getUpdateSlot() {
        String mId = preferencesServices.getSharedPreferences("mid", "0");
        // When no merchant id is stored the default "0" comes back, and no request is made and no
        // dialog is shown.
        if (!mId.equals("0")) {
            Call<List<CurrentSlotModel>> apiCall = webserviceAPI.fetchSlot(mId);
            apiCall.enqueue(new Callback<List<CurrentSlotModel>>() {
                @Override
                public void onResponse(@NonNull Call<List<CurrentSlotModel>> call, @NonNull Response<List<CurrentSlotModel>> response) {
                    if (response.code() == 200) {
                        List<CurrentSlotModel> list = response.body();
                        // An empty or null body opens no dialog and shows no message.
                        if (list != null && !list.isEmpty()) {
                            // Only the first entry is read.
                            String qty = list.get(0).getSlotValue();
                            openSlotUpdateDialog(qty);
                        }
                    } else {
                        Toast.makeText(ProfilePageActivity.this, "Server Error, Please Try Later", Toast.LENGTH_LONG).show();

                    }
                }

                @Override
                public void onFailure(@NonNull Call<List<CurrentSlotModel>> call, @NonNull Throwable t) {
                    t.printStackTrace();
                    Toast.makeText(ProfilePageActivity.this, "Server Error, Please Try Later", Toast.LENGTH_LONG).show();

                }
            });
        }
    }

    public void openSlotUpdateDialog(String qty) {
        // qty must be a plain integer string, or Integer.parseInt throws NumberFormatException
        // before the dialog is built.
        int slotQty = Integer.parseInt(qty);
        AlertDialog.Builder slotBuilder = new AlertDialog.Builder(ProfilePageActivity.this);
        // The dialog cannot be dismissed by back or an outside tap, so it closes only through the
        // Cancel or Update buttons below.
        slotBuilder.setCancelable(false);
        View slotView = View.inflate(ProfilePageActivity.this, R.layout.slot_quantity_layout, null);
        Toolbar toolbar = slotView.findViewById(R.id.toolbar);
        toolbar.setTitle("Update Parking Status");
        setSupportActionBar(toolbar);

        Button btnUpdateSlot = slotView.findViewById(R.id.btn_update_slot_avail);
        Button btnCancel = slotView.findViewById(R.id.btn_cancel);
        final EditText editUpdateSlot = slotView.findViewById(R.id.edit_update_slot);

        TextView textLastUpdate = slotView.findViewById(R.id.text_available_qty);

        // Set the custom view
        slotBuilder.setView(slotView);

        // Create the slotBuilder
        final AlertDialog dialog = slotBuilder.create();
        btnUpdateSlot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String slot = editUpdateSlot.getText().toString();
                // Only digits are accepted: "12" is sent, while "", "-3" and "1.5" put an error on
                // the field and keep the dialog open.
                if (!slot.equals("") && slot.matches("[0-9]+")) {
                    String mid = preferencesServices.getSharedPreferences("mid", "0");
                    // The value is sent as the typed string, not parsed, so leading zeros such as
                    // "007" go through as typed.
                    Call<List<StatusCodeModel>> apiCall = webserviceAPI.updateSlot(mid, slot);
                    apiCall.enqueue(new Callback<List<StatusCodeModel>>() {
                        @Override
                        public void onResponse(@NonNull Call<List<StatusCodeModel>> call, @NonNull Response<List<StatusCodeModel>> response) {
                            if (response.code() == 200) {
                                Toast.makeText(ProfilePageActivity.this, "Slot Updated Successfully", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(ProfilePageActivity.this, "Server Error, Please Try Later", Toast.LENGTH_LONG).show();
                            }
                            // The dialog closes after a reply whatever its status code, and also
                            // in onFailure, so each submission ends the dialog.
                            dialog.dismiss();
                        }

                        @Override
                        public void onFailure(@NonNull Call<List<StatusCodeModel>> call, @NonNull Throwable t) {
                            t.printStackTrace();
                            Toast.makeText(ProfilePageActivity.this, "Server Error, Please Try Later", Toast.LENGTH_LONG).show();
                            dialog.dismiss();
                        }
                    });

                } else {
                    editUpdateSlot.setError("Please Enter Proper Value");
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // Display the slotBuilder
        textLastUpdate.setText(String.format("%d %s", slotQty, "Slots Available"));
        dialog.show();
    }

    private void getUserProfile() {
        // Unlike getUpdateSlot, the request is made even when the id is the default "0".
        String merchant_id = preferencesServices.getSharedPreferences("mid", "0");
        Call<List<MerchantProfileModel>> apiCall = webserviceAPI.userProfile(merchant_id);
        apiCall.enqueue(new Callback<List<MerchantProfileModel>>() {
            @Override
            public void onResponse(@NonNull Call<List<MerchantProfileModel>> call, @NonNull Response<List<MerchantProfileModel>> response) {
                // The loader hides on every reply and on failure, so it never stays on screen.
                loadingLayout.setVisibility(View.GONE);
                if (response.code() == 200) {
                    List<MerchantProfileModel> list = response.body();
                    // Only the first profile in the list fills the views; an empty or null body
                    // leaves them unchanged.
                    if (list != null && !list.isEmpty()) {
                        currentUser.setText(list.get(0).getMname());
                        mid.setText(list.get(0).getMid());
                        mname.setText(list.get(0).getMname());
                        mcontact.setText(list.get(0).getMcontact());
                        memail.setText(list.get(0).getMemail());
                        mcity.setText(list.get(0).getMcity());
                        mstate.setText(list.get(0).getMstate());
                    }
                } else {
                    Toast.makeText(ProfilePageActivity.this, "Server Error, Please Try Later", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<MerchantProfileModel>> call, @NonNull Throwable t) {
                loadingLayout.setVisibility(View.GONE);
                t.printStackTrace();
                Toast.makeText(ProfilePageActivity.this, "Server Error", Toast.LENGTH_LONG).show();

            }
        });
    }

    private void dologout() {
        // The loader covers the screen while the request runs and is hidden in both callbacks.
        loadingLayout.setVisibility(View.VISIBLE);
        String mid = preferencesServices.getSharedPreferences("mid", "0");
        // The uuid is sent with the merchant id so the server can end that device's session.
        String uuid = preferencesServices.getSharedPreferences("uuid", "0");
        Call<List<StatusCodeModel>> apiCall = webserviceAPI.logout(mid, uuid);
        apiCall.enqueue(new Callback<List<StatusCodeModel>>() {
            @Override
            public void onResponse(@NonNull Call<List<StatusCodeModel>> call, @NonNull Response<List<StatusCodeModel>> response) {
                loadingLayout.setVisibility(View.GONE);
                // Stored state is cleared only after a 200 reply. On any other code or failure the
                // user stays logged in and on this page.
                if (response.code() == 200) {
                    // Clear the login state and return to the caller
                    preferencesServices.setSharedPreferences("login_status", false);
                    preferencesServices.setSharedPreferences("uuid", "");
                    // The "logout" extra lets the calling activity tell a logout apart from other
                    // RESULT_OK returns.
                    Intent intent = new Intent();
                    intent.putExtra("logout", "logout");
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    Toast.makeText(ProfilePageActivity.this, "Some Error Ocured, Try Later", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<StatusCodeModel>> call, @NonNull Throwable t) {
                loadingLayout.setVisibility(View.GONE);
                t.printStackTrace();
                Toast.makeText(ProfilePageActivity.this, "Server Error", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the up arrow, acts as back.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case UPLOAD_DETAILS_CONSTANT:
                // Only a RESULT_OK return from the upload screen shows the success toast;
                // cancelled returns are silent.
                if (resultCode == Activity.RESULT_OK) {
                    Toast.makeText(getApplicationContext(), "Parking Has been Uploaded Successfully", Toast.LENGTH_LONG).show();
                    break;
                }

        }
    }
}
