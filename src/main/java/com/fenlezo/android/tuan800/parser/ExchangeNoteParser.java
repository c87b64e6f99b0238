/*
 * Parses exchange-record JSON into ExchangeNote beans. parser reads a page of records under
 * "objects" and takes a paging hint from "meta". getExchange reads a single record object. Both
 * copy fields through getExchangeNote.
 */
package com.fenlezo.android.tuan800.parser;

import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.beans.ExchangeNote;
import com.fenlezo.android.tuan800.beanwrap.BeanWraper;
import com.fenlezo.android.tuan800.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeNoteParser {

    /**
     * Empty text gives null; any other input gives a non-null wrapper. If a JSONException occurs,
     * for example when "objects" is missing, the assignment to currentBeans is skipped, so the
     * records collected so far are dropped.
     */
    public static BeanWraper<ExchangeNote> parser(String json) {
        if (StringUtil.isEmpty(json)) {
            return null;
        }
        BeanWraper<ExchangeNote> wraper = null;
        List<ExchangeNote> exchangeNotes = new ArrayList<ExchangeNote>();
        
        wraper = new BeanWraper<ExchangeNote>();
        try {
            JSONObject obj = new JSONObject(json);
            
            JSONObject metaObj = obj.optJSONObject("meta");
            
            // When "meta" or its "next" key is absent, hasNext is not assigned. Otherwise it is
            // true when "next" is a non-empty string.
            if (metaObj != null && metaObj.has("next")){
                wraper.hasNext = !StringUtils.isEmpty(metaObj.optString("next"));
            }
            
            JSONArray objectArray = obj.getJSONArray("objects");

            if (objectArray != null && objectArray.length() > 0) {
                for (int i = 0; i < objectArray.length(); i++) {
                    JSONObject jObject = objectArray.getJSONObject(i);
                    ExchangeNote exchangeNote = getExchangeNote(jObject);
                    exchangeNotes.add(exchangeNote);
                }
            }

            wraper.currentBeans = exchangeNotes;

        } catch (JSONException e) {
            LogUtil.e(e);
        }
        return wraper;
    }

    /**
     * Treats the whole text as one record. Text that is empty or not a JSON object gives null.
     */
    public static ExchangeNote getExchange(String json) {
        if (StringUtil.isEmpty(json)) {
            return null;
        }
        ExchangeNote exchangeNote = null;
        try {
            JSONObject obj = new JSONObject(json);

            exchangeNote = getExchangeNote(obj);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return exchangeNote;
    }

    /**
     * Missing keys become 0 for id and use_status, and an empty string for every other field.
     * draw_time, consumer_points and the other values are kept as strings.
     */
    private static ExchangeNote getExchangeNote(JSONObject jobject)
        throws JSONException {
        ExchangeNote exchangeNote = new ExchangeNote();
        exchangeNote.setId(jobject.optInt("id"));
        exchangeNote.setName(jobject.optString("name"));
        exchangeNote.setExchangeTime(jobject.optString("exchange_time"));
        exchangeNote.setDraw_time(jobject.optString("draw_time"));
        exchangeNote.setResourceUri(jobject.optString("resource_uri"));
        exchangeNote.setUseStatus(jobject.optInt("use_status"));
        exchangeNote.setImage(jobject.optString("smalllistimage"));
        exchangeNote.setSendType(jobject.optString("send_type"));
        exchangeNote.setConsumer_points(jobject.optString("consumer_points"));
        exchangeNote.setReceiver_info(jobject.optString("receiver_info"));
        exchangeNote.setVoucher_code(jobject.optString("voucher_code"));
        exchangeNote.setVoucher_expiration_time(jobject
            .optString("voucher_expiration_time"));
        exchangeNote.setDescription(jobject.optString("description"));
        exchangeNote.setInstructions(jobject.optString("instructions"));
        exchangeNote.setMobile(jobject.optString("mobile"));
        exchangeNote.setCardNumber(jobject.optString("card_number"));

        return exchangeNote;
    }

}
