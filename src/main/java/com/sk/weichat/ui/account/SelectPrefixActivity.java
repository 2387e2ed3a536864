/*
 * Shows the screen_prefixes string array in the lv_simple list and returns the chosen numeric code
 * to the caller, which must check for result code 110.
 */
package com.sk.weichat.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sk.weichat.R;
import com.sk.weichat.ui.tool.SimpleScreenActivity;

/**
 * Lists country prefixes ("name +code"); a tap returns the code as MOBILE_PREFIX with result 110.
 */
public class SelectPrefixActivity extends SimpleScreenActivity {

    public SelectPrefixActivity() {
        super(R.string.screen_select_prefix, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] prefixes = getResources().getStringArray(R.array.screen_prefixes);
        ListView listView = findViewById(R.id.lv_simple);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, prefixes));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            String item = prefixes[position];
            Intent intent = new Intent();
            // The code is everything after the last '+'. For an item "France +33" this gives "33",
            // parsed to 33. Every entry must therefore end in '+' followed only by digits, or
            // parseInt throws.
            intent.putExtra("MOBILE_PREFIX", Integer.parseInt(item.substring(item.lastIndexOf('+') + 1)));
            setResult(110, intent);
            finish();
        });
    }
}
