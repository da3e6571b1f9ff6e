/*
 * Shows the blog posts stored in the local database as a scrolling list, keeps that list in step
 * with a data loader shared through the application object, and adds tag search, sharing and
 * banner ads. onCreate asks the shared DataLoaderBlogs for newer posts when a refetch is due, and
 * its completion listener calls initDataLoader, which shows either a placeholder or the list built
 * by fillData. Scrolling to the end of the list asks the same loader for older posts and then
 * reloads the whole list from the database. Pull-to-refresh, paging and the initial fetch all send
 * post dates to the loader as yyyyMMddHHmmss numbers.
 */
package np.com.nepalipatro.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ScaleDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lapism.searchview.SearchView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.wasabeef.recyclerview.animators.SlideInUpAnimator;

import np.com.nepalipatro.App;
import np.com.nepalipatro.R;
import np.com.nepalipatro.adapters.BlogAdapter;
import np.com.nepalipatro.adapters.BlogSearchAdapter;
import np.com.nepalipatro.loaders.DataLoaderBlogs;
import np.com.nepalipatro.models.BlogPost;
import np.com.nepalipatro.models.BlogPostDao;
import np.com.nepalipatro.objects.Ads;
import np.com.nepalipatro.utils.Constants;
import np.com.nepalipatro.utils.EndlessRecyclerViewScrollListener;
import np.com.nepalipatro.utils.GTracker;
import np.com.nepalipatro.utils.HttpRequest;
import np.com.nepalipatro.utils.SnackBar;
import np.com.nepalipatro.utils.Utils;

/**
 * Screen that lists blog posts, searches them by tag and opens BlogDetailsActivity for the chosen
 * post.
 */
public class BlogActivity extends BaseActivity{

    private RelativeLayout loading;
    private Ads ads;
    /**
     * Loader taken from the App object rather than created here, so its download state and stored
     * dates come from the application, not from this activity.
     */
    DataLoaderBlogs mDataLoaderBlogs;
    /**
     * Completion listener used for both the initial fetch and pull-to-refresh; paging registers
     * its own listener instead.
     */
    private DataLoaderBlogs.OnLoadCompleteListener mOnLoadCompleteListener;
    RecyclerView mRecyclerView;
    SearchView mSearchView;
    /**
     * Key under which the clicked post's id is passed to BlogDetailsActivity.
     */
    public final static String INTENT_EXTRA_POST_ID = "POST_ID";
    public final static String INTENT_EXTRA_POST_ID_IGNORE = "POST_ID_IGNORE";

    SwipeRefreshLayout swiperefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blog);

        // A screen size of zero or below locks the activity to portrait; larger values leave the
        // orientation free.
        if(Utils.getScreenSize(this)<=0)
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        loading = (RelativeLayout) findViewById(R.id.loading);
        swiperefresh = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        swiperefresh.setColorSchemeResources(Constants.swipeRefreshColors);

        mDataLoaderBlogs = ((App) getApplicationContext()).getDataLoader().getDataLoaderBlogs();
        mOnLoadCompleteListener = new DataLoaderBlogs.OnLoadCompleteListener() {
            @Override
            public void action(HttpRequest.Status status) {
                // The spinner is stopped through a posted Runnable, so the change runs on the
                // view's own queue after any refresh state set by an earlier post.
                swiperefresh.post(new Runnable() {
                    @Override
                    public void run() {
                        if (swiperefresh.isRefreshing()) swiperefresh.setRefreshing(false);
                    }
                });

                // Only the no-network and generic failure statuses show a snackbar; any other
                // status ends the load silently.
                if (status == HttpRequest.Status.HTTP_NO_NETWORK) SnackBar.show(BlogActivity.this,getWindow().getDecorView().getRootView(), getString(R.string.msg_no_internet), SnackBar.Type.ERROR);
                else if (status == HttpRequest.Status.HTTP_OTHERS) SnackBar.show(BlogActivity.this, getWindow().getDecorView().getRootView(), getString(R.string.msg_something_snapped), SnackBar.Type.ERROR);

                // The listener removes itself before redrawing, so one registration handles
                // exactly one finished load; initDataLoader then chooses between placeholder and
                // list again.
                mDataLoaderBlogs.removeOnLoadListener(this);
                initDataLoader();
            }
        };

        // When no maximum date is stored, everything is fetched with no filter; otherwise only
        // posts newer than the newest stored date are requested.
        if (mDataLoaderBlogs.isTimeToRefetch()) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", new Locale("en_US"));

            if(mDataLoaderBlogs.getDate(DataLoaderBlogs.DateType.MAX)==null){
                mDataLoaderBlogs.execute(false, DataLoaderBlogs.FilterType.NONE, 0);
            }
            else{
                // The yyyyMMddHHmmss pattern gives a 14-digit number from year down to second, so
                // as a long a later date is always the larger number, which is what the DATE_GT
                // filter compares.
                mDataLoaderBlogs.execute(false, DataLoaderBlogs.FilterType.DATE_GT, Long.parseLong(dateFormat.format(mDataLoaderBlogs.getDate(DataLoaderBlogs.DateType.MAX))));
            }

            // The listener is registered only when a fetch was started above, so no redraw
            // callback is set up when no refetch is due.
            mDataLoaderBlogs.setOnLoadCompleteListener(mOnLoadCompleteListener);
        }

        setUpToolbar();
        setupSwipeRefresh();
        setSearchView();
        // initDataLoader runs after the fetch decision above, so its isDownloading check reflects
        // that decision.
        initDataLoader();

        GTracker tracker = new GTracker((App) getApplication());
        tracker.sendScreenName("BLOG");

        initAds();
    }

    private void setUpToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.blog));
        setSupportActionBar(toolbar);

        // Any exception while enabling the up button is ignored, leaving the toolbar without it.
        try{
            if(getSupportActionBar()!=null){
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }catch (Exception e){

        }
    }

    /**
     * Pull-to-refresh repeats the newer-than-newest fetch from onCreate but does not check
     * isTimeToRefetch, so every pull starts a request.
     */
    private void setupSwipeRefresh() {
        if(swiperefresh!=null){
            final BlogActivity activity=this;
            swiperefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", new Locale("en_US"));

                    if(activity.mDataLoaderBlogs.getDate(DataLoaderBlogs.DateType.MAX)==null){
                        activity.mDataLoaderBlogs.execute(false, DataLoaderBlogs.FilterType.NONE, 0);
                    }
                    else{
                        activity.mDataLoaderBlogs.execute(false, DataLoaderBlogs.FilterType.DATE_GT, Long.parseLong(dateFormat.format(activity.mDataLoaderBlogs.getDate(DataLoaderBlogs.DateType.MAX))));
                    }

                    activity.mDataLoaderBlogs.setOnLoadCompleteListener(activity.mOnLoadCompleteListener);
                }
            });
        }
    }

    /**
     * A missing loader counts as having data and goes straight to the list. With a loader and no
     * post identity of 1 or more, the placeholder shows "loading" while a download runs, or an
     * error icon with the not-synced message otherwise.
     */
    final void initDataLoader() {
        Boolean no_data_avail=((mDataLoaderBlogs != null) && (mDataLoaderBlogs.getMaxIdentity() < 1));
        if (no_data_avail) {
            if(!mDataLoaderBlogs.isDownloading){
                (((TextView) findViewById(R.id.loading_text))).setText(R.string.msg_blog_not_synced_yet);
                findViewById(R.id.progress_bar).setVisibility(View.INVISIBLE);
                (findViewById(R.id.error_icon)).setVisibility(View.VISIBLE);
            }
            else{
                (((TextView) findViewById(R.id.loading_text))).setText(R.string.loading);
                (findViewById(R.id.error_icon)).setVisibility(View.GONE);
                loading.setVisibility(View.VISIBLE);
                swiperefresh.setVisibility(View.GONE);
            }
        } else {
            loading.setVisibility(View.GONE);
            swiperefresh.setVisibility(View.VISIBLE);

            // If a download is running and the spinner is not already on, the spinner is turned on
            // over the existing list so a background fetch is visible.
            if(((mDataLoaderBlogs != null) && (mDataLoaderBlogs.isDownloading)) && (!swiperefresh.isRefreshing())){
                final BlogActivity activity=this;
                swiperefresh.post(new Runnable() {
                    @Override
                    public void run() {
                        activity.swiperefresh.setRefreshing(true);
                    }
                });
            }

            // fillData re-queries the database on every call, so each finished load shows the
            // current stored posts.
            fillData();
        }
    }

    private void fillData() {
        final Button button = (Button) findViewById(R.id.jumptotop);

        // Below Marshmallow the jump-to-top icon bounds are set to 0.4 of its intrinsic size; for
        // a 48-pixel-wide icon that is (int) 19.2 = 19 pixels.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Drawable d = getResources().getDrawable(R.drawable.ic_navigate_up);
            float Height_ratio = (float) 0.4;
            float Width_ratio = (float) 0.4;
            d.setBounds(0, 0, (int) (d.getIntrinsicWidth() * Width_ratio), (int) (d.getIntrinsicHeight() * Height_ratio));
            ScaleDrawable sd = new ScaleDrawable(d, 0, (float) 16, (float) 16);
            button.setCompoundDrawables(sd.getDrawable(), null, null, null);
        }
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler);
        final LinearLayoutManager mLinearLayoutManager=new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        // Posts are ordered by Modified, newest first. This one list instance is shared by the
        // adapter and the scroll listener, so changing it and notifying the adapter is how the
        // screen updates.
        final List<BlogPost> mBlogPost = ((App) getApplicationContext()).getDaoSession().getBlogPostDao().queryBuilder().orderDesc(BlogPostDao.Properties.Modified).list();

        final BlogAdapter adapter = new BlogAdapter(this,mBlogPost);

        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setItemAnimator(new SlideInUpAnimator(new OvershootInterpolator(10f)));
        final BlogActivity activity=this;
        adapter.setOnItemClickListener(new BlogAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BlogPost item) {

                Intent intent = new Intent(activity, BlogDetailsActivity.class);
                intent.putExtra(INTENT_EXTRA_POST_ID, item.getId());
                activity.startActivity(intent);
            }
        });

        // The scroll listener drives two things: showing or hiding the jump-to-top button, and
        // loading older posts when the end of the list is reached. The one of an earlier fill goes,
        // as its list and adapter are no longer shown.
        mRecyclerView.clearOnScrollListeners();
        mRecyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(mLinearLayoutManager) {
            @Override
            public void showGoToTop(Boolean isVisible) {


                ScaleAnimation showAnim;
                // Scales only the width, from 0 to 1 around the button's centre, over 400 ms;
                // fillAfter keeps the final full-width state once it ends.
                showAnim = new ScaleAnimation(0, 1, 1, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                showAnim.setInterpolator(new AccelerateInterpolator(1.2f));
                showAnim.setDuration(400);
                showAnim.setFillAfter(true);

                ScaleAnimation disappear;
                // Mirror of the show animation: the width shrinks from 1 to 0 around the centre.
                disappear = new ScaleAnimation(1, 0, 1, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                disappear.setInterpolator(new AccelerateInterpolator(1.2f));
                disappear.setDuration(400);
                disappear.setFillAfter(true);

                if (isVisible) {
                    button.startAnimation(showAnim);
                    showAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            // When the show animation starts, the button fades to 0.8 alpha.
                            button.animate().alpha(0.8f);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    button.setVisibility(View.VISIBLE);
                } else {
                    // The shrink animation is started before the button is set invisible, and
                    // alpha is reset to 1 so the next show starts from full opacity before fading
                    // to 0.8 again.
                    button.startAnimation(disappear);
                    button.setVisibility(View.INVISIBLE);
                    button.setAlpha(1);
                }

            }

            @Override
            public void onLoadMore(int current_page, final int totalItemsCount, final RecyclerView view) {
                // An empty list has no last item to inspect and no oldest post to page from, so no
                // request is made.
                if(totalItemsCount==0){
                    return;
                }
                // a null last item is the loading placeholder, so no further load is started
                if (mBlogPost.get(mBlogPost.size() - 1) != null) {
                    // The placeholder is inserted through a posted Runnable because RecyclerView
                    // does not accept adapter changes from inside a scroll callback.
                    mRecyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            // The null entry is what the check above looks for, so further scroll
                            // events do not start a second page while this one is pending.
                            mBlogPost.add(null);
                            adapter.notifyItemInserted(mBlogPost.size() - 1);
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", new Locale("en_US"));
                            // Requests posts older than the oldest stored date, using the same
                            // 14-digit date number as the other fetches.
                            mDataLoaderBlogs.execute(false, DataLoaderBlogs.FilterType.DATE_LT, Long.parseLong(dateFormat.format(mDataLoaderBlogs.getDate(DataLoaderBlogs.DateType.MIN))));
                            mDataLoaderBlogs.setOnLoadCompleteListener(new DataLoaderBlogs.OnLoadCompleteListener() {
                                @Override
                                public void action(HttpRequest.Status status) {
                                    // One registration handles this one page load.
                                    mDataLoaderBlogs.removeOnLoadListener(this);
                                    if (status == HttpRequest.Status.HTTP_SUCCESS) {
                                        // The placeholder is always the last item. After removal
                                        // the size equals its old index: with 10 posts plus the
                                        // null, the size is 11, index 10 is removed, and
                                        // notifyItemRemoved(10) follows.
                                        mBlogPost.remove(mBlogPost.size() - 1);
                                        adapter.notifyItemRemoved(mBlogPost.size());
                                        mBlogPost.clear();
                                        // On success the whole list is replaced by a fresh
                                        // database query, so the older posts saved by the loader
                                        // appear in their proper Modified order rather than
                                        // appended.
                                        mBlogPost.addAll(((App) getApplicationContext()).getDaoSession().getBlogPostDao().queryBuilder().orderDesc(BlogPostDao.Properties.Modified).list());
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        // On any other status only the placeholder is removed, so
                                        // a later scroll to the end can try the same page again.
                                        mBlogPost.remove(mBlogPost.size() - 1);
                                        adapter.notifyItemRemoved(mBlogPost.size());
                                    }
                                }
                            });
                        }
                    });
                }
            }
        });

        // The button starts hidden; only showGoToTop makes it visible.
        button.setVisibility(View.INVISIBLE);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps straight to the first post without smooth scrolling.
                mRecyclerView.scrollToPosition(0);
            }
        });


    }

    /**
     * Sends the title as the subject and the URL as the text through a chooser, then records a
     * share event under "BLOG DETAILS".
     */
    public void shareUrl(String title,String url){

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // From Lollipop on, the share target opens as a new document; earlier versions use a new,
        // cleared task instead.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
            sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        else
            sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        sendIntent.putExtra(Intent.EXTRA_SUBJECT,title);
        sendIntent.putExtra(Intent.EXTRA_TEXT, url);
        startActivity(Intent.createChooser(sendIntent, "Share: " + title));

        GTracker tracker = new GTracker((App) getApplication());

        tracker.sendEvent("BLOG DETAILS", "SHARE", "");

    }

    /**
     * The search adapter shows a hint message rather than results until the query is long enough.
     * For "ab" it shows the three-character message with an empty list; for "abc" it lists up to 8
     * posts whose Tags contain "abc".
     */
    private void setSearchView() {
        final BlogSearchAdapter adapter = new BlogSearchAdapter(this);
        adapter.setHasStableIds(true);
        adapter.setDisplayMessage(getString(R.string.tip_search_blog));
        mSearchView = (SearchView) findViewById(R.id.search_view);

        if (mSearchView != null) {

            mSearchView.setVersion(SearchView.VERSION_MENU_ITEM);
            mSearchView.setVersionMargins(SearchView.VERSION_MARGINS_MENU_ITEM);
            mSearchView.setTheme(SearchView.THEME_LIGHT, false);
            mSearchView.setHint(R.string.search);
            mSearchView.setTextSize(16);
            mSearchView.setDivider(true);
            mSearchView.setVoice(false);
            mSearchView.setVoiceText("Voice Search (Experimental)");
            mSearchView.setAnimationDuration(300);
            mSearchView.setShadowColor(ContextCompat.getColor(this, R.color.search_shadow_layout));
            mSearchView.setShadow(false);
            final BlogActivity activity=this;

            mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Submitting only closes the search view; results already come from
                    // onQueryTextChange as the user types.
                    mSearchView.close(false);
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    if(newText.length()==0){
                        adapter.setmBlogPost(new ArrayList<BlogPost>());
                        adapter.setDisplayMessage(getString(R.string.tip_search_blog));
                    }else if( newText.length()>0 && newText.length()<3 ){
                        adapter.setmBlogPost(new ArrayList<BlogPost>());
                        adapter.setDisplayMessage(getString(R.string.msg_atleast_3_character));
                    }
                    else{

                        // The query text is wrapped in % on both sides, so a match may fall
                        // anywhere inside the Tags value.
                        List<BlogPost> mBlogPostTemp = ((App) getApplicationContext()).getDaoSession().getBlogPostDao().queryBuilder().where(BlogPostDao.Properties.Tags.like("%"+newText+"%")).limit(8).list();

                        System.out.println(mBlogPostTemp);

                        // With no matches the empty list takes the place of earlier results, so
                        // the message row shows.
                        if(mBlogPostTemp.size()==0){
                            adapter.setmBlogPost(mBlogPostTemp);
                            adapter.setDisplayMessage(getString(R.string.msg_search_no_result));
                        }else {
                            adapter.setmBlogPost(mBlogPostTemp);
                        }
                    }
                    // The adapter refresh always runs on the UI thread, whichever branch above
                    // changed it.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                    return false;
                }

            });

            mSearchView.setAdapter(adapter);

            mSearchView.setOnOpenCloseListener(new SearchView.OnOpenCloseListener() {
                @Override
                public boolean onOpen() {
                    return false;
                }

                @Override
                public boolean onClose() {
                    return false;
                }

            });

            // The search view is closed before opening the details screen, so it is not still open
            // when the user returns.
            adapter.setOnItemClickListener(new BlogSearchAdapter.OnItemClickListener() {

                @Override
                public void onItemClick(BlogPost blogPost) {

                    if(mSearchView.isSearchOpen()){
                        mSearchView.close(false);
                    }

                    Intent intent = new Intent(activity, BlogDetailsActivity.class);
                    intent.putExtra(INTENT_EXTRA_POST_ID, blogPost.getId());
                    activity.startActivity(intent);

                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.day_detail_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // Home finishes the activity; both handled items still fall through to the superclass
            // call below.
            case android.R.id.home:
                finish();
                break;
            case R.id.searchview:
                // The toolbar's search item opens the search view that setSearchView configured.
                mSearchView.open(true);
                break;

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Banner ads are placed in the R.id.ads container; the Ads object is then paused, resumed and
     * destroyed along with this activity.
     */
    private void initAds(){
        LinearLayout mLinearLayout_Banner = (LinearLayout)findViewById(R.id.ads);
        ads=new Ads(this,mLinearLayout_Banner);
        ads.setAdsBlog();
    }

    @Override
    public void onResume() {
        super.onResume();

        GTracker tracker = new GTracker((App) getApplication());
        // The screen name is sent on every resume as well as in onCreate, so returning from
        // details counts as a new view.
        tracker.sendScreenName("BLOG");

        // If no ad view exists yet, the blog ad setup runs again instead of resuming.
        if(ads.getAdView()==null){
            ads.setAdsBlog();
        }else{
            ads.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ads are paused whenever the activity leaves the foreground and resumed in onResume.
        ads.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The ad is destroyed after the superclass teardown, as the last step of this activity's
        // life.
        ads.destroy();
    }

}
