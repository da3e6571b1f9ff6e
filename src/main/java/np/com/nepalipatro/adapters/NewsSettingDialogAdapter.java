/*
 * Backs a list of news notification checkboxes, one per label in the given array. Each row's
 * checked state is read from, and on click written back to, a boolean preference chosen by
 * position: position 0 uses the special-news key, position 1 the standard-news key, both
 * defaulting to true when unset.
 */
package np.com.nepalipatro.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import np.com.nepalipatro.R;
import np.com.nepalipatro.utils.PrefsUtils;

public class NewsSettingDialogAdapter extends ArrayAdapter<String> {

    private Context context;
    private String[] items;
    private CheckBoxHolder holder;

    public NewsSettingDialogAdapter(@NonNull Context context, String[] itemlists) {
        super(context, R.layout.layout_news_setting_checkbox);
        this.context = context;
        items =  itemlists;
    }

    @Override
    public int getCount() {
        // Count comes from the array, since the superclass was given no items.
        return items.length;
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        // Fresh views get a new holder as their tag; reused views take their tag instead, and the
        // checkbox is looked up again in both cases.
        holder = new CheckBoxHolder();
        if (convertView == null) {

            convertView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.layout_news_setting_checkbox, parent, false);
            convertView.setTag(holder);
        } else {

            holder = (CheckBoxHolder) convertView.getTag();
        }

        holder.checkBox = (AppCompatCheckBox) convertView.findViewById(R.id.cb_news_settingitem);
        final AppCompatCheckBox checkBox = holder.checkBox;
        checkBox.setText(items[position]);
        // Only positions 0 and 1 load their state from preferences.
        if (position == 0) {

            checkBox.setChecked(PrefsUtils.getBoolean(context, "news_notification_special_news", true));
        } else if (position == 1) {

            checkBox.setChecked(PrefsUtils.getBoolean(context, "news_notification_standard_news", true));
        }

        // Each bind replaces the listener, so a reused view writes under its current position; any
        // position other than 0 writes the standard-news key.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position == 0) {
                    PrefsUtils.putBoolean(context, "news_notification_special_news", checkBox.isChecked());
                } else {
                    PrefsUtils.putBoolean(context, "news_notification_standard_news", checkBox.isChecked());
                }
            }
        });

        return convertView;
    }

    final class  CheckBoxHolder {
        AppCompatCheckBox checkBox;
    }
}
