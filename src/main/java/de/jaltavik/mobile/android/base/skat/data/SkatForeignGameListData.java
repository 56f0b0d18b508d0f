/*
 * Carries a player name, the statistic rules and a round id between screens as a Parcelable. The
 * private Parcel constructor reads the fields in the same order writeToParcel writes them: string,
 * int, int. Adding or reordering a field means changing both in step.
 */
package de.jaltavik.mobile.android.base.skat.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The "header_data" extra of SkatInGameStatisticActivity: which finished game (roundId) of which
 * player and statistic rules to show.
 */
public class SkatForeignGameListData implements Parcelable
{
	/**
	 * Android rebuilds the object through this static field, whose name the Parcelable contract
	 * requires. createFromParcel hands the parcel to the private constructor.
	 */
	public static final Parcelable.Creator<SkatForeignGameListData> CREATOR =
			new Parcelable.Creator<SkatForeignGameListData>()
	{
		@Override
		public final SkatForeignGameListData[] newArray(int size)
		{
			return new SkatForeignGameListData[size];
		}

		@Override
		public final SkatForeignGameListData createFromParcel(Parcel in)
		{
			return new SkatForeignGameListData(in);
		}
	};

	public final String playerName;
	public final int rules;
	public final int roundId;

	public SkatForeignGameListData(String playerName, int rules, int roundId)
	{
		this.playerName = playerName;
		this.rules = rules;
		this.roundId = roundId;
	}

	private SkatForeignGameListData(Parcel in)
	{
		playerName = in.readString();
		rules = in.readInt();
		roundId = in.readInt();
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(playerName);
		dest.writeInt(rules);
		dest.writeInt(roundId);
	}
}
