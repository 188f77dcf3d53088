/*
 * Holds one list row's views in public fields: text, image and button references, with no logic of
 * its own.
 */
package com.mall.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

class UserGroupHolder {
	
	public View item;
	public TextView name;
	public ImageView jiantou;
	public TextView person;
	
	public Button update;
	public Button del;
	public ImageView delImg;
}
