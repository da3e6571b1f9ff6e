/*
 * Shows a five-star rating bar under a heading and reports the rating as text.
 */
package np.com.nepalipatro.formlibrary.form;

import android.content.Context;
import android.support.v7.widget.AppCompatRatingBar;
import android.widget.LinearLayout;

public class FormRating extends FormWidget {
    private AppCompatRatingBar ratingBar;
    @Override
    public String getId() {
        return super.getId();
    }
    private String displayName;
    /**
     * String.valueOf on the float rating gives text such as "2.5", or "3.0" for three stars.
     */
    @Override
    public String getValue() {
        return String.valueOf(ratingBar.getRating());
    }

    @Override
    public String getDisplayText() {
        return displayName;
    }

    /**
     * name serves as both the heading and the display text.
     */
    public FormRating(Context context, final String name){
        super(context,name);
       displayName=name;
       ratingBar=new AppCompatRatingBar(context);
       // The bar starts at two and a half stars and moves in half-star steps.
       ratingBar.setRating(2.5f);
       ratingBar.setStepSize(0.5f);
       ratingBar.setNumStars(5);
        LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        ratingBar.setLayoutParams(layoutParams);
        ratingBar.setLayoutParams(layoutParams);
        contentLayout.addView(ratingBar);
    }
}
