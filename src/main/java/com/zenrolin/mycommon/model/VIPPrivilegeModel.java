/*
 * Pairs a product function label with two flags, one for average users and one for VIP users, in a
 * mutable bean whose constructor sets all three and whose accessors read or replace each field.
 */
package com.zenrolin.mycommon.model;

public class VIPPrivilegeModel {

    private String productFunction;
    private boolean averageUser;
    /**
     * Because the field name is capitalised, its accessors are named isVIPUser and setVIPUser.
     */
    private boolean VIPUser;

    public VIPPrivilegeModel(String productFunction, boolean averageUser, boolean VIPUser) {
        this.productFunction = productFunction;
        this.averageUser = averageUser;
        this.VIPUser = VIPUser;
    }


    public String getProductFunction() {
        return productFunction;
    }

    public void setProductFunction(String productFunction) {
        this.productFunction = productFunction;
    }

    public boolean isAverageUser() {
        return averageUser;
    }

    public void setAverageUser(boolean averageUser) {
        this.averageUser = averageUser;
    }

    public boolean isVIPUser() {
        return VIPUser;
    }

    public void setVIPUser(boolean VIPUser) {
        this.VIPUser = VIPUser;
    }
}
