/*
 * Signs in a returning user whose profile arrives in intent extras. The typed password is
 * MD5-hashed and compared with the stored digest. On a match, a background task merges the user
 * into the saved user list, writes the phone, timezone, user id and token preferences, and opens
 * MainActivity. A forgot-password path swaps layouts in three steps: it shows a masked email,
 * requires that email to be retyped exactly, then posts a new password to the change-password
 * endpoint, whose success reply saves the same user record and opens MainActivity. The
 * progressDialog field is shared: whichever path starts creates it, and that path's completion
 * callbacks dismiss it.
 */
package com.pelravik.infre.teamworkstto;

import cz.msebera.android.httpclient.Header;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import io.fabric.sdk.android.Fabric;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.example.object.ChangePasswordInfo;
import com.example.object.SignUpData;
import com.example.util.ApiConstants;
import com.example.util.AuthHeaders;
import com.example.util.ContactPrefs;
import com.example.util.PhoneActions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class AlreadyRegisterdActivity extends AppCompatActivity {

    /**
     * Set to this activity in onCreate, so that SaveUserTask's background step has a Context for
     * preference reads and writes.
     */
    private Context context;
    Toolbar toolbar;
    EditText passwordEdit;
    TextView continueButton,forgotPasswordButton;
    /**
     * Filled from intent extras in initViews, so any missing extra stays null; password holds the
     * MD5 hex digest that the continue handler compares against.
     */
    String profile, firstName, lastName, username, email, userId, countryCode, phone, userToken, deviceToken, timezone, password;
    LinearLayout passwordLayout,forgotPasswordLayout,emailLayout;
    EditText forgotEmailEdit,confirmEmailEdit,newPasswordEdit,confirmPasswordEdit;
    TextView forgotEmailButton,forgotPassButton;
    /**
     * Generic types are erased at runtime, so Gson needs this TypeToken to rebuild the saved JSON
     * array as a List<SignUpData> rather than a list of maps.
     */
    Type userListType = new TypeToken<List<SignUpData>>() {}.getType();
    ProgressDialog progressDialog;
    ChangePasswordInfo changePasswordInfo;
    SaveUserTask saveTask;

    /**
     * Hashes the string's bytes in the platform default charset and returns the digest as
     * lowercase hex, one two-character pair per byte.
     */
    public static final String md5Hex (String message) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(message.getBytes());
            byte[] digest = md.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte aDigest : digest) {
                // Masking with 0xFF turns the signed byte into the range 0 to 255 before
                // conversion, so the byte -1 becomes "ff" instead of a sign-extended string.
                String h = Integer.toHexString(aDigest & 0xFF);
                // Values below 16 give a single hex digit and are left-padded, so 10 becomes "0a";
                // a 16-byte MD5 digest therefore always yields 32 characters.
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when the MD5 algorithm is unavailable; the exception is printed and an
        // empty string is returned.
        return "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Answers needs Fabric set up first, so the screen-open event is logged only when Fabric
        // reports itself initialized.
        if(Fabric.isInitialized()){
            Answers.getInstance().logCustom(new CustomEvent("3. Password Screen Open"));
        }
        setContentView(R.layout.activity_already_registerd);
        context=this;
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public void initViews() {
        // Every later step reads these fields: the continue check uses password, the masking uses
        // email, and both save paths copy the rest into a SignUpData record.
        profile = getIntent().getStringExtra("profile");
        firstName = getIntent().getStringExtra("firstname");
        lastName = getIntent().getStringExtra("lastname");
        username = getIntent().getStringExtra("username");
        email = getIntent().getStringExtra("email");
        userId = getIntent().getStringExtra("userid");
        countryCode = getIntent().getStringExtra("countrycode");
        phone = getIntent().getStringExtra("phone");
        userToken = getIntent().getStringExtra("usertoken");
        deviceToken = getIntent().getStringExtra("devicetoken");
        timezone = getIntent().getStringExtra("timezone");
        password = getIntent().getStringExtra("password");

        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("Sign Up");
        // Up navigation returns RESULT_OK to the caller and closes the screen without saving
        // anything.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });

        passwordEdit = (EditText)findViewById(R.id.etPassword);
        continueButton = (TextView)findViewById(R.id.tvContinue);
        forgotPasswordButton = (TextView)findViewById(R.id.tvForgotPassword);
        passwordLayout = (LinearLayout)findViewById(R.id.lout_password);
        forgotPasswordLayout = (LinearLayout)findViewById(R.id.lout_forgot_password);
        emailLayout = (LinearLayout)findViewById(R.id.lout_email);
        forgotEmailEdit = (EditText)findViewById(R.id.etForgotEmail);
        confirmEmailEdit = (EditText)findViewById(R.id.etConfirmEmail);
        forgotEmailButton = (TextView)findViewById(R.id.tvForgotEmail);
        newPasswordEdit = (EditText)findViewById(R.id.etNewPassword);
        confirmPasswordEdit = (EditText)findViewById(R.id.etConfirmPassword);
        forgotPassButton = (TextView)findViewById(R.id.tvForgotPass);

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stored password is an MD5 hex digest, so compare digests
                String pass = md5Hex(passwordEdit.getText().toString());

                // The empty check comes first so blank input gets its own message, even though the
                // hash above is already computed.
                if(passwordEdit.getText().toString().length()==0){
                    Toast.makeText(getApplicationContext(),"Please enter Password.",Toast.LENGTH_SHORT).show();
                }else if(!password.equals(pass)){
                    Toast.makeText(getApplicationContext(),"Please enter correct password.",Toast.LENGTH_SHORT).show();
                }else{
                    // Hiding the keyboard is wrapped so that any exception it throws cannot stop
                    // the save task from starting.
                    try {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(),0);
                    }
                    catch (Exception ignored){}
                    // An AsyncTask instance can be executed only once, so each successful click
                    // creates a new task.
                    saveTask = new SaveUserTask();
                    saveTask.execute();
                }
            }
        });

        forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This is the first forgot-password step: it hides the password UI and shows the
                // email confirmation layout.
                passwordLayout.setVisibility(View.GONE);
                forgotPasswordButton.setVisibility(View.GONE);
                emailLayout.setVisibility(View.VISIBLE);
                // Mask the email, keeping the first two, the last two characters and '@'
                StringBuilder buffer = new StringBuilder(100);
                for(int i=0; i<email.length(); i++){
                    if(i==0 || i==1 || i==email.length()-1 || i==email.length()-2){
                        buffer.append(email.charAt(i));
                    }else{
                        if(email.charAt(i)=='@'){
                            buffer.append(email.charAt(i));
                        }else{
                            buffer.append("*");
                        }
                    }
                }
                forgotEmailEdit.setText(buffer.toString());
                // The field only displays the masked hint; disabling it keeps the user from typing
                // into it, so the real email must go in confirmEmailEdit.
                forgotEmailEdit.setEnabled(false);
                toolbar.setTitle("Forgot Password");
            }
        });

        forgotEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The typed email must equal the email extra exactly, including case, before the
                // new-password layout is shown.
                if(confirmEmailEdit.getText().toString().length()==0){
                    Toast.makeText(getApplicationContext(),"Please enter your email.",Toast.LENGTH_SHORT).show();
                }else if(!confirmEmailEdit.getText().toString().equals(email)){
                    Toast.makeText(getApplicationContext(),"Please enter correct email.",Toast.LENGTH_SHORT).show();
                } else {
                    emailLayout.setVisibility(View.GONE);
                    forgotPasswordLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        forgotPassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both fields must be non-empty and identical before the request is sent; the
                // emptiness check runs first, so two blank fields report "Please enter password."
                if(newPasswordEdit.getText().toString().length()==0 || confirmPasswordEdit.getText().toString().length()==0){
                    Toast.makeText(getApplicationContext(),"Please enter password.",Toast.LENGTH_SHORT).show();
                }else if(!newPasswordEdit.getText().toString().equals(confirmPasswordEdit.getText().toString())){
                    Toast.makeText(getApplicationContext(),"Password do not match.",Toast.LENGTH_SHORT).show();
                }else{
                    changePassword();
                }
            }
        });
    }

    /**
     * Builds the form with the identity fields, the stored digest as current_password, and the new
     * password as typed, then posts it. The reply is handled by ChangePasswordResponseHandler.
     */
    public void changePassword(){
        progressDialog = ProgressDialog.show(AlreadyRegisterdActivity.this, "", "Loading...", true, false);
        RequestParams params = new RequestParams();
        params.put("email", email);
        params.put("user_id", userId);
        params.put("user_token", userToken);
        params.put("current_password", password);
        params.put("new_password", newPasswordEdit.getText().toString());
        params.put("Bearer", AuthHeaders.decode(ApiConstants.BEARER_TOKEN));

        AsyncHttpClient client = new AsyncHttpClient();
        // The timeout is in milliseconds, so 60000 allows a full minute before the request fails.
        client.setTimeout(60000);
        // The endpoint URL and the Bearer parameter are both passed through AuthHeaders.decode
        // before use.
        client.post(AuthHeaders.decode(ApiConstants.CHANGE_PASSWORD_URL), params, new ChangePasswordResponseHandler());
    }

    /**
     * Shows the shared dialog when the request starts and dismisses it in onFinish, which runs
     * after both success and failure.
     */
    public class ChangePasswordResponseHandler extends AsyncHttpResponseHandler {

        @Override
        public void onStart() {
            progressDialog.show();
            super.onStart();
        }

        @Override
        public void onFinish() {
            progressDialog.dismiss();
            super.onFinish();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers,byte[] response) {
            // The body is decoded with the platform default charset and logged under the tag
            // "Signup1" before Gson parses it.
            String result = new String(response);
            Log.e("Signup1", "" + result);

            Gson gson = new Gson();
            changePasswordInfo = gson.fromJson(result, ChangePasswordInfo.class);

            // Only status_code 1 counts as success; any other code shows the server's msg text as
            // a toast.
            if(changePasswordInfo.status_code==1){
                ArrayList<SignUpData> data;

                // An empty string from ContactPrefs means no users are saved yet, so a fresh list
                // is started instead of parsing.
                if(!ContactPrefs.getUsers(getApplicationContext()).equals("")){
                    // The stored list is carried over, so other saved users stay
                    data = new Gson().fromJson(ContactPrefs.getUsers(getApplicationContext()), userListType);
                }else{
                    data = new ArrayList<>();
                }

                SignUpData contact = new SignUpData();
                contact.setUser_id(userId);
                contact.setCountry_code(countryCode);
                contact.setPhone(phone);
                contact.setUser_token(userToken);
                contact.setEmail(email);
                contact.setFirst_name(firstName);
                contact.setLast_name(lastName);
                contact.setProfile_pic(profile);
                contact.setDevice_token(deviceToken);
                contact.setDisplayname(username);
                contact.setLocation("");

                // The duplicate check relies on SignUpData equality. If an equal record is already
                // saved, nothing is written and MainActivity is not opened. This path also writes
                // no sign-up status or token key and does not finish this activity.
                if(!data.contains(contact)){
                    data.add(contact);
                    PhoneActions.putValue(getApplicationContext(), "param_valid_user_id", phone);
                    PhoneActions.putValue(getApplicationContext(),"timezone",timezone);
                    PhoneActions.putValue(getApplicationContext(), "user_id", userId);
                    ContactPrefs.saveUsers(getApplicationContext(), new Gson().toJson(data));

                    Intent mIntent = new Intent(AlreadyRegisterdActivity.this,MainActivity.class);
                    // MainActivity is started with request code 1.
                    startActivityForResult(mIntent, 1);
                }
            }else {
                Toast.makeText(getApplicationContext(),changePasswordInfo.msg,Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              byte[] errorResponse, Throwable e) {
            // The dialog is also dismissed here, ahead of onFinish, when the request fails; no
            // message is shown to the user.
            progressDialog.dismiss();
        }
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground runs on a worker
     * thread, so the preference reads and writes happen off the UI thread.
     */
    public class SaveUserTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is shown here, on the UI thread, before the worker step starts.
            progressDialog = ProgressDialog.show(AlreadyRegisterdActivity.this, "", "Loading...", true, false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            ArrayList<SignUpData> data;
            // This uses the same empty-string test as the change-password path; a non-empty value
            // is parsed as a JSON array of SignUpData.
            if(!ContactPrefs.getUsers(getApplicationContext()).equals("")){
                data = new Gson().fromJson(ContactPrefs.getUsers(context), userListType);
            }else{
                data = new ArrayList<>();
            }

            SignUpData contact = new SignUpData();
            contact.setUser_id(userId);
            contact.setCountry_code(countryCode);
            contact.setPhone(phone);
            contact.setUser_token(userToken);
            contact.setEmail(email);
            contact.setFirst_name(firstName);
            contact.setLast_name(lastName);
            contact.setProfile_pic(profile);
            contact.setDevice_token(deviceToken);
            contact.setDisplayname(username);
            contact.setLocation("");

            // A new record is added only when no equal record exists. In that case the sign-up
            // status, phone, timezone, user id and token keys are written before the merged list
            // is saved.
            if(!data.contains(contact)){
                data.add(contact);

                ContactPrefs.setSignUpStatus(context, "success");
                PhoneActions.putValue(context, "param_valid_user_id", phone);
                PhoneActions.putValue(context,"timezone",timezone);
                PhoneActions.putValue(context, "user_id", userId);
                // The token is stored under the key "user_tokenn", exactly as spelled here, so
                // readers must use that same key.
                PhoneActions.putValue(context, "user_tokenn", userToken);
                ContactPrefs.saveUsers(context, new Gson().toJson(data));
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {super.onProgressUpdate(values);}

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                // The null check and the empty catch keep a failed dismiss from blocking the
                // navigation below.
                if (progressDialog != null) progressDialog.dismiss();
            } catch (Exception ignored) {
            }

            // Navigation happens whether or not a new record was saved, and finish() removes this
            // screen from the back stack.
            Intent mIntent = new Intent(AlreadyRegisterdActivity.this,MainActivity.class);
            startActivityForResult(mIntent, 1);
            finish();
        }
    }
}
