package com.pelravik.infre.teamworkstto;

import cz.msebera.android.httpclient.Header;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.adapter.WelcomePagerAdapter;
import com.example.object.SignUpResponce;
import com.example.util.ApiConstants;
import com.example.util.AuthHeaders;
import com.example.util.ContactPrefs;
import com.example.util.NetworkChecker;
import com.example.util.PhoneActions;
import com.google.gson.Gson;
import com.hbb20.CountryCodePicker;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.TimeZone;

public class WelcomeActivity extends Activity {

    CountryCodePicker countryPicker;
    EditText phoneEdit;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A stored user id means signed in. finish() keeps Back from returning to this screen.
        if (!ContactPrefs.getUserId(this).equals("")) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_welcome);

        ((ViewPager) findViewById(R.id.viewPager)).setAdapter(new WelcomePagerAdapter(this));
        countryPicker = (CountryCodePicker) findViewById(R.id.ccp);
        phoneEdit = (EditText) findViewById(R.id.etPhone);

        findViewById(R.id.tvContinue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only digits are sent, so "(555) 010-0000" becomes "5550100000".
                String phone = phoneEdit.getText().toString().replaceAll("[^0-9]", "");
                String cc = countryPicker.getSelectedCountryCode();
                if (phone.length() == 0) {
                    Toast.makeText(getApplicationContext(), "Please enter phone number.", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Saved before the network check, so call numbers are split with the picked
                // country code even when the request is never sent.
                PhoneActions.putValue(getApplicationContext(), "param_valid_defaultcountry_code", cc);
                if (new NetworkChecker(WelcomeActivity.this).isConnected()) {
                    checkRegistered(cc, phone);
                } else {
                    Toast.makeText(getApplicationContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void checkRegistered(final String cc, final String phone) {
        // The dialog cannot be cancelled and is closed in onFinish, which runs after both success
        // and failure.
        progressDialog = ProgressDialog.show(WelcomeActivity.this, "", "Loading...", true, false);
        RequestParams params = new RequestParams();
        params.put("country_code", cc);
        params.put("phone", phone);
        params.put("Bearer", AuthHeaders.decode(ApiConstants.BEARER_TOKEN));

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60000);
        client.post(AuthHeaders.decode(ApiConstants.IS_REGISTERED_URL), params, new AsyncHttpResponseHandler() {
            @Override
            public void onFinish() {
                progressDialog.dismiss();
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                SignUpResponce responce = new Gson().fromJson(new String(response), SignUpResponce.class);
                Intent intent;
                // A statusCode of 1 means the number is already registered: its stored profile
                // goes on to AlreadyRegisterdActivity. Any other value starts sign-up with the
                // entered code and digits.
                if (responce.statusCode == 1) {
                    intent = new Intent(WelcomeActivity.this, AlreadyRegisterdActivity.class);
                    intent.putExtra("profile", responce.info.profilePic);
                    intent.putExtra("firstname", responce.info.firstName);
                    intent.putExtra("lastname", responce.info.lastName);
                    intent.putExtra("username", responce.info.displayName);
                    intent.putExtra("email", responce.info.email);
                    intent.putExtra("userid", responce.info.userId);
                    intent.putExtra("countrycode", responce.info.countryCode);
                    intent.putExtra("phone", responce.info.phone);
                    intent.putExtra("usertoken", responce.info.userToken);
                    intent.putExtra("devicetoken", responce.info.deviceToken);
                    // The device's time zone is sent, not one from the response.
                    intent.putExtra("timezone", TimeZone.getDefault().getID());
                    intent.putExtra("password", responce.info.password);
                } else {
                    intent = new Intent(WelcomeActivity.this, SignUpActivity.class);
                    intent.putExtra("cc", cc);
                    intent.putExtra("phone", phone);
                }
                // This activity stays open, so Back returns to it.
                startActivity(intent);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(getApplicationContext(), "" + error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
