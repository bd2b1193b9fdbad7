/*
 * Two pages share one container and are switched by hide and show transactions from the two tab
 * buttons. On first launch both fragments are added under fixed tags, with the weather page
 * hidden. After a recreation the fragment manager has already restored them, so the tag lookups
 * find them and nothing is added a second time. The tab listeners read the two fields when
 * clicked, so they always act on the current instances.
 */
package com.lorvidor.calendar;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.dimension.calendar.R;
import com.lorvidor.calendar.city.CityFragment;
import com.lorvidor.calendar.city.SecondFragment;

/** The launcher: the almanac page and the weather page, switched by the bottom bar. */
public class MainActivity extends FragmentActivity {
    private Fragment almanacPage;
    private Fragment weatherPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        FragmentManager fm = getSupportFragmentManager();
        // After a recreation, such as a rotation, both fragments already exist in the manager;
        // adding them again would stack duplicate pages in main_content.
        almanacPage = fm.findFragmentByTag("almanac");
        weatherPage = fm.findFragmentByTag("weather");
        // Only almanacPage is checked because both fragments are added in the same transaction, so
        // either both exist or neither does.
        if (almanacPage == null) {
            almanacPage = new SecondFragment();
            weatherPage = new CityFragment();
            fm.beginTransaction().add(R.id.main_content, almanacPage, "almanac")
                    .add(R.id.main_content, weatherPage, "weather").hide(weatherPage).commit();
        }
        findViewById(R.id.tab_almanac).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPage(almanacPage, weatherPage);
            }
        });
        findViewById(R.id.tab_weather).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPage(weatherPage, almanacPage);
            }
        });
    }

    /**
     * A tap on the tab that is already visible finds shown not hidden and commits nothing.
     */
    private void showPage(Fragment shown, Fragment hidden) {
        if (shown.isHidden()) {
            getSupportFragmentManager().beginTransaction().hide(hidden).show(shown).commit();
        }
    }
}
