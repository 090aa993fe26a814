/*
 * Stand-in for the Renren SDK's client (com.renn.rennsdk.RennClient), of which the app uses only
 * the sign-in callback.
 */
package com.renn.rennsdk;

public class RennClient {
    public interface LoginListener {
        void onLoginSuccess();

        void onLoginCanceled();
    }
}
