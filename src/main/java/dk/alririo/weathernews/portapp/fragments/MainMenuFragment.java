/*
 * Home screen showing the app version and a list of four menu tiles, each handing a navigation
 * operation to the activity controller when tapped. onCreateView sizes the tiles so that five fit
 * into the screen height left after the status and action bars. It also builds the adapter once
 * per fragment instance and attaches the click listener. onDestroy releases the adapter and list
 * view references, and each onResume clears two user preference flags.
 */
package dk.alririo.weathernews.portapp.fragments;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import dk.alririo.common.fragments.AbstractFragment;
import dk.alririo.weathernews.portapp.ApplicationController;
import dk.alririo.weathernews.portapp.Controller;
import dk.alririo.weathernews.portapp.R;
import dk.alririo.weathernews.portapp.models.NewsGroup;
import dk.alririo.weathernews.portapp.preferences.UserPreferences;
import dk.alririo.weathernews.portapp.utils.Utils;

public class MainMenuFragment extends AbstractFragment{

    private ListView grid;
    private HomeGridAdapter gridAdapter;

    @SuppressLint("ValidFragment")
    public MainMenuFragment()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.home_screen_layout, container, false);
        grid = (ListView)rootView.findViewById(R.id.grid);

        // app version display
        TextView version = (TextView) rootView.findViewById(R.id.appVersionTextField);
        // The version name from ApplicationController is formatted into the app_version_text
        // string.
        version.setText(getString(R.string.app_version_text, ApplicationController.getInstance().getAppVersionName()));

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int statusHeight = Utils.getStatusBarHeight(this.getActivity());
        // Tile height is the usable height divided by five: a screen height of 1920, a status bar
        // of 72 and an action bar of 168 give (1920 - 72 - 168) / 5 = 336 pixels, and integer
        // division drops any remainder.
        int imageHeight = (size.y - statusHeight);
        if (getActionBar() != null){
            imageHeight -= getActionBar().getHeight();
        }

        imageHeight = imageHeight / 5;

        // Built only once per fragment instance. If the view is created again while the adapter
        // still exists, the new list is given that same adapter.
        if(this.gridAdapter == null)
        {
            this.gridAdapter = new HomeGridAdapter(getActivity(), android.R.layout.simple_list_item_1, imageHeight);
            // Tile order in the list follows the order of these add calls.
            this.gridAdapter.add(new NewsGroup(NewsGroup.TYPE.GO_TO_MYPORTS, R.string.myports_title, R.drawable.icon_main_myports ));
            this.gridAdapter.add(new NewsGroup(NewsGroup.TYPE.GO_TO_FORECAST, R.string.weather_forecast_title, R.drawable.icon_main_portforecast ) );
            this.gridAdapter.add(new NewsGroup(NewsGroup.TYPE.GO_TO_TROPICAL_STORMS, R.string.tropical_storms_title, R.drawable.icon_main_tropicalstorms ));
            this.gridAdapter.add(new NewsGroup(NewsGroup.TYPE.GO_TO_WORLDVIEW, R.string.world_view_title, R.drawable.icon_main_worldview ) );
        }

        this.grid.setAdapter(gridAdapter);

        initListeners();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dropping the references lets the adapter and list view be collected; a later
        // onCreateView on this instance would build a new adapter.
        this.gridAdapter = null;
        this.grid = null;
    }

    @SuppressLint("NewApi")
    private void initListeners()
    {
        // Looks the item up by position in gridAdapter and maps its type to the matching
        // Controller operation; any other type does nothing.
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                final NewsGroup item = MainMenuFragment.this.gridAdapter.getItem(position);

                switch(item.getType())
                {
                    case GO_TO_MYPORTS:
                        MainMenuFragment.this.getActivityController().acceptOperation(Controller.GO_TO_MYPORTS);
                        break;

                    case GO_TO_FORECAST:
                        MainMenuFragment.this.getActivityController().acceptOperation(Controller.GO_TO_FORECAST);
                        break;

                    case GO_TO_TROPICAL_STORMS:
                        MainMenuFragment.this.getActivityController().acceptOperation(Controller.GO_TO_TROPICAL_STORMS);
                        break;

                    case GO_TO_WORLDVIEW:
                        MainMenuFragment.this.getActivityController().acceptOperation(Controller.GO_TO_WORLDVIEW);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // note that this has been called
        final UserPreferences prefs = UserPreferences.getInstance();
        prefs.setShowMainMenuAnimation(getActivity(), false);
        prefs.setBackFromNews(getActivity(),  false);
    }
}
