/*
 * Shows one blog post picked by the POST_ID extra: it is read from the local BlogPostDao, and when
 * it is missing or its content is blank, the app-wide DataLoaderBlogs fetches it. A one-shot
 * completion listener then reads the DAO again and either renders the post or shows an error in
 * the loading view. Rendering fills the title, the author and category line, the header image, the
 * share button and a RecyclerView backed by BlogDetailAdapter. The play button starts TTSHelper,
 * which reads the decoded content or the excerpt in the "ne" locale, and this activity gets the
 * playback callbacks that switch the play and stop views. Ads follow the activity lifecycle, and
 * speech is stopped on pause and on destroy.
 */
package np.com.nepalipatro.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import np.com.nepalipatro.App;
import np.com.nepalipatro.R;
import np.com.nepalipatro.adapters.BlogDetailAdapter;
import np.com.nepalipatro.helpers.TTSHelper;
import np.com.nepalipatro.loaders.DataLoaderBlogs;
import np.com.nepalipatro.models.BlogPost;
import np.com.nepalipatro.models.BlogPostDao;
import np.com.nepalipatro.news.utils.ImageUtils;
import np.com.nepalipatro.objects.Ads;
import np.com.nepalipatro.utils.Constants;
import np.com.nepalipatro.utils.GTracker;
import np.com.nepalipatro.utils.HttpRequest;
import np.com.nepalipatro.utils.MCrypt;
import np.com.nepalipatro.utils.SnackBar;
import np.com.nepalipatro.utils.StringUtils;
import np.com.nepalipatro.utils.Utils;

public class BlogDetailsActivity extends BaseActivity implements View.OnClickListener, TTSHelper.TtsPlaybackListener {

    RelativeLayout content;

    RelativeLayout loading;

    /**
     * True only when a local record existed at startup; on a network or other error, the loading
     * view is turned into an error message only while this is false, so a shown post is never
     * replaced.
     */
    boolean hasBlogRecord = false;

    BlogPost post;

    DataLoaderBlogs mDataLoaderBlogs;

    private DataLoaderBlogs.OnLoadCompleteListener mOnLoadCompleteListener;

    private BlogDetailAdapter mBlogDetailAdapter;

    /**
     * Stays -1 until read from the extras; the success branch of the load listener queries the DAO
     * again with this id.
     */
    long postId = -1;

    public SwipeRefreshLayout mSwipeRefreshLayout;

    private Ads ads;

    private LinearLayout layoutPlay;
    private ImageView ivTtsStatus;
    private ProgressBar pbTtsLoading;
    private TextView tvTtsText;

    private TTSHelper mTtsHelper;
    private int chunkIndex = 0;
    private LinkedList<String> chunks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //SETUP BASE VIEW
        setContentView(R.layout.activity_blog_details);

        //SETUP ORIENTATION
        if (Utils.getScreenSize(this) <= 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        content = (RelativeLayout) findViewById(R.id.content);
        loading = (RelativeLayout) findViewById(R.id.loading);
        layoutPlay = (LinearLayout) findViewById(R.id.play);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        mSwipeRefreshLayout.setColorSchemeResources(Constants.swipeRefreshColors);

        ivTtsStatus = (ImageView) findViewById(R.id.iv_tts_status);
        pbTtsLoading = (ProgressBar) findViewById(R.id.pb_tts_loading_blogdetails);
        tvTtsText = (TextView) findViewById(R.id.tv_tts_text);
        mTtsHelper = new TTSHelper(this);

        // The loader comes from App and is shared, so this activity must register its listener for
        // each fetch and remove it again when the fetch completes.
        mDataLoaderBlogs = ((App) getApplicationContext()).getDataLoader().getDataLoaderBlogs();
        layoutPlay.setOnClickListener(this);
        //CALLBACK RESPONSE HANDLER FROM LOADER
        mOnLoadCompleteListener = new DataLoaderBlogs.OnLoadCompleteListener() {
            @Override
            public void action(HttpRequest.Status status) {
                //Stop The Refresh Indicator
                mSwipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mSwipeRefreshLayout.isRefreshing()) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }
                });

                if (status == HttpRequest.Status.HTTP_NO_NETWORK) {
                    //NO-INTERNET AVAILABLE ERROR REPORT
                    SnackBar.show(BlogDetailsActivity.this, getWindow().getDecorView().getRootView(), getString(R.string.msg_no_internet), SnackBar.Type.ERROR);
                    //SHOW ERROR IN LOADING-VIEW
                    if (!hasBlogRecord) {
                        TextView loadingText = (TextView) findViewById(R.id.loading_text);
                        loadingText.setText(R.string.msg_no_internet);
                        findViewById(R.id.error_icon).setVisibility(View.VISIBLE);
                        findViewById(R.id.progress).setVisibility(View.INVISIBLE);
                    }

                } else if (status == HttpRequest.Status.HTTP_OTHERS) {
                    //OTHER ERROR CASE
                    SnackBar.show(BlogDetailsActivity.this, getWindow().getDecorView().getRootView(), getString(R.string.msg_something_snapped), SnackBar.Type.ERROR);
                    if (!hasBlogRecord) {
                        TextView loadingText = (TextView) findViewById(R.id.loading_text);
                        loadingText.setText(R.string.msg_something_snapped);
                        findViewById(R.id.error_icon).setVisibility(View.VISIBLE);
                        findViewById(R.id.progress).setVisibility(View.INVISIBLE);
                    }
                } else if (status == HttpRequest.Status.HTTP_SUCCESS) {
                    // The callback carries only a status, so on success the post is read back from
                    // the local DAO using postId.
                    List<BlogPost> posts = ((App) getApplicationContext()).getDaoSession().getBlogPostDao().queryBuilder().where(BlogPostDao.Properties.Id.eq(postId)).list();
                    // Exactly one match counts as found; zero matches, or more than one, falls
                    // through to the error view.
                    if (posts.size() == 1) {
                        post = posts.get(0);
                        content.setVisibility(View.VISIBLE);
                        loading.setVisibility(View.GONE);
                        // Rebuilds the adapter and fills the views with the record just loaded.
                        initDataLoader();
                    } else {
                        //POST NOT FOUND AFTER LOADING
                        content.setVisibility(View.GONE);
                        loading.setVisibility(View.VISIBLE);
                        TextView loadingText = (TextView) findViewById(R.id.loading_text);
                        loadingText.setText(R.string.msg_something_snapped);
                        findViewById(R.id.error_icon).setVisibility(View.VISIBLE);
                        findViewById(R.id.progress).setVisibility(View.INVISIBLE);
                    }
                }
                // Detaches itself so later loads on the shared loader do not call back into this
                // activity; each new fetch registers the listener again.
                mDataLoaderBlogs.removeOnLoadListener(this);
            }
        };

        //GET INTENT EXTRAS
        Intent mainIntent = getIntent();
        Bundle extra = mainIntent.getExtras();
        if (extra != null) {
            if (extra.containsKey("POST_ID")) {
                postId = extra.getLong("POST_ID");
                // Only the presence of the POST_ID_IGNORE key matters, not its value; when
                // present, the fetch uses FilterType.ID_IGNORE instead of FilterType.ID.
                boolean ignore = extra.containsKey("POST_ID_IGNORE");

                List<BlogPost> posts = ((App) getApplicationContext()).getDaoSession().getBlogPostDao().queryBuilder().where(BlogPostDao.Properties.Id.eq(postId)).list();

                // No local record means the loading view stays up with its "loading" text until
                // the listener reports.
                if (posts.size() == 0) {
                    //NO RECORD SHOW LOADING-PROGRESS UNTIL LOADING
                    content.setVisibility(View.GONE);
                    loading.setVisibility(View.VISIBLE);
                    TextView loadingText = (TextView) findViewById(R.id.loading_text);
                    loadingText.setText(R.string.loading);

                    if (ignore) {
                        mDataLoaderBlogs.execute(false, DataLoaderBlogs.FilterType.ID_IGNORE, postId);
                    } else {
                        mDataLoaderBlogs.execute(false, DataLoaderBlogs.FilterType.ID, postId);
                    }
                    mDataLoaderBlogs.setOnLoadCompleteListener(mOnLoadCompleteListener);
                    hasBlogRecord = false;
                } else {
                    // The first row is used. Any content that is blank is fetched later by
                    // initDataLoader.
                    post = posts.get(0);
                    //Has some record. If content is missing, initDataLoader fires a request
                    hasBlogRecord = true;
                    initDataLoader();
                }
            } else {
                // finish() only schedules the close, so the ad, swipe, tracking and TTS setup
                // below still run.
                finish();
            }
        } else {
            finish();
        }
        initAds();
        setupSwipeRefresh();
        //CUSTOM TRACKING
        GTracker gTracker = new GTracker((App) getApplication());
        gTracker.sendScreenName("BLOG DETAILS");

        setupRemoteTTSConfig();
    }

    private void setupRemoteTTSConfig() {
        // A remote config flag decides whether the play button is offered at all.
        boolean remoteFlag = ((App) getApplicationContext()).getRemoteConfig().getBoolean("INIT_TTS_SERVICE");
        if (remoteFlag) {
            layoutPlay.setVisibility(View.VISIBLE);
        } else {
            layoutPlay.setVisibility(View.GONE);
        }
    }

    private void setupSwipeRefresh() {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setOnRefreshListener(
                    new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            // A refresh always uses FilterType.ID with the id of the current post,
                            // even when the screen was opened with POST_ID_IGNORE.
                            mDataLoaderBlogs.execute(false, DataLoaderBlogs.FilterType.ID, post.getId());
                            mDataLoaderBlogs.setOnLoadCompleteListener(mOnLoadCompleteListener);
                        }
                    }
            );
        }
    }

    /**
     * Shared by the startup path and the load-success path; it hides the loading view and binds a
     * new adapter for the current post.
     */
    final void initDataLoader() {
        loading.setVisibility(View.GONE);

        mBlogDetailAdapter = new BlogDetailAdapter(BlogDetailsActivity.this, post);

        // A fetch is started only when the content is blank and no refresh is already running,
        // which keeps a pull-to-refresh from being doubled.
        if (StringUtils.isBlank(post.getContent()) && !mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            mSwipeRefreshLayout.setRefreshing(true);
                            mDataLoaderBlogs.execute(false, DataLoaderBlogs.FilterType.ID, post.getId());
                            mDataLoaderBlogs.setOnLoadCompleteListener(mOnLoadCompleteListener);
                            // Asks the current adapter to redraw; the fetched post reaches the
                            // screen through the load listener, which calls this method again.
                            mBlogDetailAdapter.notifyDataSetChanged();
                        }
                    }
            );
        }
        // Runs right away with whatever the post holds now, so the title, image and excerpt appear
        // before any fetch finishes.
        fillData();
    }

    @SuppressLint("SetTextI18n")
    private void fillData() {
        TextView title = (TextView) findViewById(R.id.title);
        TextView author = (TextView) findViewById(R.id.author);

        String postTitle = post.getTitle();

        String name = null;
        String category = null;

        if (post.getAuthorObj() != null) {
            name = post.getAuthorObj().getName();
        }

        if (post.getCategoriesObj() != null) {
            // Only the first category is shown.
            category = post.getCategoriesObj().get(0).getTitle();
        }

        title.setText(postTitle);
        // With name "A" and category "B" this gives "A - B"; with no name it gives " - B"; with
        // neither it gives an empty line.
        author.setText((name == null ? "" : name) + (category == null ? "" : " - " + category));

        //SETUP FULL IMAGE LOAD
        ImageView imageLarge = (ImageView) findViewById(R.id.image);
        try {
            // A thumbnail URL containing "np_blog_bg" is served from the bundled drawable instead
            // of the network. Any exception while reading the thumbnail chain falls back to the
            // same drawable.
            if (post.getThumbnail_imagesObj().getThumbnail().getUrl().contains("np_blog_bg")) {
                Picasso.with(this).load(R.drawable.np_blog_bg).into(imageLarge);
            } else {
                ImageUtils.setImageResourcePicassoApp(this, imageLarge, post.getThumbnail_imagesObj().getThumbnail().getUrl(), R.drawable.np_blog_bg, false);
            }
        } catch (Exception e) {
            Picasso.with(this).load(R.drawable.np_blog_bg).into(imageLarge);
        }

        LinearLayout shareButton = (LinearLayout) findViewById(R.id.share);
        shareButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the post when clicked, so a post swapped in after a refresh is the
                        // one that gets shared.
                        shareUrl(post.getTitle(), post.getUrl());
                    }
                }
        );

        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.detail_recyler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(BlogDetailsActivity.this));
        mRecyclerView.setAdapter(mBlogDetailAdapter);

    }

    public void shareUrl(String subject, String url) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        // FLAG_ACTIVITY_NEW_DOCUMENT is added only on Lollipop and later, where that flag exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        }
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, url);
        startActivity(Intent.createChooser(sharingIntent, "Share: " + subject));
        GTracker gTracker = new GTracker((App) getApplication());
        gTracker.sendEvent("BLOG DETAILS", "SHARE", "");
    }

    private void initAds() {
        //ADS PROCESS :
        LinearLayout adsContainer = (LinearLayout) findViewById(R.id.ads);
        ads = new Ads(this, adsContainer);
        // The "today" ad is set up at creation; onResume loads the blog-detail ad only if no ad
        // view exists yet.
        ads.setAdsToday();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume there is no ad view, so the blog-detail ad is created; after that,
        // the existing view is only resumed.
        if (ads.getAdView() == null) {
            ads.setAdsBlogDetail();
        } else {
            ads.resume();
        }
    }

    @Override
    public void onPause() {
        // Ads are paused before super.onPause, and speech is stopped after it, so reading never
        // continues off screen.
        ads.pause();
        super.onPause();
        if (mTtsHelper != null) {
            mTtsHelper.stop();
        }

    }

    @Override
    public void onDestroy() {
        ads.destroy();
        super.onDestroy();
        if (mTtsHelper != null) {
            mTtsHelper.stop();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play:
                // TTS is initialized on every tap; speaking starts only from the availability
                // callback, and an unavailable engine just clears the spinner.
                mTtsHelper.InitializeTts(new TTSHelper.TtsInitializeCallback() {
                    @Override
                    public void onTTSAvailable(TextToSpeech tts) {
                        speak();
                    }

                    @Override
                    public void onTTsUnavailable() {
                        showTTSLoading(false);
                    }
                });
                break;
        }
    }

    private void speak() {
        String blog = "";
        try {
            // Posts that only have basic data are read from their excerpt, which is also passed as
            // the fourth argument to play.
            if ((post.getContent() == null || post.getContent().isEmpty())) {
                //CASE WHEN RESPONSE HAS ONLY BASICDATA
                showTTSLoading(true);
                chunks = null;
                mTtsHelper.play(post.getExcerpt(), new Locale("ne"), "TTS_BLOG", post.getExcerpt(), this);
            } else {//Decrypt and Base64-decode content
                // The fourth argument is the excerpt only when the title is non-null; otherwise it
                // stays an empty string.
                if (post.getTitle() != null) {
                    blog = post.getExcerpt();
                }
                MCrypt mcrypt = new MCrypt(Constants.biv, Constants.bsk);
                // Stored content is reversed character by character, decrypted with MCrypt using
                // the keys in Constants, and then base64-decoded to get plain text.
                String blogContent = new String(mcrypt.decrypt(new StringBuilder(post.getContent()).reverse().toString()));
                blogContent = Utils.base64Decode(blogContent);
                showTTSLoading(true);
                // If decoding gives an empty string, the excerpt is read instead.
                if (!blogContent.isEmpty()) {
                    mTtsHelper.play(blogContent, new Locale("ne"), "TTS_BLOG", blog, this);
                } else {
                    chunks = null;
                    mTtsHelper.play(post.getExcerpt(), new Locale("ne"), "TTS_BLOG", blog, this);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Swaps the status icon and the spinner so that exactly one of them is visible.
     */
    private void showTTSLoading(boolean flag) {
        if (flag) {
            ivTtsStatus.setVisibility(View.GONE);
            pbTtsLoading.setVisibility(View.VISIBLE);
        } else {
            ivTtsStatus.setVisibility(View.VISIBLE);
            pbTtsLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Speech has started, so the spinner gives way to the stop icon and label.
     */
    @Override
    public void onSpeaking() {
        showTTSLoading(false);
        invalidateTtsView(false);
    }

    @Override
    public void onCompleted() {
        showTTSLoading(false);
        invalidateTtsView(true);
    }

    @Override
    public void onStopped() {
        showTTSLoading(false);
        invalidateTtsView(true);
    }

    @Override
    public void onError() {
        showTTSLoading(false);
        invalidateTtsView(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mTtsHelper != null) {
            // Each activity result is passed on to TTSHelper.validateService with its request and
            // result codes.
            mTtsHelper.validateService(requestCode, resultCode);
        }
    }

    /**
     * True means idle, showing the play icon and label; false means speaking, showing stop.
     */
    public void invalidateTtsView(boolean status) {
        if (status) {
            ivTtsStatus.setImageResource(R.drawable.ic_play);
            tvTtsText.setText(getString(R.string.play));
        } else {
            ivTtsStatus.setImageResource(R.drawable.ic_stop);
            tvTtsText.setText(getString(R.string.stop));
        }
    }

}
