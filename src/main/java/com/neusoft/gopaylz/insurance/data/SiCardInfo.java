/*
 * Serializable card record passed through intents as a list under "request_param_card" and
 * returned singly as "card".
 */
package com.neusoft.gopaylz.insurance.data;

import java.io.Serializable;

/**
 * 社保卡信息
 */
public class SiCardInfo implements Serializable {

    /**
     * Keeps card lists in intent extras readable as this class.
     */
    private static final long serialVersionUID = 1L;

    /** 人员类别："1"、"2"、"3" */
    private String person_type;
    /** 社保卡号 */
    private String sicardNo;
    /** 个人编号 */
    private String personNo;

    public String getPerson_type() {
        return person_type;
    }

    public void setPerson_type(String person_type) {
        this.person_type = person_type;
    }

    public String getSicardNo() {
        return sicardNo;
    }

    public void setSicardNo(String sicardNo) {
        this.sicardNo = sicardNo;
    }

    public String getPersonNo() {
        return personNo;
    }

    public void setPersonNo(String personNo) {
        this.personNo = personNo;
    }
}
