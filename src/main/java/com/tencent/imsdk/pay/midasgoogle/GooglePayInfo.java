/*
 * Groups the JSON-mapped data holders for Google payment requests and responses. Each nested class
 * extends JsonSerializable, and @JsonProp ties every field to a JSON key, which can differ from
 * the field name. The constructors that take a String or JSONObject hand parsing to
 * JsonSerializable and may throw JSONException. The no-arg constructors only set defaults.
 */
package com.tencent.imsdk.pay.midasgoogle;

import com.tencent.imsdk.IMErrorMsg;
import com.tencent.imsdk.tool.json.JsonProp;
import com.tencent.imsdk.tool.json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePayInfo {

	/**
	 * Carries the payment request fields; every field is a String, including ones holding ids or
	 * codes.
	 */
	public static class IMMidasPayRequestInfo extends JsonSerializable{
		@JsonProp(name="offerId")
		public String offerId;

		@JsonProp(name="openId")
		public String openId;
		
		@JsonProp(name="openKey")
		public String openKey;
		
		@JsonProp(name="sessionId")
		public String sessionId;
		
		@JsonProp(name="sessionType")
		public String sessionType;
		
		@JsonProp(name="zoneId")
		public String zoneId;
		
		@JsonProp(name="pf")
		public String pf;
		
		@JsonProp(name="pfKey")
		public String pfKey;
		
		@JsonProp(name="drmInfo")
		public String drmInfo;
		
		@JsonProp(name="resId")
		public String resId;
		
		@JsonProp(name="productid")
		public String productid;
		
		@JsonProp(name="buyGameOrGoodsOrMonth")
		public String buyGameOrGoodsOrMonth;
		
		@JsonProp(name="currency_type")
		public String currency_type;
		
		@JsonProp(name="country")
		public String country;
		
		@JsonProp(name="payChannel")
		public String payChannel;
		
		@JsonProp(name="iChannel")
		public String iChannel;
		
		@JsonProp(name="extras")
		public String extras;
		
		/**
		 * Defaults to "" in the no-arg constructor, unlike the other request fields, which start as null.
		 */
		@JsonProp(name="userExtend")
		public String userExtend;

		public IMMidasPayRequestInfo() {
			this.userExtend = "";
			
		}
		
		public IMMidasPayRequestInfo(String jsonString) throws JSONException {
			super(jsonString);
		}

		public IMMidasPayRequestInfo(JSONObject json) throws JSONException {
			super(json);
		}
	}
	
	/**
	 * Holds a payment result. Several fields map to JSON keys with different names: resultCode to
	 * "retCode", billno to "retBillNo" and resultInerCode to "innerCode".
	 */
	public static class IMMidasPayResponseInfo extends JsonSerializable {
		@JsonProp(name = "retCode")
		public int resultCode;

		@JsonProp(name = "retMsg")
		public String resultMsg;

		@JsonProp(name = "imsdkRetCode")
		public int imsdkRetCode;

		@JsonProp(name = "imsdkRetMsg")
		public String imsdkRetMsg;
		
		@JsonProp(name = "thirdRetCode")
		public int thirdRetCode;
		
		@JsonProp(name = "thirdRetMsg")
		public String thirdRetMsg;
		
		@JsonProp(name = "payState")
		public int payState;
		
		@JsonProp(name = "provideState")
		public int provideState;
		
		//支付流水号
		@JsonProp(name = "retBillNo")
		public int billno;
		
		//充值金额
		@JsonProp(name = "realSaveNum")
		public int realSaveNum;
		
		//支付渠道值
		@JsonProp(name = "payChannel")
		public int payChannel;
		
		//透传字段
		@JsonProp(name = "extendInfo")
		public String extendInfo;

		@JsonProp(name = "payReserve1")
		public String payReserve1;
		
		@JsonProp(name = "payReserve2")
		public String payReserve2;
		
		@JsonProp(name = "payReserve3")
		public String payReserve3;
		
		@JsonProp(name = "innerCode")
		public int resultInerCode;
		
		/**
		 * Sets the IMSDK and third-party codes to -1 with empty messages; resultCode and the other
		 * fields keep Java defaults of 0 or null.
		 */
		public IMMidasPayResponseInfo() {
			this.imsdkRetCode = -1;
			this.imsdkRetMsg = "";
			this.thirdRetCode = -1;
			this.thirdRetMsg = "";
			
		}

		/**
		 * Calling this() first keeps thirdRetMsg at "", while imsdkRetMsg is looked up from the
		 * code; resultMsg stays null.
		 */
		public IMMidasPayResponseInfo(int retCode, int imsdkRetCode, int thirdRetCode) {
			this();
			this.resultCode = retCode;
			this.imsdkRetCode = imsdkRetCode;
			this.imsdkRetMsg = IMErrorMsg.getMessageByCode(imsdkRetCode);
			this.thirdRetCode = thirdRetCode;
		}

		/**
		 * This constructor does not call this(), so the -1 defaults never apply, and fields other
		 * than these six keep Java's 0 or null.
		 */
		public IMMidasPayResponseInfo(int retCode,String retMsg, int imsdkRetCode, String imsdkRetMsg, int thirdRetCode, String thirdRetMsg) {
			this.resultCode = retCode;
			this.resultMsg = retMsg;
			this.imsdkRetCode = imsdkRetCode;
			this.imsdkRetMsg = imsdkRetMsg;
			this.thirdRetCode = thirdRetCode;
			this.thirdRetMsg = thirdRetMsg;
		}

		/**
		 * The parsing constructors also skip the no-arg defaults; field values come from
		 * JsonSerializable parsing.
		 */
		public IMMidasPayResponseInfo(String jsonString) throws JSONException {
			super(jsonString);
		}

		public IMMidasPayResponseInfo(JSONObject json) throws JSONException {
			super(json);
		}
	}
	
	/**
	 * Carries a single productid, the key used for a product lookup request.
	 */
	public static class IMMidasGoogleGetProductRequestInfo extends JsonSerializable{
        @JsonProp(name="productid")
        public String productid;

        public IMMidasGoogleGetProductRequestInfo() {

        }

        public IMMidasGoogleGetProductRequestInfo(String jsonString) throws JSONException {
            super(jsonString);
        }

        public IMMidasGoogleGetProductRequestInfo(JSONObject json) throws JSONException {
            super(json);
        }
	}
}
