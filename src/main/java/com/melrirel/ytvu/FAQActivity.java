/*
 * Shows the FAQ: each string in the faq_items array resource becomes one row of the list, laid out
 * with faq_item.
 */
package com.melrirel.ytvu;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/*
*
* Activity that show FAQ items
*
* */
public class FAQActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_faq);

        ListView listView = findViewById(R.id.faq_list);

        ArrayAdapter arrayAdapter = new ArrayAdapter<String>(this, R.layout.faq_item,
                getResources().getStringArray(R.array.faq_items));

        listView.setAdapter(arrayAdapter);

    }
}
