package com.dradadex.beyondbonus.htc;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import java.util.List;

/**
 * A menu list: shows one Content menu and reports the id of the row tapped to its host, which
 * implements {@link Callbacks}. Each FragmentXxxList names the menu it shows.
 */
public abstract class FragmentMenuList extends ListFragment {

	/**
	 * Implemented by the activity that hosts the list.
	 */
	public interface Callbacks {
		void onItemSelected(String id);
	}

	private Callbacks mCallbacks;

	/**
	 * The Content menu this list shows; Content is built by the time this is called.
	 */
	protected abstract List<Content.Item> getMenu();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new Content(getActivity());
		setListAdapter(new MenuListAdapter(getActivity(), R.layout.item_menu, getMenu()));
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mCallbacks = (Callbacks) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mCallbacks = null;
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		super.onListItemClick(listView, view, position, id);
		mCallbacks.onItemSelected(getMenu().get(position).id);
	}

	/**
	 * In two-pane mode the tapped row stays checked.
	 */
	public void setActivateOnItemClick(boolean activateOnItemClick) {
		getListView().setChoiceMode(activateOnItemClick ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE);
	}
}
