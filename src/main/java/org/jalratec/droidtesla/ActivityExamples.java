package org.jalratec.droidtesla;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.jalratec.droidtesla.util.TFileUtils;

/**
 * Lists the example projects in the assets. A tap returns the example's asset path under
 * REQUEST_OPEN_EXAMPLE_KEY_FILE; Back returns RESULT_CANCELED.
 */
public class ActivityExamples extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				TFileUtils.list(getAssets(), "examples")));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent data = new Intent();
		data.putExtra("REQUEST_OPEN_EXAMPLE_KEY_FILE", "examples/" + l.getItemAtPosition(position));
		setResult(Activity.RESULT_OK, data);
		finish();
	}
}
