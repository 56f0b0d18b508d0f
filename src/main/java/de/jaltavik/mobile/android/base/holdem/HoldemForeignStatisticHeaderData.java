/*
 * Carries the header of a foreign statistic between activities as a Parcelable. The public
 * constructor fixes the kind name and ranking type, while the three texts are set afterward and
 * may stay null. writeToParcel and the private Parcel constructor must keep the same field order,
 * since the parcel holds no field names.
 */
package de.jaltavik.mobile.android.base.holdem;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Header of HoldemForeignStatisticActivity, handed over as the "statistic_data" extra: the
 * ranking row's texts, the ranking kind and the user whose statistic is asked for.
 */
public class HoldemForeignStatisticHeaderData implements Parcelable
{
	/**
	 * CREATOR is the static field Android looks up to rebuild instances; createFromParcel hands
	 * the parcel to the private constructor.
	 */
	public static final Parcelable.Creator<HoldemForeignStatisticHeaderData> CREATOR =
			new Parcelable.Creator<HoldemForeignStatisticHeaderData>()
	{
		@Override
		public final HoldemForeignStatisticHeaderData[] newArray(int size)
		{
			return new HoldemForeignStatisticHeaderData[size];
		}

		@Override
		public final HoldemForeignStatisticHeaderData createFromParcel(Parcel in)
		{
			return new HoldemForeignStatisticHeaderData(in);
		}
	};

	public final String kindName;
	public final int rankingType;
	public String nameText;
	public String pointsText;
	public String userName;

	public HoldemForeignStatisticHeaderData(String kindName, int rankingType)
	{
		this.kindName = kindName;
		this.rankingType = rankingType;
	}

	private HoldemForeignStatisticHeaderData(Parcel in)
	{
		kindName = in.readString();
		rankingType = in.readInt();
		nameText = in.readString();
		pointsText = in.readString();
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
		dest.writeString(kindName);
		dest.writeInt(rankingType);
		dest.writeString(nameText);
		dest.writeString(pointsText);
		dest.writeString(userName);
	}
}
