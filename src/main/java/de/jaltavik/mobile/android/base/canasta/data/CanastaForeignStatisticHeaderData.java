package de.jaltavik.mobile.android.base.canasta.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Header of the foreign statistic screens, handed over as the "statistic_data" extra: the ranking
 * row's texts, the ranking kind and game type, the player and, for one game's entries, gameId.
 */
public class CanastaForeignStatisticHeaderData implements Parcelable
{
	public static final Parcelable.Creator<CanastaForeignStatisticHeaderData> CREATOR =
			new Parcelable.Creator<CanastaForeignStatisticHeaderData>()
	{
		@Override
		public final CanastaForeignStatisticHeaderData[] newArray(int size)
		{
			return new CanastaForeignStatisticHeaderData[size];
		}

		@Override
		public final CanastaForeignStatisticHeaderData createFromParcel(Parcel in)
		{
			return new CanastaForeignStatisticHeaderData(in);
		}
	};

	public final String kind;
	public final int gameTypeId;
	public String displayName;
	public String points;
	public String userName;
	public int gameId;

	public CanastaForeignStatisticHeaderData(String kind, int gameTypeId)
	{
		this.kind = kind;
		this.gameTypeId = gameTypeId;
	}

	private CanastaForeignStatisticHeaderData(Parcel in)
	{
		kind = in.readString();
		gameTypeId = in.readInt();
		displayName = in.readString();
		points = in.readString();
		userName = in.readString();
		gameId = in.readInt();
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
		dest.writeInt(gameTypeId);
		dest.writeString(displayName);
		dest.writeString(points);
		dest.writeString(userName);
		dest.writeInt(gameId);
	}
}
