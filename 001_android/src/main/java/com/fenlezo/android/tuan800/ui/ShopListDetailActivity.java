package com.fenlezo.android.tuan800.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.mapbar.android.maps.GeoPoint;
import com.mapbar.android.maps.MapController;
import com.mapbar.android.maps.MapView;
import com.fenlezo.android.R;
import com.fenlezo.android.framework.auth.Session;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.base.BaseMapActivity;
import com.fenlezo.android.tuan800.beans.Shop;
import com.fenlezo.android.tuan800.ui.extendsview.BaseCustomTitleView;
import com.fenlezo.android.tuan800.ui.model.ShopConverter;
import com.fenlezo.android.tuan800.util.ScreenUtil;

public class ShopListDetailActivity extends BaseMapActivity {
    Shop shop;
    private MapView mapView;
    private MapController mapController;
    private ShopOverlay shopOverlay;
    private Drawable pinDrawable;
    private TextView shopNameInfo;
    private TextView shopAddressTv;
    private TextView shopPhoneTv;
    BaseCustomTitleView titleView;

    ShopLoadTask shopLoadTask;

    private String shopAddress;

    int latitude = 39975889;
    int longitude = 116379260;

    boolean mapReady = false;
    int tipWidth;
    int tipHeight;
    Drawable tipDrawable;
    int offsetX;
    int offsetY;

    private GeoPoint geoPoint;

    Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_shop_list_detail);

        context = this;
        loadShopFromIntent();

        bindViews();
        setupMap();
        bindShopInfo();
        bindListeners();
    }

    /**
     * 设定mapView显示内容
     */

    private void setupMap() {
        mapView = (MapView)findViewById(R.id.shop_detail_mapview);
        mapController = mapView.getController();

        tipDrawable = getResources().getDrawable(R.drawable.app_tip_normal);

        // 设定图标样式,以及覆盖物
        pinDrawable = getResources().getDrawable(R.drawable.app_pin_green);
        pinDrawable.setBounds(0, 0, pinDrawable.getIntrinsicWidth(), pinDrawable
                .getIntrinsicHeight());
        computeLayoutSizes();
        if (!StringUtil.isEmpty(shop.getAddress())) {
            shopAddress = shop.getAddress();
        }

        // 设定精确度与初始居中点
        mapController.setZoom(8);
        mapController.setCenter(geoPoint);

        // 覆盖物
        shopOverlay = new ShopOverlay(this, pinDrawable);
        shopOverlay.addPoint(geoPoint, shopAddress);
        mapView.getOverlays().add(shopOverlay);
    }

    /**
     * 初始化view
     */
    private void bindViews() {
        titleView = (BaseCustomTitleView)findViewById(R.id.title_shop_detail_id);
        shopNameInfo = (TextView)findViewById(R.id.tv_detail_shop_name);
        shopAddressTv = (TextView)findViewById(R.id.tv_detail_shop_adress);
        shopPhoneTv = (TextView)findViewById(R.id.tv_detail_shop_phone);
    }

    /**
     * 获取要显示的特定商家的信息
     */
    public void loadShopFromIntent() {
        shop = (Shop)getIntent().getSerializableExtra("shop");
        shop = ShopConverter.convert(shop);
        latitude = (int)(shop.getLatitude() * 1E6);
        longitude = (int)(shop.getLongitude() * 1E6);
        geoPoint = new GeoPoint(latitude, longitude);
    }

    /**
     * 绑定数据
     */
    private void bindShopInfo() {
        titleView.setTitle("");
        String leftStr = "";
        if (shop.isFavorite()) {
            leftStr = "";
        }
        TextView tvReturn = titleView.getNavigationView();
        tvReturn.setText(leftStr);
        tvReturn.setBackgroundResource(R.drawable.app_register_btn);
        tvReturn.setTextSize(18);
        tvReturn.setTextColor(getResources().getColor(R.color.white));
        tvReturn.setPadding(5, 5, 5, 5);
        tvReturn.setGravity(Gravity.CENTER);
        titleView.setOnBackClickListener(new ShopDetailBackListener(this));
        if (shop != null) {
            if (!StringUtil.isEmpty(shop.getName())) {
                shopNameInfo.setText(shop.getName());
            } else {
                shopNameInfo.setVisibility(View.GONE);
            }
            if (!StringUtil.isEmpty(shop.getAddress())) {
                shopAddressTv.setText(shop.getAddress());
            } else {
                shopAddressTv.setVisibility(View.GONE);
            }
            if (!StringUtil.isEmpty(shop.getPhone())) {
                shopPhoneTv.setText(shop.getPhone());
            } else {
                shopPhoneTv.setVisibility(View.GONE);
            }

        }
    }

    /**
     * 给view添加点击事件
     */
    private void bindListeners() {
        shopPhoneTv.setOnClickListener(new ShopPhoneClickListener(this));
        titleView.setOnNavigationClickListener(new ShopNavigationClickListener(this));

    }

    /**
     * 返回登陆
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            boolean flag = Session.isLoggedIn();
            if (flag) {
                shopLoadTask.execute(new String[0]);

            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 适配不同分辨率
     */
    private void computeLayoutSizes() {
        float scale = ScreenUtil.getDensity(this);

        if (scale < 1) {
            tipWidth = 180;
            tipHeight = 14;
            offsetX = -6;
            offsetY = -14;
        } else if (scale < 1.5) {
            tipWidth = 240;
            tipHeight = 15;
            offsetX = 0;
            offsetY = -8;
        } else {
            tipWidth = 300;
            tipHeight = 22;
            offsetX = 16;
            offsetY = 4;
        }
    }
}
