// Stand-in for FancyShowCaseView's OnCompleteListener: called after a queue's last showcase.
package me.toptas.fancyshowcase.listener;

public interface OnCompleteListener {
    void onComplete();
}
