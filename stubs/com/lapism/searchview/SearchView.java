/*
 * Stand-in for the lapism search view com.lapism.searchview.SearchView, which no served library
 * holds: a search box (a text field over a list of results) that a menu item opens over the
 * screen. Typing calls OnQueryTextListener.onQueryTextChange, the keyboard's search action calls
 * onQueryTextSubmit, and the list shows the adapter given to setAdapter. There is no voice search.
 */
package com.lapism.searchview;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SearchView extends FrameLayout {

    /** Hidden until open is called, as for a search started from a menu item. */
    public static final int VERSION_MENU_ITEM = 1001;
    public static final int VERSION_MARGINS_MENU_ITEM = 2002;
    public static final int THEME_LIGHT = 3000;

    private final LinearLayout box;
    private final EditText editText;
    private final View divider;
    private final RecyclerView recyclerView;
    private int version;
    private int animationDuration;
    private int shadowColor = Color.TRANSPARENT;
    private boolean searchOpen;
    private OnQueryTextListener onQueryTextListener;
    private OnOpenCloseListener onOpenCloseListener;

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);

        editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (onQueryTextListener != null) {
                    onQueryTextListener.onQueryTextChange(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (onQueryTextListener != null) {
                    onQueryTextListener.onQueryTextSubmit(v.getText().toString());
                }
                return true;
            }
        });
        box.addView(editText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        divider = new View(context);
        divider.setBackgroundColor(Color.LTGRAY);
        divider.setVisibility(GONE);
        box.addView(divider, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));

        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        box.addView(recyclerView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        addView(box, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setTheme(THEME_LIGHT, false);
    }

    /** VERSION_MENU_ITEM hides the box until open is called. */
    public void setVersion(int version) {
        this.version = version;
        if (version == VERSION_MENU_ITEM && !searchOpen) {
            setVisibility(GONE);
        }
    }

    /** The box has no card around it, so there are no margins to set. */
    public void setVersionMargins(int versionMargins) {
    }

    /** THEME_LIGHT is dark text on white, any other theme light text on dark grey; there are no icons to tint. */
    public void setTheme(int theme, boolean tint) {
        boolean light = theme == THEME_LIGHT;
        box.setBackgroundColor(light ? Color.WHITE : Color.DKGRAY);
        editText.setTextColor(light ? Color.BLACK : Color.WHITE);
        editText.setHintTextColor(light ? Color.GRAY : Color.LTGRAY);
    }

    public void setHint(int hint) {
        editText.setHint(hint);
    }

    /** The text size in sp. */
    public void setTextSize(float size) {
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    /** Shows or hides the line between the text field and the results. */
    public void setDivider(boolean divider) {
        this.divider.setVisibility(divider ? VISIBLE : GONE);
    }

    /** There is no voice search: nothing to show. */
    public void setVoice(boolean voice) {
    }

    /** There is no voice search: the prompt is not used. */
    public void setVoiceText(String text) {
    }

    /** How long open takes to fade the box in, in milliseconds. */
    public void setAnimationDuration(int duration) {
        this.animationDuration = duration;
    }

    /** The colour laid behind the box while it is open, when the shadow is on. */
    public void setShadowColor(int color) {
        this.shadowColor = color;
    }

    public void setShadow(boolean shadow) {
        setBackgroundColor(shadow ? shadowColor : Color.TRANSPARENT);
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        this.onQueryTextListener = listener;
    }

    public void setOnOpenCloseListener(OnOpenCloseListener listener) {
        this.onOpenCloseListener = listener;
    }

    /** Shows the adapter's items in the results list. */
    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    public boolean isSearchOpen() {
        return searchOpen;
    }

    /** Shows the box, focuses the text field with the keyboard up and calls onOpen. */
    public void open(boolean animate) {
        searchOpen = true;
        setVisibility(VISIBLE);
        if (animate && animationDuration > 0) {
            setAlpha(0f);
            animate().alpha(1f).setDuration(animationDuration);
        }
        editText.requestFocus();
        inputMethodManager().showSoftInput(editText, 0);
        if (onOpenCloseListener != null) {
            onOpenCloseListener.onOpen();
        }
    }

    /** Puts the keyboard away, hides the box (for VERSION_MENU_ITEM) and calls onClose. */
    public void close(boolean animate) {
        searchOpen = false;
        animate().cancel();
        setAlpha(1f);
        editText.clearFocus();
        inputMethodManager().hideSoftInputFromWindow(editText.getWindowToken(), 0);
        if (version == VERSION_MENU_ITEM) {
            setVisibility(GONE);
        }
        if (onOpenCloseListener != null) {
            onOpenCloseListener.onClose();
        }
    }

    private InputMethodManager inputMethodManager() {
        return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public interface OnQueryTextListener {
        /** The keyboard's search action was pressed with this text. */
        boolean onQueryTextSubmit(String query);

        /** The text is now newText. */
        boolean onQueryTextChange(String newText);
    }

    public interface OnOpenCloseListener {
        boolean onOpen();

        boolean onClose();
    }
}
