package com.fenlezo.android.tuan800.ui.model;

/**
 * 客户端支持的购买方式
 */
public class ClientPayType {

	/**
	 * getType() 与服务器的 selectedType / select_type / daiGouType 比较；
	 * toString() 作为 supportType 参数发给服务器。
	 */
	public enum SupportType {
		AUTO_DAIGOU(0), MANUAL_DAIGOU(1), CHANNEL_ZHIGOU(2), CHANNEL_DAIGOU(3), WAP_CPS(4);

		private final int mType;

		SupportType(int type) {
			mType = type;
		}

		public int getType() {
			return mType;
		}
	}
}
