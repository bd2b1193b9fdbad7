/*
 * The name typed is matched as a substring against the bundled R.array.cities entries, and the
 * chosen entry is stored through CityDao. Each array item is split on commas: field 0 is the name
 * and field 1 the code, so every item needs both fields. matches keeps the split records in the
 * same order as the names handed to the adapter, so a clicked position finds its record. Storing
 * and then finishing returns to ManagerCityActivity, whose onResume reads the list again.
 */
package com.lorvidor.calendar;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.dimension.calendar.R;
import com.lorvidor.calendar.data.CityDao;

import java.util.ArrayList;
import java.util.List;

/** Finds the known cities whose name holds the text typed; a pick stores it after the others. */
public class QueryCityActivity extends Activity {
    /**
     * Parallel to the adapter's names list: index i in both refers to the same city. It is
     * refilled on each search.
     */
    private final List<String[]> matches = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city);
        final EditText input = findViewById(R.id.query_input);
        final ListView list = findViewById(R.id.city_list);
        findViewById(R.id.action_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed first, so input made only of spaces counts as empty and shows the prompt
                // instead of matching every name.
                String name = input.getText().toString().trim();
                if (name.isEmpty()) {
                    Toast.makeText(QueryCityActivity.this, "请输入城市名", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Cleared before the scan, and the adapter is replaced even when nothing matched,
                // so an empty search shows an empty list rather than stale rows that would point
                // at the wrong records.
                matches.clear();
                List<String> names = new ArrayList<>();
                for (String item : getResources().getStringArray(R.array.cities)) {
                    String[] city = item.split(",");
                    // contains is a substring test, so one character can match many names and
                    // every match is listed in array order.
                    if (city[0].contains(name)) {
                        matches.add(city);
                        names.add(city[0]);
                    }
                }
                if (matches.isEmpty()) {
                    Toast.makeText(QueryCityActivity.this, "没有找到该城市", Toast.LENGTH_SHORT).show();
                }
                list.setAdapter(new ArrayAdapter<>(QueryCityActivity.this,
                        android.R.layout.simple_list_item_1, names));
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String[] city = matches.get(position);
                // A code that is already stored is ignored by CityDao's conflict rule, so picking
                // the same city twice adds no second row; the screen still closes.
                new CityDao(QueryCityActivity.this).insert(city[0], city[1]);
                finish();
            }
        });
    }
}
