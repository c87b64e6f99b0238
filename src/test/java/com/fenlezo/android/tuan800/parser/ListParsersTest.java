/*
 * Exercises several small parsers with one or two JSON samples each. The tests check the fields
 * mapped into beans and what comes back for empty input, missing fields or text that is not JSON:
 * null from some parsers, an empty list from others, and a default value from the coupon parser.
 */
package com.fenlezo.android.tuan800.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenlezo.android.tuan800.beans.AlmanacBean;
import com.fenlezo.android.tuan800.beans.HotTopic;
import com.fenlezo.android.tuan800.beans.IntegralGain;
import com.fenlezo.android.tuan800.beans.LimitBuyTab;
import com.fenlezo.android.tuan800.beans.News;
import com.fenlezo.android.tuan800.beans.PushMessage;
import com.fenlezo.android.tuan800.beans.ZheCategory;
import com.fenlezo.android.tuan800.ui.model.ClientPayType;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The smaller parsers of the home, message, points, limit-buy, discount and push jobs. */
@RunWith(RobolectricTestRunner.class)
public class ListParsersTest {

	@Test
	public void topicsFromHomeAndPush() {
		HotTopic topic = CompositeParser.parseData("{\"hottopic\":[{\"id\":\"3\",\"type\":\"six\",\"title\":\"周末\","
				+ "\"small_list_image\":\"l.jpg\",\"items\":[{\"title\":\"A\",\"message1\":\"B\",\"deal1\":\"12\"}]},"
				+ "{\"type\":\"other\"}]}").hotTopicList.get(0);
		// The type string six is mapped to the int 2; the second topic, with an unknown type, is
		// parsed but not checked.
		assertEquals(2, topic.getType());
		assertEquals("l.jpg", topic.getImgUrl());
		HotTopic.HotTopicItem item = topic.getItems().get(0);
		assertEquals("A", item.itemTitle);
		// In an item, title becomes itemTitle and message1 becomes title, so the two names swap.
		assertEquals("B", item.title);
		assertEquals("12", item.dealId1);
		List<PushMessage> pushes = PushParser.parserPushMessage("{\"topics\":[{\"id\":\"9\",\"type\":\"topic\","
				+ "\"datetime\":\"2030-01-01 08:00\",\"data\":[{\"rule\":\"1,2\",\"type\":\"deals\"}]}]}");
		assertEquals("1,2", pushes.get(0).getTopicItems().get(0).rule);
		// Empty input gives null rather than an empty list.
		assertNull(PushParser.parserPushMessage(""));
	}

	@Test
	public void messagesAndPointTasks() {
		List<News> news = NewsParser.getNewList("{\"objects\":[{\"id\":\"4\",\"title\":\"到账\",\"status\":0,"
				+ "\"createtime\":\"2030-01-01T08:00:00\"}]}");
		assertEquals("4", news.get(0).getId());
		assertEquals(0, news.get(0).getStatus());
		// A response without an objects key gives an empty list, not null.
		assertTrue(NewsParser.getNewList("{}").isEmpty());
		// "id" and "score" are required: the list stops at the first task without them
		List<IntegralGain> gains = IntegralParser.getGainData("[{\"id\":1,\"score\":5,\"title\":\"签到\","
				+ "\"key\":\"tuan800-sign_in_days\"},{\"id\":2},{\"id\":3,\"score\":1}]");
		assertEquals(1, gains.size());
		assertEquals("tuan800-sign_in_days", gains.get(0).getKey());
	}

	@Test
	public void almanacTabsAndDiscountCategories() {
		List<AlmanacBean> words = AlmanacParser.parseData("{\"words\":[{\"keywords\":\"宜吃火锅\",\"type\":\"deal\","
				+ "\"data\":\"12\"}]}");
		assertEquals("宜吃火锅", words.get(0).getKeywords());
		assertEquals("12", words.get(0).getAdvertisement().getData());
		// An entry without keywords makes the whole result null, not a shorter list.
		assertNull(AlmanacParser.parseData("{\"words\":[{\"type\":\"deal\"}]}"));
		LimitBuyTab tab = LimitBuyTabParser.getLimitBuyTab("{\"objects\":[{\"name\":\"今日\",\"attribute\":\"3\","
				+ "\"url\":\"u\",\"url_v6\":\"v\"}]}").get(0);
		assertEquals("今日", tab.getName());
		assertEquals("3", tab.getAttribute());
		// getNewUrl returns url_v6, not url.
		assertEquals("v", tab.getNewUrl());
		ZheCategory zhe = ZheCategoryParser.getZheCategoryList("{\"objects\":[{\"name\":\"9块9\",\"tagid\":\"1\","
				+ "\"urlname\":\"jiu\"}]}").get(0);
		assertEquals("jiu", zhe.getUrlName());
		assertEquals("1", zhe.getTagId());
	}

	@Test
	public void couponAnswerChoosesTheBuyWay() {
		// select_type is returned as given, and a missing key gives 0.
		assertEquals(2, CouponParser.getSelTypeByCoupon("{\"select_type\":2}"));
		assertEquals(0, CouponParser.getSelTypeByCoupon("{}"));
		// Text that is not JSON falls back to the WAP_CPS type.
		assertEquals(ClientPayType.SupportType.WAP_CPS.getType(), CouponParser.getSelTypeByCoupon("no json"));
	}
}
