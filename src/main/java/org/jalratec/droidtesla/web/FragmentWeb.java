/*
 * Builds a screen of six horizontal galleries, one for each download category, and each gallery
 * has its own ProjectGalleryAdapter. All six adapters share one decoded header bitmap. Once the
 * activity exists, the fragment checks the activity layout to decide between two-pane and
 * single-pane mode, and it wires a button that shows or hides the search panel. Every resume
 * starts ProjectExploreService. A click on a gallery item either swaps the details fragment beside
 * the galleries or opens ActivityWebView with the project in the intent extras. When the view is
 * destroyed, drawable callbacks are cleared and all adapters are released, so the next
 * onCreateView builds fresh ones.
 */
package org.jalratec.droidtesla.web;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageButton;

import org.jalratec.droidtesla.ActivityWebView;
import org.jalratec.droidtesla.R;
import org.jalratec.droidtesla.TApp;
import org.jalratec.droidtesla.util.AppUtils;
import org.jalratec.droidtesla.web.ui.SearchPanel;

public class FragmentWeb extends Fragment implements AdapterView.OnItemClickListener {

	/**
	 * Set in onActivityCreated and false before then. Click handling reads it to choose between an
	 * in-place details fragment and a new activity.
	 */
	private boolean isTwoPane = false;

	/**
	 * Each adapter lives only while the view exists: onCreateView creates it, and onDestroyView
	 * releases it and sets the field back to null.
	 */
	private ProjectGalleryAdapter latestAdapter = null;
	private ProjectGalleryAdapter digitalAdapter = null;
	private ProjectGalleryAdapter analogAdapter = null;
	private ProjectGalleryAdapter subcircuitsAdapter = null;
	private ProjectGalleryAdapter mixAdapter = null;
	private ProjectGalleryAdapter myCircuitsAdapter = null;

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		AppUtils.log("onCreateView ");

		View view = inflater.inflate(R.layout.web, container, false);

		// RGB_565 uses 2 bytes per pixel instead of the 4 used by ARGB_8888, which halves the
		// bitmap's memory. The bitmap is decoded once, and the same instance goes to all six
		// adapters.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.text_h, options);

		Gallery latestGallery = (Gallery) view.findViewById(R.id.gallery_lates);
		latestAdapter = new ProjectGalleryAdapter(getActivity(),
				DownloadCategory.LATEST, bmp);
		latestAdapter.init();
		latestGallery.setAdapter(latestAdapter);
		// All six galleries share this fragment as their click listener. onItemClick tells them
		// apart by the clicked gallery's adapter and its category, not by view id.
		latestGallery.setOnItemClickListener(this);

		Gallery digitalGallery = (Gallery) view
				.findViewById(R.id.gallery_digital);
		digitalAdapter = new ProjectGalleryAdapter(getActivity(),
				DownloadCategory.DIGITAL, bmp);
		digitalAdapter.init();
		digitalGallery.setAdapter(digitalAdapter);
		digitalGallery.setOnItemClickListener(this);

		Gallery analogGallery = (Gallery) view.findViewById(R.id.gallery_analog);
		analogAdapter = new ProjectGalleryAdapter(getActivity(),
				DownloadCategory.ANALOG, bmp);
		analogAdapter.init();
		analogGallery.setAdapter(analogAdapter);
		analogGallery.setOnItemClickListener(this);

		Gallery subcircuitsGallery = (Gallery) view
				.findViewById(R.id.gallery_subcircuits);
		subcircuitsAdapter = new ProjectGalleryAdapter(getActivity(),
				DownloadCategory.SUBCIRCUITS, bmp);
		subcircuitsAdapter.init();
		subcircuitsGallery.setAdapter(subcircuitsAdapter);
		subcircuitsGallery.setOnItemClickListener(this);

		Gallery mixGallery = (Gallery) view.findViewById(R.id.gallery_mix);
		mixAdapter = new ProjectGalleryAdapter(getActivity(),
				DownloadCategory.MIX, bmp);
		mixAdapter.init();
		mixGallery.setAdapter(mixAdapter);
		mixGallery.setOnItemClickListener(this);

		Gallery myCircuitsGallery = (Gallery) view
				.findViewById(R.id.gallery_my_circuits);
		myCircuitsAdapter = new ProjectGalleryAdapter(getActivity(),
				DownloadCategory.MY_CIRCUITS, bmp);
		myCircuitsAdapter.init();
		myCircuitsGallery.setAdapter(myCircuitsAdapter);
		myCircuitsGallery.setOnItemClickListener(this);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Searches the activity's layout, not this fragment's view. If the details frame is
		// present, the layout has room for both panes.
		View detailsLayout = getActivity().findViewById(
				R.id.project_details_frame_layout);
		isTwoPane = detailsLayout != null;

		final SearchPanel searchPanel = (SearchPanel) this.getActivity()
				.findViewById(R.id.panel_search);
		// The search panel starts hidden each time the activity is created.
		searchPanel.setVisibility(View.INVISIBLE);

		final ImageButton showSearchPaneButton = (ImageButton) this
				.getActivity().findViewById(R.id.button_show_search_pane);
		showSearchPaneButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// If the panel is VISIBLE this passes false to hide it. If it is INVISIBLE or GONE
				// it passes true to show it.
				searchPanel.animateVisibility(searchPanel.getVisibility() != View.VISIBLE);
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume. The intent carries no extras, so onStartCommand queues nothing;
		// the call only makes sure the service and its queues are running.
		startExploreService();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		AppUtils.log("onDestroyView ");
		// Must run while getView() still returns the view tree, which is why it comes before
		// super.onDestroyView(). It stops background drawables from calling back into the views
		// being discarded.
		clearDrawableCallbacks(getView());
		super.onDestroyView();

		// Release order does not matter here. Setting each field to null drops the reference to
		// the released adapter.
		latestAdapter.release();
		latestAdapter = null;

		digitalAdapter.release();
		digitalAdapter = null;

		analogAdapter.release();
		analogAdapter = null;

		subcircuitsAdapter.release();
		subcircuitsAdapter = null;

		mixAdapter.release();
		mixAdapter = null;

		myCircuitsAdapter.release();
		myCircuitsAdapter = null;
	}

	/**
	 * Walks the tree depth-first and clears only background drawables, not foreground or image
	 * drawables. A leaf view just has its own background cleared.
	 */
	private void clearDrawableCallbacks(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				clearDrawableCallbacks(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	private void startExploreService() {
		Intent intent = new Intent(new Intent(TApp.getAppContext(), ProjectExploreService.class));
		getActivity().startService(intent);
	}

	private void showProjectDetails(ProjectData data, DownloadCategory category) {

		if (isTwoPane) {
			FragmentDetails projectDetailsFragment = (FragmentDetails) getFragmentManager()
					.findFragmentById(
							R.id.project_details_frame_layout);

			// A new fragment is made only when no details fragment exists or it shows a different
			// project. ProjectData.equals compares ID and version, so tapping the project already
			// on show does nothing and plays no fade.
			if (projectDetailsFragment == null
					|| !data.equals(projectDetailsFragment
							.getProjectData())) {

				FragmentDetails details = FragmentDetails
						.newInstance(data, isTwoPane, category);

				FragmentTransaction ft = getFragmentManager()
						.beginTransaction();
				ft.setCustomAnimations(android.R.anim.fade_in,
						android.R.anim.fade_out);
				ft.replace(R.id.project_details_frame_layout, details);
				ft.commit();
			}
		} else {
			Intent intent = new Intent(getActivity(),
					ActivityWebView.class);
			// Always false, because this branch runs only when the details frame is absent. The
			// category is sent as its enum name string.
			intent.putExtra("multi_pane", false);
			intent.putExtra("project_info", data);
			intent.putExtra("download_category", category.name());
			startActivity(intent);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {

		// The cast holds because every gallery in this fragment was given a ProjectGalleryAdapter
		// in onCreateView.
		ProjectGalleryAdapter adapter = (ProjectGalleryAdapter) parent.getAdapter();
		DownloadCategory category = adapter.getCategory();

		ProjectData data = adapter.getProject(position);

		// If the adapter has no project at this position, the click is ignored.
		if (data != null) {

			if (isTwoPane) {
				FragmentDetails projectDetailsFragment = (FragmentDetails) getFragmentManager()
						.findFragmentById(
								R.id.project_details_frame_layout);

				if (projectDetailsFragment == null
						|| !data.equals(projectDetailsFragment
								.getProjectData())) {

					FragmentDetails details = FragmentDetails
							.newInstance(data, isTwoPane, category);

					FragmentTransaction ft = getFragmentManager()
							.beginTransaction();
					ft.setCustomAnimations(android.R.anim.fade_in,
							android.R.anim.fade_out);
					// replace removes any details fragment already in the frame, so the frame
					// holds at most one fragment added by this code.
					ft.replace(R.id.project_details_frame_layout, details);
					ft.commit();
				}
			} else {
				Intent intent = new Intent(getActivity(),
						ActivityWebView.class);
				intent.putExtra("multi_pane", false);
				// ProjectData is Parcelable, so the extra is written with writeToParcel and
				// rebuilt through CREATOR on the receiving side.
				intent.putExtra("project_info", data);
				intent.putExtra("download_category", category.name());
				startActivity(intent);
			}
		}
	}
}
