/*
 * Shows a Button labelled with the given name inside the card that FormWidget builds, below a
 * heading that carries the same name.
 */
package np.com.nepalipatro.formlibrary.form;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;

public class FormButton extends  FormWidget {
    @Override
    public String getId() {
        return super.getId();
    }

    private Button button;
    private Context buttonContext;
    public FormButton(Context context,final String name){
        super(context,name);
        buttonContext=context;
        button=new Button(context);
        button.setText(name);
        // The button fills the parent's width and height and has five pixels of space below it.
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(0,0,0,5);
        button.setLayoutParams(params);
        contentLayout.addView(button);
    }



}
