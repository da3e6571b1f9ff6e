/*
 * Two callback contracts for handing collected form data out, one as a JSON array and one as a
 * string.
 */
package np.com.nepalipatro.formlibrary.clickinterface;

import org.json.JSONArray;

public class FormDataOutput {
    public interface getFormDataAsJson{
          JSONArray getAsJson() throws Exception;
    }
    public interface getFormDataAsString{
        String getAsString() throws Exception;
    }
}
