/*
 * Carries the eligibility flag for claiming unemployment benefits. Jackson fills the private field
 * directly.
 */
package com.neusoft.gopaylz.hrss.data;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

import java.io.Serializable;

/**
 * 失业待遇申领资格：successFlag "1" 符合条件
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class S530ResultDto implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Only the text "1" means eligible.
     */
    private String successFlag;

    public String getSuccessFlag() {
        return successFlag;
    }
}
