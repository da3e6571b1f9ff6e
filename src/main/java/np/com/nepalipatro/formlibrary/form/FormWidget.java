/*
 * Base for every form control here: the constructor builds a card holding a vertical content
 * layout with a heading, and each subclass appends its own input view to contentLayout after
 * calling super. Callers place getUI() in their screen and read getValue(). The base methods give
 * defaults such as "", which subclasses override.
 */
package np.com.nepalipatro.formlibrary.form;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import np.com.nepalipatro.formlibrary.R;

public abstract class FormWidget {
/**
 * Set only through setId; nothing here fills it, so getId returns null until then.
 */
private String id;
/**
 * A Boolean kept apart from the String mandatory flags that subclasses hold.
 */
private Boolean mandatory;
TextView heading;
/**
 * outerLayout is the root returned by getUI, and contentLayout sits in the card holding the
 * heading first, then the subclass views.
 */
LinearLayout outerLayout,contentLayout;
private CardView card;
/**
 * Default params for subclass input views: full width and height, with five pixels on every side.
 * Some subclasses replace them.
 */
LinearLayout.LayoutParams defaultLayoutParams;
    public FormWidget(Context context, String headingText) {
        outerLayout = new LinearLayout(context);
        outerLayout.setOrientation(LinearLayout.VERTICAL);
        defaultLayoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        defaultLayoutParams.setMargins(5,5,5,5);
        card=new CardView(context);
        card.setCardBackgroundColor(context.getResources().getColor(R.color.white));
        card.setContentPadding(0,5,0,5);
        card.setCardElevation(5);
        card.setPadding(5,0,5,5);
        LinearLayout.LayoutParams cardParams= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        cardParams.setMargins(5,5,5,5);
        card.setLayoutParams(cardParams);


        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        heading = new TextView(context);
        heading.setText(headingText);
        heading.setTextColor(context.getResources().getColor(R.color.black));
        // Converts the heading's pixel text size to sp so setTextSize keeps the same size; for
        // example, 42 px at a density of 3.0 becomes 14 sp.
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        float textSize = heading.getTextSize() / scale;
        heading.setTextSize(textSize);
        heading.setPadding(5,5,5,5);
        LinearLayout.LayoutParams headingParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        headingParams.setMargins(10, 10, 10, 0);
        heading.setLayoutParams(headingParams);
        contentLayout.addView(heading);
        // The nesting is fixed here, so subclasses only add to contentLayout and never touch the
        // card.
        card.addView(contentLayout);
        outerLayout.addView(card);
    }

    public View getUI() {
        return outerLayout;
    }

    public String getValue() {
        return "";
    }

    public void setValue(String value) {

    }

    public String getId() {
        return id;
    }

    public Boolean getMandatory() {
        return mandatory;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setHint(final String hint) {
    }

    public void setMandatory(Boolean mandatory) {
        this.mandatory = mandatory;
    }

    public int getPriority() {
        return 0;
    }

    public void setPriority(int priority) {

    }

    public String getDisplayText() {
        return "";
    }

    /**
     * Passes the value straight to outerLayout; some subclasses remap 0 to GONE.
     */
    public void setVisibility(int visibility) {
             outerLayout.setVisibility(visibility);
    }

    public void hideHeading(int visibility) {
                heading.setVisibility(visibility);
    }

    public String getQuestion(){
                return (String) heading.getText();

            }

        
}
