/*
 * Checks connectivity and throws a NetworkException with the text of R.string.message_036 when the
 * check fails. check() only asks ConnectivityManager for an active network. check(String) runs
 * that first and then makes a test HTTP request through ConnectionTestAsyncTask, blocking until it
 * finishes.
 */
package com.ixrilin.wishbeen.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.requester.core.exception.HttpErrorException;
import com.ixrilin.wishbeen.common.requester.core.exception.NetworkException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkStatusChecker {

    public Context mContext;

    public NetworkStatusChecker(Context context) {
        mContext = context;
    }

    /**
     * Only tests that an active NetworkInfo exists, not its connection state.
     */
    public void check() throws NetworkException {
        ConnectivityManager conMgr =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        String errorMsg = mContext.getResources().getString(R.string.message_036);
        if (netInfo == null) throw new NetworkException(errorMsg);
    }

    public void check(String connTestUrl) throws NetworkException {
        check();
        // This catch also captures the NetworkException thrown inside the try, so every failure of
        // the test request ends as a NetworkException with the same resource message.
        try {
            AsyncTask<String, Void, Exception> task =
                    new ConnectionTestAsyncTask().execute(connTestUrl);
            // get() blocks the calling thread until the test request completes.
            Object result = task.get();
            if (result instanceof Exception) {
                throw new NetworkException((Exception) result);
            }
        } catch (Exception e) {
            String errorMsg = mContext.getResources().getString(R.string.message_036);
            throw new NetworkException(errorMsg);
        }
    }

    public class ConnectionTestAsyncTask extends AsyncTask<String, Void, Exception> {

        @Override
        public Exception doInBackground(String... strURLs) {
            HttpURLConnection conn = null;
            try {
                String strURL = strURLs[0];

                Log.i(BaseWishBeenApplication.packageName, "Network Checking... => " + strURL);
                URL url = new URL(strURL);
                conn = (HttpURLConnection) url.openConnection();
                // Only the connect timeout is set, at 5000 ms.
                conn.setConnectTimeout(1000 * 5);
                conn.connect();

                int resCode = conn.getResponseCode();
                if (resCode != HttpURLConnection.HTTP_OK) {
                    Exception result =
                            new HttpErrorException(resCode, "Connection test error!");
                    Log.e(BaseWishBeenApplication.packageName, url.toString(), result);
                    return result;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return e;
            } finally {
                if (conn != null) conn.disconnect();
            }
            return null;
        }
    }

}
