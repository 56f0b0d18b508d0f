/*
 * Packs the header of a knobel statistic screen into a Parcel. kind and statisticId are final and
 * given to the public constructor, while name, points and userName are filled in later. The Parcel
 * constructor reads the five values in the order writeToParcel writes them.
 */
package de.jaltavik.mobile.android.base.phoenix.knobel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Header of a foreign statistic screen, handed over as the "statistic_data" extra: the ranking
 * row's texts, the statistic id and the user whose statistic is asked for.
 */
public class KnobelForeignStatisticHeaderData implements Parcelable
{
	/**
	 * Parcelable needs this public static CREATOR field to rebuild instances, including whole
	 * arrays of them.
	 */
	public static final Parcelable.Creator<KnobelForeignStatisticHeaderData> CREATOR =
			new Parcelable.Creator<KnobelForeignStatisticHeaderData>()
	{
		@Override
		public final KnobelForeignStatisticHeaderData[] newArray(int size)
		{
			return new KnobelForeignStatisticHeaderData[size];
		}

		@Override
		public final KnobelForeignStatisticHeaderData createFromParcel(Parcel in)
		{
			return new KnobelForeignStatisticHeaderData(in);
		}
	};

	public final String kind;
	public final int statisticId;
	public String name;
	public String points;
	public String userName;

	public KnobelForeignStatisticHeaderData(String kind, int statisticId)
	{
		this.kind = kind;
		this.statisticId = statisticId;
	}

	/**
	 * The order string, int, then three strings must match writeToParcel, or every later field
	 * comes out shifted.
	 */
	private KnobelForeignStatisticHeaderData(Parcel in)
	{
		kind = in.readString();
		statisticId = in.readInt();
		name = in.readString();
		points = in.readString();
		userName = in.readString();
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(kind);
		dest.writeInt(statisticId);
		dest.writeString(name);
		dest.writeString(points);
		dest.writeString(userName);
	}
}
