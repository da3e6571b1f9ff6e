/*
 * Lists a day's details: position 0 holds the panchanga, and when the suva sait map is non-empty a
 * header follows at position 1, then one row per map key. The panchanga row fetches its text
 * through Panchanga with a Handler callback. The callback stores status, data and data_dd on the
 * adapter and then fills the holder's two WebViews. Later binds reuse those stored values unless
 * refresh has set force, which makes the next bind fetch again. If both texts come back blank,
 * isPachangaAvailable is cleared and position 0 rebinds as an empty or no-detail layout.
 */
package np.com.nepalipatro.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.HashMap;

import np.com.nepalipatro.Panchanga;
import np.com.nepalipatro.R;
import np.com.nepalipatro.utils.Constants;
import np.com.nepalipatro.utils.StringUtils;
import np.com.nepalipatro.utils.Utils;

public class DayDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View types. NODETAIL is used only when the list has a single item and the panchanga is
     * unavailable; with suva sait rows present, position 0 becomes EMPTY instead.
     */
    private static final int ITEM_VIEW_TYPE = 0;
    private static final int ITEM_VIEW_TYPE_HEADER = 1;
    private static final int ITEM_VIEW_TYP_LIST = 2;
    private static final int ITEM_VIEW_EMPTY = 3;
    private static final int ITEM_VIEW_NODETAIL = 4;
    private final Context context;
    /**
     * A snapshot of the map's keys in iteration order; list row n reads mKeys[n - 2], so it must
     * be rebuilt whenever the map is replaced, as refresh does.
     */
    private String[] mKeys;
    private HashMap<String, String> suvaSaitMap;
    /**
     * Stays at its initial 9281 until a handler message sets it. While it holds 9281, binding
     * starts a fetch and setPachanga shows the no-internet message, as it does for 4.
     */
    private int status = 9281;
    /**
     * text is the panchanga HTML and text_dd the special-about-day HTML, both taken from the
     * handler message.
     */
    private String text, text_dd;
    private boolean isPachangaAvailable = true;
    private String bsdate;
    /**
     * Set by refresh so the next panchanga bind fetches again even though a status is stored; it
     * is also passed on to Panchanga.
     */
    private boolean force = false;

    public DayDetailAdapter(Context context, final String bsdate, final HashMap<String, String> suvaSaitMap, Fragment fdd) {
        this.context = context;
        this.bsdate = bsdate;
        this.suvaSaitMap = suvaSaitMap;
        // Array size equals the map size, so toArray fills it exactly.
        mKeys = suvaSaitMap.keySet().toArray(new String[suvaSaitMap.size()]);
    }

    /**
     * force is set after notifyDataSetChanged; the rebind that the call requests happens on a
     * later layout pass, which then sees force as true. status is left unchanged.
     */
    public void refresh(final String bs, final HashMap<String, String> suvaSarit) {
        this.bsdate = bs;
        this.suvaSaitMap = suvaSarit;
        mKeys = suvaSaitMap.keySet().toArray(new String[suvaSaitMap.size()]);
        isPachangaAvailable = true;
        notifyDataSetChanged();
        force = true;
    }

    @Override
    public int getItemViewType(final int position) {
        // An empty map gives a count of 1, so only position 0 exists.
        if (getItemCount() == 1) {
            if (!isPachangaAvailable) {
                return ITEM_VIEW_NODETAIL;
            }
        }
        if (position == 0)
            return isPachangaAvailable ? ITEM_VIEW_TYPE : ITEM_VIEW_EMPTY;
        else if (position == 1)
            return ITEM_VIEW_TYPE_HEADER;
        else {
            return ITEM_VIEW_TYP_LIST;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // Every value getItemViewType can return has a case here, so vh is assigned for all of
        // them.
        RecyclerView.ViewHolder vh = null;
        View view;
        switch (viewType) {
            case ITEM_VIEW_TYPE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_day_details_list_design, parent, false);
                vh = new ViewHolder(view);
                break;
            case ITEM_VIEW_EMPTY:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_day_details_empty, parent, false);
                vh = new ViewHolderEmpty(view);
                break;
            case ITEM_VIEW_NODETAIL:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_day_details_about_today, parent, false);
                vh = new ViewHolderNoDetail(view);
                break;
            case ITEM_VIEW_TYPE_HEADER:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_day_details_list_header, parent, false);
                vh = new ViewHolderHeader(view);
                break;
            case ITEM_VIEW_TYP_LIST:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_day_details_list_suva_sait, parent, false);
                vh = new ViewHolderSuvaSait(view);
                break;
        }
        return vh;
    }

    /**
     * holder must be the panchanga ViewHolder. If status is 9281 or 4, the no-internet message is
     * shown regardless of text.
     */
    private void setPachanga(final RecyclerView.ViewHolder holder) {
        ((ViewHolder) holder).progressBar.setVisibility(View.GONE);
        ((ViewHolder) holder).desc.getSettings().setJavaScriptEnabled(true);

        if (status == 9281 || status == 4) {
            ((ViewHolder) holder).desc.loadDataWithBaseURL("", context.getString(R.string.msg_no_internet), "text/html", "UTF-8", "");
        } else {

            // With both texts blank, the item is marked unavailable and position 0 is rebound, so
            // getItemViewType then picks the EMPTY or NODETAIL layout. With only text blank, the
            // panchanga title and body are hidden.
            if (StringUtils.isBlank(text) && StringUtils.isBlank(text_dd)) {
                isPachangaAvailable = false;
                notifyItemChanged(0);
            } else if (StringUtils.isBlank(text)) {
                ((ViewHolder) holder).title.setVisibility(View.GONE);
                ((ViewHolder) holder).desc.setVisibility(View.GONE);
            }
            // The blank checks above run before this fallback, so they still see the original null
            // or empty value.
            if (text == null) {
                text = "No Panchanga for this day";
            } else if (text.equals("")) {
                text = "No Panchanga for this day";
            }

            // Statuses 0 to 4 load text into the body WebView; any other value leaves it as it
            // was.
            switch (status) {
                case 0:
                    ((ViewHolder) holder).desc.loadDataWithBaseURL("", text, "text/html", "UTF-8", "");
                    break;
                case 1:
                    if (!text.equals("")) {
                        ((ViewHolder) holder).desc.loadDataWithBaseURL("", text, "text/html", "UTF-8", "");
                    } else {
                        ((ViewHolder) holder).desc.loadDataWithBaseURL("", context.getString(R.string.msg_something_snapped), "text/html", "UTF-8", "");
                    }
                    break;
                case 2:
                    if (!text.equals("")) {
                        ((ViewHolder) holder).desc.loadDataWithBaseURL("", text, "text/html", "UTF-8", "");
                    } else {
                        ((ViewHolder) holder).desc.loadDataWithBaseURL("", context.getString(R.string.msg_something_snapped), "text/html", "UTF-8", "");
                    }
                    break;
                case 3:
                    if (!text.equals("")) {
                        ((ViewHolder) holder).desc.loadDataWithBaseURL("", text, "text/html", "UTF-8", "");
                    }
                    break;
                case 4:
                    if (!text.equals("")) {
                        ((ViewHolder) holder).desc.loadDataWithBaseURL("", text, "text/html", "UTF-8", "");
                    } else {
                        ((ViewHolder) holder).desc.loadDataWithBaseURL("", context.getString(R.string.msg_no_internet), "text/html", "UTF-8", "");
                    }
                    break;
            }
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        switch (getItemViewType(position)) {
            case ITEM_VIEW_TYPE:
                ((ViewHolder) holder).title.setText(context.getString(R.string.panchanga));
                // Reuses a stored result unless refresh forced a fetch. Example: the first bind
                // sees 9281 and fetches; once the handler stores status 0, a rebind takes this
                // branch and calls setPachanga without a new request.
                if (status != 9281 && !force) {
                    setPachanga(holder);
                    if (text_dd != null && !text_dd.equals("")) {
                        ((ViewHolder) holder).aboutTitle.setText(context.getString(R.string.special_about_day));
                        ((ViewHolder) holder).aboutTitle.setVisibility(View.VISIBLE);
                        ((ViewHolder) holder).mWebView.getSettings().setJavaScriptEnabled(true);
                        ((ViewHolder) holder).mWebView.loadDataWithBaseURL("", text_dd, "text/html", "UTF-8", "");
                        ((ViewHolder) holder).webviewContainer.setVisibility(View.VISIBLE);
                    } else {
                        ((ViewHolder) holder).aboutTitle.setVisibility(View.GONE);
                        ((ViewHolder) holder).webviewContainer.setVisibility(View.GONE);
                    }
                } else {
                    // new Handler(callback) attaches to the binding thread's Looper, the main
                    // thread, so the callback can update the views.
                    final DayDetailAdapter adapter = this;
                    new Panchanga(context.getApplicationContext(), new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(final Message msg) {
                            try {
                                adapter.status = msg.getData().getInt("status");
                                adapter.text = msg.getData().getString("data");
                                adapter.text_dd = msg.getData().getString("data_dd");
                                // text_dd here is the same field just written through adapter.
                                if (text_dd != null && !text_dd.equals("")) {
                                    ((ViewHolder) holder).aboutTitle.setText(context.getString(R.string.special_about_day));
                                    ((ViewHolder) holder).aboutTitle.setVisibility(View.VISIBLE);
                                    ((ViewHolder) holder).mWebView.getSettings().setJavaScriptEnabled(true);
                                    ((ViewHolder) holder).mWebView.loadDataWithBaseURL("", text_dd, "text/html", "UTF-8", "");
                                    ((ViewHolder) holder).webviewContainer.setVisibility(View.VISIBLE);

                                }
                            } catch (Exception ex) {

                            }


                            // Runs even when reading the message threw, using whichever fields
                            // were already stored.
                            setPachanga(holder);
                            return true;
                        }
                    }), bsdate, force);
                    // Cleared right after the request, so Panchanga has already received true and
                    // later binds reuse the stored result.
                    force = false;
                }
                break;
            case ITEM_VIEW_TYPE_HEADER:
                ((ViewHolderHeader) holder).title.setText(context.getString(R.string.suva_saits));
                break;
            case ITEM_VIEW_TYP_LIST:
                // Position 2 maps to mKeys[0]. A key "A~B" shows A in English and B in other
                // languages; without a "~", the non-English branch has no index 1 and throws.
                String sarit = mKeys[position - 2];
                String[] sarit_parts = sarit.split("~");
                String desc = suvaSaitMap.get(mKeys[position - 2]);

                if (Utils.getLanguage(context) == Constants.Languages.ENGLISH) {
                    ((ViewHolderSuvaSait) holder).textViewDDSuvaSaitTitle.setText(sarit_parts[0]);
                } else {
                    ((ViewHolderSuvaSait) holder).textViewDDSuvaSaitTitle.setText(sarit_parts[1]);
                }
                ((ViewHolderSuvaSait) holder).textViewDDSuvaSaitDescription.setText(desc);


                break;
        }
    }

    @Override
    public int getItemCount() {
        // For example, 3 map entries give 5 items: panchanga, header and 3 rows; an empty map
        // gives just the panchanga item.
        return (suvaSaitMap.size() > 0) ? suvaSaitMap.size() + 2 : 1;
    }

    public static class ViewHolderEmpty extends RecyclerView.ViewHolder {
        public ViewHolderEmpty(View view) {
            super(view);
        }
    }

    public static class ViewHolderNoDetail extends RecyclerView.ViewHolder {
        public ViewHolderNoDetail(View v) {
            super(v);
        }
    }

    public static class ViewHolderHeader extends RecyclerView.ViewHolder {
        final TextView title;

        public ViewHolderHeader(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.detail_title);
        }
    }

    public static class ViewHolderSuvaSait extends RecyclerView.ViewHolder {
        final TextView textViewDDSuvaSaitTitle;
        final TextView textViewDDSuvaSaitDescription;

        public ViewHolderSuvaSait(View v) {
            super(v);
            textViewDDSuvaSaitTitle = (TextView) v.findViewById(R.id.textViewDDSuvaSaitTitle);
            textViewDDSuvaSaitDescription = (TextView) v.findViewById(R.id.textViewDDSuvaSaitDescription);
        }
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title, aboutTitle;
        final WebView mWebView;
        final WebView desc;
        final ProgressBar progressBar;
        final View container;
        final View webviewContainer;

        public ViewHolder(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.detail_title);

            mWebView = (WebView) v.findViewById(R.id.webView);
            desc = (WebView) v.findViewById(R.id.detail_desc);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
            webviewContainer = v.findViewById(R.id.webView_container);
            aboutTitle = (TextView) v.findViewById(R.id.about_title);
            container = v.findViewById(R.id.container);

            // Long presses are consumed; setLongClickable(false) comes after because setting a
            // long-click listener makes a view long-clickable.
            mWebView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
            mWebView.setLongClickable(false);
        }
    }
}
