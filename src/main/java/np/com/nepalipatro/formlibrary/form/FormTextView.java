/*
 * Shows static black text in the card; the given string is used both as the heading and as the
 * text below it.
 */
package np.com.nepalipatro.formlibrary.form;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import np.com.nepalipatro.formlibrary.R;

public class FormTextView extends FormWidget {
    /**
     * After the super call sets the raw value, 0 hides the widget with GONE and any other value
     * makes it VISIBLE.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if(visibility==0)outerLayout.setVisibility(View.GONE);
        else outerLayout.setVisibility(View.VISIBLE);
    }

    public FormTextView(Context context, String id){
        super(context,id);
        TextView textView=new TextView(context);
        textView.setText(id);
        textView.setTextColor(context.getResources().getColor(R.color.black));
        LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(layoutParams);
        contentLayout.addView(textView);

    }
}
