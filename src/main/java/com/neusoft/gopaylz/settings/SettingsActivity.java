/*
 * Adds a logout button below the base screen, but only when a login exists at creation time. The
 * click clears the stored login, then deletes every persistent cookie so later requests carry no
 * session. It then sends LOGOUT_ACTION to this app's own receivers and finishes.
 */
package com.neusoft.gopaylz.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.neusoft.gopaylz.R;
import com.neusoft.gopaylz.base.ui.PlainActivity;
import com.neusoft.gopaylz.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopaylz.function.account.LoginManager;
import com.neusoft.gopaylz.function.account.LoginModel;

/** 设置: a plain screen showing its title and extras; logged in, its button 退出登录 logs the user out. */
public class SettingsActivity extends PlainActivity {
    public SettingsActivity() {
        super(R.string.mine_settings);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked once per creation; logging in later adds no button until the screen is created
        // again.
        if (!LoginModel.hasLogin()) {
            return;
        }
        Button logout = new Button(this);
        logout.setText(R.string.mine_logout);
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginModel.Instance(SettingsActivity.this).clearLogin();
                new PersistentCookieStore(SettingsActivity.this).removeAll();
                // setPackage limits the broadcast to receivers inside this app.
                sendBroadcast(new Intent(LoginManager.LOGOUT_ACTION).setPackage(getPackageName()));
                finish();
            }
        });
        // Added after super.onCreate, which provides content.
        content.addView(logout);
    }
}
