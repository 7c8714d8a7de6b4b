package com.neusoft.gopaylz.function.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.neusoft.gopaylz.account.LoginActivity;

/**
 * Runs actions that need a login: at once when logged in, else after the login screen logged the user in.
 */
public class LoginManager {

    /** Broadcast (to this package) after a successful login. */
    public static final String LOGIN_ACTION = "MAINACTIVITY_LOGIN_ACTION";

    /** Broadcast (to this package) after the user logged out. */
    public static final String LOGOUT_ACTION = "MAINACTIVITY_LOGOUT_ACTION";

    private static LoginAgent waitingAgent;

    public static void run(Context context, LoginAgent agent) {
        if (LoginModel.hasLogin()) {
            agent.execute();
            return;
        }
        waitingAgent = agent;
        openLogin(context);
    }

    /** Opens the login screen; no action waits for it. */
    public static void startUnionLogin(Context context) {
        waitingAgent = null;
        openLogin(context);
    }

    private static void openLogin(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Called by the login screen when it closes: runs the waiting action if the user is now logged in. */
    public static void onLoginFinished() {
        LoginAgent agent = waitingAgent;
        waitingAgent = null;
        if (agent != null && LoginModel.hasLogin()) {
            agent.execute();
        }
    }
}
