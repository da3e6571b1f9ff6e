/*
 * Offers one horizontal row of radio buttons, one per option, under a question heading, and
 * reports the chosen option's text.
 */
package np.com.nepalipatro.formlibrary.form;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class FormRadioButton extends FormWidget {
    @Override
    public String getId() {
        return super.getId();
    }
    private RadioGroup radioGroup;
    private String [] options;
    public FormRadioButton(Context context, final String question,String [] options){
        super(context,question);
        this.options=options;
        radioGroup =new RadioGroup(context);
        radioGroup.setOrientation(RadioGroup.HORIZONTAL);
        for (int z = 0; z < options.length; z++) {

            RadioButton radioButton= new RadioButton(context);
            // Each button's id is its option index, which getValue uses to look up the option.
            radioButton.setId(z);
            radioButton.setText(options[z].trim());
            radioGroup.addView(radioButton);
            if (z == 0) {
                // The first option starts checked, so a selection exists before the user acts
                // whenever options is non-empty.
                radioButton.setChecked(true);
            }

        }

        defaultLayoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        defaultLayoutParams.setMargins(0,40,0,0);
        radioGroup.setLayoutParams(defaultLayoutParams);

        contentLayout.addView(radioGroup);



    }

    /**
     * Returns the original array entry, not the trimmed label; for example, option " Yes " is
     * displayed as "Yes" but returned as " Yes ".
     */
    @Override
    public String getValue() {
        int id=radioGroup.getCheckedRadioButtonId();
        return options[id];

    }
}
