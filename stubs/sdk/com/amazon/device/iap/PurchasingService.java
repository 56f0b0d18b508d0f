// Stand-in for com.amazon.device.iap.PurchasingService (Amazon In-App Purchasing v2): there is no Amazon Appstore
// here, so every request is answered NOT_SUPPORTED (on the main thread): nothing is ever bought.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.Set;

public final class PurchasingService
{
	/**
	 * Fixed to false here; the real service reports whether the app runs in the sandbox.
	 */
	public static final boolean IS_SANDBOX_MODE = false;

	private static final Handler handler = new Handler(Looper.getMainLooper());
	/** No user is logged in to an Appstore. */
	private static final UserData NO_USER = new UserData(null, null);
	private static PurchasingListener listener;

	private PurchasingService()
	{
	}

	/**
	 * The context is ignored and only the listener is kept.
	 */
	public static void registerListener(Context context, PurchasingListener purchasingListener)
	{
		listener = purchasingListener;
	}

	public static RequestId getUserData()
	{
		final RequestId requestId = new RequestId();
		answer(new Runnable()
		{
			@Override
			public void run()
			{
				listener.onUserDataResponse(new UserDataResponse(requestId, UserDataResponse.RequestStatus.NOT_SUPPORTED, NO_USER));
			}
		});
		return requestId;
	}

	/**
	 * The skus are ignored, so no product and no unavailable sku is ever reported.
	 */
	public static RequestId getProductData(Set<String> skus)
	{
		final RequestId requestId = new RequestId();
		answer(new Runnable()
		{
			@Override
			public void run()
			{
				listener.onProductDataResponse(new ProductDataResponse(ProductDataResponse.RequestStatus.NOT_SUPPORTED));
			}
		});
		return requestId;
	}

	public static RequestId purchase(String sku)
	{
		final RequestId requestId = new RequestId();
		answer(new Runnable()
		{
			@Override
			public void run()
			{
				listener.onPurchaseResponse(new PurchaseResponse(requestId, PurchaseResponse.RequestStatus.NOT_SUPPORTED, NO_USER));
			}
		});
		return requestId;
	}

	public static RequestId getPurchaseUpdates(boolean reset)
	{
		final RequestId requestId = new RequestId();
		answer(new Runnable()
		{
			@Override
			public void run()
			{
				listener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(requestId, PurchaseUpdatesResponse.RequestStatus.NOT_SUPPORTED, NO_USER));
			}
		});
		return requestId;
	}

	/** Nothing was bought, so there is nothing to fulfil. */
	public static void notifyFulfillment(String receiptId, FulfillmentResult result)
	{
	}

	private static void answer(Runnable response)
	{
		if (listener != null)
			handler.post(response);
	}
}
