/*
 * Moves the header values of a statistic screen between activities inside a Parcel. kind and
 * category are fixed at construction, while the name, elo, user and image fields are set
 * afterwards. writeToParcel and the private constructor handle all six values in one fixed order.
 */
package de.jaltavik.mobile.android.base.phoenix.backgammon;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Header of a foreign statistic screen, handed over as the "statistic_data" extra: the ranking
 * row's texts, the statistic category and the user whose statistic is asked for.
 */
public class BackgammonForeignStatisticHeaderData implements Parcelable
{
	/**
	 * Android looks this creator up under the name CREATOR when it rebuilds the object from a
	 * Parcel, so the field must stay public, static and named this way.
	 */
	public static final Parcelable.Creator<BackgammonForeignStatisticHeaderData> CREATOR =
			new Parcelable.Creator<BackgammonForeignStatisticHeaderData>()
	{
		@Override
		public final BackgammonForeignStatisticHeaderData[] newArray(int size)
		{
			return new BackgammonForeignStatisticHeaderData[size];
		}

		@Override
		public final BackgammonForeignStatisticHeaderData createFromParcel(Parcel in)
		{
			return new BackgammonForeignStatisticHeaderData(in);
		}
	};

	public final String kind;
	public final int category;
	public String nameText;
	public String eloText;
	public String userName;
	public int eloImageRes;

	public BackgammonForeignStatisticHeaderData(String kind, int category)
	{
		this.kind = kind;
		this.category = category;
	}

	/**
	 * Reads in exactly the order writeToParcel writes: string, int, three strings, then int.
	 * Reordering either side would misread every later field.
	 */
	private BackgammonForeignStatisticHeaderData(Parcel in)
	{
		kind = in.readString();
		category = in.readInt();
		nameText = in.readString();
		eloText = in.readString();
		userName = in.readString();
		eloImageRes = in.readInt();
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
		dest.writeInt(category);
		dest.writeString(nameText);
		dest.writeString(eloText);
		dest.writeString(userName);
		dest.writeInt(eloImageRes);
	}
}
