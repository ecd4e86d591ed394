/*
 * Checks the screen that uploads a parking space. Vehicle sizes are picked with select-all and
 * clear, a photo is taken through a camera intent whose output goes to the app's FileProvider, and
 * the spot is marked through the map screen before everything is sent to the backend. The helpers
 * act out the other apps: takePhoto() writes JPEG bytes to the URI the screen hands out, and
 * markLocation() returns fixed coordinates. Each test therefore calls open() first and then drives
 * these steps. It also covers the refused upload with its Retry snackbar, the validation snackbar,
 * and a camera that must not start when storage is unusable.
 */
package galvitia.in.happyparkingmerchant;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import galvitia.in.happyparkingmerchant.activities.MainActivity;
import galvitia.in.happyparkingmerchant.activities.MarkParkingActivity;
import galvitia.in.happyparkingmerchant.activities.UploadDetailsPageActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.BackendStandIn.ParkingSpace;

/**
 * DeviceGeocoder and DeviceImageDecoder are installed as Robolectric shadows for every test here;
 * the address and the image preview checked below are produced with them in place.
 */
@Config(shadows = {DeviceGeocoder.class, DeviceImageDecoder.class})
public class UploadDetailsTest extends BackendTestSupport {
    // One small JPEG per test instance, used both as the camera's output and as the exact bytes
    // the backend must receive.
    private final byte[] photo = jpeg();
    /** The device's external storage, the same for every test, as FileProvider keeps its roots. */
    private static final Path STORAGE = createStorage();
    private UploadDetailsPageActivity upload;
    private LinearLayout sizes;

    // Runs once, when the class loads. A static initialiser cannot throw a checked exception, so a
    // failure to create the directory is rethrown unchecked.
    private static Path createStorage() {
        try {
            return Files.createTempDirectory("storage");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static byte[] jpeg() {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A 16 by 12 bitmap compressed at quality 90 gives valid JPEG bytes; the tests compare
        // only those bytes, not the picture.
        Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        return jpeg.toByteArray();
    }

    private void open() {
        // Storage, permissions and the GPS provider are all set before setup(), so the screen sees
        // them from its first lifecycle call.
        ShadowEnvironment.setExternalStorageDirectory(STORAGE);
        grantPermissions();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        upload = Robolectric.buildActivity(UploadDetailsPageActivity.class).setup().get();
        sizes = upload.findViewById(R.id.layout_space);
        // open() returns only once the size layout holds its three check boxes, which the upload
        // test expects to read Bike, Car and SUV.
        await(() -> sizes.getChildCount() == 3);
    }

    private CheckBox size(int i) {
        return (CheckBox) sizes.getChildAt(i);
    }

    /** Plays the camera app: it writes the photo to the URI it was handed. */
    private void takePhoto() throws Exception {
        upload.findViewById(R.id.btn_upload_image).performClick();
        // The click must start the camera for a result, and its intent carries the output URI in
        // EXTRA_OUTPUT.
        IntentForResult camera = shadowOf(upload).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The URI must use the app's own provider authority, so that writing through the content
        // resolver reaches the file the screen will read.
        assertEquals("galvitia.in.happyparkingmerchant.provider", output.getAuthority());
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            out.write(photo);
        }
        // The result comes back with null data, so the screen can find the photo only at the URI
        // it handed out.
        shadowOf(upload).receiveResult(camera.intent, Activity.RESULT_OK, null);
    }

    /** Plays the map screen: it returns the marked point. */
    private void markLocation() {
        upload.findViewById(R.id.btn_upload_location).performClick();
        IntentForResult map = shadowOf(upload).getNextStartedActivityForResult();
        assertEquals(MarkParkingActivity.class.getName(), map.intent.getComponent().getClassName());
        // The extras use the keys "lattitude" and "longitude" as the screen is expected to read
        // them; 12.9716, 77.5946 is the point the later assertions check.
        shadowOf(upload).receiveResult(map.intent, Activity.RESULT_OK,
                new Intent().putExtra("lattitude", 12.9716).putExtra("longitude", 77.5946));
    }

    private Dialog review(int button) {
        // The review button must already be visible; the dialog its click opens is returned as the
        // latest dialog shown.
        assertEquals(View.VISIBLE, upload.findViewById(button).getVisibility());
        upload.findViewById(button).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void selectAllChecksEverySizeAndClearUnchecks() {
        open();
        Button all = upload.findViewById(R.id.all);
        all.performClick();
        assertTrue(size(0).isChecked() && size(1).isChecked() && size(2).isChecked());
        // All takes the accent colour once every size is checked.
        assertEquals(ContextCompat.getColor(upload, R.color.colorAccent), all.getCurrentTextColor());
        upload.findViewById(R.id.clear).performClick();
        assertTrue(!size(0).isChecked() && !size(1).isChecked() && !size(2).isChecked());
        // Clear unchecks every size and then hides itself.
        assertEquals(View.GONE, upload.findViewById(R.id.clear).getVisibility());
    }

    @Test
    public void uploadSendsPhotoLocationLandmarkAndHighestRate() throws Exception {
        signIn();
        open();
        assertEquals("Bike Car SUV", size(0).getText() + " " + size(1).getText() + " " + size(2).getText());
        takePhoto();
        // A drawable in the review dialog shows that the written bytes were decoded into the
        // preview.
        assertNotNull(((ImageView) review(R.id.btn_review_image).findViewById(R.id.image_review)).getDrawable());

        markLocation();
        Dialog location = review(R.id.btn_review_location);
        // The location line joins latitude and longitude with " , ".
        assertEquals("Street 946, Bengaluru", ((TextView) location.findViewById(R.id.text_address)).getText().toString());
        assertEquals("12.9716 , 77.5946", ((TextView) location.findViewById(R.id.text_location)).getText().toString());

        // With Bike and Car checked the stored size must be "50", the highest rate of the checked
        // sizes as the test's name puts it.
        size(0).setChecked(true);
        size(1).setChecked(true);
        ((EditText) upload.findViewById(R.id.edit_landmark)).setText("Opposite the metro gate");
        upload.findViewById(R.id.btn_upload_details).performClick();
        // Success finishes the screen with RESULT_OK. The stored space then carries mid 101 from
        // signIn(), category "paid", size 50, the marked point, the landmark and the exact photo
        // bytes.
        await(upload::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());
        ParkingSpace space = backend.spaces().get(0);
        assertEquals("101 paid 50 12.9716 77.5946 Opposite the metro gate", String.join(" ",
                space.mid, space.category, space.size, space.lattitude, space.longitude, space.landmark));
        assertArrayEquals(photo, space.image);

        // MainActivity is opened on its own to check the toast it shows when the upload screen
        // reports RESULT_OK; the result is fed back by hand to the intent it started.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_upload_details).performClick();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals("Parking Has been Uploaded Successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedUploadOffersRetry() throws Exception {
        // Mid 999 is set without signIn(), and the backend is expected to refuse the upload.
        prefs.setSharedPreferences("mid", "999");
        open();
        takePhoto();
        markLocation();
        size(2).setChecked(true);
        upload.findViewById(R.id.btn_upload_details).performClick();
        // The snackbar text view exists in the decor view only once the snackbar has been shown,
        // so its presence serves as the wait condition.
        await(() -> upload.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text) != null);
        View decor = upload.getWindow().getDecorView();
        assertEquals("Some Error Occured", ((TextView) decor.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
        assertEquals("Retry", ((TextView) decor.findViewById(android.support.design.R.id.snackbar_action)).getText().toString());
        // The screen stays open for Retry, and nothing was stored.
        assertTrue(!upload.isFinishing() && backend.spaces().isEmpty());
    }

    @Test
    public void uploadNeedsPhotoLocationAndSize() throws Exception {
        signIn();
        open();
        // Only a size is chosen here, with no photo and no location, which must be refused with
        // the validation message.
        size(0).setChecked(true);
        upload.findViewById(R.id.btn_upload_details).performClick();
        await(() -> upload.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text) != null);
        assertEquals("Please Select Vehicle Size, Image And Location", ((TextView) upload.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
        // The reverse case follows: a photo and a location with no size checked must also be
        // refused.
        size(0).setChecked(false);
        takePhoto();
        markLocation();
        upload.findViewById(R.id.btn_upload_details).performClick();
        // No snackbar check follows, so sleeping and then idling the main looper gives any upload
        // time to go through; the empty backend then shows that none was sent.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!upload.isFinishing() && backend.spaces().isEmpty());
    }

    @Test
    public void photoWithoutStorageStartsNoCamera() throws Exception {
        open();
        // The new storage root sits under a regular file, so no directory can be made there, and
        // the click must start no camera.
        ShadowEnvironment.setExternalStorageDirectory(Files.createTempFile("storage", "").resolve("card"));
        upload.findViewById(R.id.btn_upload_image).performClick();
        assertNull(shadowOf(upload).getNextStartedActivityForResult());
    }
}
