/*
 * Adds an inner container to the widget's card, chosen by the type string, which also serves as
 * the heading text. "linearLayout" gives a vertical LinearLayout and "relative" gives a
 * RelativeLayout; any other type adds nothing.
 */
package np.com.nepalipatro.formlibrary.form;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class FormLayout extends FormWidget {
    private LinearLayout linearLayout;
    private RelativeLayout relativeLayout;
    public FormLayout(Context context, String id, String type){
            super(context,type);

            if(type.equalsIgnoreCase("linearLayout")){
                linearLayout=new LinearLayout(context);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
                contentLayout.addView(linearLayout);
            }
            else if(type.equalsIgnoreCase("relative")){
                relativeLayout=new RelativeLayout(context);
                contentLayout.addView(relativeLayout);
            }

    }
    /**
     * Appends a view to the vertical container, so it needs the "linearLayout" type; the other
     * types leave linearLayout null.
     */
    public void setChild(View view){
        linearLayout.addView(view);
    }
}
