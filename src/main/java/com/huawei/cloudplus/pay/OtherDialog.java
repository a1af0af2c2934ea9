/*
 * Shows a choice dialog built entirely in code: a title row with an icon and label, a colored
 * rule, a ListView of the given pay-type names, a thin divider and a cancel label. onCreate picks
 * the icon file, text size and padding from the screen density, and the same five values drive
 * both these views and the ListViewAdapter. The list and the cancel label get ids from Constant.
 * The dialog holds no other state beyond the list passed to the constructor.
 */
package com.huawei.cloudplus.pay;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择支付方式dialog
 */
public class OtherDialog extends Dialog {
    Context context;


    /**
     * Text size and padding picked by density; setPadding takes left, top, right, bottom, and they
     * are passed as east, west, north, south in that order.
     */
    int size;
    int east;
    int west;
    /**
     * north is never changed by any density branch, so the right padding is always 0.
     */
    int north = 0;
    int south;
    Drawable image = null;
    /**
     * The empty list built here is replaced by the constructor argument.
     */
    List<String> payType = new ArrayList<String>(5);


    public OtherDialog(Context context, List<String> payType) {
        super(context);
        this.context = context;
        this.payType = payType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before any content is added; the layout is attached only by addContentView at
        // the end.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);


        // density is the scale against a 160 dpi screen, e.g. 1.0 on mdpi and 1.5 on hdpi.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float scale = dm.density;
        Log.e("scale", "获取放大倍数------------------->" + scale + "<-------------------");

        ///线性布局放整个对话框
        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.WHITE);

        // 标题部分 | 图片 | 标题
        LinearLayout titleLayout = new LinearLayout(context);
        titleLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

        ////////////////////////////获取图片///////////////////////

        if (scale <= 0.75) {
            size = Util.dip2px(context, 32);
            east = Util.dip2px(context, 22);
            west = Util.dip2px(context, 26);
            south = Util.dip2px(context, 20);

            image = Util.getDrawableFromAssetFile(context, Util.getImageIndexStringToLong("payicon75.png"));

        } else if (scale < 1.5) {
            size = Util.dip2px(context, 24);
            east = Util.dip2px(context, 16);
            west = Util.dip2px(context, 16);
            south = Util.dip2px(context, 12);

            image = Util.getDrawableFromAssetFile(context, Util.getImageIndexStringToLong("payicon100.png"));

        } else if (scale == 1.5) {
            size = Util.px2dip(context, 32);
            east = Util.px2dip(context, 26);
            west = Util.px2dip(context, 30);
            south = Util.px2dip(context, 24);

            image = Util.getDrawableFromAssetFile(context, Util.getImageIndexStringToLong("payicon150.png"));

        } else if (scale > 1.5) {
            size = Util.px2dip(context, 38);
            east = Util.px2dip(context, 44);
            west = Util.px2dip(context, 48);
            south = Util.px2dip(context, 42);

            image = Util.getDrawableFromAssetFile(context, Util.getImageIndexStringToLong("payicon175.png"));
        }


        titleLayout.setOrientation(LinearLayout.HORIZONTAL);
        titleLayout.setBackgroundColor(Color.WHITE);

        ImageView iv = new ImageView(context);
        iv.setImageDrawable(image);
        iv.setPadding(east, west, north, south);
        titleLayout.addView(iv);

        TextView title = new TextView(context);
        title.setText("华为钱包");
        // TextView.setTextSize(float) reads its value as sp, so the density-based number is scaled
        // again by the font scale.
        title.setTextSize(size);
        title.setTextColor(0xff33b5e5);

        title.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        title.setPadding(east, west, north, south);
        titleLayout.addView(title);

        layout.addView(titleLayout);

        TextView line = new TextView(context);
        line.setBackgroundColor(0xff33b5e5);
        // A 4-pixel rule in the title color separating the title from the list.
        line.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 4));
        line.setPadding(0, 0, 0, 0);
        layout.addView(line);

        //托管的listView
        ListView listview = new ListView(context);

        // select stays null when payType is empty, and the adapter then receives null rather than
        // an empty array.
        String[] select = null;
        if (payType.size() != 0) {
            select = new String[payType.size()];
            int length = payType.size();
            for (int i = 0; i < length; i++) {
                select[i] = payType.get(i);
            }
        }

        // The adapter gets the values in this fixed order: size, east, west, north, south.
        int[] sizes = new int[5];
        sizes[0] = size;
        sizes[1] = east;
        sizes[2] = west;
        sizes[3] = north;
        sizes[4] = south;
        ListViewAdapter adapter = new ListViewAdapter(context, select, sizes);
        listview.setId(Constant.MYDIALOGLISTVIEW);
        // Weight 1 lets the list take the leftover height, so the divider and cancel label still
        // fit below it.
        listview.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        listview.setDividerHeight(1);
        listview.setDivider(Util.getDrawableFromAssetFile(context, Util.getImageIndexStringToLong("lineP.png")));
        listview.setAdapter(adapter);
        layout.addView(listview);


        TextView bottomLine = new TextView(context);
        // A 1-pixel bar drawn with the same asset as the list divider.
        bottomLine.setBackgroundDrawable(Util.getDrawableFromAssetFile(context, Util.getImageIndexStringToLong("lineP.png")));
        bottomLine.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 1));
        bottomLine.setPadding(0, 0, 0, 0);
        layout.addView(bottomLine);


        ////////////////////////////////取消按钮/////////////////////////////////
        TextView cancel = new TextView(context);
        cancel.setText("取消");
        cancel.setId(Constant.CANCEL_BUTTON);
        cancel.setTextSize(size);
        cancel.setTextColor(Color.BLACK);
        cancel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        cancel.setGravity(Gravity.CENTER);
        // Only top and bottom padding (west and south) are applied, keeping the centered text full
        // width.
        cancel.setPadding(0, west, 0, south);
        layout.addView(cancel);

        // Width wraps the content while height fills the window.
        LinearLayout.LayoutParams dialogParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT);
        addContentView(layout, dialogParams);
    }

}
