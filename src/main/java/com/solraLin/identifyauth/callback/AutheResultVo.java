/*
 * Carries an authentication result, made up of a code, a description and portrait data, as three
 * strings that can cross component boundaries as a Parcelable. writeToParcel and the Parcel
 * constructor must handle the fields in the same order. CREATOR is what Android uses to rebuild
 * instances from a Parcel.
 */
package com.solraLin.identifyauth.callback;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Name: AutheResultVo
 * Description：身份认证返回对象
 */

public class AutheResultVo   implements Parcelable{
    private String resultCode;
    private String resultDescribe;
    private String portraitData;



    @Override
    public String toString() {
        // Includes portraitData in full, so the text can be as long as the image string.
        return "AutheResultVo{" +
                "resultCode='" + resultCode + '\'' +
                ", resultDescribe='" + resultDescribe + '\'' +
                ", portraitData='" + portraitData + '\'' +
                '}';
    }

    public String getPortraitData() {
        return portraitData;
    }

    public void setPortraitData(String portraitData) {
        this.portraitData = portraitData;
    }

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultDescribe() {
        return resultDescribe;
    }

    public void setResultDescribe(String resultDescribe) {
        this.resultDescribe = resultDescribe;
    }

    public AutheResultVo() {
        super();
    }

    /**
     * Android requires a static field named CREATOR; createFromParcel delegates to the protected
     * Parcel constructor.
     */
    public static final Parcelable.Creator<AutheResultVo> CREATOR = new Creator<AutheResultVo>() {

        @Override
        public AutheResultVo createFromParcel(Parcel source) {
            return new AutheResultVo(source);
        }

        @Override
        public AutheResultVo[] newArray(int size) {
            return new AutheResultVo[size];
        }
    };

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order resultCode, resultDescribe, portraitData must stay identical to the read
        // order in AutheResultVo(Parcel); swapping two would put values in the wrong fields.
        dest.writeString(this.resultCode);
        dest.writeString(this.resultDescribe);
        dest.writeString(this.portraitData);
    }

    protected AutheResultVo(Parcel in) {
        this.resultCode = in.readString();
        this.resultDescribe = in.readString();
        this.portraitData = in.readString();
    }
}
