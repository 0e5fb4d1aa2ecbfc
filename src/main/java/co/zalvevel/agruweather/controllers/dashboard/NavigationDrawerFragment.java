/*
 * Builds the dashboard's drawer as a ListView of the navigation_drawer_items strings and reports a
 * tapped position to the hosting activity. onAttach keeps that activity as the callback, and setUp
 * stores the DrawerLayout and the view that holds this fragment. setUp must run before
 * isDrawerOpen or any tap, because both use the two fields it sets. A tap closes the drawer first
 * and then passes the position on.
 */
package co.zalvevel.agruweather.controllers.dashboard;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import co.zalvevel.agruweather.R;

/**
 * The dashboard's navigation drawer. Its items follow the order of the dashboard's options:
 * settings first, then contact.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Implemented by the activity that holds the drawer.
     */
    public interface NavigationDrawerCallbacks {
        /**
         * The position is the index of the tapped string in navigation_drawer_items, starting at
         * 0.
         */
        void onNavigationDrawerItemSelected(int position);
    }

    private NavigationDrawerCallbacks mCallbacks;
    private DrawerLayout mDrawerLayout;
    private View mFragmentContainerView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // An activity that does not implement NavigationDrawerCallbacks makes this cast throw
        // ClassCastException at attach time.
        mCallbacks = (NavigationDrawerCallbacks) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root must be a ListView, since the inflated view is cast and returned as
        // the fragment's whole view.
        ListView drawerList = (ListView) inflater.inflate(R.layout.navigation_drawer_fragment, container, false);
        drawerList.setAdapter(new ArrayAdapter<String>(inflater.getContext(), android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.navigation_drawer_items)));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });
        return drawerList;
    }

    /**
     * Keeps the drawer layout and this fragment's container, which the drawer opens and closes.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // The id is looked up in the activity's views, so the activity's layout must already be
        // set and must contain it.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
    }

    public boolean isDrawerOpen() {
        return mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    private void selectItem(int position) {
        // The drawer is closed before the callback runs, so any screen the activity opens is not
        // left behind an open drawer.
        mDrawerLayout.closeDrawer(mFragmentContainerView);
        mCallbacks.onNavigationDrawerItemSelected(position);
    }
}
