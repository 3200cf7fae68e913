/*
 * Builds an animated dialog whose window holds a full-screen overlay with a content panel stacked
 * on top of it. Subclasses supply the panel's view through createContentView and react to a
 * finished close through onDismissed. The constructor stores the layout settings and then calls
 * initWindow, which builds the view tree once. As a result, a subclass's createContentView runs
 * before that subclass's own constructor body. show plays grow and fade-in animations and clears
 * isDismissed. dismiss plays shrink and fade-out animations, and only when the shrink animation
 * ends does DismissListener close the window, set isDismissed and call onDismissed.
 */
package com.dravorio.masterblock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class BottomDialog extends Dialog {

    protected Context context;
    private LinearLayout contentLayout;
    private View backgroundView;
    /**
     * Starts true because the window is not showing yet. show runs only while it is true, and
     * dismiss runs only while it is false.
     */
    private boolean isDismissed = true;
    /**
     * When false, taps on the overlay are ignored and the dialog stays open.
     */
    private boolean dismissOnClick = true;
    private boolean transparentBg;
    /**
     * Gravity of the content panel inside the root frame; the window itself is pinned to the
     * bottom in the constructor.
     */
    private int gravity = Gravity.BOTTOM;
    /**
     * Width and height of the content panel as layout-param values, so MATCH_PARENT, WRAP_CONTENT
     * or a pixel size.
     */
    private int width = LinearLayout.LayoutParams.MATCH_PARENT;
    private int height = LinearLayout.LayoutParams.WRAP_CONTENT;
    private final int defaultOrientation = LinearLayout.VERTICAL;
    private final int defaultAnimation = 0;

    /**
     * 0 selects the bottom grow and shrink animations; any other value selects the middle ones.
     */
    private int animationType = 0;

    /**
     * A nonzero resource id replaces the overlay background chosen from transparentBg.
     */
    private int overlayResId = 0;

    /**
     * The fields must be assigned before initWindow, because buildContent reads gravity, width and
     * height while building the panel.
     */
    public BottomDialog(Context context, int theme, int gravity, int width, int height, int animationType) {
        super(context, theme);
        this.context = context;
        this.gravity = gravity;
        this.width = width;
        this.height = height;
        this.animationType = animationType;
        this.getWindow().setGravity(Gravity.BOTTOM);
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        initWindow();

    }


    @SuppressLint("NewApi")
    private void initWindow() {
        // Hides the soft keyboard of the currently focused view before the dialog appears; the
        // cast requires the context to be an Activity.
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            View v = ((Activity) context).getCurrentFocus();
            if (v != null)
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }

        this.getWindow().setContentView(buildContent());
        // On API 21 and later, lays the window out behind a transparent status bar so the overlay
        // covers the full screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(context.getResources().getColor(R.color.transparent));

            // findViewById works here only because the content view was set just above;
            // fitsSystemWindows then pads the root away from the system bars.
            View vg = findViewById(R.id.root_layout);
            if (vg != null) {
                vg.setFitsSystemWindows(true);
            }
        }


    }

    /**
     * Both views start INVISIBLE, and show makes them visible after starting their enter
     * animations.
     */
    private View buildContent() {
        FrameLayout rootF = new FrameLayout(context);
        FrameLayout.LayoutParams rootFP = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        rootFP.gravity = Gravity.BOTTOM;
        rootF.setLayoutParams(rootFP);
        rootF.setId(R.id.root_layout);

        backgroundView = new View(context);
        WindowManager.LayoutParams wp = new WindowManager.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        backgroundView.setLayoutParams(wp);
        if (transparentBg) {
            backgroundView.setBackgroundResource(R.color.transparent);
        } else {
            backgroundView.setBackgroundResource(R.color.translucent);
        }
        if (overlayResId != 0) {
            backgroundView.setBackgroundResource(overlayResId);
        }
        backgroundView.setVisibility(View.INVISIBLE);
        backgroundView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (dismissOnClick) {
                    dismiss();
                }
            }
        });

        contentLayout = new LinearLayout(context);
        FrameLayout.LayoutParams contentLP = new FrameLayout.LayoutParams(width, height);
        contentLP.gravity = gravity;
        contentLayout.setLayoutParams(contentLP);
        contentLayout.setOrientation(defaultOrientation);
        // Setting a click listener, even a null one, makes the panel clickable, so taps on it are
        // consumed and do not reach the overlay underneath, which could dismiss the dialog.
        contentLayout.setOnClickListener(null);
        contentLayout.setVisibility(View.INVISIBLE);

        // A null result leaves the panel empty.
        View contentView = createContentView();
        if (contentView != null) {
            contentLayout.addView(contentView);
        }
        rootF.addView(backgroundView);
        rootF.addView(contentLayout);
        return rootF;
    }

    /**
     * Called from the constructor chain, so overrides must not depend on subclass fields set in
     * the subclass constructor.
     */
    protected View createContentView() {
        return null;
    }

    private class DismissListener implements Animation.AnimationListener {
        @Override
        public void onAnimationEnd(Animation anm) {
            // Calls Dialog.dismiss directly; calling dismiss here would re-enter the animated
            // override instead of closing the window.
            BottomDialog.super.dismiss();
            isDismissed = true;
            onDismissed();
        }


        @Override
        public void onAnimationRepeat(Animation arg0) {
        }


        @Override
        public void onAnimationStart(Animation arg0) {
        }

    }

    /**
     * Hook run after the window has actually closed.
     */
    protected void onDismissed() {

    }

    /**
     * Returns this so calls can be chained.
     */
    public BottomDialog setDismissOnClick(boolean dismissable) {
        this.dismissOnClick = dismissable;
        return this;
    }

    @Override
    public void dismiss() {
        if (!isDismissed) {
            Animation anim;
            if (animationType == 0) {
                anim = AnimationUtils.loadAnimation(context, R.anim.shrink_from_bottom);
            } else {
                anim = AnimationUtils.loadAnimation(context, R.anim.shrink_from_middle);
            }
            anim.setAnimationListener(new BottomDialog.DismissListener());
            contentLayout.startAnimation(anim);
            backgroundView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.overflow_menu_fade_out));
            // The running animations still draw the views until they end, after which the views
            // stay hidden.
            contentLayout.setVisibility(View.INVISIBLE);
            backgroundView.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public void show() {
        if (isDismissed) {
            // The window is shown first, then the enter animations play on the two views.
            super.show();
            backgroundView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.overflow_menu_fade_in));
            if (animationType == 0) {
                contentLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.grow_from_bottom));
            } else {
                contentLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.grow_from_middle));
            }
            contentLayout.setVisibility(View.VISIBLE);
            backgroundView.setVisibility(View.VISIBLE);
            isDismissed = false;
        }
    }

}
