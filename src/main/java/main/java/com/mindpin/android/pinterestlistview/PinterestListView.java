/*
 * Extends ListView with a tappable header line for pull-to-refresh and a footer line for
 * load-more, and shows the caller's adapter two items per row. Refresh starts when a drag that
 * began with the first row visible is released more than 120 pixels below its start, or on a
 * header tap. Load-more starts when scrolling stops with the last position visible, or on a footer
 * tap. The refreshing and loadingMore flags block repeats until on_refresh_complete and
 * on_load_more_complete, and a running refresh also blocks load-more.
 */
package main.java.com.mindpin.android.pinterestlistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list that shows its adapter's items two to a row. Pulling down from the top (or tapping the
 * header line) refreshes; scrolling to the end (or tapping the footer line) loads more. Each stays
 * busy until its *_complete call.
 */
public class PinterestListView extends ListView {

	public interface OnLoadMoreListener {
		void on_load_more();
	}

	public interface OnRefreshListener {
		void on_refresh();
	}

	/**
	 * In the touch Y units of MotionEvent.getY; a pull must exceed this to refresh.
	 */
	private static final int PULL_DISTANCE = 120;

	private final TextView header;
	private final TextView footer;
	private String textPull = "下拉刷新";
	private String textRefreshing = "刷新中";
	private String textRelease = "松开刷新";
	private OnLoadMoreListener loadMoreListener;
	private OnRefreshListener refreshListener;
	private boolean refreshing;
	private boolean loadingMore;
	/**
	 * -1 means the current gesture did not start at the top, so it is not tracked as a pull.
	 */
	private float downY = -1;

	public PinterestListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = line(context);
		header.setText(textPull);
		header.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				refresh();
			}
		});
		footer = line(context);
		footer.setText("加载更多");
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		addHeaderView(header);
		addFooterView(footer);
		setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// getCount includes header and footer, so the last position is the footer, and
				// load-more fires once scrolling stops with the footer visible.
				if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
					loadMore();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	private static TextView line(Context context) {
		TextView text = new TextView(context);
		text.setGravity(Gravity.CENTER);
		text.setPadding(0, 24, 0, 24);
		return text;
	}

	public void set_text_pull_to_refresh(String text) {
		textPull = text;
		// While refreshing, the header shows textRefreshing, so the new text appears only after
		// on_refresh_complete.
		if (!refreshing) {
			header.setText(text);
		}
	}

	public void set_text_refreshing(String text) {
		textRefreshing = text;
	}

	public void set_text_release_to_refresh(String text) {
		textRelease = text;
	}

	public void set_on_load_more_listener(OnLoadMoreListener listener) {
		loadMoreListener = listener;
	}

	public void set_on_refresh_listener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void on_load_more_complete() {
		loadingMore = false;
		footer.setText("加载更多");
	}

	public void on_refresh_complete() {
		refreshing = false;
		header.setText(textPull);
	}

	private void refresh() {
		// With no listener set, nothing changes and the flag stays false.
		if (!refreshing && refreshListener != null) {
			refreshing = true;
			header.setText(textRefreshing);
			refreshListener.on_refresh();
		}
	}

	private void loadMore() {
		// Ignored while already loading or while a refresh runs; the footer text is fixed and
		// cannot be set.
		if (!loadingMore && !refreshing && loadMoreListener != null) {
			loadingMore = true;
			footer.setText("加载中...");
			loadMoreListener.on_load_more();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Read on every event but used only at ACTION_DOWN to decide whether the pull is tracked.
		boolean atTop = getFirstVisiblePosition() == 0;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = atTop ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (downY >= 0 && !refreshing) {
				// Switches the header between the release and pull texts as the drag crosses
				// PULL_DISTANCE.
				header.setText(ev.getY() - downY > PULL_DISTANCE ? textRelease : textPull);
			}
			break;
		case MotionEvent.ACTION_UP:
			// For example, a touch at y 100 lifted at y 250 is 150 over 120, so it refreshes;
			// lifted at y 200 it is 100, and the header resets instead.
			if (downY >= 0 && ev.getY() - downY > PULL_DISTANCE) {
				refresh();
			} else if (!refreshing) {
				header.setText(textPull);
			}
			downY = -1;
			break;
		}
		// Every event still reaches ListView, so scrolling and item clicks keep working during a
		// pull.
		return super.onTouchEvent(ev);
	}

	/** The same as setAdapter */
	public void set_adapter(ListAdapter adapter) {
		setAdapter(adapter);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Every adapter set by either method is wrapped in rows; null passes through unwrapped.
		super.setAdapter(adapter == null ? null : new TwoColumns(adapter));
	}

	/** Rows of two items of the given adapter. */
	private static class TwoColumns extends BaseAdapter {
		private final ListAdapter items;

		TwoColumns(ListAdapter items) {
			this.items = items;
			// Forwards the wrapped adapter's change and invalidate events, so the row count and
			// cells refresh with it.
			items.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
		}

		@Override
		public int getCount() {
			// Rounds up. For example, 5 items make 3 rows, the last holding item 4 and an
			// invisible spacer.
			return (items.getCount() + 1) / 2;
		}

		@Override
		public Object getItem(int position) {
			// Returns the row's left item; row ids are just positions.
			return items.getItem(position * 2);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout row = (LinearLayout) convertView;
			if (row == null) {
				row = new LinearLayout(parent.getContext());
				row.setOrientation(LinearLayout.HORIZONTAL);
			}
			for (int column = 0; column < 2; column++) {
				int index = position * 2 + column;
				View old = row.getChildAt(column);
				// An old child is offered for reuse only if it is visible, meaning a real item and
				// not a spacer. Past the end, the old child or a new empty view serves as the
				// spacer.
				View cell = index < items.getCount() ? items.getView(index, old != null && old.getVisibility() == VISIBLE ? old : null, row)
						: (old != null ? old : new View(parent.getContext()));
				// The spacer stays invisible rather than gone, so a lone item keeps half the
				// width.
				cell.setVisibility(index < items.getCount() ? VISIBLE : INVISIBLE);
				// The child is swapped only when getView returned a different view, keeping the
				// column order.
				if (cell != old) {
					if (old != null) {
						row.removeViewAt(column);
					}
					// Width 0 with weight 1 splits the row into equal halves.
					row.addView(cell, column, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
				}
			}
			return row;
		}
	}
}
