/*
 * Carries the skill-subsidy eligibility result: the person, the certificate and the subsidy
 * amount. Jackson fills the private fields directly, and SkillApplyActivity receives the object as
 * a Serializable intent extra.
 */
package com.neusoft.gopaylz.hrss.data;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

import java.io.Serializable;

/**
 * 技能补贴申领资格：可申领的职业资格证书及补贴金额
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class S542ResultDto implements Serializable {
    /**
     * Fixed, so serialized copies passed between screens stay compatible while the fields are
     * unchanged.
     */
    private static final long serialVersionUID = 1L;

    private String name;
    private String idNo;
    private String certName;
    private String certLevel;
    private String certNo;
    private String certDate;
    /**
     * A primitive int, so a subsidy missing from the reply reads as 0, not null.
     */
    private int subsidy;

    public String getName() {
        return name;
    }

    public String getIdNo() {
        return idNo;
    }

    public String getCertName() {
        return certName;
    }

    public String getCertLevel() {
        return certLevel;
    }

    public String getCertNo() {
        return certNo;
    }

    public String getCertDate() {
        return certDate;
    }

    public int getSubsidy() {
        return subsidy;
    }
}
