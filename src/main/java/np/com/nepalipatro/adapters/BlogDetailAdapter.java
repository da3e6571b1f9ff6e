/*
 * Shows one blog post as a list. Position 0 holds the article body in a WebView, positions 1 to n
 * hold the post's comments, and the last position holds a form for adding a comment. getItemCount
 * and getItemViewType both use the same arithmetic over mBlogComments, so a change to one must be
 * matched in the other. The article body is reversed, decrypted with MCrypt and base64-decoded
 * before it is loaded; if that fails or the content is empty, the excerpt is shown instead. A
 * submitted comment is posted as a multipart form through the app's DataLoaderBlogs, and a
 * one-shot listener reports the result.
 */
package np.com.nepalipatro.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.okhttp.MultipartBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import np.com.nepalipatro.App;
import np.com.nepalipatro.R;
import np.com.nepalipatro.activity.BlogDetailsActivity;
import np.com.nepalipatro.loaders.DataLoaderBlogs;
import np.com.nepalipatro.models.BlogComment;
import np.com.nepalipatro.models.BlogPost;
import np.com.nepalipatro.utils.Constants;
import np.com.nepalipatro.utils.HttpRequest;
import np.com.nepalipatro.utils.MCrypt;
import np.com.nepalipatro.utils.SnackBar;
import np.com.nepalipatro.utils.Utils;

/**
 * BlogDetailAdapter is a RecyclerView adapter.
 * It is used to feed the blog detail list contents
 */
public class BlogDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    final Context mContext;
    private BlogPost mBlogPost;

    private static final int WEB_VIEW = 10;
    private static final int COMMENT_VIEW = 11;
    private static final int COMMENT_ADD_VIEW = 12;
    /**
     * The English locale keeps month abbreviations in English whatever the device language is; the
     * formatter is used for comment dates in the comment rows.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy HH:mm", Locale.ENGLISH);
    /**
     * Starts empty so that size() is safe to call when the post carries no comment list.
     */
    private List<BlogComment> mBlogComments = new ArrayList<>();

    /**
     * Constructor
     *
     * @param context   current context
     * @param blogPost the blog post to show
     */
    public BlogDetailAdapter(Context context, BlogPost blogPost) {
        this.mContext = context;
        this.mBlogPost = blogPost;
        // The null check keeps mBlogComments non-null, which getItemCount and getItemViewType rely
        // on when they call size().
        if (blogPost.getCommentsObj() != null) {
            mBlogComments = blogPost.getCommentsObj();
        }
    }

    @Override
    public int getItemViewType(int position) {

        // Example with 3 comments: position 0 is WEB_VIEW, positions 1 to 3 are COMMENT_VIEW, and
        // position 4 is COMMENT_ADD_VIEW. With no comments, position 1 is the form. A negative
        // position also falls through to COMMENT_ADD_VIEW.
        if (position == 0) {
            return WEB_VIEW;

        } else if (position > 0) {
            if(position>0 && !(mBlogComments.size() <= 0)) {
                if(position<=mBlogComments.size())
                    return COMMENT_VIEW;
                else return COMMENT_ADD_VIEW;
            } else return COMMENT_ADD_VIEW;
        } else {
            return COMMENT_ADD_VIEW;
        }

    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // viewHolder stays null for any other type; getItemViewType only returns these three.
        switch (viewType) {
            case WEB_VIEW:
                final View webViewpostView = LayoutInflater.from(parent.getContext()).inflate(R.layout.convertview_blog_detail_webview, parent, false);
                viewHolder = new WebViewHolder(webViewpostView);
                break;
            case COMMENT_VIEW:
               View commentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.convertview_blog_detail_comment_view, parent, false);
                viewHolder = new CommentViewHolder(commentView);
                break;
            case COMMENT_ADD_VIEW:
                View commentAddView = LayoutInflater.from(parent.getContext()).inflate(R.layout.convertview_blog_detail_comment_add, parent, false);
                viewHolder = new CommentAddViewHolder(commentAddView);
                break;
        }
        return viewHolder;
    }
    /**
     * onBindViewHolder() is an instance of Adapter extended class.
     * It fills the view holder for the given position
     *
     * @param holder   view holder object
     * @param position item position
     */
    @SuppressLint({"SetTextI18n", "SetJavaScriptEnabled"})
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Branches on the holder's own view type, which RecyclerView set from getItemViewType,
        // rather than working it out again from position.
        switch (holder.getItemViewType()) {
            case WEB_VIEW:
                final WebViewHolder vh = (WebViewHolder) holder;

                // Non-empty content takes the decrypt path; otherwise the excerpt is shown along
                // with a status line.
                if (mBlogPost.getContent() != null && !mBlogPost.getContent().equals("")) {

                    vh.status.setVisibility(View.GONE);

                    MCrypt mcrypt = null;
                    try {
                        mcrypt = new MCrypt(Constants.biv, Constants.bsk);
                        // The steps are order-dependent: reverse the stored string, decrypt it
                        // with the key values from Constants, build a String from the bytes, then
                        // base64-decode that into HTML. An exception at any step jumps to the
                        // excerpt fallback.
                        String decrypted = new String(mcrypt.decrypt(new StringBuilder(mBlogPost.getContent()).reverse().toString()));
                        String base64decodeMsg = Utils.base64Decode(decrypted);
                          vh.webview.loadData(base64decodeMsg, "text/html; charset=utf-8", "utf-8");
                        // JavaScript is switched on only on the success path, after loadData has
                        // been called.
                        vh.webview.getSettings().setJavaScriptEnabled(true);
                    } catch (Exception e) {
                        // The excerpt stands in for the body, and the status text is set to the
                        // generic error message.
                        vh.webview.loadData(mBlogPost.getExcerpt().trim(), "text/html; charset=utf-8", "utf-8");
                        vh.status.setText(R.string.msg_something_snapped);
                    }
                } else {
                    vh.webview.loadData(mBlogPost.getExcerpt().trim(), "text/html; charset=utf-8", "utf-8");


                    // mContext must be a BlogDetailsActivity here. While its refresh indicator is
                    // spinning the status line is hidden; otherwise it shows the no-internet and
                    // try-again text.
                    if (((BlogDetailsActivity) mContext).mSwipeRefreshLayout.isRefreshing()) {
                        vh.status.setVisibility(View.GONE);
                    } else {
                        vh.status.setVisibility(View.VISIBLE);
                        String initialStatus = mContext.getString(R.string.msg_no_internet) + " " + mContext.getString(R.string.try_again_full_article);
                        vh.status.setText(initialStatus);
                    }

                }
                vh.share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((BlogDetailsActivity) mContext).shareUrl(mBlogPost.getTitle(), mBlogPost.getUrl());
                    }
                });
                // The heading depends on the comment count. 1 uses the one-response string, more
                // than 1 uses the many-response string, and anything else uses the no-response
                // string with only the title. English passes the count before the title, while
                // other languages pass the title first and a localized number from
                // Utils.getNumber, so each language's string resources must put their placeholders
                // in that order.
                String response;
                if (mBlogPost.getComment_count() == 1) {
                    String sub = mContext.getString(R.string.blog_one_response);
                    if (Utils.getLanguage(mContext) == Constants.Languages.ENGLISH) {
                        response = String.format(sub, mBlogPost.getComment_count(), mBlogPost.getTitle());
                    } else {
                        response = (String.format(sub, mBlogPost.getTitle(), Utils.getNumber(mBlogPost.getComment_count(), Utils.getLocale(mContext), false)));
                    }
                } else if (mBlogPost.getComment_count() > 1) {
                    String sub = mContext.getString(R.string.blog_many_response);
                    if (Utils.getLanguage(mContext) == Constants.Languages.ENGLISH) {
                        response = String.format(sub, mBlogPost.getComment_count(), mBlogPost.getTitle());
                    } else {
                        response = (String.format(sub, mBlogPost.getTitle(), Utils.getNumber(mBlogPost.getComment_count(), Utils.getLocale(mContext), false)));
                    }
                } else
                    response = String.format(mContext.getString(R.string.blog_no_response), mBlogPost.getTitle());

                vh.response.setText(response);
                break;
            case COMMENT_VIEW:
                // Shifts past the WebView row to get an index into mBlogComments, e.g. adapter
                // position 1 becomes comment 0.
                position -= 1;
                CommentViewHolder commentHolder = (CommentViewHolder) holder;
                // On Android N and later the fromHtml overload that takes a mode flag is used;
                // older versions only have the single-argument form.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    commentHolder.commentBy.setText(mBlogComments.get(position).getName() + ", " + sdf.format(mBlogComments.get(position).getDate()));
                    commentHolder.comment.setText(Html.fromHtml(mBlogComments.get(position).getContent().trim(), Html.FROM_HTML_MODE_LEGACY));
                } else {
                    commentHolder.commentBy.setText(mBlogComments.get(position).getName() + ", " + sdf.format(mBlogComments.get(position).getDate()));
                    commentHolder.comment.setText(Html.fromHtml(mBlogComments.get(position).getContent().trim()));
                }
                break;
            case COMMENT_ADD_VIEW:
                final CommentAddViewHolder addCommentHolder = (CommentAddViewHolder) holder;
                // Read once at bind time and captured by the click listener below.
                final long postId = mBlogPost.getId();
                addCommentHolder.submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        final String name = String.valueOf(addCommentHolder.name.getText());
                        final String email = String.valueOf(addCommentHolder.email.getText());
                        final String comment = String.valueOf(addCommentHolder.comment.getText());
                        // All three fields must be non-empty, though whitespace-only text passes.
                        // If any is empty, the validation dialog at the else branch is shown and
                        // nothing is sent.
                        if (!(name.equals("") || email.equals("") || comment.equals(""))) {
                            final MaterialDialog dialog =
                                    new MaterialDialog.Builder(mContext)
                                            .title(R.string.please_wait)
                                            .progress(true, 0)
                                            .progressIndeterminateStyle(true)
                                            .show();
                            // Disabling submit blocks repeat posts while the request is in flight;
                            // the load listener turns it back on.
                            addCommentHolder.submit.setEnabled(false);
                            final MultipartBuilder multipartBuilder = new MultipartBuilder().type(MultipartBuilder.FORM).
                                    addFormDataPart("post_id", "" + postId).
                                    addFormDataPart("name", name).
                                    addFormDataPart("email", email).
                                    addFormDataPart("content", comment);
                            // The application context must be an App instance, or this cast
                            // throws.
                            final DataLoaderBlogs blogs = ((App) mContext.getApplicationContext()).getDataLoader().getDataLoaderBlogs();
                            DataLoaderBlogs.OnLoadCompleteListener loadListener = new DataLoaderBlogs.OnLoadCompleteListener() {
                                @Override
                                public void action(HttpRequest.Status status) {
                                    // The listener removes itself first so it reacts to one
                                    // completion only, not to later loads on the shared loader.
                                    blogs.removeOnLoadListener(this);
                                    addCommentHolder.submit.setEnabled(true);
                                    dialog.dismiss();
                                    try {
                                        if (status == HttpRequest.Status.HTTP_SUCCESS) {

                                            SnackBar.show(mContext, ((Activity) mContext).getWindow().getDecorView().getRootView(), mContext.getString(R.string.comment_success), SnackBar.Type.SUCCESS);
                                            // After a successful post the whole form is hidden, so
                                            // it cannot be sent a second time from this row.
                                            addCommentHolder.container.setVisibility(View.GONE);
                                        } else {
                                            // Any status other than HTTP_SUCCESS gets the same
                                            // generic error snackbar, and the form stays visible
                                            // so the user can retry.
                                            SnackBar.show(mContext, ((Activity) mContext).getWindow().getDecorView().getRootView(), mContext.getString(R.string.msg_something_snapped), SnackBar.Type.ERROR);
                                        }
                                    } catch (Exception e) {
                                        // If the activity is gone, the snackbar can crash.
                                    }
                                }
                            };
                            // The listener is registered after the request is started, so it only
                            // sees the result if the completion is reported after this line
                            // returns.
                            blogs.submitComment(multipartBuilder.build());
                            blogs.setOnLoadCompleteListener(loadListener);
                        } else {
                            new MaterialDialog.Builder(mContext)
                                    .title(R.string.comment_validation)
                                    .positiveText(R.string.close)
                                    .show();
                        }
                    }
                });
                break;
        }
    }
    public static class WebViewHolder extends RecyclerView.ViewHolder {
        public final WebView webview;
        public final TextView response;
        public final LinearLayout share;
        public final TextView status;

        public WebViewHolder(View itemView) {
            super(itemView);
            this.webview = (WebView) itemView.findViewById(R.id.webview);
            // Returning true consumes the long press, and setLongClickable(false) below also turns
            // it off, so long-pressing the article does nothing.
            this.webview.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
            this.webview.setLongClickable(false);
            this.response = (TextView) itemView.findViewById(R.id.response);
            this.share = (LinearLayout) itemView.findViewById(R.id.share);
            this.status = (TextView) itemView.findViewById(R.id.status);
        }
    }

    public static class CommentViewHolder extends RecyclerView.ViewHolder {
        public final TextView commentBy;
        public final TextView comment;

        public CommentViewHolder(View itemView) {
            super(itemView);
            this.commentBy = (TextView) itemView.findViewById(R.id.comment_by);
            this.comment = (TextView) itemView.findViewById(R.id.comment);
        }
    }

    public static class CommentAddViewHolder extends RecyclerView.ViewHolder {
        public final EditText name;
        public final EditText comment;
        public final EditText email;
        public final Button submit;
        /**
         * Wraps the whole comment form, so hiding it hides every field and the button together.
         */
        public final LinearLayout container;

        public CommentAddViewHolder(View itemView) {
            super(itemView);

            this.name = (EditText) itemView.findViewById(R.id.name);
            this.comment = (EditText) itemView.findViewById(R.id.comment);
            this.email = (EditText) itemView.findViewById(R.id.email);
            this.submit = (Button) itemView.findViewById(R.id.submit);
            this.container = (LinearLayout) itemView.findViewById(R.id.container);
        }
    }
    /*
    One item for the webview, one per comment and one for the add-comment form.
        */
    @Override
    public int getItemCount() {
        // Example: 3 comments give 5 items, and no comments give 2 (the WebView row and the form).
        if (!(mBlogComments.size() <= 0))
            return mBlogComments.size() + 2;
        return 2;
    }

}
