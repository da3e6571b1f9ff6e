/*
 * Lets the user sign in with a Google account and then send a consultant request. On creation, the
 * last signed-in account decides whether the sign-in button or the request link is shown, with the
 * matching info text from setSignInVisible. The sign-in button starts the Google sign-in flow
 * under request code 2384, and a successful result stores the account email and shows the request
 * link instead. The request link opens ConsultantActivity under code 1234 with the stored email. A
 * MESSAGE extra in its result replaces the info text.
 */
package np.com.nepalipatro.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import np.com.nepalipatro.ConsultantActivity;
import np.com.nepalipatro.R;

public class ConsultantFragment extends Fragment implements View.OnClickListener {

    private TextView infoTextView;
    private TextView detailTextView;
    private TextView requestTextView;
    private SignInButton signInButton;
    private GoogleSignInClient signInClient;
    private GoogleSignInOptions signInOptions;
    private Context context;
    /**
     * Stays empty until an account with an email is known; it is sent as INTENT_EXTRA_EMAIL, so a
     * request made before then carries an empty string.
     */
    private String consultantEmail = "";

    public ConsultantFragment() {
        // required default constructor
    }

    public static ConsultantFragment newInstance() {
        return new ConsultantFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_consultant, container, false);
        signInButton = view.findViewById(R.id.google_signin_consultant);
        requestTextView = view.findViewById(R.id.tv_consultant_request);
        infoTextView = view.findViewById(R.id.tv_info_consultant);
        detailTextView = view.findViewById(R.id.tv_consultant_detail);
        context = getContext();
        // Asking for email in the options is what makes getEmail return a value for accounts
        // signed in through this client.
        GoogleSignInOptions.Builder optionsBuilder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail();
        signInOptions = optionsBuilder.build();
        signInClient = GoogleSignIn.getClient(context,signInOptions);
        // The cached account from an earlier sign-in, or null when nobody has signed in.
        GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(context);
        // The UI follows the cached account, so a user already signed in sees the request option
        // directly, and the request carries the account's email.
        if(signInAccount != null) {
            if (signInAccount.getEmail() != null) {
                consultantEmail = signInAccount.getEmail();
            }
            setSignInVisible(false);
        } else {
            setSignInVisible(true);
        }
        signInButton.setOnClickListener(this);
        requestTextView.setOnClickListener(this);
        return view;
    }

    /**
     * Switches between two states: the sign-in button with the login hint, or the request link
     * with the request hint.
     */
    private void setSignInVisible(boolean visible) {
        if(visible) {
            signInButton.setVisibility(View.VISIBLE);
            requestTextView.setVisibility(View.GONE);
            infoTextView.setText(getString(R.string.consultant_login));
        } else {
            signInButton.setVisibility(View.GONE);
            requestTextView.setVisibility(View.VISIBLE);
            infoTextView.setText(getString(R.string.consultantrequest_infotext));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2384) {
            // getResult throws ApiException when sign-in fails or is cancelled, which leads to the
            // toast below.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                // A null account or email leaves consultantEmail and the sign-in button unchanged.
                if (account != null && account.getEmail() != null) {
                    consultantEmail = account.getEmail();
                    setSignInVisible(false);
                }

            } catch (ApiException e) {
                Toast.makeText(getContext(), getString(R.string.google_sigininfailed),Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == 1234) {
            // A result with no Intent leaves the info text as it was; an Intent without MESSAGE
            // sets null, which a TextView shows as empty.
            if (data != null) {
                String responseMessage = data.getStringExtra("MESSAGE");
                infoTextView.setText(responseMessage);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.google_signin_consultant:
                // The outcome comes back to onActivityResult under 2384.
                Intent signinIntent = signInClient.getSignInIntent();
                startActivityForResult(signinIntent, 2384);
                break;
            case R.id.tv_consultant_request:
                Intent consultantIntent = new Intent(getContext(), ConsultantActivity.class);
                // The email is empty if no signed-in account with an email has been seen yet.
                consultantIntent.putExtra("INTENT_EXTRA_EMAIL",consultantEmail);
                startActivityForResult(consultantIntent,1234);
        }
    }
}
