/*
 * Sends the game's appinfo orders map, then preLoadProduct, and checks that every product id in
 * the map ends up in the billing manager's details cache with its product type. Three ids give
 * three cache entries. vip_subscribe_month is queried as subs, and the two gem ids as inapp.
 */
package app.user;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.TreeMap;

import com.android.billingclient.api.ProductDetails;

import harness.GameHarness;
import stub.server.StubServer;

import static org.junit.Assert.*;

/** The game's orders map and its preLoadProduct call query the billing products. */
@RunWith(RobolectricTestRunner.class)
public class PreloadProductsTest {
    GameHarness app = new GameHarness(new StubServer().set("audit.status", "0"));

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void ordersAreQueriedSubscriptionsAsSubs() throws Exception {
        app.start();
        app.bridge().appinfo("onAppInfo", "{\"orders\":{\"101\":\"gems_60\",\"102\":\"gems_300\",\"201\":\"vip_subscribe_month\"}}");
        app.bridge().preLoadProduct("");
        Map<String, ProductDetails> cache = GooglePayManager.getInstance().productDetailsCache;
        GameHarness.waitFor("the product details", () -> cache.size() == 3);
        // A TreeMap sorts by product id, so the map's string form is stable for the comparison.
        Map<String, String> types = new TreeMap<>();
        for (ProductDetails details : cache.values()) types.put(details.getProductId(), details.getProductType());
        assertEquals("{gems_300=inapp, gems_60=inapp, vip_subscribe_month=subs}", types.toString());
    }
}
