/*
 * Keeps a shop's attended flag in step with the saved attention shop ids. getAttend sets the flag
 * true only for a logged-in user whose list holds the shop's id. setShopID toggles the id's
 * membership based on the current flag and leaves the flag itself unchanged.
 */
package com.fenlezo.android.tuan800.ui.model;

import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.android.tuan800.beans.Shop;
import com.fenlezo.android.tuan800.config.Settings;

public class ShopAttend {

    public static Shop getAttend(Shop mShop){
        if(Session2.isLogin()){
            for(String shopID : Settings.getAttentionShopIds()){
                if(shopID.equals(mShop.getId())){
                    mShop.setAttend(true);
                    return mShop;
                }
            }
        }
        mShop.setAttend(false);
        return mShop;
    }

    public static void setShopID(Shop shop){
        if(shop.getAttend()) {
            Settings.getAttentionShopIds().remove(shop.getId());
        } else {
            Settings.getAttentionShopIds().add(shop.getId());
        }
    }
}
