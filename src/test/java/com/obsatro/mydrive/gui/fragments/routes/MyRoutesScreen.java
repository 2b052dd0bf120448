package com.obsatro.mydrive.gui.fragments.routes;

import static com.obsatro.mydrive.gui.fragments.Waits.layOut;
import static com.obsatro.mydrive.gui.fragments.Waits.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obsatro.mydrive.R;
import java.util.ArrayList;
import com.obsatro.mydrive.ttcloud.gor.GorRepository;
import com.obsatro.mydrive.commons.models.gor.Tag;
import com.obsatro.mydrive.commons.models.gor.Media;
import com.obsatro.mydrive.commons.models.gor.Itinerary;
import com.obsatro.mydrive.gui.Drawer;
import com.obsatro.mydrive.gui.activities.MainActivity;

import java.util.function.BooleanSupplier;

/** My Routes as the job tests reach it from the main screen's drawer. */
public final class MyRoutesScreen {

    private MyRoutesScreen() {
    }

    /** Opens My Routes from the drawer and taps the route's row; waits for its preview. */
    public static void openPreview(MainActivity main, String id) throws Exception {
        Drawer.tap(main, R.string.tt_mobile_menu_my_routes);
        waitFor(() -> main.findViewById(R.id.rv_routes) != null);
        RecyclerView list = main.findViewById(R.id.rv_routes);
        BooleanSupplier listedAlone = () -> ((RoutesListAdapter) list.getAdapter()).getItems().size() == 1
                && id.equals(((RoutesListAdapter) list.getAdapter()).getItems().get(0).getId());
        waitFor(listedAlone);
        // row 0 is then this route, not another one the list holds
        assertTrue("the route is not listed alone", listedAlone.getAsBoolean());
        // the frame Android would draw next: the list binds its rows
        layOut(list);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.row_container).performClick();
        waitFor(() -> main.findViewById(R.id.tv_preview_title) != null);
        TextView title = main.findViewById(R.id.tv_preview_title);
        waitFor(() -> title.getText().length() > 0);
    }

    /** A route of the user's own named "Dunes", on the first road trip's path, with these content items, saved on GOR. */
    public static Itinerary myRoute(GorRepository gor, ArrayList<Media> contentItems) {
        Tag category = gor.getPublishingTags().blockingFirst().get(0);
        Itinerary route = gor.getGorRoute(gor.getGorRoutes(category.getName(), 1).blockingFirst().get(0).getId()).blockingFirst();
        route.setId(null);
        route.setName("Dunes");
        route.setVisibility("PRIVATE");
        route.setCoverMedia(null);
        route.setTags(new ArrayList<>(gor.getDescriptionTags().blockingFirst().subList(0, 1)));
        route.setContentItems(contentItems);
        return gor.saveItinerary(route).blockingFirst();
    }
}
