package com.pelravik.infre.teamworkstto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.example.object.SignUpData;
import com.example.util.ContactPrefs;
import com.example.util.PhoneActions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hbb20.CountryCodePicker;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import io.fabric.sdk.android.Fabric;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;

/** The way in: the launcher screen, sign-up, the password screen and the app's start-up. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** The launcher activity, started the way the home screen starts it. */
    private static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // This fails if the manifest declares no launcher activity; the activity built is
        // WelcomeActivity whatever the intent names.
        assertNotNull(intent);
        return Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Enters the number on the launcher screen, presses Continue and gives the screen it opens. */
    private static Intent continueWith(int cc, String phone) throws Exception {
        final Activity welcome = launch();
        ((CountryCodePicker) welcome.findViewById(R.id.ccp)).setCountryForPhoneCode(cc);
        type(welcome, R.id.etPhone, phone);
        click(welcome, R.id.tvContinue);
        final Intent[] started = new Intent[1];
        // The number check goes to the backend asynchronously, so this polls for the started
        // screen; the array lets the lambda hand the intent back.
        TestPhone.waitFor(() -> (started[0] = shadowOf(welcome).getNextStartedActivity()) != null);
        return started[0];
    }

    private static String toastAfter(Activity activity, int button) {
        // The reset keeps an earlier toast from being read, so a click that shows none gives null.
        ShadowToast.reset();
        click(activity, button);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits until the activity has started the given screen (passing over the pickers it started before). */
    private static void waitForScreen(Activity activity, final Class<?> screen) throws Exception {
        final ShadowActivity shadow = shadowOf(activity);
        TestPhone.waitFor(() -> {
            // Each poll drains the started intents; picker intents have no component and are
            // passed over, and a drained screen is not seen again.
            for (Intent intent; (intent = shadow.getNextStartedActivity()) != null; ) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
                    return true;
                }
            }
            return false;
        });
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        // The signum 1 keeps the digest positive, and %032x pads leading zeros to the full 32 hex
        // digits.
        return String.format("%032x", new BigInteger(1, digest));
    }

    private static JSONObject record(String cc, String phone) throws Exception {
        JSONObject answer = TestPhone.backend("is_registered", "country_code", cc, "phone", phone);
        assertEquals(1, answer.getInt("status_code"));
        return answer.getJSONObject("info");
    }

    // ---- start ----

    @Test
    public void launcherRefusesAnEmptyNumberSendsANewOneToSignUpAndARegisteredOneToItsPassword() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity welcome = launch();
        click(welcome, R.id.tvContinue);
        assertEquals("Please enter phone number.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(welcome).getNextStartedActivity());

        Intent signUp = continueWith(44, "7091 800 001");
        assertOpens(SignUpActivity.class, signUp);
        assertEquals("44", signUp.getStringExtra("cc"));
        // Spaces are stripped before the number is passed on: "7091 800 001" becomes "7091800001".
        assertEquals("7091800001", signUp.getStringExtra("phone"));
        // Continuing also remembers the chosen code as the default country code.
        assertEquals("44", PhoneActions.getValue(app, "param_valid_defaultcountry_code"));

        JSONObject user = TestPhone.register("44", "7091800002", "secret1", "Mira", "Holt");
        Intent password = continueWith(44, "7091800002");
        assertOpens(AlreadyRegisterdActivity.class, password);
        assertEquals(user.getString("user_id"), password.getStringExtra("userid"));
        // The password extra holds the MD5 hex of the password, not the password itself.
        assertEquals(md5("secret1"), password.getStringExtra("password"));
        assertEquals("mira@example.com", password.getStringExtra("email"));
        assertEquals(user.getString("user_token"), password.getStringExtra("usertoken"));
    }

    @Test
    public void aSignedInUserGoesStraightToTheMainScreen() {
        // A stored user_id alone makes the launcher skip straight to the main screen and finish.
        PhoneActions.putValue(RuntimeEnvironment.getApplication(), "user_id", "7");
        Activity welcome = launch();
        assertOpens(MainActivity.class, shadowOf(welcome).getNextStartedActivity());
        assertTrue(welcome.isFinishing());
    }

    // ---- sign up ----

    private static Activity signUpScreen(String cc, String phone) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignUpActivity.class)
                .putExtra("cc", cc).putExtra("phone", phone);
        return Robolectric.buildActivity(SignUpActivity.class, intent).setup().get();
    }

    @Test
    public void signUpRefusesEachMissingFieldInTurn() {
        Activity activity = signUpScreen("44", "7091800010");
        // The fields are checked in order: first name, last name, email, password of at least 6
        // characters, then picture; each toast appears only once the fields before it pass.
        assertEquals("Please enter firstname.", toastAfter(activity, R.id.tvContinue));
        type(activity, R.id.etFirstName, "Lena");
        assertEquals("Please enter lastname.", toastAfter(activity, R.id.tvContinue));
        type(activity, R.id.etLastName, "Ortiz");
        assertEquals("Please valid enter email.", toastAfter(activity, R.id.tvContinue));
        type(activity, R.id.etEmailAddress, "lena@");
        assertEquals("Please valid enter email.", toastAfter(activity, R.id.tvContinue));
        type(activity, R.id.etEmailAddress, "lena@example.com");
        assertEquals("Please enter at list 6 digit password", toastAfter(activity, R.id.tvContinue));
        type(activity, R.id.etPassword, "12345");
        assertEquals("Please enter at list 6 digit password", toastAfter(activity, R.id.tvContinue));
        type(activity, R.id.etPassword, "123456");
        assertEquals("Please choose profile image.", toastAfter(activity, R.id.tvContinue));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void signUpWithAGalleryPictureRegistersTheUserAndOpensTheMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = signUpScreen("44", "7091800011");
        type(activity, R.id.etFirstName, "Lena");
        type(activity, R.id.etLastName, "Ortiz");
        type(activity, R.id.etEmailAddress, "lena@example.com");
        type(activity, R.id.etPassword, "pass1234");
        click(activity, R.id.tvFemale);

        click(activity, R.id.ivProfile);
        // Item 0 of the picture chooser opens the gallery through ACTION_GET_CONTENT.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        Uri uri = Uri.parse("content://media/external/images/media/7091");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 8x8 PNG is served for the content URI so the screen can decode the picked
        // picture.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
        // the picker opened again and cancelled keeps the picture
        click(activity, R.id.ivProfile);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);

        click(activity, R.id.tvContinue);
        waitForScreen(activity, MainActivity.class);
        JSONObject user = record("44", "7091800011");
        // Tapping tvFemale is stored on the backend as gender "2".
        assertEquals("2", user.getString("gender"));
        assertEquals(md5("pass1234"), user.getString("password"));
        // The picture is uploaded and the backend record keeps a URL to a .jpg file.
        assertTrue(user.getString("profile_pic"), user.getString("profile_pic").matches("http://.+/files/.+\\.jpg"));

        assertEquals(user.getString("user_id"), ContactPrefs.getUserId(app));
        List<SignUpData> saved = new Gson().fromJson(ContactPrefs.getUsers(app),
                new TypeToken<List<SignUpData>>() {}.getType());
        assertEquals(user.getString("user_token"), saved.get(0).getUser_token());
        assertEquals(user.getString("user_id"), saved.get(0).getUser_id());
    }

    // ---- existing account ----

    @Test
    public void thePasswordScreenRefusesEmptyAndWrongPasswordsAndLetsTheRightOneIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JSONObject user = TestPhone.register("44", "7091800020", "opensesame", "Ravi", "Nair");
        Activity activity = Robolectric.buildActivity(AlreadyRegisterdActivity.class,
                continueWith(44, "7091800020")).setup().get();

        assertEquals("Please enter Password.", toastAfter(activity, R.id.tvContinue));
        type(activity, R.id.etPassword, "opensesam");
        assertEquals("Please enter correct password.", toastAfter(activity, R.id.tvContinue));
        // A rejected password saves no user id.
        assertEquals("", ContactPrefs.getUserId(app));

        type(activity, R.id.etPassword, "opensesame");
        click(activity, R.id.tvContinue);
        waitForScreen(activity, MainActivity.class);
        assertEquals(user.getString("user_id"), ContactPrefs.getUserId(app));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void forgotPasswordConfirmsTheEmailAndChangesThePasswordOnTheBackend() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JSONObject user = TestPhone.register("44", "7091800021", "oldpass1", "Jane", "Moss");
        SignUpData other = new SignUpData();
        other.setUser_id("99");
        // A user saved beforehand shows that signing in appends to the saved list rather than
        // replacing it.
        ContactPrefs.saveUsers(app, new Gson().toJson(Arrays.asList(other)));
        Activity activity = Robolectric.buildActivity(AlreadyRegisterdActivity.class,
                continueWith(44, "7091800021")).setup().get();

        click(activity, R.id.tvForgotPassword);
        assertEquals("ja**@*********om", ((EditText) activity.findViewById(R.id.etForgotEmail)).getText().toString());
        type(activity, R.id.etConfirmEmail, "jane@example.org");
        assertEquals("Please enter correct email.", toastAfter(activity, R.id.tvForgotEmail));
        // A wrong email keeps the new-password panel hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.lout_forgot_password).getVisibility());
        type(activity, R.id.etConfirmEmail, "jane@example.com");
        click(activity, R.id.tvForgotEmail);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lout_forgot_password).getVisibility());

        type(activity, R.id.etNewPassword, "newpass1");
        type(activity, R.id.etConfirmPassword, "newpass2");
        assertEquals("Password do not match.", toastAfter(activity, R.id.tvForgotPass));
        type(activity, R.id.etConfirmPassword, "newpass1");
        click(activity, R.id.tvForgotPass);
        waitForScreen(activity, MainActivity.class);
        assertEquals(md5("newpass1"), record("44", "7091800021").getString("password"));
        assertEquals(user.getString("user_id"), ContactPrefs.getUserId(app));
        List<SignUpData> users = new Gson().fromJson(ContactPrefs.getUsers(app), new TypeToken<List<SignUpData>>() {}.getType());
        assertEquals("99", users.get(0).getUser_id());
        assertEquals(user.getString("user_id"), users.get(1).getUser_id());
    }

    // ---- app start-up ----

    @Test
    public void theAppStartsWithCrashReportingAndAPushNotificationOpensIt() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof AppController);
        assertTrue(Fabric.isInitialized());

        // The notification opens the welcome screen from the application context, so the intent
        // needs FLAG_ACTIVITY_NEW_TASK, and it carries the launcher category.
        OneSignal.handleNotificationOpen(new OSNotificationOpenResult());
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertOpens(WelcomeActivity.class, opened);
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(opened.hasCategory(Intent.CATEGORY_LAUNCHER));
    }
}
