package com.bradanor.sjt.entity;

public class PayIten {

    private int loginId;

    /**
     * Leaves payId and loginId at 0 and payPwd null.
     */
    public PayIten() {
    }

    /**
     * 支付密码
     */
    private String payPwd;

    /**
     * The order is payId, payPwd, loginId. Both ids are ints, so swapping them still compiles.
     */
    public PayIten(int payId,String payPwd, int loginId) {
        super();
        this.loginId = loginId;
        this.payId = payId;
        this.payPwd = payPwd;
    }

    private int payId;

    public int getLoginId() {
        return loginId;
    }

    public void setLoginId(int loginId) {
        this.loginId = loginId;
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
