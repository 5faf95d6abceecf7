package game.pay.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import app.game.sdk.PaymentInfo;
import app.game.sdk.SdkWrapper;
import app.pay.aba.AbaPayHelper;
import app.pay.aba.SkuPayHelper;
import app.sdk.core.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The pay chooser. It lists the configured pay ways that have a name (string pay_way_<id>) and
 * runs the one picked: 1 the SDK's Google Play pay, 132 ABA Pay, 10 the SKU web pay (the pay
 * routes the helpers send with their orders).
 */
public class PayOverlay {
    public static PayOverlay instance;
    public Activity activity;
    public PaymentInfo info;

    public static PayOverlay getInstance() {
        if (instance == null) {
            instance = new PayOverlay();
        }
        return instance;
    }

    /**
     * Must be called before show. The ABA and SKU ways use the activity and info stored here.
     */
    public void pay(Activity activity, PaymentInfo info) {
        this.activity = activity;
        this.info = info;
    }

    /**
     * @param group     the pay way ids, comma separated
     * @param callback  the game's pay callback, answered by the SDK pay
     * @param orderJson the game's pay request
     */
    public void show(String group, final String callback, final String orderJson) {
        final List<String> ways = new ArrayList<>();
        List<String> names = new ArrayList<>();
        // An id with no pay_way_<id> string is dropped from both lists together. This keeps them
        // in step, so item which maps to ways.get(which).
        for (String way : group.split(",")) {
            // Ids are trimmed, so "1, 132" works the same as "1,132".
            int nameId = ResourceUtil.getIdentifier(activity, "pay_way_" + way.trim(), "string");
            if (nameId != 0) {
                ways.add(way.trim());
                names.add(activity.getString(nameId));
            }
        }
        // When no configured way has a name, the list is empty and only the title shows.
        new AlertDialog.Builder(activity)
                .setTitle(ResourceUtil.getString(activity, "pay_way_title"))
                .setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String way = ways.get(which);
                        if ("1".equals(way)) {
                            SdkWrapper.getInstance().pay(callback, orderJson);
                        } else if ("132".equals(way)) {
                            AbaPayHelper.getInstance().startAbaPay(activity, info);
                        } else {
                            SkuPayHelper.getInstance().payWithSku(activity, info);
                        }
                    }
                })
                .show();
    }
}
