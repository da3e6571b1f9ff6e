/*
 * Shows one foreign exchange rate per cursor row, with a flag image, name, unit, buying and
 * selling values. The rows sit under sticky headers that group them by the cursor's type column.
 * The cursor is fixed at construction, and every bind and header call moves it to the requested
 * position before reading, so its position is never assumed between calls. Header ids are hashes
 * of the type text, so neighbouring rows with the same type share one header.
 */
package np.com.nepalipatro.adapters;

import android.app.Activity;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import me.grantland.widget.AutofitTextView;

import np.com.nepalipatro.R;

public class ForexRecyclerAdapter extends RecyclerView.Adapter<ForexRecyclerAdapter.ViewHolder>    implements StickyRecyclerHeadersAdapter {
    private final Activity mActivity;
    /**
     * Shared by row and header binding; it must provide code, name, unit, buying, selling and type
     * columns and must not be null, since getItemCount reads it directly.
     */
    private final Cursor mCursor;
    private int lastPosition = -1;

    public ForexRecyclerAdapter(final Activity activity, final Cursor cursor) {
        mActivity = activity;
        mCursor = cursor;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.convertview_foreign_exchange, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        mCursor.moveToPosition(position);
        // The flag drawable is found by name: for example, code "USD" gives "flag_usd".
        // getIdentifier returns 0 when no drawable has that name.
        int resourceId = mActivity.getApplicationContext().getResources().getIdentifier(
                "flag_" + mCursor.getString(mCursor.getColumnIndex("code")).toLowerCase(),
                "drawable",
                mActivity.getApplicationContext().getPackageName());

        // With no matching flag the image is cleared, so a recycled holder does not keep the
        // previous row's flag.
        if (resourceId != 0) {
            holder.imageViewCurrencyIcon.setImageResource(getImageId("flag_" + mCursor.getString(mCursor.getColumnIndex("code")).toLowerCase()));
        } else {
            holder.imageViewCurrencyIcon.setImageDrawable(null);
        }

        holder.textViewCurrencyName.setText(mCursor.getString(mCursor.getColumnIndex("name")));
        holder.textViewCurrencyUnit.setText(mCursor.getString(mCursor.getColumnIndex("unit")));
        holder.textViewCurrencyBuying.setText(mCursor.getString(mCursor.getColumnIndex("buying")));
        // Only the exact text "0" is shown as N/A; any other selling text, such as "0.00", is
        // shown as it stands.
        if (mCursor.getString(mCursor.getColumnIndex("selling")).equals("0")) {
            holder.textViewCurrencySelling.setText("N/A");
        } else {
            holder.textViewCurrencySelling.setText(mCursor.getString(mCursor.getColumnIndex("selling")));
        }
    }

    @Override
    public long getHeaderId(int i) {
        // Rows get the same header when their type strings hash equal, so the id comes straight
        // from the type text.
        mCursor.moveToPosition(i);
        return mCursor.getString(mCursor.getColumnIndex("type")).hashCode();
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.convertview_foreign_exchange_header, viewGroup, false);
        // An empty anonymous subclass is used because RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewholder, int i) {
        // The header shows the type of the row at i with underscores turned into spaces, so "a_b"
        // reads "a b".
        mCursor.moveToPosition(i);
        ((TextView) viewholder.itemView.findViewById(R.id.text)).setText(mCursor.getString(mCursor.getColumnIndex("type")).replace("_", " "));
    }

    @Override
    public int getItemCount() {
        return mCursor.getCount();
    }

    /**
     * Returns 0 when the package has no drawable with that name.
     */
    private int getImageId(final String imageName) {
        return mActivity.getApplicationContext().getResources().getIdentifier(
                imageName,
                "drawable",
                mActivity.getApplicationContext().getPackageName());
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView imageViewCurrencyIcon;
        public final AutofitTextView textViewCurrencyName;
        public final TextView textViewCurrencyUnit;
        public final TextView textViewCurrencyBuying;
        public final TextView textViewCurrencySelling;
        public ViewHolder(View convertView) {
            super(convertView);

            imageViewCurrencyIcon = (ImageView) convertView.findViewById(R.id.imageViewCurrencyIcon);
            textViewCurrencyName = (AutofitTextView) convertView.findViewById(R.id.textViewCurrencyName);
            textViewCurrencyUnit = (TextView) convertView.findViewById(R.id.textViewCurrencyUnit);
            textViewCurrencyBuying = (TextView) convertView.findViewById(R.id.textViewCurrencyBuying);
            textViewCurrencySelling = (TextView) convertView.findViewById(R.id.textViewCurrencySelling);
        }
    }
}
