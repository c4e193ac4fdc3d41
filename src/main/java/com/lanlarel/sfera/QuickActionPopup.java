/*
 * Builds a small popup of image buttons and places it next to an anchor view. Each nonzero
 * drawable id becomes a button whose id is its position in the given array, so the ItemFilter
 * listener receives that position when a button is clicked. showAt positions the window on screen
 * and tells its QuickActionBackground where to draw the arrow and whether to flip.
 */
package com.lanlarel.sfera;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

public final class QuickActionPopup {
    ItemFilter listener;
    private PopupWindow popup;

    QuickActionPopup(Context context, int[] ids, ItemFilter listener) {
        this.listener = listener;
        LinearLayout layout = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.quick_action_window, null);
        int i = 0;
        for (int id : ids) {
            // A zero id is skipped but still advances i, so positions stay fixed: ids {a, 0, b}
            // give buttons with ids 0 and 2.
            if (id != 0) {
                Button button = new Button(context, null, android.R.attr.buttonStyleSmall);
                button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                button.setBackgroundResource(id);
                // the action's word is the string named as its drawable
                button.setText(context.getResources().getIdentifier(context.getResources().getResourceEntryName(id), "string", context.getPackageName()));
                button.setId(i);
                button.setOnClickListener(new QuickActionClickListener(this));
                layout.addView(button);
            }
            i++;
        }
        // -2 means wrap content in both directions, and true makes the popup focusable.
        this.popup = new PopupWindow(layout, -2, -2, true);
        this.popup.setBackgroundDrawable(new QuickActionBackground(context));
    }

    public final void dismiss() {
        this.popup.dismiss();
    }

    public final void showAt(View anchor, boolean upwards) {
        int[] anchorLocation = new int[2];
        Display display = ((WindowManager) this.popup.getContentView().getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // Keeps a 10 dp gap from the screen edges.
        int marginX = (int) (metrics.density * 10.0f);
        int marginY = (int) (metrics.density * 10.0f);
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();
        anchor.getLocationOnScreen(anchorLocation);
        // Measuring with unspecified limits gives the content's natural size; 14 pixels are then
        // added to each dimension.
        this.popup.getContentView().measure(0, 0);
        int popupWidth = this.popup.getContentView().getMeasuredWidth() + 14;
        int popupHeight = this.popup.getContentView().getMeasuredHeight() + 14;
        // Centres the popup over the anchor, then clamps it inside the margins. With density 2
        // (margin 20), screen width 480, popup 200, and an anchor at x 400 that is 60 wide: x =
        // 400 - 70 = 330, and 530 exceeds 460, so x = 260. The arrow offset is then 400 + 30 - 260
        // = 170.
        int x = anchorLocation[0] + ((anchor.getMeasuredWidth() - popupWidth) / 2);
        if (x < marginX) {
            x = marginX;
        } else if (x + popupWidth > screenWidth - marginX) {
            x = (screenWidth - popupWidth) - marginX;
        }
        // Upwards starts the popup at the anchor's vertical middle; otherwise it starts at the
        // anchor's bottom edge less the margin.
        int y = upwards ? anchorLocation[1] + (anchor.getMeasuredHeight() / 2) : (anchorLocation[1] + anchor.getMeasuredHeight()) - marginY;
        boolean flipped = false;
        // If the popup would run past the bottom margin, it moves above the anchor and the
        // background is flipped. If it still overflows, it is pinned to the bottom margin.
        if (y + popupHeight > screenHeight - marginY) {
            y = upwards ? (anchorLocation[1] - popupHeight) + (anchor.getMeasuredHeight() / 2) : (anchorLocation[1] - popupHeight) + marginY;
            flipped = true;
            if (y + popupHeight > screenHeight - marginY) {
                y = (screenHeight - popupHeight) - marginY;
            }
        }
        ((QuickActionBackground) this.popup.getBackground()).setArrowPosition((anchorLocation[0] + (anchor.getMeasuredWidth() / 2)) - x, flipped);
        this.popup.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }
}
