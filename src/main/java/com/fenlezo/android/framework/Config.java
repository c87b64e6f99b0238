/*
 * Loads app-wide settings from two bundled asset XML files into public static fields, replacing
 * the defaults declared here. init reads config.xml first and partner.xml second. Each file goes
 * through a namespace-aware SAX parser and a handler that writes the fields as each element
 * starts. The config pass also fills the ui and event maps, then hands them with the analytics
 * URLs to Analytics.init once parsing ends, whether or not it succeeded. Callers must run init
 * before reading these fields, or they see the defaults.
 */
package com.fenlezo.android.framework;

import android.content.res.AssetManager;

import com.fenlezo.android.framework.analytics.Analytics;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.framework.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class Config {
	/**
	 * 客户端标示
	 */
	public static String CLIENT_TAG = "tuan800";

	/**
	 * 渠道标示
	 */
	public static String PRODUCT_TAG = CLIENT_TAG;
	
	/**
	 * Default partner id, replaced by the id attribute of a partner element in partner.xml when
	 * that attribute is given.
	 */
	public static String PARTNER_ID = "0b2e3f";  
	
	public static String SHOW_ZIFEI = "0"; 
	
	public static String UMENG = "0"; 
	/**
	 * 默认编码
	 */
	public static final String DEFAULT_ENCODE = "UTF-8";

	/**
	 * 远程版本检测地址
	 */
	public static String REMOTE_VERSION_URL = "";

	/**
	 * update数据类型
	 */
	public static String REMOTE_DATA_TYPE = "";

	/**
	 * 是否开启日志错误反馈
	 */
	public static boolean LOG_ERR_FEED = false;

	/**
	 * 是否开启日志 ；true时关闭
	 */
	public static boolean LOG_CLOSED = true;

	/**
	 * 默认日志tag
	 */
	public static String LOG_TAG = "tuan800_android";

	/**
	 * 默认数据库
	 */
	public static String DEFAULT_DATABASE = "tuan800";

	/**
	 * 分析地址
	 */
	private static String ANALYTICS_INFO_URL;

	/**
	 * 分析日志地址
	 */
	private static String ANALYTICS_LOG_URL;

	// UI.class event-tag的一一对应表
	private static Map<String, String> uiMap;
	/**
	 * Maps event name to event tag. This map and uiMap are recreated at the start of each
	 * readConfigXml, so a second init drops earlier entries.
	 */
	private static Map<String, String> eventsMap;

	/**
	 * 支付插件的asset资源文件名
	 */
	public static String ALIPAY_PLUGIN_NAME = "alipay_plugin.apk";

	/**
	 * 订单生成
	 */
	public static String PAY_CREATE_URL;
	
	/**
	 * 支付地址
	 */
	public static String PAY_URL;
	
	/**
	 * Holds one of the two LOCATION_ constants below, chosen by the location element's
	 * location-source attribute.
	 */
	public static int LOCATION_SOURCE = 0;
	
	public static int ADDRESS_SOURCE = 0;
	
	public static final int LOCATION_TUAN800 = 0;
	public static final int LOCATION_MAPBAR = 1;

	/**
	 * 闹铃轮询间隔
	 */
	public static long POLLING_INTERVAL;

	/**
	 * 闹铃广播轮询 receiver的name
	 */
	public static String ALARM_POLLING_NAME;

	/**
	 * 初始化应用配置
	 */
	public static void init() {
		AssetManager am = Application.getInstance().getAssets();
		try {
			// Open and parse errors are caught inside each reader, so only a failing close reaches
			// the catch below. If closing config.xml fails, partner.xml is not read.
			readConfigXml(am);
			readPartnerXml(am);
		} catch (IOException e) {
			LogUtil.e(e);
		}
	}
	
	private static void readConfigXml(AssetManager am) throws IOException {
		// The maps must exist before parsing, because the handler puts into them directly.
		uiMap = new HashMap<String, String>();
		eventsMap = new HashMap<String, String>();
		InputStream in = null;
		try {
			in = am.open("config.xml");
			SAXParser sp = newSAXParser();
			sp.parse(in, new ConfigXmlHandler());
		} catch (IOException e) {
			LogUtil.e(e);
		} catch (Exception e) {
			LogUtil.e(e);
		} finally {
			if (null != in) {
				in.close();
			}
		}
		
		// Runs even when config.xml is missing or malformed. In that case the maps may be empty
		// and the URLs may be null.
		Analytics.init(eventsMap, uiMap, ANALYTICS_INFO_URL, ANALYTICS_LOG_URL);
	}
	
	private static void readPartnerXml(AssetManager am) throws IOException {
		InputStream in = null;
		try {
			in = am.open("partner.xml");
			SAXParser sp = newSAXParser();
			sp.parse(in, new PartnerXmlHandler());
		} catch (IOException e) {
			LogUtil.e(e);
		} catch (Exception e) {
			LogUtil.e(e);
		} finally {
			if (null != in) {
				in.close();
			}
		}
	}

	// Namespace-aware, so the handlers get the element names as localName (a plain JDK parser
	// leaves localName empty).
	private static SAXParser newSAXParser() throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		return factory.newSAXParser();
	}

	private static class PartnerXmlHandler extends DefaultHandler{
		
		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			// The current field value is passed as the fallback, so a partner element without
			// zifei keeps SHOW_ZIFEI at "0".
			if ("partner".equalsIgnoreCase(localName)) {
				PARTNER_ID = StringUtil.getValueOrDefault(
						attributes.getValue("id"), PARTNER_ID);
				SHOW_ZIFEI = StringUtil.getValueOrDefault(
						attributes.getValue("zifei"), SHOW_ZIFEI);
				UMENG = StringUtil.getValueOrDefault(
						attributes.getValue("umeng"), UMENG);
			} 
		}
		
	}
	
	private static class ConfigXmlHandler extends DefaultHandler {
		IExternalSaxParser externalSaxParser;
		/**
		 * True only between an alipay start tag and its end tag, so only an apk element nested in
		 * alipay sets ALIPAY_PLUGIN_NAME.
		 */
		boolean inAliPay = false;
		String externalParserTag;
		String preTag;
		
		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			if ("config".equalsIgnoreCase(localName)) {
				CLIENT_TAG = StringUtil.getValueOrDefault(
						attributes.getValue("client-tag"), CLIENT_TAG);
				PRODUCT_TAG = StringUtil.getValueOrDefault(
						attributes.getValue("product-tag"), PRODUCT_TAG);
			} else if ("database".equalsIgnoreCase(localName)) {
				DEFAULT_DATABASE = StringUtil.getValueOrDefault(
						attributes.getValue("name"), DEFAULT_DATABASE);
			} else if ("analytics".equalsIgnoreCase(localName)) {
				// These attributes are assigned with no fallback, so a missing attribute stores
				// null.
				ANALYTICS_INFO_URL = attributes.getValue("info-url");
				ANALYTICS_LOG_URL = attributes.getValue("log-url");
			} else if ("ui".equalsIgnoreCase(localName)) {
				String className = attributes.getValue("class");
				String uiName = attributes.getValue("name");
				if (!StringUtil.isEmpty(className)
						&& !StringUtil.isEmpty(uiName)) {
					// Skips entries where either value is empty. A repeated class keeps the last
					// name seen.
					uiMap.put(className, uiName);
				}
			} else if ("event".equalsIgnoreCase(localName)) {
				String eventName = attributes.getValue("name");
				String eventTag = attributes.getValue("tag");
				if (!StringUtil.isEmpty(eventName)
						&& !StringUtil.isEmpty(eventTag)) {
					eventsMap.put(eventName, eventTag);
				}
			} else if ("update".equalsIgnoreCase(localName)) {
				REMOTE_VERSION_URL = attributes.getValue("remote-version-url");
				REMOTE_DATA_TYPE = attributes.getValue("data-type");
			} else if ("pay".equalsIgnoreCase(localName)) {
				PAY_CREATE_URL = attributes
						.getValue("create-url");
				PAY_URL = attributes.getValue("pay-url");
			} else if ("alipay".equalsIgnoreCase(localName)) {
				inAliPay = true;
			} else if ("apk".equalsIgnoreCase(localName)) {
				if (inAliPay) {
					ALIPAY_PLUGIN_NAME = attributes.getValue("asset");
				}
			} else if ("log".equalsIgnoreCase(localName)) {
				// Falls back to CLIENT_TAG as set so far in document order. For example, config
				// client-tag="abc" followed by a log element without tag gives LOG_TAG "abc".
				LOG_TAG = StringUtil.getValueOrDefault(
						attributes.getValue("tag"), CLIENT_TAG);

				// Only "false", in any case, turns logging on. A missing or other value leaves
				// LOG_CLOSED as it was.
				if ("false".equalsIgnoreCase( // 默认关闭日志
						attributes.getValue("closed"))) {
					LOG_CLOSED = false;
				}

				if ("true".equalsIgnoreCase( // 默认不开启日志错误反馈
						attributes.getValue("feed"))) {
					LOG_ERR_FEED = true;
				}
			} else if ("location".equalsIgnoreCase(localName)) {
				String locationSource = attributes.getValue("location-source");
				// A missing or unrecognised value leaves the source unchanged.
				if ("tuan800".equalsIgnoreCase(locationSource)) {
					LOCATION_SOURCE = LOCATION_TUAN800;
				} else if ("mapbar".equalsIgnoreCase(locationSource)) {
					LOCATION_SOURCE = LOCATION_MAPBAR;
				}
				
				String addressSource = attributes.getValue("address-source");
				if ("tuan800".equalsIgnoreCase(addressSource)) {
					ADDRESS_SOURCE = LOCATION_TUAN800;
				} else if ("mapbar".equalsIgnoreCase(addressSource)) {
					ADDRESS_SOURCE = LOCATION_MAPBAR;
				}
			} else if ("alarm-push".equalsIgnoreCase(localName)) {
				ALARM_POLLING_NAME = attributes.getValue("push-polling");
				// A missing or non-numeric interval makes parseLong throw out of startElement.
				// That ends the whole parse, and readConfigXml logs the error.
				POLLING_INTERVAL = Long.parseLong(attributes
						.getValue("interval"));
			}

			// 外部解析器
			String externalParserClassName = attributes
					.getValue("external-parser");
			// Any element may carry external-parser. The class is loaded by name and built through
			// its no-argument constructor. If loading fails, the error is logged,
			// externalParserTag is still set, and any earlier parser stays active.
			if (!StringUtil.isEmpty(externalParserClassName)) {
				externalParserTag = localName;
				try {
					Class exClass = Class.forName(externalParserClassName);
					externalSaxParser = (IExternalSaxParser) exClass
							.newInstance();
				} catch (Exception e) {
					LogUtil.e(e);
				}

			}

			// The parser receives the element that declared it and every later start tag,
			// including nested ones, until endElement clears it.
			if (null != externalSaxParser) {
				externalSaxParser.parseTag(uri, localName, name, attributes);
			}

			preTag = localName;
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			preTag = null;
			if ("alipay".equalsIgnoreCase(localName)) {
				inAliPay = false;
			}
			// The match is case-insensitive by name only, so a nested element with the same name
			// as the declaring one ends delegation early.
			if (!StringUtil.isEmpty(externalParserTag)
					&& externalParserTag.equalsIgnoreCase(localName)) {
				externalParserTag = null;
				externalSaxParser = null;
			}
		}

	}

	/**
	 * Implementations need a public no-argument constructor, since ConfigXmlHandler creates them
	 * reflectively. They receive the raw SAX start-tag arguments.
	 */
	public static interface IExternalSaxParser {
		public void parseTag(String uri, String localName, String name,
				Attributes attributes);
	}
}
