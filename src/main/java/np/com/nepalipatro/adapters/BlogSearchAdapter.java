/*
 * Shows blog search results in a RecyclerView, or one message row when there are no results. When
 * the list is null or empty, getItemCount reports one row, getItemViewType reports EMPTY_VIEW for
 * it, onCreateViewHolder inflates empty_view for it and onBindViewHolder fills it with
 * displayMessage. Otherwise every row is a BlogPost bound into a ResultViewHolder. Callers supply
 * data through setmBlogPost and setDisplayMessage, and row taps go to the OnItemClickListener set
 * through setOnItemClickListener.
 */
package np.com.nepalipatro.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import np.com.nepalipatro.R;
import np.com.nepalipatro.models.BlogPost;
import np.com.nepalipatro.news.utils.ImageUtils;

public class BlogSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context mContext;
    /**
     * Starts as an empty list so the adapter shows the message row before any search. The setter
     * may replace it with null, which getItemCount and getItemViewType treat the same as empty.
     */
    private List<BlogPost> mBlogPost=new ArrayList<>();
    private OnItemClickListener mItemClickListener;
    /**
     * The two view types only need to differ from each other; their values carry no other meaning.
     */
    private static final int EMPTY_VIEW = 10;
    private static final int DATA_VIEW = 11;

    /**
     * Only swaps the reference and does not notify the RecyclerView, so the caller has to call a
     * notify method afterwards for the new results to appear.
     */
    public void setmBlogPost(List<BlogPost> mBlogPost) {
        this.mBlogPost = mBlogPost;
    }

    public BlogSearchAdapter(Context context) {
        mContext = context;
    }
    /**
     * Text for the empty-state row; it stays null until setDisplayMessage is called.
     */
    private String displayMessage;
    public void setDisplayMessage(String displayMessage) {
        this.displayMessage = displayMessage;
    }
    @Override
    public int getItemViewType(int position) {
        // The type ignores position: either every row is a data row or the single row is the empty
        // row. The null check must come first, because calling size() on a null list throws.
        if (mBlogPost == null) {
            return EMPTY_VIEW;
        }
        else if (mBlogPost.size()==0) {
            return EMPTY_VIEW;
        }
        return DATA_VIEW;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view;
        final RecyclerView.ViewHolder holder;
        // Any type other than DATA_VIEW gets the empty-state layout.
        if (viewType == DATA_VIEW) {
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.blog_search_result_row, parent, false);
            holder = new ResultViewHolder(view);
        }
        else{
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.empty_view, parent, false);
            holder = new EmptyViewHolder(view);
        }
        return holder;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int position) {
        switch (viewholder.getItemViewType()) {
            case DATA_VIEW:
                final ResultViewHolder holder = (ResultViewHolder) viewholder;
               // Rows map one-to-one onto list entries, because the data case never has a header
               // or message row.
               final BlogPost blogPost = mBlogPost.get(position);

            holder.title.setText(blogPost.getTitle());
            // Html.fromHtml parses the HTML in the excerpt, and toString drops the styling spans,
            // so only plain text is shown.
            holder.excerpt.setText(Html.fromHtml(blogPost.getExcerpt()).toString());

                String authorName =null;
                String authorCategory=null;

                if (blogPost.getAuthorObj()!=null){
                    authorName=blogPost.getAuthorObj().getName();
                }
                if (blogPost.getCategoriesObj()!=null && !blogPost.getCategoriesObj().isEmpty()){
                    // Only the first category is shown, as "Author -
                    // Category".
                    authorCategory=blogPost.getCategoriesObj().get(0).getTitle();
                }

                // A missing part becomes empty text. For example, author "Editor" with category
                // "Travel" gives "Editor - Travel", a category alone gives " - Travel", and
                // neither gives "".
                holder.author.setText(((authorName==null)?"":authorName)+((authorCategory==null)?"":" - "+authorCategory));
                 // Thumbnails whose path contains "np_blog_bg" are loaded with an empty path and
                 // R.drawable.blank as the placeholder. getThumbnail() must not return null here.
                 if (blogPost.getThumbnail().contains("np_blog_bg")){
                     ImageUtils.setImageResourcePicassoApp(mContext, holder.image, "",R.drawable.blank,true);
                 }else {
                     ImageUtils.setImageResourcePicassoApp(mContext, holder.image, blogPost.getThumbnail(),R.drawable.blank,true);
                 }

                // The lambda captures this row's post. mItemClickListener is read only when the
                // row is clicked, so it has to be set before a data row is tapped.
                holder.container.setOnClickListener(view -> mItemClickListener.onItemClick(blogPost));
                break;
            case EMPTY_VIEW:
                final EmptyViewHolder emptyViewHolder = (EmptyViewHolder) viewholder;
                emptyViewHolder.textViewEmpty.setText(displayMessage);
                break;

        }
    }

    @Override
    public int getItemCount() {
        // Returns 1 rather than 0 for an empty or null list so the message row is laid out.
        return ((mBlogPost != null) && (mBlogPost.size() > 0)) ? mBlogPost.size() : 1;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }
    public interface OnItemClickListener{
        void  onItemClick(BlogPost blogPost);
    }
    public static class ResultViewHolder extends RecyclerView.ViewHolder {
        public final ImageView image;
        public final TextView title;
        public final TextView excerpt;
        public final TextView author;

        public final LinearLayout container;

        public ResultViewHolder(View view) {
            super(view);
            this.image = (ImageView) view.findViewById(R.id.image);
            this.title = (TextView) view.findViewById(R.id.title);
            this.excerpt = (TextView) view.findViewById(R.id.excerpt);
            this.author = (TextView) view.findViewById(R.id.author);
            this.container = (LinearLayout) view.findViewById(R.id.container);
        }
    }
    public static class EmptyViewHolder extends RecyclerView.ViewHolder{
        public final TextView textViewEmpty;
        public EmptyViewHolder(View itemView){
            super(itemView);
            textViewEmpty= (TextView) itemView.findViewById(R.id.textViewEmpty);
        }
    }
}
