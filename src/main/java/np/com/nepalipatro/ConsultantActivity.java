/*
 * Shows a form defined by the server and submits the user's answers. onCreate wires the toolbar
 * and reads the email extra, then LoadForm fetches the form JSON and hands it to NewFormBuilder,
 * which builds views inside containerForm. The done menu item serialises the form with
 * getAsString, and uploadResults posts it with the OS release, device model and email. The reply's
 * message goes back to the caller in the result intent and the activity finishes. The load and
 * submit steps share formBuilder and the progress bar.
 */
package np.com.nepalipatro;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;

import np.com.nepalipatro.activity.BaseActivity;
import np.com.nepalipatro.formlibrary.NewFormBuilder;
import np.com.nepalipatro.utils.HttpRequest;

import org.json.JSONObject;

public class ConsultantActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
	/**
	 * url serves the form definition; responseurl receives submitted answers.
	 */
	private static final String url = "https://PROJECT_ID.firebaseio.com/Api/Np/Data.json";
    private static final String responseurl = "https://PROJECT_ID.firebaseio.com/Api/Np/Response.json";

    private NewFormBuilder formBuilder;
	private LinearLayout containerForm;
	private Toolbar mToolbar;
	private ProgressBar pbLoading;
	private TextView tvError;
	private boolean isLoading = false;
    private String email = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final ConsultantActivity activity = this;

		setContentView(R.layout.activity_consultant);

        containerForm = (LinearLayout) findViewById(R.id.container_form);
		mToolbar = (Toolbar) findViewById(R.id.toolbar_consultant);
		pbLoading = (ProgressBar) findViewById(R.id.pb_consultantactivity);
		tvError = (TextView) findViewById(R.id.tv_errormsg_consultation);

        // Toolbar
		setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle(getString(R.string.navconsultation));
		mToolbar.setNavigationIcon(R.drawable.ic_action_navigation_arrow_back);
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});

		formBuilder = new NewFormBuilder();

		if (getIntent() != null) {
			// getStringExtra returns null when the extra is absent, replacing the "" default.
			email = getIntent().getStringExtra("INTENT_EXTRA_EMAIL");
		}

		LoadForm();
	}

	// Load form data
	private void LoadForm() {
		// Update status
		isLoading = true;
		validateProgress(true);

		// Executes Internet Request
		HttpRequest httpRequest = new HttpRequest(getApplicationContext(), url, null);
		httpRequest.setOnBackgroundWorkListener(new HttpRequest.OnBackgroundWorkListener() {
			
			@Override
			public void performWork(HttpRequest.Status status, String result) {
				
			}
		});

		httpRequest.setOnResultsListener(new HttpRequest.OnResultsListener() {
			
			@Override
			public void updateUI(HttpRequest.Status status, Bundle data) {
				isLoading = false;
				// The spinner is hidden before any outcome is handled; any status other than the
				// three checked leaves the error text as it was.
				validateProgress(false);

				if (status == HttpRequest.Status.HTTP_SUCCESS) {
					String response = data.getString("RESPONSE_TEXT", "");
					generateForm(response);

					setError(null);
				} else {
					if (status == HttpRequest.Status.HTTP_NO_NETWORK) {
						setError(getString(R.string.msg_no_internet) + ".");
					} else if (status == HttpRequest.Status.HTTP_OTHERS) {
						setError(getString(R.string.msg_something_snapped));
					}
				}
			}
		});
		httpRequest.execute();
	}

	/**
	 * null hides the error view; any other string shows it with that text.
	 */
	private void setError(String msg) {
		if(msg == null) {
			tvError.setVisibility(View.GONE);
			return;
		}

		tvError.setVisibility(View.VISIBLE);
		tvError.setText(msg);
	}

	private void generateForm(String response) {
		// Clearing first keeps a reload, such as from onRefresh, from stacking a second copy; if
		// building throws, the container stays empty.
		containerForm.removeAllViews();

        try {
            formBuilder.initFormView(this, containerForm, response);
        } catch (Exception err) {
            //ignored
        }
	}

	private void validateProgress(boolean show) {
		if (show) {
			pbLoading.setVisibility(View.VISIBLE);
		} else {
			pbLoading.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_consultation, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_consulation_done:
            if(formBuilder!=null) {
                try {
                    String generatedForm = formBuilder.getAsString();
                    // An empty string means nothing is sent; exceptions from serialising are
                    // swallowed, so the activity stays open.
                    if(!generatedForm.isEmpty()) {
                        uploadResults(generatedForm);
                    }
                } catch (Exception err) {
                        //ignored
                }
            }
			break;

		default:
			break;
		}

		// Every item, done included, still passes to the superclass.
		return super.onOptionsItemSelected(item);
	}

	private void uploadResults(String result) {
		// Executes Internet Request
		RequestBody formBody = new FormEncodingBuilder()
        .add("result", result)
        .add("version", "" + Build.VERSION.RELEASE)
        .add("device", "" + Build.MODEL)
        .add("email", email)
        .build();
		
		// The spinner stays up until the reply arrives.
		validateProgress(true);
		HttpRequest httpRequest = new HttpRequest(this, responseurl, formBody);
		httpRequest.setOnResultsListener(new HttpRequest.OnResultsListener() {
			
			@Override
			public void updateUI(HttpRequest.Status status, Bundle data) {
				validateProgress(false);

				if(HttpRequest.Status.HTTP_SUCCESS == status) {
                    try {
                        String response = data.getString("RESPONSE_TEXT", "");
                        JSONObject jObj = new JSONObject(response);

                        // JSONObject.get throws when "message" is missing, so that case reaches
                        // the catch and ends with the generic message below.
                        String msg = jObj.get("message") != null ? jObj.getString("message") : getString(R.string.msg_something_snapped);
                        Finalized(msg);
                        return;
                    } catch (Exception err) {
                        //ignored
                    }
				}

                // Any failed or unparsable reply still finishes the activity, with the generic
                // message.
                Finalized(getString(R.string.msg_something_snapped));
			}
		});
		httpRequest.execute();
	}

	/**
	 * Always returns RESULT_OK, failures included; the caller can tell outcomes apart only by the
	 * MESSAGE text.
	 */
	private void Finalized(String message) {
		Intent intent = new Intent();
		intent.putExtra("MESSAGE", message);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh reloads the form from the server.
		LoadForm();
	}
}
