/*
 * Wraps a single-line text input whose type string picks the keyboard and the validation. "number"
 * gives a numeric keyboard and, when the field is mandatory, a required length of ten. "hidden"
 * lets an empty mandatory field pass as "". getValue returns the text, "" for an empty optional
 * field, or null when a mandatory check fails, after scheduling an error on the field.
 */
package np.com.nepalipatro.formlibrary.form;

import android.content.Context;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import np.com.nepalipatro.formlibrary.R;

public class FormEditText extends FormWidget {
    EditText editText;
    @Override
    public String getId() {
        return super.getId();
    }
    private String displayName;
    private Context context;
    private String type;
    private String mandatory;
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if(visibility==0)outerLayout.setVisibility(View.GONE);
        else outerLayout.setVisibility(View.VISIBLE);
    }

    public FormEditText(final Context context, final String name, final String type, final String mandatory){
        super(context,name);
        this.context=context;
        displayName=name;
        this.type=type;
        this.mandatory=mandatory;
        editText=new EditText(context);
        // Set in sp first so the rescale below can read it back in pixels; dividing by
        // scaledDensity yields 14 sp again.
        editText.setTextSize(14);
        if(type.equalsIgnoreCase("number")){
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }else if(type.equalsIgnoreCase("textarea")){
            editText.setMaxLines(1);
            editText.setSingleLine(true);
        }
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        float textSize = editText.getTextSize() / scale;
        editText.setTextSize(textSize);
        editText.setLayoutParams(defaultLayoutParams);
        // Applied for every type, after the type branches above.
        editText.setSingleLine(true);
        contentLayout.addView(editText);
    }

     @Override
    public void setHint(String hint) {
        super.setHint(hint);
        editText.setHint(hint);
         editText.setHintTextColor(context.getResources().getColor(R.color.grey));
    }

    @Override
    public String getDisplayText() {
        return displayName;
    }

    /**
     * type and mandatory must be non-null. For a mandatory number, "98765" has five characters, so
     * the field takes focus, shows "Must be 10 digits." after 500 ms and returns null. An entry of
     * ten characters returns its text.
     */
    @Override
    public String getValue() {
        if(mandatory.equalsIgnoreCase("true")){


            if(( editText.getText().toString().isEmpty() )) {

                // An empty mandatory hidden field raises no error and clears any earlier one.
                if(type.equalsIgnoreCase("hidden")){

                    editText.setError(null);
                }else{
                    editText.requestFocus();
                // The error is posted 500 ms later on the calling thread's Handler, which needs a
                // Looper.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        editText.setError("Please enter this field.");


                    }
                }, 500);}
            }else if(( editText.getText().length()!=10 ) && type.equalsIgnoreCase("number")) {
                editText.requestFocus();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        editText.setError("Must be 10 digits.");
                    }
                }, 500);
            }else{
                editText.setError(null);
            }


            // The return value repeats the checks above, with null marking a failed mandatory
            // field.
            if( editText.getText().toString().isEmpty() ){
                if( type.equalsIgnoreCase("hidden")){
                    return "";
                }else{
                    return null;}
            }else {
                if( editText.getText().length()!=10  && type.equalsIgnoreCase("number") ){
                    return null;
                }else{
                    return editText.getText().toString();
                }
            }
        }else {
            if(( editText.getText().toString().isEmpty() )) {
                if(type.equalsIgnoreCase("hidden")){
                    return "";
                }else{
                    return "";
                }
            }else {
                return editText.getText().toString();
            }
        }

    }
}
