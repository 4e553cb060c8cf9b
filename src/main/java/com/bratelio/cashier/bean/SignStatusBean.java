/*
 * Holds three private sign status strings behind getters and setters. The empty constructor leaves
 * all three null. The two-argument one sets fileStr and signStatus and leaves popUpSignStatus null
 * until its setter is called.
 */
package com.bratelio.cashier.bean;

public class SignStatusBean extends BaseBean{

    private String fileStr;
    private String signStatus;
    private String popUpSignStatus;

    public SignStatusBean() {
    }

    public String getFileStr() {
        return fileStr;
    }

    public String getPopUpSignStatus() {
        return popUpSignStatus;
    }

    public String getSignStatus() {
        return signStatus;
    }

    public void setFileStr(String fileStr) {
        this.fileStr = fileStr;
    }

    public void setPopUpSignStatus(String popUpSignStatus) {
        this.popUpSignStatus = popUpSignStatus;
    }

    public void setSignStatus(String signStatus) {
        this.signStatus = signStatus;
    }

    public SignStatusBean(String fileStr, String signStatus) {
        this.fileStr = fileStr;
        this.signStatus = signStatus;
    }
}
