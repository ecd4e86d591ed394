/*
 * Serves as the merchant's home screen. A navigation drawer and a set of buttons lead to the
 * profile, past and upcoming transactions and upload-details screens, to a dialog for updating
 * free parking slots, and to logout. Both handlers launch screens with startActivityForResult
 * using the request-code constants, and onActivityResult reacts only to the profile and upload
 * codes. The slot calls and logout reach the server through the Retrofit API, using the "mid" and
 * "uuid" values that LoginActivity stored. A successful logout clears the session and returns to
 * LoginActivity.
 */
package galvitia.in.happyparkingmerchant.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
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
import galvitia.in.happyparkingmerchant.models.StatusCodeModel;
import galvitia.in.happyparkingmerchant.services.LocationService;
import galvitia.in.happyparkingmerchant.services.RetrofitInstance;
import galvitia.in.happyparkingmerchant.services.RetrofitInterface;
import galvitia.in.happyparkingmerchant.services.RuntimePermissionService;
import galvitia.in.happyparkingmerchant.services.SharedPreferencesServices;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,View.OnClickListener
{
    SharedPreferencesServices preferencesServices;
    RuntimePermissionService permissionService;
    LocationService locationService;
    Button btnUpdateParking,btnViewProfile,btnUpcoming,btnPast,btnUploadDetails;
    TextView userName;
    RetrofitInterface webserviceAPI;
    RelativeLayout loader;

    /**
     * Request codes passed to startActivityForResult. onActivityResult acts on PROFILE_CONSTANT
     * and UPLOAD_DETAILS_CONSTANT only, so results from the two transaction screens are ignored.
     */
    private static final int UPCOMING_TRANSACTION_CONSTANT =11;
    private static final int PAST_TRANSACTION_CONSTANT =12;
    private static final int PROFILE_CONSTANT =13;
    private static final int UPLOAD_DETAILS_CONSTANT =14;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        preferencesServices = new SharedPreferencesServices(this);
        permissionService = new RuntimePermissionService(this);
        locationService = new LocationService(this);
        // The API is built once per activity instance and reused by the slot fetch, slot update
        // and logout calls.
        webserviceAPI = RetrofitInstance.getRetrofit().create(RetrofitInterface.class);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The merchant name is shown in the drawer header, the first header view, rather than in
        // the main layout.
        userName = navigationView.getHeaderView(0).findViewById(R.id.user_name);

        navigationView.setCheckedItem(R.id.nav_home);

        btnUpdateParking = findViewById(R.id.btn_update_slot);
        btnUpdateParking.setOnClickListener(this);

        btnViewProfile = findViewById(R.id.btn_profile);
        btnViewProfile.setOnClickListener(this);

        btnUpcoming = findViewById(R.id.btn_upcom_trans);
        btnUpcoming.setOnClickListener(this);

        btnPast = findViewById(R.id.btn_past_trans);
        btnPast.setOnClickListener(this);

        btnUploadDetails = findViewById(R.id.btn_upload_details);
        btnUploadDetails.setOnClickListener(this);

        loader = findViewById(R.id.progress);

        // Shows "Guest" when no merchant name has been stored under "mname".
        userName.setText(preferencesServices.getSharedPreferences("mname","Guest"));

        if(!permissionService.getAllPermissionStatus())
            permissionService.setAllPermission();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only with the drawer closed does it leave the
        // activity.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item)
    {
        // Handle navigation view item clicks here.
        switch (item.getItemId())
        {
            case R.id.nav_profile:
                startActivityForResult(new Intent(MainActivity.this,ProfilePageActivity.class),PROFILE_CONSTANT);
                break;
            case R.id.nav_transaction:
                startActivityForResult(new Intent(MainActivity.this,PastTransactionActivity.class),PAST_TRANSACTION_CONSTANT);
                break;
            case R.id.nav_upcoming:
                startActivityForResult(new Intent(MainActivity.this,UpcomingTransactionActivity.class),UPCOMING_TRANSACTION_CONSTANT);
                break;
            // Upload details opens only when the network check and then the GPS check both pass,
            // and the location is requested just before launching. If the network is off the user
            // is sent to enable it, and if GPS is off, to enable GPS. In either case the screen is
            // not opened.
            case R.id.nav_upload_details:
                if(locationService.checkNetworkStatus())
                {
                    if(locationService.checkGps())
                    {
                        locationService.getLocation();
                        startActivityForResult(new Intent(MainActivity.this,UploadDetailsPageActivity.class),UPLOAD_DETAILS_CONSTANT);
                    }
                    else
                        locationService.startGps();
                }
                else
                    locationService.startNetworkConnection();
                break;
            case R.id.nav_logout:
                dologout();
                break;

        }

        // The drawer is closed after every selection, and returning true marks the chosen item as
        // selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            case PROFILE_CONSTANT:
                // The profile screen signals logout by returning RESULT_OK with a "logout" extra.
                // This screen then opens LoginActivity and finishes itself.
                if(resultCode== Activity.RESULT_OK && data.hasExtra("logout"))
                {
                    startActivity(new Intent(MainActivity.this,LoginActivity.class));
                    finish();
                }
                break;
            case UPLOAD_DETAILS_CONSTANT:
                // Only success gets a toast; a cancelled upload gives no message.
                if(resultCode == Activity.RESULT_OK)
                    Toast.makeText(getApplicationContext(), "Parking Has been Uploaded Successfully", Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * The buttons mirror the drawer items and use the same request codes, so results arrive in
     * onActivityResult the same way whichever route was used.
     */
    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.btn_update_slot:
                getUpdateSlot();
                break;
            case R.id.btn_profile:
                startActivityForResult(new Intent(MainActivity.this,ProfilePageActivity.class),PROFILE_CONSTANT);
                break;
            case R.id.btn_upcom_trans:
                startActivityForResult(new Intent(MainActivity.this,UpcomingTransactionActivity.class),UPCOMING_TRANSACTION_CONSTANT);
                break;
            case R.id.btn_past_trans:
                startActivityForResult(new Intent(MainActivity.this,PastTransactionActivity.class),PAST_TRANSACTION_CONSTANT);
                break;
            // Uses the same network-then-GPS gate as the drawer's upload item.
            case R.id.btn_upload_details:
                if(locationService.checkNetworkStatus())
                {
                    if(locationService.checkGps())
                    {
                        locationService.getLocation();
                        startActivityForResult(new Intent(MainActivity.this,UploadDetailsPageActivity.class),UPLOAD_DETAILS_CONSTANT);
                    }
                    else
                        locationService.startGps();
                }
                else
                    locationService.startNetworkConnection();
                break;

        }
    }

    /**
     * Fetches the current slot count for the stored merchant and, on success, opens the update
     * dialog showing that count.
     */
    private void getUpdateSlot()
    {
        String mId = preferencesServices.getSharedPreferences("mid","0");
        // "0" is the default when no merchant id is stored, so in that case nothing is requested
        // or shown.
        if(!mId.equals("0"))
        {
            // The loader is hidden again in both callbacks.
            loader.setVisibility(View.VISIBLE);
            Call<List<CurrentSlotModel>> apiCall = webserviceAPI.fetchSlot(mId);
            apiCall.enqueue(new Callback<List<CurrentSlotModel>>() {
                @Override
                public void onResponse(@NonNull Call<List<CurrentSlotModel>> call, @NonNull Response<List<CurrentSlotModel>> response) {

                    loader.setVisibility(View.GONE);

                    if(response.code()==200)
                    {
                        List<CurrentSlotModel> slotList = response.body();
                        // Only the first element's slot value is used. A null or empty body hides
                        // the loader and shows neither a dialog nor an error.
                        if(slotList != null && !slotList.isEmpty())
                        {
                            openSlotUpdateDialog(slotList.get(0).getSlotValue());
                        }
                    }
                    else {
                        Toast.makeText(MainActivity.this, "Server Error, Please Try Later", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<List<CurrentSlotModel>> call, @NonNull Throwable t) {
                    loader.setVisibility(View.GONE);
                    t.printStackTrace();
                    Toast.makeText(MainActivity.this, "Server Error, Please Try Later", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Builds a dialog for entering a new slot count. qty must be decimal integer text, because
     * Integer.parseInt throws NumberFormatException otherwise.
     */
    private void openSlotUpdateDialog(String qty)
    {
        final int slotQty = Integer.parseInt(qty);
        final AlertDialog.Builder slotBuilder = new AlertDialog.Builder(MainActivity.this);
        // With cancel disabled, back and outside taps do not close the dialog; only the two
        // buttons or a server reply do.
        slotBuilder.setCancelable(false);
        View slotView = View.inflate(MainActivity.this,R.layout.slot_quantity_layout,null);
        Toolbar toolbar = slotView.findViewById(R.id.toolbar);
        toolbar.setTitle("Update Parking Status");

        setSupportActionBar(toolbar);

        Button btnUpdateSlot = slotView.findViewById(R.id.btn_update_slot_avail);
        Button btnCancel = slotView.findViewById(R.id.btn_cancel);
        final EditText editUpdateSlot = slotView.findViewById(R.id.edit_update_slot);
        TextView textLastUpdate = slotView.findViewById(R.id.text_available_qty);

        slotBuilder.setView(slotView);
        // The dialog is created before the listeners are set so that both can dismiss the same
        // instance.
        final AlertDialog dialog = slotBuilder.create();

        btnUpdateSlot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final String slot = editUpdateSlot.getText().toString();
                // Only one or more ASCII digits pass: "12" is sent, while "-3", "1.5" or "" keep
                // the dialog open and show an error on the field.
                if(!slot.equals("") && slot.matches("[0-9]+"))
                {
                    loader.setVisibility(View.VISIBLE);
                    String mid = preferencesServices.getSharedPreferences("mid","0");
                    // The count goes to the server as the typed string, not as a parsed number.
                    Call<List<StatusCodeModel>> apiCall = webserviceAPI.updateSlot(mid,slot);
                    apiCall.enqueue(new Callback<List<StatusCodeModel>>() {
                        @Override
                        public void onResponse(@NonNull Call<List<StatusCodeModel>> call, @NonNull Response<List<StatusCodeModel>> response) {
                            loader.setVisibility(View.GONE);
                            if(response.code()==200)
                            {
                                Toast.makeText(MainActivity.this, "Slot Updated Successfully", Toast.LENGTH_LONG).show();
                            }
                            else {
                                Toast.makeText(MainActivity.this, "Server Error, Please Try Later", Toast.LENGTH_LONG).show();
                            }
                            // The dialog closes after any server reply, success or not, so another
                            // attempt starts again from the update-slot button.
                            dialog.dismiss();
                        }

                        @Override
                        public void onFailure(@NonNull Call<List<StatusCodeModel>> call, @NonNull Throwable t) {
                            loader.setVisibility(View.GONE);
                            t.printStackTrace();
                            Toast.makeText(MainActivity.this, "Server Error, Please Try Later", Toast.LENGTH_LONG).show();
                            dialog.dismiss();
                        }
                    });
                }
                else
                {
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

        // Shows the count fetched from the server; for example, slotQty 5 gives "5 Slots
        // Available".
        textLastUpdate.setText(String.format("%d %s", slotQty, "Slots Available"));
        dialog.show();
    }

    /**
     * Tells the server this device's session is over by sending the stored merchant id and login
     * uuid, each "0" when absent.
     */
    private void dologout()
    {
        loader.setVisibility(View.VISIBLE);
        String mid = preferencesServices.getSharedPreferences("mid","0");
        String uuid = preferencesServices.getSharedPreferences("uuid","0");

        Call<List<StatusCodeModel>> apiCall = webserviceAPI.logout(mid,uuid);

        apiCall.enqueue(new Callback<List<StatusCodeModel>>() {
            @Override
            public void onResponse(@NonNull Call<List<StatusCodeModel>> call, @NonNull Response<List<StatusCodeModel>> response)
            {
                loader.setVisibility(View.GONE);

                // Only a 200 clears the local session: login_status becomes false and uuid is
                // emptied before LoginActivity opens. "mid" and "mname" stay stored.
                if(response.code() == 200)
                {
                    preferencesServices.setSharedPreferences("login_status",false);
                    preferencesServices.setSharedPreferences("uuid","");
                    startActivity(new Intent(MainActivity.this,LoginActivity.class));
                    finish();
                }
                else
                {
                    // On any other code the user stays logged in on this screen.
                    Toast.makeText(MainActivity.this, "Some Error Ocured, Try Later", Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onFailure(@NonNull Call<List<StatusCodeModel>> call, @NonNull Throwable t)
            {
                loader.setVisibility(View.GONE);
                t.printStackTrace();
                Toast.makeText(MainActivity.this, "Server Error", Toast.LENGTH_LONG).show();
            }
        });

    }
}
