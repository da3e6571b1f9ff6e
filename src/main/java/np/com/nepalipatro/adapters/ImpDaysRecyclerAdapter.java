/*
 * Feeds a RecyclerView "today" screen with one flat list built from several sources: a today card
 * of blog posts tied to the current date's events, app messages, upcoming important days read from
 * a Cursor, and headed sections of blog posts and news feeds. The load methods query the greenDAO
 * session into lists. getItemCount then walks those lists in a fixed order, records the view type
 * of every row in itemTypeAtPosition along with the start, header and footer position of each
 * section, and caches the total. onBindViewHolder maps each adapter position back to a source
 * index using those recorded positions, so any change to the lists must reset totalItemCount to -1
 * before notifying. Until reload supplies the events cursor, a single loading row is shown.
 */
package np.com.nepalipatro.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.tubb.smrv.SwipeHorizontalMenuLayout;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import np.com.nepalipatro.App;
import np.com.nepalipatro.DataStore;
import np.com.nepalipatro.MainActivity2;
import np.com.nepalipatro.R;
import np.com.nepalipatro.activity.BlogActivity;
import np.com.nepalipatro.activity.BlogDetailsActivity;
import np.com.nepalipatro.activity.DayDetailsActivity;
import np.com.nepalipatro.activity.NewsBrowserActivity;
import np.com.nepalipatro.helpers.LinkActions;
import np.com.nepalipatro.loaders.DataLoaderBlogs;
import np.com.nepalipatro.models.Amessage;
import np.com.nepalipatro.models.AmessageDao;
import np.com.nepalipatro.models.AmessageOptions;
import np.com.nepalipatro.models.BlogPost;
import np.com.nepalipatro.models.BlogPostDao;
import np.com.nepalipatro.modules.ModulesUtils;
import np.com.nepalipatro.news.MainActivity;
import np.com.nepalipatro.news.NewsDetailPagerActivity;
import np.com.nepalipatro.news.entities.Configuration;
import np.com.nepalipatro.news.entities.ConfigurationDao;
import np.com.nepalipatro.news.entities.Feed;
import np.com.nepalipatro.news.entities.FeedDao;
import np.com.nepalipatro.news.utils.ImageUtils;
import np.com.nepalipatro.utils.CircleTransform;
import np.com.nepalipatro.utils.Constants;
import np.com.nepalipatro.utils.Debug;
import np.com.nepalipatro.utils.GTracker;
import np.com.nepalipatro.utils.HttpRequest;
import np.com.nepalipatro.utils.StringUtils;
import np.com.nepalipatro.utils.Utils;
import np.com.nepalipatro.views.MyLeadingMarginSpan2;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

public class ImpDaysRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes returned by getItemViewType. onCreateViewHolder inflates one layout per
     * code, and any code it does not match, HEADER included, gets the header layout.
     */
    private static final int TODAY_EVENT_VIEW = 7;
    private static final int AMESSAGE_VIEW = 8;
    private static final int EVENT_VIEW = 9;
    private static final int EMPTY_VIEW = 10;
    private static final int BLOG_VIEW = 11;
    private static final int NEWS_VIEW = 12;
    private static final int HEADER = 13;
    private static final int FOOTER = 14;
    /**
     * True from construction until reload(Cursor) is first called. While it is true, getItemCount
     * reports a single EMPTY_VIEW row and the empty holder shows the loading text.
     */
    private Boolean isLoading = true;

    private final ViewPager mViewPager;
    /**
     * Posts with a null Isread, newest first. The query fetches one more than the blog display
     * limit, so a size above the limit tells getItemCount to add a "more" footer.
     */
    private List<BlogPost> mBlogPosts = new ArrayList<>();
    /**
     * Posts linked to the events of the current date. They feed the single today card at position
     * 0 and its left/right browsing.
     */
    List<BlogPost> mTodayBlogPosts = new ArrayList<>();
    private List<Feed> mNewsFeeds = new ArrayList<>();
    final Activity mActivity;
    private DataStore ds;
    /**
     * Rows of upcoming important days. It starts as an empty one-column MatrixCursor, so
     * getCount() works and returns 0 before reload or reloadAll supplies the real cursor.
     */
    private Cursor mIdCursor;
    private List<Amessage> mAmessages = new ArrayList<>();
    /**
     * Set by the important-days footer click. Once it is true, every event row is listed and that
     * footer is dropped.
     */
    private Boolean showAllEventFlag = false;
    /**
     * Fallback limits. The constructor replaces all three with remote-config values before any
     * list is queried.
     */
    private long TODAY_DISPLAY_LIMIT_IMPE = 10;
    private long TODAY_DISPLAY_LIMIT_BLOG = 3;
    private long TODAY_DISPLAY_LIMIT_NEWS = 6;
    /**
     * Number of text rows that fit beside the news image; it is recomputed on every phone-layout
     * news bind.
     */
    private int maxRows = 3;
    /**
     * View type of each adapter position, rebuilt by getItemCount. getItemViewType reads it, so it
     * must stay in step with the cached count.
     */
    private final List<Integer> itemTypeAtPosition = new ArrayList<>();
    private int sizeAmessage = 0;

    /**
     * Builds the placeholder cursor, reads the three display limits, then runs the loaders. The
     * limits must be read first because loadBlogPosts and loadNews use them as query limits. The
     * events cursor is not queried here, and isLoading stays true until reload passes one in.
     */
    public ImpDaysRecyclerAdapter(Activity a, ViewPager viewPager) {
        mViewPager = viewPager;
        mActivity = a;
        mIdCursor = new MatrixCursor(new String[]{"data"});

        // Remote config overrides the field defaults. A value of 0 hides the blog or the news
        // section, and when both are 0 every event is listed.
        TODAY_DISPLAY_LIMIT_IMPE = ((App) mActivity.getApplicationContext()).getRemoteConfig().getLong("TODAY_DISPLAY_LIMIT_IMPE");
        TODAY_DISPLAY_LIMIT_BLOG = ((App) mActivity.getApplicationContext()).getRemoteConfig().getLong("TODAY_DISPLAY_LIMIT_BLOG");
        TODAY_DISPLAY_LIMIT_NEWS = ((App) mActivity.getApplicationContext()).getRemoteConfig().getLong("TODAY_DISPLAY_LIMIT_NEWS");

        loadAmessage();
        loadBlogPosts();
        loadTodayBlogPosts();
        loadNews();
    }

    /**
     * Keeps messages that are not cancelled and are inside their expiry window, ordered by Dorder.
     * The SQL takes the current SQLite epoch second and subtracts stdate (converted from
     * milliseconds to seconds, then reduced by 20700), and the result must not exceed expiry. For
     * example, stdate 1000000000 gives 1000000 - 20700 = 979300, so the message stays while now -
     * 979300 <= expiry. Cancelling a message sets Cancelled, which this query then excludes.
     */
    public void loadAmessage() {
        mAmessages = ((App) mActivity.getApplicationContext()).getDaoSession().getAmessageDao().queryBuilder().
                where(new WhereCondition.StringCondition("strftime('%s','now', 'utc') - ((stdate/1000) - 20700) <= expiry")).
                where(AmessageDao.Properties.Cancelled.isNull()).
                orderAsc(AmessageDao.Properties.Dorder).build().list();
    }

    /**
     * Also stores the DataStore in ds, which reloadAll needs afterwards for the upcoming-days
     * cursor. Event ids come from ds for its current date, and posts whose Event is among them are
     * listed with the newest modification first.
     */
    public void loadTodayBlogPosts() {
        try {
            this.ds = ((App) mActivity.getApplicationContext()).getDataStore();
            mTodayBlogPosts = ((App) mActivity.getApplicationContext()).getDaoSession().getBlogPostDao().queryBuilder()
                    .where(BlogPostDao.Properties.Event.in(ds.getEventIds(ds.getBsCurrentDate())))
                    .orderDesc(BlogPostDao.Properties.Modified).list();
        } catch (Exception e) {
            // Without the calendar store there are no event ids, so no today card.
        }
    }

    /**
     * Fetches up to limit+1 posts with a null Isread. With a limit of 3, getting four rows means
     * at least one more post exists, so a blog footer is shown. The swipe action in BlogViewHolder
     * runs this same query after marking a post.
     */
    public void loadBlogPosts() {
        mBlogPosts = ((App) mActivity.getApplicationContext()).getDaoSession().getBlogPostDao().queryBuilder()
                .limit((int) TODAY_DISPLAY_LIMIT_BLOG + 1)
                .where(BlogPostDao.Properties.Isread.isNull())
                .orderDesc(BlogPostDao.Properties.Modified).list();
    }

    @SuppressWarnings("unchecked")
    public void loadNews() {

        // Feeds come newest publication first and are joined to Configuration on source id. The
        // result is capped at the news limit plus one, so an extra row signals the "more" footer.
        final QueryBuilder<Feed> builder = ((App) mActivity.getApplicationContext()).getDaoSession().getFeedDao().queryBuilder();
        builder.orderDesc(FeedDao.Properties.Pub_date);
        builder.join(FeedDao.Properties.Source_id, Configuration.class, ConfigurationDao.Properties.Source_id);
        builder.limit((int) TODAY_DISPLAY_LIMIT_NEWS + 1);

        // Only feeds whose Is_read is false are listed.
        builder.where(FeedDao.Properties.Is_read.eq(false));
        mNewsFeeds = builder.build().list();
    }

    /**
     * Re-runs every loader, with loadTodayBlogPosts first because it assigns ds, which the
     * upcoming-days query uses. If that query throws, the old cursor stays. isLoading is not
     * changed here.
     */
    public void reloadAll() {
        loadTodayBlogPosts();
        loadAmessage();
        loadBlogPosts();
        loadNews();
        try {
            mIdCursor = ds.getUpComingImpDays(mActivity);
        } catch (Exception e) {
            // Without the calendar store the upcoming days stay as they were.
        }
        // Clears the cache so getItemCount rebuilds positions from the new lists before the views
        // redraw.
        totalItemCount = -1;
        notifyDataSetChanged();
    }

    /**
     * Receives the upcoming-days cursor, ends the loading state and forces the row layout to be
     * rebuilt on the next getItemCount.
     */
    public void reload(Cursor c) {
        isLoading = false;
        mIdCursor = c;
        totalItemCount = -1;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Only valid after getItemCount has filled itemTypeAtPosition for the current data;
        // RecyclerView asks for the count before it asks for types.
        return itemTypeAtPosition.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each view type gets its own layout and holder. onBindViewHolder later dispatches on the
        // holder's class rather than on the type code.
        if (viewType == EMPTY_VIEW) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.empty_view, parent, false);
            return new EmptyViewHolder(view);
        } else if (viewType == TODAY_EVENT_VIEW) {
            return new TodayEventViewHolder(LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.convertview_today_event, parent, false));
        } else if (viewType == AMESSAGE_VIEW) {
            return new AmessageViewHolder(LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.convertview_amessage_box, parent, false));
        } else if (viewType == EVENT_VIEW) {
            return new EventViewHolder(LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.convertview_importantdays_home, parent, false));
        } else if (viewType == BLOG_VIEW) {
            return new BlogViewHolder(LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.convertview_importantdays_blog, parent, false));
        } else if (viewType == NEWS_VIEW) {
            return new NewsViewHolder(LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.recent_news_large_image, parent, false));
        } else if (viewType == FOOTER) {
            return new FooterViewHolder(LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.news_recent_footer, parent, false));
        } else {
            // Reached for HEADER and for any code not matched above.
            return new HeaderViewHolder(LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.news_recent_header, parent, false));
        }
    }

    /**
     * Section start, header and footer positions recorded by getItemCount. onBindViewHolder
     * subtracts them to turn an adapter position into a list or cursor index, and header and
     * footer holders compare against them to pick their text and action. A value of -1 means the
     * position was never set.
     */
    private int positionImpDays = -1;
    private int positionAmessage = -1;
    private int positionImpDaysFooter = -1;
    private int positionBlogHeader = -1;
    private int positionBlogFooter = -1;
    private int positionFeedHeader = -1;
    private int positionFeedFooter = -1;
    /**
     * Cached row count, where -1 means the layout must be rebuilt on the next getItemCount. Every
     * data change in this class resets it before notifying.
     */
    public int totalItemCount = -1;
    @Override
    public int getItemCount() {
        if (isLoading) {
            itemTypeAtPosition.add(EMPTY_VIEW);
            return 1;
        }
        if (totalItemCount != -1)
            return totalItemCount;

        // Cleared only on a real rebuild. While the count is cached this is skipped, and the types
        // list stays as it was built.
        itemTypeAtPosition.clear();

        int count = 0;
        if (ModulesUtils.isModuleEnabled(mActivity.getApplicationContext(), "module_switch_news")) {
            // With no events, blog posts, news or messages, a single empty row is shown; today
            // posts are not part of this check.
            if (mIdCursor.getCount() == 0 && mBlogPosts.size() == 0 && mNewsFeeds.size() == 0 && mAmessages.size() == 0) {
                itemTypeAtPosition.add(EMPTY_VIEW);
                return 1;
            }
        } else {
            if (mIdCursor.getCount() == 0 && mBlogPosts.size() == 0 && mNewsFeeds.size() == 0 && mAmessages.size() == 0) {
                itemTypeAtPosition.add(EMPTY_VIEW);
                return 1;
            }
        }

        // The today card is always the first row and takes one row however many today posts exist.
        if (mTodayBlogPosts.size() > 0) {
            itemTypeAtPosition.add(TODAY_EVENT_VIEW);
            count++;
        }

        if (mAmessages.size() > 0) {
            // Messages start right after the today card: position 1 when it exists, 0 otherwise.
            positionAmessage = count > 0 ? 1 : 0;
            sizeAmessage = mAmessages.size();
            count += sizeAmessage;
            for (int x = 0; x < mAmessages.size(); x++)
                itemTypeAtPosition.add(AMESSAGE_VIEW);
        }

        if (mIdCursor.getCount() > 0) {
            positionImpDays = count;
            // Because && binds tighter than ||, all events are listed when the footer was clicked
            // or when both the news and blog limits are 0. Otherwise the important-days limit
            // applies.
            if (showAllEventFlag || TODAY_DISPLAY_LIMIT_NEWS == 0 && TODAY_DISPLAY_LIMIT_BLOG == 0) {
                count += mIdCursor.getCount();
                for (int x = 0; x < mIdCursor.getCount(); x++)
                    itemTypeAtPosition.add(EVENT_VIEW);
            } else {
                // Above the limit only the first TODAY_DISPLAY_LIMIT_IMPE rows are shown, then a
                // footer on the last counted row. With a limit of 10 starting at 3, rows 3–12 are
                // events and 13 is the footer.
                if (mIdCursor.getCount() > TODAY_DISPLAY_LIMIT_IMPE) {
                    count += TODAY_DISPLAY_LIMIT_IMPE;
                    for (int x = 0; x < TODAY_DISPLAY_LIMIT_IMPE; x++)
                        itemTypeAtPosition.add(EVENT_VIEW);
                    count += 1;
                    itemTypeAtPosition.add(FOOTER);
                    positionImpDaysFooter = count - 1;
                } else {
                    count += mIdCursor.getCount();
                    for (int x = 0; x < mIdCursor.getCount(); x++)
                        itemTypeAtPosition.add(EVENT_VIEW);
                }
            }
        }

        // A blog limit of 0 hides the whole section, header included. The header takes the next
        // row and the posts follow it.
        if (mBlogPosts.size() > 0 && TODAY_DISPLAY_LIMIT_BLOG > 0) {
            count++;
            itemTypeAtPosition.add(HEADER);
            positionBlogHeader = count - 1;
            if (mBlogPosts.size() > TODAY_DISPLAY_LIMIT_BLOG) {
                // Adds the shown posts and the footer in one step, so the footer sits at count -
                // 1. Since loadBlogPosts fetches at most limit+1 rows, the size exceeds the limit
                // by at most one.
                count += TODAY_DISPLAY_LIMIT_BLOG + 1;
                for (int x = 0; x < TODAY_DISPLAY_LIMIT_BLOG; x++)
                    itemTypeAtPosition.add(BLOG_VIEW);
                itemTypeAtPosition.add(FOOTER);
                positionBlogFooter = count - 1;
            } else {
                count +=  mBlogPosts.size();
                for (int x = 0; x < mBlogPosts.size(); x++)
                    itemTypeAtPosition.add(BLOG_VIEW);
            }
        }

        // The news section is laid out only when the news module switch is on. Its header, rows
        // and footer follow the blog section in the same way.
        if (ModulesUtils.isModuleEnabled(mActivity.getApplicationContext(), "module_switch_news")) {
            if (mNewsFeeds.size() > 0 && TODAY_DISPLAY_LIMIT_NEWS > 0) {
                count++;
                itemTypeAtPosition.add(HEADER);
                positionFeedHeader = count - 1;
                if (mNewsFeeds.size() > TODAY_DISPLAY_LIMIT_NEWS) {
                    count += TODAY_DISPLAY_LIMIT_NEWS + 1;
                    for (int x = 0; x < TODAY_DISPLAY_LIMIT_NEWS; x++)
                        itemTypeAtPosition.add(NEWS_VIEW);
                    itemTypeAtPosition.add(FOOTER);
                    positionFeedFooter = count - 1;
                } else {
                    count += mNewsFeeds.size();
                    for (int x = 0; x < mNewsFeeds.size(); x++)
                        itemTypeAtPosition.add(NEWS_VIEW);
                }
            }
        }

        // Stays cached until a loader or a click resets it to -1.
        totalItemCount = count;
        return count;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof EventViewHolder) { //event
            final EventViewHolder eventHolder = (EventViewHolder) holder;
            try {
                // Events start at positionImpDays, so position 5 with events starting at 3 reads
                // cursor row 2.
                mIdCursor.moveToPosition(position - positionImpDays);
                mIdCursor.getString(mIdCursor.getColumnIndex("ad"));
                String adFormatted = mIdCursor.getString(mIdCursor.getColumnIndex("ad_formated"));
                String bs = mIdCursor.getString(mIdCursor.getColumnIndex("bs"));
                String bsFormatted = mIdCursor.getString(mIdCursor.getColumnIndex("bs_formated"));
                String eventName = mIdCursor.getString(mIdCursor.getColumnIndex("event_name"));
                String imageUrl = mIdCursor.getString(mIdCursor.getColumnIndex("image_url"));
                String daysLeft = mIdCursor.getString(mIdCursor.getColumnIndex("days_left"));
                String daysLeftString = mIdCursor.getString(mIdCursor.getColumnIndex("days_left_string"));
                String type = mIdCursor.getString(mIdCursor.getColumnIndex("t"));
                // Rows of type "m" get a fixed drawable, and other rows load image_url with a
                // blank placeholder. Both are cropped by CircleTransform, and image failures are
                // swallowed so the text still binds.
                if (type.equals("m")) {
                    try {
                        Picasso.with(mActivity.getApplicationContext())
                                .load(R.drawable.my_events)
                                .transform(new CircleTransform())
                                .into(((EventViewHolder) holder).imImage);
                    } catch (Exception ex) {
                    }
                } else {
                    try {
                        Picasso.with(mActivity.getApplicationContext())
                                .load(imageUrl)
                                .placeholder(R.drawable.blank)
                                .transform(new CircleTransform())
                                .into(((EventViewHolder) holder).imImage);
                    } catch (Exception ex) {
                    }
                }


                // The same kind of listener goes on four views. HandleClickEvents tells them apart
                // by view id, so these ids decide where each tap leads.
                eventHolder.daysSwipeBtn.setOnClickListener(new HandleClickEvents(bs,eventName,type));
                eventHolder.materialRippleLayoutLeft.setOnClickListener(new HandleClickEvents(bs,eventName,type));
                eventHolder.eventSwipBtn.setOnClickListener(new HandleClickEvents(bs,eventName,type));
                eventHolder.itemView.setOnClickListener(new HandleClickEvents(bs,eventName,type));

                eventHolder.textViewImportantEvent.setText(eventName.trim());
                eventHolder.textViewImportantDate.setText(bsFormatted + " - " + adFormatted);
                eventHolder.textViewImportantDaysLeft.setText(daysLeft);
                // For 0 or 1 days left, the descriptive string replaces the number and uses
                // smaller text, and the label is cleared. Other rows get the layout's 20sp back.
                if (daysLeft.equals("0") || daysLeft.equals("1")) {
                    eventHolder.textViewImportantDaysLeft.setText(daysLeftString);
                    eventHolder.textViewImportantDaysLeft.setTextSize(12);
                    eventHolder.textViewImportantDaysLeftLabel.setText("");
                } else {
                    eventHolder.textViewImportantDaysLeft.setTextSize(20);
                    eventHolder.textViewImportantDaysLeftLabel.setText(daysLeftString);
                }
                // Set on every bind because holders are recycled.
                eventHolder.sml.setSwipeEnable(true);
            } catch (Exception ex) {
            }
        } else if (holder instanceof BlogViewHolder) { //blog
            BlogViewHolder blogHolder = (BlogViewHolder) holder;
            try {
                // Posts start right after the blog header, so with the header at 14, position 15
                // reads index 0.
                int index = position - (positionBlogHeader + 1);
                final BlogPost post = mBlogPosts.get(index);

                String thumbnail = null;
                if (post.getThumbnail() != null)
                    thumbnail = post.getThumbnail();
                if (thumbnail != null) {
                    // Thumbnails naming np_blog_bg get the blank drawable instead of being
                    // fetched. A null thumbnail sets no image at all, so the recycled view keeps
                    // its previous one.
                    if (thumbnail.contains("np_blog_bg"))
                        Picasso.with(mActivity.getApplicationContext()).
                                load(R.drawable.blank).
                                into(blogHolder.image);
                    else
                        ImageUtils.setImageResourcePicassoApp(mActivity, blogHolder.image, thumbnail, R.drawable.blank, false);

                }
                Date modified = post.getModified();
                // Formats the date as a short month name, a two-digit day and a four-digit year,
                // in the device locale.
                SimpleDateFormat format = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());

                blogHolder.title.setText(post.getTitle());
                // Without an author object the line starts with "On" instead of "By name on".
                if (post.getAuthorObj() != null)
                    blogHolder.author.setText("By " + post.getAuthorObj().getName() + " on " + format.format(modified));
                else
                    blogHolder.author.setText("On " + format.format(modified));

                // Uses the two-argument fromHtml on API 24 and up, where the one-argument form is
                // deprecated; older versions only have the one-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    blogHolder.excerpt.setText(Html.fromHtml(post.getExcerpt(), Html.FROM_HTML_MODE_LEGACY));
                } else {
                    blogHolder.excerpt.setText(Html.fromHtml(post.getExcerpt()));
                }

                // Wires the swipe action and the row tap after the text is set.
                blogHolder.bindViewHolder(post);
            } catch (Exception ex) {
                // A failed bind shrinks the row to 0×0 and skips wiring its click listeners.
                blogHolder.container.setLayoutParams(new FrameLayout.LayoutParams(0, 0));
                return;
            }
        } else if (holder instanceof TodayEventViewHolder) { //today's event posts
            final TodayEventViewHolder todayHolder = (TodayEventViewHolder) holder;
            try {
                // The header and left/right navigation appear only when there is more than one
                // today post to browse.
                if (mTodayBlogPosts.size() > 1) {
                    todayHolder.header.setVisibility(View.VISIBLE);
                    todayHolder.footerNavigation.setVisibility(View.VISIBLE);
                } else {
                    todayHolder.header.setVisibility(View.GONE);
                    todayHolder.footerNavigation.setVisibility(View.GONE);
                }
                // The today card is always at position 0, so position also serves as the index of
                // the first post shown.
                final BlogPost post = mTodayBlogPosts.get(position);
                todayHolder.excerpt.setText(post.getExcerpt().trim());
                todayHolder.title.setText(post.getTitle());
                todayHolder.action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mActivity, BlogDetailsActivity.class);
                        intent.putExtra("POST_ID", post.getId());
                        mActivity.startActivity(intent);
                    }
                });
                // A one-element array lets the anonymous click listeners change the shared index.
                // It restarts at 0 on each bind, matching the post set above.
                final int[] indexHolder = {0};

                if (mTodayBlogPosts.size() > 0) {
                    todayHolder.navLeft.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Steps backwards and wraps around: with 3 posts, left from index 0
                            // goes to 2. The action button is rewired so it opens the post now
                            // displayed.
                            if (indexHolder[0] == 0) indexHolder[0] = mTodayBlogPosts.size() - 1;
                            else indexHolder[0] = indexHolder[0] - 1;
                            final BlogPost post = mTodayBlogPosts.get(indexHolder[0]);
                            todayHolder.excerpt.setText(post.getExcerpt());
                            todayHolder.title.setText(post.getTitle());
                            todayHolder.action.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(mActivity, BlogDetailsActivity.class);
                                    intent.putExtra("POST_ID", post.getId());
                                    mActivity.startActivity(intent);
                                }
                            });
                        }
                    });
                    todayHolder.navRight.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Steps forwards and wraps around: with 3 posts, right from index 2
                            // goes to 0.
                            if (indexHolder[0] + 1 >= mTodayBlogPosts.size())
                                indexHolder[0] = 0;
                            else indexHolder[0] = indexHolder[0] + 1;
                            final BlogPost post = mTodayBlogPosts.get(indexHolder[0]);
                            todayHolder.excerpt.setText(post.getExcerpt());
                            todayHolder.title.setText(post.getTitle());
                            todayHolder.action.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(mActivity, BlogDetailsActivity.class);
                                    intent.putExtra("POST_ID", post.getId());
                                    mActivity.startActivity(intent);
                                }
                            });
                        }
                    });
                } else {
                    todayHolder.excerpt.setText(post.getExcerpt());
                }
            } catch (Exception ex) {
                // Only debug builds collapse a failed today card; other builds leave it as far as
                // it was bound.
                if (Debug.DEBUG) {
                    todayHolder.cardview.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
                }
            }
        } else if (holder instanceof AmessageViewHolder) { //amessage

            final AmessageViewHolder amessageHolder = (AmessageViewHolder) holder;
            // Messages start at positionAmessage, so with a today card at 0, position 2 is message
            // index 1.
            final int index = position - positionAmessage;
            final Amessage amessage = mAmessages.get(index);
            try {
                // For a blog link whose post is not stored yet, a background load by that id
                // starts so the post may be present when the message is tapped. A link that is not
                // a number throws and lands in the outer catch.
                if (amessage.getLinktype().equals("blog")) {
                    long postId = Long.parseLong(amessage.getLink());
                    Long countLong = ((App) mActivity.getApplicationContext()).getDaoSession().getBlogPostDao().queryBuilder()
                            .where(BlogPostDao.Properties.Id.eq(postId)).count();
                    if (countLong == 0) {
                        try {
                            ((App) mActivity.getApplicationContext()).getDataLoader().getDataLoaderBlogs().execute(false, DataLoaderBlogs.FilterType.ID_IGNORE, postId);
                        } catch (Exception e) {
                        }
                    }
                }

                // With no options JSON the card is plain text: image, header and footer are
                // hidden.
                if (amessage.getOptions() == null) {
                    amessageHolder.image.setVisibility(View.GONE);
                    amessageHolder.header.setVisibility(View.GONE);
                    amessageHolder.footer.setVisibility(View.GONE);
                } else {
                    if (amessage.getOptions() != null) {
                        Gson gson = new GsonBuilder().create();
                        Type collectionType = new TypeToken<AmessageOptions>() {
                        }.getType();
                        // Parses the options JSON with Gson. When it yields null, the card is
                        // collapsed and nothing else is bound.
                        final AmessageOptions options = gson.fromJson(amessage.getOptions(), collectionType);
                        if (options == null) {
                            amessageHolder.container.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
                            return;
                        }
                        String title_np = null;
                        String title_en = null;
                        String subtitle_np = null;
                        String subtitle_en = null;
                        String footer_text_np = null;
                        String footer_text_en = null;
                        String image = null;
                        String thumbnail = null;
                        // Each localized text is kept only if it is not blank. Below, a section is
                        // shown only when both its en and np texts are present, and then the one
                        // matching the app language is used.
                        if (options.getTitle() != null) {
                            if (!StringUtils.isBlank(options.getTitle().getNp())) {
                                title_np = options.getTitle().getNp();
                            }
                            if (!StringUtils.isBlank(options.getTitle().getEn())) {
                                title_en = options.getTitle().getEn();
                            }
                        }

                        if (options.getSubtitle() != null) {
                            if (!StringUtils.isBlank(options.getSubtitle().getNp())) {
                                subtitle_np = options.getSubtitle().getNp();
                            }
                            if (!StringUtils.isBlank(options.getSubtitle().getEn())) {
                                subtitle_en = options.getSubtitle().getEn();
                            }
                        }

                        if (options.getFooter_action_text() != null) {
                            if (!StringUtils.isBlank(options.getFooter_action_text().getNp())) {
                                footer_text_np = options.getFooter_action_text().getNp();
                            }
                            if (!StringUtils.isBlank(options.getFooter_action_text().getEn())) {
                                footer_text_en = options.getFooter_action_text().getEn();
                            }
                        }

                        if (!StringUtils.isBlank(options.getImage()))
                            image = options.getImage();

                        if (!StringUtils.isBlank(options.getThumbnail()))
                            thumbnail = options.getThumbnail();

                        // The image is hidden when no URL is given; otherwise ImageUtils loads it
                        // with np_bg passed as the fallback resource.
                        if (StringUtils.isBlank(image)) {
                            amessageHolder.image.setVisibility(View.GONE);
                        } else {
                            amessageHolder.image.setVisibility(View.VISIBLE);
                            ImageUtils.setImageResourcePicassoApp(mActivity.getApplicationContext(), amessageHolder.image, image, R.drawable.np_bg, false);
                        }

                        // A blank thumbnail gets the blank drawable, circle-cropped, so a recycled
                        // card does not keep an old picture.
                        if (StringUtils.isBlank(thumbnail)) {
                            Picasso.with(mActivity.getApplicationContext()).load(R.drawable.blank).transform(new CircleTransform()).into(amessageHolder.thumbnail);
                        } else {
                            ImageUtils.setImageResourcePicassoApp(mActivity.getApplicationContext(), amessageHolder.thumbnail, thumbnail, R.drawable.blank, true);

                        }

                        if (StringUtils.isBlank(title_en) || StringUtils.isBlank(title_np)) {
                            amessageHolder.header.setVisibility(View.GONE);
                        } else {
                            amessageHolder.header.setVisibility(View.VISIBLE);
                            amessageHolder.title.setText(Utils.getLanguage(mActivity) == Constants.Languages.ENGLISH ? title_en : title_np);
                        }

                        if (StringUtils.isBlank(subtitle_en) || StringUtils.isBlank(subtitle_np)) {
                            amessageHolder.subTitle.setVisibility(View.GONE);
                        } else {
                            amessageHolder.subTitle.setVisibility(View.VISIBLE);
                            amessageHolder.subTitle.setText(Utils.getLanguage(mActivity) == Constants.Languages.ENGLISH ? subtitle_en : subtitle_np);
                        }

                        if (StringUtils.isBlank(footer_text_en) || StringUtils.isBlank(footer_text_np)) {
                            amessageHolder.footer.setVisibility(View.GONE);
                        } else {
                            amessageHolder.footer.setVisibility(View.VISIBLE);
                            amessageHolder.action.setText(Utils.getLanguage(mActivity) == Constants.Languages.ENGLISH ? footer_text_en : footer_text_np);
                        }
                    }
                }
                // The message body also follows the app language, and it is set even when options
                // are absent.
                amessageHolder.excerpt.setText(Utils.getLanguage(mActivity) == Constants.Languages.ENGLISH ? amessage.getMessage_en() : amessage.getMessage_np());
                // Pinned messages cannot be dismissed, so their cancel button is hidden.
                if (amessage.getPin()) {
                    amessageHolder.cancel.setVisibility(View.GONE);
                } else {
                    amessageHolder.cancel.setVisibility(View.VISIBLE);
                    amessageHolder.cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Setting Cancelled and reloading drops the message, because
                            // loadAmessage keeps only rows with a null Cancelled.
                            amessage.setCancelled(true);
                            ((App) mActivity.getApplicationContext()).getDaoSession().getAmessageDao().update(amessage);
                            loadAmessage();
                            totalItemCount = -1;
                            // The row's adapter position, not its message index: a today
                            // card above the messages shifts it.
                            int removed = amessageHolder.getAdapterPosition();
                            notifyItemRemoved(removed);
                            notifyItemChanged(removed, mAmessages.size());
                        }
                    });
                }

                // Wires the tap action once the card is filled.
                amessageHolder.bindViewHolder(amessage);
            } catch (Exception ex) {

                if (Debug.DEBUG) {
                    amessageHolder.container.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
                }
            }
        } else if (holder instanceof NewsViewHolder) { //news
            NewsViewHolder newsViewHolder = (NewsViewHolder) holder;
            // The isTablet resource decides between plain HTML and the text-wrapped phone layout
            // below.
            boolean isTablet = mActivity.getResources().getBoolean(R.bool.isTablet);
            try {
                // Feeds start right after the news header, so with the header at 19, position 20
                // reads index 0.
                int index = position - (positionFeedHeader + 1);
                Feed news = mNewsFeeds.get(index);
                newsViewHolder.newsTitle.setText(news.getTitle());
                newsViewHolder.newsSource.setText(news.getSourceObj().getName());
                newsViewHolder.timeAgo.setText(news.getElapsedTime());

                // Read feeds are drawn in lighter grey than unread ones. Both colours are set each
                // time because holders are recycled.
                if (news.getIs_read()) {
                    newsViewHolder.excerpt.setTextColor(ContextCompat.getColor(mActivity.getApplicationContext(), R.color.grey_500));
                    newsViewHolder.newsTitle.setTextColor(ContextCompat.getColor(mActivity.getApplicationContext(), R.color.grey_500));
                } else {
                    newsViewHolder.newsTitle.setTextColor(ContextCompat.getColor(mActivity.getApplicationContext(), R.color.grey_800));
                    newsViewHolder.excerpt.setTextColor(ContextCompat.getColor(mActivity.getApplicationContext(), R.color.grey_600));
                }

                ImageUtils.setImageResourcePicassoNews(mActivity.getApplicationContext(), newsViewHolder.newsImage, news.getImage(), news.getSourceObj().getIcon(), R.drawable.ic_action_google_news);

                if (isTablet) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        newsViewHolder.excerpt.setText(Html.fromHtml(news.getDescription(), Html.FROM_HTML_MODE_LEGACY));
                    } else {
                        newsViewHolder.excerpt.setText(Html.fromHtml(news.getDescription()));
                    }
                } else {
                    Spanned content;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        content = Html.fromHtml(news.getDescription(), Html.FROM_HTML_MODE_LEGACY);
                    } else {
                        content = Html.fromHtml(news.getDescription());
                    }
                    // maxRows is how many text lines fit in 96dp, using the line height from font
                    // metrics bottom minus top. If 96dp is 192 px and a line is 48 px, maxRows is
                    // 4. MyLeadingMarginSpan2 then gets 3 as its row count and 192 px plus 12dp as
                    // its margin, spanning the whole text.
                    int heightPixels = Utils.dpToPixel(mActivity, 96);
                    maxRows = heightPixels / ((int) newsViewHolder.excerpt.getPaint().getFontMetrics().bottom - (int) newsViewHolder.excerpt.getPaint().getFontMetrics().top);
                    SpannableString ss = new SpannableString(content);
                    int marginInRowNo = maxRows - 1;
                    int margin = heightPixels + Utils.dpToPixel(mActivity, 12);
                    ss.setSpan(new MyLeadingMarginSpan2(marginInRowNo, margin), 0 /*start*/, ss.length(), 0);
                    newsViewHolder.excerpt.setText(ss);
                }
                // Wires the tap so it opens this feed.
                newsViewHolder.bindViewHolder(news);
            } catch (Exception ex) {
                newsViewHolder.container.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
            }
        } else if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            try {
                // One header layout serves both sections; the text depends on which recorded
                // header position this is.
                if (position == positionBlogHeader) {
                    headerViewHolder.text.setText(R.string.blog);
                } else if (position == positionFeedHeader) {
                    headerViewHolder.text.setText(R.string.news);
                }
            } catch (Exception ex) {
                headerViewHolder.container.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
            }
        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            try {
                // One footer layout serves three sections. The position picks the label here and,
                // through bindViewHolder, the click action.
                if (position == positionFeedFooter) {
                    footerViewHolder.text.setText(R.string.more_news_stories);
                } else if (position == positionImpDaysFooter) {
                    footerViewHolder.text.setText(R.string.view_all);
                } else if (position == positionBlogFooter) {
                    footerViewHolder.text.setText(R.string.more_blogs);
                }
                ((FooterViewHolder) holder).bindViewHolder(position);
            } catch (Exception ex) {
                footerViewHolder.container.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
            }

        } else if (holder instanceof EmptyViewHolder) {
            EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;
            try {
                // The same empty row shows the loading text before reload and the no-events
                // message afterwards.
                if (isLoading)
                    emptyViewHolder.textViewEmpty.setText(R.string.loading);
                else
                    emptyViewHolder.textViewEmpty.setText("No upcoming events, probably database is outdated.");
            } catch (Exception ex) {
                emptyViewHolder.container.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
            }
        }
    }

    /**
     * Holds a blog row inside a swipe menu layout; bindViewHolder wires the swipe action and the
     * row tap to the bound post.
     */
    private class BlogViewHolder extends RecyclerView.ViewHolder {
        public final ImageView image;
        public final TextView title;
        public final TextView excerpt;
        public final TextView author;
        public final TextView swipeButton;
        public final SwipeHorizontalMenuLayout container;

        public BlogViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
            title = (TextView) itemView.findViewById(R.id.title);
            excerpt = (TextView) itemView.findViewById(R.id.excerpt);
            author = (TextView) itemView.findViewById(R.id.author);
            swipeButton = (TextView) itemView.findViewById(R.id.smltext);
            container = (SwipeHorizontalMenuLayout) itemView.findViewById(R.id.container);
        }

        /**
         * Called after the text is filled in, so the listeners capture this post.
         */
        public void bindViewHolder(final BlogPost post) {
            swipeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closes the swipe menu, then sets Isread to false. Because the blog query
                    // selects only a null Isread, the post drops out on the re-query that follows,
                    // and the next post, if any, moves up.
                    container.smoothCloseMenu(100);
                    post.setIsread(false);
                    ((App) mActivity.getApplicationContext()).getDaoSession().getBlogPostDao().update(post);
                    mBlogPosts = ((App) mActivity.getApplicationContext()).getDaoSession().getBlogPostDao().queryBuilder()
                            .limit((int) TODAY_DISPLAY_LIMIT_BLOG+1)
                            .where(BlogPostDao.Properties.Isread.isNull())
                            .orderDesc(BlogPostDao.Properties.Modified).list();
                    totalItemCount = -1;
                    notifyDataSetChanged();
                }
            });

            // Tapping the row logs an analytics event with the title and opens the post by id.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    (new GTracker((App) mActivity.getApplicationContext())).sendEvent("TODAY - BLOG", "CLICK", post.getTitle()  );
                    Intent intent = new Intent(mActivity, BlogDetailsActivity.class);
                    intent.putExtra("POST_ID", post.getId());
                    mActivity.startActivity(intent);
                }
            });
        }
    }

    /**
     * Holds the single message row shown while loading or when every source is empty.
     */
    public class EmptyViewHolder extends RecyclerView.ViewHolder {
        public final TextView textViewEmpty;
        public final LinearLayout container;

        public EmptyViewHolder(View itemView) {
            super(itemView);
            textViewEmpty = (TextView) itemView.findViewById(R.id.textViewEmpty);
            container = (LinearLayout) itemView.findViewById(R.id.container);
        }
    }

    /**
     * Header row; onBindViewHolder sets its text per section.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public final TextView text;
        public final LinearLayout container;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.news_category_title);
            container = (LinearLayout) itemView.findViewById(R.id.container);
        }
    }

    /**
     * Footer row shared by the events, blog and news sections.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {
        public final TextView text;
        public final LinearLayout container;

        public FooterViewHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.news_category_more);
            container = (LinearLayout) itemView.findViewById(R.id.container);
        }

        /**
         * Captures the position at bind time and compares it with the adapter's footer positions
         * when tapped, so the action is chosen at click time.
         */
        public void bindViewHolder(final int position) {
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The news footer opens the news screen, the events footer expands the list in
                    // place, and the blog footer opens the blog list.
                    if (position == getAdapter().positionFeedFooter) {
                        (new GTracker((App) mActivity.getApplicationContext())).sendEvent("TODAY - news", "CLICK", "MORE");
                        Intent intent = new Intent(mActivity, MainActivity.class);
                        mActivity.startActivity(intent);
                    }
                    else if (position == getAdapter().positionImpDaysFooter) {
                        (new GTracker((App) mActivity.getApplicationContext())).sendEvent("TODAY - IMPORTANT EVENTS", "CLICK", "MORE");
                        // The flag makes getItemCount list every event and drop the footer, and
                        // clearing the cache forces that rebuild.
                        getAdapter().showAllEventFlag = true;
                        getAdapter().totalItemCount = -1;
                        getAdapter().notifyDataSetChanged();
                    }
                    else if (position == getAdapter().positionBlogFooter) {
                        (new GTracker((App) mActivity.getApplicationContext())).sendEvent("TODAY - BLOG", "CLICK", "MORE");

                        Intent intent = new Intent(mActivity, BlogActivity.class);
                        mActivity.startActivity(intent);
                    }
                }
            });
        }

        /**
         * Gives the click listener access to the enclosing adapter's fields.
         */
        final ImpDaysRecyclerAdapter getAdapter() {
            return ImpDaysRecyclerAdapter.this;
        }
    }

    public class NewsViewHolder extends RecyclerView.ViewHolder {
        final TextView newsTitle;
        final TextView newsSource;
        final TextView timeAgo;
        final ImageView newsImage;
        final TextView excerpt;
        final LinearLayout container;

        NewsViewHolder(View itemView) {
            super(itemView);
            newsTitle = (TextView) itemView.findViewById(R.id.news_title);
            newsSource = (TextView) itemView.findViewById(R.id.news_source);
            timeAgo = (TextView) itemView.findViewById(R.id.news_time_ago);
            newsImage = (ImageView) itemView.findViewById(R.id.news_image);
            excerpt = (TextView) itemView.findViewById(R.id.excerpt);
            container = (LinearLayout) itemView.findViewById(R.id.container);
        }

        /**
         * A tap logs analytics, with errors ignored so navigation still happens, then chooses
         * between opening the article link and the in-app summary.
         */
        public void bindViewHolder(final Feed feed) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    feed.getId();
                    try {
                        GTracker gTracker = new GTracker((App) mActivity.getApplicationContext());
                        gTracker.sendEvent("TODAY - " + "news".toUpperCase(), "CLICK", feed.getSourceObj().getName() + " " + feed.getTitle());
                    } catch (Exception E) {
                    }

                    // Sources on the exception list always go to the summary. Otherwise the
                    // remote-config value decides: 0 opens the link on Wi-Fi and the summary on
                    // other connections, 1 always opens the link, 2 and 3 open the summary, and
                    // any other value does nothing.
                    if (feed != null && feed.getSource_id() != null && Utils.sourceOnExceptionList(mActivity, feed.getSource_id())) {
                        NewsSummary(feed);
                    } else {
                Constants.ConnectivityType type = Utils.getConnectivityType(mActivity);
                int options = (int) ((App) mActivity.getApplication()).getRemoteConfig().getLong("INIT_NP_NEWS_URL_OPTIONS");
                switch (options) {
                    case 0:
                        if (type == Constants.ConnectivityType.WIFI) OpenUrl(feed);
                        else NewsSummary(feed);
                        break;
                    case 1:
                        OpenUrl(feed);
                        break;
                    case 2:
                        NewsSummary(feed);
                        break;
                    case 3:
                        NewsSummary(feed);
                        break;
                }
            }
        }});}

        /**
         * Opens the feed link in NewsBrowserActivity with its id, false category, source and read
         * flags, and INTENT_EXTRA_FRESH_NEWS set to true.
         */
        private void OpenUrl(Feed feed) {
            try {
                GTracker gTracker = new GTracker((App) mActivity.getApplicationContext());
                gTracker.sendEvent(feed.getSourceObj().getName(), "VIEW", feed.getSourceObj().getName()+" "+feed.getTitle());
            } catch (Exception E) {
            }
            long id = feed.getId();
            String link = feed != null ? feed.getLink() : "";
            Intent intent = new Intent(mActivity, NewsBrowserActivity.class);
            intent.putExtra("link", link);
            intent.putExtra("news_id", id);
            intent.putExtra("category_only", false);
            intent.putExtra("source_only", false);
            intent.putExtra("show_read", false);
            intent.putExtra("INTENT_EXTRA_FRESH_NEWS", true);
            mActivity.startActivity(intent);
        }

        /**
         * Opens the news detail pager at this feed's id with the same false filter flags.
         */
        private void NewsSummary(Feed feed) {
            Intent intent = new Intent(mActivity, NewsDetailPagerActivity.class);
            intent.putExtra("feed_id", feed.getId());
            intent.putExtra("category_only", false);
            intent.putExtra("source_only", false);
            intent.putExtra("show_read", false);
            mActivity.startActivity(intent);
        }

        final ImpDaysRecyclerAdapter getAdapter() {
            return ImpDaysRecyclerAdapter.this;
        }

    }

    /**
     * Card for the today posts; its header and navigation are toggled on bind depending on how
     * many posts there are.
     */
    public class TodayEventViewHolder extends RecyclerView.ViewHolder {

        public final CardView cardview;
        public final LinearLayout header;
        public final TextView title;
        public final TextView excerpt;
        public final LinearLayout footerNavigation;
        public final ImageView navLeft;
        public final ImageView navRight;
        public final Button action;

        public TodayEventViewHolder(View itemView) {
            super(itemView);
            cardview = (CardView) itemView.findViewById(R.id.cardview);
            header = (LinearLayout) itemView.findViewById(R.id.header);
            title = (TextView) itemView.findViewById(R.id.title);
            excerpt = (TextView) itemView.findViewById(R.id.excerpt);
            footerNavigation = (LinearLayout) itemView.findViewById(R.id.footer_navigation);
            navLeft = (ImageView) itemView.findViewById(R.id.nav_left);
            navRight = (ImageView) itemView.findViewById(R.id.nav_right);
            action = (Button) itemView.findViewById(R.id.action);
        }
    }

    /**
     * Card for one app message; its image, header, subtitle, footer and cancel button are shown or
     * hidden per message on bind.
     */
    public class AmessageViewHolder extends RecyclerView.ViewHolder {
        public final CardView container;
        public final LinearLayout header;
        public final ImageView thumbnail;
        public final TextView title;
        public final TextView subTitle;
        public final ImageView image;
        public final ImageView cancel;
        public final TextView excerpt;
        public final RelativeLayout footer;
        public final Button action;

        public AmessageViewHolder(View itemView) {
            super(itemView);
            container = (CardView) itemView.findViewById(R.id.container);
            header = (LinearLayout) itemView.findViewById(R.id.header);
            thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
            title = (TextView) itemView.findViewById(R.id.title);
            subTitle = (TextView) itemView.findViewById(R.id.subtitle);
            image = (ImageView) itemView.findViewById(R.id.image);
            cancel = (ImageView) itemView.findViewById(R.id.cancel);
            excerpt = (TextView) itemView.findViewById(R.id.excerpt);
            footer = (RelativeLayout) itemView.findViewById(R.id.footer);
            action = (Button) itemView.findViewById(R.id.action);
        }

        public void cancel(){

        }

        /**
         * A tap logs the link and dispatches on the link type; unknown types do nothing.
         */
        public void bindViewHolder(final Amessage amessage) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    (new GTracker((App) mActivity.getApplicationContext())).sendEvent("TODAY - APP MESSAGE", "CLICK", amessage.getLink());
                    switch (amessage.getLinktype()) {
                        case "app":
                            LinkActions.openApp(mActivity, amessage.getLink());
                            break;
                        case "url":
                            LinkActions.openUrl(mActivity, amessage.getLink(), true, false);
                            break;
                        case "market":
                            LinkActions.openMarket(mActivity, amessage.getLink());
                            break;
                        case "phone":
                            LinkActions.openPhone(mActivity, amessage.getLink());
                            break;
                        case "youtube":
                            LinkActions.openYouTube(mActivity, amessage.getLink());
                            break;
                        case "mail":
                            // Mail receives the message body in the app language.
                            if (Utils.getLanguage(mActivity) == Constants.Languages.ENGLISH)
                                LinkActions.openMail(mActivity, amessage.getLink(), amessage.getMessage_en());
                            else
                                LinkActions.openMail(mActivity, amessage.getLink(), amessage.getMessage_np());
                            break;
                        // Blog links use the link as a post id. A stored post opens at once.
                        // Otherwise an indeterminate progress dialog appears, a load by that id
                        // starts, and the listener below opens the post once it arrives.
                        case "blog":
                            List<BlogPost> posts = ((App) mActivity.getApplicationContext()).getDaoSession().getBlogPostDao().queryBuilder()
                                    .where(BlogPostDao.Properties.Id.eq(amessage.getLink())).list();
                            if (posts.size() > 0) {
                                Intent intent = new Intent(mActivity, BlogDetailsActivity.class);
                                intent.putExtra("POST_ID", posts.get(0).getId());
                                mActivity.startActivity(intent);
                            } else {
                                final MaterialDialog dialog = new MaterialDialog.Builder(mActivity)
                                        .title(R.string.please_wait)
                                        .progress(true, 0)
                                        .progressIndeterminateStyle(true)
                                        .show();
                                final DataLoaderBlogs dataLoaderBlogs = ((App) mActivity.getApplicationContext()).getDataLoader().getDataLoaderBlogs();
                                ((App) mActivity.getApplicationContext()).getDataLoader().getDataLoaderBlogs().execute(false, DataLoaderBlogs.FilterType.ID_IGNORE, Long.parseLong(amessage.getLink()));

                                // The listener removes itself first so later loads do not trigger
                                // it again, then closes the dialog. If the post is still not
                                // stored, nothing opens.
                                dataLoaderBlogs.setOnLoadCompleteListener(new DataLoaderBlogs.OnLoadCompleteListener() {
                                    @Override
                                    public void action(HttpRequest.Status status) {
                                        dataLoaderBlogs.removeOnLoadListener(this);
                                        dialog.dismiss();

                                        List<BlogPost> posts = ((App) mActivity.getApplicationContext()).getDaoSession().getBlogPostDao().queryBuilder()
                                                .where(BlogPostDao.Properties.Id.eq(amessage.getLink())).list();
                                        if (posts.size() > 0) {
                                            Intent intent = new Intent(mActivity, BlogDetailsActivity.class);
                                            intent.putExtra("POST_ID", posts.get(0).getId());
                                            mActivity.startActivity(intent);
                                        }
                                    }
                                });
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * Row for one upcoming day inside a swipe menu; onBindViewHolder binds its four click targets.
     */
    public class EventViewHolder extends RecyclerView.ViewHolder {
        public final TextView textViewImportantEvent;
        public final TextView textViewImportantDate;
        public final TextView textViewImportantDaysLeft;
        public final TextView textViewImportantDaysLeftLabel;
        public final ImageView imImage;
        public final View materialRippleLayoutLeft;
        final SwipeHorizontalMenuLayout sml;
        final View daysSwipeBtn;
        final View eventSwipBtn;

        public EventViewHolder(View convertView) {
            super(convertView);
            textViewImportantEvent = (TextView) convertView.findViewById(R.id.textViewImportantEvent);
            textViewImportantDate = (TextView) convertView.findViewById(R.id.textViewImportantDate);
            textViewImportantDaysLeft = (TextView) convertView.findViewById(R.id.textViewImportantDaysLeft);
            textViewImportantDaysLeftLabel = (TextView) convertView.findViewById(R.id.textViewImportantDaysLeftLabel);
            imImage = (ImageView) convertView.findViewById(R.id.imImage);
            materialRippleLayoutLeft = convertView.findViewById(R.id.materialRippleLayoutLeft);
            sml = (SwipeHorizontalMenuLayout) itemView.findViewById(R.id.sml);
            daysSwipeBtn = itemView.findViewById(R.id.btSwipeDays);
            eventSwipBtn = itemView.findViewById(R.id.btSwipeEvent);
        }
    }

    /**
     * One listener class for every event-row tap. It keeps the date, name and row type from the
     * cursor and routes by the id of the tapped view.
     */
    public class HandleClickEvents implements View.OnClickListener{
        private final String bsDate;
        private final String eventName;
        private final String eventType;
        private ImpDaysRecyclerAdapter adapter = ImpDaysRecyclerAdapter.this;

        public HandleClickEvents(String bsDate, String eventName, String eventType) {
            this.bsDate = bsDate;
            this.eventName = eventName;
            this.eventType = eventType;
        }

        @Override
        public void onClick(View v) {
            // The left area and the days swipe button move the pager to page 1 with animation and
            // ask the calendar fragment to show bsDate. A failed cast or callback is ignored, so
            // the page switch still happens.
            switch (v.getId()) {
                case R.id.materialRippleLayoutLeft:
                case R.id.btSwipeDays:
                    adapter.mViewPager.setCurrentItem(1, true);
                    adapter.mViewPager.getAdapter().notifyDataSetChanged();
                    try {
                        ((MainActivity2) adapter.mActivity).calendarFragmentGoToDate.date(bsDate);
                    }catch (Exception ex){}
                    if (eventName != null) {
                        (new GTracker((App) adapter.mActivity.getApplication())).trackImpEvent("CALENDAR", eventName);
                    }
                    break;
                default:
                    // A row tap on type "m" opens My Events in MainActivity2. The event swipe
                    // button, and taps on any other type, open DayDetailsActivity for this date
                    // with request code 1000 and a slide transition.
                    if (eventType.equals("m") && v.getId() != R.id.btSwipeEvent) {
                        if (eventName!=null)
                            new GTracker((App) adapter.mActivity.getApplication()).trackImpEvent("MY EVENTS", eventName);
                        ((MainActivity2) adapter.mActivity).openMyEvents();
                    } else {
                        if (eventName != null) {
                            (new GTracker((App) adapter.mActivity.getApplication())).trackImpEvent("DAY DETAILS", eventName);
                        }
                        Intent intent = new Intent(adapter.mActivity.getApplicationContext(), DayDetailsActivity.class);
                        intent.putExtra("bsdate",bsDate);
                        adapter.mActivity.startActivityForResult(intent, 1000);
                        adapter.mActivity.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_from_top);
                    }
                    break;
            }
        }
    }
}
