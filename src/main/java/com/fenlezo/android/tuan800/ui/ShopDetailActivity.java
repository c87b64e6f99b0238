/*
 * Shows one shop's name, address and phone above a map pinned at its coordinates, with a short
 * list of its other deals and a follow toggle in the title bar. onCreate reads the shop from the
 * intent first, because the map setup, the text fields, the deal request and the title label all
 * read mShop or mPoint. OtherDealTask fetches the deal list once, off the main thread. Tapping the
 * address offers installed map apps for a geo URI and falls back to SpotSettingMapActivity. A hint
 * overlay shows until tapped once, a choice kept in preferences, and the back key dismisses it
 * before leaving the screen.
 */
package com.fenlezo.android.tuan800.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mapbar.android.maps.GeoPoint;
import com.mapbar.android.maps.ItemizedOverlay;
import com.mapbar.android.maps.MapController;
import com.mapbar.android.maps.MapView;
import com.mapbar.android.maps.OverlayItem;
import com.fenlezo.android.R;
import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.base.BaseMapActivity;
import com.fenlezo.android.tuan800.beans.Deal;
import com.fenlezo.android.tuan800.beans.Shop;
import com.fenlezo.android.tuan800.beans.Spot;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.parser.DealParser;
import com.fenlezo.android.tuan800.ui.adapters.ArrayListAdapter;
import com.fenlezo.android.tuan800.ui.extendsview.AbstractSimpleListView;
import com.fenlezo.android.tuan800.ui.extendsview.BaseCustomTitleView;
import com.fenlezo.android.tuan800.ui.extendsview.DealSimpleList;
import com.fenlezo.android.tuan800.ui.extendsview.ShopAttendDialog;
import com.fenlezo.android.tuan800.ui.model.ClientPayType;
import com.fenlezo.android.tuan800.ui.model.ShopAttend;
import com.fenlezo.android.tuan800.utils.CommonUtils;
import com.fenlezo.android.tuan800.utils.PhoneUtils;
import com.fenlezo.android.tuan800.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

public class ShopDetailActivity extends BaseMapActivity
{
    private Context            mContext;
    private MapView            mShopMapView;
    private TextView           mShopAddress;
    private TextView           mShopPhone;
    private TextView           mShopNameTv;
    private BaseCustomTitleView mTitleView;
    private DealSimpleList     mDealSimpleList;
    /**
     * Starting coordinates in millionths of a degree; getDateFromIntent overwrites both from the
     * shop before any use.
     */
    private int                mLatitude  = 39975889;
    private int                mLongitude = 116379260;
    private Shop               mShop;
    private OverItemT          mOverlayItem;
    private GeoPoint           mPoint;
    private MapController      mMapController;
    private Drawable           mPin;
    private String             mCityId;
    /**
     * Preference key that holds 1 once the hint overlay has been dismissed.
     */
    private static final String OVERLAY_VISIBLE = "shop_attend_shop_overlay";
    private CancelAttendTask   mCancelAttendTask;

    /**
     * One row of the map-app chooser: the resolved activity's icon and label, plus the package and
     * class used to launch it explicitly.
     */
    class AppInfo
    {
        public Drawable icon;
        public CharSequence label;
        public String packageName;
        public String activityName;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.layer_shop_detail);
        getDateFromIntent();
        initComponent();
        setMapView();
        setContent();
        setTitle();
        setListener();
        // The overlay is made visible, then hidden again when the preference already holds 1, so
        // it appears until the user's first tap.
        findViewById(R.id.img_shop_detail_overlay).setVisibility(View.VISIBLE);
        if (PreferencesUtils.getInt(OVERLAY_VISIBLE) == 1)
            findViewById(R.id.img_shop_detail_overlay).setVisibility(View.GONE);
    }

    private void setMapView()
    {
        mShopMapView = (MapView) findViewById(R.id.shop_detail_mapview);
        // Runs after getDateFromIntent, because the map centre and the pin overlay both use
        // mPoint.
        mMapController = mShopMapView.getController();
        // create a drawable for pushpin image. it must be set bounds for it!
        mPin = this.getResources().getDrawable(R.drawable.app_pin_green);
        mPin.setBounds(0, 0, mPin.getIntrinsicWidth(), mPin.getIntrinsicHeight());
        // set initial zoom level
        mMapController.setZoom(8);
        // set center of the map view
        mMapController.setCenter(mPoint);
        mOverlayItem = new OverItemT(mPin);
        mShopMapView.getOverlays().add(mOverlayItem);
    }

    private void setContent()
    {
        mShopAddress.setText(mShop.getAddress());
        mShopPhone.setText(mShop.getTel());
        mShopNameTv.setText(mShop.getName());
        // Starts the background fetch of the shop's other deals; initComponent must have run so
        // the list view exists when the fetch finishes.
        new OtherDealTask().execute();
    }

    private void initComponent()
    {
        mTitleView = (BaseCustomTitleView) this.findViewById(R.id.title_shop_detail_id);
        mShopNameTv = (TextView) this.findViewById(R.id.tv_detail_shop_name);
        mShopAddress = (TextView) this.findViewById(R.id.tv_detail_shop_adress);
        mShopPhone = (TextView) this.findViewById(R.id.tv_detail_shop_phone);
        mDealSimpleList = (DealSimpleList) findViewById(R.id.v_deal_simple_list);
    }

    public void getDateFromIntent()
    {
        Intent intent = getIntent();
        mShop = (Shop) intent.getSerializableExtra("shop");
        mShop = ShopAttend.getAttend(mShop);
        // The city arrives under "city_id", the key that invoke writes.
        mCityId = intent.getStringExtra("city_id");
        // Degrees become integer millionths for GeoPoint, so 39.975889 becomes 39975889; the cast
        // drops any further fraction toward zero.
        mLatitude = (int) (mShop.getLatitude() * 1E6);
        mLongitude = (int) (mShop.getLongitude() * 1E6);
        mPoint = new GeoPoint(mLatitude, mLongitude);
    }

    private void setListener()
    {
        mShopPhone.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Dials only when the shop has a non-empty phone number.
                if (!StringUtil.isEmpty(mShop.getTel()))
                {
                    PhoneUtils.phoneCall(mContext, mShop.getTel());
                }
            }
        });
        mShopAddress.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                invokeMap();
            }
        });

        mDealSimpleList.setOnItemClickListener(new AbstractSimpleListView.OnItemClickListener()
        {
            @Override
            public void onItemClick(int pos, Object data)
            {
                Deal deal = (Deal) data;
                Intent intent = new Intent(mContext, DealDetailActivity.class);
                intent.putExtra("dealId", deal.getId() + "");
                mContext.startActivity(intent);
            }
        });
        findViewById(R.id.img_shop_detail_overlay).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                findViewById(R.id.img_shop_detail_overlay).setVisibility(View.GONE);
                // Storing 1 keeps the overlay hidden on later visits, as checked in onCreate.
                PreferencesUtils.putInt(OVERLAY_VISIBLE, 1);
            }
        });

    }

    private void setTitle()
    {
        mTitleView.setTitle("商家信息", false);
        // The label starts from the follow flag of the shop returned by ShopAttend.getAttend;
        // CancelAttendTask later flips it by comparing the label text.
        String titleText = mShop.getAttend() ? "取消关注" : "关注";
        TextView mangeShop = mTitleView.getNavigation1Object();
        mangeShop.setText(titleText);
        mangeShop.setBackgroundResource(R.drawable.app_register_btn);
        mangeShop.setTextSize(14);
        mangeShop.setTextColor(getResources().getColor(R.color.white));
        mangeShop.setPadding(5, 2, 5, 2);
        mangeShop.setGravity(17);
        mTitleView.setActionUpListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                ShopDetailActivity.this.finish();
            }
        });
        
        mTitleView.setNavigation1ClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The task is built before the login check. When no session exists, the login
                // screen returns through onActivityResult with request code 1, which builds a
                // fresh task.
                mCancelAttendTask = new CancelAttendTask(ShopDetailActivity.this, mShop);
                if (Session2.isLogin()) {
                    mCancelAttendTask.execute();
                } else {
                    startActivityForResult(new Intent(ShopDetailActivity.this, UserLoginActivity.class), 1);
                }
            }
        });
    }

    public static void invoke(Context context, Shop shop, String cityId)
    {
        if (shop == null)
        {
            return;
        }
        else
        {
            Intent shopIntent = new Intent(context, ShopDetailActivity.class);
            shopIntent.putExtra("shop", shop);
            shopIntent.putExtra("city_id", cityId);
            context.startActivity(shopIntent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        // Request code 1 matches the login launch from the title button. The result code is
        // ignored and the session is checked again, so a cancelled login leaves the follow state
        // alone.
        if (requestCode == 1) {
            if(Session2.isLogin()){
                mCancelAttendTask = new CancelAttendTask(ShopDetailActivity.this, mShop);
                mCancelAttendTask.execute();
            }
        }
    };

    class CancelAttendTask extends ShopAttendDialog {
        public CancelAttendTask(Context context, Shop shop) {
            super(context, shop);
        }

        @Override
        public void doStuffWithResult(String result) {
            // The result "session" marks success. The toast repeats the current label plus 成功, the
            // label flips between 关注 and 取消关注, and ShopAttend.setShopID records the shop before
            // its follow flag is inverted. Other results are shown as a toast. Unlike the deal
            // list screen, no activity result is set.
            if (result.equals("session")) {
                String titleRight = mTitleView.getNavigation1Object().getText().toString();
                CommonUtils.showToastMessage(ShopDetailActivity.this, titleRight+"成功");
                mTitleView.getNavigation1Object().setText(titleRight.equals("关注") ? "取消关注" : "关注");
                ShopAttend.setShopID(mShop);
                mShop.setAttend(mShop.getAttend()==true?false:true);
            } else {
                CommonUtils.showToastMessage(ShopDetailActivity.this, result);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the hint overlay is visible, back only hides it and the event is consumed;
        // otherwise the default back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK&&findViewById(R.id.img_shop_detail_overlay).getVisibility() == View.VISIBLE) {
            findViewById(R.id.img_shop_detail_overlay).setVisibility(View.GONE);
            return  true;
        }
        return super.onKeyDown(keyCode, event);
    }

    class OtherDealTask extends AsyncTask<Void, Void, List<Deal>>
    {
        @Override
        protected List<Deal> doInBackground(Void... params)
        {
            // Fetches and parses synchronously on the background thread. Any exception is printed
            // and yields null, which onPostExecute hands to the list unchanged.
            try
            {
                String url = getUrl();
                String result = ServiceManager.getNetworkService().getSync(url);
                List<Deal> deas = DealParser.parserDeal(result);
                return deas;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<Deal> deals)
        {
            super.onPostExecute(deals);
            // Runs on the main thread, so the list view can be updated here.
            mDealSimpleList.setDeals(deals);
        }
    }

    private String getUrl()
    {
        String url = NetworkConfig.getNetConfig().DEAL_LIST_URL;
        url += "shopId=" + mShop.getId();
        url += "&cityId=" + mCityId;
        // Same query shape as the deal list screen, but with the CHANNEL_DAIGOU support type and
        // no separator before shopId.
        url += "&support_type=" + ClientPayType.SupportType.CHANNEL_DAIGOU.toString();
        return url;
    }

    /**
     * Map overlay holding a single pin at mPoint. createItem returns that one item for any index,
     * and size reports 1 once it exists.
     */
    class OverItemT extends ItemizedOverlay<OverlayItem>
    {
        private OverlayItem item = null;

        public OverItemT(Drawable drawable)
        {
            super(boundCenterBottom(drawable));
            item = new OverlayItem(mPoint, "", "");
            // populate runs after item is assigned, so the overlay reads one item rather than
            // zero.
            populate();
        }

        @Override
        protected OverlayItem createItem(int i)
        {
            return item;
        }

        @Override
        public int size()
        {
            return item == null ? 0 : 1;
        }
    }

    private void invokeMap()
    {
        // fall back to the built-in map when no installed map app handles the location
        if (!invokeInstallMap(mShop.getLatitude(), mShop.getLongitude(), mShop.getName()))
        {
            // Without an installed map app, the built-in map screen gets a Spot with the same
            // millionth-degree conversion and the shop name as its address.
            Spot s = new Spot();
            s.latitude = (int) (mShop.getLatitude() * 1E6);
            s.longitude = (int) (mShop.getLongitude() * 1E6);
            s.address = mShop.getName();
            Intent intent = new Intent(this, SpotSettingMapActivity.class);
            intent.putExtra("SPOT_KEY", s);
            mContext.startActivity(intent);
        }
    }

    private boolean invokeInstallMap(double dLatitude, double dLongitude, final String addr)
    {
        // For latitude 39.97, longitude 116.37 and the name Cafe, the URI is
        // geo:39.97,116.37?q=39.97,116.37(Cafe); the query repeats the point with the name in
        // parentheses as a label.
        final String uri = "geo:" + dLatitude + "," + dLongitude + "?q=" + dLatitude + ","
                + dLongitude + "(" + addr + ")";

        Uri locationUri = Uri.parse(uri);
        final Intent intent = new Intent(android.content.Intent.ACTION_VIEW, locationUri);
        final List<AppInfo> list = this.getApps(mContext, intent);

        // Returns true as soon as the chooser is shown, whatever the user then picks, so invokeMap
        // only falls back when no app resolved the intent.
        if (list != null && list.size() > 0)
        {
            AppsAdapter adapter = new AppsAdapter(mContext);
            adapter.setList((ArrayList<AppInfo>) list);

            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle("请选择");
            builder.setAdapter(adapter, new DialogInterface.OnClickListener()
            {

                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    intent.addFlags(0);
                    // Naming the chosen package and activity makes the shared intent explicit, so
                    // it launches that app directly.
                    intent.setClassName(list.get(which).packageName, list.get(which).activityName);
                    startActivity(intent);
                }

            });

            builder.show();
            return true;
        }

        return false;
    }

    public List<AppInfo> getApps(Context context, Intent intent)
    {
        PackageManager pm = context.getPackageManager();

        // just check if the application to handle this activity
        List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);

        List<AppInfo> appList = new ArrayList<ShopDetailActivity.AppInfo>();

        // Entries without activity info are skipped because the launch needs their package and
        // class names. The result is an empty list rather than null when nothing qualifies.
        for (ResolveInfo ri : list)
        {
            ActivityInfo ac = ri.activityInfo;

            if (ac != null)
            {
                AppInfo info = new AppInfo();
                info.icon = ri.loadIcon(pm);
                info.label = ri.loadLabel(pm);
                info.packageName = ac.packageName;
                info.activityName = ac.name;

                appList.add(info);
            }
        }

        return appList;

    }

    class AppsAdapter extends ArrayListAdapter<AppInfo>
    {

        public AppsAdapter(Context context)
        {
            super(context);
        }

        @Override
        public View getView(int index, View v, ViewGroup parent)
        {
            // A new row is inflated on every call and the recycled view passed in is not reused.
            // The icon and label come from the AppInfo at the same index.
            v = LayoutInflater.from(mContext).inflate(R.layout.list_item_maps, null);
            ((ImageView) v.findViewById(R.id.img_icon)).setImageDrawable(mList.get(index).icon);
            ((TextView) v.findViewById(R.id.tv_name)).setText(mList.get(index).label);
            return v;
        }
    }

}
