/*
 * Shows a drop-down of the adapter's strings under a question heading and reports the selected
 * item's text.
 */
package np.com.nepalipatro.formlibrary.form;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

public class FormSpinner extends FormWidget {
    private Spinner spinner;
    private ArrayAdapter<String> adapter;
    @Override
    public String getId() {
        return super.getId();
    }
    private String displayName;

    /**
     * Reads the item from the same adapter the spinner shows, so the value is the visible text at
     * the selected position.
     */
    @Override
    public String getValue() {
        // When the adapter is empty the position is -1 and there is no item, so the value is "".
        int id= spinner.getSelectedItemPosition();
        return id == Spinner.INVALID_POSITION ? "" : adapter.getItem(id);
    }

    @Override
    public String getDisplayText() {
        return displayName;
    }

    public FormSpinner(Context context,final String question,ArrayAdapter<String> adapter){
        super(context,question);
        // The question doubles as the display text.
        displayName=question;
        // The adapter is kept so getValue can look up items by position.
        this.adapter=adapter;
        spinner=new Spinner(context);
        defaultLayoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        defaultLayoutParams.setMargins(0,0,0,0);
        spinner.setLayoutParams(defaultLayoutParams);
        spinner.setAdapter(adapter);
        contentLayout.addView(spinner);
    }
}
