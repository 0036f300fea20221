// Stand-in for FancyShowCaseView (me.toptas.fancyshowcase): a translucent dark overlay over
// the activity's decor view, the title above or below the focused view, an optional border
// around it; a tap removes the overlay and calls onDismiss(null).
package me.toptas.fancyshowcase;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import me.toptas.fancyshowcase.listener.DismissListener;

public class FancyShowCaseView extends FrameLayout {
    private final Activity activity;
    private View focus;
    private String title;
    private int titleSize = -1, titleUnit;
    private int borderColor = Color.WHITE, borderSize;
    private DismissListener dismissListener;
    private boolean waited;
    Runnable onHidden; // set by FancyShowCaseQueue

    private FancyShowCaseView(Activity activity) {
        super(activity);
        this.activity = activity;
        // This dark background also covers the focused view, because nothing is cut out of it; the
        // library instead leaves a clear shape, a circle by default, over the focused view so that
        // it stays visible.
        setBackgroundColor(0xCC000000);
        setOnClickListener(v -> hide());
    }

    public void show() {
        if (getParent() != null) return;
        if (focus != null && !focus.isLaidOut() && !waited) {
            waited = true; // wait once for layout, then show anyway
            focus.post(this::show);
            return;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        removeAllViews();
        TextView text = new TextView(getContext());
        text.setText(title);
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        if (titleSize > 0) text.setTextSize(titleUnit, titleSize);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        LayoutParams textLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        if (focus != null) {
            int[] loc = new int[2];
            focus.getLocationInWindow(loc);
            int top = loc[1], bottom = top + focus.getHeight();
            int height = decor.getHeight() > 0 ? decor.getHeight() : getResources().getDisplayMetrics().heightPixels;
            if (top + bottom > height) { // focused view in the lower half: title above it
                textLp.gravity = Gravity.BOTTOM;
                textLp.bottomMargin = height - top;
            } else {
                textLp.gravity = Gravity.TOP;
                textLp.topMargin = bottom;
            }
            if (borderSize > 0) {
                GradientDrawable ring = new GradientDrawable();
                ring.setStroke(borderSize, borderColor);
                View border = new View(getContext());
                border.setBackground(ring);
                LayoutParams lp = new LayoutParams(focus.getWidth(), focus.getHeight(), Gravity.TOP | Gravity.START);
                lp.leftMargin = loc[0];
                lp.topMargin = top;
                addView(border, lp);
            }
        }
        addView(text, textLp);
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void hide() {
        if (getParent() == null) return;
        ((ViewGroup) getParent()).removeView(this);
        if (dismissListener != null) dismissListener.onDismiss(null);
        if (onHidden != null) onHidden.run();
    }

    public static class Builder {
        private final FancyShowCaseView view;

        public Builder(Activity activity) {
            view = new FancyShowCaseView(activity);
        }

        public Builder focusOn(View v) { view.focus = v; return this; }

        public Builder title(String t) { view.title = t; return this; }

        /** unit is a TypedValue.COMPLEX_UNIT_* value (2 = sp). */
        public Builder titleSize(int size, int unit) { view.titleSize = size; view.titleUnit = unit; return this; }

        public Builder dismissListener(DismissListener l) { view.dismissListener = l; return this; }

        /** Accepted; the overlay always covers the whole decor view. */
        public Builder fitSystemWindows(boolean fit) { return this; }

        /** Accepted; the title is always placed by the focused view. */
        public Builder enableAutoTextPosition() { return this; }

        public Builder focusBorderColor(int color) { view.borderColor = color; return this; }

        public Builder focusBorderSize(int px) { view.borderSize = px; return this; }

        public FancyShowCaseView build() { return view; }
    }
}
