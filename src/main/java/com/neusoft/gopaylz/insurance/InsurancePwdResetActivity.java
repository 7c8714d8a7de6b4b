/*
 * Takes the same six-digit password twice and returns it when both entries match. Each press of
 * Next reads and clears the field, then the first field decides whether this is the first or
 * second entry. A match hides the keyboard and returns the plain password as "pwd" with RESULT_OK.
 */
package com.neusoft.gopaylz.insurance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.gopaylz.R;
import com.neusoft.gopaylz.core.ui.activity.SiActivity;
import com.neusoft.gopaylz.function.actionbar.SiActionBar;

/**
 * 设置支付密码：6 位数字输入两次，一致时以 "pwd"（明文）返回
 */
public class InsurancePwdResetActivity extends SiActivity {

    private TextView textViewHint;
    private EditText editTextPwd;
    /** 第一次输入的密码；null 表示正在第一次输入 */
    private String first;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance_pwd_reset);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        textViewHint = (TextView) findViewById(R.id.textViewHint);
        editTextPwd = (EditText) findViewById(R.id.editTextPwd);
    }

    @Override
    protected void initData() {
        SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, getString(R.string.insurance_pwd_reset_title));
    }

    @Override
    protected void initEvent() {
        findViewById(R.id.buttonNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
    }

    private void next() {
        String pwd = editTextPwd.getText().toString();
        // Cleared before checking, so every press starts a fresh entry, valid or not.
        editTextPwd.setText("");
        // Only six digits pass; a bad format keeps any stored first entry, e.g. "12345" on the
        // second try leaves 123456 waiting for a match.
        if (!pwd.matches("\\d{6}")) {
            Toast.makeText(this, R.string.ecard_pwd_six, Toast.LENGTH_LONG).show();
        } else if (first == null) {
            first = pwd;
            textViewHint.setText(R.string.ecard_pwd_again);
        } else if (!first.equals(pwd)) {
            first = null;
            textViewHint.setText(R.string.ecard_pwd_input);
            Toast.makeText(this, R.string.ecard_pwd_mismatch, Toast.LENGTH_LONG).show();
        } else {
            // Keyboard is hidden before the screen closes.
            hideInputMethod();
            setResult(RESULT_OK, new Intent().putExtra("pwd", pwd));
            finish();
        }
    }
}
