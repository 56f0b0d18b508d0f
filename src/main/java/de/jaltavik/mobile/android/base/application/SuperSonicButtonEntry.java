package de.jaltavik.mobile.android.base.application;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One offer of the free credits page. listId is 0 for the inhabitant list and 1 for the guest
 * list, index the position within that list. It travels to the password page as an intent extra.
 */
public class SuperSonicButtonEntry implements Parcelable {

    public static final Parcelable.Creator<SuperSonicButtonEntry> CREATOR = new Parcelable.Creator<SuperSonicButtonEntry>() {
        @Override
        public final SuperSonicButtonEntry[] newArray(int size) {
            return new SuperSonicButtonEntry[size];
        }

        @Override
        public final SuperSonicButtonEntry createFromParcel(Parcel in) {
            SuperSonicButtonEntry entry = new SuperSonicButtonEntry();
            entry.index = in.readInt();
            entry.listId = in.readInt();
            entry.label = in.readString();
            entry.becomesInhabitant = in.readInt() > 0;
            entry.price = in.readInt();
            return entry;
        }
    };

    public int index;
    public int listId;
    public String label;
    public boolean becomesInhabitant;
    public int price;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(index);
        dest.writeInt(listId);
        dest.writeString(label);
        dest.writeInt(becomesInhabitant ? 1 : 0);
        dest.writeInt(price);
    }
}
