/*
 * Lets the user reorder rows on the category sort screen by dragging. A long press starts a drag
 * along the vertical axis only, and each time the dragged row passes a neighbour, the two
 * positions are swapped in the adapter. Swiping is turned off, so the swipe callback is never
 * used.
 */
package de.galrimex.Arbeitskalender.Kategorien;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Lets the user drag the rows of the sort screen up and down; each step of a drag swaps the row
 * with its neighbour through KategorienSortAdapter.swap. Rows cannot be swiped away.
 */
class KategorienSortTouchListener extends ItemTouchHelper.Callback {

	/**
	 * The adapter whose list order is changed during a drag.
	 */
	private final KategorienSortAdapter mAdapter;

	KategorienSortTouchListener(KategorienSortAdapter adapter) {
		mAdapter = adapter;
	}

	@Override
	public boolean isLongPressDragEnabled() {
		return true;
	}

	@Override
	public boolean isItemViewSwipeEnabled() {
		return false;
	}

	@Override
	public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		// Up and down for dragging and 0 for swiping, so rows can only move vertically.
		return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
	}

	@Override
	public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
		// Called once for each row the drag passes, so a move across three rows results in three
		// neighbouring swaps.
		mAdapter.swap(viewHolder.getAdapterPosition(), target.getAdapterPosition());
		// Returning true tells ItemTouchHelper the move took place, so the dragged view keeps
		// following the finger.
		return true;
	}

	@Override
	public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
	}
}
