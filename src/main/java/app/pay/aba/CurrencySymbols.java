/*
 * Maps three ISO 4217 currency codes to display symbols, filled once when the class loads.
 */
package app.pay.aba;

import java.util.HashMap;

public class CurrencySymbols {
    public static final HashMap<String, String> SYMBOLS = new HashMap<>();

    static {
        SYMBOLS.put("USD", "$");
        SYMBOLS.put("CNY", "￥");
        SYMBOLS.put("VND", "₫"); // Vietnamese Dong
    }
}
