/*
 * Shows the level-complete dialog as a centered, non-cancelable panel with replay, next and close
 * controls, plus either a cached native ad or a fallback image. A click only records the tapped
 * view and starts the animated dismissal. The chosen action runs in onDismissed, after the exit
 * animation has closed the window, and then both ad caches are asked to refill. The context must
 * be a GamesActivity for those actions to work.
 */
package com.dravorio.masterblock;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dravorio.masterblock.ads.Analytics;
import com.dravorio.masterblock.ads.InterstitialManager;
import com.dravorio.masterblock.ads.NativeAdManager;

public class GameSuccessDialog extends BottomDialog implements View.OnClickListener {
    
    
    private Button replayButton,nextButton;
    private ImageView closeButton;
    private RelativeLayout adContainer;

    private View clickedView;

    public GameSuccessDialog(Context context, int theme) {
        // Centered, wrap-content panel with animation type 1, so it uses the middle grow and
        // shrink animations.
        super(context, android.R.style.Theme_Light_NoTitleBar, Gravity.CENTER, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1);
         
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            setDismissOnClick(false);
            setCanceledOnTouchOutside(false);
         }

         // Because overlay taps, outside touches and the back key cannot close the dialog, the
         // buttons are the only way out.
         setCancelable(false);
    }
    
    @Override
    protected View createContentView() {

        // Runs inside the superclass constructor, and the fields assigned here are the ones that
        // onClick and onDismissed rely on.
        RelativeLayout contentView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.dialog_game_success, null);

        replayButton = contentView.findViewById(R.id.btn_replay);
        nextButton = contentView.findViewById(R.id.btn_next);
        closeButton = contentView.findViewById(R.id.img_cancle);
        adContainer = contentView.findViewById(R.id.rl_fb_native);

        replayButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // Shows a pooled native ad when one exists; otherwise fills the ad container with a static
        // image.
        if(NativeAdManager.getInstance().availableCount() > 0) {
            NativeAdManager.getInstance().showAd(context, adContainer,0, "");
        } else {
            ImageView imageView= new ImageView(context);
            imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.dialog_game_success));
            adContainer.addView(imageView);
        }

        return contentView;
    }

    
    @Override
    protected void onDismissed() {
        super.onDismissed();
        // Without a recorded click, no action runs and no ads are reloaded.
        if(clickedView != null) {
            if(R.id.btn_replay == clickedView.getId()) {
                ((GamesActivity)context).restartLevel();
                Analytics.logEvent(context, Analytics.actionShow,Analytics.actionClick,"replay");
            } else if(R.id.btn_next == clickedView.getId()) {
                ((GamesActivity)context).goToNextLevel();
                Analytics.logEvent(context, Analytics.actionShow,Analytics.actionClick,"next");
            } else if(R.id.img_cancle == clickedView.getId()) {
                ((GamesActivity)context).playButtonSound();
                Analytics.logEvent(context, Analytics.actionShow,Analytics.actionClick,"close");
            }
            InterstitialManager.getInstance().loadAd(context);
            NativeAdManager.getInstance().loadAd(context);
        }

        // Cleared so a later dismissal does not repeat the last action.
        clickedView = null;
    }


    @Override
    public void onClick(View v) {
        // The view is stored first because the action is only read once the exit animation
        // finishes.
        clickedView = v;
        this.dismiss();
    }

}
