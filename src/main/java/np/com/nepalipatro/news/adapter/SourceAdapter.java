/*
 * Lists every Source stored in the DAO as a card the user can toggle. A tap either deletes all
 * Configuration rows for that source or inserts one, reports the new state to the host through
 * OnItemSelected, and redraws only that row. Binding asks the Source whether it is configured and
 * shows either a check mark with a green label or no mark with a grey label. The host Context must
 * implement OnItemSelected, and refresh reloads the full source list from the database.
 */
package np.com.nepalipatro.news.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import np.com.nepalipatro.App;
import np.com.nepalipatro.R;
import np.com.nepalipatro.models.DaoSession;
import np.com.nepalipatro.news.entities.Configuration;
import np.com.nepalipatro.news.entities.ConfigurationDao;
import np.com.nepalipatro.news.entities.Source;

public class SourceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final DaoSession daoSession;
    private List<Source> sources = new ArrayList<>();
    private final Context mContext;
    private final OnItemSelected mOnItemSelected;
    public SourceAdapter(Context context) {
        this.mContext = context;
        this.daoSession = ((App) mContext.getApplicationContext()).getDaoSession();
        this.sources = daoSession.getSourceDao().loadAll();
        // The context is cast to OnItemSelected, so a context that does not implement it throws
        // ClassCastException here.
        this.mOnItemSelected = (OnItemSelected) context;
    }

    public void refresh() {
        this.sources = daoSession.getSourceDao().loadAll();
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_sources, parent, false);
        final SourcesListHolder holder = new SourcesListHolder(itemView);
        final SourceAdapter adapter = this;
        // The listener is attached once per holder rather than on each bind, and it finds its row
        // through getAdapterPosition at click time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                Source source = sources.get(position);
                boolean added;
                // Binding uses the same isConfigured check, so the rebind triggered below shows
                // the toggled state.
                if (source.isConfigured(adapter.mContext.getApplicationContext())) {
                    // Every matching row is deleted in one transaction, so a single tap also
                    // clears duplicate configurations for the source.
                    List<Configuration> configurations = adapter.daoSession.getConfigurationDao().queryBuilder()
                            .where(ConfigurationDao.Properties.Source_id.eq(source.id)).list();
                    adapter.daoSession.getConfigurationDao().deleteInTx(configurations);
                    added=false;
                    adapter.mOnItemSelected.itemSelectionCallback(source.getId(), added);
                } else {
                    // Only source_id is set on the new row before it is inserted.
                    Configuration newSource = new Configuration();
                    newSource.setSource_id(source.id);
                    adapter.daoSession.getConfigurationDao().insert(newSource);
                    added=true;
                    adapter.mOnItemSelected.itemSelectionCallback(source.getId(), added);
                }
                // Redraws just the tapped row; every other row keeps its bound state.
                adapter.notifyUpdate(position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Source source = sources.get(position);
        SourcesListHolder sourcesListHolder = ((SourcesListHolder) holder);
        Picasso.with(mContext).load(source.getIcon()).into(sourcesListHolder.image);
        // Both branches set visibility and colours because holders are recycled between configured
        // and unconfigured sources.
        if (source.isConfigured(mContext.getApplicationContext())) {
            sourcesListHolder.select.setVisibility(View.VISIBLE);
            sourcesListHolder.label.setBackgroundColor(ContextCompat.getColor(mContext, R.color.green_100));
            sourcesListHolder.label.setTextColor(ContextCompat.getColor(mContext, R.color.grey_900));
        } else {
            sourcesListHolder.select.setVisibility(View.GONE);
            sourcesListHolder.label.setBackgroundColor(ContextCompat.getColor(mContext, R.color.grey_100));
            sourcesListHolder.label.setTextColor(ContextCompat.getColor(mContext, R.color.grey_500));
        }
        sourcesListHolder.label.setText(source.getName());
    }

    @Override
    public int getItemCount() {
        return sources.size();
    }

    private void notifyUpdate(int position) {
        notifyItemChanged(position);
    }

    private static class SourcesListHolder extends RecyclerView.ViewHolder {
        final CardView cardView;
        final ImageView image;
        final ImageView select;
        final TextView label;

        SourcesListHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.card_view);
            image = (ImageView) itemView.findViewById(R.id.image);
            select = (ImageView) itemView.findViewById(R.id.select);
            label = (TextView) itemView.findViewById(R.id.text1);
        }
    }

    private static class EmptyViewHolder extends RecyclerView.ViewHolder {
        EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * id is the Source's id, and added is true after an insert and false after a delete.
     */
    public interface OnItemSelected {
        void itemSelectionCallback(long id, boolean added);
    }
}
