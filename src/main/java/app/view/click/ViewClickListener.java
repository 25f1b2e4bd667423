package app.view.click;

import android.view.View;

public final class ViewClickListener implements View.OnClickListener {
    public final ClickCallback callback;
    public final int position;

    /**
     * The position is the number of the bound view it was made for, handed back on each click.
     */
    public ViewClickListener(ClickCallback callback, int position) {
        this.callback = callback;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        callback.onItemClick(position, view);
    }

    public interface ClickCallback {
        void onItemClick(int position, View view);
    }
}
