/*
 * Shows six horizontal project galleries, one per category, and opens the details of whichever
 * project is tapped. Each gallery gets its own WebAdapter, and all six share one decoded bitmap.
 * Each adapter loads once at start and loads again whenever its gallery is scrolled near the end.
 * A tap shows the details in a frame beside the galleries when the host layout has that frame, and
 * otherwise starts a separate activity. Between onCreateView and onDestroyView the fragment is
 * registered on the app's event bus, and a posted Project deletion is removed from every gallery.
 */
package org.jalratec.droidtesla.firedb;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.otto.Subscribe;

import org.jalratec.droidtesla.ActivityWebView;
import org.jalratec.droidtesla.R;
import org.jalratec.droidtesla.TApp;
import org.jalratec.droidtesla.firedb.model.Category;
import org.jalratec.droidtesla.firedb.model.Project;
import org.jalratec.droidtesla.util.Util;

public class FragmentWeb extends Fragment {
    /**
     * Set in onActivityCreated and read by showDetails to pick the side frame or the separate
     * activity; it is false until then.
     */
    private boolean multiPane = false;
    /**
     * The inflated root is kept so that projectDeleted can find the galleries again after
     * onCreateView has returned.
     */
    View view = null;

    /**
     * Builds one gallery with a horizontal layout manager and an adapter for the given category.
     * Endless scrolling calls the adapter's load, and each click goes to showDetails with this
     * gallery's category, so a project tapped in DIGITAL opens with DIGITAL as its download
     * category.
     */
    private void setGallery(RecyclerView recyclerView, final Category category, Bitmap bmImg) {
        final WebAdapter webAdapter = new WebAdapter(getContext(), bmImg, category);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        // The page number passed to onLoadMore is ignored, and each trigger just asks the adapter
        // to load more.
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                webAdapter.load();
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(webAdapter);
        // The first load happens here so the gallery has items before any scroll.
        webAdapter.load();
        webAdapter.notifyDataSetChanged();
        webAdapter.setListener(new WebAdapter.ProjectSelectedListener() {
            @Override
            public void onItemClick(Project item) {
                showDetails(item, category);

            }
        });
    }

    /**
     * Bus callback, live only between the register and unregister calls. The same project can
     * appear in several galleries, for example LATEST and MY_CIRCUITS, so it is deleted from all
     * six adapters. This relies on view and every gallery's adapter having been set in
     * onCreateView.
     */
    @Subscribe
    public void projectDeleted(Project project) {
        RecyclerView recyclerView = view.findViewById(R.id.gallery_lates);
        WebAdapter webAdapter = (WebAdapter) recyclerView.getAdapter();
        webAdapter.delete(project);

        recyclerView = view.findViewById(R.id.gallery_digital);
        webAdapter = (WebAdapter) recyclerView.getAdapter();
        webAdapter.delete(project);

        recyclerView = view.findViewById(R.id.gallery_analog);
        webAdapter = (WebAdapter) recyclerView.getAdapter();
        webAdapter.delete(project);

        recyclerView = view.findViewById(R.id.gallery_subcircuits);
        webAdapter = (WebAdapter) recyclerView.getAdapter();
        webAdapter.delete(project);

        recyclerView = view.findViewById(R.id.gallery_mix);
        webAdapter = (WebAdapter) recyclerView.getAdapter();
        webAdapter.delete(project);

        recyclerView = view.findViewById(R.id.gallery_my_circuits);
        webAdapter = (WebAdapter) recyclerView.getAdapter();
        webAdapter.delete(project);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.web, container, false);

        BitmapFactory.Options myOptions = new BitmapFactory.Options();
        // RGB_565 stores two bytes per pixel instead of the four of the default ARGB_8888. That
        // halves the memory of the bitmap shared by all six adapters, at the cost of the alpha
        // channel.
        myOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bmImg = BitmapFactory.decodeResource(getResources(), R.drawable.text_h, myOptions);

        setGallery((RecyclerView) view.findViewById(R.id.gallery_lates), Category.LATEST, bmImg);
        setGallery((RecyclerView) view.findViewById(R.id.gallery_digital), Category.DIGITAL, bmImg);
        setGallery((RecyclerView) view.findViewById(R.id.gallery_analog), Category.ANALOG, bmImg);
        setGallery((RecyclerView) view.findViewById(R.id.gallery_subcircuits), Category.SUBCIRCUITS, bmImg);
        setGallery((RecyclerView) view.findViewById(R.id.gallery_mix), Category.MIX, bmImg);
        setGallery((RecyclerView) view.findViewById(R.id.gallery_my_circuits), Category.MY_CIRCUITS, bmImg);

        // Registration comes after every gallery has its adapter, so a deletion event can't reach
        // a gallery without one.
        TApp.getTApp().registerOnBus(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The details frame belongs to the activity's layout, so this check needs the activity to
        // exist, which it does by this callback.
        multiPane = getActivity().findViewById(R.id.project_details_frame_layout) != null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Util.instance().log("onDestroyView " );
        // Detaches drawable callbacks across the whole view tree, so no background drawable keeps
        // a reference to the views being destroyed.
        unbindDrawables(getView());
        // Pairs with registerOnBus in onCreateView; after this, projectDeleted no longer receives
        // events.
        TApp.getTApp().unregisterFromBus(this);
    }

    /**
     * Depth-first walk: it clears the background callback of this view and then recurses into each
     * child if the view is a group.
     */
    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }

        }
    }


    void showDetails(Project project, Category category) {

        if (multiPane) {
            /**
             * Multi-pane: replace the details fragment via
             * {@link FragmentTransaction}.
             */

            // check if we are already displaying the selected project
            FragmentDetails fragmentDetails = (FragmentDetails) getFragmentManager()
                    .findFragmentById(R.id.project_details_frame_layout);
            // If the frame already shows an equal project, nothing is replaced, so a repeated tap
            // doesn't replay the fade.
            if (fragmentDetails == null || !project.equals(fragmentDetails.getShownProject())) {
                // No matching details fragment. Create a new one for the
                // selected project.
                fragmentDetails = FragmentDetails.newInstance(project, multiPane, category);

                // Execute a transaction, replacing any existing fragment
                // with this one inside the frame.
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                ft.replace(R.id.project_details_frame_layout, fragmentDetails);
                ft.commit();
            }

        } else {
            /**
             * Single-pane: simply start the details activity for the
             * selected project.
             */

            Intent detailIntent = new Intent(getActivity(), ActivityWebView.class);
            // The category travels as its enum name, for example "DIGITAL", beside the project and
            // a false multi-pane flag.
            detailIntent.putExtra("multi_pane", false);
            detailIntent.putExtra("project_info", project);
            detailIntent.putExtra("download_category", category.name());
            startActivity(detailIntent);
        }
    }
}
