/*
 * Collects a parking space listing and posts it to the server. Vehicle sizes are fetched from the
 * server and shown as checkboxes. The merchant takes a camera photo, which is written to a file on
 * external storage, and marks a location in a separate activity. The upload then sends the highest
 * rate among the checked sizes, the coordinates, the landmark and the photo as a multipart
 * request. The checked labels (checkList), the size-to-rate map, imageFile and
 * parkingLat/parkingLng are filled by callbacks and activity results, and they are read together
 * only when the upload runs.
 */
package galvitia.in.happyparkingmerchant.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import galvitia.in.happyparkingmerchant.R;
import galvitia.in.happyparkingmerchant.models.StatusCodeModel;
import galvitia.in.happyparkingmerchant.models.VehicleCategoryList;
import galvitia.in.happyparkingmerchant.services.LocationService;
import galvitia.in.happyparkingmerchant.services.RetrofitInstance;
import galvitia.in.happyparkingmerchant.services.RetrofitInterface;
import galvitia.in.happyparkingmerchant.services.SharedPreferencesServices;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UploadDetailsPageActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Request codes that onActivityResult uses to tell a finished camera capture from a finished
     * location marking.
     */
    final static int CAMERA_CAPTURE_CONSTANT = 10;
    final static int LOCATION_MARKED_CONSTANT = 20;

    /**
     * Clear is visible only while at least one size is checked, and the All button turns
     * accent-coloured when every size is checked.
     */
    Button btnAllSelected,btnClearSelected;

    RetrofitInterface webserviceApi;
    Geocoder geocoder;
    RelativeLayout loading;
    SharedPreferencesServices preferencesServices;

    Button btnUploadImage, btnReviewImage;
    Button btnUploadLocation,btnReviewLocation;
    Button btnUploadDetails;
    LinearLayout layoutSpaceParking;
    EditText editLandmark;

    /**
     * Rebuilt on each upload attempt from the rates of the checked sizes, parsed to integers.
     */
    ArrayList<Integer> categoryList;
    /**
     * Holds the labels of the checked boxes with no duplicates. The checkbox listener and the
     * Clear and All buttons keep it in step with the boxes.
     */
    ArrayList<String> checkList;
    File imageFile;
    /**
     * Both stay null until the location activity returns RESULT_OK with data, and the upload
     * refuses to send while parkingLat is null.
     */
    Double parkingLat = null;
    Double parkingLng = null;

    /**
     * Maps each size label to its rate string as the server returned it; if a size label repeats,
     * the later rate overwrites the earlier one.
     */
    HashMap<String,String> modelVehicleMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_details_page);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        assert getSupportActionBar() != null;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        preferencesServices = new SharedPreferencesServices(this);
        webserviceApi = RetrofitInstance.getRetrofit().create(RetrofitInterface.class);
        geocoder = new Geocoder(this, Locale.getDefault());

        btnUploadImage = findViewById(R.id.btn_upload_image);
        btnUploadImage.setOnClickListener(this);
        btnReviewImage = findViewById(R.id.btn_review_image);
        btnReviewImage.setOnClickListener(this);
        btnUploadLocation = findViewById(R.id.btn_upload_location);
        btnUploadLocation.setOnClickListener(this);
        btnReviewLocation = findViewById(R.id.btn_review_location);
        btnReviewLocation.setOnClickListener(this);
        btnUploadDetails = findViewById(R.id.btn_upload_details);
        btnUploadDetails.setOnClickListener(this);
        btnClearSelected = findViewById(R.id.clear);
        btnClearSelected.setOnClickListener(this);
        btnAllSelected = findViewById(R.id.all);
        btnAllSelected.setOnClickListener(this);
        editLandmark = findViewById(R.id.edit_landmark);
        loading = findViewById(R.id.reativeprogress);
        layoutSpaceParking = findViewById(R.id.layout_space);
        // The request is asynchronous, and Retrofit delivers its callbacks on the main thread
        // after onCreate returns, so checkList is assigned before any checkbox listener can run.
        loadParkingSpaces();

        checkList = new ArrayList<>();
    }

    /**
     * Function to load vehicles model name and rate for the merchant on layout
     * **/
    private void loadParkingSpaces() {
        Call<List<VehicleCategoryList>> apiCall = webserviceApi.getVehicleCategory();
        apiCall.enqueue(new Callback<List<VehicleCategoryList>>() {
            @Override
            public void onResponse(@NonNull Call<List<VehicleCategoryList>> call, @NonNull Response<List<VehicleCategoryList>> response) {
                // The progress overlay is hidden on any response, successful or not.
                loading.setVisibility(View.GONE);
                if(response.code() == 200){
                    final List<VehicleCategoryList> lists = response.body();
                    if(lists != null){
                        // Cleared first so the map reflects only the latest category list.
                        modelVehicleMap.clear();
                        for(VehicleCategoryList mlist : lists){

                            modelVehicleMap.put(mlist.getSize(),mlist.getRate());

                            // One checkbox per category, labelled with its size; that label is
                            // both the key into modelVehicleMap and the entry stored in checkList.
                            CheckBox cb = new CheckBox(getApplicationContext());
                            cb.setText(mlist.getSize());

                            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                                        if(b){
                                            // The presence check matters for the All button, which
                                            // adds every label to checkList before calling
                                            // setChecked(true); when the listener then fires, it
                                            // finds the label already there and does not add it
                                            // twice.
                                            if(checkList.indexOf(compoundButton.getText())==-1)
                                                checkList.add((String) compoundButton.getText());
                                        }else {
                                            // The size guard covers the Clear button, which
                                            // empties checkList before unchecking the boxes, so
                                            // the listener skips removal instead of looking up an
                                            // index in an empty list.
                                            if(checkList.size() > 0) {
                                                int j = checkList.indexOf(compoundButton.getText());
                                                checkList.remove(j);
                                            }
                                        }

                                        if(checkList.size()>0) {
                                            btnClearSelected.setVisibility(View.VISIBLE);
                                            // For example, with three categories the All button
                                            // turns accent-coloured when the third box is checked,
                                            // and it goes back to black as soon as one is
                                            // unchecked.
                                            if(checkList.size() == lists.size()){
                                                btnAllSelected.setTextColor(getResources().getColor(R.color.colorAccent));
                                            }else
                                                btnAllSelected.setTextColor(getResources().getColor(android.R.color.black));
                                        }else if(checkList.size() == 0){
                                            btnClearSelected.setVisibility(View.GONE);
                                            btnAllSelected.setTextColor(getResources().getColor(android.R.color.black));
                                        }

                                }
                            });

                            layoutSpaceParking.addView(cb);
                        }
                    }
                }else
                    Snackbar.make(getWindow().getDecorView().getRootView(),"Some Error Occured....",Snackbar.LENGTH_LONG)
                            .setAction("Retry", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Retry reissues the same category request, and the response
                                    // handler runs again.
                                    loadParkingSpaces();
                                }
                            }).show();
            }

            @Override
            public void onFailure(@NonNull Call<List<VehicleCategoryList>> call, @NonNull Throwable t) {
                loading.setVisibility(View.GONE);
                // A network failure shows a message only, with no retry action.
                Snackbar.make(getWindow().getDecorView().getRootView(),"Server Error....", Snackbar.LENGTH_LONG).show();
                t.printStackTrace();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Any menu item selection is treated as up navigation.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){

            case CAMERA_CAPTURE_CONSTANT:
                // imageFile was already set when the capture started, so a cancelled capture
                // leaves it pointing at an empty file; the upload rejects that file because its
                // length is zero.
                if(resultCode == RESULT_OK)
                    btnReviewImage.setVisibility(View.VISIBLE);
                break;

            case LOCATION_MARKED_CONSTANT:
                if(resultCode == RESULT_OK && data !=null){
                    btnReviewLocation.setVisibility(View.VISIBLE);
                    // The keys must match the extras the location activity puts in its result; a
                    // missing extra reads as 0.0.
                    parkingLat = data.getDoubleExtra("lattitude",0.0);
                    parkingLng = data.getDoubleExtra("longitude",0.0);
                }
                break;

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_upload_image:
                uploadParkingImage();
                break;

            case R.id.btn_review_image:
                showReview("image");
                break;

            case R.id.btn_upload_location:
                uploadParkingLocation();
                break;

            case R.id.btn_review_location:
                showReview("location");
                break;

            case R.id.btn_upload_details:
                uploadeCompleteDetails();
                break;

            case R.id.clear:
                // checkList is emptied before the boxes are unchecked, so the listener's removal
                // branch is skipped. The cast relies on every child of layoutSpaceParking being a
                // CheckBox.
                checkList.clear();
                for(int i = 0; i < layoutSpaceParking.getChildCount(); i++){
                    ((CheckBox)layoutSpaceParking.getChildAt(i)).setChecked(false);
                }
                break;

            case R.id.all:
                // checkList is rebuilt in layout order before each box is checked, so the
                // listener's presence check finds every label and adds nothing more.
                checkList.clear();
                for(int i = 0; i < layoutSpaceParking.getChildCount(); i++) {
                    CheckBox cb = (CheckBox)layoutSpaceParking.getChildAt(i);
                    checkList.add((String)cb.getText());
                    cb.setChecked(true);
                }
                break;
        }
    }

    /**Function to pull a dialog-type review interface for the image and location mapping functionality.**/
    private void showReview(String type) {
        // The builder is wrapped in the app theme so both review dialogs share one style.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppTheme));

        if(type.equals("image")){
            View v = View.inflate(this,R.layout.image_review_layout,null);
            ImageView iv = v.findViewById(R.id.image_review);
            // Shows the latest captured file; this button becomes visible only after a capture
            // returns RESULT_OK.
            iv.setImageURI(Uri.fromFile(imageFile));
            builder.setView(v);
            builder.setTitle("REVIEW Image")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
        }if(type.equals("location")){
            View v = View.inflate(this,R.layout.location_review_layout,null);
            TextView address = v.findViewById(R.id.text_address);
            TextView location = v.findViewById(R.id.text_location);
            List<Address> addresses;
            try {
                // At most one address is requested. parkingLat and parkingLng are unboxed here,
                // and the location review button becomes visible only after both have been set.
                addresses = geocoder.getFromLocation(parkingLat,parkingLng,1);
            } catch (IOException e) {
                e.printStackTrace();
               // A geocoder I/O failure shows the review with the marked coordinates.
               addresses = null;
            }
            // A found address shows its first address line along with the geocoder's own
            // coordinates. An empty list or a failed lookup shows "-" along with the marked
            // coordinates, for example "12.9 , 77.5".
            if(addresses!=null) {
                if (addresses.size() > 0){
                    address.setText(addresses.get(0).getAddressLine(0));
                    location.setText(String.format("%s , %s", String.valueOf(addresses.get(0).getLatitude()),String.valueOf(addresses.get(0).getLongitude())));
                }
                else {
                    address.setText("-");
                    location.setText(String.format("%s , %s", String.valueOf(parkingLat), String.valueOf(parkingLng)));
                }
            }
            else {
                address.setText("-");
                location.setText(String.format("%s , %s", String.valueOf(parkingLat), String.valueOf(parkingLng)));
            }
            builder.setView(v);
            builder.setTitle("REVIEW Location")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
        }
        // If type matched neither branch, the builder is shown with no view or title.
        builder.show();
    }

    /**Function to take an image with the camera and save it to the file behind the provided URI**/
    private void uploadParkingImage() {
        // createImagePath returns null when the temp file cannot be created, and in that case the
        // camera is not started.
        File image = createImagePath();
        if(image == null){
            Snackbar.make(getWindow().getDecorView().getRootView(),"Unable To Save Image",Snackbar.LENGTH_LONG).show();
            return;
        }
        // The authority string must match the FileProvider declared for the app, or getUriForFile
        // throws.
        Uri photoURI = FileProvider.getUriForFile(this, "galvitia.in.happyparkingmerchant.provider", image);
        Intent camIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera write the full image into the given file, so nothing is
        // read back from the result intent.
        camIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        startActivityForResult(camIntent,CAMERA_CAPTURE_CONSTANT);

    }

    /** Function to create a path for taking the image for the parking**/
    private File createImagePath() {
        // The outcome of mkdirs is only logged. If the directory still does not exist,
        // createTempFile below throws, and the method returns null.
        File createDir =  new File(Environment.getExternalStorageDirectory()+ File.separator + "Parking Space");
        if(!createDir.exists()){
            if(createDir.mkdirs())
                Log.d("make dir", "createImagePath: success");
            else
                Log.d("make dir", "createImagePath: failure");
        }
        String imageFileName = "JPEG_";
        // Points at the same directory as createDir, built from a parent and a child path.
        File storageDir = new File(Environment.getExternalStorageDirectory(),"Parking Space");
        File image = null;
        try {
            // createTempFile adds a unique part to the name, so each capture writes a new file.
            // imageFile always points at the latest one, which both the image review and the upload
            // read.
            image = File.createTempFile(imageFileName,".jpg",storageDir);
            imageFile = image;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }

    private void uploadParkingLocation() {
        // The marking screen opens only when both the network check and the GPS check pass.
        // Otherwise the matching LocationService method is called, and the merchant must tap the
        // button again.
        LocationService locationService = new LocationService(this);
       if( locationService.checkNetworkStatus()){
            if(locationService.checkGps()){
                locationService.getLocation();
                startActivityForResult(new Intent(this, MarkParkingActivity.class),LOCATION_MARKED_CONSTANT);
            }
            else
                locationService.startGps();

        }else {
            locationService.startNetworkConnection();
        }
    }

    /** Method responsible for packet of all data collected and send it to server via Webservice **/
    private void uploadeCompleteDetails() {
        // The progress overlay is shown before validation, so every early return has to hide it
        // again.
        loading.setVisibility(View.VISIBLE);
        categoryList = new ArrayList<>();
        categoryList.clear();

        // The merchant id is read from preferences, with "1" used when none is stored.
        String mid = preferencesServices.getSharedPreferences("mid", "1");
        // A missing rate (null) or a non-integer rate throws, which stops the loop at that size.
        // Rates parsed before that point are kept, so the upload may go ahead with only part of
        // the checked sizes.
        try {
            for(int i=0;i<checkList.size();i++)
                categoryList.add(Integer.parseInt(modelVehicleMap.get(checkList.get(i))));
        }catch (Exception e){
            e.printStackTrace();
        }
        // Nothing is sent without a parsed rate, a taken photo and a marked location.
        if(categoryList.isEmpty() || imageFile == null || imageFile.length() == 0 || parkingLat == null){
            loading.setVisibility(View.GONE);
            Snackbar.make(getWindow().getDecorView().getRootView(),"Please Select Vehicle Size, Image And Location",Snackbar.LENGTH_LONG).show();
            return;
        }
        // The category is fixed as "paid" for every upload.
        String category = "paid";
        // The uploaded size is the highest rate among the checked sizes, so checked rates "20" and
        // "50" send "50".
        String size = Collections.max(categoryList).toString();
        String lattitude = String.valueOf(parkingLat);
        String longitude = String.valueOf(parkingLng);
        String landmark = editLandmark.getText().toString();
        // The whole captured file is sent as the multipart field "image" under its generated file
        // name.
        RequestBody image = RequestBody.create(MediaType.parse("image/*"),imageFile );
        MultipartBody.Part body = MultipartBody.Part.createFormData("image",imageFile.getName(),image);
        Call<List<StatusCodeModel>> apiCall = webserviceApi.uploadParkingSpace(mid, category, size, lattitude, longitude, landmark,"", body);
        apiCall.enqueue(new Callback<List<StatusCodeModel>>() {
            @Override
            public void onResponse(@NonNull Call<List<StatusCodeModel>> call, @NonNull Response<List<StatusCodeModel>> response) {
                loading.setVisibility(View.GONE);
                if(response.code() == 200){
                    List<StatusCodeModel> list = response.body();
                    if(list != null){
                        btnUploadDetails.setEnabled(true);
                        // A non-null body counts as success: RESULT_OK goes back to the caller and
                        // the screen closes. An empty body shows a server error instead.
                        setResult(RESULT_OK);
                        finish();
                    }else
                        Snackbar.make(getWindow().getDecorView().getRootView(),"Server Error",Snackbar.LENGTH_LONG).show();
                }
                else if(response.code() == 201){
                    // A 201 status is treated as a failure here, and Retry runs the full
                    // validation and upload again with the current selections.
                    btnUploadDetails.setEnabled(true);
                    Snackbar.make(getWindow().getDecorView().getRootView(), "Some Error Occured",Snackbar.LENGTH_LONG)
                            .setAction("Retry", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    uploadeCompleteDetails();
                                }
                            }).show();
                }else
                    Snackbar.make(getWindow().getDecorView().getRootView(),"Server Error",Snackbar.LENGTH_LONG).show();
            }
            @Override
            public void onFailure(@NonNull Call<List<StatusCodeModel>> call, @NonNull Throwable t) {
                // A transport failure hides the progress overlay and shows a message, but offers
                // no retry action.
                loading.setVisibility(View.GONE);
                t.printStackTrace();
                btnUploadDetails.setEnabled(true);
                Snackbar.make(getWindow().getDecorView().getRootView(),"Server Error",Snackbar.LENGTH_LONG).show();
            }
        });
    }




}
