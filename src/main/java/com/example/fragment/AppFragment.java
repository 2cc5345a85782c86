package com.example.fragment;

import cz.msebera.android.httpclient.Header;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.example.adapter.AppListAdapter;
import com.example.object.AppData;
import com.example.util.ApiConstants;
import com.example.util.NetworkChecker;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.pelravik.infre.teamworkstto.R;

/**
 * Loads the app grid from the server. When offline it shows the empty view and sends no request.
 */
public class AppFragment extends Fragment {

    GridView appGrid;
    View rootView;
    AppListAdapter adapter;
    AppData appData;
    ProgressBar progressBar;
    TextView emptyView;
    NetworkChecker connectionChecker;
    Boolean connected = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_app, container, false);
        init();
        return rootView;
    }

    public void init() {
        appGrid = (GridView) rootView.findViewById(R.id.locationList);
        progressBar = (ProgressBar) rootView.findViewById(R.id.pb_loading);
        emptyView = (TextView) rootView.findViewById(R.id.tvNoData);
        adapter = new AppListAdapter(getActivity());
        appGrid.setAdapter(adapter);

        connectionChecker = new NetworkChecker(getActivity());
        // Connectivity is checked only once, when the view is created.
        connected = connectionChecker.isConnected();
        if (connected) {
            appGrid.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            getApps();

        } else {
            appGrid.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    public void getApps() {
        RequestParams params = new RequestParams();
        params.put("group_id","2");
        Log.e("params", "" + params);

        AsyncHttpClient client = new AsyncHttpClient();
        // The timeout is in milliseconds: 60000 ms is 60 seconds.
        client.setTimeout(60000);
        client.post(ApiConstants.APP_LIST_URL, params,
                new AppListResponseHandler());
    }

    public class AppListResponseHandler extends AsyncHttpResponseHandler {

        @Override
        public void onStart() {
            super.onStart();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onFinish() {
            progressBar.setVisibility(View.GONE);
            super.onFinish();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              byte[] responseBody) {
            // Decoded with the platform default charset.
            String response = new String(responseBody);
            Log.e("get app  list list", "" + response);
            try {
                appData = new Gson().fromJson(response, AppData.class);
            } catch (JsonSyntaxException e) {
                appData = null;
            }
            // A null or unparseable body goes through onFailure so the empty view shows.
            if (appData == null) {
                onFailure(statusCode, headers, responseBody, null);
            } else if (appData.status_code == 1) {
                adapter.setApps(appData.app_datas);
            } else if (isAdded()) {
                Toast.makeText(getActivity(), String.valueOf(appData.status_code), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              byte[] responseBody, Throwable error) {
            // Hides the grid and progress bar and shows the empty view. Parse failures from
            // onSuccess also end up here.
            progressBar.setVisibility(View.GONE);
            appGrid.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

}
