/*
 * Serializable holder of one page's list of records, with a getter but no setter.
 */
package com.neusoft.gopaylz.function.pagination;

import java.io.Serializable;
import java.util.List;

/**
 * 分页数据（一页的记录）
 */
public class PaginationEntity<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<T> list;

    public List<T> getList() {
        return list;
    }
}
