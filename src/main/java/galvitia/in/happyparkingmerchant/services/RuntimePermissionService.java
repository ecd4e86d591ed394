/*
 * Checks and requests the app's runtime permissions from one fixed list. getAllPermissionStatus
 * returns true only when five chosen entries of the eight are granted. setAllPermission asks the
 * system for all eight at once through the hosting activity.
 */
package galvitia.in.happyparkingmerchant.services;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

public class RuntimePermissionService {

    private Context context;
    private String[] permissionList = {Manifest.permission.INTERNET,
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.CHANGE_NETWORK_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public RuntimePermissionService(Context mContext) {
        context = mContext;
    }

    public Boolean getAllPermissionStatus() {

        // Indices 0, 1, 5, 6 and 7 are INTERNET, CAMERA, CHANGE_NETWORK_STATE,
        // READ_EXTERNAL_STORAGE and WRITE_EXTERNAL_STORAGE. The two location permissions and
        // ACCESS_NETWORK_STATE do not affect the result.
        if (ActivityCompat.checkSelfPermission(context, permissionList[0]) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(context, permissionList[1]) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(context, permissionList[5]) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(context, permissionList[6]) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(context, permissionList[7]) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    public void setAllPermission() {
        // The context is cast to Activity, so this service must be built with an Activity or the
        // cast throws. The answer arrives in that activity's onRequestPermissionsResult with
        // request code 100.
        ActivityCompat.requestPermissions((Activity) context, permissionList, 100);
    }
}
