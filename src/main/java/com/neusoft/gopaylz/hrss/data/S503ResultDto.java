/*
 * Holds the result of a certification check. Jackson fills its private fields directly because
 * there are no setters.
 */
package com.neusoft.gopaylz.hrss.data;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

import java.io.Serializable;

/**
 * 认证结果（老年、工伤）：successFlag "1" 成功，否则 prompt 说明原因
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class S503ResultDto implements Serializable {
    /**
     * The fixed serial version keeps serialized copies compatible while the fields stay unchanged.
     */
    private static final long serialVersionUID = 1L;

    private String successFlag;
    private String prompt;

    public String getSuccessFlag() {
        return successFlag;
    }

    public String getPrompt() {
        return prompt;
    }
}
