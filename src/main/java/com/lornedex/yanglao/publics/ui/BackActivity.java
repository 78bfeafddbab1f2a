/*
 * Activity base that shows the action bar's up arrow and treats a tap on it like the back key,
 * leaving every other menu item to the superclass.
 */
package com.lornedex.yanglao.publics.ui;

import android.os.Bundle;
import android.view.MenuItem;

public abstract class BackActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getSupportActionBar() != null)
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean result = false;

		switch (menuItem.getItemId()) {
		// The up arrow arrives with the item id android.R.id.home.
		case android.R.id.home:
			onBackPressed();
			result = true;
			break;

		default:
			result = super.onOptionsItemSelected(menuItem);
			break;
		}

		return result;
	}
}
