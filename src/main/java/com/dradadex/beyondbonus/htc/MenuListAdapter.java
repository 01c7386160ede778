/*
 * Shows Content.Item entries as rows with an icon and a title, and lets callers hide, show, add or
 * remove entries by their id string. Each operation by id first finds the entry's index with
 * getItemPosition. It then changes the entry or the list and calls notifyDataSetChanged, which
 * makes the list redraw its rows through getView. Hiding keeps the entry in the list; getView
 * still builds its row and only sets that row to GONE.
 */
package com.dradadex.beyondbonus.htc;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class MenuListAdapter extends ArrayAdapter<Content.Item> {
	 
    Context context;
    int layoutResourceId;
    List<Content.Item> data = null;
     
    public MenuListAdapter(Context context, int layoutResourceId, List<Content.Item> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }
    
    /**
     * Returns false and changes nothing when no entry has this id.
     */
    public boolean hideItem (String id){
    	int itemIndex = getItemPosition(id);
    	boolean result = false;
		if(itemIndex !=-1)
		{
    		 data.get(itemIndex).visible=false;
    		 notifyDataSetChanged();
    		 result = true;
		}
		return result;
    }
    
    public boolean showItem (String id){
     	int itemIndex = getItemPosition(id);
    	boolean result = false;
    	  if(itemIndex !=-1)
    		{
    		 data.get(itemIndex).visible=true;
        	 notifyDataSetChanged();
        	 result = true;
    		}
    	 return result;

    }
    
    /**
     * Always returns true; the item goes after the existing entries.
     */
    public boolean addItem (Content.Item item){
     	add(item);
    	notifyDataSetChanged();		
	  	 return true;
    }
    
    
    public boolean removeItem (String id){
    	int itemIndex = getItemPosition(id);
    	boolean result = false;
		if(itemIndex !=-1)
		{
    		 remove(getItem(itemIndex));
    		 notifyDataSetChanged();
    		 result = true;
		}
		return result;
    }
    
    /**
     * Scans every entry and keeps the last match, so with duplicate ids the highest index wins:
     * ids [a, b, a] searched for "a" give 2. Returns -1 when nothing matches or the list is empty.
     * The comparison calls equals on each stored id, so a stored null id would throw.
     */
    public int getItemPosition (String id){
    	int result=-1;
		
		for (int i = 0; i < data.size(); i++) {
			 Log.v("getItemPosition",data.get(i).id);
			 if(data.get(i).id.equals(id)) {
				 result = i;
			 }
        }    	
		
	
	 Log.v("MenuListAdapter","finding position of id: "+ id + " and found at index "+ result);
    	 return result;
    }
    
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        MenuListHolder holder = null;
       
        // A recycled row already carries its MenuListHolder in its tag, so the view lookups run
        // only when a row is first inflated.
        if(row == null)
        {
            // The context passed to the constructor must be an Activity, because its layout
            // inflater is obtained by this cast.
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
           
            holder = new MenuListHolder();
            holder.imgIcon = (ImageView)row.findViewById(R.id.imageIcon);
            holder.txtTitle = (TextView)row.findViewById(R.id.text1);
            row.setTag(holder);
        }
        else
        {
            holder = (MenuListHolder)row.getTag();
        }
       
        Content.Item item = data.get(position);
        holder.txtTitle.setText(item.toString());
        holder.imgIcon.setImageResource(item.icon);
        
        // Both branches are needed because rows are recycled: a row hidden for one item would
        // otherwise stay hidden when reused for a visible item.
        if (item.visible==false){
        	row.setVisibility(View.GONE);
        }else{   
        	row.setVisibility(View.VISIBLE);
        }
        
        
        return row;
    }
     
    /**
     * Caches one row's icon and title views so getView can skip findViewById on reused rows.
     */
    static class MenuListHolder
    {
        ImageView imgIcon;
        TextView txtTitle;
    }
}
