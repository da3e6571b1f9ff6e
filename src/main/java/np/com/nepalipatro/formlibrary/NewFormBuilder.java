/*
 * Builds an Android form from a JSON array of field descriptions and reads the answers back as
 * text or as a JSON array. initFormView makes one or more widgets per field by its type, stacks
 * them in a vertical layout wrapped in padding and a ScrollView inside the caller's layout, and
 * files each widget in one of three lists. getAsString and getAsJson walk those lists, so
 * initFormView must be called first. Empty answers and contact numbers not 10 characters long mark
 * the form invalid; only getAsString acts on that, with a Toast and an exception.
 */
package np.com.nepalipatro.formlibrary;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import np.com.nepalipatro.formlibrary.clickinterface.FormDataOutput;
import np.com.nepalipatro.formlibrary.form.FormCheckBox;
import np.com.nepalipatro.formlibrary.form.FormDatePicker;
import np.com.nepalipatro.formlibrary.form.FormEditText;
import np.com.nepalipatro.formlibrary.form.FormRadioButton;
import np.com.nepalipatro.formlibrary.form.FormRating;
import np.com.nepalipatro.formlibrary.form.FormSpinner;
import np.com.nepalipatro.formlibrary.form.FormTimePicker;
import np.com.nepalipatro.formlibrary.form.FormWidget;
import np.com.nepalipatro.formlibrary.inputModel.FormData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewFormBuilder implements FormDataOutput.getFormDataAsString, FormDataOutput.getFormDataAsJson {

    /**
     * Scratch reference to the widget being built in the current loop step; each branch reassigns
     * it before use.
     */
    private FormWidget currentWidget;

    private Context context;
    /**
     * Parsed field descriptions, one per JSON array element, in display order.
     */
    private FormData[] formData;

    private LinearLayout parentLayout, formLayout, paddedLayout;
    private ScrollView scrollView;
    private Button submitButton;

    //we separate form elements based on their needs for output
    private ArrayList<FormWidget> inputWidgets = new ArrayList<>();
    /**
     * Sub-widgets of text_option fields; all sub-widgets of one field share that field's id, which
     * buildJsonAnswers uses to group them.
     */
    private ArrayList<FormWidget> optionWidgets = new ArrayList<>();
    /**
     * One FormCheckBox per multiselection choice, each carrying the id of its field.
     */
    private ArrayList<FormWidget> checkBoxWidgets = new ArrayList<>();

    private String jsonString;
    /**
     * Starts true; buildJsonAnswers can only set it false, while getAsString resets it to true
     * before checking.
     */
    private boolean formValid = true;
    /**
     * Reassigned by every list field; each FormSpinner receives the adapter that is current when
     * it is constructed.
     */
    private ArrayAdapter<String> spinnerAdapter;

    public NewFormBuilder() {
    }

    /**
     * Must run before either reader. The widget lists are never cleared, so a second call appends
     * new widgets to them and adds another ScrollView to the parent.
     */
    public void initFormView(Context passContext, LinearLayout passLayout, String formJsonString ) {
        context = passContext;
        parentLayout = passLayout;
        jsonString = formJsonString;

        formLayout = new LinearLayout(context);
        formLayout.setOrientation(LinearLayout.VERTICAL);

        paddedLayout = new LinearLayout(context);
        paddedLayout.setOrientation(LinearLayout.VERTICAL);

        scrollView = new ScrollView(context);
        submitButton = new Button(context);

        Gson gson = new Gson();

        // The JSON must be an array of field objects; each field's options member is itself a JSON
        // string, parsed again per field below.
        formData = gson.fromJson(jsonString, FormData[].class);

        // Types are matched ignoring case; a type that matches no branch adds no widget.
        for(int i=0; i< formData.length; i++){
            String title = formData[i].getTitle() + " :";
            String options = formData[i].getOptions();

            Gson m_gson = new Gson();

            if(formData[i].getType().equalsIgnoreCase("input")){
                // The field name, not its title, picks the "number" mode here, while the
                // 10-character check later tests the title label, so a field can get one rule
                // without the other.
                if(formData[i].getName().equalsIgnoreCase("contact")){
                    currentWidget = new FormEditText(context, title, "number", formData[i].getMandatory());
                } else {
                    currentWidget = new FormEditText(context, title, "string", formData[i].getMandatory());
                }

                currentWidget.setHint(formData[i].getHint());
                currentWidget.setId(formData[i].getId());
                formLayout.addView(currentWidget.getUI());
                inputWidgets.add(currentWidget);


            }
            else if(formData[i].getType().equalsIgnoreCase("list")){
                List<String> spinList = new ArrayList<>();

                // For list fields, options holds an object whose list is one comma-separated
                // string: "Red, Green ,Blue" becomes Red, Green and Blue after the trim below.
                String input = m_gson.fromJson(options, FormData.OptionsModel.class).getList();

                String[] data = input.split(",");

                for(int insiderOption=0; insiderOption < data.length; insiderOption++){
                    spinList.add(data[insiderOption].trim());
                }

                // The same layout resource serves the closed spinner and its drop-down rows.
                spinnerAdapter = new ArrayAdapter<>(context, R.layout.simple_spinner_dropdown_item, spinList);
                spinnerAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);

                currentWidget = new FormSpinner(context, title, spinnerAdapter);
                currentWidget.setId(formData[i].getId());
                formLayout.addView(currentWidget.getUI());
                inputWidgets.add(currentWidget);

            }
            else if(formData[i].getType().equalsIgnoreCase("image") || formData[i].getType().equalsIgnoreCase("location")){
                // image and location fields are not rendered
            }
            else if(formData[i].getType().equalsIgnoreCase("radio")){
                // Choices are split but not trimmed here, so "Yes, No" gives "Yes" and " No" with
                // its leading space.
                String input = m_gson.fromJson(options, FormData.OptionsModel.class).getList();

                String[] inputArray = input.split(",");

                currentWidget = new FormRadioButton(context, title, inputArray);
                currentWidget.setId(formData[i].getId());
                formLayout.addView(currentWidget.getUI());
                inputWidgets.add(currentWidget);
            }
            else if(formData[i].getType().equalsIgnoreCase("rating")){

                // Rating fields take no options or hint.
                currentWidget = new FormRating(context, title);
                currentWidget.setId(formData[i].getId());
                formLayout.addView(currentWidget.getUI());
                inputWidgets.add(currentWidget);

            }
            else if(formData[i].getType().equalsIgnoreCase("text_option")){
                // For text_option, options is a JSON array of sub-options, each with its own
                // title, type and comma-separated list; each becomes a separate widget stored in
                // optionWidgets under the parent's id.
                List<View> addCheckbox = new ArrayList<>();
                String input[];
                FormData.Option[] optionTexts;
                LinearLayout line = new LinearLayout(context);
                line.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams line_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                line_params.setMargins(5, 13, 0, 0);

                optionTexts = m_gson.fromJson(options, FormData.Option[].class);

                for(int insiderOption=0; insiderOption< optionTexts.length; insiderOption++){
                    String optTitle = optionTexts[insiderOption].getTitle() +" :";

                    // Sub-option types other than radio, list and input are skipped.
                    if(optionTexts[insiderOption].getType().equalsIgnoreCase("radio")){
                        String thisInput = optionTexts[insiderOption].getOptions().getList();

                        String thisInputArray[] = thisInput.split(",");

                        currentWidget = new FormRadioButton(context, optTitle, thisInputArray);
                        // The parent's id, not a per-option id, so all sub-widgets group under one
                        // question in the JSON output.
                        currentWidget.setId(formData[i].getId());
                        formLayout.addView(currentWidget.getUI());
                        addCheckbox.add(currentWidget.getUI());
                        optionWidgets.add(currentWidget);
                    }
                    else if(optionTexts[insiderOption].getType().equalsIgnoreCase("list")){
                        String thisInput = optionTexts[insiderOption].getOptions().getList();
                        input = thisInput.split(",");

                        List<String> spinList = new ArrayList<>();
                        for( int entry=0; entry < input.length; entry++){
                            spinList.add(input[entry].trim());
                        }

                        // Unlike top-level lists, sub-option spinners use the support spinner item
                        // layout.
                        spinnerAdapter = new ArrayAdapter<String>(context, R.layout.support_simple_spinner_dropdown_item, spinList);
                        spinnerAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);

                        currentWidget = new FormSpinner(context, optTitle, spinnerAdapter);
                        currentWidget.setId(formData[i].getId());
                        formLayout.addView(currentWidget.getUI());
                        addCheckbox.add(currentWidget.getUI());
                        optionWidgets.add(currentWidget);
                    }
                    else if(optionTexts[insiderOption].getType().equalsIgnoreCase("input")){

                        // The sub-input inherits the parent field's mandatory flag.
                        currentWidget = new FormEditText(context, optTitle, "string", formData[i].getMandatory());
                        currentWidget.setId(formData[i].getId());

                        formLayout.addView(currentWidget.getUI());
                        addCheckbox.add(currentWidget.getUI());
                        optionWidgets.add(currentWidget);
                    }
                }
                formLayout.addView(line);
            }
            else if(formData[i].getType().equalsIgnoreCase("multiselection")){

                LinearLayout mLayout = new LinearLayout(context);
                mLayout.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams mLayout_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                mLayout.setLayoutParams(mLayout_params);
                // Margins are set after setLayoutParams, but on the same params object, so they
                // still apply when mLayout is laid out.
                mLayout_params.setMargins(0,0,0,10);

                String input = m_gson.fromJson(options, FormData.OptionsModel.class).getList();

                String[] inputArray = input.split(",");

                for( int counter=0; counter < inputArray.length; counter++){
                    // only the first checkbox carries the question label
                    boolean label=false;
                    if(counter==0){
                        label=true;
                    }

                    // Each choice becomes its own checkbox with the shared title and id;
                    // buildJsonAnswers later joins them back into one answer list.
                    currentWidget = new FormCheckBox(context, title, inputArray[counter].trim(), label);
                    currentWidget.setId(formData[i].getId());
                    if(counter>0){
                        currentWidget.hideHeading(0);
                    }
                    checkBoxWidgets.add(currentWidget);
                    mLayout.addView(currentWidget.getUI());
                }
                formLayout.addView(mLayout);

            }
            else if(formData[i].getType().equalsIgnoreCase("hidden")){
                // Hidden fields are stored with the inputs, so an empty hidden value also fails
                // validation in both readers.
                currentWidget = new FormEditText(context, title, "hidden", formData[i].getMandatory());
                currentWidget.setId(formData[i].getId());
                currentWidget.setVisibility(View.VISIBLE);
                formLayout.addView(currentWidget.getUI());
                inputWidgets.add(currentWidget);
            }
            else if(formData[i].getType().equalsIgnoreCase("date_selection")){
                // Date and time pickers are treated as plain inputs: their value is read and
                // validated like any text field.
                currentWidget = new FormDatePicker(context, title, formData[i].getMandatory());
                currentWidget.setHint(formData[i].getHint());
                currentWidget.setId(formData[i].getId());
                formLayout.addView(currentWidget.getUI());
                inputWidgets.add(currentWidget);
            }
            else if(formData[i].getType().equalsIgnoreCase("time_selection")){
                currentWidget = new FormTimePicker(context, title, formData[i].getMandatory());
                currentWidget.setHint(formData[i].getHint());
                currentWidget.setId(formData[i].getId());
                formLayout.addView(currentWidget.getUI());
                inputWidgets.add(currentWidget);
            }
        }

        // setMargins and setPadding take raw pixels, not density-independent units.
        LinearLayout.LayoutParams outLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        outLayoutParams.setMargins(8, 5, 8, 16);
        paddedLayout.setLayoutParams(outLayoutParams);
        paddedLayout.setPadding(4, 0, 4, 16);
        paddedLayout.addView(formLayout);

        scrollView.addView(paddedLayout);
        // Nothing is shown until this line attaches the whole tree to the caller's layout.
        parentLayout.addView(scrollView);
    }



    /**
     * Builds entries of the form {"question": id, "answer": [{"value": ...}]}: first one per
     * distinct option-widget id, then one per distinct checkbox id, then one per input widget,
     * even if input ids repeat. Only input widgets are checked for empty or wrong-length answers.
     */
    private JSONArray buildJsonAnswers() throws JSONException{
        JSONArray out = new JSONArray();

        List<String> theQuestions = new ArrayList<>();
        // Collects distinct ids in first-seen order, so groups follow the order in which their
        // first widget was built.
        for(int loopval=0; loopval < optionWidgets.size(); loopval++) {
            String thisQuestion = optionWidgets.get(loopval).getId();
            if (!theQuestions.contains(thisQuestion))
                theQuestions.add(thisQuestion);
        }


        if(theQuestions.size() > 0) {
            for (int loopval = 0; loopval < theQuestions.size(); loopval++) {
                JSONObject obj = new JSONObject();
                String currentId = theQuestions.get(loopval);
                JSONArray answers = new JSONArray();
                for (int step = 0; step < (optionWidgets.size()); step++) {
                    if (optionWidgets.get(step).getId().equals(currentId)) {
                        JSONObject sub_obj = new JSONObject();
                        // Display text and value are joined with no separator, whereas checkbox
                        // entries put ":" between them.
                        sub_obj.put("value", optionWidgets.get(step).getDisplayText() + optionWidgets.get(step).getValue());
                        answers.put(sub_obj);
                    }
                }

                obj.put("question", currentId);
                obj.put("answer", answers);
                out.put(obj);
            }
        }

        //now work with CheckBoxes Data
        List<String> theCheckQuestions = new ArrayList<>();
        for(int loopval=0; loopval < checkBoxWidgets.size(); loopval++) {
            String thisQuestion = checkBoxWidgets.get(loopval).getId();
            if (!theCheckQuestions.contains(thisQuestion))
                theCheckQuestions.add(thisQuestion);
        }

        if(theCheckQuestions.size() > 0) {
            for (int loopval = 0; loopval < theCheckQuestions.size(); loopval++) {
                JSONObject obj = new JSONObject();
                String currentId = theCheckQuestions.get(loopval);
                JSONArray answers = new JSONArray();
                for (int step = 0; step < (checkBoxWidgets.size()); step++) {
                    if (checkBoxWidgets.get(step).getId().equals(currentId)) {
                        JSONObject sub_obj = new JSONObject();
                        // If a checkbox's display text were "Red" and its value "yes", this entry
                        // would read "Red:yes".
                        sub_obj.put("value", checkBoxWidgets.get(step).getDisplayText() + ":" + checkBoxWidgets.get(step).getValue());
                        answers.put(sub_obj);
                    }
                }

                obj.put("question", currentId);
                obj.put("answer", answers);
                out.put(obj);
            }
        }


        // Each input widget becomes its own entry with a one-element answer array.
        for(int loopval=0; loopval < inputWidgets.size(); loopval++){
            JSONArray answers = new JSONArray();
            JSONObject object = new JSONObject();
            JSONObject value = new JSONObject();

            String thisQuestion = inputWidgets.get(loopval).getId();
            String thisInput = inputWidgets.get(loopval).getValue();

            // formValid is set to false here and reset only by getAsString.
            if(thisInput.isEmpty()){
                formValid = false;
            } else {
                // The label (the title plus " :") is compared, as in getAsString, so a field
                // titled "contact" gets the 10-character rule.
                if(inputWidgets.get(loopval).getQuestion().equalsIgnoreCase("contact :")){
                    if(thisInput.length()!=10){
                        formValid = false;
                    }
                }
            }

            value.put("value", thisInput);
            answers.put(value);
            object.put("question", thisQuestion);
            object.put("answer", answers);


            out.put(object);
        }

        return out;
    }

    @Override
    public String getAsString() throws Exception {
        // Each call checks the answers afresh: any empty answer, or a contact number that is not 10
        // characters, makes it show a message and throw instead of returning the text.
        formValid = true;
        // Lines are appended in list order: option widgets, then checkboxes, then inputs, one line
        // each.
        String out = "";
        String question="";
        String answer="";

        for(int loopval=0; loopval < optionWidgets.size(); loopval++){
            if(optionWidgets.get(loopval).getValue().isEmpty()){
                formValid = false;
            }
            question = optionWidgets.get(loopval).getDisplayText();
            answer = optionWidgets.get(loopval).getValue();
            // Option lines join display text and value with a space, checkbox lines with " : ", so
            // a checkbox showing "Red" with value "yes" gives "Red : yes".
            out += question + " " + answer + "\n";
        }

        for(int loopval=0; loopval < checkBoxWidgets.size(); loopval++){
            // Every checkbox is checked on its own, so an empty value on any single choice
            // invalidates the form.
            if(checkBoxWidgets.get(loopval).getValue().isEmpty()){
                formValid = false;
            }
            question = checkBoxWidgets.get(loopval).getDisplayText();
            answer = checkBoxWidgets.get(loopval).getValue();
            out += question + " : " + answer + "\n";

        }

        for(int loopval=0; loopval < inputWidgets.size(); loopval++){
            // Input lines use the question label; with a label "Name :" and answer "Ram" the line
            // reads "Name : Ram".
            question = inputWidgets.get(loopval).getQuestion();
            answer = inputWidgets.get(loopval).getValue();
            out += question + " "  + answer + "\n";

            if(answer.isEmpty()){
                formValid = false;
            } else {
                // As in the JSON path, this check uses the label (the title plus " :"), so a
                // field titled "contact" gets the 10-character rule.
                if(question.equalsIgnoreCase("contact :")){
                    if(answer.length()!=10){
                        formValid = false;
                    }
                }
            }
        }
        // The Toast needs a thread with a Looper, so this method should be called on the main
        // thread.
        if(!formValid) {
            Toast.makeText(context, "You need to fill in all form data", Toast.LENGTH_LONG).show();
            throw new Exception("Fill All data.");
        }
        return out;
    }

    /**
     * Returns the array even when an input answer is empty or a contact number is not 10
     * characters long; those validation failures do not make it throw.
     */
    @Override
    public JSONArray getAsJson() throws Exception {
        buildJsonAnswers();
        return buildJsonAnswers();
    }
}
