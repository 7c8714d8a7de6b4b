package com.neusoft.gopaylz.jtcweb.data;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

/**
 * What an H5 page gets on requestGetToken4Nanning: the login token and the user.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class PersonInfoBase {
    private String token;
    private PersonInfo personInfo;

    public void setToken(String token) {
        this.token = token;
    }

    public void setPersonInfo(PersonInfo personInfo) {
        this.personInfo = personInfo;
    }
}
