/*
 * Lets a RecyclerView reorder items by dragging while keeping a caller-owned list in step with
 * what is shown. Each move step shifts the dragged item through the list and notifies the adapter,
 * while the first source position and the latest target are remembered. When the drag ends,
 * clearView reports the overall move once through onOrderChanged and resets that state. Subclasses
 * may override isValidPosition to refuse targets and onOrderChanged to act on the new order.
 * Swiping has no flags and long-press dragging is off, so the owner must start drags itself.
 */
package com.arcsoft.privarex.ui;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.arcsoft.closeli.Logger;
import com.arcsoft.privarex.dhmain2.multi.MultiGridLayoutManager;

import java.util.Collections;
import java.util.List;

public class DragItemTouchHelperCallback<T> extends ItemTouchHelper.Callback {
	private final String tag="DragItemTouchHelperCallback";
	/**
	 * Changed in place by onMove, so it must be the same list the adapter reads from.
	 */
	private List<T> items;
	private RecyclerView.Adapter adapter;
	private int highlightColor=0xFFCCCCCC;
	
	private int originPosition=-1;
	private int targetPosition=-1;
	
	public DragItemTouchHelperCallback(List<T> data, RecyclerView.Adapter adapter){
		this.items=data;
		this.adapter=adapter;
	}

	@Override
	public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		Logger.info(tag, "getMovementFlags");
		// Grid layouts allow dragging in all four directions, other layouts only vertically; swipe
		// flags are zero in both cases.
		if((recyclerView.getLayoutManager() instanceof GridLayoutManager) || (recyclerView.getLayoutManager() instanceof MultiGridLayoutManager))
			return makeMovementFlags(ItemTouchHelper.UP|ItemTouchHelper.DOWN|ItemTouchHelper.LEFT|ItemTouchHelper.RIGHT,0);
		return makeMovementFlags(ItemTouchHelper.UP|ItemTouchHelper.DOWN,0);
	}
	
	@Override
	public boolean onMove(RecyclerView recyclerView,	RecyclerView.ViewHolder fromHolder, RecyclerView.ViewHolder toHolder) {
		Logger.info(tag, "onMove");
		int from=fromHolder.getAdapterPosition();
		int to=toHolder.getAdapterPosition();
		if(!isValidPosition(to)) {
			return false;
		}
		// Adjacent swaps move the item while keeping the others in order: moving 1 to 4 swaps
		// (1,2), (2,3), (3,4), so the items at 2 to 4 each move back one index.
		if(from<to) {
			for(int i=from;i<to;i++) {
				Collections.swap(items,i,i+1);
			}
		} else {
			for(int i=from;i>to;i--) {
				Collections.swap(items,i,i-1);
			}
		}
		// remember where the drag started so the final order change is reported once
		if(-1==originPosition){
			originPosition=from;
		}
		targetPosition=to;
		adapter.notifyItemMoved(from, to);
		
		return true;
	}

	@Override
	public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
		Logger.info(tag, "onSwiped");
	}
	
	@Override
	public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
		Logger.info(tag, "onSelectedChanged");
		if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
			// The highlight stays until clearView resets the background to transparent.
			viewHolder.itemView.setBackgroundColor(highlightColor); 
		}
		super.onSelectedChanged(viewHolder, actionState);
	}

	@Override
	public boolean isLongPressDragEnabled() {
		// Drags must be started explicitly, for example through ItemTouchHelper.startDrag.
		return false;
	}

	@Override
	public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		super.clearView(recyclerView, viewHolder);
		// A drag that ends at its starting position reports nothing; either way the next drag
		// starts afresh.
		if(-1!=originPosition && originPosition!=targetPosition){
			onOrderChanged(originPosition,targetPosition);
		}
		originPosition=-1;
		targetPosition=-1;
		Logger.info(tag, "clearView");
		viewHolder.itemView.setBackgroundColor(0);
	}

	// override to refuse moving an item to the given position
	public boolean isValidPosition(int toPosition){
		return true;
	}
	
	// called when a drag ends with the item at a new position
	public void onOrderChanged(int from, int to){
		
	}
}
