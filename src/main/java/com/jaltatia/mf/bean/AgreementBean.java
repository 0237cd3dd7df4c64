/*
 * Pairs the privacy and user agreement entries as public fields.
 */
package com.jaltatia.mf.bean;

public class AgreementBean {
    public AgreementEntityBean privacyAgreement;
    public AgreementEntityBean userAgreement;

    @Override
    public String toString() {
        // Calls toString on both entries, so a null entry throws NullPointerException here.
        return "AgreementBean{" +
                "privacyAgreement:" + privacyAgreement.toString() + "\n" +
                "userAgreement:" + userAgreement.toString() + "\n" +
                '}';
    }
}
