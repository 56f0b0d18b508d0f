// Stand-in for com.amazon.geo.mapsv2.pvt.PrimitiveBase (Amazon Maps API v2 internals, base of the project's
// pvt/MapOptionsPrimitive): holds the wrapped API object.
package com.amazon.geo.mapsv2.pvt;

public class PrimitiveBase<T>
{
	private final T apiObject;

	public PrimitiveBase(T apiObject)
	{
		this.apiObject = apiObject;
	}

	public T get()
	{
		return apiObject;
	}
}
