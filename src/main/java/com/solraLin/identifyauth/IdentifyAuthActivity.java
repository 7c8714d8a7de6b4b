/*
 * Runs one face liveness check and turns its result into either an identity-authentication request
 * or a coded failure. onCreate shows a waiting layout and calls init, which copies the caller's
 * extras into fields and immediately launches CTIDLiveDetectActivity with request code 20.
 * onActivityResult handles only that code. A passing check with a thumbnail sends the Base64 image
 * to ApiUtils.identityAuth, and every other outcome goes through onFailed to ApiUtils.onFailed
 * with an R-code and a message. onDestroy cancels the requests held in IdentityAuthManager and
 * releases the failure sound.
 */
package com.solraLin.identifyauth;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.dravelin.CTID.facelivedetection.CTIDLiveDetectActivity;
import com.dravelin.CTID.utilty.ToolsUtilty;

public class IdentifyAuthActivity extends Activity {
    /**
     * Holds the launching intent; inside onActivityResult the parameter of the same name shadows
     * it.
     */
    private Intent intent;

    private ApiUtils apiUtils;
    private boolean isFront;
    private byte[] mSuiJiShuShuJu;
    String type ;
    String businessUserID,AppID,AppKey,name,idCardNum,imgBase64;

    MediaPlayer mediaPlayerfail;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ToolsUtilty.getResIdByTypeAndName(IdentifyAuthActivity.this, "layout", "_identify_waitting_layout"));

        init();
    }

    protected void init() {
        // The sound player created here is released in onDestroy.
        mediaPlayerfail = MediaPlayer.create(getApplicationContext(),
                ToolsUtilty.getResIdByTypeAndName(getApplicationContext(),
                        "raw", "ctidfail"));
        intent = getIntent();
        type = intent.getStringExtra("flag");
        businessUserID = intent.getStringExtra("businessUserID");
        AppID = intent.getStringExtra("AppID");
        AppKey = intent.getStringExtra("AppKey");
        name = intent.getStringExtra("name");
        idCardNum = intent.getStringExtra("idCardNum");
        // Defaults to true when the caller sets no "isFront" extra.
        isFront = intent.getBooleanExtra("isFront",true);
        // Must exist before startLiveDect runs, since every result path in onActivityResult calls
        // into apiUtils.
        apiUtils = new ApiUtils(this);
        startLiveDect();
    }

    public void startLiveDect() {
        Intent intent = new Intent();
        intent.setClass(IdentifyAuthActivity.this, CTIDLiveDetectActivity.class);
        Bundle bundle = new Bundle();
        bundle.putByteArray("randomNomber", mSuiJiShuShuJu);
        // A true isFront is sent to the detector as "0" and a false one as "1".
        bundle.putString("mIsFornt", isFront?"0":"1");
        bundle.putString("mIsUpDown", "1");
        intent.putExtra("mSet", bundle);
        // Request code 20 must match the check in onActivityResult, which ignores any other code.
        startActivityForResult(intent, 20);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 20) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle bundle = intent.getBundleExtra("result");
                boolean mIsLiveDetectPass = bundle.getBoolean("check_pass");
                if (mIsLiveDetectPass) {
                    //检测通过
                    byte[] data_icon = bundle.getByteArray("pic_thumbnail");
                    if (data_icon != null) {
                        // Base64.DEFAULT inserts line breaks into the encoded text.
                        imgBase64 = new String(Base64.encode(data_icon, Base64.DEFAULT));
                        //调用人脸认证服务器API
                        apiUtils.identityAuth(businessUserID,AppID,AppKey,name,idCardNum,"2",imgBase64);
                    }else{
                        onFailed("R2","返回人脸图片为空");
                    }
                } else {
                    String badReason = bundle.getString("mBadReason");
                    Log.d("IdentifyAuthActivity", "mBadReason=" + badReason);
                    //提示检测失败
                    if ("001".equals(badReason)) {
                        onFailed("R3","请确保人脸始终在屏幕中");
                    } else if ("002".equals(badReason)) {
                        onFailed("R4","请确保屏幕中只有一张人脸");
                    } else if ("003".equals(badReason)) {
                        onFailed("R5","检测时动作不符合要求");
                    } else if ("004".equals(badReason)) {
                        onFailed("R6","图片采集不成功");
                    } else if ("005".equals(badReason)) {
                        onFailed("R7","检测时周围环境光线过暗");
                    } else if ("006".equals(badReason)) {
                        onFailed("R8","检测时周围环境光线过亮");
                    } else if ("007".equals(badReason)) {
                        onFailed("R9","检测时受到图片攻击");
                    } else if ("008".equals(badReason)) {
                        onFailed("R10","检测超时");
                    } else {
                        onFailed("R1","人脸检测失败");
                    }
                }
            }else{
                // Any result other than RESULT_OK, such as the user backing out with
                // RESULT_CANCELED, reports R0.
                onFailed("R0","人脸检测异常");
            }
        }
    }

    public void onFailed(String code,String reason){
        apiUtils.onFailed(code,reason);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the in-flight calls stored in IdentityAuthManager; OkHttp3Utils.HttpHandler
        // skips the queued reply of a canceled call.
        IdentityAuthManager.cancelRequest();
        if (mediaPlayerfail != null) {
            mediaPlayerfail.release();
        }
    }
}
