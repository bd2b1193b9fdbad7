/*
 * Stored cities are listed by orderIndex in the shared query layout, with the input hidden and the
 * button turned into a link to the city search. The list is read again in onResume, so a city
 * added in QueryCityActivity appears on return, and again after every delete. The cities field
 * holds the same list the adapter shows, which lets a long-pressed position map back to that
 * city's postId.
 */
package com.lorvidor.calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.dimension.calendar.R;
import com.lorvidor.calendar.data.City;
import com.lorvidor.calendar.data.CityDao;
import com.lorvidor.calendar.util.CityUtils;

import java.util.List;

/** The stored cities in order: a long press deletes one, the button adds one through the query. */
public class ManagerCityActivity extends Activity {
    private CityDao cityDao;
    private ListView list;
    private List<City> cities;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city);
        cityDao = new CityDao(this);
        // The shared layout's search box has no use on this screen.
        findViewById(R.id.query_input).setVisibility(View.GONE);
        Button add = findViewById(R.id.action_button);
        add.setText("添加城市");
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ManagerCityActivity.this, QueryCityActivity.class));
            }
        });
        list = findViewById(R.id.city_list);
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes cities directly, which matches the rows because the adapter and
                // the field come from the same showCities call.
                cityDao.delete(cities.get(position).getPostId());
                showCities();
                // Returning true consumes the long press, so the list does not also treat it as a
                // click.
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first display and on every return from QueryCityActivity, so the list always
        // reflects the database.
        showCities();
    }

    private void showCities() {
        // A null column list reads every column, which toCityList needs; the cursor is closed
        // there.
        cities = CityUtils.toCityList(cityDao.query(null, null, null, "orderIndex ASC"));
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, cities));
    }
}
