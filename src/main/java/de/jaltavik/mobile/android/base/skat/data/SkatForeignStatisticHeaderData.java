package de.jaltavik.mobile.android.base.skat.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Header of the foreign statistic screen, handed over as the "statistic_data" extra: the ranking
 * row's texts, the ranking group (kind, rules) and the player whose statistic is asked for.
 */
public class SkatForeignStatisticHeaderData implements Parcelable
{
	public static final Parcelable.Creator<SkatForeignStatisticHeaderData> CREATOR =
			new Parcelable.Creator<SkatForeignStatisticHeaderData>()
	{
		@Override
		public final SkatForeignStatisticHeaderData[] newArray(int size)
		{
			return new SkatForeignStatisticHeaderData[size];
		}

		@Override
		public final SkatForeignStatisticHeaderData createFromParcel(Parcel in)
		{
			return new SkatForeignStatisticHeaderData(in);
		}
	};

	public final String kind;
	public final int rules;
	public String name;
	public String points;
	public String playerName;

	public SkatForeignStatisticHeaderData(String kind, int rules)
	{
		this.kind = kind;
		this.rules = rules;
	}

	private SkatForeignStatisticHeaderData(Parcel in)
	{
		kind = in.readString();
		rules = in.readInt();
		name = in.readString();
		points = in.readString();
		playerName = in.readString();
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
		dest.writeInt(rules);
		dest.writeString(name);
		dest.writeString(points);
		dest.writeString(playerName);
	}
}
