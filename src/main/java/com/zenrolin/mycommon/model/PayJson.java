/*
 * Bundles a user id, order amount text, numeric id and equipment string, all assigned by its
 * single constructor.
 */
package com.zenrolin.mycommon.model;

class PayJson {
    /* orderMoney：金额 */
    String userId;
    String orderMoney;
    int id;
    private String equipment;

    public PayJson(String userId, String orderMoney, int id, String equipment) {
        this.userId = userId;
        this.orderMoney = orderMoney;
        this.id = id;
        this.equipment = equipment;
    }
}
