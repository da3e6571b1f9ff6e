/*
 * Shows the user's saved events in a RecyclerView, one row per row of a cursor from
 * MyEventsDBHelper.getEventsListView, with sticky section headers taken from each row's "type"
 * column. The constructor and reload both open that cursor and show the supplied no-events layout
 * only when the cursor has zero rows. Each bind reads date, countdown and status columns and wires
 * a popup menu whose enable, disable and delete actions change the database and then call reload,
 * which swaps in a new cursor and redraws the list. Item binding, header binding and the count all
 * share one cursor, so each binding method moves it to its position before reading.
 */
package np.com.nepalipatro.adapters;

import android.app.Dialog;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import np.com.nepalipatro.App;
import np.com.nepalipatro.DataStore;
import np.com.nepalipatro.FmeEvent;
import np.com.nepalipatro.R;
import np.com.nepalipatro.activity.MyEventsUpdateActivity;
import np.com.nepalipatro.models.MyEventsDBHelper;
import np.com.nepalipatro.models.MyEventsSyncDBHelper;
import np.com.nepalipatro.utils.SnackBar;
import np.com.nepalipatro.utils.Utils;

public class MyEventsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyRecyclerHeadersAdapter {

	/**
	 * Looks up every row widget once when the row layout is inflated, so binding only sets text,
	 * sizes and colours on the cached views.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {

		public final ImageView imageViewMyEventsActions;

		public final TextView textViewMyEventsDaysLeft;

		public final TextView textViewMyEventsDaysLeftLabel;

		public final TextView textViewMyEventsName;

		public final TextView textViewMyEventsDate;

		public final TextView textViewMyEventsEvent;

		public final TextView textViewRepetation;

		public ViewHolder(final View convertView) {

			super(convertView);
			this.imageViewMyEventsActions     = (ImageView) convertView.findViewById(R.id.imageViewMyEventsActions);
			this.textViewMyEventsDaysLeft      = (TextView) convertView.findViewById(R.id.textViewMyEventsDaysLeft);
			this.textViewMyEventsDaysLeftLabel = (TextView) convertView.findViewById(R.id.textViewMyEventsDaysLeftLabel);
			this.textViewMyEventsName          = (TextView) convertView.findViewById(R.id.textViewMyEventsName);
			this.textViewMyEventsDate          = (TextView) convertView.findViewById(R.id.textViewMyEventsDate);
			this.textViewMyEventsEvent         = (TextView) convertView.findViewById(R.id.textViewMyEventsEvent);
			this.textViewRepetation         = (TextView) convertView.findViewById(R.id.textViewRepetation);
		}
	}

	/**
	 * Supplies string resources, the edit screen launch, popups, dialogs and snackbars; its
	 * application context is used for the database helpers.
	 */
	final Activity  mActivity;

	/**
	 * Owns mCursor; reload closes both and replaces them together, so the helper must stay open as
	 * long as the cursor is in use.
	 */
	private MyEventsDBHelper dbe;

	/**
	 * Read by item binding, header binding and getItemCount; its row order is the on-screen order.
	 */
	private Cursor mCursor;

	private final DataStore ds;

	private static final int EMPTY_VIEW = 10;

	/**
	 * Empty-state layout passed in by the caller, visible only while the cursor has zero rows.
	 */
	private final LinearLayout linearLayoutNoEvents;

	public MyEventsRecyclerAdapter(final Activity activity, final LinearLayout linearLayout) {

		super();
		this.mActivity    = activity;
		this.ds           = ((App) this.mActivity.getApplicationContext()).getDataStore();
		this.dbe          = new MyEventsDBHelper(this.mActivity.getApplicationContext());
		this.mCursor      = this.dbe.getEventsListView();
		this.linearLayoutNoEvents = linearLayout;
		if (this.mCursor.getCount() > 0) {

			this.linearLayoutNoEvents.setVisibility(View.GONE);
		} else {

			this.linearLayoutNoEvents.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

		final View v = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.convertview_myevents, parent, false);
		return new ViewHolder(v);
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

		// Repositions the shared cursor at this row, because the header methods also move it
		// between binds.
		this.mCursor.moveToPosition(position);

		// Update views
		final String eventName = this.mCursor.getString(this.mCursor.getColumnIndex("myevent"));
		((ViewHolder) holder).textViewMyEventsName.setText(eventName);

		final String bsDate  = this.mCursor.getString(this.mCursor.getColumnIndex("bs"));
		final String adDate  = this.mCursor.getString(this.mCursor.getColumnIndex("ad"));
		final int repetition  = this.mCursor.getInt(this.mCursor.getColumnIndex("repeate"));
		// A signed whole-day offset; its sign and value choose the past, today, tomorrow or future
		// display below.
		final int diff = this.mCursor.getInt(this.mCursor.getColumnIndex("diff"));
		((ViewHolder) holder).textViewMyEventsDate.setText(this.ds.formatBs(this.mActivity, bsDate, "DD MONTH, YYYY DAY") + " - " + this.ds.formatAd(adDate, "dd MMM yyyy"));
		// Colours the repetition marker by the "repeate" code; values other than 0, 1 or 2 leave
		// the background unchanged.
		switch (repetition) {
			case 0:
				((ViewHolder) holder).textViewRepetation.setBackgroundColor(ContextCompat.getColor(mActivity.getApplicationContext(),R.color.deep_orange_100));
				break;
			case 1:
				((ViewHolder) holder).textViewRepetation.setBackgroundColor(ContextCompat.getColor(mActivity.getApplicationContext(),R.color.red_500));
				break;
			case 2:
				((ViewHolder) holder).textViewRepetation.setBackgroundColor(ContextCompat.getColor(mActivity.getApplicationContext(),R.color.deep_orange_700));
				break;
		}
		// Past rows show the number of days since, e.g. diff -12 shows 12 with the days-ago label;
		// today and tomorrow (diff 0 and 1) show a word at size 12 and clear the label so a
		// recycled row keeps no old label.
		if (diff < 0) {

			// Counts of four or more digits (diff -1000 or lower) use size 18 instead of 28.
			if (diff < -999) {

				((ViewHolder) holder).textViewMyEventsDaysLeft.setTextSize(18);
			} else {

				((ViewHolder) holder).textViewMyEventsDaysLeft.setTextSize(28);
			}
			// Math.ceil has no effect on an int, so days equals diff, and negating it gives the
			// positive count shown.
			final int days = (int) Math.ceil(diff);
			((ViewHolder) holder).textViewMyEventsDaysLeft.setText("" + Utils.getNumber((-1 * days), Utils.getLocale(this.mActivity), false));
			((ViewHolder) holder).textViewMyEventsDaysLeftLabel.setText(this.mActivity.getString(R.string.days_ago));
		} else if (diff == 0) {

			((ViewHolder) holder).textViewMyEventsDaysLeft.setText(this.mActivity.getString(R.string.today));
			((ViewHolder) holder).textViewMyEventsDaysLeft.setTextSize(12);
			((ViewHolder) holder).textViewMyEventsDaysLeftLabel.setText("");
		} else if (diff == 1) {

			((ViewHolder) holder).textViewMyEventsDaysLeft.setText(this.mActivity.getString(R.string.tomorrow));
			((ViewHolder) holder).textViewMyEventsDaysLeft.setTextSize(12);
			((ViewHolder) holder).textViewMyEventsDaysLeftLabel.setText("");
		} else {

			// Later rows show days left, e.g. diff 45 at size 28 and diff 1200 at size 18.
			if (diff > 999) {

				((ViewHolder) holder).textViewMyEventsDaysLeft.setTextSize(18);
			} else {

				((ViewHolder) holder).textViewMyEventsDaysLeft.setTextSize(28);
			}
			((ViewHolder) holder).textViewMyEventsDaysLeft.setText("" + Utils.getNumber(diff, Utils.getLocale(this.mActivity), false));
			((ViewHolder) holder).textViewMyEventsDaysLeftLabel.setText(this.mActivity.getString(R.string.days_left));
		}

		// Set tithi event if any
		final String tithiEventName = this.ds.getTithiEventByDate(this.mActivity, bsDate);
		// Shows the calendar's tithi event for the date only when it differs from the user's own
		// event name. When they match, the text view is cleared, so a recycled holder does not
		// show the text set for an earlier row.
		if (!tithiEventName.equals(eventName)) {

			((ViewHolder) holder).textViewMyEventsEvent.setText(tithiEventName);
		} else {

			((ViewHolder) holder).textViewMyEventsEvent.setText("");
		}


		// These row values are captured as finals now because the shared cursor will have moved to
		// other rows by the time the menu is clicked.
		final int eventId = this.mCursor.getInt(this.mCursor.getColumnIndex("id"));
		final String uuid = this.mCursor.getString(this.mCursor.getColumnIndex("uuid"));
		final int enable = this.mCursor.getInt(this.mCursor.getColumnIndex("enable"));
		((ViewHolder) holder).imageViewMyEventsActions.setOnClickListener(new View.OnClickListener() {

			@Override
			public final void onClick(final View v) {

				// Anchors the popup to the tapped action icon; the menu is built fresh on every
				// tap.
				final PopupMenu popup = new PopupMenu(MyEventsRecyclerAdapter.this.mActivity, v);
				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem menuItem) {

						// Returning true marks the item as handled; ids not matched here return
						// false.
						switch (menuItem.getItemId()) {

							case R.id.item_edit:
								// Edit passes only the database id to MyEventsUpdateActivity and
								// does not reload this list.
								final Intent i = new Intent(mActivity.getApplicationContext(), MyEventsUpdateActivity.class);
								i.putExtra("eventId", eventId);
								mActivity.startActivity(i);
								return true;

							case R.id.item_disable : //Disable the event
								// A short-lived helper, closed right after the update, separate
								// from the adapter's own dbe whose cursor stays open until reload.
								final MyEventsDBHelper dbe = new MyEventsDBHelper(mActivity.getApplicationContext());
								dbe.disableEvent(eventId);
								dbe.close();
								SnackBar.show(mActivity, mActivity.getWindow().getDecorView().getRootView(), mActivity.getString(R.string.msg_myevent_disabled), SnackBar.Type.SUCCESS);
								// After the local change the database is passed to
								// FmeEvent.migrateDatabaseToFb, then reload rebuilds the list so
								// the row reflects its new state.
								FmeEvent.migrateDatabaseToFb(mActivity.getApplicationContext());
								MyEventsRecyclerAdapter.this.reload();
								return true;

							// Same sequence as disable, using enableEvent and the enabled message.
							case R.id.item_enable : //Enable the event
								MyEventsDBHelper dbe1 = new MyEventsDBHelper(mActivity.getApplicationContext());
								dbe1.enableEvent(eventId);
								dbe1.close();
								SnackBar.show(mActivity, mActivity.getWindow().getDecorView().getRootView(), mActivity.getString(R.string.msg_myevent_enabled), SnackBar.Type.SUCCESS);
								FmeEvent.migrateDatabaseToFb(mActivity.getApplicationContext());
								MyEventsRecyclerAdapter.this.reload();
								return true;

							case R.id.item_delete : //Delete the event
								// Delete only opens a confirmation dialog; nothing is removed
								// unless its positive button is pressed.
								final Dialog dialog = new Dialog(mActivity);
								dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
								dialog.setContentView(R.layout.dialog_tpl);
								((TextView) dialog.findViewById(R.id.textViewDialogTitle)).setText(mActivity.getString(R.string.delete_event));
								((TextView) dialog.findViewById(R.id.textViewDialogMessage)).setText(mActivity.getString(R.string.delete_event_message));
								Button btnYes = (Button) dialog.findViewById(R.id.buttonDialogPositive);
								btnYes.setText(mActivity.getString(R.string.yes));
								Button btnNo = (Button) dialog.findViewById(R.id.buttonDialogNegative);
								btnNo.setText(mActivity.getString(R.string.cancel));
								btnYes.setOnClickListener(new View.OnClickListener() {

									@Override
									public final void onClick(final View v) {

										// Deletes locally by id, then removes the remote copy by
										// uuid, which is why both were captured at bind time.
										MyEventsDBHelper dbe2 = new MyEventsDBHelper(mActivity.getApplicationContext());
										dbe2.deleteEvent(eventId);
										dbe2.close();
										dialog.cancel();
										SnackBar.show(mActivity, mActivity.getWindow().getDecorView().getRootView(), mActivity.getString(R.string.event_deleted), SnackBar.Type.SUCCESS);
										//Delete the fb data as well
										FmeEvent.deleteFromFB(uuid);
										MyEventsRecyclerAdapter.this.reload();
									}
								});
								btnNo.setOnClickListener(new View.OnClickListener() {

									@Override
									public final void onClick(final View v) {

										// Cancelling only dismisses the dialog and changes no
										// data.
										dialog.cancel();
									}
								});
								dialog.show();
								return true;

							default:
								return false;
						}
					}
				});
				// Titles are set from string resources after inflating, replacing whatever the
				// menu resource defines.
				popup.inflate(R.menu.menu_myevent_actions);
				popup.getMenu().findItem(R.id.item_edit).setTitle(MyEventsRecyclerAdapter.this.mActivity.getString(R.string.edit));
				popup.getMenu().findItem(R.id.item_disable).setTitle(MyEventsRecyclerAdapter.this.mActivity.getString(R.string.disable));
				popup.getMenu().findItem(R.id.item_enable).setTitle(MyEventsRecyclerAdapter.this.mActivity.getString(R.string.enable));
				popup.getMenu().findItem(R.id.item_delete).setTitle(MyEventsRecyclerAdapter.this.mActivity.getString(R.string.delete));
				// Visibility is set by menu position rather than id, so it depends on item order
				// in menu_myevent_actions: enable 0 hides position 1, any other value hides
				// position 2.
				if (enable == 0) {
					popup.getMenu().getItem(1).setVisible(false);
				} else {
					popup.getMenu().getItem(2).setVisible(false);
				}
				popup.show();
			}
		});
	}

	@Override
	public long getHeaderId(final int position) {
		// Equal "type" strings give equal ids, so consecutive rows of one type sit under a single
		// header.
		this.mCursor.moveToPosition(position);
		final String headerStr = this.mCursor.getString(this.mCursor.getColumnIndex("type"));
		return Math.abs(headerStr.hashCode());
	}

	@Override
	public RecyclerView.ViewHolder onCreateHeaderViewHolder(final ViewGroup viewGroup) {
		final View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.convertview_myevents_header, viewGroup, false);

		// RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass; the header
		// needs no cached fields.
		return new RecyclerView.ViewHolder(v) {};
	}

	@Override
	public void onBindHeaderViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
		this.mCursor.moveToPosition(position);
		final String headerStr = this.mCursor.getString(this.mCursor.getColumnIndex("type"));
		final TextView textViewMyEventsHeader = (TextView) viewHolder.itemView.findViewById(R.id.textViewMyEventsHeader);
		// Maps the three known type codes to localized upper-case titles; any other value leaves
		// the header text as it was.
		switch (headerStr) {
			case "UPCOMING" :
				textViewMyEventsHeader.setText(this.mActivity.getString(R.string.upcoming_events).toUpperCase());
				break;
			case "EXPIRED" :
				textViewMyEventsHeader.setText(this.mActivity.getString(R.string.expired_events).toUpperCase());
				break;
			case "DISABLED" :
				textViewMyEventsHeader.setText(this.mActivity.getString(R.string.disabled_events).toUpperCase());
				break;
		}
	}

	@Override
	public int getItemCount() {

		// Headers are not counted; the sticky-header decoration draws them apart from the items.
		return this.mCursor.getCount();
	}

	/**
	 * Reload runs the sync helper, opens a fresh cursor and updates the empty-state layout before
	 * notifying the view. The previous cursor and helper are closed before they are replaced.
	 */
	public void reload() {

		// Constructed before the old cursor is closed and the new query runs, so its constructor's
		// work completes before reloading.
		new MyEventsSyncDBHelper(this.mActivity, this.ds);
		this.mCursor.close();
		this.dbe.close();
		this.dbe     = new MyEventsDBHelper(this.mActivity.getApplicationContext());
		this.mCursor = this.dbe.getEventsListView();
		if (this.mCursor.getCount() > 0) {

			this.linearLayoutNoEvents.setVisibility(View.GONE);
		} else {

			this.linearLayoutNoEvents.setVisibility(View.VISIBLE);
		}
		// Full refresh, since rows may have changed section, state or been deleted.
		notifyDataSetChanged();
	}
}
