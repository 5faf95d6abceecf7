/*
 * Swaps the logo inside a shared view; the view is static, so every instance acts on the last one
 * passed in, and type "0" selects the other float image.
 */
package com.mivivan.sdk;

import android.view.View;
import android.widget.ImageView;

import com.mivivan.sdklib.R;

public class ChangeImage {
    private static View img;

    public ChangeImage(){}

    public  ChangeImage(View view){
        img = view;
    }

    public void onChange(String type){

        if(type != null){
            ImageView logo = img.findViewById(R.id.center_float_logo);
            if(type.equals("0")){
                logo.setImageResource(R.drawable.widget_other_float);
            }
        }

    }
}
