/*
 * Wraps one public int so it can be passed through a Parcel. writeToParcel writes the value with
 * writeInt, and CREATOR rebuilds an instance through the private constructor, which reads it back
 * with readInt, so both sides must keep handling the same single field.
 */
package de.jaltavik.mobile.android.base.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

public class IntParcel implements Parcelable
{
	public static final Parcelable.Creator<IntParcel> CREATOR = 
			new Parcelable.Creator<IntParcel>()
	{
		@Override
		public final IntParcel[] newArray(int size)
		{
			return new IntParcel[size];
		}
		
		@Override
		public final IntParcel createFromParcel(Parcel in)
		{
			return new IntParcel(in);
		}
	};
	
    public int value;
    
	public IntParcel(int id) 
	{
		value = id;
	}

	private IntParcel(Parcel in) 
	{
		value = in.readInt();		
	}
		
	@Override
	public int describeContents() 
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int arg1) 
	{
		dest.writeInt(value);
	}
}
