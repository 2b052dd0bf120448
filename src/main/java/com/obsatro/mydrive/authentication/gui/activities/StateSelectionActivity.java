/*
 * Lets the user pick one state from a string-array resource. Each name becomes a State that
 * remembers its index, and the list shows a check mark on the selected one. Taps are recorded and
 * reported to a StateSelectionPresenter, which drives the rest through the view contract:
 * selectState sets the selection by name, dismiss returns the chosen name as the result, and
 * goBack performs the normal back action. The activity and its adapter share mSelectedState, and
 * each change to it is followed by notifyDataSetChanged so the check marks are redrawn.
 */
package com.obsatro.mydrive.authentication.gui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obsatro.mydrive.authentication.R;
import com.obsatro.mydrive.authentication.gui.presenters.StateSelectionContract;
import com.obsatro.mydrive.authentication.gui.presenters.StateSelectionPresenter;

import java.util.ArrayList;
import java.util.List;

public class StateSelectionActivity extends ToolbarActivity implements StateSelectionContract.ViewActions {

    public static final String KEY_COUNTRY_NAME = "country_name";
    public static final String KEY_STATE_NAME = "state_name";

    private StateSelectionContract.UserActions mPresenter;
    private StateAdapter mStatesAdapter;
    /**
     * Null until a state is tapped or found by selectState. getView compares its mPosition with
     * each row's position.
     */
    State mSelectedState;

    @Override
    protected void onCreate( Bundle savedInstanceState ) { //NOPMD
        super.onCreate( savedInstanceState );
        setContentView( R.layout.state_selection_layout );

        // The listener reads mPresenter only when tapped, and by then onCreate has assigned it at
        // its end.
        setupToolbar( R.drawable.ic_arrow_left, backView -> mPresenter.backPressed() );

        TextView headerView = findViewById( R.id.incl_selection_header ).findViewById( R.id.tv_item );
        headerView.setText( R.string.tt_mobile_statelist_warning );

        ListView stateListView = findViewById( R.id.lv_selection );
        // A tap stores the row's State, redraws the list so the check mark moves, and sends the
        // state's name to the presenter.
        stateListView.setOnItemClickListener( ( parent, view, position, id ) -> {
            mSelectedState = mStatesAdapter.getItem( position );
            mStatesAdapter.notifyDataSetChanged();
            mPresenter.stateSelected( mSelectedState.mName );
        } );

        String[] stateNames = getResources().getStringArray( R.array.tt_states_array );

        List<State> states = new ArrayList<>();

        for ( int i = 0; i < stateNames.length; ++i ) {
            // Each name is stored with its index because getView matches the selected row by
            // position; the list keeps the resource order.
            states.add( new State( stateNames[i], i ) );
        }

        mStatesAdapter = new StateAdapter( this, 0, states );
        stateListView.setAdapter( mStatesAdapter );

        // Created after the adapter, so any presenter call to selectState already finds
        // mStatesAdapter set.
        mPresenter = new StateSelectionPresenter( this );
    }

    @Override
    public void selectState( String stateName ) {
        // findState returns null for an unknown name, which clears the selection and every check
        // mark.
        mSelectedState = mStatesAdapter.findState( stateName );
        mStatesAdapter.notifyDataSetChanged();
    }

    @Override
    public void dismiss() {
        // With no selection, no result is set, so the caller receives Android's default
        // RESULT_CANCELED.
        if ( mSelectedState != null ) {
            Intent data = new Intent();
            data.putExtra( KEY_STATE_NAME, mSelectedState.mName );
            setResult( RESULT_OK, data );
        }

        finish();
    }

    @Override
    public void goBack() {
        // Calls the superclass directly because this class's onBackPressed is routed to the
        // presenter; calling it here would loop back.
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        mPresenter.backPressed();
    }

    private class StateAdapter extends ArrayAdapter<State> {

        /**
         * The resource id 0 is never inflated, because getView supplies its own row layout.
         */
        public StateAdapter( Context context, int textViewResourceId, List< State > states ) {
            super( context, textViewResourceId, states );
        }

        @Override
        public View getView( int position, View convertView, ViewGroup parent ) {

            // A recycled row keeps its ViewHolder in the tag, so the child views are looked up
            // only when a row is first inflated.
            if ( convertView == null ) {
                convertView = LayoutInflater.from( getContext() ).inflate( R.layout.list_control_no_icon_with_checkbox, parent, false );
                ViewHolder holder = new ViewHolder();
                holder.text = convertView.findViewById( R.id.tv_item );
                holder.checkbox = convertView.findViewById( R.id.iv_checkbox );
                convertView.setTag( holder );
            }

            ViewHolder holder = ( ViewHolder ) convertView.getTag();
            State state = getItem( position );

            holder.text.setText( state.mName );

            if ( mSelectedState != null && position == mSelectedState.mPosition ) {
                holder.checkbox.setVisibility( View.VISIBLE );
            } else {
                holder.checkbox.setVisibility( View.GONE );
            }

            return convertView;
        }

        /**
         * Linear scan that returns the first State whose name matches exactly, or null when none
         * does.
         */
        public State findState(String stateName) {
            State foundState = null;

            for (int i = 0; i < getCount(); i++) {
                if (getItem(i).mName.equals(stateName)) {
                    foundState = getItem(i);
                    break;
                }
            }

            return foundState;
        }

        public class ViewHolder {
            public TextView text;
            public View checkbox;
        }
    }

    /**
     * List item: mName is both the displayed text and the result value, and mPosition is the
     * item's index in the resource array. Two states are equal when their names match.
     */
    public static final class State {
        public final String mName;
        public final int mPosition;

        public State( String name, int position ) {
            mName = name;
            mPosition = position;
        }

        @Override
        public boolean equals( Object object ) {
            return object instanceof State && ( ( State ) object ).mName.equals( mName );
        }

        @Override
        public int hashCode() {
            final int prime1 = 17;
            final int prime2 = 31;

            return prime1 * mPosition + 1 + prime2 * mName.hashCode();
        }
    }
}
