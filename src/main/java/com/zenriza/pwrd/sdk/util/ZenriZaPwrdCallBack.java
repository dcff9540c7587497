package com.zenriza.pwrd.sdk.util;

import com.zenriza.pwrd.sdk.util.bean.Response;

/**
 * The callbacks through which the platform SDK reports sign-in, sign-out, payment and server
 * results.
 */
public class ZenriZaPwrdCallBack {

	/**
	 * Each outcome reaches the caller through one method of these interfaces; none returns a
	 * value.
	 */
	public interface ZenriZaPwrdLoginCallBack {
		void fastLoginSuccess();
		void fastLoginFail();
	}

	public interface ZenriZaPwrdInterfaceLoginOutCallBack {
		void loginOut();
	}

	public interface ZenriZaPwrdPayCallBack {
		void paySuccess();
		void parError();
		void payCancel();
	}

	public interface ZenriZaPwrdAuCallBack {
		/**
		 * Only the fields this call fills are set in response.
		 */
		void result(Response response);
	}
}
