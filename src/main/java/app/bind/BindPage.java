/*
 * Contract for each page of the bind flow, so a host activity can attach it, inflate its layout by
 * name, bind its views and forward lifecycle, key and result events.
 */
package app.bind;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

/***
 * 绑定流程每个页面的规范
 */
public interface BindPage {
    void readArguments();
    void bindViews();
    void finish();
    void onDestroy();
    void attach(Activity activity);
    boolean onKeyDown(int keyCode, KeyEvent event);
    String getLayoutName();

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
