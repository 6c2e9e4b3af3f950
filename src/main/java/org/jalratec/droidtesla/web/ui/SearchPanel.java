/*
 * Lets the user pick a download category and one of three search fields, then submits a new
 * download request. Once inflated, bindViews wires the children. Changing the category reads the
 * stored request for that category from the content provider and pre-fills the field choice and
 * the text. Pressing search saves the category and text to default shared preferences, submits
 * through RequestSubmitter and fades the panel out. After animateVisibility(true) finishes its
 * fade-in, it restores the saved text and category, which can fire the category listener again.
 */
package org.jalratec.droidtesla.web.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import org.jalratec.droidtesla.R;
import org.jalratec.droidtesla.TApp;
import org.jalratec.droidtesla.data.Direction;
import org.jalratec.droidtesla.data.RequestSubmitter;
import org.jalratec.droidtesla.data.SubmitMode;
import org.jalratec.droidtesla.data.TeslaContentProvider;
import org.jalratec.droidtesla.web.DownloadCategory;

/**
 * Contextual search panel
 */
public class SearchPanel extends ScrollView {
	/**
	 * Category choice; its checked id is the value saved and restored under last_search_group.
	 */
	RadioGroup groupRadios;
	/**
	 * Decides which of the user, title or description search fields receives the typed text.
	 */
	RadioGroup searchInRadios;
	EditText searchText;

	public SearchPanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public SearchPanel(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public SearchPanel(Context context) {
		super(context);

	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Children can only be found once inflation has finished, so the lookups run here rather
		// than in the constructors.
		bindViews();

	}

	private void bindViews() {
		groupRadios = (RadioGroup) findViewById(R.id.radio_group_grupe);
		// This listener reads searchInRadios and searchText, which are assigned further down; it
		// only runs on later check changes, by which time both are set.
		groupRadios
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						ContentResolver resolver = TApp.getInstance().getContentResolver();
						DownloadCategory dc = getSelectedCategory();
						Uri queryUri = TeslaContentProvider
								.getDownloadRequestUri(dc);
						// Fetches the stored request rows for the chosen category; only the first
						// row is used, and its user, title and description values are read by
						// column position.
						Cursor c = resolver.query(queryUri, null,
								"p_type"
										+ " =\'"
										+ dc.name() + "\' ", null, null);

						if (c.moveToFirst()) {
							String user_name = c
									.getString(6);
							String search_title = c
									.getString(9);
							String search_descr = c
									.getString(10);
							// The first cursor is closed before a possible second query, so both
							// cursors are never open together.
							c.close();

							String searchTerm = searchText.getText().toString()
									.trim();
							// a typed term is only replaced when it matches a stored request
							if (!TextUtils.isEmpty(searchTerm)) {
								// sqlEscapeString quotes the term and doubles inner quotes, so
								// O'Hm becomes 'O''Hm' and can be compared as a literal.
								String escapedTerm = DatabaseUtils
										.sqlEscapeString(searchTerm);
								Cursor temp = resolver
										.query(queryUri,
												null,
												"user_name"
														+ " =" + escapedTerm
														+ " OR "
														+ "search_in_title"
														+ " =" + escapedTerm
														+ " OR "
														+ "search_in_description"
														+ " =" + escapedTerm
														+ " ", null, null);
								boolean found = temp.moveToFirst();
								temp.close();
								if (!found) {
									return;
								}

							}

							// The first non-blank value wins; for example, a blank user and a
							// title of amp checks the title radio and sets the text to amp. If all
							// three are blank, nothing changes.
							if (user_name != null
									&& !user_name.trim().equals("")) {
								searchInRadios.check(R.id.radio_search_in_user);
								searchText.setText(user_name);
							} else if (search_title != null
									&& !search_title.trim().equals("")) {
								searchInRadios
										.check(R.id.radio_search_in_title);
								searchText.setText(search_title);
							} else if (search_descr != null
									&& !search_descr.trim().equals("")) {
								searchInRadios
										.check(R.id.radio_search_in_description);
								searchText.setText(search_descr);
							}

						} else {
							c.close();
						}

					}
				});
		searchInRadios = (RadioGroup) findViewById(R.id.radio_group_text_serarch);
		searchInRadios
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
					}
				});

		searchText = (EditText) findViewById(R.id.edit_text_search);
		ImageButton searchB = (ImageButton) findViewById(R.id.button_search_projects);
		searchB.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String search_text = searchText.getText().toString();
				String search_user = "";
				String search_title = "";
				String search_description = "";
				DownloadCategory dc = getSelectedCategory();

				// Only the field matching the checked radio gets the trimmed text; with no radio
				// checked the id is -1 and all three stay empty.
				switch (searchInRadios.getCheckedRadioButtonId()) {
				case R.id.radio_search_in_user:
					search_user = search_text.trim();
					break;
				case R.id.radio_search_in_title:
					search_title = search_text.trim();
					break;
				case R.id.radio_search_in_description:
					search_description = search_text.trim();
					break;

				default:
					break;
				}

				// Save search settings
				SharedPreferences preferences = PreferenceManager
						.getDefaultSharedPreferences(TApp.getInstance());
				SharedPreferences.Editor prefsEditor = preferences.edit();
				// The untrimmed text and the category id are stored; commit writes synchronously,
				// so the values are there when the panel is next shown.
				prefsEditor.putInt("last_search_group",
						groupRadios.getCheckedRadioButtonId());
				prefsEditor.putString("last_search_txt", search_text);
				prefsEditor.commit();

				// The other arguments are fixed: the request always goes toward Direction.RIGHT as
				// a new request.
				RequestSubmitter.submit(dc, "", "", search_user,
						search_title, search_description, Direction.RIGHT,
						SubmitMode.SUBMIT_NEW_REQUEST);
				animateVisibility(false);

			}
		});

	}

	/**
	 * @return the download category of the checked group radio button, or
	 *         null if none matches
	 */
	private DownloadCategory getSelectedCategory() {
		DownloadCategory dc = null;
		switch (groupRadios.getCheckedRadioButtonId()) {
		case R.id.radio_in_latest:
			dc = DownloadCategory.LATEST;
			break;
		case R.id.radio_in_digital:
			dc = DownloadCategory.DIGITAL;
			break;
		case R.id.radio_in_analog:
			dc = DownloadCategory.ANALOG;
			break;
		case R.id.radio_in_mix:
			dc = DownloadCategory.MIX;
			break;
		case R.id.radio_in_my_circuits:
			dc = DownloadCategory.MY_CIRCUITS;
			break;
		case R.id.radio_in_subcircuits:
			dc = DownloadCategory.SUBCIRCUITS;
			break;

		default:
			break;
		}
		return dc;
	}

	/**
	 * Sets visibility of this view, animated
	 * 
	 * @param show
	 */
	public final void animateVisibility(boolean show) {
		Animation animation = null;
		// Fade-in takes 700 ms from transparent to opaque; fade-out takes 500 ms the other way.
		if (show) {
			animation = new AlphaAnimation(0, 1);
			animation.setDuration(700L);
		} else {
			animation = new AlphaAnimation(1, 0);
			animation.setDuration(500L);
		}
		animation.setInterpolator(new LinearInterpolator());
		animation.setRepeatCount(0);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// clean up animation so view works as normal
				setAnimation(null);
				// The text is set before the category is checked, so the category listener sees
				// the restored term; check fires it only when the id differs. A value of -1 means
				// nothing was saved yet.
				if (show) {

					// Restore search settings
					SharedPreferences preferences = PreferenceManager
							.getDefaultSharedPreferences(TApp.getInstance());
					int selectedGroup = preferences.getInt(
							"last_search_group", -1);
					String lastSearchTerm = preferences.getString(
							"last_search_txt", "");
					if (selectedGroup != -1) {
						searchText.setText(lastSearchTerm);
						groupRadios.check(selectedGroup);
					}

				}
			}
		});
		startAnimation(animation);
		// Visibility changes at once while the alpha animation only draws the transition;
		// INVISIBLE keeps the panel's layout space.
		if (show) {
			setVisibility(View.VISIBLE);
		} else {
			setVisibility(View.INVISIBLE);
		}
	}

}
