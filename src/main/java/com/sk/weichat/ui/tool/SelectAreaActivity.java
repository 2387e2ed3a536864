/*
 * Shows a list of areas read from a string array resource and returns the tapped one's ids and
 * names to the caller. Each item must split on single spaces into at least four parts, and parts 0
 * and 2 must parse as integers. The caller reads the result through the extras set before finish.
 */
package com.sk.weichat.ui.tool;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sk.weichat.R;

/**
 * Lists cities of China, each item "provinceId provinceName cityId cityName"; a tap returns the ids and names.
 */
public class SelectAreaActivity extends SimpleScreenActivity {
    /**
     * The country id sent with every result; no other value is ever returned.
     */
    private static final int CHINA_ID = 1;

    public SelectAreaActivity() {
        super(R.string.screen_select_area, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run first, because SimpleScreenActivity.onCreate sets the layout that holds
        // lv_simple.
        super.onCreate(savedInstanceState);
        String[] areas = getResources().getStringArray(R.array.screen_areas);
        String[] names = new String[areas.length];
        for (int i = 0; i < areas.length; i++) {
            String[] parts = areas[i].split(" ");
            // The list shows only the two names: an item "3 A 31 B" appears as "A B".
            names[i] = parts[1] + " " + parts[3];
        }
        ListView listView = findViewById(R.id.lv_simple);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The tapped row is split again, so "3 A 31 B" returns province_id 3, province_name A,
            // city_id 31, city_name B.
            String[] parts = areas[position].split(" ");
            Intent intent = new Intent();
            intent.putExtra("country_id", CHINA_ID);
            intent.putExtra("province_id", Integer.parseInt(parts[0]));
            intent.putExtra("province_name", parts[1]);
            intent.putExtra("city_id", Integer.parseInt(parts[2]));
            intent.putExtra("city_name", parts[3]);
            setResult(RESULT_OK, intent);
            finish();
        });
    }
}
