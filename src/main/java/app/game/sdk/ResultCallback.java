/*
 * Receives an order's outcome: a failure description or payment information.
 */
package app.game.sdk;

public interface ResultCallback {

    void onOrderFailed(String errorInfo);

    void onPaymentInfo(PaymentInfo paymentInfo);
}
