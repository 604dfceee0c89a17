package fr.zenberel.modules.common.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

public final class UiUtils {

	private UiUtils() {
	}

	/**
	 * Adds a 1 px light grey line between the rows of a vertical list.
	 */
	public static void addGrayDivider(RecyclerView recyclerView) {
		GradientDrawable divider = new GradientDrawable();
		divider.setColor(Color.LTGRAY);
		// The decoration uses the intrinsic height as the line thickness.
		divider.setSize(0, 1);
		DividerItemDecoration decoration = new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL);
		decoration.setDrawable(divider);
		// Each call adds one more decoration, so calling twice doubles the lines.
		recyclerView.addItemDecoration(decoration);
	}

	/**
	 * Hides the soft keyboard shown for the window of view; a null view (fragment without view)
	 * does nothing.
	 */
	public static void hideKeyboard(View view) {
		if (view == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// A view that is not attached has no window token, and nothing is hidden.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Shows the soft keyboard for view, which should already have the focus.
	 */
	public static void showKeyboard(View view) {
		// Unlike hideKeyboard, a null view throws.
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}
}
