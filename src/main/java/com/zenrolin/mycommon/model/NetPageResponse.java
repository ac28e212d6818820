/*
 * Read-only page holder; dataList stays null unless parsed JSON supplies it.
 */
package com.zenrolin.mycommon.model;

import java.util.List;

/**
 * One page of a list reply.
 */
public class NetPageResponse<T> {
    private List<T> dataList;

    public List<T> getDataList() {
        return dataList;
    }
}
