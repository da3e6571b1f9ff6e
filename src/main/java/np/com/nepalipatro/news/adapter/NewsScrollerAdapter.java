/*
 * Shows a scroller of Feed cards from container_scroller, each with an image set through
 * ImageUtils, a title, source name, elapsed time and an HTML description. On phones the
 * description gets a MyLeadingMarginSpan2 sized from a 64dp image dimension and the description's
 * font; on tablets the plain spanned text is used. A tap on a card's ripple container passes the
 * bound position and its feed to onScrollerItemClickListener. Refresh swaps the list and redraws
 * every row.
 */
package np.com.nepalipatro.news.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;

import java.util.List;

import np.com.nepalipatro.R;
import np.com.nepalipatro.news.entities.Feed;
import np.com.nepalipatro.news.utils.ImageUtils;
import np.com.nepalipatro.utils.Utils;
import np.com.nepalipatro.views.MyLeadingMarginSpan2;

public class NewsScrollerAdapter extends RecyclerView.Adapter<NewsScrollerAdapter.NewsViewHolder> {

    private Context context;
    private List<Feed> mFeedLists;
    /**
     * Overwritten with the row's feed at the start of each bind and read only within that same
     * bind.
     */
    private Feed feedItem;

    private onScrollerItemClickListener itemClickListener;

    private Display mDisplay;
    /**
     * Holds the most recently inflated item view; each onCreateViewHolder call replaces it.
     */
    private View view;
    private int maxRows;



    public NewsScrollerAdapter(Context context, List<Feed> feedItems, onScrollerItemClickListener listener) {
        this.context=context;
        this.mFeedLists=feedItems;
        this.itemClickListener=listener;
        // The context must be an Activity, because any other Context makes this cast throw
        // ClassCastException at construction.
        mDisplay = ((Activity)context).getWindowManager().getDefaultDisplay();

    }


    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        view = LayoutInflater.from(context).inflate(R.layout.container_scroller, viewGroup, false);
        return new NewsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NewsViewHolder newsViewHolder, final int position) {
        boolean istablet=context.getResources().getBoolean(R.bool.isTablet);
        feedItem=mFeedLists.get(position);
        final Spanned spanned;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            spanned=Html.fromHtml(feedItem.getDescription(), Html.FROM_HTML_MODE_LEGACY);
        }else{
            spanned=Html.fromHtml(feedItem.getDescription());
        }


        ImageUtils.setImageResourcePicassoNews(context, newsViewHolder.ivNewsArt, feedItem.getImage(), feedItem.getSourceObj().getIcon(), R.drawable.ic_action_google_news);

        // The listener captures the bind-time position, so after inserts or removals without a
        // rebind it can report a stale index.
        newsViewHolder.rippleContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    Feed feeditems=mFeedLists.get(position);
                    itemClickListener.onScrollerItemClick(position,feeditems);
                }catch (Exception ex){
                }

            }
        });
        if(!istablet) {
            // getDimension already returns pixels for the current density, and the int cast
            // truncates the fraction, so only the 10dp gap below needs converting.
            int imageHeight = (int) context.getResources().getDimension(R.dimen.dp_64);

            int row_height = (int) newsViewHolder.tvDescription.getPaint().getFontMetrics().bottom - (int) newsViewHolder.tvDescription.getPaint().getFontMetrics().top;
            // With an image height of 128 and a font line of 50, maxRows is 2, so the span below
            // receives 1 line and a margin of 128 plus the converted 10dp.
            maxRows = imageHeight / row_height;

            SpannableString spannableString = new SpannableString(spanned);
            int leadingmargin = Utils.dpToPixel(context, 10);
            spannableString.setSpan(new MyLeadingMarginSpan2(maxRows - 1, imageHeight + leadingmargin), 0, spannableString.length(), 0);
            newsViewHolder.tvDescription.setText(spannableString);
        }else{
            newsViewHolder.tvDescription.setText(spanned);
        }

        newsViewHolder.tvNewsTitle.setText(feedItem.getTitle());
        newsViewHolder.tvSource.setText(feedItem.getSourceObj().name);
        newsViewHolder.tvScrollerTime.setText(feedItem.getElapsedTime());

    }

    @Override
    public int getItemCount() {
        return mFeedLists.size();
    }



    public class NewsViewHolder extends RecyclerView.ViewHolder{
        private ImageView  ivNewsArt;
        private TextView  tvScrollerTime;
        private TextView  tvNewsTitle;
        private TextView  tvSource;
        private TextView  tvDescription;
        private RelativeLayout containerNewsScroller;
        private MaterialRippleLayout rippleContainer;

        public NewsViewHolder(View itemView) {
            super(itemView);
            ivNewsArt=(ImageView)itemView.findViewById(R.id.iv_newscroller_art);
            tvScrollerTime=(TextView)itemView.findViewById(R.id.tv_scroller_time);
            tvNewsTitle=(TextView)itemView.findViewById(R.id.tv_scroller_title);
            tvSource=(TextView)itemView.findViewById(R.id.tv_scroller_source);
            tvDescription=(TextView)itemView.findViewById(R.id.tv_scroller_description);
            containerNewsScroller=(RelativeLayout)itemView.findViewById(R.id.container_newscroller);
            rippleContainer=(MaterialRippleLayout)itemView.findViewById(R.id.ripple_container);


        }
    }

    public interface onScrollerItemClickListener{
        void onScrollerItemClick(int position, Feed item);
    }

    /**
     * Replaces the list by reference and rebinds every row, which also creates fresh click
     * listeners carrying current positions.
     */
    public void refresh(List<Feed> feeds) {
        this.mFeedLists = feeds;
        notifyDataSetChanged();
    }
}
