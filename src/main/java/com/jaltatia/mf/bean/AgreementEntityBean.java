/*
 * Describes one agreement by version code, URL and notes; toString prints each on its own line,
 * and AgreementBean's toString embeds this output.
 */
package com.jaltatia.mf.bean;

public class AgreementEntityBean {
    public int versionCode;
    public String agreementUrl;
    public String notes;

    @Override
    public String toString() {
        return "AgreementEntityBean{" +
                "versionCode:" + versionCode + "\n" +
                "agreementUrl:" + agreementUrl + "\n" +
                "notes:" + notes + "\n" +
                '}';
    }
}
