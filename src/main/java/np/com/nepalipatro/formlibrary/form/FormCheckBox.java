/*
 * Places one labelled checkbox under a question heading and reports as text whether it is ticked;
 * the first flag adds top spacing.
 */
package np.com.nepalipatro.formlibrary.form;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class FormCheckBox extends FormWidget {
    private AppCompatCheckBox checkBox;
    @Override
    public String getId() {

        return super.getId();
    }
    private String displayName;
    /**
     * Returns the string "true" or "false", never null, so callers get text rather than a Boolean.
     */
    @Override
    public String getValue() {
        if(checkBox.isChecked()){
            return "true";
        }else{
            return "false";
        }

    }

    @Override
    public String getDisplayText() {
        return displayName;
    }

    /**
     * Builds a checkbox with the given id and label and returns it without adding it to any
     * layout.
     */
    public static AppCompatCheckBox formCheckBox(Context ctx, LinearLayout form, String text, int id){
        AppCompatCheckBox cb =new AppCompatCheckBox(ctx);
        cb.setId(id);
        cb.setText(text);

        return cb;
    }


    /**
     * The question becomes the heading, while name is both the checkbox label and the display
     * text; first must be non-null because it is unboxed.
     */
    public FormCheckBox(Context context,final String question,final String name,Boolean first) {
        super(context,question);
        displayName=name;
        checkBox=new AppCompatCheckBox(context);
        checkBox.setText(name);
        // A first box gets new params with a 20 pixel top margin, set on the checkbox.
        if(first){
            defaultLayoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
            defaultLayoutParams.setMargins(0,20,0,0);
            checkBox.setLayoutParams(defaultLayoutParams);
        }else{
            defaultLayoutParams.setMargins(0,0,0,0);
        }

        checkBox.setGravity(Gravity.CENTER_VERTICAL);
        contentLayout.addView(checkBox);
    }

    /**
     * The super call applies the raw value first; then 0 hides the heading with GONE and any other
     * value shows it.
     */
    @Override
    public void hideHeading(int visibility) {
        super.hideHeading(visibility);
        if(visibility==0)heading.setVisibility(View.GONE);
        else heading.setVisibility(View.VISIBLE);

    }
}
