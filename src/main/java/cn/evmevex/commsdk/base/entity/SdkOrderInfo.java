/*
 * Holds the two strings the game passes to pay. XinRuiSdk.pay hands the whole object to the pay
 * dialog, and neither field can change after construction.
 */
package cn.evmevex.commsdk.base.entity;

/**
 * An order the game hands to the pay call: the pay page to show and the query string that
 * identifies the order's game side when it is queried.
 */
public class SdkOrderInfo {
    private String pay_web_url;
    private String query_params;

    public SdkOrderInfo(String pay_web_url, String query_params) {
        this.pay_web_url = pay_web_url;
        this.query_params = query_params;
    }

    public String getPay_web_url() {
        return pay_web_url;
    }

    public String getQuery_params() {
        return query_params;
    }
}
