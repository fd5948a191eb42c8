/*
 * Builds each navigation drawer row from two parallel lists, taking the title and the icon id at
 * the same position, so both lists must have the same length and order.
 */
package com.obveren;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class SlideMenuAdapter extends ArrayAdapter<String> {
	
	private final Activity context;
	private ArrayList<String> titles;
	private ArrayList<Integer> iconIds;
	
	public SlideMenuAdapter(Activity cont, ArrayList<String> titl, ArrayList<Integer> ids) {
		super(cont, R.layout.single_line_list_menu, titl);
		context = cont;
		titles = titl;
		iconIds = ids;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		LayoutInflater inflater = context.getLayoutInflater();
		// A new row is inflated on every call, and the recycled view argument is ignored.
		View rowView = inflater.inflate(R.layout.single_line_list_menu, null, true);
		ImageView icon_view = (ImageView)rowView.findViewById(R.id.icon_menu_imageview);
		// Position 2, for example, shows iconIds.get(2) beside titles.get(2).
		icon_view.setImageResource(iconIds.get(position));
		TextView menu_title = (TextView)rowView.findViewById(R.id.single_line_list_menu_textview);
		menu_title.setText(titles.get(position));
		return rowView;
	}
}
