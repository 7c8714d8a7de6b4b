/*
 * Carries a person's name from the server. Jackson fills the private field directly, since field
 * visibility is ANY.
 */
package com.neusoft.gopaylz.hrss.data;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

import java.io.Serializable;

/**
 * 待遇人员信息
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class S504ResultDto implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;

    public String getName() {
        return name;
    }
}
