package np.com.nepalipatro.adapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import np.com.nepalipatro.R;
import np.com.nepalipatro.activity.BlogActivity;
import np.com.nepalipatro.models.BlogPost;
import np.com.nepalipatro.news.utils.ImageUtils;

/**
 * BlogAdapter is a RecyclerView adapter.
 * It is used to feed the blog list contents
 */
public class BlogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Row types returned by getItemViewType; a non-null post maps to VIEW_TYPE_BLOG, a null slot
     * to VIEW_TYPE_LOADING.
     */
    private static final int VIEW_TYPE_BLOG = 1;
    private static final int VIEW_TYPE_LOADING = 2;
    /**
     * Public flag that this adapter only initialises to false and never reads or changes itself.
     */
    public boolean isLoading;
    private final Context mContext;
    private List<BlogPost> mBlogPosts = new ArrayList<>();
    /**
     * Constructor
     *
     * @param context the current context
     * @param blogs    the list of blogs to render
     */
    public BlogAdapter(Context context, List<BlogPost> blogs) {

        this.isLoading = false;
        this.mContext = context;
        // The list is kept by reference, so later changes the caller makes to it show up after
        // reload().
        this.mBlogPosts = blogs;

    }

    /**
     * setBlogs() function is to set the blog list
     */
    public void setBlogs(List<BlogPost> blogs) {
        // Only swaps the reference; reload() must follow before the RecyclerView shows the new
        // list.
        mBlogPosts = blogs;
    }

    /**
     * reload() function is to reload the listview adapter
     * after the content have been fully loaded
     */
    public void reload() {
        // Redraws every row; use it after setBlogs() or after adding or removing items.
        this.notifyDataSetChanged();
    }


    /**
     * onCreateViewHolder() is an instance of Adapter extended class.
     * It creates the view holder from the inflated layout file
     *
     * @param parent   viewgroup
     * @param viewType If types are of blog type or loading type
     * @return RecyclerView.ViewHolder blogViewHolder
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == VIEW_TYPE_BLOG){
            // BlogViewHolder
            final View blogViewHolderView = LayoutInflater.from(parent.getContext()).inflate(R.layout.convertview_blog_posts, parent, false);
            return new BlogViewHolder(blogViewHolderView) ;
        } else {
            // Loading layout
            final View loadingViewHolderView = LayoutInflater.from(parent.getContext()).inflate(R.layout.convertview_blog_post_loading, parent, false);
            return new LoadingViewHolder(loadingViewHolderView) ;
        }
    }

    /**
     * onBindViewHolder() is an instance of Adapter extended class.
     * It manages the view holder from the inflated layout file
     *
     * @param viewHolder   view holder object
     * @param position item position
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if(viewHolder instanceof  BlogViewHolder) {
            // Get current item.
            final BlogPost blogPost = mBlogPosts.get(position);

            // Transform RecyclerView.ViewHolder to BlogViewHolder.
            BlogViewHolder vh = (BlogViewHolder) viewHolder;
            // Any exception while binding is swallowed, so a malformed post leaves the row partly
            // filled instead of crashing the list.
            try {
                // Count text: 0 gives "No comments", 1 gives "1 comment", 5 gives "5 comment".
                if (blogPost.getComment_count() == 0) {
                    vh.comment.setText("No comments");
                } else if (blogPost.getComment_count() == 1) {
                    vh.comment.setText("1 comment");
                } else {
                    vh.comment.setText(blogPost.getComment_count() + " comment");
                }
                String blogPostThumbnail = null;
                if (blogPost.getThumbnail() != null) {
                    blogPostThumbnail = blogPost.getThumbnail();
                }
                // The blank image is loaded first so a recycled row never keeps the previous
                // post's thumbnail while the new one loads, or when this post has none.
                Picasso.with(mContext).load(R.drawable.blank).into(vh.thumbnail);
                if (blogPostThumbnail != null) {
                    // A thumbnail URL naming np_blog_bg is replaced by the local blank drawable
                    // rather than fetched.
                    if(blogPostThumbnail.contains("np_blog_bg")) {
                        Picasso.with(mContext).load(R.drawable.blank).into(vh.thumbnail);
                    } else {
                        ImageUtils.setImageResourcePicassoApp(mContext, vh.thumbnail, blogPostThumbnail, R.drawable.blank, false);
                    }
                }
                // Same reset for the large image, using np_blog_bg as the default.
                Picasso.with(mContext).load(R.drawable.np_blog_bg).into(vh.postImage);

                // Nested try because any link of the thumbnail object chain may be null; on
                // failure the default image set above stays and the rest of the row is still
                // bound.
                try {
                    if(blogPost.getThumbnail_imagesObj().getThumbnail().getUrl().contains("np_blog_bg")) {
                        Picasso.with(mContext).load(R.drawable.np_blog_bg).into(vh.postImage);
                    } else {
                        ImageUtils.setImageResourcePicassoApp(mContext, vh.postImage, blogPost.getThumbnail_imagesObj().getThumbnail().getUrl(), R.drawable.np_blog_bg, false);
                    }
                }
                catch (Exception e){}
                vh.cardview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Calls the listener set through setOnItemClickListener; it must be set
                        // before a card is tapped.
                        mItemClickListener.onItemClick(blogPost);
                    }
                });
                // The context must be a BlogActivity, as shareUrl is called on it by cast.
                vh.share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                      ((BlogActivity) mContext).shareUrl(blogPost.getTitle(), blogPost.getUrl());
                    }
                });

                String author = null;
                String category = null;
                if (blogPost.getAuthorObj() != null) {
                    author = blogPost.getAuthorObj().getName();

                }
                // Only the first category is shown, after the author as "Author - Category";
                // either part may be missing.
                if (blogPost.getCategoriesObj() != null && !blogPost.getCategoriesObj().isEmpty()) {
                    category = blogPost.getCategoriesObj().get(0).getTitle();
                }
                vh.author.setText((author == null ? "" : author) + (category == null ? "" : " - " + category));
                vh.title.setText(blogPost.getTitle());
                // The excerpt HTML is flattened to text, then the modified value is appended after
                // " Updated on: ".
                vh.excerpt.setText(Html.fromHtml(blogPost.getExcerpt()) + " Updated on: " + blogPost.getModified());
            } catch (Exception e) {
            }

        }
    }

    @Override
    public int getItemCount() {
        return mBlogPosts.size();
    }

    /**
     * getItemViewType() is an instance of Adapter extended class.
     * It returns if the view is blog or loading.
     *
     * @param position view position
     * @return int BlogViewHolder or LoadingViewHolder
     */
    @Override
    public int getItemViewType(int position) {
        // A null entry in the list marks the slot for the loading row, so callers can append null
        // while the next page is fetched and remove it afterwards.
        if(mBlogPosts.get(position)!=null)
            return VIEW_TYPE_BLOG;
        else return VIEW_TYPE_LOADING;
    }

    // BlogViewHolder to store and recycle the views as we scroll through it
    public class BlogViewHolder extends RecyclerView.ViewHolder {
        public final ImageView thumbnail , postImage;
        public final TextView excerpt, title, author, comment;
        public final RelativeLayout share;
        /**
         * A reference to the overall blog list item View
         */
        public final CardView cardview;

        public BlogViewHolder(View itemView) {
            super(itemView);
            this.thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
            this.postImage = (ImageView) itemView.findViewById(R.id.post_image);
            this.excerpt = (TextView) itemView.findViewById(R.id.excerpt);
            this.title = (TextView) itemView.findViewById(R.id.title);
            this.author = (TextView) itemView.findViewById(R.id.author);
            this.cardview = (CardView) itemView.findViewById(R.id.cardview);
            this.share = (RelativeLayout) itemView.findViewById(R.id.share);
            this.comment= (TextView) itemView.findViewById(R.id.comment);
        }
    }

    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        public final ProgressBar progressBar;
        public final TextView label;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            this.progressBar = (ProgressBar) itemView.findViewById(R.id.progress);
            this.label= (TextView) itemView.findViewById(R.id.label);
        }
    }

    // Define a reference to the OnItemClickListener interface
    private OnItemClickListener mItemClickListener;
    /**
     * Receives the tapped post; implemented by the screen that hosts the list.
     */
    public interface OnItemClickListener {
        void onItemClick(BlogPost blogPost);
    }
    // Define the method that allows the parent activity or fragment to get a reference to the interface
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }
}
