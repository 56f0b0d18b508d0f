/*
 * Hands a fixed list of prebuilt ImageViews to an adapter view: the count is the list size, and
 * each position returns the stored ImageView itself, ignoring convertView. getItem always yields
 * null and getItemId always yields 0.
 */
package de.jaltavik.mobile.android.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

final class ImageViewListAdapter extends BaseAdapter {
    private final Context context;
    private final List<ImageView> images;

    public ImageViewListAdapter(Context context, List<ImageView> images) {
        this.context = context;
        this.images = images;
    }

    public final int getCount() {
        return this.images.size();
    }

    public final Object getItem(int position) {
        return null;
    }

    public final long getItemId(int position) {
        return 0L;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        // Returns the stored view as-is, so every position must already hold an ImageView; an
        // index past the list size throws.
        return (View) this.images.get(position);
    }
}
