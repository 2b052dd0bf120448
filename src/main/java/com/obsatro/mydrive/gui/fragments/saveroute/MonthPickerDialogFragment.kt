/*
 * Shows a dialog of twelve checkable short month names and lets the user toggle any of them, then
 * hands the chosen month indexes to a callback when Done is pressed. The selection is one mutable
 * list kept in the fragment arguments: each tap updates that list and flips the view's checked
 * state together, so the two stay in step. Indexes run from 0 for the first month to 11. The
 * dialog must be built through newInstance, because it is the only place that sets the callback.
 */
package com.obsatro.mydrive.gui.fragments.saveroute

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.DialogFragment
import com.google.android.flexbox.FlexboxLayout
import com.obsatro.mydrive.R
import com.obsatro.mydrive.gui.widgets.CheckableTextView
import java.text.DateFormatSymbols

class MonthPickerDialogFragment : DialogFragment() {

	interface MonthsSelectedCallback {
		fun monthsSelected(monthIndexes: List<Int>)
	}

	companion object {
		private const val SELECTED_MONTH_INDEXES = "selectedMonthIndexes"

		fun newInstance(
			selectedMonthIndexes: List<Int>,
			callback: MonthsSelectedCallback
		): MonthPickerDialogFragment {
			val fragment = MonthPickerDialogFragment()

			// Copies the caller's list, so toggling months here never changes the list passed in.
			// The copy is kept in the arguments and toggled there, so a dialog the system recreates
			// gets back the months as last toggled.
			fragment.arguments = Bundle().apply {
				putIntegerArrayList(SELECTED_MONTH_INDEXES, ArrayList(selectedMonthIndexes))
			}
			fragment.callback = callback

			return fragment
		}
    }

	/**
	 * Reads the arguments again on each access, so every toggle and the Done handler work on the
	 * same list that newInstance stored.
	 */
	val selectedMonthIndexes: MutableList<Int>
		get() = arguments!!.getIntegerArrayList(SELECTED_MONTH_INDEXES)!!
	private lateinit var monthContainer: FlexboxLayout
	private lateinit var doneButton: Button
	private lateinit var callback: MonthsSelectedCallback

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {

		val view = inflater.inflate(R.layout.fragment_month_picker_dialog, container, false)
		monthContainer = view.findViewById(R.id.fbl_month_container)
		doneButton = view.findViewById(R.id.btn_done)

		val dateFormatSymbols = DateFormatSymbols()
		// shortMonths has a thirteenth entry for calendars with a thirteenth month, so only the
		// first twelve are used.
		val monthNames: Array<String> = dateFormatSymbols.shortMonths.copyOfRange(0, 12)

		monthNames.forEachIndexed { index: Int, monthName: String ->
			val month = inflater.inflate(
				R.layout.list_item_month_picker_month,
				monthContainer,
				false
			) as CheckableTextView
			monthContainer.addView(month)

			month.setOnClickListener {
				if (month.isChecked) {
					// With a MutableList<Int>, this call removes the value index, not the item at
					// that position.
					selectedMonthIndexes.remove(index)
				} else if (!selectedMonthIndexes.contains(index)) {
					selectedMonthIndexes.add(index)

				}
				month.toggle()
			}

			// Pre-checks the views for months passed in. For example, if index 3 is already
			// listed, the click finds the view unchecked but the index present, so it adds nothing
			// and only checks the view.
			if (selectedMonthIndexes.contains(index)) month.callOnClick()
			Log.d("MonthPickerFragment", "onCreateView: ${month.isChecked}")

			month.text = monthName
		}

		doneButton.setOnClickListener {
			// Months are listed in the order they were first added, not sorted.
			callback.monthsSelected(selectedMonthIndexes)
			dismiss()
		}

		return view
	}

}
