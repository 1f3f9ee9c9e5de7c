/*
 * Abstract activity that, when created, runs the platform's setup and then shows the graph layout
 * as its content.
 */
package com.fendatia.tax;

import android.app.Activity;
import android.os.Bundle;

import com.fendatia.taxzapfree.R;

public abstract class GraphActivity extends Activity {
    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.graph);
    }
}
