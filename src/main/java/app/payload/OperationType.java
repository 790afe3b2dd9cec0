/*
 * Lists three operation kinds: application, product, and change of payment method.
 */
package app.payload;

public enum OperationType {
    APPLICATION,
    PRODUCT,
    CHANGE_PAYMENT_METHOD
}
