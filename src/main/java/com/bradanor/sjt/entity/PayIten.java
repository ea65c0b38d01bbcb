package com.bradanor.sjt.entity;

public class PayIten {

    private int logingId;

    /**
     * Leaves payId and logingId at 0 and payPwd null.
     */
    public PayIten() {
    }

    /**
     * 支付密码
     */
    private String payPwd;

    /**
     * The order is payId, payPwd, logingId. Both ids are ints, so swapping them still compiles.
     */
    public PayIten(int payId,String payPwd, int logingId) {
        super();
        this.logingId = logingId;
        this.payId = payId;
        this.payPwd = payPwd;
    }

    private int payId;

    public int getLogingId() {
        return logingId;
    }

    public void setLogingId(int logingId) {
        this.logingId = logingId;
    }

    public int getPayId() {
        return payId;
    }

    public void setPayId(int payId) {
        this.payId = payId;
    }

    public String getPayPwd() {
        return payPwd;
    }

    public void setPayPwd(String payPwd) {
        this.payPwd = payPwd;
    }


}
