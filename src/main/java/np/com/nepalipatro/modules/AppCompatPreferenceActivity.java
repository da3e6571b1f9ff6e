/*
 * Lets a PreferenceActivity use the support action bar, toolbar and compat widgets by routing
 * content views, the menu inflater, the title and lifecycle callbacks through an
 * AppCompatDelegate. Each method creates the delegate when the field is still null, so any of them
 * may run first without a null dereference. onCreate has a fixed order: install the view factory,
 * then run the delegate's onCreate, and only then the platform onCreate. The other lifecycle hooks
 * call super first and then forward the same event to the delegate.
 */
package np.com.nepalipatro.modules;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

abstract public class AppCompatPreferenceActivity extends PreferenceActivity {

    /**
     * Created with this activity and a null callback. Once set it is never cleared, so every
     * method shares one delegate for the activity's lifetime.
     */
    private AppCompatDelegate delegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The delegate must exist before installViewFactory, and the factory has to be in place
        // before any layout is inflated so inflated views become their compat versions.
        if(this.delegate == null){
            this.delegate = AppCompatDelegate.create(this, null);
        }

        this.delegate.installViewFactory();

        if(this.delegate == null){
            this.delegate = AppCompatDelegate.create(this, null);
        }

        // Runs before super.onCreate so the delegate has set itself up before the platform
        // preference activity does its own setup.
        this.delegate.onCreate(savedInstanceState);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        if(this.delegate == null){
            this.delegate = AppCompatDelegate.create(this, null);
        }

        // Forwarded after the platform post-create step, once the activity's own setup is
        // finished.
        this.delegate.onPostCreate(savedInstanceState);
    }

    public ActionBar getSupportActionBar() {
        if(this.delegate == null){
            this.delegate = AppCompatDelegate.create(this, null);
        }
        // Can be null when no toolbar has been set and the theme supplies no action bar, so
        // callers must check the result.
        return this.delegate.getSupportActionBar();
    }

    public void setSupportActionBar(@Nullable Toolbar toolbar) {
        if(this.delegate == null){
            this.delegate = AppCompatDelegate.create(this, null);
        }
        this.delegate.setSupportActionBar(toolbar);
    }

    @NonNull
    @Override
    public MenuInflater getMenuInflater() {
        if(this.delegate == null){
            this.delegate = AppCompatDelegate.create(this, null);
        }
        // Menus are inflated through the delegate so compat menu attributes are understood.
        return this.delegate.getMenuInflater();
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        if(this.delegate == null){
            this.delegate = AppCompatDelegate.create(this, null);
        }
        // Every setContentView and addContentView variant goes through the delegate, which places
        // the content under the support action bar rather than in the bare window.
        this.delegate.setContentView(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        if(this.delegate == null){
            this.delegate = AppCompatDelegate.create(this, null);
        }
        this.delegate.setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        if(this.delegate == null){
            this.delegate = AppCompatDelegate.create(this, null);
        }
        this.delegate.setContentView(view, params);
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        if(this.delegate == null){
            this.delegate = AppCompatDelegate.create(this, null);
        }
        this.delegate.addContentView(view, params);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        if(this.delegate == null){
            this.delegate = AppCompatDelegate.create(this, null);
        }
        this.delegate.onPostResume();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);

        if(this.delegate == null){
            this.delegate = AppCompatDelegate.create(this, null);
        }
        // Keeps the support action bar title in step with each activity title change.
        this.delegate.setTitle(title);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if(this.delegate == null){
            this.delegate = AppCompatDelegate.create(this, null);
        }
        this.delegate.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onStop() {
        super.onStop();

        if(this.delegate == null){
            this.delegate = AppCompatDelegate.create(this, null);
        }
        this.delegate.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(this.delegate == null){
            this.delegate = AppCompatDelegate.create(this, null);
        }
        // Lets the delegate release what it holds once the activity is destroyed.
        this.delegate.onDestroy();
    }

    @Override
    public void invalidateOptionsMenu() {
        if(this.delegate == null){
            this.delegate = AppCompatDelegate.create(this, null);
        }
        // Rebuilds the support action bar's menu instead of only the framework menu.
        this.delegate.invalidateOptionsMenu();
    }
}
