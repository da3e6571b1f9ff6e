/*
 * Fills a RecyclerView with the recommended apps, using a list that is read once in the
 * constructor. Each row binds string values from a map, keyed name, description and icon. A tap on
 * the row passes the map's package value to LinkActions.openApp, with the RecommendedApps activity
 * as context.
 */
package np.com.nepalipatro.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import np.com.nepalipatro.R;
import np.com.nepalipatro.RecommendedApps;
import np.com.nepalipatro.helpers.LinkActions;
import np.com.nepalipatro.news.utils.ImageUtils;

/**
 * One row per recommended app of the cached list (RecommendedApps.getData): icon, name and
 * description; a tap opens the app, or its store page when it is not installed.
 */
public class RecommendedRecyclerAdapter extends RecyclerView.Adapter<RecommendedRecyclerAdapter.ViewHolder> {
	private final RecommendedApps mActivity;
	private final List<HashMap<String, String>> apps;

	public RecommendedRecyclerAdapter(RecommendedApps activity) {
		mActivity = activity;
		// Read once, so the item count and rows reflect the list as it was when the adapter was
		// made.
		apps = RecommendedApps.getData(activity);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.convertview_recommended_app, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		final HashMap<String, String> app = apps.get(position);
		holder.name.setText(app.get("name"));
		holder.description.setText(app.get("description"));
		// The icon value is handed to the image helper along with R.drawable.blank.
		ImageUtils.setImageResourcePicassoApp(mActivity, holder.icon, app.get("icon"), R.drawable.blank, false);
		// The listener is set again on each bind and captures that bind's map, so a recycled row
		// opens the app now at its position and not the one it held before.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LinkActions.openApp(mActivity, app.get("package"));
			}
		});
	}

	@Override
	public int getItemCount() {
		return apps.size();
	}

	/**
	 * Holds the icon, name and description views, looked up once when the row is inflated, so
	 * binding does not search the layout again.
	 */
	static class ViewHolder extends RecyclerView.ViewHolder {
		final ImageView icon;
		final TextView name;
		final TextView description;

		ViewHolder(View view) {
			super(view);
			icon = (ImageView) view.findViewById(R.id.recommended_icon);
			name = (TextView) view.findViewById(R.id.recommended_name);
			description = (TextView) view.findViewById(R.id.recommended_description);
		}
	}
}
