/*
 * Shows one stored news item with its title, plain-text description, category, date and optional
 * image, and opens the full story in NewsBrowserActivity when clicked. onCreate looks the item up
 * by id through the DAO session and copies its fields into strings, using empty strings when no
 * item matches, so onCreateView can fill its views directly. The image is fetched according to a
 * stored preference and the connection type. Visibility reaches onBecomeVisible either from
 * onCreateView, when the hint is already set, or from setUserVisibleHint after resume.
 * onBecomeVisible notifies the host and marks a read on the Ads object created in onCreateView.
 */
package np.com.nepalipatro.news.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;

import np.com.nepalipatro.App;
import np.com.nepalipatro.R;
import np.com.nepalipatro.activity.NewsBrowserActivity;
import np.com.nepalipatro.news.NewsDetailPagerActivity;
import np.com.nepalipatro.news.entities.Feed;
import np.com.nepalipatro.news.entities.FeedDao;
import np.com.nepalipatro.news.utils.DateUtils;
import np.com.nepalipatro.objects.Ads;
import np.com.nepalipatro.utils.Constants;
import np.com.nepalipatro.utils.GTracker;
import np.com.nepalipatro.utils.PrefsUtils;
import np.com.nepalipatro.utils.StringUtils;
import np.com.nepalipatro.utils.Utils;

/**
 * The fragment is also the click listener for the full-story view.
 */
public class NewsDetailFragment extends Fragment implements View.OnClickListener {
    private OnFragmentInteractionListener listener;
    private long feedId;
    private Feed feed;
    private Ads ads;
    private String title, description, category, date, imageUrl = "",link = "";
    private TextView descView, categoryView, dateView, fullStoryView, titleView;
    ImageView imageView;

    /**
     * A null id leaves the argument unset, so onCreate falls back to -1.
     */
    public static NewsDetailFragment newInstance(Long feedId) {
        NewsDetailFragment fragment = new NewsDetailFragment();
        Bundle args = new Bundle();
        if (feedId != null)
            args.putLong("extra_news_detail_id", feedId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing argument gives -1, which is then used as the lookup id.
        feedId = getArguments() != null && getArguments().containsKey("extra_news_detail_id") ? getArguments().getLong("extra_news_detail_id") : -1;
        // The query filters on the id, so at most the first match is used; an empty result leaves
        // feed null and every text field empty.
        List<Feed> feedList = ((App) getActivity().getApplicationContext()).getDaoSession().getFeedDao().
                queryBuilder().where(FeedDao.Properties.Id.eq(feedId)).build().list();
        if (feedList.size() > 0)
            this.feed = feedList.get(0);
        title = feed != null ? feed.getTitle() : "";
        // Html.fromHtml drops markup so the description shows as plain text; API 24 and later need
        // the overload with a mode flag, and older versions only have the single-argument form.
        description = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                Html.fromHtml(feed != null ? feed.getDescription() : "", Html.FROM_HTML_MODE_LEGACY).toString() :
                Html.fromHtml(feed != null ? feed.getDescription() : "").toString();
        category = feed != null ? feed.getCategoryObj().getName() : "";
        date = feed != null ? DateUtils.getStringDate(feed.getPub_date()) : "";
        imageUrl = feed != null ? feed.getImage() : "";
        link = feed != null ? feed.getLink() : "";
    }

    @Override
    public boolean getUserVisibleHint() {
        return super.getUserVisibleHint();
    }

    /**
     * Notifies the host when there is a feed and, 50 ms later, records a news read on the ads
     * object. The try only guards posting the runnable, not its run.
     */
    private void onBecomeVisible() {
        if (listener != null && feed != null) {
            listener.onFragmentVisible(feed);
        }
        try {
        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        ads.setAdsNewsRead();
                    }
                }, 50);
        }catch (Exception ignored){

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.news_detail_fragment, container, false);
        titleView = view.findViewById(R.id.news_detail_title);
        descView = view.findViewById(R.id.news_detail_desc);
        categoryView = view.findViewById(R.id.news_detail_category);
        dateView = view.findViewById(R.id.news_detail_date);
        fullStoryView = view.findViewById(R.id.news_detail_full_story);
        imageView = view.findViewById(R.id.news_detail_image);


        titleView.setText(title);
        // trim removes surrounding whitespace and line breaks that the HTML conversion can leave.
        descView.setText(description.trim());
        categoryView.setText(category);
        dateView.setText(date);

        if (!StringUtils.isBlank(imageUrl)){
            Constants.ConnectivityType connectionType= Utils.getConnectivityType(getActivity());
            // The preference is stored as a string and parsed to an int; with no stored value it
            // defaults to "0".
            int newsImageFetch = Integer.parseInt(PrefsUtils.getString(getActivity(), "news_image_fetch_mode", "0"));
            //0:Smart; 1:Always; 2:Never
            if (newsImageFetch ==2){
                imageView.setVisibility(View.GONE);
            }else if (newsImageFetch==1 || (connectionType== Constants.ConnectivityType.WIFI && newsImageFetch==0)){
                Picasso.with(getActivity())
                        .load(imageUrl)
                        .into(imageView, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                                imageView.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onError() {
                                imageView.setVisibility(View.GONE);
                            }
                        });
            }else{
                // Reached in mode 0 when not on Wi-Fi, where OFFLINE limits Picasso to cached
                // copies. For example, on mobile data an image that was never cached fails, and
                // onError hides the view.
                Picasso.with(getActivity())
                        .load(imageUrl)
                        .networkPolicy(NetworkPolicy.OFFLINE)
                        .into(imageView, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                                imageView.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onError() {
                                imageView.setVisibility(View.GONE);
                            }
                        });
            }
        }

        // Any failure here, including a null feed, is caught and only skips the tracking event.
        try {
            GTracker appTracker = new GTracker((App) getActivity().getApplicationContext());
            appTracker.sendEvent("NEWS VIEW", "VIEW", feed.getSourceObj().getName() + " " + feed.getTitle());
        } catch (Exception e) {
        }

        fullStoryView.setOnClickListener(this);

        LinearLayout bottomLayout;
        bottomLayout = view.findViewById(R.id.ads);
        // ads has to be created before onBecomeVisible is called, because its delayed runnable
        // calls setAdsNewsRead on it.
        ads = new Ads(getActivity(), bottomLayout);

        // Covers the case where the fragment was marked visible before its view existed, so
        // setUserVisibleHint could not act yet.
        if (getUserVisibleHint()) {
            onBecomeVisible();
        }

        return view;
    }

    @Override
    public void onAttach(Context context) {
        try {
            // The host activity has to implement the listener; otherwise attaching fails with a
            // message naming the context.
            listener = (OnFragmentInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnFragmentInteractionListener");
        }
        super.onAttach(context);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Acts only once the fragment is resumed; an earlier visible hint is handled later by the
        // check in onCreateView.
        if (isVisibleToUser && isResumed()) {
            onBecomeVisible();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // The tracking category is the feed's source name; failures are caught and do not stop
            // the click.
            GTracker appTracker = new GTracker((App) getActivity().getApplicationContext());
            String sourceName = feed.getSourceObj().getName();
            appTracker.sendEvent(sourceName, "VIEW", feed.getSourceObj().getName() + " " + feed.getTitle());
        } catch (Exception e) {
        }

        // With no feed found for the id there is no story to open.
        if (feed == null) return;
        long id = feed.getId();
        Intent intent = new Intent(getActivity(), NewsBrowserActivity.class);
        intent.putExtra("link",link);
        intent.putExtra("news_id", id);
        // Casts the host to NewsDetailPagerActivity to pass its category and source filters on to
        // the browser, along with the show-read preference, which defaults to true.
        intent.putExtra("category_only", ((NewsDetailPagerActivity) getContext()).getCategoryOnly());
        intent.putExtra("source_only", ((NewsDetailPagerActivity) getContext()).getSourceOnly());
        boolean showRead = PrefsUtils.getBoolean(getContext(), "pref_news_show_read", true);
        intent.putExtra("show_read", showRead);
        startActivity(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Implemented by the host activity, which receives the feed each time this page becomes
     * visible.
     */
    public interface OnFragmentInteractionListener {

        void onFragmentVisible(Feed feed);
    }
}
