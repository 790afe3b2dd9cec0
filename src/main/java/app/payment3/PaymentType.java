/*
 * Names six payment types, whose declaration order sets the ordinals that PaymentTypeMaps indexes.
 */
package app.payment3;

public enum PaymentType {
    BISTRO_TYPE,
    CARD_TYPE,
    MOBILE_TYPE,
    SBOLPAY_TYPE,
    TBANK_TYPE,
    WEB_PAY_TYPE
}
