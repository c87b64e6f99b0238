/*
 * Shows one shop passed in the launching intent: its name, address and phone in text views, a map
 * centred on its coordinates with a single pin, and a title-bar button that follows or unfollows
 * the shop. onCreate runs its steps in a fixed order. The shop and its GeoPoint are read first,
 * because setupMap and bindShopInfo both read them. Views are looked up before text and listeners
 * are bound. The follow button runs ShopLoadTask directly when logged in; otherwise it opens the
 * login screen with request code 1, and onActivityResult runs the task once the session reports a
 * login.
 */
package com.fenlezo.android.tuan800.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.mapbar.android.maps.GeoPoint;
import com.mapbar.android.maps.MapController;
import com.mapbar.android.maps.ItemizedOverlay;
import com.mapbar.android.maps.MapView;
import com.mapbar.android.maps.OverlayItem;
import com.fenlezo.android.R;
import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.base.BaseMapActivity;
import com.fenlezo.android.tuan800.beans.Shop;
import com.fenlezo.android.tuan800.ui.extendsview.BaseCustomTitleView;
import com.fenlezo.android.tuan800.ui.extendsview.ShopAttendDialog;
import com.fenlezo.android.tuan800.ui.model.ShopAttend;
import com.fenlezo.android.tuan800.ui.model.ShopConverter;
import com.fenlezo.android.tuan800.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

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

    /**
     * Coordinates are in microdegrees (degrees times 1E6), the integer form GeoPoint takes. These
     * starting values are replaced in loadShopFromIntent before the map reads them.
     */
    int latitude = 39975889;
    int longitude = 116379260;

    boolean mapReady = false;
    /**
     * Tip size and offsets are in pixels, chosen by computeLayoutSizes from the screen density.
     */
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
        // The pin's bounds must be set before the overlay draws it. Using the image's own size
        // draws the pin unscaled.
        pinDrawable.setBounds(0, 0, pinDrawable.getIntrinsicWidth(), pinDrawable
                .getIntrinsicHeight());
        computeLayoutSizes();
        // shopAddress stays null when the shop has no address, and the pin is then added with a
        // null title.
        if (!StringUtil.isEmpty(shop.getAddress())) {
            shopAddress = shop.getAddress();
        }

        // 设定精确度与初始居中点
        mapController.setZoom(8);
        // geoPoint comes from loadShopFromIntent, which onCreate calls before this method, so it
        // is already built here.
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
        // The converted shop replaces the raw extra, and every later step reads the converted one.
        shop = ShopConverter.convert(shop);
        // Degrees are scaled to microdegrees and cut toward zero by the int cast, e.g. 39.975889
        // becomes 39975889.
        latitude = (int)(shop.getLatitude() * 1E6);
        longitude = (int)(shop.getLongitude() * 1E6);
        geoPoint = new GeoPoint(latitude, longitude);
    }

    /**
     * 绑定数据
     */
    private void bindShopInfo() {
        titleView.setTitle("", false);
        String leftStr = "";
        if (shop.isFavorite()) {
            leftStr = "";
        }
        TextView tvReturn = titleView.getNavigation1Object();
        tvReturn.setText(leftStr);
        tvReturn.setBackgroundResource(R.drawable.app_register_btn);
        tvReturn.setTextSize(18);
        tvReturn.setTextColor(getResources().getColor(R.color.white));
        tvReturn.setPadding(5, 5, 5, 5);
        tvReturn.setGravity(Gravity.CENTER);
        // Tapping up on the title bar closes the screen.
        titleView.setActionUpListener(new ShopDetailBackListener(this));
        // Name, address and phone are each shown only when non-empty; otherwise the view is set to
        // GONE, so a shop without a phone leaves no tappable dial target.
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
        titleView.setNavigation1ClickListener(new ShopNavigationClickListener(this));

    }

    /**
     * 返回登陆
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one ShopNavigationClickListener uses for the login screen. The
        // result code is not checked, only whether the session now reports a login, so backing out
        // of login runs nothing.
        if (requestCode == 1) {
            boolean flag = Session2.isLogin();
            if (flag) {
                shopLoadTask = new ShopLoadTask();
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
        // Density falls into three buckets. Below 1 (e.g. 0.75) takes the first branch and below
        // 1.5 (e.g. 1.0) takes the second. Anything from 1.5 up (e.g. 2.0) gets 300 by 22 with
        // offsets 16 and 4.
        float scale = getResources().getDisplayMetrics().density;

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

    /** 标题栏返回 */
    static class ShopDetailBackListener implements View.OnClickListener {
        private final ShopListDetailActivity activity;

        ShopDetailBackListener(ShopListDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.finish();
        }
    }

    /**
     * 关注或取消关注商户；成功（或服务器说已是该状态）时翻转本地的关注状态
     */
    class ShopLoadTask extends ShopAttendDialog {
        ShopLoadTask() {
            super(ShopListDetailActivity.this, shop);
        }

        @Override
        public void doStuffWithResult(String result) {
            // "session" and "repeat" are both taken as success. The local follow flag is flipped
            // and the toast text is picked from the new value, so a shop that was followed reports
            // removal. Any other result string is shown to the user as it is.
            if ("session".equals(result) || "repeat".equals(result)) {
                ShopAttend.setShopID(shop);
                shop.setAttend(!shop.getAttend());
                CommonUtils.showToastMessage(context, shop.getAttend() ? "收藏成功!" : "取消收藏成功!");
            } else {
                CommonUtils.showToastMessage(context, result);
            }
        }
    }

    /** 标题栏的关注按钮：已登录直接关注，未登录先登录（返回后在 onActivityResult 里执行） */
    static class ShopNavigationClickListener implements View.OnClickListener {
        private final ShopListDetailActivity activity;

        ShopNavigationClickListener(ShopListDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // A new task is built on every tap and kept in the activity's field before deciding
            // whether to run it or ask for login first.
            activity.shopLoadTask = activity.new ShopLoadTask();
            if (Session2.isLogin()) {
                activity.shopLoadTask.execute(new String[0]);
            } else {
                activity.startActivityForResult(new Intent(activity, UserLoginActivity.class), 1);
            }
        }
    }

    /** 地图上的商户位置，标题是地址 */
    static class ShopOverlay extends ItemizedOverlay<OverlayItem> {
        private final List<OverlayItem> items = new ArrayList<OverlayItem>();

        ShopOverlay(ShopListDetailActivity activity, Drawable pin) {
            // boundCenterBottom sets the pin's bounds so that its bottom centre sits on the geo
            // point.
            super(boundCenterBottom(pin));
        }

        void addPoint(GeoPoint point, String address) {
            items.add(new OverlayItem(point, address, ""));
            // populate makes the overlay read size and createItem again; without it a newly added
            // point would not be drawn.
            populate();
        }

        @Override
        protected OverlayItem createItem(int i) {
            return items.get(i);
        }

        @Override
        public int size() {
            return items.size();
        }

        @Override
        protected boolean onTap(int index) {
            // Tapping a pin focuses it, and returning true stops the tap from reaching the map
            // underneath.
            setFocus(items.get(index));
            return true;
        }
    }

    /** 点电话：打开拨号 */
    static class ShopPhoneClickListener implements View.OnClickListener {
        private final ShopListDetailActivity activity;

        ShopPhoneClickListener(ShopListDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // ACTION_DIAL only opens the dialer with the number filled in; the user still places
            // the call.
            activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + activity.shop.getPhone())));
        }
    }
}
