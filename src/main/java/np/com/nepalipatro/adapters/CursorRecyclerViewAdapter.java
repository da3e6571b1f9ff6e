package np.com.nepalipatro.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import np.com.nepalipatro.lsdatabase.LoadSheddingContract;

/**
 * RecyclerView adapter over a load-shedding schedule cursor (rows of DAY, FROM_TIME and TO_TIME,
 * as the provider's latest-schedule query gives them), with one item per day rather than per row.
 * The rows of a day are the consecutive rows with the same DAY; the items are ordered by DAY.
 * Subclasses bind an item from the cursor, the position of the day's first row and the day's
 * number of schedule rows. A day the left join gave only an empty row (FROM_TIME null) has zero
 * schedule rows.
 */
public abstract class CursorRecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private Cursor cursor;
    /**
     * Per item: the DAY, the cursor position of its first row and its number of schedule rows.
     */
    private final List<int[]> days = new ArrayList<>();

    public CursorRecyclerViewAdapter(Context context, Cursor cursor) {
        this.cursor = cursor;
        indexDays();
    }

    /**
     * Binds one day: cursor is on the day's first row at firstRowPosition, and the day's rows are
     * firstRowPosition to firstRowPosition + noOfSch - 1.
     */
    public abstract void onBindViewHolder(VH viewHolder, Cursor cursor, int firstRowPosition, int noOfSch);

    @Override
    public void onBindViewHolder(VH viewHolder, int position) {
        int[] day = days.get(position);
        if (!cursor.moveToPosition(day[1])) {
            throw new IllegalStateException("couldn't move cursor to position " + day[1]);
        }
        onBindViewHolder(viewHolder, cursor, day[1], day[2]);
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    /**
     * Shows the new cursor and closes the old one.
     */
    public void changeCursor(Cursor newCursor) {
        if (newCursor == cursor) {
            return;
        }
        Cursor old = cursor;
        cursor = newCursor;
        indexDays();
        notifyDataSetChanged();
        if (old != null) {
            old.close();
        }
    }

    private void indexDays() {
        days.clear();
        if (cursor == null || cursor.isClosed()) {
            return;
        }
        int dayColumn = cursor.getColumnIndexOrThrow(LoadSheddingContract.LsmasterEntry.COLUMN_DAY);
        int fromColumn = cursor.getColumnIndexOrThrow(LoadSheddingContract.LsdetailsEntry.COLUMN_FROM);
        int[] current = null;
        for (int row = 0; cursor.moveToPosition(row); row++) {
            int day = cursor.getInt(dayColumn);
            if (current == null || current[0] != day) {
                current = new int[]{day, row, 0};
                days.add(current);
            }
            if (!cursor.isNull(fromColumn)) {
                current[2]++;
            }
        }
        // Stable: days split over two runs keep their cursor order.
        Collections.sort(days, new Comparator<int[]>() {
            @Override
            public int compare(int[] a, int[] b) {
                return a[0] < b[0] ? -1 : (a[0] == b[0] ? 0 : 1);
            }
        });
    }
}
