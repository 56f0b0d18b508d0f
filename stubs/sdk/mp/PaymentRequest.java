// Stand-in for mp.PaymentRequest (Fortumo-style phone payment SDK): the intent for the payment screen; no payment
// screen is installed here, so nothing is paid (see PaymentResponse).
package mp;

import android.content.Context;
import android.content.Intent;

public class PaymentRequest
{
	private final String serviceId, displayString, productName;
	private final int type, icon;

	private PaymentRequest(PaymentRequestBuilder builder)
	{
		serviceId = builder.serviceId;
		displayString = builder.displayString;
		productName = builder.productName;
		type = builder.type;
		icon = builder.icon;
	}

	public Intent toIntent(Context context)
	{
		return new Intent("mp.PAYMENT").putExtra("service_id", serviceId).putExtra("display_string", displayString)
				.putExtra("product_name", productName).putExtra("type", type).putExtra("icon", icon);
	}

	public static class PaymentRequestBuilder
	{
		private String serviceId, displayString, productName;
		private int type, icon;

		/** The secret signs requests to the payment server, which is not reached from here. */
		public PaymentRequestBuilder setService(String serviceId, String secret)
		{
			this.serviceId = serviceId;
			return this;
		}

		public PaymentRequestBuilder setDisplayString(String displayString)
		{
			this.displayString = displayString;
			return this;
		}

		public PaymentRequestBuilder setProductName(String productName)
		{
			this.productName = productName;
			return this;
		}

		public PaymentRequestBuilder setType(int type)
		{
			this.type = type;
			return this;
		}

		public PaymentRequestBuilder setIcon(int icon)
		{
			this.icon = icon;
			return this;
		}

		public PaymentRequest build()
		{
			return new PaymentRequest(this);
		}
	}
}
