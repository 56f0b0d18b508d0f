/*
 * Builds the rows of the side drawer from a list of SidebarItem. Each row is either an empty
 * header or an item with a title, an icon, an indent and a badge. The selection highlight comes
 * from the drawer activity's selectedPosition, and the titles, icons and badge counts come from
 * the DataManager singleton. Because these values are read again on every getView, calling
 * notifyDataSetChanged refreshes them.
 */
package de.jaltavik.mobile.android.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.application.DataManager;

import java.util.List;

public class MainDrawerAdapter extends ArrayAdapter<MainDrawerActivity.SidebarItem> {
    private static final String TAG = MainDrawerAdapter.class.getName();

    /**
     * Provides selectedPosition for highlighting and getString for the titles.
     */
    private final MainDrawerActivity drawerActivity;

    private final int layoutResource;

    public MainDrawerAdapter(Context context, int resource, List<MainDrawerActivity.SidebarItem> items, MainDrawerActivity activity) {
        super(context, resource, items);
        layoutResource = resource;
        drawerActivity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // Reuses a recycled row when one is given; every view in it is reset below, so state from
        // its previous position does not carry over.
        if (convertView == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(layoutResource, parent, false);
        } else {
            view = convertView;
        }

        RelativeLayout headerLayout = (RelativeLayout)view.findViewById(R.id.main_drawer_header_layout);
        RelativeLayout itemLayout = (RelativeLayout)view.findViewById(R.id.main_drawer_item_layout);
        
        itemLayout.setBackgroundResource((position == drawerActivity.selectedPosition) ? R.drawable.side_menu_button_pressed : R.drawable.side_menu_button);

        MainDrawerActivity.SidebarItem item = getItem(position);

        TextView nameView = (TextView)view.findViewById(R.id.main_drawer_item_name);
        String name = "";
        // Rows with action 1 get no title; the empty name later turns the row into a header.
        if (item.action != 1) {
            // A zero second id means the item has a single title; otherwise index 0 is used while
            // invisible and index 1 otherwise, so {a, b} with isInvisible true gives a.
            name = drawerActivity.getString((item.titleIds[1] == 0) ? item.titleIds[0] : (DataManager.getInstance().isInvisible() ? item.titleIds[0] : item.titleIds[1]));
        }
        nameView.setText(name);

        ImageView image = (ImageView)view.findViewById(R.id.main_drawer_item_image);
        int imageId = 0;
        if (item.action != 1) {
            imageId = (item.iconIds[1] == 0) ? item.iconIds[0] : (DataManager.getInstance().isInvisible() ? item.iconIds[0] : item.iconIds[1]);
        }
        // An id of 0 clears the bitmap, so a recycled row does not keep its old icon.
        if (imageId > 0) {
            image.setImageResource(imageId);
        } else {
            image.setImageBitmap(null);
        }

        ((RelativeLayout.LayoutParams)image.getLayoutParams()).leftMargin = (item.hidden) ? 50 : 10;

        // Badge
        RelativeLayout badgeImage = (RelativeLayout)view.findViewById(R.id.main_drawer_item_counter);
        // Groups 2 to 4 get the alternate bullet background; every other group gets the default
        // one.
        badgeImage.setBackgroundResource(((item.menuGroup == 2) || (item.menuGroup == 3) || (item.menuGroup == 4)) ? R.drawable.app_icon_tabbar_messagebullet01 : R.drawable.app_icon_tabbar_messagebullet);

        TextView badgeText = (TextView)view.findViewById(R.id.main_drawer_item_counter_text);
        
        // Stays -1 for groups outside 1 to 4, which keeps the badge hidden.
        int count = -1;

        switch (item.menuGroup) {
            case 1:
                count = DataManager.getInstance().countUnreadDialogs();
                break;
            case 2:
                count = DataManager.getInstance().newVisitors.size();
                break;
            case 3:
                count = DataManager.getInstance().invitingDates.size();
                break;
            case 4:
                count = DataManager.getInstance().partyMentionCount;
                break;
        }

        badgeImage.setVisibility((count > 0) ? View.VISIBLE : View.INVISIBLE);
        // Pads single digits with spaces, so 3 becomes " 3 " and 12 stays "12".
        badgeText.setText(((count < 10) ? " " : "") + count + ((count < 10) ? " " : ""));

        // An empty name shows only the header layout; a non-empty name shows only the item layout.
        headerLayout.setVisibility((name.length() == 0) ? View.VISIBLE : View.GONE);
        itemLayout.setVisibility((name.length() != 0) ? View.VISIBLE : View.GONE);

        return view;
    }
}
