// Stand-in for com.appnext.base.Appnext (Appnext SDK): no ad server is reached, so initialising does nothing.
package com.appnext.base;

import android.content.Context;

public final class Appnext
{
	public static void init(Context context)
	{
	}
}
