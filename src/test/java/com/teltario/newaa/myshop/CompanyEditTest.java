/*
 * Covers owner02 editing the company from the shop screen's edit menu. The form is filled from
 * stored data, a save writes the company and owner to State and sends RESULT_OK back, and the shop
 * screen redraws from that result. A second test replaces only the public store picture and checks
 * that the certificate survives. A third checks that the camera permission is asked again only
 * while the system may still show the request. Helpers answer the save dialog, fake the system
 * permission screen and read the pictures State holds for the company.
 */
package com.teltario.newaa.myshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.newaa.Harness;
import com.teltario.newaa.IChannelApp;
import com.teltario.newaa.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.teltario.newaa.AppTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import standin.RegisterRoutes;
import standin.State;

/** Job: the owner edits company and owner details from the shop menu and the shop screen shows them. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class CompanyEditTest {
    /**
     * Keys under which the platform's permission request intent carries the permission names and
     * sends back the results; refuse uses them to answer the request.
     */
    private static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String PERMISSION_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

    @Before
    public void signIn() {
        State.get().reset();
        Harness.signIn("owner02");
    }

    @Test
    public void savesCompanyAndOwner() {
        ShopManagementActivity shop = Shop.open("Tokyo Gadget Shop");
        shadowOf(shop).clickMenuItem(R.id.edit);
        Intent edit = Harness.nextStarted();
        assertEquals(CompanyEditActivity.class.getName(), edit.getComponent().getClassName());

        CompanyEditActivity a = Harness.start(CompanyEditActivity.class, edit);
        EditText name = a.findViewById(R.id.et_company_name);
        EditText first = a.findViewById(R.id.et_first_name);
        assertEquals("Tokyo Gadget Shop", name.getText().toString());
        assertEquals("Hana", first.getText().toString());
        assertEquals("Tokyo", ((EditText) a.findViewById(R.id.et_state_province)).getText().toString());
        // business models from the server replace the local list, on the company's own
        Harness.waitUntil("business models", () -> "Retailer".equals(
                ((EditText) a.findViewById(R.id.et_business_model)).getText().toString()));

        name.setText("Tokyo Gadget Store");
        first.setText("Hanako");
        a.findViewById(R.id.bt_save).performClick();
        confirmSaved();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

        State.Company company = State.get().company(State.get().account("owner02").companyNo);
        assertEquals("Tokyo Gadget Store", company.lName);
        assertEquals(21, company.customerType);
        assertEquals("Hanako", State.get().account("owner02").firstName);

        // The edit activity was started on its own, so its RESULT_OK is handed to the shop screen
        // by hand to trigger the reload.
        shadowOf(shop).receiveResult(edit, Activity.RESULT_OK, new Intent());
        Harness.waitUntil("new name on the shop screen", () -> "Tokyo Gadget Store".equals(
                Shop.text(shop, R.id.tv_company_name)) && Shop.rows(shop.findViewById(R.id.rv_owner_info))
                .contains("First Name=Hanako"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void replacingOnePictureKeepsTheOther() throws Exception {
        ShopManagementActivity shop = Shop.open("Tokyo Gadget Shop");
        RecyclerView images = shop.findViewById(R.id.rv_company_images);
        Harness.waitUntil("pictures", () -> images.getAdapter() != null);
        RecyclerView.Adapter<?> shown = images.getAdapter();
        // Snapshot taken before the edit, mapping each picture number to whether that picture is
        // public.
        Map<Integer, Boolean> before = pictures();

        // an edit left without saving hands the next one the same pictures
        shadowOf(shop).clickMenuItem(R.id.edit);
        // The first edit is answered with RESULT_CANCELED; the app's image list must still hold
        // both pictures when the second edit starts.
        shadowOf(shop).receiveResult(Harness.nextStarted(), Activity.RESULT_CANCELED, new Intent());
        shadowOf(shop).clickMenuItem(R.id.edit);
        Intent edit = Harness.nextStarted();
        assertEquals(2, IChannelApp.getInstance().getImageList().size());

        CompanyEditActivity a = Harness.start(CompanyEditActivity.class, edit);
        // Picks a yellow store.jpg for the store exterior view only, leaving the certificate
        // untouched.
        Harness.pickFromGallery(a, R.id.iv_store_exterior_appearance, Harness.photo(a, "store.jpg", Color.YELLOW));
        a.findViewById(R.id.bt_save).performClick();
        confirmSaved();
        // a new store picture; the certificate stays
        Map<Integer, Boolean> after = pictures();
        assertEquals(2, after.size());
        assertTrue(after.containsValue(true));
        // Worked example: before holds store picture s as public and certificate c as not public,
        // so s must be gone and c kept. With a size of 2 and one public entry, after holds c plus
        // one new store picture.
        for (Map.Entry<Integer, Boolean> picture : before.entrySet()) {
            assertEquals(!picture.getValue(), after.containsKey(picture.getKey()));
        }

        shadowOf(shop).receiveResult(edit, Activity.RESULT_OK, new Intent());
        // A new adapter object, and not just new data, shows that the shop screen reloaded; it
        // must list one item.
        Harness.waitUntil("the pictures shown again", () -> images.getAdapter() != shown
                && images.getAdapter().getItemCount() == 1);
    }

    @Test
    public void cameraRefusedForGoodIsNotAskedForAgain() {
        ShopManagementActivity shop = Shop.open("Tokyo Gadget Shop");
        shadowOf(shop).clickMenuItem(R.id.edit);
        CompanyEditActivity a = Harness.start(CompanyEditActivity.class, Harness.nextStarted());

        // refused once: the system can still ask, so the screen asks again
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        // asked is the request the screen made on start; after the refusal, a different request
        // object must be the latest one.
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        refuse(a);
        ShadowActivity.PermissionsRequest again = shadowOf(a).getLastRequestedPermission();
        assertNotSame(asked, again);

        // refused for good: the answer comes at once, and the screen does not ask on and on
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        refuse(a);
        // The same request object staying latest shows that no new request followed the refusal
        // made while the rationale flag is false.
        assertSame(again, shadowOf(a).getLastRequestedPermission());
    }

    /** The system's permission screen answers the latest request: every permission refused. */
    private static void refuse(Activity a) {
        // Takes the request intent the screen started for a result, reads the names it asked for,
        // and returns RESULT_OK with PERMISSION_DENIED for each name, in the same order.
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        String[] names = request.getStringArrayExtra(PERMISSION_NAMES);
        int[] refused = new int[names.length];
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        shadowOf(a).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra(PERMISSION_NAMES, names).putExtra(PERMISSION_RESULTS, refused));
    }

    private static void confirmSaved() {
        // Polls until an androidx AlertDialog is the latest dialog and is showing. It then presses
        // the positive button and runs the main looper, so the work posted by that click is done
        // before the caller asserts.
        Harness.waitUntil("saved dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The pictures the server holds for owner02's company: number, public or not. */
    private static Map<Integer, Boolean> pictures() {
        Map<Integer, Boolean> pictures = new HashMap<>();
        // The whole scan holds State's monitor, so the account and the images map are read
        // together.
        synchronized (State.get()) {
            int companyNo = State.get().account("owner02").companyNo;
            for (RegisterRoutes.RegisterImage image : State.get().registerImages.values()) {
                if (image.companyNo == companyNo) {
                    pictures.put(image.imageNo, image.isPublic);
                }
            }
        }
        return pictures;
    }
}
