/*
 * Renders Currency entries as CTextViewCurrency rows, recycling inflated rows through a ViewHolder
 * kept in the view tag. An entry whose currency name is "-1" is drawn as a yellow header of a
 * dimension-based height; other entries are white rows 60 pixels high. Each row receives the
 * screen width once captured in the constructor, split into five cells.
 */
package com.calririx.navigo;

import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public class CurrencyAdapter extends ArrayAdapter<Currency>
{
	private static String TAG = "CurrencyAdapter";
	private List<Currency> items;
	LayoutInflater vi;
	private Display display;
	private Context c;
	private int width,height,dx;
	// MEMORY
	static class ViewHolder
	{
		CTextViewCurrency tv;
	};

	public CurrencyAdapter(Context context, int textViewResourceId,  List<Currency> arr, Display d) 
	{
		super(context, textViewResourceId,  arr);
		this.items = arr;
		this.c = context;
		display = d;
		// Width and height are read once here, so later display size changes do not reach the
		// rows.
		width = display.getWidth();
		height = display.getHeight();
		dx = 10;
		vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	} 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder;
		// Memory
		if (convertView == null)
		{
			convertView = vi.inflate(R.layout.single_row_currency, null);
			holder = new ViewHolder();
			holder.tv = (CTextViewCurrency) convertView.findViewById(R.id.toptext);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// RENDER
		Currency o = items.get(position);
		if(o != null) 
		{
			// CurrencyList inserts this "-1" entry as the list header.
			if(o.getCurrencyName().equalsIgnoreCase("-1"))
			{
				holder.tv.setBackgroundResource(R.color.rba_yellow);
				holder.tv.setHeight((int) this.c.getResources().getDimension(R.dimen.exchange_header_height)+20);
				holder.tv.height = (int) this.c.getResources().getDimension(R.dimen.exchange_header_height)+20;
			}
			else
			{
				holder.tv.setBackgroundResource(R.color.white);
				holder.tv.setHeight(60);
			}
			
			holder.tv.datum = o.getDate();
			holder.tv.valuta = o.getCurrencyName(); 
			holder.tv.jedinica = o.getUnit(); 
			holder.tv.kupovni = o.getBuying();
			holder.tv.srednji = o.getMiddle();
			holder.tv.prodajni = o.getSelling();
			holder.tv.width = width;
			// Five equal columns: a 480-pixel width gives cells 96 pixels wide.
			holder.tv.cell_width = width/5;
		}
		return convertView;
	}

}
