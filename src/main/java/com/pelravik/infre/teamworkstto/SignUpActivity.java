/*
 * Collects a new user's name, email, password, gender and profile picture, checks them when
 * Continue is tapped, and posts them with the country code and phone from the launching intent as
 * a multipart request to a sign-up endpoint. saveSignUpData stores the entered values in
 * preferences before the request is sent. When the reply has status 1 or 15, SignUpResponseHandler
 * replaces them with the server's user record. Both a successful reply and a failed request open
 * MainActivity for result, and onActivityResult then finishes this screen. The picture comes from
 * ImageChooserManager with this activity as listener, and its paths are kept across recreation
 * through onSaveInstanceState and onRestoreInstanceState.
 */
package com.pelravik.infre.teamworkstto;

import cz.msebera.android.httpclient.Header;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import io.fabric.sdk.android.Fabric;

import com.kbeanie.imagechooser.api.ChooserType;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ChosenImages;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.example.object.SignUpData;
import com.example.object.SignUpResponce;
import com.example.util.ApiConstants;
import com.example.util.AuthHeaders;
import com.example.util.ContactPrefs;
import com.example.util.ImageCompressor;
import com.example.util.NetworkChecker;
import com.example.util.PhoneActions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SignUpActivity extends AppCompatActivity implements ImageChooserListener {

    Toolbar toolbar;
    TextView continueButton;
    ImageView profileImageView;
    EditText emailField;
    EditText firstNameField;
    LinearLayout genderLayout;
    TextView femaleButton;
    EditText lastNameField;
    EditText passwordField;
    TextView maleButton;
    ProgressDialog progressDialog;
    /**
     * Holds "1" for male or "2" for female, as set by setupViews and the two toggle buttons.
     * Because it is static, one value is shared by every instance of this activity in the process.
     */
    public static String gender = "";
    /**
     * Stays null until an image is picked, and Continue refuses to submit while it is null.
     * onActivityResult first sets it to the chooser path, and onImageChosen then replaces it with
     * the small thumbnail path.
     */
    String profileImagePath;
    String countryCode;
    String phoneNumber;
    SignUpResponce signUpResponse;
    /**
     * Rebuilt by saveSignUpData with exactly one entry before it is serialized to preferences.
     */
    private ArrayList<SignUpData> profileDataList;
    Type profileDataType = new TypeToken<List<SignUpData>>() {
    }.getType();
    Gson gson = new Gson();
    private ImageChooserManager imageChooser;
    /**
     * The chooser request type and the path returned by choose(), which are saved across
     * recreation so that reopenChooser can rebuild an equivalent manager.
     */
    private int chooserType;
    private String chosenFilePath;
    private static String thumbnailPath;
    private static String thumbsPath;
    private String originalPath;
    /**
     * Set to true once an image has been delivered, so that onRestoreInstanceState knows a
     * thumbnail exists to redraw.
     */
    private boolean activityResultOver = false;
    Boolean connected = false;
    NetworkChecker networkChecker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logs the analytics event only when Fabric is initialized, and swallows any exception so
        // that analytics can never stop the screen from opening.
        try {
            if (Fabric.isInitialized()) {
                Answers.getInstance().logCustom(new CustomEvent("3. Signup Screen Open"));
            }
        }catch(Exception e){}
        // The layout must be set before setupViews, because every findViewById lookup there
        // depends on it.
        setContentView(R.layout.activity_signup);
        setupViews();
    }

    public void setupViews() {
        // Either extra may be null if the caller omitted it, and both values are passed unchanged
        // into the request as country_code and phone.
        countryCode = getIntent().getStringExtra("cc");
        phoneNumber = getIntent().getStringExtra("phone");
        networkChecker = new NetworkChecker(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("Sign Up");
        // Up navigation reports RESULT_OK and closes the screen, the same as onBackPressed.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_OK);
                finish();
            }
        });

        continueButton = (TextView) findViewById(R.id.tvContinue);
        profileImageView = (ImageView) findViewById(R.id.ivProfile);
        emailField = (EditText) findViewById(R.id.etEmailAddress);
        firstNameField = (EditText) findViewById(R.id.etFirstName);
        genderLayout = (LinearLayout) findViewById(R.id.lout_Gender);
        femaleButton = (TextView) findViewById(R.id.tvFemale);
        lastNameField = (EditText) findViewById(R.id.etLastName);
        passwordField = (EditText) findViewById(R.id.etPassword);
        maleButton = (TextView) findViewById(R.id.tvMale);
        // Male starts selected, both in the button styling and in gender "1", so the empty-gender
        // check in the Continue handler starts out satisfied.
        maleButton.setBackgroundResource(R.drawable.drwable_textview2);
        maleButton.setTextColor(getResources().getColor(R.color.white));
        femaleButton.setBackgroundResource(R.drawable.drwable_textview3);
        femaleButton.setTextColor(getResources().getColor(R.color.gray));
        gender = "1";

        //Provide Default Male

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (hasAccountsPermission()) {
                loadAccountEmail();
            }

        } else {
            loadAccountEmail();
        }

        passwordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The colour only signals readiness, and Continue stays clickable, so the click
                // handler repeats the length check. For example, 5 characters give dark_gray and 6
                // give colorPrimary.
                if (editable.length() >= 6) {
                    continueButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                } else {
                    continueButton.setBackgroundColor(getResources().getColor(R.color.dark_gray));
                }
            }
        });

        profileImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showImageSourceDialog();
            }
        });
        // Selecting female swaps the two buttons' backgrounds and text colours and sets gender to
        // "2". The male handler below reverses this and sets "1".
        femaleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                femaleButton.setBackgroundResource(R.drawable.drwable_textview1);
                femaleButton.setTextColor(getResources().getColor(R.color.white));
                maleButton.setBackgroundResource(R.drawable.drwable_textview4);
                maleButton.setTextColor(getResources().getColor(R.color.gray));
                gender = "2";
            }
        });

        maleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                maleButton.setBackgroundResource(R.drawable.drwable_textview2);
                maleButton.setTextColor(getResources().getColor(R.color.white));
                femaleButton.setBackgroundResource(R.drawable.drwable_textview3);
                femaleButton.setTextColor(getResources().getColor(R.color.gray));
                gender = "1";
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order and the first failure shows its toast and stops. A
                // submission needs non-empty names, an email that passes
                // PhoneActions.isValidEmail, a password of at least 6 characters, a picked image
                // and a gender.
                if (firstNameField.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "Please enter firstname.", Toast.LENGTH_SHORT).show();
                } else if (lastNameField.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "Please enter lastname.", Toast.LENGTH_SHORT).show();
                } else if (emailField.getText().toString().equals("") || !PhoneActions.isValidEmail(emailField.getText().toString())) {
                    Toast.makeText(getApplicationContext(), "Please valid enter email.", Toast.LENGTH_SHORT).show();

                } else if (passwordField.getText().length() < 6) {
                    Toast.makeText(getApplicationContext(), "Please enter at list 6 digit password", Toast.LENGTH_SHORT).show();
                } else if (profileImagePath == null) {
                    Toast.makeText(getApplicationContext(), "Please choose profile image.", Toast.LENGTH_SHORT).show();
                } else if (gender.equals("")) {
                    Toast.makeText(getApplicationContext(), "Please select your gender.", Toast.LENGTH_SHORT).show();
                } else {
                    if(Fabric.isInitialized()) {
                        Answers.getInstance().logCustom(new CustomEvent("4. Signup Button Clicked"));
                    }
                    // Connectivity is checked only after validation passes. The keyboard is hidden
                    // before the blocking progress dialog appears.
                    connected = networkChecker.isConnected();
                    if (connected) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);
                        submitSignUp();
                    } else {
                        Toast.makeText(getApplicationContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                    }


                }
            }
        });
    }

    public void submitSignUp() {
        // Stores the string "0.0" for both coordinates through PhoneActions.putLocationValue, and
        // signUp reads these back for the latitude and longitude fields.
        PhoneActions.putLocationValue(getApplicationContext(), "param_valid_latitude", 0.0 + "");
        PhoneActions.putLocationValue(getApplicationContext(), "param_valid_longitude", 0.0 + "");

        Log.e("lat long", 0.0 + "" + 0.0);
        // The device's ANDROID_ID is sent as device_id. The device token is passed as an empty
        // string and the device type as "2".
        String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

        signUp(emailField.getText().toString(), passwordField.getText().toString(), firstNameField.getText().toString(), lastNameField.getText().toString(), countryCode, phoneNumber, "", "2", android_id, profileImagePath, gender);
    }

    public void signUp(String email, String password, String firstname, String lastname, String countryCode, String phone, String deviceToken, String deviceType, String deviceId, String profilePicPath, String genderP) {

        // The entered data reaches preferences before any network call, so it stays stored even if
        // the request fails.
        saveSignUpData(email, password, firstname, lastname, countryCode, phone, deviceToken, deviceType, deviceId, profilePicPath, genderP);

        // The dialog is indeterminate and not cancelable, so the user cannot dismiss it. It is
        // closed by onFinish or onFailure.
        progressDialog = ProgressDialog.show(SignUpActivity.this, "", "Loading...", true, false);

        Log.e("lattitude", PhoneActions.getLocationValue(getApplicationContext(), "param_valid_latitude") + "");
        RequestParams params = new RequestParams();
        params.put("email", email);
        params.put("password", password);
        params.put("first_name", firstname);
        params.put("last_name", lastname);
        // Sends a form field named "Bearer" whose value comes from AuthHeaders.decode applied to a
        // constant, rather than sending it as an HTTP header.
        params.put("Bearer", AuthHeaders.decode(ApiConstants.BEARER_TOKEN));
        params.put("gender", genderP);
        params.put("country_code", countryCode);
        params.put("phone", phone);
        params.put("device_token", deviceToken);
        // The display name is the first and last names joined by one space, so "Ana" and "Diaz"
        // give "Ana Diaz".
        params.put("display_name", firstname + " " + lastname);
        params.put("device_type", deviceType);
        params.put("device_id", deviceId);
        params.put("latitude", PhoneActions.getLocationValue(getApplicationContext(), "param_valid_latitude") + "");
        params.put("longitude", PhoneActions.getLocationValue(getApplicationContext(), "param_valid_longitude") + "");
        try {

            // The picked file is compressed, and the result is attached as profile_pic only if the
            // compressed file exists. A FileNotFoundException from params.put is logged, and the
            // request is still sent without a picture.
            if (new File(profilePicPath) != null) {
                ImageCompressor imageComp = new ImageCompressor();
                String compressPath = imageComp.compress(profilePicPath);
                File image = new File(compressPath);
                if (image.exists()) {
                    params.put("profile_pic", image);

                    long imageSize = image.length();
                    //Convert bytes into KB
                    long kbsize = imageSize / 1024;
                    if (kbsize >= 1024) {
                        long mbSize = kbsize / 1024;
                        Log.d("ImageUploadedSize", "ImageUploadedSize :- " + mbSize + " MB");
                    } else {
                        Log.d("ImageUploadedSize", "ImageUploadedSize :- " + kbsize + " KB");
                    }

                }
            }
        } catch (FileNotFoundException e) {
            Log.d("ImageUploadedSize", "ImageUploadedSizeError :- " + e.getMessage());
            e.printStackTrace();
        }

        AsyncHttpClient client = new AsyncHttpClient();
        // The timeout is 120000 ms, which is two minutes.
        client.setTimeout(120000);
        // The URL also passes through AuthHeaders.decode, and the reply is handled by
        // SignupResponseHandler.
        client.post(AuthHeaders.decode(ApiConstants.SIGN_UP_URL), params, new SignupResponseHandler());
    }


    /**
     * Receives the request's lifecycle callbacks: onStart first, then onSuccess or onFailure, then
     * onFinish. It reaches the activity's fields and preferences through the enclosing instance.
     */
    public class SignupResponseHandler extends AsyncHttpResponseHandler {
        @Override
        public void onStart() {
            try {
                // Shows the dialog again in case it is no longer on screen. Any exception is
                // ignored so that the request still proceeds.
                if (progressDialog != null)
                    progressDialog.show();
            } catch (Exception e) {
            }
            super.onStart();
        }

        @Override
        public void onFinish() {
            try {
                // Dismisses the dialog if it is showing, and otherwise drops the reference.
                // onFailure has the same guard, so reaching this a second time is harmless.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                } else {
                    progressDialog = null;
                }
            } catch (Exception e) {
            }
            super.onFinish();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            try {
                // Decodes the response bytes with the platform default charset before Gson maps
                // them onto SignUpResponce.
                String resp = new String(response);
                Log.e("Signup1", "Signup Responce");

                signUpResponse = new Gson().fromJson(resp, SignUpResponce.class);
                List<SignUpData> profileDataList;

                // Both branches create a fresh empty list. As a result, the contains check below
                // is false and the server record becomes the list's single entry.
                if (!ContactPrefs.getUsers(getApplicationContext()).equals("")) {
                    profileDataList = new ArrayList<>();
                } else {
                    profileDataList = new ArrayList<>();
                }

                // Status codes 1 and 15 are both handled as success. Any other code shows the
                // server's msg in a toast and leaves the user on this screen.
                if (signUpResponse.statusCode == 1 || signUpResponse.statusCode == 15) {

                    SignUpData info = new SignUpData();
                    info.setUser_id(signUpResponse.info.userId);
                    info.setEmail(signUpResponse.info.email);
                    info.setPassword(signUpResponse.info.password);
                    info.setFirst_name(signUpResponse.info.firstName);
                    info.setLast_name(signUpResponse.info.lastName);
                    info.setGender(signUpResponse.info.gender);
                    info.setCountry_code(signUpResponse.info.countryCode);
                    info.setPhone(signUpResponse.info.phone);
                    info.setDevice_token(signUpResponse.info.deviceToken);
                    info.setUser_token(signUpResponse.info.userToken);
                    info.setDisplayname(signUpResponse.info.displayName);
                    info.setProfile_pic(signUpResponse.info.profilePic);
                    info.setLocation("");
                    Log.d("Signup", "Signup Sucess");

                    if (!profileDataList.contains(info)) {
                        profileDataList.add(info);

                        ContactPrefs.saveUsers(getApplicationContext(), "");
                        ContactPrefs.setSignUpStatus(getApplicationContext(), "success");
                        ContactPrefs.setLoggedIn(getApplicationContext(), true);
                        // The key param_valid_user_id receives the phone number, while user_id
                        // receives the server's user id.
                        PhoneActions.putValue(getApplicationContext(), "param_valid_user_id", signUpResponse.info.phone);
                        PhoneActions.putValue(getApplicationContext(), "param_valid_password", signUpResponse.info.password);
                        PhoneActions.putValue(getApplicationContext(), "user_id", signUpResponse.info.userId);
                        PhoneActions.putValue(getApplicationContext(), "user_tokenn", signUpResponse.info.userToken);
                        ContactPrefs.saveUsers(getApplicationContext(), gson.toJson(profileDataList));


                        Intent intent = new Intent(SignUpActivity.this, MainActivity.class);
                        // Request code 1 is the one that onActivityResult uses to close this
                        // screen once MainActivity returns.
                        startActivityForResult(intent, 1);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), signUpResponse.msg, Toast.LENGTH_SHORT).show();
                }


            } catch (Exception ex) {
            }

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Log.d("Signup", "SignupFail :- " + error.getMessage());
            ContactPrefs.setLoggedIn(getApplicationContext(), false);

            Intent intent = new Intent(SignUpActivity.this, MainActivity.class);
            startActivityForResult(intent, 1);
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                } else {
                    progressDialog = null;
                }
            } catch (Exception e) {
            }
        }
    }

    private void saveSignUpData(String email, String password, String firstname, String lastname, String countryCode, String phone, String deviceToken, String deviceType, String deviceId,
                                String profilePicPath, String genderP) {
        // Replaces any stored users with a single entry built from the entered values. The user id
        // is blank, and the user token is the device token, which is an empty string on this path.
        profileDataList = new ArrayList<>();
        SignUpData info = new SignUpData();
        info.setUser_id("");
        info.setEmail(email);
        info.setPassword(password);
        info.setFirst_name(firstname);
        info.setLast_name(lastname);
        info.setGender(genderP);
        info.setCountry_code(countryCode);
        info.setPhone(phone);
        info.setDevice_token(deviceToken);
        info.setUser_token(deviceToken);
        info.setDisplayname(firstname + " " + lastname);
        info.setDevice_type(deviceType);
        info.setDevice_id(deviceId);
        info.setProfile_pic(profilePicPath);
        info.setLocation("");
        profileDataList.add(info);

        ContactPrefs.saveUsers(getApplicationContext(), gson.toJson(profileDataList));
        PhoneActions.putValue(getApplicationContext(), "param_valid_user_id", phone);
        PhoneActions.putValue(getApplicationContext(), "param_valid_password", password);
        // Blanks user_id until a successful reply supplies the server's id.
        PhoneActions.putValue(getApplicationContext(), "user_id", "");

    }

    private void showImageSourceDialog() {
        // The item order matters, because index 0 must stay the gallery and index 1 the camera to
        // match the click handler.
        CharSequence[] items = {
                "Gallary",
                "Camera",
        };
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                if (i == 0) {
                    openGalleryPicker();
                } else if (i == 1) {
                    openCameraPicker();
                }
            }
        });
        AlertDialog alertDialog = alertBuilder.create();
        alertDialog.show();
    }

    private void openGalleryPicker() {
        // The type is stored so that reopenChooser can rebuild this manager after recreation.
        // Because multiple selection is allowed, results may arrive through onImagesChosen, which
        // keeps only the first image.
        chooserType = ChooserType.REQUEST_PICK_PICTURE;
        imageChooser = new ImageChooserManager(this, ChooserType.REQUEST_PICK_PICTURE, true);
        Bundle extras = new Bundle();
        extras.putBoolean(Intent.EXTRA_ALLOW_MULTIPLE, true);
        imageChooser.setExtras(extras);
        imageChooser.setImageChooserListener(this);

        imageChooser.clearOldFiles();
        try {
            // choose() launches the picker and returns a path, which is kept so that
            // onActivityResult and reopenChooser can use it. Exceptions are only printed, which
            // leaves the screen unchanged.
            chosenFilePath = imageChooser.choose();

        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openCameraPicker() {
        chooserType = ChooserType.REQUEST_CAPTURE_PICTURE;
        // The camera path sets no extras and does not clear old files before choosing.
        imageChooser = new ImageChooserManager(this, ChooserType.REQUEST_CAPTURE_PICTURE, true);

        imageChooser.setImageChooserListener(this);

        try {
            chosenFilePath = imageChooser.choose();

        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // For a chooser result, profileImagePath is set immediately so that validation passes
        // before the listener runs. If the activity was recreated and lost its manager,
        // reopenChooser rebuilds one from the saved type and path before submit hands the data to
        // the library.
        if (resultCode == RESULT_OK && (requestCode == ChooserType.REQUEST_PICK_PICTURE || requestCode == ChooserType.REQUEST_CAPTURE_PICTURE)) {
            profileImagePath = chosenFilePath;
            if (imageChooser == null) {
                reopenChooser();
            }
            imageChooser.submit(requestCode, data);
        } else if (resultCode == RESULT_OK && requestCode == 1) {
            if (data != null) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("is_logout", "1");
                setResult(RESULT_OK, returnIntent);
                finish();
            } else {
                setResult(RESULT_OK);
                finish();
            }

        }
    }

    @Override
    public void onImageChosen(final ChosenImage result) {
        // The library's callback may arrive off the main thread, so the fields and the ImageView
        // are updated inside runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activityResultOver = true;
                originalPath = result.getFilePathOriginal();
                // The small thumbnail becomes the path that signUp compresses and uploads, and it
                // also replaces chosenFilePath.
                profileImagePath = result.getFileThumbnailSmall();
                chosenFilePath = result.getFileThumbnailSmall();
                thumbnailPath = result.getFileThumbnail();
                thumbsPath = result.getFileThumbnailSmall();

                if (result != null) {
                    loadImage(profileImageView, result.getFileThumbnailSmall());
                }
            }
        });
    }

    @Override
    public void onImagesChosen(final ChosenImages imagesChosen) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e("ICA", "On Images Chosen: " + imagesChosen.size());
                try {
                    ChosenImage image;
                    if (imagesChosen != null) {
                        if (imagesChosen.size() > 0) {

                            // Only the first chosen image is used. For example, if three are
                            // picked, only index 0 reaches onImageChosen.
                            image = imagesChosen.getImage(0);
                            onImageChosen(image);
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    private void loadImage(ImageView imageView, String imgPath) {
        try {
            // Picasso loads the local file by URI, then scales and crops it to the view's bounds.
            // Load errors and any exception are ignored, leaving the previous image in place.
            Picasso.with(this)
                    .load(Uri.fromFile(new File(imgPath)))
                    .fit()
                    .centerCrop()
                    .into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {
                        }
                    });

        } catch (Exception e) {
        }


    }

    @Override
    public void onError(final String error) {
        // Chooser errors are logged and shown in a long toast on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i("ICA", "OnError: " + error);
                Toast.makeText(SignUpActivity.this, error, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void reopenChooser() {
        // Rebuilds the manager with the saved chooser type and the same extras as the gallery
        // picker. reinitialize passes it the saved path before onActivityResult calls submit.
        imageChooser = new ImageChooserManager(this, chooserType, true);
        Bundle extras = new Bundle();
        extras.putBoolean(Intent.EXTRA_ALLOW_MULTIPLE, true);
        imageChooser.setExtras(extras);
        imageChooser.setImageChooserListener(this);
        imageChooser.reinitialize(chosenFilePath);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.i("ICA", "Saving Stuff");
        Log.i("ICA", "File Path: " + chosenFilePath);
        Log.i("ICA", "Chooser Type: " + chooserType);
        // These keys must match the ones onRestoreInstanceState reads, or the chooser state and
        // thumbnails are lost on recreation.
        outState.putBoolean("activity_result_over", activityResultOver);
        outState.putInt("chooser_type", chooserType);
        outState.putString("media_path", chosenFilePath);
        outState.putString("orig", originalPath);
        outState.putString("thumb", thumbnailPath);
        outState.putString("thumbs", thumbsPath);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("chooser_type")) {
                chooserType = savedInstanceState.getInt("chooser_type");
            }
            if (savedInstanceState.containsKey("media_path")) {
                chosenFilePath = savedInstanceState.getString("media_path");
            }
            // The three image paths are read only when activity_result_over is present, and
            // onSaveInstanceState writes that key every time.
            if (savedInstanceState.containsKey("activity_result_over")) {
                activityResultOver = savedInstanceState.getBoolean("activity_result_over");

                originalPath = savedInstanceState.getString("orig");
                thumbnailPath = savedInstanceState.getString("thumb");
                thumbsPath = savedInstanceState.getString("thumbs");
            }
        }
        Log.i("ICA", "Restoring Stuff");
        Log.i("ICA", "File Path: " + chosenFilePath);
        Log.i("ICA", "Chooser Type: " + chooserType);
        Log.i("ICA", "Activity Result Over: " + activityResultOver);
        // Redraws the picture after recreation only if an image had already been delivered.
        if (activityResultOver) {
            populateImage();
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    private void populateImage() {
        Log.i("ICA", "Populating Data");

        // Uses the regular thumbnail rather than the small one shown after picking. Nothing is
        // drawn when it is null.
        if (thumbnailPath != null)
            loadImage(profileImageView, thumbnailPath);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("ICA", "Activity Destroyed");
    }

    @Override
    public void onBackPressed() {
        // Back reports RESULT_OK to the caller and closes the screen, the same as Up navigation.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    // Get User Email Address
    public void loadAccountEmail() {
        AccountManager manager = AccountManager.get(SignUpActivity.this);
        // Only accounts of type com.google are read. With no accounts the field is left as it was.
        Account[] accounts = manager.getAccountsByType("com.google");

        // Each account overwrites the field, so the last one returned wins. The cursor is placed
        // at the end of the text.
        for (Account account : accounts) {
            String possibleEmail = account.name;
            emailField.setText(possibleEmail);
            emailField.setSelection(emailField.getText().length());
        }
    }


    public boolean hasAccountsPermission() {
        // Repeats the version check so it can be called on any API level, returning true below API
        // 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.GET_ACCOUNTS)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("sdcard", "Permission is granted");
                return true;
            } else {
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation

            Log.v("sdcard", "Permission is granted");
            return true;
        }
    }
}
