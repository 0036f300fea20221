// Stand-in for FancyShowCaseQueue: shows its showcases one after another (each dismissal
// starts the next) and calls the complete listener after the last.
package me.toptas.fancyshowcase;

import java.util.LinkedList;
import me.toptas.fancyshowcase.listener.OnCompleteListener;

public class FancyShowCaseQueue {
    private final LinkedList<FancyShowCaseView> views = new LinkedList<>();
    private OnCompleteListener completeListener;

    public FancyShowCaseQueue add(FancyShowCaseView view) {
        views.add(view);
        return this;
    }

    public void setCompleteListener(OnCompleteListener listener) {
        completeListener = listener;
    }

    public void show() {
        FancyShowCaseView next = views.poll();
        if (next == null) {
            if (completeListener != null) completeListener.onComplete();
            return;
        }
        next.onHidden = this::show;
        next.show();
    }
}
