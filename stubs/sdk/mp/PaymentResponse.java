// Stand-in for mp.PaymentResponse (Fortumo-style phone payment SDK): reads the payment screen's result; without a
// status in it the payment counts as failed (unpaid).
package mp;

import android.content.Intent;

public class PaymentResponse
{
	public static final int BILLING_STATUS_FAILED = 3;

	private final int billingStatus;

	public PaymentResponse(Intent data)
	{
		billingStatus = data.getIntExtra("billing_status", BILLING_STATUS_FAILED);
	}

	public int getBillingStatus()
	{
		return billingStatus;
	}
}
