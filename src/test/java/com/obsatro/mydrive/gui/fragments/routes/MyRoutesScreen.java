package com.obsatro.mydrive.gui.fragments.routes;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obsatro.mydrive.R;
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
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.row_container).performClick();
        waitFor(() -> main.findViewById(R.id.tv_preview_title) != null);
        TextView title = main.findViewById(R.id.tv_preview_title);
        waitFor(() -> title.getText().length() > 0);
    }

    private static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
