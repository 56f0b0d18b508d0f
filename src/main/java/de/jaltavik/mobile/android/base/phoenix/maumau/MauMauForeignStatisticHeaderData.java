/*
 * Carries the header of a MauMau statistic screen through a Parcel. kind and statisticType are
 * fixed by the public constructor, while rankingName, rankingPoints and userName are assigned
 * afterwards. writeToParcel and the private constructor write and read these five values in the
 * same sequence.
 */
package de.jaltavik.mobile.android.base.phoenix.maumau;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Header of a foreign statistic screen, handed over as the "statistic_data" extra: the ranking
 * row's texts, the statistic type and the user whose statistic is asked for.
 */
public class MauMauForeignStatisticHeaderData implements Parcelable
{
	/**
	 * Android finds this creator through the name CREATOR when unparcelling, so its name and
	 * public static final modifiers must stay.
	 */
	public static final Parcelable.Creator<MauMauForeignStatisticHeaderData> CREATOR =
			new Parcelable.Creator<MauMauForeignStatisticHeaderData>()
	{
		@Override
		public final MauMauForeignStatisticHeaderData[] newArray(int size)
		{
			return new MauMauForeignStatisticHeaderData[size];
		}

		@Override
		public final MauMauForeignStatisticHeaderData createFromParcel(Parcel in)
		{
			return new MauMauForeignStatisticHeaderData(in);
		}
	};

	public final String kind;
	public final int statisticType;
	public String rankingName;
	public String rankingPoints;
	public String userName;

	public MauMauForeignStatisticHeaderData(String kind, int statisticType)
	{
		this.kind = kind;
		this.statisticType = statisticType;
	}

	/**
	 * Mirrors writeToParcel: kind, statisticType, then the three strings. A change on one side
	 * alone would give the wrong values, e.g. rankingPoints landing in rankingName.
	 */
	private MauMauForeignStatisticHeaderData(Parcel in)
	{
		kind = in.readString();
		statisticType = in.readInt();
		rankingName = in.readString();
		rankingPoints = in.readString();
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
		dest.writeInt(statisticType);
		dest.writeString(rankingName);
		dest.writeString(rankingPoints);
		dest.writeString(userName);
	}
}
