/*
 * Address-bar toolbar that holds the search field, a load progress line, favicon, tab counter,
 * menu, load-state button, a fading go button and a find-in-page bar. setMode switches between
 * normal, edit and find-text modes by toggling these views and calling the AddressActionListener.
 * That listener must be set before any mode change or button press, because none of those calls
 * check it for null. pendingText keeps the latest page text so that an emptied or refocused field
 * can show it again.
 */
package com.web.browser.ui.widgets;

import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.web.browser.managers.Logger;
import com.web.browser.ui.utils.KeyboardUtils;

import iron.web.jalepano.browser.R;

public class AddressSearchViewContainer extends RelativeLayout {
    @BindView(R.id.iv_tsb_selector_favicon)
    public ImageView favIcon;
    @BindView(R.id.progress_bar)
    View progressBar;
    @BindView(R.id.home_address_search)
    public AddressSearchView addressSearchView;
    @BindView(R.id.home_menu_button)
    View menuBtn;
    @BindView(R.id.toolbar_tabs_icon)
    TextView tabsCountBtn;
    @BindView(R.id.loading_status_button)
    public ImageView loadStateButton;
    @BindView(R.id.home_address_search_gradient)
    View gradientView;
    @BindView(R.id.go_image_button)
    View goBtn;
    @BindView(R.id.address_bar_find_container)
    View findInPageContainer;
    @BindView(R.id.address_bar_find_text)
    CustomEditText findText;
    @BindView(R.id.address_bar_find_clean)
    View cleanFindTextBtn;
    @BindView(R.id.address_bar_find_down)
    View findTextDownBtn;
    @BindView(R.id.address_bar_find_up)
    View findTextUpBtn;
    @BindView(R.id.address_bar_find_counter)
    public TextView findTextCounter;
    @BindView(R.id.remove_all_text)
    View clearTextBtn;
    public Mode mode = Mode.NORMAL_MODE;
    AddressActionListener actionListener;
    /**
     * Set on each window focus loss to whether edit mode was active, and read when focus returns.
     */
    private boolean restoreEditMode = false;
    /**
     * When false, a return to normal mode leaves the load-state button as it was instead of
     * showing it.
     */
    public boolean loadStateVisible = true;
    /**
     * Last text given to setTextWithoutFilter, kept even while edit mode keeps it out of the
     * field.
     */
    public String pendingText;

    /**
     * Fades the go button in over 225 ms. It is posted with a delay on entering edit mode and
     * cancelled on leaving edit mode or on detach.
     */
    private class AppearanceAnimationRunnable implements Runnable {
        private View target;
        /**
         * Set by cancel so that an end callback after cancelling leaves the target's visibility
         * alone.
         */
        private boolean cancelled = false;

        public AppearanceAnimationRunnable(View target) {
            this.target = target;
        }

        @Override
        public void run() {
            final AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
            fadeIn.setDuration(225);
            fadeIn.setRepeatCount(0);
            fadeIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    target.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (!cancelled)
                        target.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            target.startAnimation(fadeIn);
        }

        public final void cancel() {
            cancelled = true;
            target.clearAnimation();
        }
    }

    private AppearanceAnimationRunnable appearanceRunnable;

    /**
     * Bindings and listeners are set only here, which runs at the end of XML inflation; the
     * go-button runnable needs the bound view, so it is made after bind.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);

        appearanceRunnable = new AppearanceAnimationRunnable(goBtn);

        // Does nothing in normal mode; in the other modes, a press while text is present only
        // empties the field.
        clearTextBtn.setOnClickListener((v) -> {
            if (mode != Mode.NORMAL_MODE) {
                // an already empty field brings back the last text and leaves edit mode
                if (TextUtils.isEmpty(addressSearchView.getText().toString())) {
                    restoreEditText();
                    exitEditMode();
                } else {
                    addressSearchView.setText("");
                }
            }
        });
        // In normal mode a long press goes to the listener and is consumed; in other modes it
        // returns false so the field's default long-press handling runs.
        addressSearchView.setOnLongClickListener(v -> {
            if (mode == Mode.NORMAL_MODE) {
                actionListener.onAddressLongClick();
                return true;
            }
            return false;
        });

        // Clears the query and the counter and tells the listener before switching to normal mode,
        // so the next find starts empty.
        cleanFindTextBtn.setOnClickListener(v -> {
            findText.setText("");
            actionListener.onFindClosed();
            findTextCounter.setText("");
            Logger.debug("User quit the Find-in-Page mode use 'x' button", "USER_ACTION");
            setMode(Mode.NORMAL_MODE);
        });
        findText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each non-empty change reruns the search through the listener; clearing the text
                // only blanks the counter and makes no search call.
                if (s.length() > 0) {
                    Logger.debug("User in Find-in-Page mode searched for: " + s.toString(), "USER_ACTION");
                    actionListener.onFindTextChanged(s.toString());
                } else {
                    findTextCounter.setText("");
                }
            }
        });
        findTextDownBtn.setOnClickListener((v) -> {
            Logger.debug("User in Find-in-Page mode presed Next", "USER_ACTION");
            actionListener.onFindNext();
        });
        findTextUpBtn.setOnClickListener((v) -> {
            actionListener.onFindPrevious();
            Logger.debug("User in Find-in-Page mode presed Prev", "USER_ACTION");
        });
    }

    public AddressSearchViewContainer(Context context) {
        super(context);
        init(context);
    }

    public AddressSearchViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AddressSearchViewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Each constructor calls this, so the inflated children exist by the time onFinishInflate
     * binds them.
     */
    private void init(Context context) {
        inflate(context, R.layout.address_search_view_container, this);

        setLayoutTransition(new DigitTransition());
    }

    public void setActionListener(AddressActionListener listener) {
        actionListener = listener;
    }

    /**
     * Sizes the bar as a share of its parent's width, multiplying before dividing so integer math
     * keeps precision: a 1080 px parent at 45 gives 486 px. Before the parent is laid out its
     * width is 0, so the bar gets width 0.
     */
    public void setProgressBar(int progress) {
        final ViewGroup.LayoutParams params = progressBar.getLayoutParams();
        params.width = ((View) progressBar.getParent()).getWidth() * progress / 100;
        progressBar.setLayoutParams(params);
        setProgressVisibility(VISIBLE);
    }

    public final void setProgressVisibility(int visibility) {
        // The layout transition is removed during the visibility change and then put back, so the
        // progress bar appears or hides without that animation.
        final LayoutTransition transition = getLayoutTransition();
        setLayoutTransition(null);
        progressBar.setVisibility(visibility);
        setLayoutTransition(transition);
    }

    public final void setDefaultFavIcon() {
        favIcon.setImageResource(R.drawable.ic_earth);
    }

    /**
     * A null bitmap falls back to the default icon, so the previous icon is replaced either way.
     */
    public void setFavIcon(Bitmap icon) {
        if (icon != null)
            favIcon.setImageBitmap(icon);
        else
            setDefaultFavIcon();
    }

    public View getMenuBtn() {
        return menuBtn;
    }

    public TextView getTabsCountBtn() {
        return tabsCountBtn;
    }

    public void setText(String text) {
        addressSearchView.setText(text);
    }

    /**
     * Alias method {@link #setText(String)}, but changes to the text view are
     * not propagated to {@link AddressSearchView} adapter.
     * As a result, filtering logic won't be triggered.
     *
     * In {@link Mode#EDIT_MODE} the text is only remembered and not shown.
     *
     * @param newText the text to display in the search view
     */
    public void setTextWithoutFilter(final String newText) {
        // Stored even in edit mode, so that restoreEditText and the clear button can show it
        // later.
        pendingText = newText;
        if (mode != Mode.EDIT_MODE)
            addressSearchView.setTextWithoutFilter(pendingText);
    }

    public AddressSearchView getAddressSearchView() {
        return addressSearchView;
    }

    public ImageView getLoadStateButton() {
        return loadStateButton;
    }

    public View getGradientView() {
        return gradientView;
    }

    public enum Mode {
        NORMAL_MODE,
        EDIT_MODE,
        FIND_TEXT
    }

    public final boolean isFindTextMode() {
        return mode == Mode.FIND_TEXT;
    }

    public final void enterEditMode() {
        if (mode != Mode.EDIT_MODE)
            Logger.info("User entered the Address bar edit mode", "USER_ACTION");
        setMode(Mode.EDIT_MODE);
    }

    public final void exitEditMode() {
        if (mode != Mode.NORMAL_MODE)
            Logger.info("User left the Address bar edit mode", "USER_ACTION");
        setMode(Mode.NORMAL_MODE);
    }

    /**
     * Acts only in edit mode with a non-empty pendingText, and bypasses filtering so no
     * suggestions pop up.
     */
    public final void restoreEditText() {
        if (!TextUtils.isEmpty(pendingText) && mode == Mode.EDIT_MODE) {
            addressSearchView.setTextWithoutFilter(pendingText);
        }
    }

    public final void setMode(Mode newMode) {
        // A repeated mode returns here, so views are not reset and the listener is not called
        // twice.
        if (mode == newMode)
            return;

        mode = newMode;

        if (newMode == Mode.EDIT_MODE) {
            findInPageContainer.setVisibility(GONE);
            tabsCountBtn.setVisibility(GONE);
            menuBtn.setVisibility(INVISIBLE);
            favIcon.setVisibility(GONE);
            clearTextBtn.setVisibility(VISIBLE);
            loadStateButton.setVisibility(GONE);

            // The go button fades in 150 ms after the other views change, through
            // appearanceRunnable.
            postDelayed(appearanceRunnable, 150);

            actionListener.onEditModeEntered();
        } else if (newMode == Mode.NORMAL_MODE) {
            findInPageContainer.setVisibility(GONE);
            tabsCountBtn.setVisibility(VISIBLE);
            menuBtn.setVisibility(VISIBLE);
            favIcon.setVisibility(VISIBLE);
            clearTextBtn.setVisibility(GONE);

            if (loadStateVisible)
                loadStateButton.setVisibility(VISIBLE);

            // Any pending or running fade is stopped and unposted before the go button is hidden,
            // so it cannot reappear after edit mode ends.
            appearanceRunnable.cancel();
            removeCallbacks(appearanceRunnable);
            goBtn.setVisibility(GONE);
            KeyboardUtils.hideKeyboard(this);

            actionListener.onNormalModeEntered();
        } else if (newMode == Mode.FIND_TEXT) {
            // Find mode shows the find bar, leaves the other views as they were and calls neither
            // mode callback. Any existing query is searched again and selected, so typing replaces
            // it.
            findInPageContainer.setVisibility(VISIBLE);
            findText.requestFocus();
            if (findText.getText().length() > 0) {
                actionListener.onFindTextChanged(findText.getText().toString());
                findText.setSelection(findText.getText().length());
                findText.selectAll();
            }
            KeyboardUtils.showKeyboard(findText);
        }
    }

    /**
     * Returns true only when find mode was active and has now been closed; in other modes it does
     * nothing.
     */
    public final boolean exitFindMode() {
        if (mode == Mode.FIND_TEXT) {
            actionListener.onFindClosed();
            setMode(Mode.NORMAL_MODE);
            Logger.debug("User quit the Find-in-Page mode", "USER_ACTION");
            return true;
        }
        return false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // When focus returns in normal mode after being lost in edit mode, the field gets
        // pendingText back through a brief pass into edit mode, because restoreEditText acts only
        // there. The listener then sees onEditModeEntered followed by onNormalModeEntered, and the
        // keyboard is hidden.
        if (hasWindowFocus) {
            if (mode == Mode.NORMAL_MODE) {
                if (restoreEditMode) {
                    enterEditMode();
                    restoreEditText();
                    exitEditMode();
                }
            }
        } else {
            restoreEditMode = (mode == Mode.EDIT_MODE);
        }
    }

    /**
     * Stops the delayed fade so that it does not run on the go button after this view has left the
     * window.
     */
    @Override
    protected void onDetachedFromWindow() {
        appearanceRunnable.cancel();
        removeCallbacks(appearanceRunnable);
        super.onDetachedFromWindow();
    }

    /**
     * onFindClosed is always called before the switch to normal mode, so onNormalModeEntered
     * follows it.
     */
    public interface AddressActionListener {

        void onAddressLongClick();

        void onFindTextChanged(String newText);

        void onNormalModeEntered();

        void onEditModeEntered();

        void onFindNext();

        void onFindPrevious();

        void onFindClosed();
    }
}
