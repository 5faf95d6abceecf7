package app.game.sdk;

public interface ResultCallback {

    void onUrlReady(String urlArg);

    void onPaymentInfo(PaymentInfo paymentInfo);
}
