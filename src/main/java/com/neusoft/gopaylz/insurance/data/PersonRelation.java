/*
 * Relations to the account holder with display labels; declaration order fixes the ordinals stored
 * in records.
 */
package com.neusoft.gopaylz.insurance.data;

/**
 * 与账号本人的关系；PersonInfoEntity.relation 存的是序号的字符串（"0" 为本人）
 */
public enum PersonRelation {
    self("本人"), spouse("配偶"), child("子女"), parent("父母"), other("其他");

    private final String label;

    PersonRelation(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
