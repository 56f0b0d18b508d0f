/*
 * Binds album entries to rows of a shared user-list row layout and opens the chosen album for
 * picking an image. getView recycles or inflates a row, fills the name and subtext, hides every
 * per-user icon and shows either the cached cover bitmap or a placeholder while an ImageLoader
 * fetches it. Each row stores its PhotoInfo as the view tag, and the click listener reads that tag
 * back. A recycled row therefore opens the album it currently shows, through the hosting
 * activity's startActivityForResult.
 */
package de.jaltavik.mobile.android.base;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.application.PhotoInfo;
import de.jaltavik.mobile.android.base.util.ImageLoader;

import java.util.List;

class FacebookAlbumAdapter extends ArrayAdapter<PhotoInfo> {
    /**
     * Layout resource inflated for each new row; the same id is handed to ArrayAdapter.
     */
    private final int itemLayout;
    /**
     * Hosting activity, used both for string lookup and as the starter of the image-selection
     * activity so that it receives the result.
     */
    private final SelectAlbumFromFacebookActivity activity;
    private static final String TAG = FacebookAlbumAdapter.class.getName();

    public FacebookAlbumAdapter(SelectAlbumFromFacebookActivity activity, int resource, List<PhotoInfo> cursor) {
        super(activity, resource, cursor);
        this.activity = activity;
        this.itemLayout = resource;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when the list offers no recycled view; attachToRoot is false
        // because the list adds the row itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(this.itemLayout, parent, false);
        }

        PhotoInfo photoInfo = this.getItem(position);
        // The tag is refreshed on every bind, so the shared listener always sees the item now
        // shown in this row, not the one it was first built for.
        convertView.setTag(photoInfo);
        convertView.setClickable(true);
        convertView.setFocusable(true);
        convertView.setBackgroundResource(R.drawable.cell);

        TextView textView = (TextView) convertView.findViewById(R.id.userlist_entry_name);
        textView.setTextColor(Color.WHITE);
        textView.setVisibility(View.VISIBLE);
        textView.setText(photoInfo.nickname);

        textView = (TextView) convertView.findViewById(R.id.userlist_entry_subtext);
        textView.setTextColor(Color.BLACK);
        textView.setVisibility(View.VISIBLE);
        // The subtext joins the city field and the localized images label with a space; for city
        // "12" it reads "12 " plus that label.
        textView.setText(photoInfo.city + " " + activity.getString(R.string.images));

        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Reads the item from the clicked view's tag rather than capturing position, which
                // would go stale once the row is recycled.
                PhotoInfo photoInfo = (PhotoInfo) v.getTag();
                SelectAlbumFromFacebookActivity act = activity;
                Intent intent = new Intent(act, SelectImageFromFacebookActivity.class);
                // Album id, name and count come from the PhotoInfo fields country, nickname and
                // city as they stand.
                intent.putExtra("album_id", photoInfo.country);
                intent.putExtra("album_name", photoInfo.nickname);
                intent.putExtra("album_count", photoInfo.city);
                // Request code 200 lets the hosting activity tell this result apart in its
                // onActivityResult.
                act.startActivityForResult(intent, 200);
            }
        });

        // The row layout carries user-list icons that have no meaning for albums, so all six are
        // set GONE on every bind.
        ImageView imageView = (ImageView) convertView.findViewById(R.id.userlist_entry_gender);
        imageView.setVisibility(View.GONE);
        imageView = (ImageView) convertView.findViewById(R.id.userlist_entry_vip);
        imageView.setVisibility(View.GONE);
        imageView = (ImageView) convertView.findViewById(R.id.userlist_entry_mobile);
        imageView.setVisibility(View.GONE);
        imageView = (ImageView) convertView.findViewById(R.id.userlist_entry_afk);
        imageView.setVisibility(View.GONE);
        imageView = (ImageView) convertView.findViewById(R.id.userlist_entry_blocked);
        imageView.setVisibility(View.GONE);
        imageView = (ImageView) convertView.findViewById(R.id.userlist_entry_country);
        imageView.setVisibility(View.GONE);


        ImageButton vkImageButton = (ImageButton) convertView.findViewById(R.id.userlist_entry_vkimage);
        vkImageButton.setImageResource(R.drawable.app_icon_arrow);

        ImageButton imageButton = (ImageButton) convertView.findViewById(R.id.userlist_entry_image);
        Bitmap bitmap = photoInfo.bitmap;
        // A bitmap already on the item is shown at once; otherwise the placeholder is set first
        // and the loader fills the button later.
        if (bitmap != null) {
            imageButton.setImageBitmap(bitmap);
        } else {
            imageButton.setImageResource(R.drawable.app_imageloader01);
            imageButton.setTag(photoInfo);
            new ImageLoader(imageButton).load(photoInfo.avatarUrl);
        }
        return convertView;
    }
}
