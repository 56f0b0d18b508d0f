// Stand-in for com.amazon.geo.mapsv2.SupportMapFragment (Amazon Maps API v2): a support fragment showing a plain
// view instead of map tiles.
package com.amazon.geo.mapsv2;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment
{
	private final AmazonMap map = new AmazonMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = new View(inflater.getContext());
		view.setBackgroundColor(Color.LTGRAY);
		return view;
	}

	public AmazonMap getMap()
	{
		return map;
	}
}
